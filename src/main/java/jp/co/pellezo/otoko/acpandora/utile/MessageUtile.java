/*
 * Replaces each placeholder "[$n]" with params[n] as literal text, so "Hi [$0]" with {"Bob"} gives
 * "Hi Bob"; on a failure it returns what was replaced so far.
 */
package jp.co.pellezo.otoko.acpandora.utile;

import java.util.regex.Matcher;

public class MessageUtile {

	public static String getConvertMessage(String message, String[] params)
	{
		String result = message;
		try
		{
			for (int idx = 0; idx < params.length; idx++)
			{
				String regrex = "\\[\\$" + idx + "\\]";
				// replace with the literal parameter text
				result = result.replaceAll(regrex, Matcher.quoteReplacement(params[idx]));
			}
		}
		catch (Exception ex)
		{
		}
		return result;
	}
}

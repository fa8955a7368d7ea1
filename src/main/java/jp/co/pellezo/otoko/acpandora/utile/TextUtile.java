/*
 * Formats numbers, date strings and the current time as display text. Each method catches every
 * exception and returns a fallback: "0" for numbers, "" for short date strings, or fourteen zeros
 * for times.
 */
package jp.co.pellezo.otoko.acpandora.utile;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TextUtile {

	/**
	 * テキスト表示変換ロジック
	 * 概要：数値を3桁区切りにする
	 * 引数：変換前の数値
	 * 戻値：変換後の文字列
	 */
	public static String ConvertNumber(long value)
	{
		String result = "0";
		try
		{
			NumberFormat nf = NumberFormat.getNumberInstance();
			// Grouping follows the default locale, so 1234567 gives "1,234,567" in an English
			// locale.
			result = nf.format(value);
		}
		catch(Exception ex)
		{
		}
		return result;
	}
	
	/**
	 * テキスト表示変換ロジック
	 * 概要：年月日変換
	 * 引数：変換前の文字列
	 * 戻値：変換後の文字列
	 */
	public static String ConvertDateYMD(String value)
	{
		String result = "";
		try
		{
			// Input must start with yyyyMMdd. Shorter input gives "". For example, "12345678"
			// becomes "1234/56/78", or "56/78/1234" in English.
			if (Locale.JAPAN.equals(Locale.getDefault()))
			{
				// Locale.JAPAN matches only the exact ja_JP locale; other Japanese variants reach
				// the final branch, which gives the same year-first order.
				result = value.substring(0,4)+"/"+value.substring(4,6)+"/"+value.substring(6,8);
			}
			else if (Locale.ENGLISH.getLanguage().equals(Locale.getDefault().getLanguage()))
			{
				result = value.substring(4,6)+"/"+value.substring(6,8)+"/"+value.substring(0,4);
			}
			else
			{
				result = value.substring(0,4)+"/"+value.substring(4,6)+"/"+value.substring(6,8);
			}
		}
		catch(Exception ex)
		{
			
		}
		return result;
	}
	
	/**
	 * テキスト表示変換ロジック
	 * 概要：月日(MM/dd)変換
	 * 引数：変換前の文字列
	 * 戻値：変換後の文字列
	 */
	public static String ConvertDateYM(String value)
	{
		String result = "";
		try
		{
			// Reads characters 4 to 8, so "12345678" gives "56/78".
			result = value.substring(4,6)+"/"+value.substring(6,8);
		}
		catch(Exception ex)
		{
			
		}
		return result;
	}
	
	/**
	 * テキスト表示変換ロジック
	 * 概要：年月日時分変換
	 * 引数：変換前の文字列
	 * 戻値：変換後の文字列
	 */
	public static String ConvertDateYMDhm(String value)
	{
		String result = "";
		try
		{
			result = ConvertDateYMD(value);
			// Needs at least 12 characters; with 8 to 11 the time substring throws after the date
			// is set, so only the date part is returned.
			result = result + " " + value.substring(8,10)+":"+value.substring(10,12);
		}
		catch(Exception ex)
		{
			
		}
		return result;
	}
	
	/**
	 * テキスト表示ロジック
	 * 概要：システム時間(yyyyMMddHHmmss)を返す
	 */
	public static String GetUpdateYMDTime()
	{
		 String result = "00000000000000";
		 try
		 {
			 Date date =  new Date();
			 // Uses the default time zone and a 24-hour clock, giving 14 digits.
			 SimpleDateFormat sFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
			 result =  sFormatter.format(date);
		 }
		 catch(Exception ex)
		 {
			
		 }
		 return result;
	}
	
	/**
	 * テキスト表示ロジック
	 * 概要：現在日に指定日数を加算した日付(yyyyMMdd000000)を返す
	 */
	public static String GetDeleteYMDTime(int ymd)
	{
		String result = "00000000000000";
		try
		{
			Calendar date = Calendar.getInstance();
			// A negative count moves back in time, so retention can be passed as, for example,
			// -30.
			date.add(Calendar.DATE, ymd);
			int year = date.get(Calendar.YEAR);
			// Calendar months count from 0, hence the +1.
			int month = date.get(Calendar.MONTH) + 1;
			int day = date.get(Calendar.DATE);
			// Pads year to four digits and month and day to two, then "%06d" of 0 adds "000000";
			// year 987, month 3, day 5 gives "09870305000000".
			result = String.format("%1$04d%2$02d%3$02d%4$06d", year, month, day, 0);
		}
		catch(Exception ex)
		{
			
		}
		return result;
	}
	
}

/*
 * Writes to the Android log with a tag naming the calling method and its source position, and a
 * message prefixed by the current local time. Each public method builds the tag from a stack trace
 * and hands message, tag and level to put, which picks the Log call for the level; put_w instead
 * logs the exception directly with Log.w.
 */
package jp.co.pellezo.otoko.acpandora.utile;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Date;

public class LogUtile {

	//LogLevel
	public static final int LOGLEVEL_DEBUG = 9;
	public static final int LOGLEVEL_INFO = 5;
	public static final int LOGLEVEL_ERROR = 1;
	
	public static void put_d(String message)
	{
		// Element 0 is this method itself, so element 1 is the caller; the tag comes out like
		// "run(Foo.java:42)".
		StackTraceElement[] ste = new Throwable().getStackTrace();

		StringBuffer tagBuf = new StringBuffer();

		tagBuf.append(ste[1].getMethodName());
		tagBuf.append("(");
		tagBuf.append(ste[1].getFileName() + ":" + ste[1].getLineNumber());
		tagBuf.append(")");
		put(message, tagBuf.toString(), LOGLEVEL_DEBUG);
	}
	
	public static void put_i(String message)
	{
		StackTraceElement[] ste = new Throwable().getStackTrace();

		StringBuffer tagBuf = new StringBuffer();

		tagBuf.append(ste[1].getMethodName());
		tagBuf.append("(");
		tagBuf.append(ste[1].getFileName() + ":" + ste[1].getLineNumber());
		tagBuf.append(")");
		put(message, tagBuf.toString(), LOGLEVEL_INFO);
	}

	public static void put_w(Exception exception)
	{
		StackTraceElement[] ste = new Throwable().getStackTrace();
		StringBuffer tagBuf = new StringBuffer();
		tagBuf.append(ste[1].getMethodName());
		tagBuf.append("(");
		tagBuf.append(ste[1].getFileName() + ":" + ste[1].getLineNumber());
		tagBuf.append(")");
		Log.w(tagBuf.toString(), exception);
	}
	
	/**
	 * The caller supplies the stack trace; element 1 of it names the tag, so an array with fewer
	 * than two elements throws, and every element is appended as a line "Class.method(File:line)".
	 */
	public static void put_e(String message, StackTraceElement[] ste)
	{
		StringBuffer tagBuf = new StringBuffer();

		tagBuf.append(ste[1].getMethodName());
		tagBuf.append("(");
		tagBuf.append(ste[1].getFileName() + ":" + ste[1].getLineNumber());
		tagBuf.append(")");

		StringBuffer logBuf = new StringBuffer();

		logBuf.append(message);
		for (int idx = 0; idx < ste.length; idx++) {
			logBuf.append("\n");
			logBuf.append(ste[idx].getClassName());
			logBuf.append("." + ste[idx].getMethodName());
			logBuf.append("(" + ste[idx].getFileName());
			logBuf.append(":" + ste[idx].getLineNumber());
			logBuf.append(")");
		}
		put(logBuf.toString(), tagBuf.toString(), LOGLEVEL_ERROR);
	}

	public static void put_e(String message)
	{
		StackTraceElement[] ste = new Throwable().getStackTrace();

		StringBuffer tagBuf = new StringBuffer();

		tagBuf.append(ste[1].getMethodName());
		tagBuf.append("(");
		tagBuf.append(ste[1].getFileName() + ":" + ste[1].getLineNumber());
		tagBuf.append(")");

		put(message, tagBuf.toString(), LOGLEVEL_ERROR);
	}
	
	private static void put(String message, String tag, int level) {

		Date date = new Date();
		StringBuffer msgBuf = new StringBuffer();
		// Date fields are appended without zero padding, so five minutes past prints as ":5"
		// rather than ":05".
		msgBuf.append(date.getYear() + 1900);
		msgBuf.append("/");
		msgBuf.append(date.getMonth() + 1);
		msgBuf.append("/");
		msgBuf.append(date.getDate());
		msgBuf.append(" ");
		msgBuf.append(date.getHours());
		msgBuf.append(":");
		msgBuf.append(date.getMinutes());
		msgBuf.append(":");
		msgBuf.append(date.getSeconds());
		msgBuf.append("\t");
		msgBuf.append(message);

		try {
			// A level other than the three constants logs nothing; the error level adds an "ERROR
			// : " prefix and skips the charset step.
			switch (level) {
			case LOGLEVEL_DEBUG:
				Log.d(tag, changeCharset(msgBuf.toString()));
				break;
			case LOGLEVEL_INFO:
				Log.i(tag, changeCharset(msgBuf.toString()));
				break;
			case LOGLEVEL_ERROR:
				Log.e(tag, "ERROR : " + msgBuf.toString());
				break;
			default:
				break;
			}
		}catch (UnsupportedEncodingException e) { }
	}
	
	private static String changeCharset(String strVal) throws UnsupportedEncodingException
	{
		// Encodes to UTF-8 and decodes back, which returns equal text for any string without lone
		// surrogates; Java requires UTF-8 support, so the declared exception does not arise for
		// this name.
		return (new String(strVal.getBytes("UTF-8"), "UTF-8"));
	}
	
}

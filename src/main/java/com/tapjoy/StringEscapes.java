package com.tapjoy;

public class StringEscapes {
	/**
	 * Replaces every single quote with the placeholder "COMMA".
	 */
	public static String escapeQuotes(String value)
	{
	    if (value != null)
	        return value.replaceAll("'", "COMMA");
	    else
	        return null;
	}
	
	/**
	 * Turns every "COMMA" placeholder back into a single quote.
	 */
	public static String unescapeQuotes(String value)
	{
		if (value != null)
			return value.replaceAll("COMMA", "'");
		else
			return null;
	}
}

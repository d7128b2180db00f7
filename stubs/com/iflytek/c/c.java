package com.iflytek.c;

/**
 * Stand-in for one of the speech SDK's string tables (US), as LocaleStrings reads them:
 * placeholder entries that name their table, array and index.
 */
public class c {
	public static String[] a = { "c.a0", "c.a1", "c.a2" };
	public static String[] b = { "c.b0", "c.b1", "c.b2" };
	public static String[] c = { "c.c0", "c.c1", "c.c2" };
	public static String[] d = { "c.d0", "c.d1", "c.d2" };
}

package com.iflytek.c;

/**
 * Stand-in for one of the speech SDK's string tables (China), as LocaleStrings reads them:
 * placeholder entries that name their table, array and index.
 */
public class b {
	public static String[] a = { "b.a0", "b.a1", "b.a2" };
	public static String[] b = { "b.b0", "b.b1", "b.b2" };
	public static String[] c = { "b.c0", "b.c1", "b.c2" };
	public static String[] d = { "b.d0", "b.d1", "b.d2" };
}

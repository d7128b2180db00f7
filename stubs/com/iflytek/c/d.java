package com.iflytek.c;

/**
 * Stand-in for one of the speech SDK's string tables (Taiwan), as LocaleStrings reads them:
 * placeholder entries that name their table, array and index.
 */
public class d {
	public static String[] a = { "d.a0", "d.a1", "d.a2" };
	public static String[] b = { "d.b0", "d.b1", "d.b2" };
	public static String[] c = { "d.c0", "d.c1", "d.c2" };
	public static String[] d = { "d.d0", "d.d1", "d.d2" };
}

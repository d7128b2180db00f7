/*
 * Plain JUnit checks of LocaleStrings' static locale, which survives between tests, so it is reset
 * to China after each one.
 */
package com.iflytek.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;

/** LocaleStrings picks the table by locale and guards its indexes. */
public class LocaleStringsTest {

	@After
	public void reset() {
		LocaleStrings.setLocale(Locale.CHINA);
	}

	@Test
	public void picksTableByLocaleAndIgnoresOthers() {
		LocaleStrings.setLocale(Locale.CHINA);
		assertEquals(b.a[1], LocaleStrings.getStringA(1));
		LocaleStrings.setLocale(Locale.US);
		assertEquals(c.b[1], LocaleStrings.getStringB(1));
		// Germany has no table of its own, and the name is expected to stay en_US, the US locale
		// set just before.
		LocaleStrings.setLocale(Locale.GERMANY);
		assertEquals("en_US", LocaleStrings.getLocaleName());
		LocaleStrings.setLocale(Locale.TRADITIONAL_CHINESE);
		assertEquals(d.d[2], LocaleStrings.getStringD(2));
	}

	@Test
	public void guardsIndexes() {
		// An index below zero or past the array's end gives an empty string instead of an
		// exception.
		assertEquals("", LocaleStrings.getStringA(-1));
		assertEquals("", LocaleStrings.getStringB(b.b.length));
		// Index 0 of getStringC is expected to equal getStringD(1) rather than b.c[0], while index
		// 1 reads b.c as usual.
		assertEquals(LocaleStrings.getStringD(1), LocaleStrings.getStringC(0));
		assertEquals(b.c[1], LocaleStrings.getStringC(1));
	}

	@Test
	public void chineseAndEmptyLocaleNamesMatchChina() {
		assertTrue(LocaleStrings.isLocale("zh"));
		assertTrue(LocaleStrings.isLocale(null));
		assertFalse(LocaleStrings.isLocale("en_US"));
	}
}

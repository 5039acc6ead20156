/*
 * Checks that AboutScreen.formatNumber groups digits in threes separated by dots.
 */
package sk.minotra.screens;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormatNumberTest {

	@Test
	public void thousandsAreGroupedWithDotsAndInnerGroupsPadded() {
		assertEquals("1.234.567", AboutScreen.formatNumber(1234567));
		// The inner group 5 must come out zero-padded as 005.
		assertEquals("1.005", AboutScreen.formatNumber(1005));
		assertEquals("999", AboutScreen.formatNumber(999));
	}
}

/*
 * Checks that TextHandler.convertByFormat rounds away from zero and carries into higher digits,
 * for example 1.996 to 2.00, and that user number patterns group digits only when they contain a
 * comma.
 */
package com.valtator.server.converter.pdf;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextHandlerTest {

	private static String format(String format, String text) {
		return new TextHandler().convertByFormat(format, text);
	}

	@Test
	public void roundsNumbersAwayFromZeroWithCarry() {
		assertEquals("-13", format("1/0/0", "-12.7"));
		assertEquals("2.00", format("1/0/2", "1.996"));
		assertEquals("1.10", format("1/0/2", "1.096"));
	}

	@Test
	public void userNumberPatternGroupsOnlyWithComma() {
		assertEquals("1234.5", format("5/0.0*", "1234.5"));
		assertEquals("1,234.5", format("5/#,##0.0*", "1234.5"));
	}
}

/*
 * Checks AITextFormat, where defineFormat sets a format and getTextFormat applies it to numbers,
 * dates and server dates; values that don't parse must come back unchanged.
 */
package com.valtator.server.converter.pdf;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class AITextFormatTest {

	private static String format(String format, String value) {
		AITextFormat textFormat = new AITextFormat(false, false);
		textFormat.defineFormat(format);
		return textFormat.getTextFormat(value);
	}

	@Test
	public void formatsNumbers() {
		assertEquals("1,234,567.89", format("1/1/2", "1234567.891"));
		assertEquals("$1,234.50", format("2/1/2/1", "1234.5"));
		assertEquals("9,876.5", format("5/#,##0.0*", "9876.54"));
		// Scientific notation is read, and with 0 decimals and no grouping -1.25e3 becomes -1250.
		assertEquals("-1250", format("1/0/0", "-1.25e3"));
	}

	@Test
	public void roundingCarriesIntoTheIntegerPart() {
		AITextFormat textFormat = new AITextFormat(true, false);
		textFormat.defineFormat("1/0/2");
		assertEquals("1.00", textFormat.getTextFormat("0.996"));
		textFormat.defineFormat("1/1/0");
		// Rounding 1999.6 to no decimals carries to 2000, which then gains a separator; 999.6
		// shows the carry adding a whole digit.
		assertEquals("2,000", textFormat.getTextFormat("1999.6"));
		assertEquals("1,000", textFormat.getTextFormat("999.6"));
	}

	@Test
	public void formatsDatesWithoutTimeKeywordsAndUserPatterns() {
		assertEquals("2024-02-29 0:00 AM", format("3/22", "2024-02-29"));
		// #DATE stands for today's date, so the expected value is built from the current date in
		// the same pattern.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), format("3/8", "#DATE"));
		assertEquals("2024-02-29 1:05 PM", format("5/YYYY-MM-DD H:mm AM/PM*", "#SERVERDATE#2024-02-29 13:05:09"));
	}

	@Test
	public void formatsServerDates() {
		assertEquals("2024/01/31", format("3/8", "#SERVERDATE#2024-01-31 13:05:09"));
		assertEquals("2024-02-29 1:05 PM", format("3/22", "#SERVERDATE#2024-02-29 13:05:09"));
	}

	@Test
	public void leavesBadValuesAsTheyAre() {
		assertEquals("12a", format("1/1/2", "12a"));
		// 2023 has no 29 February, so the value is returned as given rather than rolled into
		// March.
		assertEquals("#SERVERDATE#2023-02-29 13:05:09", format("3/8", "#SERVERDATE#2023-02-29 13:05:09"));
		assertEquals("2024-01", format("3/8", "2024-01"));
	}
}

/*
 * Checks that wordWrapText turns a lone \r into a line break and keeps the text after it.
 */
package com.valtator.server.converter.pdf;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AITextHandlerTest {

	@Test
	public void wordWrapKeepsTextAfterALoneCarriageReturn() {
		assertEquals("a\nb\nc", AITextHandler.wordWrapText(1000, 12, "DejaVu Sans", "a\rb\nc"));
	}
}

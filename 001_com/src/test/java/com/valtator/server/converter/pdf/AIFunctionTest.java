/*
 * Pins down the AIFunction helpers: the tokenizer's delimiters, quotes, escapes and line ends,
 * unique's in-place deduplication from a start index, and atoi's prefix parsing.
 */
package com.valtator.server.converter.pdf;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AIFunctionTest {

	@Test
	public void tokenizerKeepsPreservedDelimitersAsTokens() {
		List<String> result = new ArrayList<String>();
		// With the last flag true, each space is kept as its own token, and two adjacent spaces
		// yield an empty token between them.
		AIFunction.tokenizer("a b  c", 0, 6, result, "", " ", "", "", "", true);
		assertEquals(Arrays.asList("a", " ", "b", " ", "", " ", "c"), result);
	}

	@Test
	public void tokenizerHonoursQuotesEscapesAndLineEnds() {
		List<String> result = new ArrayList<String>();
		String text = "x;'a;b'\\;c\r\nrest";
		// Quoted text keeps its quotes and its ';', the escape backslash is dropped, and reading
		// stops at \r\n, returning the index just past it.
		int next = AIFunction.tokenizer(text, 0, text.length(), result, ";", "", "\r\n", "'\"", "\\", false);
		assertEquals(Arrays.asList("x", "'a;b';c"), result);
		assertEquals(text.indexOf("rest"), next);
	}

	@Test
	public void uniqueLeavesElementsBeforeIndex() {
		List<String> list = new ArrayList<String>(Arrays.asList("x", "a", "a", "b"));
		// From index 1 on, duplicates are moved behind the returned count 3, while x before the
		// index stays put.
		assertEquals(3, AIFunction.unique(list, 1));
		assertEquals(Arrays.asList("x", "a", "b", "a"), list);
	}

	@Test
	public void atoiReadsSignAndLeadingDigits() {
		assertEquals(-12, AIFunction.atoi("-12px"));
		assertEquals(7, AIFunction.atoi("+7"));
		assertEquals(0, AIFunction.atoi("abc"));
		assertEquals(0, AIFunction.atoi(" 5"));
	}
}

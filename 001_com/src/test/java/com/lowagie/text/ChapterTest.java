/*
 * Checks two things about Chapter. Its Properties constructor must consume the keys it understands
 * and leave the others in place. A chapter with one section must render into a PDF whose extracted
 * text shows dotted chapter and section numbers.
 */
package com.lowagie.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Properties;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

import com.lowagie.text.pdf.PdfWriter;

public class ChapterTest {

	@Test
	public void takesItsKeysFromProperties() {
		Properties p = new Properties();
		p.setProperty("numberdepth", "3");
		p.setProperty("indent", "12");
		p.setProperty("indentationleft", "5");
		p.setProperty("indentationright", "7.5");
		p.setProperty("other", "x");
		Chapter chapter = new Chapter(p, 2);
		// Only "other" may remain, so the constructor is expected to remove each of the four keys
		// it read; a size of 1 proves none of them stayed behind.
		assertEquals(1, p.size());
		assertEquals("x", p.getProperty("other"));
		assertEquals(3, chapter.numberDepth());
		assertEquals(12f, chapter.indentation(), 0f);
		assertEquals(5f, chapter.indentationLeft(), 0f);
		assertEquals(7.5f, chapter.indentationRight(), 0f);
		// the project's own Chapter, not the library's, is the one loaded
		assertTrue(Chapter.class.getProtectionDomain().getCodeSource().getLocation().getPath().indexOf("itext") == -1);
	}

	@Test
	public void rendersNumberedTitles() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document document = new Document();
		PdfWriter.getInstance(document, out);
		document.open();
		Chapter chapter = new Chapter("Intro", 1);
		chapter.addSection("Details");
		document.add(chapter);
		document.close();
		try (PDDocument doc = PDDocument.load(out.toByteArray())) {
			// The stripper can emit CRLF, so \r is dropped before comparing; the section added
			// under chapter 1 must come out numbered 1.1.
			assertEquals("1. Intro\n1.1. Details\n", new PDFTextStripper().getText(doc).replace("\r", ""));
		}
	}
}

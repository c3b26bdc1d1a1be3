/*
 * Runs AIPdfConverter end to end on small report scripts written to temp files in EUC-KR, then
 * reads the PDFs back with PDFBox. The checks cover page count and size, extracted text,
 * per-section page numbering, text formatting, and the rendered pixels of shapes and images. Fonts
 * come from the DejaVu folder and are mapped once before any test runs. A successful file
 * conversion is expected to delete its input script, while a failed one keeps the input and leaves
 * no PDF.
 */
package com.valtator.server.converter.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AIPdfConverterTest {

	static final String FONTS = "/usr/share/fonts/truetype/dejavu";
	static final String HEAD = "--SCRIPT_START30--\nPAPER=A4\nORIENTATION=VERTICAL\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Fonts are mapped once per JVM, from the folder the converter holds when ContentWriter loads. */
	@BeforeClass
	public static void mapFonts() {
		// run is never called on this instance, so the null paths go unused and only the font
		// folder matters.
		new AIPdfConverter(null, null, null, FONTS);
		assertTrue(ContentWriter.fontMapper.getBaseFontParameters("DejaVu Sans") != null);
	}

	/**
	 * Builds one ^PRINT command at x 50 with width wd in 12pt black DejaVu Sans; format and mode
	 * pass through unchanged, and the tests use 0/ for plain text and NONE, TR or XL as the mode.
	 */
	static String print(int y, int wd, String format, String mode, String text) {
		return "^PRINT(50," + y + "," + wd + ",0,12," + format + ",DejaVu Sans,RGB[0,0,0], , , ," + mode
				+ ",60,0,RGB[-1,-1,-1])" + text + "\n";
	}

	private File convert(String script) throws IOException {
		File in = tmp.newFile();
		File pdf = new File(tmp.getRoot(), in.getName() + ".pdf");
		Files.write(in.toPath(), script.getBytes("EUC-KR"));
		assertTrue(new AIPdfConverter(in.getPath(), pdf.getPath(), "", FONTS).run());
		assertFalse(in.exists());
		return pdf;
	}

	private static String text(File pdf) throws IOException {
		try (PDDocument doc = PDDocument.load(pdf)) {
			return new PDFTextStripper().getText(doc).replace("\r", "");
		}
	}

	@Test
	public void streamsScriptWithTotalPageAndChangesPaper() throws Exception {
		// The --PAPER_INFO-- block switches page 2 to A5 horizontal, expected as 595 by 421
		// points, and the expected text keeps #PAGE and 1234.5 exactly as written, unlike the
		// other scripts below.
		File pdf = convert(HEAD + "TOTAL_PAGE=2\n-- 1 PAGE --\n" + print(50, 300, "0/", "NONE", "page #PAGE")
				+ "--PAPER_INFO--\nPAPER=A5\nORIENTATION=HORIZONTAL\nPAPER_SIZE=0x0\nPAPER_MARGIN=0,0,0,0\n"
				+ "-- 2 PAGE --\n" + print(50, 300, "1/1/2", "NONE", "1234.5") + "--SCRIPT_END--\n");
		try (PDDocument doc = PDDocument.load(pdf)) {
			assertEquals(2, doc.getNumberOfPages());
			PDRectangle a4 = doc.getPage(0).getMediaBox(), a5 = doc.getPage(1).getMediaBox();
			assertEquals(595, a4.getWidth(), 0.5);
			assertEquals(842, a4.getHeight(), 0.5);
			assertEquals(595, a5.getWidth(), 0.5);
			assertEquals(421, a5.getHeight(), 0.5);
		}
		assertEquals("page #PAGE\n1234.5\n", text(pdf));
	}

	@Test
	public void scriptWithoutPaperGivesNoPdfAndKeepsInput() throws Exception {
		File in = tmp.newFile();
		File pdf = new File(tmp.getRoot(), "out.pdf");
		Files.write(in.toPath(), "--SCRIPT_START30--\nORIENTATION=VERTICAL\n-- 1 PAGE --\n--SCRIPT_END--\n".getBytes());
		assertFalse(new AIPdfConverter(in.getPath(), pdf.getPath(), "", FONTS).run());
		assertTrue(in.exists());
		assertFalse(pdf.exists());
		// A script to rebuild that lacks its end marker fails too.
		Files.write(in.toPath(), (HEAD + "-- 1 PAGE --\n" + print(50, 300, "0/", "NONE", "x")).getBytes());
		assertFalse(new AIPdfConverter(in.getPath(), pdf.getPath(), "", FONTS).run());
		assertTrue(in.exists());
	}

	@Test
	public void convertsScriptText() throws Exception {
		File pdf = new File(tmp.getRoot(), "text.pdf");
		String script = HEAD + "-- 1 PAGE --\n" + print(50, 300, "0/", "NONE", "from a string") + "--SCRIPT_END--\n";
		// Here the first argument is the script text itself, not a file path.
		assertTrue(new AIPdfConverter(script, pdf.getPath(), "", 0).run());
		assertEquals("from a string\n", text(pdf));
	}

	@Test
	public void numbersPagesPerSection() throws Exception {
		String page = print(50, 300, "0/", "NONE", "p #PAGE/#TOTALPAGE");
		// --PAGE_NUMBERING_RESET starts a new section, so #PAGE restarts at 1 and #TOTALPAGE
		// counts only that section's pages: 2 before the marker and 3 after it.
		File pdf = convert(HEAD + "-- 1 PAGE --\n" + page + "-- 2 PAGE --\n" + page + "--PAGE_NUMBERING_RESET\n"
				+ "-- 3 PAGE --\n" + page + "-- 4 PAGE --\n" + page + "-- 5 PAGE --\n" + page + "--SCRIPT_END--\n");
		assertEquals("p 1/2\np 2/2\np 1/3\np 2/3\np 3/3\n", text(pdf));
	}

	@Test
	public void keepsPagesPastNinetyNine() throws Exception {
		String script = HEAD;
		// 101 pages check that three-digit page markers are kept and ordered; only pages 100 and
		// 101 are extracted to compare.
		for (int i = 1; i <= 101; i++)
			script += "-- " + i + " PAGE --\n" + print(50, 300, "0/", "NONE", "p #PAGE/#TOTALPAGE");
		File pdf = convert(script + "--SCRIPT_END--\n");
		try (PDDocument doc = PDDocument.load(pdf)) {
			assertEquals(101, doc.getNumberOfPages());
			PDFTextStripper stripper = new PDFTextStripper();
			stripper.setStartPage(100);
			assertEquals("p 100/101\np 101/101\n", stripper.getText(doc).replace("\r", ""));
		}
	}

	@Test
	public void rebuildsPrintText() throws Exception {
		// Each line covers one case: an embedded newline, TR cutting the alphabet to fit width 60
		// with "...", XL wrapping words inside width 80, two number formats, and ^PRINTEX markup
		// where <sub> shrinks and lowers the 2.
		File pdf = convert(HEAD + "-- 1 PAGE --\n" + print(50, 300, "0/", "NONE", "first line\nsecond line")
				+ print(120, 60, "0/", "TR", "abcdefghijklmnopqrstuvwxyz")
				+ print(160, 80, "0/", "XL", "alpha beta gamma")
				+ print(260, 300, "1/1/2", "NONE", "1234567.891")
				+ print(300, 300, "2/1/2/1", "NONE", "1234.5")
				+ print(340, 300, "0/", "NONE", "H<sub>2</sub>O\nend").replace("^PRINT(", "^PRINTEX(")
				+ "--SCRIPT_END--\n");
		final List<TextPosition> runs = new ArrayList<TextPosition>();
		String text;
		try (PDDocument doc = PDDocument.load(pdf)) {
			PDFTextStripper stripper = new PDFTextStripper() {
				protected void writeString(String s, List<TextPosition> positions) throws IOException {
					runs.addAll(positions);
					super.writeString(s, positions);
				}
			};
			text = stripper.getText(doc);
		}
		assertEquals("first line\nsecond line\nabcdefg...\nalpha beta\ngamma\n1,234,567.89\n$1,234.50\nH2O\nend\n",
				text.replace("\r", ""));
		// The last six collected glyphs are H, 2, O, e, n, d, so these indices pick H, the
		// subscript 2, and the e that starts the next line.
		TextPosition h = runs.get(runs.size() - 6), two = runs.get(runs.size() - 5), e = runs.get(runs.size() - 3);
		assertEquals("2", two.getUnicode());
		assertTrue(two.getFontSizeInPt() < h.getFontSizeInPt());
		assertTrue(two.getY() > h.getY());
		// Lines of marked-up text are 140% of the 12pt size apart.
		assertEquals(16, e.getY() - h.getY(), 0.5);
	}

	@Test
	public void drawsShapesAndImagesWhereTheScriptPutsThem() throws Exception {
		String[] names = { "image", "chart", "barcode" };
		Color[] colors = { Color.RED, Color.GREEN, Color.BLUE };
		String images = "";
		for (int i = 0; i < 3; i++) {
			BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
			// Fills all 16 pixels of the 4x4 image, using x%4 as the column and x/4 as the row.
			for (int x = 0; x < 16; x++)
				img.setRGB(x % 4, x / 4, colors[i].getRGB());
			File f = tmp.newFile(names[i] + ".png");
			ImageIO.write(img, "png", f);
			images += "^" + names[i].toUpperCase() + "(" + (400 + 50 * i) + ",400,40,40," + f.getPath()
					+ (i == 0 ? ",1" : "") + ")\n";
		}
		File pdf = convert(HEAD + "-- 1 PAGE --\n^LINE(50,100,300,100,5,RGB[255,0,0])\n"
				+ "^BOX(50,120,100,50,1,RGB[0,0,0],RGB[0,255,0],0)\n"
				+ "^CELLBG(300,100,50,50,-1,RGB[0,0,0],RGB[0,0,0],-1)\n"
				+ "^CELLBG(200,200,100,50,1,RGB[0,0,0],RGB[255,0,255],0)\n"
				+ "^CELLLINE(50,300,100,50,5,RGB[0,0,255],3)\n"
				+ "^CIRCLE(200,120,100,50,1,RGB[0,0,0],RGB[255,255,0],0)\n"
				+ "^RBOX(50,200,100,50,10,10,1,RGB[0,0,0],RGB[0,255,255],0)\n" + images + "--SCRIPT_END--\n");
		BufferedImage page;
		try (PDDocument doc = PDDocument.load(pdf)) {
			// At 72 DPI one pixel is one PDF point, so the spots use script coordinates directly,
			// with y counted from the top.
			page = new PDFRenderer(doc).renderImageWithDPI(0, 72);
		}
		// Each spot is x, y and the expected colour: the red line's midpoint, the centres of the
		// filled shapes and the three images, a blank spot that must stay white, and 325,125, the
		// centre of the CELLBG with -1 arguments, which must show no fill.
		int[][] spots = { { 175, 100, 0xff0000 }, { 100, 145, 0x00ff00 }, { 250, 225, 0xff00ff },
				{ 150, 325, 0x0000ff }, { 250, 145, 0xffff00 }, { 100, 225, 0x00ffff },
				{ 420, 420, 0xff0000 }, { 470, 420, 0x00ff00 }, { 520, 420, 0x0000ff }, { 300, 500, 0xffffff },
				{ 325, 125, 0xffffff } };
		for (int[] spot : spots)
			assertEquals(spot[0] + "," + spot[1], Integer.toHexString(spot[2]),
					Integer.toHexString(page.getRGB(spot[0], spot[1]) & 0xffffff));
	}
}

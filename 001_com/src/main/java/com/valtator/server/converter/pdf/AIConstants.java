/*
 * Holds the marker strings and paper names read from a report script, together with point sizes
 * for each named paper. getPageSize turns a paper name, an orientation and an optional custom size
 * into an iText Rectangle. Anything it cannot resolve becomes A4 portrait.
 */
package com.valtator.server.converter.pdf;

import com.lowagie.text.Rectangle;

class AIConstants
{
	private Rectangle PAPER;

	/**
	 * Two different start markers share the single end marker.
	 */
	public static final String AI_START			= "--SCRIPT_START30--";
	public static final String AI_START_31		= "--SCRIPT_START31--";
	public static final String AI_END			= "--SCRIPT_END--";
	public static final String AI_PAPER			= "PAPER=";
	public static final String AI_PAPER_SIZE	= "PAPER_SIZE";
	public static final String AI_ORIENT		= "ORIENTATION";
	public static final String AI_VERT			= "VERTICAL";
	public static final String AI_HORI			= "HORIZONTAL";
	public static final String AI_PAGE			= "PAGE --";
	public static final String AI_TOT_PAGE		= "TOTAL_PAGE";
	public static final String AI_PAPER_INFO	= "--PAPER_INFO--";
	public static final String AI_PAPER_MARGIN	= "PAPER_MARGIN";
	public static final String AI_A3			= "A3";
	public static final String AI_A4			= "A4";
	public static final String AI_A5			= "A5";
	public static final String AI_A6			= "A6";
	public static final String AI_B4			= "B4";
	public static final String AI_B5			= "B5";
	public static final String AI_COL80			= "80COL";
	public static final String AI_COL136		= "136COL";
	/**
	 * Sizes are width and height in points (1/72 inch) for the portrait form; A4 at 595 by 842 is
	 * the ISO 210 by 297 mm sheet.
	 */
	public static final int A3_W		= 842;
	public static final int A3_H		= 1190;
	public static final int A4_W		= 595;
	public static final int A4_H		= 842;
	public static final int A5_W		= 421;
	public static final int A5_H		= 595;
	public static final int A6_W		= 297;
	public static final int A6_H		= 421;
	public static final int B4_W		= 709;
	public static final int B4_H		= 1002;
	public static final int B5_W		= 501;
	public static final int B5_H		= 709;
	public static final int COL80_W		= 570;
	public static final int COL80_H		= 774;
	public static final int COL136_W	= 981;
	public static final int COL136_H	= 774;
	// des: default_size 는 a4 vertical
	private static final Rectangle DEFAULT_SIZE = new Rectangle(A4_W, A4_H);

	// Color
	public static final String BLACK	= "RGB[0,0,0]";
	/**
	 * Colours are written as RGB[r,g,b], the form AIFunction.getColorValue parses into an int.
	 */
	public static final String WHITE	= "RGB[255,255,255]";
	
	/**
	 * paper must be non-null. Only an orientation equal to VERTICAL keeps width and height as
	 * listed, and any other value, HORIZONTAL included, swaps them.
	 */
	public static Rectangle getPageSize(String paper, String orientation, String paperSize)
	{
		Rectangle PAPER = null;
		int wd, ht;

		if (paper.equals(AI_A4)) {
			if (orientation.equals(AI_VERT))
				PAPER = new Rectangle(A4_W, A4_H);
			else
				PAPER = new Rectangle(A4_H, A4_W);
		} else if (paper.equals(AI_A5)) {
			if (orientation.equals(AI_VERT))
				PAPER = new Rectangle(A5_W, A5_H);
			else
				PAPER = new Rectangle(A5_H, A5_W);

		} else if (paper.equals(AI_A6)) {
			if (orientation.equals(AI_VERT))
				PAPER = new Rectangle(A6_W, A6_H);
			else
				PAPER = new Rectangle(A6_H, A6_W);
		} else if (paper.equals(AI_B4)) {
			if (orientation.equals(AI_VERT))
				PAPER = new Rectangle(B4_W, B4_H);
			else
				PAPER = new Rectangle(B4_H, B4_W);
		} else if (paper.equals(AI_B5)) {
			if (orientation.equals(AI_VERT))
				PAPER = new Rectangle(B5_W, B5_H);
			else
				PAPER = new Rectangle(B5_H, B5_W);

		} else if (paper.equals(AI_COL80)) {
			if (orientation.equals(AI_VERT))
				PAPER = new Rectangle(COL80_W, COL80_H);
			else
				PAPER = new Rectangle(COL80_H, COL80_W);
		} else if (paper.equals(AI_COL136)) {
			if (orientation.equals(AI_VERT))
				PAPER = new Rectangle(COL136_W, COL136_H);
			else
				PAPER = new Rectangle(COL136_H, COL136_W);
		} else if (paper.equals(AI_A3)) {
			if (orientation.equals(AI_VERT)) {
				PAPER = new Rectangle(A3_W, A3_H);
			} else {
				PAPER = new Rectangle(A3_H, A3_W);
			}
		} else {
			// Any other paper name reads paperSize as WIDTHxHEIGHT in tenths of a millimetre. A
			// null size, a missing 'x' or a parse error leaves PAPER null, so the default is used.
			if (paperSize != null) {
				int idx = paperSize.indexOf("x");
				if (idx != -1) {
					try {
						wd = Integer.parseInt(paperSize.substring(0, idx));
						ht = Integer.parseInt(paperSize.substring(idx + 1));
						// 0.1 mm Unit to Point Unit
						wd = (int) ((float) wd / 254 * 72.0f);
						// Dividing by 254 gives inches and multiplying by 72 gives points,
						// truncated, so 2100x2970 becomes 595 by 841.
						ht = (int) ((float) ht / 254 * 72.0f);
						// Set PageSize
						if (orientation.equals(AI_VERT)) {
							PAPER = new Rectangle(wd, ht);
						} else {
							PAPER = new Rectangle(ht, wd);
						}
					} catch (Exception e) {
						System.err.println(e);

					}
				}
			}
		}
		// The fallback ignores orientation and returns the one shared DEFAULT_SIZE object, so a
		// change a caller makes to it shows up in every later default lookup.
		if (PAPER == null)
			PAPER = DEFAULT_SIZE;
		return PAPER;
	}
}

/*
 * Formats report cell text and draws it into a PDF. treatPrint truncates or word-wraps the text
 * through AITextHandler according to the cell's line attribute, then hands it to writeText.
 * writeText turns the control tokens into PDF coordinates, picks a font through
 * ContentWriter.fontMapper and writes each line with ColumnText onto contentWriter.container.
 * Characters the chosen font cannot show are switched one by one to the Arial Unicode fallback.
 * convertByFormat separately turns raw text into number, currency, date, time or user-pattern
 * output, and every date path re-patterns the one shared dateFormatter before using it. The
 * Graphics2D helpers (treatLineList, splitLineByWidth, drawText, drawTextInFixedArea) measure with
 * currFont and draw on contentWriter.g2.
 */
package com.valtator.server.converter.pdf;

import com.lowagie.text.Chunk;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.DefaultFontMapper;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

class TextHandler {

	/**
	 * Supplies page size, total pages, the PDF container, the Graphics2D and its font context; it
	 * is null after the no-argument constructor.
	 */
	private ContentWriter contentWriter;
	private Color color;
	private int fontStyle;
	private int fontSize;
	/**
	 * AWT font used by treatLineList and splitLineByWidth to measure line widths and metrics
	 * against contentWriter.fontContext.
	 */
	private Font currFont;
	/**
	 * Read by drawText and drawTextInFixedArea; writeText declares its own local of the same name,
	 * so it does not set this field.
	 */
	private boolean underline;

	/**
	 * Default-locale number format, used only for the thousand-separator step of convertByFormat.
	 */
	private final DecimalFormat formatter = (DecimalFormat) DecimalFormat.getInstance();
	/**
	 * Turns exponent text into plain decimal with at most one fraction digit, e.g. "1.5E3" becomes
	 * "1500".
	 */
	private final DecimalFormat expFormatter = new DecimalFormat("#.#");
	/**
	 * Shared by every date and time conversion; each call replaces its pattern with applyPattern
	 * before formatting. The English locale decides month names and am/pm markers.
	 */
	private SimpleDateFormat dateFormatter = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.ENGLISH);
	/**
	 * Reads the 19-character stamp that follows a #SERVERDATE# marker.
	 */
	private SimpleDateFormat dateParser = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss");
	/**
	 * Captured once when the handler is built, so every "current" date or time shows creation
	 * time, not print time.
	 */
	Date nowDate = new Date();

	/**
	 * Used when fontMapper has no entry for the cell's own font; init replaces it with the defFont
	 * system property when that is set.
	 */
	private String defFontName = "굴림체";
	
	private static final char ENT = '\n';
	/**
	 * Line-break marker in incoming text: treatPrint checks for it before wrapping and writeText
	 * converts it to '\n'.
	 */
	private static final char AI_ENT = 20;
	private static final char CR = 13;
	private static final char NULL = 0;
	/**
	 * Prefix for currency index '0' in convertByFormat.
	 */
	private static final String WON = "\\";
	private static final String DOL = "$";
	private static final String US_DOL = "US$";
	private static final String CDN_DOL = "CDN$";
	private static final String YEN = "¥";
	private static final String EMPTY = "";
	/**
	 * Both exponent letters, so "1e3" and "1E3" both take the exponent path.
	 */
	private static final int[] EXP = { 'E', 'e' };


	/**
	 * Values of the line attribute token: TR truncates to one line, XL word-wraps, FIT keeps one
	 * line and shrinks the font until it fits.
	 */
	static final String TXT_NONE = "NONE";
	static final String TXT_XL = "XL";
	static final String TXT_TR = "TR";
	static final String TXT_FIT = "FIT";

	/**
	 * String form of contentWriter.totalPages, set in init.
	 */
	private String TOT_PGS;

	static final String TOTAL_PAGES = "#TOTALPAGE";
	static final String CURR_PAGE = "#PAGE";
	
	public static String arialFontName = "Arial Unicode MS";
	
	/**
	 * Length of the TOTAL_PAGES placeholder, 10 characters.
	 */
	int PGS_STR_LEN = TOTAL_PAGES.length();

	/**
	 * contentWriter must be non-null here, since init reads its totalPages.
	 */
	TextHandler(ContentWriter contentWriter) {
		this.contentWriter = contentWriter;
		init();
	}

	/**
	 * Skips init, so TOT_PGS stays null and the defFont property is not read; only code that does
	 * not touch contentWriter, such as convertByFormat, can run on this instance.
	 */
	TextHandler() {
		this.contentWriter = null;
	}

	private void init() {
		TOT_PGS = String.valueOf(contentWriter.totalPages);

		String tmp = System.getProperty("defFont");
		if (tmp != null) {
			this.defFontName = tmp;
		}
	}



	/**
	 * controls[2] and controls[4] are parsed as width and height for AITextHandler and controls[6]
	 * names the font. Any exception, such as a non-numeric token, is printed and swallowed, so the
	 * cell is simply not drawn.
	 */
	final void treatPrint(String[] controls, String text) {
		String LINEFEED_DELIMITER = new String(new char[] { AI_ENT });

		try {
			String lineAttr = controls[11];
			int wd = Integer.parseInt(controls[2]);
			int ht = Integer.parseInt(controls[4]);

			if (lineAttr.equals(TXT_TR)) {
				text = AITextHandler.trunkText(wd, ht, controls[6], text);
			} else if (lineAttr.equals(TXT_XL)) {
				// XL text that already carries line-break markers is kept as given. The wrap width
				// is 4 less than the cell width, matching writeText's 2-point inset on each side.
				if (text.indexOf(LINEFEED_DELIMITER) == -1) {
					text = AITextHandler.wordWrapText(wd - 4, ht, controls[6],
							text);
				}
			}
			writeText(controls, text);

		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("treatPrint() : " + text);
		}
	}

	/**
	 * Lays out lines with Graphics2D. Every line but the last takes 140 percent of ascent plus
	 * descent. Example: two lines with ascent 8 and descent 2 give 14 + 10 = 24; in a cell 40 high
	 * with vAlign 1 the first line starts 8 lower. mode 1 is TR, 2 and 3 are NONE and XL, and 4 is
	 * FIT.
	 */
	private void treatLineList(String[] lines, int mode,
			int sx, int sy, int wd, int ht, int hAlign, int vAlign) {

		// Insets the area by 2 at top and bottom.
		sy += 2;
		ht -= 4;
		
		float sum_ht = 0;
		float last_leading = 0;
		float newX = sx;
		float newY = sy;
		int lineNo = lines.length;

		float[] ascents = new float[lineNo];
		float[] descents = new float[lineNo];
		float[] leadings = new float[lineNo];
		float[] widths = new float[lineNo];

		for (int i = 0; i < lineNo; i++) {
			LineMetrics lineMetrics = currFont.getLineMetrics(lines[i],
					contentWriter.fontContext);
			widths[i] = (float) currFont.getStringBounds(lines[i],
					contentWriter.fontContext).getWidth();

			ascents[i] = lineMetrics.getAscent();
			descents[i] = lineMetrics.getDescent();
			leadings[i] = lineMetrics.getLeading();

			if (i < lineNo - 1) {
				sum_ht += ((ascents[i] + descents[i]) * 140.0F / 100.0F);
			} else {
				sum_ht += (ascents[i] + descents[i]);
			}
		}

		// for vertical align
		if (vAlign == 1) {
			// ML
			if (ht > sum_ht) {
				newY = sy + (ht - sum_ht) / 2.0F;
			}
		} else if (vAlign == 2) {
			// BL
			if (ht > sum_ht) {
				newY = sy + ht - sum_ht;
			}
		}

		for (int i = 0; i < lineNo; i++) {
			float textWD = widths[i];
			// Moves from the line's top to its baseline.
			newY += ascents[i];
			if (mode == 1) {
				// for TR
				if (wd < textWD) {
					treatTextByHAlignAndPaper(lines[i], textWD, sx, newY, wd, hAlign);
				} else {
					drawText(lines[i],textWD, sx, newY, wd, hAlign);
				}
			} else if (mode == 2 || mode == 3) {
				// for NONE and XL
				drawText(lines[i], textWD, sx, newY, wd, hAlign);
			} else if (mode == 4) {
				// for FIT
				if (wd < textWD) {
					drawTextInFixedArea(lines[i], sx, newY, wd);
				} else {
					drawText(lines[i], textWD, sx, newY, wd, hAlign);
				}
			}
			// Steps to the next line's top, which is 140 percent of the line height below the old
			// top, minus the ascent already added. The int cast drops the fraction, e.g. ascent 8
			// and descent 2 give 14 - 8 = 6.
			newY += (int) ((ascents[i] + descents[i]) * 140.0F / 100.0F) - ascents[i];
		}
	}


	/**
	 * Splits row into pieces no wider than wd and appends them to rowList; context 2 stops after
	 * the first piece. When the rest is too wide, end jumps to the midpoint of start and len, then
	 * moves one character at a time toward the width boundary. For a row of 20, the first try is
	 * end 10; if 0..10 fits it grows to 11, 12, and so on. An empty row adds one empty string so
	 * blank lines survive.
	 */
	private void splitLineByWidth(char[] row, int wd, ArrayList rowList,
			int context) {
		int start = 0; // index of row string
		int len, end; // index of row string
		len = end = row.length;
		boolean incrementMode = false;
		int direction = 0;

		if (len == 0) {
			rowList.add(EMPTY);
			return;
		}

		while (start < len) {
			float textWD = (float) currFont.getStringBounds(row, start, end,
					contentWriter.fontContext).getWidth();

			if (incrementMode) {
				if (textWD == wd) {
					rowList.add(new String(row, start, end - start));
					if (context == 2) {
						return;// add only one line for TR
					}
					start = end;
					end = len;
					incrementMode = false;
					continue; // while condition
				} else if ((direction == -1 && textWD < wd) || // skip for
																// boundary
						// pixel
								(direction == 1 && textWD > wd)) {
							rowList.add(new String(row, start, end - start - 1));
							if (context == 2) {
								return;// add only one line for TR
							}
							start = end - 1;
							end = len;
							incrementMode = false;
							continue; // while condition
						}

				if (textWD < wd) {
					direction = 1;
				} else {
					direction = -1;
				}
			} else {
				if (textWD <= wd) {
					rowList.add(new String(row, start, end - start));
					if (context == 2) {
						return;// add only one line for TR
					}
					start = end;
					end = len;
					incrementMode = false;
					continue;
				}
			}

			// string width is over paper width
			if (incrementMode) {
				if (direction == 1) {
					end++;
				} else if (direction == -1) {
					end--;
				}
			} else {
				// Midpoint of what is left: start 0 and len 20 give 10; start 10 gives 15.
				end = (start + len) / 2;
				incrementMode = true;
				direction = 0;
			}
		}
	}



	/**
	 * For TR lines wider than the cell, lets the text spill past the cell: left-aligned up to the
	 * page's right edge, right-aligned back to x = 0, centered across the whole page. If even that
	 * span is too narrow, the text is squeezed into it.
	 */
	private void treatTextByHAlignAndPaper(String text, float textWD,
			float sx, float sy, float wd, int hAlign) {
		if (hAlign == 0) {
			// LEFT
			if (textWD <= contentWriter.pageWD - sx) {
				drawText(text, textWD, sx, sy, wd, hAlign);
			} else {
				drawTextInFixedArea(text, sx, sy, contentWriter.pageWD
						- sx);
			}
		} else if (hAlign == 2) {
			// RIGHT
			if (textWD <= sx + wd) {
				drawText(text, textWD, 0, sy, sx + wd, hAlign);
			} else {
				drawTextInFixedArea(text, 0, sy, sx + wd);
			}
		} else if (hAlign == 1) {
			// CENTER
			if (textWD <= contentWriter.pageWD) {
				drawText(text, textWD, sx, sy, wd, hAlign);
			} else {
				drawTextInFixedArea(text, 0, sy, contentWriter.pageWD);
			}
		}
	}



	
	/**
	 * The x position follows hAlign, and center and right are clamped at 0. Example: sx 100, wd 50
	 * and textWD 80 centered give 100 + 25 - 40 = 85. The underline is drawn 1.5 below the
	 * baseline sy.
	 */
	private void drawText(String text, float textWD, float sx, float sy, float wd,
			int hAlign) {
		float newX = 0;
		if (hAlign == 0) {
			// LEFT
			newX = sx;
		} else if (hAlign == 1) {
			// CENTER
			newX = sx + wd / 2 - textWD / 2;
			if (newX < 0) {
				newX = 0;
			}
		} else if (hAlign == 2) {
			// RIGHT
			newX = sx + wd - textWD;
			if (newX < 0) {
				newX = 0;
			}
		}

		contentWriter.g2.drawString(text, newX, sy);
		if (underline) {
			System.out.println("underline process pass");
			contentWriter.g2.drawLine((int) (newX), (int) (sy + 1.5F),
					(int) (newX + textWD), (int) (sy + 1.5F));
		}
	}

	/**
	 * Fits text into exactly wd. Each glyph's ink width (advance minus both side bearings) is
	 * scaled by wd / total, and the characters are drawn one at a time. Example: ink widths
	 * summing to 120 in wd 60 give a ratio of 0.5. It reads g2's current font, not the currFont
	 * field, and assumes one glyph per char.
	 */
	private void drawTextInFixedArea(String text, float sx, float sy, float wd) {
		float originX = sx;
		char[] data = text.toCharArray();
		int size = text.length();

		Font currFont = contentWriter.g2.getFont();
		FontRenderContext fc = contentWriter.g2.getFontRenderContext();

		GlyphVector gv = currFont.createGlyphVector(fc, text);
		float[] widths = new float[size];
		double widSum = 0;

		for (int i = 0; i < size; i++) {
			GlyphMetrics mt = gv.getGlyphMetrics(i);
			widths[i] = mt.getAdvance() - (mt.getLSB() + mt.getRSB());
			widSum += widths[i];
		}
		float ratio = (float) (wd / widSum);

		for (int i = 0; i < size; i++) {
			contentWriter.g2.drawChars(data, i, 1, (int) sx, (int) sy);
			sx += widths[i] * ratio;
		}

		if (underline) {
			// Uses the last character's unscaled width so the underline covers that whole glyph.
			sx = sx - widths[size - 1] * ratio + widths[size - 1]; // replace
																	// last
																	// width
			contentWriter.g2.drawLine((int) (originX), (int) (sy + 1.5F),
					(int) (sx), (int) (sy + 1.5F));
		}
	}




	/**
	 * The first format char picks the mode: '1' number, '2' currency, '3' date by index, '4' time
	 * by index, '5' user pattern; any other char gives "". For '1' and '2', char 2 is the
	 * thousand-separator flag, the decimal count runs from index 4 to the next '/', and the char
	 * after it is the currency index. Example: "2/1/2/1" on "1234.567" gives "$1,234.57" in a
	 * comma-grouping locale. Any exception returns text unchanged.
	 */
	public String convertByFormat(String format, String text) {
		String result = EMPTY;

		try {
			char mode = format.charAt(0);

			if (mode == '1' || mode == '2') { 

				result = text;
				String decimalPart = null;
				String decNo = null;

				// With no currency index after the decimal count, the index defaults to '0'.
				char currIdx = '0';
				int idx = format.indexOf('/', 4);
				
				if (idx == -1) {
					decNo = format.substring(4);
				} else {
					decNo = format.substring(4, idx);
					currIdx = format.charAt(idx + 1);
				}
				
				// Exponent input is normalized first; the later steps expect a plain
				// "digits.digits" string.
				if (text.indexOf(EXP[0]) != -1 || text.indexOf(EXP[1]) != -1) {
					text = expFormatter.format(Double.parseDouble(text));
					result = text;
				}

				idx = text.lastIndexOf('.');
				
				// With zero decimals, only the first fractional digit decides rounding: "12.7"
				// becomes "13", "-12.7" becomes "-13" and "12.4" becomes "12".
				if (decNo.equals("0")) {
					if (idx != -1) {
						result = text.substring(0, idx);

						try {
							int comp = Integer.parseInt(text.substring(
									idx + 1, idx + 2));
							if (comp >= 5) {
								result = String
										.valueOf(Integer.parseInt(result) + (result.startsWith("-") ? -1 : 1));
							}
						} catch (Exception e) {
						}
					}
				} else {
					// With no fraction, zeros are padded: 2 decimals turn "12" into "12.00".
					if (idx == -1) {
						decimalPart = EMPTY;
						int size = Integer.parseInt(decNo);

						for (int i = 0; i < size; i++) {
							decimalPart += "0";
						}
					} else {
						result = text.substring(0, idx);

						try {
							decimalPart = text.substring(idx + 1);
						} catch (Exception e) {
						}

						if (decimalPart == null) {
							decimalPart = EMPTY;
							int size = Integer.parseInt(decNo);

							for (int i = 0; i < size; i++) {
								decimalPart += "0";
							}
						} else {
							int len = decimalPart.length();
							int size = Integer.parseInt(decNo);

							// A shorter fraction is padded, so "1.5" kept to 2 decimals becomes
							// "1.50".
							if (len <= size) {
								for (int i = 0; i < size - len; i++) {
									decimalPart += "0";
								}
							} else {
								int comp = Integer.parseInt(decimalPart
										.substring(size, size + 1));

								// Rounds up on the first dropped digit. Parsing as int loses
								// leading zeros, so they are put back: "049" kept to 2 digits
								// gives 4 + 1 = "5", restored to "05". A carry out of the kept
								// digits goes into the integer part: "1.996" gives "2.00".
								if (comp >= 5) {
									String validPart = String.valueOf(Integer
											.parseInt(decimalPart.substring(0, size)) + 1);

									if (validPart.length() > size) {
										validPart = validPart.substring(1);
										result = String.valueOf(Long.parseLong(result) + (result.startsWith("-") ? -1 : 1));
									}

									if (decimalPart.charAt(0) == '0'
											&& size != 1) {
										decimalPart = EMPTY;

										for (int i = validPart.length(); i < size; i++) {
											decimalPart += "0";
										}

										validPart = decimalPart + validPart;
									}
									decimalPart = validPart;
								} else {
									// The first dropped digit is below 5, so the fraction is cut:
									// "1.234" becomes "1.23".
									decimalPart = decimalPart.substring(0, size);
								}
							}
						}
					}
				}

				char ch = format.charAt(2);

				
				/**
				 *  thousand separator process	
				 */
				if (ch == '1') {
					// Only the integer part is regrouped here; the fraction is appended after.
					Double val = Double.valueOf(result);
					result = formatter.format(val);
				}

				/**
				 *  decimal value is exist, then attach to result
				 */
				if (decimalPart != null) {
					result += "." + decimalPart;
				}

				/**
				 *  currency process
				 */
				if (mode == '2') {
					// Unknown currency indexes add no prefix.
					switch (currIdx) {
					case '0':
						result = WON + result;
						break;
					case '1':
						result = DOL + result;
						break;
					case '2':
						result = US_DOL + result;
						break;
					case '3':
						result = CDN_DOL + result;
						break;
					case '4':
						result = YEN + result;
						break;
					default:
						break;
					}
				}

				return result;

			} else if (mode == '3') { 

				// The marker is 12 characters and is followed by a 19-character stamp, so the
				// stamp is st+12..st+31. Text before and after the stamp is kept. Without the
				// marker, the current date is shown.
				int st = text.indexOf("#SERVERDATE#");
				String index = format.substring(2);

				if (st == -1) {
					result = convertDateByIndex(null, index);
				} else {
					if (st != 0) {
						result = text.substring(0, st);
					}

					result += convertDateByIndex(text.substring(st + 12, st + 31), index);
					text = text.substring(st + 31);

					if (text.length() > 0) {
						result += text;
					}
				}
				return result;

			} else if (mode == '4') { 

				// Same marker handling as the date mode, with the time patterns.
				int st = text.indexOf("#SERVERDATE#");
				String index = format.substring(2);

				if (st == -1) {
					result = convertTimeByIndex(null, index);
				} else {
					if (st != 0) {
						result = text.substring(0, st);
					}

					result += convertTimeByIndex(text.substring(st + 12, st + 31), index);
					text = text.substring(st + 31);

					if (text.length() > 0) {
						result += text;
					}
				}
				return result;

			} else if (mode == '5') { 

				// The user pattern runs from index 2 to just before the last char, and double
				// quotes become single quotes so SimpleDateFormat treats quoted text as literal.
				// The order of checks is a #SERVERDATE# stamp, then #DATE, then #TIME (both 5
				// characters and both render the current time), then a date or number found in the
				// text.
				String userFormat = format.substring(2, format.length() - 1);
				userFormat = userFormat.replace('\"', '\'');
				int st = text.indexOf("#SERVERDATE#");
				if (st != -1) {
					if (st != 0) {
						result = text.substring(0, st);
					}

					result += convertDateByUserFormat(text.substring(st + 12, st + 31), userFormat, 1);
					text = text.substring(st + 31);

					if (text.length() > 0) {
						result += text;
					}
				} else {
					st = text.indexOf("#DATE");
					if (st != -1) {
						if (st != 0) {
							result = text.substring(0, st);
						}

						result += convertDateByUserFormat(null, userFormat, 0);
						text = text.substring(st + 5);

						if (text.length() > 0) {
							result += text;
						}
					} else {
						st = text.indexOf("#TIME");
						if (st != -1) {
							if (st != 0) {
								result = text.substring(0, st);
							}

							result += convertDateByUserFormat(null, userFormat, 0);
							text = text.substring(st + 5);

							if (text.length() > 0) {
								result += text;
							}
						} else {
							// A pattern with "YY", "m" or "s" is taken as a date pattern; any
							// other pattern formats the first number in the text.
							st = userFormat.indexOf("YY");

							if (st == -1) {
								st = userFormat.indexOf("m");

								if (st == -1) {
									st = userFormat.indexOf("s");
								}
							}

							if (st != -1) {
								result = convertDateByUserFormat(text,
										userFormat, 2);
							} else {
								result = convertNoByUserFormat(text, userFormat);
							}
						}
					}
				}
				return result;
			} else {
				return result; 
			}
		} catch (Exception e) {
			System.err.println("^PRINT Format error : " + text);
			System.err.println(e);
			return text;
		}
	}

	/**
	 * Unknown indexes, 6 among them, keep the "yyyy-MM-dd" default. A non-numeric index throws
	 * NumberFormatException, which convertByFormat catches and turns into the raw text.
	 */
	private String convertDateByIndex(String dateExp, String index)
			throws ParseException {
		String pattern = "yyyy-MM-dd";
		int idx = Integer.parseInt(index);

		switch (idx) {
		case 0:
			pattern = "yyyy년 M월 d일";
			break;
		case 1:
			pattern = "yyyy年 M月 d日";
			break;
		case 2:
			pattern = "M月 d日";
			break;
		case 3:
			pattern = "yyyy년 M월";
			break;
		case 4:
			pattern = "M월 d일";
			break;
		case 5:
			pattern = "yyyy-M-d";
			break;
		case 7:
			pattern = "yyyy/M/d";
			break;
		case 8:
			pattern = "yyyy/MM/dd";
			break;
		case 9:
			pattern = "M/d/yyyy";
			break;
		case 10:
			pattern = "MM/dd/yyyy";
			break;
		case 11:
			pattern = "M-d-yyyy";
			break;
		case 12:
			pattern = "MM-dd-yyyy";
			break;
		case 13:
			pattern = "yyyy-M";
			break;
		case 14:
			pattern = "yyyy-MM";
			break;
		case 15:
			pattern = "yyyy/M";
			break;
		case 16:
			pattern = "yyyy/MM";
			break;
		case 17:
			pattern = "M/d";
			break;
		case 18:
			pattern = "MM/dd";
			break;
		case 19:
			pattern = "M-d";
			break;
		case 20:
			pattern = "MM-dd";
			break;
		case 21:
			pattern = "yyyy-M-d h:mm a";
			break;
		case 22:
			pattern = "yyyy-MM-dd h:mm a";
			break;
		case 23:
			pattern = "yyyy-M-d HH:mm";
			break;
		case 24:
			pattern = "yyyy-MM-dd HH:mm";
			break;
		case 25:
			pattern = "MMM d, yyyy";
			break;
		case 26:
			pattern = "MMMMM d, yyyy";
			break;
		case 27:
			pattern = "yyyy.MM.dd HH:mm";
			break;
		}

		// Re-patterns the shared formatter; the next conversion replaces the pattern again.
		dateFormatter.applyPattern(pattern);
		if (dateExp == null) {
			return dateFormatter.format(nowDate);
		} else {
			return dateFormatter.format(dateParser.parse(dateExp));
		}
	}

	/**
	 * Index 0 or any unlisted index keeps the default hour-and-minute pattern. A null timeExp
	 * formats nowDate.
	 */
	private String convertTimeByIndex(String timeExp, String index)
			throws ParseException {
		String pattern = "h시 mm분";
		int idx = Integer.parseInt(index);

		switch (idx) {
		case 1:
			pattern = "h시 mm분 ss초";
			break;
		case 2:
			pattern = "h時 mm分";
			break;
		case 3:
			pattern = "yyyy-M-d h:mm a";
			break;
		case 4:
			pattern = "yyyy-MM-dd h:mm a";
			break;
		case 5:
			pattern = "yyyy-M-d HH:mm";
			break;
		case 6:
			pattern = "yyyy-MM-dd HH:mm";
			break;
		case 7:
			pattern = "HH:mm";
			break;
		case 8:
			pattern = "h:mm a";
			break;
		case 9:
			pattern = "HH:mm:ss";
			break;
		case 10:
			pattern = "h:mm:ss a";
			break;
		}

		dateFormatter.applyPattern(pattern);
		if (timeExp == null) {
			return dateFormatter.format(nowDate);
		} else {
			return dateFormatter.format(dateParser.parse(timeExp));
		}
	}

	/**
	 * User patterns use H for 12-hour and h for 24-hour time, the reverse of SimpleDateFormat, so
	 * the two are swapped through '\f' as a placeholder. Y and D are lowercased to year and day.
	 * context 1 parses a marker stamp, a null dateExp formats now, and 2 searches free text.
	 */
	private String convertDateByUserFormat(String dateExp, String userFormat, int context)
			throws ParseException {
		userFormat = userFormat.replace('H', '\f');
		userFormat = userFormat.replace('h', 'H');
		userFormat = userFormat.replace('\f', 'h');
		userFormat = userFormat.replace('Y', 'y');
		userFormat = userFormat.replace('D', 'd');

		dateFormatter.applyPattern(userFormat);

		if (dateExp == null) {
			return dateFormatter.format(nowDate);
		}

		if (context == 1) { 
			return dateFormatter.format(dateParser.parse(dateExp));
		}

		else { 
			// Scans for a digit run. It starts once two digits follow each other, counts every
			// char after that, and ends at two non-digits in a row or at a non-digit in the last
			// position. Only the first separator is recorded. Four digits, '-', two digits, '-',
			// two digits give a count of 10, separator '-' and idx 4.
			SimpleDateFormat parser = null;
			int len = dateExp.length();
			char ch = '/';

			char seperator = '\f';
			int serialDigitCnt = 0;
			int startIdx = 0;
			int endIdx = len - 1;
			int patternCnt = 0;
			boolean patternStarted = false, wasDigit = false;

			for (int i = 0; i < len; i++) {
				ch = dateExp.charAt(i);

				if (Character.isDigit(ch)) { 
					if (wasDigit) {
						serialDigitCnt++;
					} else {
						serialDigitCnt = 1;
					}

					if (patternStarted) {
						patternCnt++;
					} else {
						if (serialDigitCnt == 2) {
							patternStarted = true;
							patternCnt = 2;
							startIdx = i - 1;
						}
					}

					wasDigit = true;
				} else { 
					if (patternStarted) {
						if (!wasDigit) {
							endIdx = i - 2;
							patternCnt--;
							break;
						} else if (i == len - 1) {
							endIdx = i - 1;
							break;
						} else {
							if (seperator == '\f') {
								seperator = ch;
							}
							patternCnt++;
						}
					}
					wasDigit = false;
				}
			}

			// A 10-char run is a date, read year first when the first non-digit of the run is at
			// its index 4 and month first when it is at index 2. A 19-char run is a full date and
			// time. Any other result returns dateExp unchanged.
			if (patternCnt == 10) {
				int idx = -1;

				// If all ten characters are digits, idx ends at 9, no parser is chosen and dateExp
				// comes back unchanged.
				for (int i = 0; i < 10; i++) {
					idx = i;
					ch = dateExp.charAt(startIdx + i);

					if (!Character.isDigit(ch)) {
						break;
					}
				}

				if (idx == 4) {
					parser = new SimpleDateFormat("yyyy" + seperator + "MM" + seperator + "dd");
				} else if (idx == 2) {
					parser = new SimpleDateFormat("MM" + seperator + "dd" + seperator + "yyyy");
				}
			} else if (patternCnt == 19) {
				parser = new SimpleDateFormat("yyyy" + seperator + "MM" + seperator + "dd" + seperator + "HH" + seperator + "mm" + seperator + "ss");
			}

			if (parser != null) {
				String result = EMPTY, data;
				// Text around the date run is kept on both sides.
				if (startIdx == 0 && endIdx == len - 1) {
					return dateFormatter.format(parser.parse(dateExp));
				} else {
					data = dateExp.substring(startIdx, endIdx + 1);
					if (startIdx != 0) {
						result = dateExp.substring(0, startIdx);
					}
					result += dateFormatter.format(parser.parse(data));
					if (endIdx != len - 1) {
						result += dateExp.substring(endIdx + 1);
					}
					return result;
				}
			} else {
				return dateExp;
			}
		}
	}

	/**
	 * Finds the first number in the text, taking a '.' right before its first digit and running on
	 * through digits, ',' and '.'. It reformats that number with DecimalFormat and keeps the text
	 * around it. A sign is not taken into the number; it stays in the kept prefix. From
	 * userFormat, only the presence of ',' and '.' is used.
	 */
	private String convertNoByUserFormat(String noExp, String userFormat)
			throws Exception {
		boolean noStarted = false;
		boolean hasSign = false;
		boolean hasDot = false;
		boolean hasComma = false;

		char signChar = '\f';
		char dotChar = '\f';
		int len = noExp.length();

		int st = 0, ed = len - 1, signIdx = -1, dotIdx = -1;

		for (int i = 0; i < len; i++) {
			char ch = noExp.charAt(i);

			if (Character.isDigit(ch)) {
				if (!noStarted) {
					if (signChar != '\f' && signIdx == i - 1) {
						hasSign = true;
					}

					if (dotChar != '\f' && dotIdx == i - 1) {
						st = i - 1;
						hasDot = true;

						if (signChar != '\f' && signIdx == i - 2) {
							hasSign = true;
						}
					} else {
						st = i;
					}

					noStarted = true;
				}
			} else {
				if (noStarted) {
					if (ch == ',') {
						hasComma = true;
					} else if (ch == '.') {
						hasDot = true;
					} else {
						ed = i - 1;
						break;
					}
				} else {
					if (ch == '.') {
						dotChar = ch;
						dotIdx = i;
					} else if (ch == '-' || ch == '+') {
						signChar = ch;
						signIdx = i;
					}
				}
			}
		}

		// With no digit at all, the whole text is parsed, and the ParseException reaches
		// convertByFormat, which returns the text.
		String number = noExp.substring(st, ed + 1);

		DecimalFormat parser = new DecimalFormat();

		// Grouping is used only if the user pattern has a ','. The decimal separator is always
		// shown if it has a '.'.
		parser.setGroupingUsed(userFormat.indexOf(',') != -1);

		if (userFormat.indexOf('.') != -1) {
			parser.setDecimalSeparatorAlwaysShown(true);
		}

		// Parsing stops at the first character it cannot read; the value is then printed in the
		// locale's default pattern with the two settings above.
		number = parser.format(parser.parse(number));

		if (st == 0 && ed == len - 1) {
			return number;
		} else {
			String result = EMPTY;

			if (st != 0) {
				result = noExp.substring(0, st);
			}
			result += number;
			if (ed != len - 1) {
				result += noExp.substring(ed + 1);
			}

			return result;
		}
	}



	/**
	 * Token layout: 0 x, 1 y from the top, 2 width, 3 hAlign, 4 font size, 6 font name, 7 color, 8
	 * BOLD, 9 UNDERLINE, 10 ITALIC, 11 line attribute, 12 height, 13 vAlign, 14 background color,
	 * where a value holding "-1" means none. Coordinates are inset by 2 on each side.
	 */
	private void writeText(String[] tokens, String strText) throws Exception {
		if (strText.equals(EMPTY)) {
			return;
		}

		boolean subsupFlag = false;
		// Strips the 14-character marker before drawing.
		if (strText.startsWith("<<<<@html@>>>>")) {
			strText = strText.substring(14);
			subsupFlag = true;
		}

		/**
		 * AI line feed character change ENT
		 */
		strText = strText.replace(AI_ENT, ENT);

		int length = strText.length();

		// Paired with restoreState both at the early return when no font is found and at the end.
		contentWriter.container.saveState();

		int startX = Integer.parseInt(tokens[0]) + 2;
		// PDF y grows upward, so a y measured from the top is flipped against the page height.
		int startY = contentWriter.pageHT - Integer.parseInt(tokens[1]) - 2;

		int endX = startX + Integer.parseInt(tokens[2]) - 4;
		int endY = startY - Integer.parseInt(tokens[12]) + 4;
		boolean bold = false;
		boolean italic = false;
		boolean underline = false;
		int fontSize = Integer.parseInt(tokens[4]);

		int hAlign = Integer.parseInt(tokens[3]);
		int vertAlign = Integer.parseInt(tokens[13]);

		if (tokens[8].equals("BOLD"))
			bold = true;
		if (tokens[9].equals("UNDERLINE"))
			underline = true;
		if (tokens[10].equals("ITALIC"))
			italic = true;

		String fontName = tokens[6];
		color = ContentWriter.getColor(tokens[7]);
		String lineAttr = tokens[11];

		// TR and FIT keep only the text before the first '\r' or '\n'.
		if (lineAttr.equals(TXT_TR) || lineAttr.equals(TXT_FIT)) {
			int index = stringBreak(strText, "\r\n", 0);

			if (index != -1) {
				strText = strText.substring(0, index);
			}
		}

		int lineFeedIndex = 0;
		int lineCnt = 1;

		while (lineFeedIndex != length
				&& (lineFeedIndex = strText.indexOf('\n', lineFeedIndex)) != -1) {
			lineFeedIndex++;
			lineCnt++;
		}
		int textHeight = fontSize + (fontSize * 140 / 100) * (lineCnt - 1);

		// vAlign 0 is top, 2 bottom and anything else middle. For middle and bottom the baseline
		// only moves down; when the text is taller than the cell it stays at the top edge. Middle
		// example: startY 500, endY 436, textHeight 38 and size 10 give 500 - 13 - 10 = 477.
		if (vertAlign == 0) {
			startY -= fontSize;
		} else if (vertAlign == 2) {

			int y = endY + textHeight - fontSize;

			if (startY > y) {
				startY = y;
			}

		} else {

			int y = startY - ((startY - endY - textHeight) / 2) - fontSize;

			if (startY > y) {
				startY = y;
			}

		}

		// endY now marks the bottom of the text block, not of the cell.
		endY = startY - textHeight;

		com.lowagie.text.Font font = null;

		// Style bits follow the iText Font constants: 1 bold, 2 italic, 4 underline.
		int fontStyle = 0;
		if (bold == true) {
			fontStyle += 1;
		}
		if (italic == true) {
			fontStyle += 2;
		}
		if (underline == true) {
			fontStyle += 4;
		}

		DefaultFontMapper.BaseFontParameters bfp = ContentWriter.fontMapper
				.getBaseFontParameters(fontName);

		if (bfp != null) {
			font = new com.lowagie.text.Font(BaseFont.createFont(bfp.fontName,
					bfp.encoding, bfp.embedded, bfp.cached, bfp.ttfAfm,
					bfp.pfb), fontSize, fontStyle, color);
		} else { 
			bfp = ContentWriter.fontMapper
					.getBaseFontParameters(this.defFontName);
			// When neither the cell font nor the default font is mapped, nothing is drawn.
			if (bfp == null) {
				contentWriter.container.restoreState();
				return;
			}
			font = new com.lowagie.text.Font(BaseFont.createFont(bfp.fontName,
					bfp.encoding, bfp.embedded, bfp.cached, bfp.ttfAfm,
					bfp.pfb), fontSize, fontStyle, color);
		}

		// ctDescender lays out a one-letter phrase in simulation only, to read the font's
		// descender. Each real column's top is shifted by that value.
		ColumnText ctDescender = new ColumnText(contentWriter.container);
		ColumnText ct = new ColumnText(contentWriter.container);

		ctDescender.setSimpleColumn(new Phrase("b", font), startX, endY, endX,
				startY, 0, hAlign);

		ctDescender.go(true);

		int i = 0;

		// Each pass draws one line, ending at the next '\r' or '\n'.
		while (i < length) {
			
			String subText = EMPTY;
				
			int index = stringBreak(strText, "\r\n", i);

			if (index == -1) {
				subText = strText.substring(i);
			} else {
				subText = strText.substring(i, index);
			}

			if (!subText.equals(EMPTY)) {
				com.lowagie.text.Font oldFont = font;
				
				// AWT form of the current base font, used only to test which characters it can
				// display.
				Font awtFont = ContentWriter.fontMapper.pdfToAwt(BaseFont
						.createFont(bfp.fontName, bfp.encoding, bfp.embedded,
								bfp.cached, bfp.ttfAfm, bfp.pfb), fontSize);
				
				DefaultFontMapper.BaseFontParameters oldBfp = bfp;
				
				Phrase phrase = null;
	
				/**
				 *  characters the current font cannot display are
				 *  written with the Arial Unicode MS font
				 */
				if (awtFont.canDisplayUpTo(subText) != -1) {
					bfp = ContentWriter.fontMapper
							.getBaseFontParameters(arialFontName);

					if (bfp != null) {
						// The fallback font is embedded with Identity-H encoding so any Unicode
						// character can be written.
						bfp.embedded = true;
						bfp.encoding = "Identity-H";
						bfp.cached = true;
						
						font = new com.lowagie.text.Font(BaseFont.createFont(
								bfp.fontName, bfp.encoding, bfp.embedded,
								bfp.cached, bfp.ttfAfm, bfp.pfb), fontSize,
								fontStyle, color);
					}
					
					// Characters the base font cannot show use the fallback font, and the rest
					// keep oldFont. If the fallback is not mapped, font is still oldFont. The
					// first character starts the Phrase without a background; later ones are
					// Chunks carrying the tokens[14] background.
					for (int j = 0; j < subText.length(); j++) {
						String str = subText.substring(j, j + 1);
						
						if (awtFont.canDisplayUpTo(str) != -1) {

							if (j == 0) {
								phrase = new Phrase(str, font);
							} else {
								Chunk ck = new Chunk(str ,font);
								
								if(tokens[14]!=null && !tokens[14].matches(".*-1.*")) 
									ck.setBackground(ContentWriter.getColor(tokens[14]));
								
								phrase.add(ck);
							}
						} else {
							if (j == 0) {
								phrase = new Phrase(str, oldFont);
							} else {	
								Chunk ck = new Chunk(str, oldFont);
								
								if(tokens[14]!=null && !tokens[14].matches(".*-1.*")) 
									ck.setBackground(ContentWriter.getColor(tokens[14]));
								
								phrase.add(ck);
							}
						}
	
					}
				} else { 
					
					if(tokens[14]!=null && !tokens[14].matches(".*-1.*")) {
						Chunk ck = new Chunk(subText,font);
						ck.setBackground(ContentWriter.getColor(tokens[14]));
						phrase = new Phrase(ck);
					} else {
						phrase = new Phrase(subText, font);
					}
					
				}
	
				/**
				 * for TXT FIT
				 */
				if (lineAttr.equals(TXT_FIT)) {

					// Shrinks the font in 0.1 steps until the phrase fits the inset cell width
					// endX - startX.
					float width = ColumnText.getWidth(phrase);
					float modifySize = fontSize;

					while (width > endX - startX) {
						modifySize = modifySize - 0.1f;
						font.setSize(modifySize);

						width = ColumnText.getWidth(phrase);
					}
				}
				
				// A column from 0 to endX + startX has its midpoint at the cell center: startX 100
				// and endX 200 give 0..300, centered on 150. Right alignment ends at endX, and
				// left alignment uses a far right limit of 20000 so the line does not wrap.
				if (hAlign == 1) { 
					ct.setSimpleColumn(phrase, 0, endY, endX + startX, startY
							- ctDescender.getDescender(), 0, hAlign);
				} else if (hAlign == 2) { 
					ct.setSimpleColumn(phrase, 0, endY, endX, startY
							- ctDescender.getDescender(), 0, hAlign);
				} else { 
					ct.setSimpleColumn(phrase, startX, endY, 20000, startY
							- ctDescender.getDescender(), 0, hAlign);
				}
	
				ct.go(false);
				
				// Restores the cell's font and parameters, because the fallback replaced them for
				// this line.
				font = oldFont;
				bfp = oldBfp;
			}

			// With no further break, this was the last line.
			if (index == -1)
				i = length;
			else {
				// Skips ahead to the '\n' so a "\r\n" pair counts as one break; a lone '\r' is a
				// break by itself. Each break lowers the baseline by 140 percent of the font size,
				// so size 10 drops by 14.
				while (strText.charAt(index) != '\n' && (strText.startsWith("\n", index + 1) || strText.startsWith("\r\n", index + 1))) {
					index++;
				}

				i = index + 1;
				startY -= (fontSize * 140 / 100);
			}
		}

		contentWriter.container.restoreState();
	}

	/**
	 * Returns the index of the first character at or after start that appears anywhere in reges,
	 * or -1; reges is a set of characters, not a regex. For "ab\r\ncd" from 0 it returns 2.
	 */
	private int stringBreak(String str, String reges, int start) {
		int index = -1;
		for (int i = start; i < str.length(); i++) {
			if (reges.indexOf(str.charAt(i)) != -1) {
				index = i;
				break;
			}
		}
		return index;
	}
}

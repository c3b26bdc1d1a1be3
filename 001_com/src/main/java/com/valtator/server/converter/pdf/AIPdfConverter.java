/*
 * Converts a line-based report script into a PDF with the lowagie iText Document and PdfWriter.
 * run reads an encoding from the option string, then init reads header lines up to the first page
 * marker to size the page and possibly read TOTAL_PAGE. When a total page count was parsed, the
 * open reader goes straight to ContentWriter. Otherwise makeScript rebuilds the whole script: it
 * buffers each page in pageMap, rewrites ^PRINT and ^PRINTEX commands through printTagParse, and
 * fills page totals per numbering section from vtot and vvtot. The printTagParse pair rebuilds a
 * command's fields and text, splitting sub- and superscript runs into separately placed ^PRINT
 * lines measured with java.awt fonts.
 */
package com.valtator.server.converter.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class AIPdfConverter
{
	/**
	 * Created in run; init sets its page size before run opens it, so the first page gets that
	 * size.
	 */
	private Document document;
	private PdfWriter writer;
	private Rectangle pageSize;

	/**
	 * Null means the script is read from scriptFile. The constructor taking an int sets it
	 * directly, and run then skips makeScript and passes this text on.
	 */
	private String script = null;
	private String scriptFile;
	private String pdfFile;
	private String option;
	/**
	 * Replaced by an "enc=" entry in option. Both init and makeScript decode the script with it.
	 */
	private String encoding = "EUC_KR";

	/**
	 * Opened by init and left positioned just after the first page marker; run hands it to
	 * ContentWriter only when totalPages was set, and closes it at the end.
	 */
	private BufferedReader in;
	/**
	 * Stays -1 unless init parses a TOTAL_PAGE header or makeScript counts the pages; run tests it
	 * for -1 to choose between the reader and the rebuilt script.
	 */
	private int totalPages = -1;

	public final static int EXIT_CODE = 0;
	/**
	 * Static, so every constructor call resets it for all instances.
	 */
	public static String fontPath;

	/**
	 * Set by main only when exactly three arguments are given, so a fourth argument leaves it
	 * false.
	 */
	static boolean calledfromViewer = false;

	/**
	 * Needs input file, output file and option. The process exits with EXIT_CODE, which is 0,
	 * whatever run returns.
	 */
	public static void main(String[] args)
	{
		if (args.length < 3)
		{
			System.out.println("Usage : AIPdfConverter input-file out-file option [fake]");
			System.exit(-1);
		}

		AIPdfConverter converter = new AIPdfConverter(args[0], args[1]);
		converter.option = args[2];
		if (args.length == 3)
			calledfromViewer = true;
		converter.run();
		System.exit(EXIT_CODE);
	}

	/**
	 * Leaves option null; main assigns it right after construction.
	 */
	AIPdfConverter(String srcPath, String tgtPath)
	{
		this.scriptFile = srcPath;
		this.pdfFile = tgtPath;
		this.fontPath = "";
	}

	public AIPdfConverter(String srcPath, String tgtPath, String option)
	{
		this.scriptFile = srcPath;
		this.pdfFile = tgtPath;
		this.option = option;
		this.fontPath = "";
	}

	public AIPdfConverter(String srcPath, String tgtPath, String option, String platformPath)
	{
		this.scriptFile = srcPath;
		this.pdfFile = tgtPath;
		this.option = option;
		this.fontPath = platformPath;
	}

	/**
	 * The int argument only selects this overload. scriptFile stays null, so run deletes no file
	 * afterwards.
	 */
	public AIPdfConverter(String script, String tgtPath, String option, int fake)
	{
		this.script = script;
		this.pdfFile = tgtPath;
		this.option = option;
		this.fontPath = "";
	}

	/**
	 * Initial capacity for each new page buffer.
	 */
	private int pageLen = 20000;
	private final String NL = "\n";
	public static final int COMMA = ',';
	public static final int PERIOD = '.';
	public static final int RGB_ST = '[';
	public static final int RGB_ED = ']';

	/**
	 * Values of control field 11: TR text goes to AITextHandler.trunkText, XL text to
	 * wordWrapText, and any other value leaves the text as it is.
	 */
	static final String TXT_NONE = "NONE";
	static final String TXT_XL = "XL";
	static final String TXT_TR = "TR";
	static final String TXT_FIT = "FIT";

	/**
	 * Keys are page numbers as strings, "0" for the header part, plus "end" for the script end.
	 * The values are the same StringBuffer objects that makeScript keeps appending to.
	 */
	private HashMap pageMap;
/*
 * --PAGE_NUMBERING_RESET 가 존재하는 경우 사용되는 변수 선언
 */
	private int vpage = 0;
	/**
	 * One entry per numbering section, holding that section's page count; an entry is added at
	 * each reset and at the script end.
	 */
	private Vector vtot = new Vector();
	/**
	 * Entry i is the vtot index of the section that page i belongs to.
	 */
	private Vector vvtot = new Vector();

	/**
	 * A repeated page key appends to the existing buffer. A new key other than "end" advances
	 * vpage and adds a vvtot entry for the page that starts now. Together with the 0 seeded in
	 * makeScript, this keeps vvtot indexed by page number: storing "0" adds entry 1, storing "1"
	 * adds entry 2.
	 */
	private void addPage(String page, StringBuffer pageBuf)
	{
		StringBuffer buf = (StringBuffer)pageMap.get(page);

		if (buf != null)
		{
			buf.append(pageBuf.toString());
			pageMap.put(page, buf);
		}
		else
		{
			pageMap.put(page, pageBuf);
			if (!page.equals("end"))
			{
				vpage++;
				vvtot.add(new Integer(vtot.size()));
			}
		}
	}

	private StringBuffer getPage(String page)
	{
		return (StringBuffer)pageMap.get(page);
	}

	/**
	 * Returns ctlNo trimmed comma-separated fields, the first one still carrying the command name
	 * and "(". If no further comma is found, the field holding the rest of the string is the last
	 * one filled and later entries stay null. Any out-of-range substring makes the method print
	 * the string and return null.
	 */
	private String[] splitCtlStr(String ctlStr, int ctlNo)
	{
		String result[] = new String[ctlNo];
		int st = 0;
		String tmp;

		try {
			for (int i = 0; i < ctlNo; i++)
			{
				int ed = ctlStr.indexOf(COMMA, st);

				if (ed == -1)
				{
					tmp = ctlStr.substring(st);
				}
				else
				{
					tmp = ctlStr.substring(st, ed);
				}

/*
 * 5번~8번 인덱스의 RGB[...] 값은 쉼표를 포함하므로 ']' 까지를 하나의 값으로 분리하고,
 * 5번 인덱스의 "5/" 형식은 "*," 직전까지를 하나의 값으로 분리
 */
				if(i >= 5 && i <= 8)
				{
					if(tmp.startsWith("RGB["))
					{
						// The search for ']' starts at the comma inside the brackets. After the
						// increment, ed sits just past ']', so st = ed + 1 skips the comma that
						// follows.
						ed = ctlStr.indexOf(']', ed);
						ed++;
						tmp = ctlStr.substring(st, ed);
					}
					else if(i == 5 && tmp.startsWith("5/"))
					{
						// Adding 1 puts ed on the comma of "*,", so the field keeps the '*' and
						// the next field starts after that comma.
						ed = ctlStr.indexOf("*,", st);
						ed++;
						tmp = ctlStr.substring(st, ed);
					}
				}

/*
 * 14번 인덱스의 RGB[...] 값도 ']' 까지를 하나의 값으로 분리
 */
				if(i == 14)
				{
					if(tmp.startsWith("RGB["))
					{
						ed = ctlStr.indexOf(']', ed);
						ed++;
						tmp = ctlStr.substring(st, ed);
					}
				}
				tmp = tmp.trim();
				result[i] = tmp;
				if (ed == -1) return result;
				st = ed + 1;
			}
		}
		catch(java.lang.StringIndexOutOfBoundsException e) {
			System.err.println("wrong script : " + ctlStr);
			return null;
		}

		return result;
	}

	/**
	 * Fields 2 and 4 are passed as width and size to the text handlers, 5 is a format and 6 a font
	 * name. pageNum plays no part in the result.
	 */
	private String printTagParse(String printStr, String pageNum)
	{
		if (printStr.startsWith("^PRINTEX"))
		{
			return printTagParsesubsup(printStr, pageNum);
		}
		String[] controls = splitCtlStr(printStr, 15);
		String format = controls[5];
		String lineAttr = controls[11];
		int wd = Integer.parseInt(controls[2]);
		int ht = Integer.parseInt(controls[4]);
		int len = 0;
		for (int i = 0; i < controls.length; i++)
			len += controls[i].length();
		String strText="";
		if (len != 0)
		{
			// len is the sum of the trimmed field lengths, which excludes the commas and blanks,
			// so it is a lower bound for where ")" sits. The text is everything after the first
			// ")" from there on.
			strText = printStr.substring(printStr.indexOf(")", len) + 1).trim();
		}
		if(strText.indexOf("#PAGE") != -1)
			strText = strText.replace("#PAGE", Integer.toString(vpage));
		if (format.length() != 0 && !format.equals("0/") && !strText.equals(""))
		{
			AITextFormat textFormat = new AITextFormat(false, false);
			
			if (textFormat.defineFormat(format)!=0)
			{
				strText = textFormat.getTextFormat(strText);
			}
			// The text is already formatted at this point, so the rebuilt command carries "0/" in
			// place of the format.
			controls[5] = "0/";
		}
		if (lineAttr.equals(TXT_TR))
		{
			strText = AITextHandler.trunkText(wd, ht, controls[6], strText);
		}
		else if (lineAttr.equals(TXT_XL))
		{
			strText = AITextHandler.wordWrapText(wd-4, ht, controls[6], strText);
		}
		// Empty fields are written as one blank so the field count is kept. Fields are joined with
		// commas, and ")" plus the text follow the last one.
		printStr = "";
		for (int i = 0; i < controls.length; i++)
		{
			if (controls[i].length() != 0)
			{
				printStr = printStr + controls[i];
			}
			else
			{
				printStr = printStr + " ";
			}
			if (i == controls.length - 1)
			{
				printStr = printStr + ")";
			}
			else
			{
				printStr = printStr + ",";
			}
		}
		printStr = printStr + strText;
		return printStr;
	}

	/**
	 * Rewrites a ^PRINTEX command into plain ^PRINT lines. Field 0 gives x, 1 y, 2 width, 3
	 * horizontal alignment, 4 font size, 12 box height and 13 vertical alignment. Each line of
	 * text is broken into runs of normal, subscript and superscript characters, and each run
	 * becomes its own ^PRINT placed after the previous run's measured width.
	 */
	private String printTagParsesubsup(String printStr, String pageNum)
	{
		String[] controls = splitCtlStr(printStr, 15);
		String format = controls[5];
		String lineAttr = controls[11];
		// Field 0 looks like "^PRINTEX(120", so the part after "(" is the x coordinate.
		String[] temp = controls[0].split("\\(");
		int startX = Integer.parseInt(temp[1]);
		int startY = Integer.parseInt(controls[1]);
		int endY = Integer.parseInt(controls[12]) + startY;
		int wd = Integer.parseInt(controls[2]);
		int endX = startX + wd;
		int hAlign = Integer.parseInt(controls[3]);
		int vAlign = Integer.parseInt(controls[13]);
		int fontSize = Integer.parseInt(controls[4]);
		int len = 0;
		for (int i = 0; i < controls.length; i++)
			len += controls[i].length();
		String strText="";
		if (len != 0)
		{
			strText = printStr.substring(printStr.indexOf(")", len) + 1).trim();
		}
		if(strText.indexOf("#PAGE") != -1)
			strText = strText.replace("#PAGE", Integer.toString(vpage));
		Vector<Integer> vtsub = new Vector<Integer>();
		Vector<Integer> vtsup = new Vector<Integer>();
		Vector<String> vtstr = new Vector<String>();
		int subIndex = -1 ;
		int supIndex = -1;
		int startIndex = 0;
		int insertIndex = 0;
		int endIndex = 0;
		String strTmp = "";
		// Strips <sub> and <sup> tags into strTmp and records, in vtsub or vtsup, the position in
		// strTmp of every tagged character. When both tags remain, the earlier one is taken first.
		while (true)
		{
			subIndex = strText.indexOf("<sub>", startIndex);
			supIndex = strText.indexOf("<sup>", startIndex);
			if (subIndex == -1 && supIndex == -1)
			{
				strTmp = strTmp+strText.substring(startIndex);
				strText = strTmp;
				break;
			}
			if (subIndex != -1 && supIndex != -1)
			{
				if (subIndex < supIndex)
				{
					supIndex = -1 ;
				}
				else
				{
					subIndex = -1 ;
				}
			}
			if (subIndex != -1 )
			{
				strTmp = strTmp+strText.substring(startIndex, subIndex);
				vtstr.add("#"+strText.substring(startIndex, subIndex));
				endIndex = strText.indexOf("</sub>", subIndex);
				if (endIndex != -1)
				{
					insertIndex=strTmp.length();
					// "<sub>" is 5 characters and "</sub>" 6. For "H<sub>2</sub>O", subIndex is 1
					// and endIndex is 7, so one index, 1, is recorded and the plain text becomes
					// "H2O".
					for (int i = 0 ; i < endIndex - (subIndex + 5); i++)
					{
						vtsub.add(insertIndex++);
					}
					strTmp = strTmp+strText.substring(subIndex + 5, endIndex);
					vtstr.add("$"+strText.substring(subIndex + 5, endIndex));
					startIndex = endIndex + 6;
				}
				else
				{
					// An unclosed tag ends the scan without replacing strText, so the text keeps
					// its tags, while indexes recorded from earlier tags remain.
					break;
				}
			}
			else
			{
				strTmp = strTmp+strText.substring(startIndex, supIndex);
				vtstr.add("#"+strText.substring(startIndex, supIndex));
				endIndex = strText.indexOf("</sup>", supIndex);
				if (endIndex != -1)
				{
					insertIndex=strTmp.length();
					for (int i = 0 ; i < endIndex - (supIndex + 5); i++)
					{
						vtsup.add(insertIndex++);
					}
					strTmp = strTmp+strText.substring(supIndex + 5, endIndex);

					vtstr.add("%"+strText.substring(supIndex + 5, endIndex));
					startIndex = endIndex + 6;
				}
				else
				{
					break;
				}
			}
		}
		if (format.length() != 0 && !format.equals("0/") && !strText.equals(""))
		{
			AITextFormat textFormat = new AITextFormat(false, false);
			
			if (textFormat.defineFormat(format)!=0)
			{
				strText = textFormat.getTextFormat(strText);
			}
			controls[5] = "0/";
		}
		if (lineAttr.equals(TXT_TR))
		{
			strText = AITextHandler.trunkText(wd, fontSize, controls[6], strText);
		}
		else if (lineAttr.equals(TXT_XL))
		{
			strText = AITextHandler.wordWrapText(wd-4, fontSize, controls[6], strText);
		}
		// With no tagged characters, the command is rebuilt as in printTagParse and renamed to
		// ^PRINT.
		if (vtsub.isEmpty() && vtsup.isEmpty())
		{
			printStr = "";
			for (int i = 0; i < controls.length; i++)
			{
				if (controls[i].length() != 0)
				{
					printStr = printStr + controls[i];
				}
				else
				{
					printStr = printStr + " ";
				}
				if (i == controls.length - 1)
				{
					printStr = printStr + ")";
				}
				else
				{
					printStr = printStr + ",";
				}
			}
			printStr = printStr + strText;
			return printStr.replace("^PRINTEX", "^PRINT");
		}
		int i= 0;
		int lineFeedIndex = 0;
		int lineCnt = 1;
		int length = strText.length();
		while (lineFeedIndex != length)
		{
			lineFeedIndex = strText.indexOf('\n', lineFeedIndex);
			if (lineFeedIndex == -1)
			{
				break;
			}
			lineFeedIndex++;
			lineCnt++;
		}
		int textHeight = fontSize + fontSize * 140 / 100 * (lineCnt - 1);
		// 2 aligns to the bottom and any other non-zero value centers. With startY 100, height 50
		// and textHeight 38, bottom gives 112 and center gives 106. Taking the larger value keeps
		// the text from starting above the box.
		if (vAlign != 0)
		{
			if (vAlign == 2)
			{
				int y = endY - textHeight;
				if(startY < y)
					startY = y;
			}
			else
			{
				int y = startY + (endY - startY - textHeight) / 2;
				if(startY < y)
					startY = y;
			}
		}
		Font mainFont = new Font(controls[6], Font.PLAIN , fontSize);
		AffineTransform mainAffine = mainFont.getTransform();
		FontRenderContext mainFrc = new FontRenderContext(mainAffine,true,true);
		// Sub- and superscript runs use 65% of the size, rounded: 10pt gives 7.
		Font subFont = new Font(controls[6], Font.PLAIN , (int)Math.round(fontSize * 0.65));
		AffineTransform subAffine = subFont.getTransform();
		FontRenderContext subFrc = new FontRenderContext(subAffine,true,true);
		List<List<String>> textContainers = new ArrayList<List<String>>();
		List<List<Integer>> widthContainers = new ArrayList<List<Integer>>();
		List<List<Integer>> typeContainers = new ArrayList<List<Integer>>();
		int type = 0;
		int currentType = 0;
		int realIndex = 0;
		String lineText="";
		String phrase = "";
		int index;
		// realIndex counts characters of the tag-free text across all lines, so it can be matched
		// against vtsub and vtsup. A break found by AIFunction.stringBreak ends a line, and -1
		// means the last line.
		while (i < length)
		{
			index = AIFunction.stringBreak(strText, "\r\n", i);
			if (index == -1)
			{
				lineText = strText.substring(i);
			}
			else
			{
				lineText = strText.substring(i, index);
			}
			List<String> texts = new ArrayList<String>();
			List<Integer> widths = new ArrayList<Integer>();
			List<Integer> types = new ArrayList<Integer>();
			textContainers.add(texts);
			widthContainers.add(widths);
			typeContainers.add(types);
			if (!lineText.equals(""))
			{
				for (int j = 0; j < lineText.length(); j++)
				{
					if (vtsub.indexOf(realIndex) != -1)
					{
						currentType = 1;
					}
					else if (vtsup.indexOf(realIndex) != -1)
					{
						currentType = 2;
					}
					else
					{
						currentType = 0;
					}
					// A change of type closes the current run and measures it with the font of its
					// own type. A run still open at the end of a line is flushed below, so no run
					// spans two lines.
					if (phrase.length() != 0)
					{
						if (type != currentType)
						{
							texts.add(phrase);
							if (type == 0)
							{
								widths.add((int)Math.round(mainFont.getStringBounds(phrase, mainFrc).getWidth()));
							}
							else
							{
								widths.add((int)Math.round(subFont.getStringBounds(phrase, subFrc).getWidth()));
							}
							types.add(type);
							phrase = "";
						}
					}
					type = currentType;
					phrase = phrase + lineText.substring(j, j + 1);
					realIndex++;
				}
				if (phrase.length() != 0)
				{
					texts.add(phrase);
					if (type == 0)
					{
						widths.add((int)Math.round(mainFont.getStringBounds(phrase, mainFrc).getWidth()));
					}
					else
					{
						widths.add((int)Math.round(subFont.getStringBounds(phrase, subFrc).getWidth()));
					}
					types.add(type);
					phrase = "";
				}
			}
			if (index != -1)
			{
				boolean userbreak = false;
				// A "\r\r\n" break advances realIndex by one; any other break by every character
				// through '\n'. A lone '\r' is a break by itself.
				if (strText.startsWith("\r\r\n", index))
				{
					userbreak = true;
				}
				while (strText.charAt(index) != '\n' && (strText.startsWith("\n", index + 1) || strText.startsWith("\r\n", index + 1)))
				{
					index++;
					if (!userbreak)
					{
						realIndex++;
					}
				}
				i = index + 1;
				realIndex++;
			}
			else
			{
				break;
			}
		}
		printStr = "";
		for (i = 0; i < textContainers.size(); i++)
		{
			List<String> texts = textContainers.get(i);
			List<Integer> widths = widthContainers.get(i);
			List<Integer> types = typeContainers.get(i);
			int totWidths = 0;
			for (int x = 0; x < widths.size(); x++)
			{
				totWidths+=(widths.get(x)).intValue();
			}
			// 1 centers and 2 right-aligns the line's total run width in the box. With startX 0,
			// width 100 and runs totalling 40, that gives 30 and 60.
			int realStartX = 0;
			if (hAlign == 1)
			{
				realStartX = startX+(endX-startX-totWidths)/2;
			}
			else if (hAlign == 2)
			{
				realStartX = endX - totWidths;
			}
			else
			{
				realStartX = startX;
			}
			for (int j = 0; j < texts.size(); j++)
			{
				// Subscript runs add half the main font size to y and superscript runs subtract
				// it. Both are drawn at the smaller size.
				int subsup = 0;
				int tempFontsize = 0;
				if (types.get(j) == 1)
				{
					tempFontsize = subFont.getSize();
					subsup = mainFont.getSize()/2;
				}
				else if (types.get(j) == 2)
				{
					tempFontsize = subFont.getSize();
					subsup = -mainFont.getSize()/2;
				}
				else
				{
					tempFontsize = mainFont.getSize();
					subsup = 0;
				}
				// Each run is written with its measured width, field 3 set to 0, format "0/" and
				// field 13 set to "0", and ends with "\r\n".
				printStr = printStr+ String.format("^PRINT(%d,%d,%d,%d,%d,0/,%s,%s,%s,%s,%s,%s,%s,%s,%s)%s%s",realStartX, startY + subsup, widths.get(j),0,tempFontsize,controls[6],controls[7],controls[8],controls[9],controls[10],controls[11],controls[12],"0",controls[14],texts.get(j),"\r\n");
				realStartX+=(widths.get(j)).intValue();
			}
			// Each line moves down 140% of fontSize, the pitch textHeight assumes: 14 for 10pt.
			startY+=fontSize*140/100;
		}
		return printStr;
	}

	/**
	 * Returns the rebuilt script, or "" when reading fails or the script has no SCRIPT_END line.
	 */
	public String makeScript()
	{
		StringWriter contents = null;
		byte result[]=readFile(scriptFile);
		String AIscript = "";
		pageMap = new HashMap(3);
		StringBuffer pageBuf = new StringBuffer(100);
		vvtot.add(new Integer(0));

		try {
			// If readFile failed and returned null, this decoding throws, and the catch returns
			// "".
			AIscript = new String(result, encoding);
			BufferedReader reader = new BufferedReader(new StringReader(AIscript));
			contents = new StringWriter(AIscript.length()+10);
			BufferedWriter writer = new BufferedWriter(contents);
			String line;
			String page = "";
			String printTag = "";

			while ((line = reader.readLine()) != null)
			{
				int idx;
				// Dropped lines are handled before the pending ^PRINT check, so they never extend
				// it. A numbering reset flushes it first, so its #PAGE keeps the old section's count.
				if (line.startsWith("--PAGE_NUMBERING_RESET"))
				{
					if (!printTag.equals(""))
					{
						pageBuf.append(printTagParse(printTag, page));
						pageBuf.append(NL);
						printTag = "";
					}
					vtot.add(new Integer(vpage));
					vpage = 0;
					continue;
				}
				else if (line.startsWith("-- 0 PAGE"))
				{
					continue;
				} 
				else if(line.startsWith("^2DBARCODE("))
				{
					continue;
				} 
				else if (line.startsWith("^TAGIMAGE("))
				{
					System.out.println("tagimage skip...");
					continue;
				}
				else if (line.startsWith("--SCRIPT_START"))
				{
					// Page "0" collects the header lines, and ^PRINT lines on it are copied
					// without rewriting.
					page = "0";
					vpage = 0;
				} else if (line.endsWith("PAGE --"))
				{
					if (!printTag.equals(""))
					{
						pageBuf.append(printTagParse(printTag, page));
						pageBuf.append(NL);
						printTag = "";
					}
					addPage(page, pageBuf);
					pageBuf = new StringBuffer(pageLen);
					idx = line.indexOf("PAGE");
					// Takes the number between the blanks before "PAGE": "-- 12 PAGE --" gives "12",
					// "-- 100 PAGE --" gives "100".
					page = line.substring(line.lastIndexOf(' ', idx - 2) + 1, idx - 1).trim();
					// Each page buffer starts with its own marker line.
					pageBuf.append(line);
					pageBuf.append(NL);
					continue;
				} else if (line.endsWith("SCRIPT_END--"))
				{
					// The last section's count is recorded before the pending print is flushed.
					vtot.add(new Integer(vpage));
					if (!printTag.equals(""))
					{
						pageBuf.append(printTagParse(printTag, page));
						pageBuf.append(NL);
						printTag = "";
					}
					addPage(page, pageBuf);
					pageBuf = new StringBuffer(pageLen);
					// addPage keeps this buffer object, so the end line and anything after it,
					// appended below, land in the "end" entry.
					addPage("end", pageBuf);
					pageBuf.append(line);
					pageBuf.append(NL);
					continue;
				}

				if (!page.equals("0"))
				{
					// A ^PRINT or ^PRINTEX is held until the next listed command, page marker, reset or
					// script end. Lines in between are its text, joined with newlines.
					if (printTag.equals("") && line.startsWith("^PRINT("))
					{
						printTag = line;
						continue;
					}
					else if (printTag.equals("") && line.startsWith("^PRINTEX("))
					{
						printTag = line;
						continue;
					}
					else if (!printTag.equals(""))
					{
						if (line.startsWith("^LINE(") || line.startsWith("^CELLLINE(") || line.startsWith("^BOX(") || line.startsWith("^RBOX(") || line.startsWith("^CIRCLE(") || line.startsWith("^IMAGE(") || line.startsWith("^PRINT(") || line.startsWith("^CELLBG(") || line.startsWith("^CHART(") || line.startsWith("^BARCODE(") || line.startsWith("^DCHART(") || line.startsWith("^LINK(") || line.startsWith("^BGIMAGE(") || line.startsWith("--PAPER_INFO--") || line.startsWith("^TAGIMAGE(") || line.startsWith("^2DBARCODE(") || line.startsWith("^PRINTEX("))
						{
							pageBuf.append(printTagParse(printTag, page));
							pageBuf.append(NL);
							if (line.startsWith("^PRINT("))
							{
								printTag = line;
								continue;
							}
							else if (line.startsWith("^PRINTEX("))
							{
								printTag = line;
								continue;
							}
							printTag = "";

						}
						else
						{
							printTag = printTag + NL + line;
							continue;
						}
					}
				}

				pageBuf.append(line);
				pageBuf.append(NL);
			}

			reader.close();
			int size = pageMap.size();
			// Distinct page keys minus "0" and "end". With keys 0 to 3 plus end, size is 5 and
			// totalPages is 3.
			totalPages = size - 2;

			// Pages are written in numeric order; a missing number is reported and skipped rather
			// than ending the output.
			for (int i = 0 ; i < size - 1 ; i++)
			{
				pageBuf = getPage(String.valueOf(i));
				if (pageBuf == null) {
					System.err.println(" PreProcessor Alert : missing page (" + i + ")");
				} else {
					if (i == 0)
					{
						line = pageBuf.toString();
						int idx = line.indexOf("TOTAL_PAGE=");

						// The count is inserted right after the key, so a header "TOTAL_PAGE="
						// becomes "TOTAL_PAGE=3" for three pages.
						if (idx != -1)
							pageBuf.insert(idx + "TOTAL_PAGE=".length(), totalPages);
					}
					else if (i > 0 && i < size - 1)
					{
						line = pageBuf.toString();
						// With pages 1 and 2, a reset, then page 3, vtot is [2, 1] and vvtot is
						// [0, 0, 0, 1, 2]. Pages 1 and 2 therefore get 2 and page 3 gets 1.
						line = line.replaceAll("#TOTALPAGE", Integer.toString(((Integer)vtot.get(((Integer)vvtot.get(i)).intValue())).intValue()));
						pageBuf.delete(0, pageBuf.length());
						pageBuf.append(line);
					}
					writer.write(pageBuf.toString());
				}
			}
			pageBuf = getPage("end");
			if (pageBuf == null)
			{
				System.err.println("PreProcessor Alert : missing --SCRIPT_END--");
				writer.close();
				return "";
			}

			writer.write(pageBuf.toString());
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
			script = null;
			return "";
		}

		return contents.toString();
	}

	public boolean run()
	{
		System.out.println("#1000 pdf convert start...");

		System.out.println("#1001 version 6.0.....");

		document = new Document();

		if(option != null)
		{
			// The value runs to the next ';', searched from one character past its start. For
			// "enc=UTF-8;x" the encoding becomes "UTF-8".
			int index = option.indexOf("enc=");
			if(index != -1)
				encoding = option.indexOf(';', index+5) == -1 ? option.substring(index+4) : option.substring(index+4, option.indexOf(';', index+5));
		}

		// The encoding must be set before this, because init opens the reader with it.
		boolean success = init();

		if (!success)
		{
			return false;
		}

		try
		{
			writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
			setMetaInfo();
			document.open();
			ContentWriter contentWriter = null;
			// A parsed TOTAL_PAGE lets the open reader go on from the first page marker. Otherwise
			// the script text is built, or taken from the constructor, and the reader is only
			// closed.
			if (totalPages != -1)
			{
				contentWriter = new ContentWriter(in, document, writer, totalPages);
			}
			else 
			{
				if (script == null)
				{
					script = makeScript();

					if (script == null || script.equals(""))
					{
						return false;
					}
				}
				contentWriter = new ContentWriter(script, document, writer);
			}

			contentWriter.write();

			// Close failures are printed and do not change the success result.
			try {
				if (document != null)
				{
					document.close();
				}
				if (writer != null)
				{
					writer.close();
				}
				if (in != null)
				{
					in.close();
				}
			} catch(Exception e) {
				System.out.println("error " + e);
			}

			// The source script is deleted only after a complete conversion.
			if (scriptFile != null)
			{
				File src = new File(scriptFile);
				src.delete();
			}

			System.out.println("#9999 pdf convert end");

			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Copies in 1024-byte chunks. An IOException is printed, not passed to the caller.
	 */
	public void copyFile(String fromFile, String toFile) throws IOException
	{
		try
		{
			InputStream inputStream = new FileInputStream(fromFile);
			OutputStream out = new FileOutputStream(new File(toFile));

			int read = 0;
			byte[] bytes = new byte[1024];

			while ((read = inputStream.read(bytes)) != -1)
			{
				out.write(bytes, 0, read);
			}

			inputStream.close();
			out.flush();
			out.close();
		}
		catch (IOException e)
		{
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Returns false when the script ends before a page marker, has no version 30 or 31 start line,
	 * lacks PAPER or ORIENTATION, or cannot be opened.
	 */
	private boolean init()
	{
		String paper = null, orientation = null, paperSize = null;
		boolean isVER30 = false;

		try
		{
			if (script == null) {
				in = new BufferedReader(new InputStreamReader(new FileInputStream(scriptFile), encoding));
			} else {
				in = new BufferedReader(new StringReader(script));
			}

			String line;

			// 첫 페이지 구분 줄("... PAGE --")까지 헤더 정보를 읽는다
			do
			{
				line = in.readLine();
				// A script that ends before its first page marker has no page to convert.
				if (line == null)
					return false;
				line = line.trim();
				// Lines are trimmed first, so these markers and the "PAGE --" end test ignore
				// surrounding blanks.
				if (line.equals("--SCRIPT_START30--") || line.equals("--SCRIPT_START31--"))
				{
					isVER30 = true;
				}
				else if (line.startsWith("PAPER="))
				{
					paper = line.substring("PAPER=".length());
				}
				else if (line.startsWith("PAPER_SIZE"))
				{
					// The extra 1 skips one separator after the key, so "ORIENTATION=L" gives "L".
					// PAPER_SIZE is optional and stays null when absent.
					paperSize = line.substring("PAPER_SIZE".length() + 1);
				}
				else if (line.startsWith("ORIENTATION"))
				{
					orientation = line.substring("ORIENTATION".length() + 1);
				}
				else if (line.startsWith("TOTAL_PAGE"))
				{
					try {
						// A value that does not parse, such as an empty one after "TOTAL_PAGE=",
						// leaves totalPages at -1, so run builds the script and makeScript inserts
						// the count.
						totalPages = Integer.parseInt(line.substring("TOTAL_PAGE".length() + 1));
					} catch (NumberFormatException ne) {
						System.err.println(ne);
					}
				}
			} while (!line.endsWith("PAGE --"));
			if (!isVER30 || paper == null || orientation == null)
			{
				return false;
			}

			pageSize = AIConstants.getPageSize(paper, orientation, paperSize);
			document.setPageSize(pageSize);

			return true;
		} catch (FileNotFoundException e) {
			System.err.println(e);
			return false;
		} catch (IOException e) {
			System.err.println(e);
			return false;
		}
	}

	/**
	 * Called after getInstance and before document.open. The version character '3' selects PDF
	 * 1.3.
	 */
	private void setMetaInfo()
	{
		writer.setPdfVersion('3');
		document.addTitle("AIReport");
		document.addSubject("AIReport pdf document");
		document.addAuthor("AIReport PDF Converter 3.05");
		document.addCreator("AIReport PDF Converter 3.05");
	}

	/**
	 * The buffer has the file's length. A missing or unreadable file gives null, since
	 * FileInputStream throws an IOException.
	 */
	static byte[] readFile(String path)
	{
		FileInputStream in = null;

		try {
			File file = new File(path);
			int len = (int)file.length();
			byte[] buf = new byte[len];
			int size, bytes, offset;

			offset = 0;

			in = new FileInputStream(file);

			// Reads as long as available() reports bytes, each read landing at the running offset.
			while(true)
			{
				size = in.available();

				if(size <= 0)
					break;

				bytes = in.read(buf, offset, size);
				if (bytes == -1)
					break;
				offset += bytes;
			}

			return buf;
		}
		catch (IOException e) {}
		finally
		{
			try
			{
				if (in != null)
					in.close();
			}
			catch (IOException e) {}
		}

		return null;
	}
}

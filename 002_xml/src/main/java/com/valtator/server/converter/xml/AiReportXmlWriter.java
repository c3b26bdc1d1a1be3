/*
 * Converts a line-oriented report script into an AIReport XML document: main reads the script and
 * passes each line to processLine. processLine keeps per-instance state so that it writes the XML
 * header and General block on the first line, holds the Paper element until a page marker, and
 * opens and closes Page elements. Lines holding a caret are drawing objects; a converter is chosen
 * by keyword, splits the comma-separated parameters in parentheses, rejoins bracketed RGB triples,
 * and returns an XML fragment or null. Converters build their output in the static scratch field,
 * so all instances share it. PRINT text may pass through formatText for number, currency, date,
 * time or pattern formatting.
 */
package com.valtator.server.converter.xml;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 보고서 스크립트 파일을 Xml로 변환한다.
 *
 **/
final class AiReportXmlWriter {

    /**
     * True until the first line is processed; that line, whatever it holds, triggers the XML
     * prolog and the opening of the General element.
     */
    private boolean headerPending = true;

    private BufferedWriter writer;

    /**
     * Ensures </General> is written once, at the first page marker, so TOTAL_PAGE lines seen
     * before it land inside General.
     */
    private boolean generalWritten = false;

    /**
     * Set when the ORIENTATION line completes the buffered Paper element, and cleared once that
     * element is written after a page marker.
     */
    private boolean paperPending = false;

    /**
     * Number of the most recent page marker; convertPrint substitutes it for #PAGE.
     */
    private int pageNumber = 0;

    /**
     * Default-locale formatter, used by formatText only to insert group separators into the
     * integer part.
     */
    private static DecimalFormat numberFormat =
            (DecimalFormat) DecimalFormat.getInstance();

    /**
     * Its first 10 characters give the date part and characters from index 11 give the time part,
     * which is how formatText slices the current date and time.
     */
    private static SimpleDateFormat serverDateFormat =
            new SimpleDateFormat("yyyy-MM-dd.HH:mm:ss");

    static SimpleDateFormat genDateFormat;

    /**
     * Built up by the PAPER=, PAPER_SIZE, PAPER_SETTING_VALUE and ORIENTATION lines in that order;
     * only ORIENTATION closes the tag with " />".
     */
    String paperElement = "";

    static Date generatedDate;

    /**
     * True once a Page element has been opened, so the next page marker knows to close it first.
     */
    boolean pageOpen = false;

    /** 버퍼 */
    static String scratch = "";

    /** 합계 페이지 수(스크립트에서 설정) */
    String totalPage = "페이지";

    /** 스크립트 버전 요소(스크립트에서 설정) */
    String scriptElement = "";

    /**
     * 생성자
     *
     * @param writer java.io.BufferedWriter
     */
    AiReportXmlWriter(BufferedWriter writer) {
        // The writer is only written to here; closing it is left to the caller, as main does.
        this.writer = writer;
    }

    /**
     * 스크립트 파일(EUC_KR)을 읽어 xml 파일(UTF-8)로 기록한다.
     *
     * @param args 입력 파일, 출력 파일
     */
    public static void main(String[] args) throws Exception {
        // With fewer than two arguments the process exits with status -1 before any file is
        // opened.
        if (args.length < 2) {
            System.out.println("Usage : AiReportXmlWriter input-file out-file");
            System.exit(-1);
        }

        BufferedReader in = new BufferedReader(new InputStreamReader(
                new FileInputStream(args[0]), "EUC_KR"));
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(args[1]), "UTF-8"));
        AiReportXmlWriter xmlWriter = new AiReportXmlWriter(out);
        String line;
        // processLine catches its own exceptions, so a bad line is reported and skipped while the
        // loop goes on to the end of the file.
        while ((line = in.readLine()) != null) {
            xmlWriter.processLine(line);
        }
        in.close();
        out.close();
    }

    /**
     * 라인 Line을 파싱하여 BufferedWriter로 xml형식에 맞게 기록한다.
     *
     * @param line 라인
     */
    public final void processLine(String line) {
        try {
            // The header branch consumes the first line: if it carries SCRIPT_START, the two
            // characters at offsets 14 and 15 become the Script version; otherwise scriptElement
            // stays empty and nothing is written for it.
            if (headerPending) {
//			1) 스크립트 버전 얻기
                if (line.indexOf("SCRIPT_START") >= 0) {
                    scriptElement = "  <Script Ver='"
                            + line.substring(14, 16) + "' />" + "\n";
                }

//			2) 스크립트 기본값/문서정보 정보 기록
                String header = "<?xml version='1.0' encoding='UTF-8'?>"
                        + "\n" + "<!DOCTYPE AIReport SYSTEM 'http://www.reportvendor.example/public/aireport37.dtd'>"
                        + "\n\n";

                header += "<AIReport>" + "\n\n";

                genDateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ssXXX");
                generatedDate = new Date();
                scratch = header;
                header += "<General>" + "\n"
                        + "  <Title></Title>" + "\n";

                header += "  <GenDate>" + genDateFormat.format(generatedDate)
                        + "</GenDate>" + "\n";
                // General is left open here; a page marker closes it, so TotalPage and Script can
                // still be written inside it.
                writer.write(header);
                writer.write(scriptElement);
                headerPending = false;
                return;
            }

            // Each key's value starts one character after the key, which is why the substring
            // offsets are the key length plus one: 6 for PAPER=, 11 for PAPER_SIZE, 20 for
            // PAPER_SETTING_VALUE and 12 for ORIENTATION.
            if (line.indexOf("PAPER=") >= 0) {
                paperElement = "\n" + "<Paper Type='"
                        + line.substring(6) + "' ";
                return;
            }

            if (line.indexOf("PAPER_SIZE") >= 0) {
                paperElement += "Size='"
                        + line.substring(11) + "' ";
                return;
            }

            if (line.indexOf("PAPER_SETTING_VALUE") >= 0) {
                paperElement += "SettingValue='"
                        + line.substring(20) + "' ";
                return;
            }

            if (line.indexOf("ORIENTATION") >= 0) {
                paperElement += "Orientation='"
                        + line.substring(12) + "' />" + "\n\n";
                paperPending = true;
                return;
            }

            // This test comes before the page-marker test; the value after the 11th character
            // replaces the totalPage text used by later #TOTALPAGE substitutions.
            if (line.indexOf("TOTAL_PAGE") >= 0) {
                totalPage = line.substring(11);
                String totalPageElement = "  <TotalPage>" + totalPage + "</TotalPage>"
                        + "\n";
                writer.write(totalPageElement);
                return;
            }

            if (line.indexOf("PAGE --") >= 0) {
                if (pageOpen) {
                    scratch = "</Page>" + "\n\n";
                    writer.write(scratch);
                    scratch = "";
                }
                // The page number is read between offset 3 and the word PAGE: for "-- 3 PAGE --"
                // the substring is "3 ", which trims to 3; a non-numeric value throws and the line
                // is dropped by the catch below.
                pageNumber = Integer.parseInt(
                        line.substring(3, line.indexOf("PAGE")).trim());
                if (!generalWritten) {
                    writer.write("</General>" + "\n");
                    generalWritten = true;
                }
                // The buffered Paper element is written after </General> and before the new Page,
                // and only once per completed ORIENTATION line.
                if (paperPending) {
                    writer.write(paperElement);
                    paperPending = false;
                }
                writer.write("<Page No='" + pageNumber + "'>" + "\n");
                pageOpen = true;
                return;
            }

            if (line.indexOf("^") >= 0) {   // 개체
//			1) PRINT
                if (line.indexOf("^PRINT") >= 0) {
                    line = convertPrint(line);
                }
//			2) LINE
                else if (line.indexOf("^LINE") >= 0) {
                    line = convertLine(line);
                }
//			3) CELLBG
                else if (line.indexOf("^CELLBG") >= 0) {
                    line = convertCellBackground(line);
                }
//			4) IMAGE
                else if (line.indexOf("^IMAGE") >= 0) {
                    line = convertImage(line);
                } else if ((line.indexOf("^BOX") >= 0) || (line.indexOf("^RBOX")
                        >= 0)
                        || (line.indexOf("CIRCLE") >= 0)) {
//			5) FIGURE
                    //    "^BOX", "^CIRCLE", "^RBOX"
                    line = convertFigure(line);
                } else if (line.indexOf("^CHART") >= 0) {
//			6) CHART
                    line = convertImage(line);
                } else if (line.indexOf("^BARCODE") >= 0) {
//			7) BARCODE
                    line = convertImage(line);
//			8) LINK
                } else if (line.indexOf("^LINK") >= 0) {
                    line = convertLink(line);
                }

                // A converter returns null when it fails or, for PRINT, when there is no text;
                // nothing is written then. A caret line that matches no keyword is written as it
                // stands.
                if (line != null) {
                    writer.write(line);
                }
                return;
            }

            if (line.indexOf("--SCRIPT_END--") >= 0) {
                // Assumes a page is still open; the closing </Page> is written unconditionally,
                // followed by the root end tag.
                writer.write("</Page>\n\n</AIReport>");
                return;
            }
        } catch (Exception ex) {
            // Any exception, from parsing or from the writer, is printed and the current line
            // produces no output.
            System.err.println("AIConverter.MakeXml()에서 오류가 발생했습니다."
                    + ex.toString());
        }
    }

    /**
     * Print
     *
     * @param line 스크립트 라인
     *
     * @return 스크립트 라인을 Parsing한 xml 스트링
     */
    private String convertPrint(String line) {
        int index = 0;
        // Slots: 0 SX, 1 SY, 2 WD, 3 Halign, 4 font size, 5 format option, 6 font name, 7 color, 8
        // bold, 9 underline, 10 italic, 11 wrap, 12 HT, 13 Valign.
        String[] param = new String[15];

//		1) 매개변수 넣기
        scratch = line.substring(line.indexOf("(") + 1, line.indexOf(")"));
        StringTokenizer token = new StringTokenizer(scratch, ",");
        while (token.hasMoreTokens()) {
//			RGB변수 처리
            scratch = token.nextToken();
            // A bracketed RGB value is split by the tokenizer, so three tokens are rejoined:
            // "RGB[255", "0", "0]" becomes "RGB(255,0,0)".
            if (scratch.indexOf("RGB") >= 0) {
                scratch = scratch.replace('[', '(') + ",";
                scratch += token.nextToken() + ",";
                scratch += token.nextToken().replace(']', ')');
                param[index] = scratch;
                index++;
                continue;
            }
//			5/로 포맷이 있는 처리
            if (scratch.indexOf("5/") >= 0) {
                // A format option such as "5/#,###*" contains commas of its own, so tokens are
                // appended until one holding "*" completes the option.
                while (scratch.indexOf("*") < 0) {
                    scratch += "," + token.nextToken();
                }
                param[index] = scratch;
                index++;
                continue;
            }
            param[index] = scratch;
            index++;
        }

//		2) TEXT 변환
        String textValue = line.substring(line.indexOf(")") + 1);
        // An empty text yields null, so processLine writes nothing for this PRINT.
        if (textValue.length() == 0) {
            return null;
        }
        // Character code 20 in the text is turned into a line break.
        textValue = textValue.replace((char) 20, '\n');

//		3) 문자열 포맷 처리
        if (textValue.indexOf("#TOTALPAGE") >= 0) {
            // The template needs #PAGE before #TOTALPAGE, otherwise substring throws; the offsets
            // 5 and 10 are the marker lengths. "#PAGE / #TOTALPAGE" on page 3 with totalPage "10"
            // becomes "3 / 10\n".
            scratch = textValue.substring(0, textValue.indexOf("#PAGE"));
            scratch += pageNumber;

            scratch += textValue.substring(textValue.indexOf("#PAGE") + 5,
                    textValue.indexOf("#TOTALPAGE"));

            scratch += totalPage;

            scratch += textValue.substring(
                    textValue.indexOf("#TOTALPAGE") + 10);
            textValue = scratch + "\n";
        } else {
            paperElement = "";
            // A format option starting with '0' leaves the text unformatted; any other option goes
            // to formatText.
            if (param[5].charAt(0) != '0') {
                textValue = formatText(param[5], textValue);
            }
        }

//		4) XML로 변환
//		PRINT 기본 정보
        scratch = "<PRINT SX='" + param[0] + "' SY='" + param[1]
                + "' "
                + "WD='" + param[2] + "' HT='" + param[12]
                + "' WRAP='" + param[11] + "' "
                + "Halign='" + param[3] + "' Valign='" + param[13] + "'"
                + ">\n";

//		Font 정보
        scratch += "  <Font" + " Name='" + param[6] + "'"
                + " Size='" + param[4] + "'";

        // Black text leaves out the Color attribute; the flag attributes are added only for the
        // exact words BOLD, UNDERLINE and ITALIC.
        if (!param[7].equals("RGB(0,0,0)")) {
            scratch += " Color='" + param[7] + "'";
        }
        if (param[8].equals("BOLD")) {
            scratch += " IsBold='true'";
        }
        if (param[9].equals("UNDERLINE")) {
            scratch += " IsUnderLine='true'";
        }
        if (param[10].equals("ITALIC")) {
            scratch += " IsItalic='true'";
        }

        scratch += " />" + "\n";

//		TEXT
//		PRINTEX의 <sub>, <sup> 표기는 그대로 둔다
        scratch += "  <Text>" + (line.indexOf("^PRINTEX") >= 0 ? textValue : escape(textValue))
                + "</Text>" + "\n";
        scratch += "</PRINT>" + "\n";

        return scratch;
    }

    /**
     * 배경 Cell
     *
     * @param line 스크립트 라인
     *
     * @return 스크립트 라인을 Parsing한 xml 스트링
     */
    private static String convertCellBackground(String line) {
        try {
            // Slots: SX, SY, WD, HT, Type, Color, BgColor, ColorIdx, in that order; the RGB
            // rejoining works as in convertPrint.
            String[] param = new String[8];
            int index = 0;

//		1) 매개변수 넣기
            scratch = line.substring(line.indexOf("(") + 1, line.indexOf(")"));
            StringTokenizer token = new StringTokenizer(scratch, ",");
            while (token.hasMoreTokens()) {
//				RGB변수 처리
                scratch = token.nextToken();
                if (scratch.indexOf("RGB") >= 0) {
                    scratch = scratch.replace('[', '(') + ",";
                    scratch += token.nextToken() + ",";
                    scratch += token.nextToken().replace(']', ')');
                    param[index] = scratch;
                    index++;
                    continue;
                }
                param[index] = scratch;
                index++;
            }

//		2) 정보 변환
            scratch = "<CELLBG SX='" + param[0] + "' SY='" + param[1]
                    + "' " + "WD='" + param[2] + "' HT='" + param[3]
                    + "' " + "Type='" + param[4] + "' Color='" + param[5]
                    + "' " + "BgColor='" + param[6] + "' ColorIdx='"
                    + param[7] + "'" + " />" + "\n";

        } catch (Exception ex) {
            // Errors such as too many parameters or a missing ")" are printed and give null, so
            // the line is skipped.
            System.err.println("AIConverter.convertCellbg()에서 오류가 발생했습니다."
                    + ex.toString());
            return null;
        }
        return scratch;
    }

    /**
     * 도형
     *
     * @param line 스크립트 라인
     *
     * @return 스크립트 라인을 Parsing한 xml 스트링
     */
    private static String convertFigure(String line) {
        try {
            // A Vector is used because the two shapes take different counts: BOX and CIRCLE read 8
            // values, RBOX reads 10 with ArcWD and ArcHT after HT.
            Vector<String> param = new Vector<String>();

//		1) 매개변수 넣기
            scratch = line.substring(line.indexOf("(") + 1, line.indexOf(")"));
            StringTokenizer token = new StringTokenizer(scratch, ",");
            while (token.hasMoreTokens()) {
//				RGB변수 처리
                scratch = token.nextToken();
                if (scratch.indexOf("RGB") >= 0) {
                    scratch = scratch.replace('[', '(') + ",";
                    scratch += token.nextToken() + ",";
                    scratch += token.nextToken().replace(']', ')');
                    param.addElement(scratch);
                    continue;
                }
                param.addElement(scratch);
            }

//		2) 정보 변환
            if ((line.indexOf("^BOX") >= 0) || (line.indexOf("^CIRCLE") >= 0)) {
//			BOX
                scratch = "<BOX SX='" + param.elementAt(0)
                        + "' SY='" + param.elementAt(1)
                        + "' "
                        + "WD='" + param.elementAt(2)
                        + "' HT='" + param.elementAt(3)
                        + "' "
                        + "Type='" + param.elementAt(4)
                        + "' Color='" + param.elementAt(5)
                        + "' "
                        + "BgColor='" + param.elementAt(6)
                        + "' ColorIdx='" + param.elementAt(7)
                        + "' />" + "\n";

            } else if (line.indexOf("^RBOX") >= 0) {
//			RBOX
                scratch = "<RBOX SX='" + param.elementAt(0)
                        + "' SY='" + param.elementAt(1)
                        + "' WD='" + param.elementAt(2)
                        + "' HT='" + param.elementAt(3)
                        + "' "
                        + "ArcWD='" + param.elementAt(4)
                        + "' ArcHT='" + param.elementAt(5)
                        + "' Type='" + param.elementAt(6)
                        + "' Color='" + param.elementAt(7)
                        + "' "
                        + "BgColor='" + param.elementAt(8)
                        + "' ColorIdx='" + param.elementAt(9)
                        + "' />" + "\n";
            }
        } catch (Exception ex) {
            System.err.println(
                    "AIConverter.convertFigure()에서 오류가 발생했습니다."
                            + ex.toString());
            return null;
        }

        return scratch;
    }

    /**
     * Line
     *
     * @param line 스크립트 라인
     *
     * @return 스크립트 라인을 Parsing한 xml 스트링
     */
    private static String convertLine(String line) {
        try {
            int index = 0;
            // Slots: start X and Y, end X and Y, Type, then color; a black color leaves out the
            // Color attribute.
            String[] param = new String[6];

//		1) 매개변수 넣기
            scratch = line.substring(line.indexOf("(") + 1, line.indexOf(")"));
            StringTokenizer token = new StringTokenizer(scratch, ",");
            while (token.hasMoreTokens()) {
//				RGB변수 처리
                scratch = token.nextToken();
                if (scratch.indexOf("RGB") >= 0) {
                    scratch = scratch.replace('[', '(') + ",";
                    scratch += token.nextToken() + ",";
                    scratch += token.nextToken().replace(']', ')');
                    param[index] = scratch;
                    index++;
                    continue;
                }
                param[index] = scratch;
                index++;
            }

//		2) 정보 변환
            scratch = "<LINE SX='" + param[0] + "' SY='" + param[1]
                    + "' " + "EX='" + param[2] + "' EY='" + param[3]
                    + "' "
                    + "Type='" + param[4] + "'";

            if (!param[5].equals("RGB(0,0,0)")) {
                scratch += " Color='" + param[5] + "' />\n";
            } else {
                scratch += " />\n";
            }

        } catch (Exception ex) {
            System.err.println(
                    "AIConverter.convertLine()에서 오류가 발생했습니다."
                            + ex.toString());
            return null;
        }
        return scratch;
    }

    /**
     * LINK
     *
     * @param line 스크립트 라인
     *
     * @return 스크립트 라인을 Parsing한 xml 스트링
     */
    private static String convertLink(String line) {
        try {
            int index = 0;
            String[] param = new String[5];

//		1) 매개변수 넣기
            scratch = line.substring(line.indexOf("(") + 1, line.indexOf(")"));

//			링크타입
            param[0] = scratch.substring(0, 1);   // 링크 타입
//			타켓
            index = scratch.indexOf(',', 2);
            param[1] = scratch.substring(2, index);  // 타켓
//			창 옵션
            int paramStart = ++index;
            index = scratch.indexOf(',', paramStart);
            // Equal positions mean an empty field; the slot stays null and its attribute is left
            // out below.
            if (paramStart != index) {
                param[2] = scratch.substring(paramStart, index);  // 창 옵션
            }
//			스타일
            paramStart = ++index;
            index = scratch.indexOf(',', paramStart);
            if (paramStart != index) {
                param[3] = scratch.substring(paramStart, index);  // 스타일
            }

//			텍스트
            param[4] = scratch.substring(index + 1);  // 텍스트

//		2) 정보 변환
            scratch = "<LINK Type='" + param[0] + "' Target='" + escape(param[1])
                    + "'";
            if (param[2] != null) {
                scratch += " ViewerOpt='" + param[2] + "'";
            }
            if (param[3] != null) {
                scratch += " Style='" + param[3] + "'";
            }
            scratch += ">" + escape(param[4]) + "</LINK>" + "\n";

        } catch (Exception ex) {
            System.err.println(
                    "AIConverter.convertLink()에서 오류가 발생했습니다."
                            + ex.toString());
            return null;
        }
        return scratch;
    }

    /**
     * IMAGE
     *
     * @param line 스크립트 라인
     *
     * @return 스크립트 라인을 Parsing한 xml 스트링
     */
    private static String convertImage(String line) {
        try {
            // CHART and BARCODE lines also come here, so they need the same six values: SX, SY,
            // WD, HT, file path, and a print flag where "0" means not printed.
            String[] param = new String[6];
            int index = 0;
            int iPosition = 0;

//		1) 매개변수 넣기
            scratch = line.substring(line.indexOf("(") + 1, line.indexOf(")"));
            StringTokenizer token = new StringTokenizer(scratch, ",");
            while (token.hasMoreTokens()) {
                scratch = token.nextToken();
                param[index] = scratch;
                index++;
            }

//		2) 정보 변환 -->base64, filename, size

//		  MIME Type 알아내기
            String base64 = "";
            // The MIME subtype is always jpeg, whatever kind of file is read.
            String mimeType = "jpeg";
            if ("0".equals(param[5])) {
                iPosition = 1;
            }

            String fileName = param[4];
            File f = new File(fileName);
            // A missing or unreadable file throws, and the method returns null, so no IMAGE
            // element is written.
            FileInputStream in = new FileInputStream(f);
            int size;

            size = (int) f.length();
            // The buffer is sized from the file length, and the loop reads what available()
            // reports until it reports nothing.
            byte[] buf = new byte[size];

            int available;
            int read;
            for (int start = 0;
                 (available = in.available()) > 0 && (read = in.read(
                         buf, start, available)) != -1;
                 start += read) {
            }

            in.close();

//			인코딩
            buf = Base64.encode(buf);
            base64 = new String(buf);

//			IMAGE
            scratch = "<IMAGE SX='" + param[0] + "' SY='" + param[1]
                    + "' "
                    + "WD='" + param[2] + "' HT='" + param[3] + "'";
            if ("0".equals(param[5])) {
                scratch += " IsPrint='false'";
            }
            scratch += ">\n";

//			URL
            scratch += "  <URL>" + param[4] + "</URL>" + "\n";

//			<Bin>
            scratch += "  <Bin Type='image/" + mimeType + "' Size='" + size
                    + "'>" + base64 + "</Bin>" + "\n";
            scratch += "</IMAGE>" + "\n";

        } catch (Exception ex) {
            System.err.println(
                    "AIConverter.convertImage()에서 오류가 발생했습니다."
                            + ex.toString());
            return null;
        }
        return scratch;
    }

    /**
     * xml 특수 문자(&amp;, &lt;, &gt;)를 엔터티로 바꾼다.
     *
     * @param text 문자열
     *
     * @return 엔터티로 바꾼 문자열
     */
    private static String escape(String text) {
        // "&" is replaced first so that the "&" in the entities added for "<" and ">" is not
        // escaped a second time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * 값과 값 포맷(문자열)을 적용하여 포맷된 값을 반환한다.
     *
     * @param valueOption 값 포맷 문자열
     * @param value 값
     *
     * @return java.lang.String
     */
    private static String formatText(String valueOption, String value) {
        String result = "";
        char groupSeperator;
        char unit = 0;
        char[] afterDot = {};
        String decimalPart = null;
        String n;
        int i;

//		Decimal 점이후 최대값 체크
        try {

            // The first character selects the mode: '1' number, '2' number with currency symbol,
            // '3' date, '4' time, '5' DecimalFormat pattern; any other character returns an empty
            // string.
            switch (valueOption.charAt(0)) {
//	           1) double
                case '1':
            	case '2':
                    result = value;
                    decimalPart = null;
                    
                    afterDot = new char[1];
                    // The fifth character is the number of decimal places, as one digit.
                    afterDot[0] = valueOption.charAt(4);

		            int posDot = value.lastIndexOf('.');

//			           소숫점처리
                    if(afterDot[0] == '0')
                    {
                        if(posDot != -1)
                        {
                        	result = value.substring(0, posDot);
                        	try
                        	{
                                int decimalValue = Integer.parseInt(value.substring(posDot + 1, posDot + 2));
                                if(decimalValue >= 5)
                                {
                                	result = String.valueOf(Integer.parseInt(result)+(result.startsWith("-") ? -1 : 1));
                                }
                        	}
                        	catch(Exception kk) {}
                        }
                    }
                    else
                    {
                        if (posDot != -1) {
                        	result = value.substring(0, posDot);
                            try {
                            	decimalPart = value.substring(posDot + 1);
                            } catch (Exception kk) {
                            }

                            if (decimalPart != null) {
                                int sizeOfADot = decimalPart.length();
                                int lenOfAfterDotChar = Integer.parseInt(new String(
                                		afterDot));
                                // With 2 places, "1234.567" keeps "1234" and "567"; the third
                                // digit 7 is at least 5, so 56+1 gives "57".
                                if (sizeOfADot > lenOfAfterDotChar) {
                                	int decimalValue = Integer.parseInt(decimalPart.substring(lenOfAfterDotChar,lenOfAfterDotChar+1));
									if(decimalValue >= 5) {
	                                	  decimalPart = String.valueOf(
	                                        		Integer.parseInt(
	                                        				decimalPart.substring(0, lenOfAfterDotChar))+1);
	                                	  // 1.056은 앞의 0을 살려 1.06, 1.996은 정수부로 올림하여 2.00
	                                	  while (decimalPart.length() < lenOfAfterDotChar) {
	                                		  // Padding keeps leading zeros lost by parseInt:
	                                		  // "0.056" gives 5+1=6, which is padded to "06".
	                                		  decimalPart = "0" + decimalPart;
	                                	  }
	                                	  if (decimalPart.length() > lenOfAfterDotChar) {
	                                		  decimalPart = decimalPart.substring(1);
	                                		  result = String.valueOf(Long.parseLong(result) + (result.startsWith("-") ? -1 : 1));
	                                	  }
                                    }
									else {
									  decimalPart = decimalPart.substring(0, lenOfAfterDotChar);
									}
                                }

                                else {
                                    // Shorter fractions are padded: "3.5" with 2 places becomes
                                    // "50".
                                    int zeros = lenOfAfterDotChar
                                    		 - sizeOfADot;

                                    for (i = 0; i < zeros; i++) {
                                    	decimalPart += "0";

                                    }
                                }
                            } else {
                            	decimalPart = "";
                                int size = Integer.parseInt(new String(afterDot));

                                for (i = 0; i < size; i++) {
                                	decimalPart += "0";

                                }
                            }
                        } else {
                        	// A value with no decimal point gets a fraction of zeros of the
                        	// requested length, "7" with 2 places becoming "7" and "00".
                        	decimalPart = "";
                            int size = Integer.parseInt(new String(afterDot));

                            for (i = 0; i < size; i++) {
                            	decimalPart += "0";

                            }
                        }
                    }

//				     단위처리
                    groupSeperator = valueOption.charAt(2);
                    // A '1' as the third character adds default-locale grouping to the integer
                    // part, so "1234" becomes "1,234" in an English locale before ".57" is
                    // appended.
                    if (groupSeperator == '1') {
                        Double dValue = Double.valueOf(result);
                        result = numberFormat.format(dValue);
                    }

                    if (decimalPart != null) {
                    	result += "."+decimalPart;

                    }
                    
                    // Only mode '2' adds a currency symbol, chosen by the seventh character; any
                    // other value of that character adds none.
                    if(valueOption.charAt(0) == '2')
                    {
                    	unit = valueOption.charAt(6);
    	
    	                switch (unit)
    	                {
    	                    case '0':
    	                    	result = "\\" + result;
    	                        break;
    	                    case '1':
    	                    	result = "$" + result;
    	                        break;
    	                    case '2':
    	                    	result = "US$" + result;
    	                        break;
    	                    case '3':
    	                    	result = "CDN$" + result;
    	                        break;
    	                    case '4':
    	                    	result = "¥" + result;
    	                        break;
    	                }
                    }
                    break;
                    
//	           2) 날짜
                case '3':
                    // Without the #SERVERDATE# token the value is ignored and the current date is
                    // used in yyyy-MM-dd form.
                    int serverdate_pos = value.indexOf("#SERVERDATE#");

                    if (serverdate_pos == -1) {
                        Date tempDate = new Date();
                        result = serverDateFormat.format(tempDate).substring(0, 10);
                        switch (valueOption.charAt(2)) {
                        case '0':
                            break;

                        case '1':
                            break;
                        }
                    } else {
                        if (serverdate_pos != 0) {
                            result = value.substring(0, serverdate_pos);
                        }

                        // After the 12-character token comes a 19-character timestamp in the
                        // serverDateFormat pattern, so offsets 12 to 22 give year, month and day,
                        // and the token and timestamp together are 31 characters. Text before the
                        // token is kept, and text after those 31 characters is appended.
                        result += value.substring(serverdate_pos + 12,
                                serverdate_pos + 16) + "-";
                        result += value.substring(serverdate_pos + 17,
                                serverdate_pos + 19) + "-";
                        result += value.substring(serverdate_pos + 20,
                                serverdate_pos + 22);

                        if (value.length() != 31) {
                            result += value.substring(serverdate_pos + 31);
                        }
                    }
                    break;

//	           3) 시간
                case '4':
                    int temp_pos = value.indexOf("#SERVERDATE#");

                    if (temp_pos == -1) {
                        Date tempDate = new Date();
                        result = serverDateFormat.format(tempDate).substring(11);
                        switch (valueOption.charAt(2)) {
                        case '0':
                            break;

                        case '1':
                            break;
                        }
                    } else {
                        if (temp_pos != 0) {
                            result = value.substring(0, temp_pos);
                        }

                        // Same layout as the date case: offsets 23 to 31 after the token start
                        // hold hour, minute and second, with colons written between them.
                        result += value.substring(temp_pos + 23,
                                temp_pos + 25) + ":";
                        result += value.substring(temp_pos + 26,
                                temp_pos + 28) + ":";
                        result += value.substring(temp_pos + 29,
                                temp_pos + 31);

                        if (value.length() != 31) {
                            result += value.substring(temp_pos + 31);
                        }
                    }
                    break;

//	           4) 사용자 정의
                case '5':
                    // The pattern is the option without its first two characters and its last one,
                    // so "5/#,###*" gives "#,###"; double quotes become single quotes, which
                    // DecimalFormat uses for quoting literals.
                    n = valueOption.substring(2, valueOption.length() - 1);
                    
                    n = n.replace('"', '\'');
                    
                    DecimalFormat myFormatter = new DecimalFormat(n);
                    double dblValue = Double.parseDouble(value);
                    result = myFormatter.format(dblValue);
                    
                    // With the pattern "#,###", a zero value gives an empty string instead of "0".
                    if((result.equals("0")) && (n.equals("#,###")))
                    {
                    	result = "";
                    }
                    
                    break;
            }
        } catch (Exception exc) {
            System.err.println("text format error: "+value);
            exc.printStackTrace();
            // Any failure, such as a short option string or a non-numeric value, prints the error
            // and returns the value unformatted.
            return (value);
        }

        return (result);
    }
}

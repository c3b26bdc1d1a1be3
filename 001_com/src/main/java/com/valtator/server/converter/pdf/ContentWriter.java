/*
 * Turns a line-based drawing script into PDF pages. write() reads the script line by line, parses
 * each command's comma-separated fields into a String array and queues it for the current page.
 * writePage() then replays that queue through TextHandler, ShapeHandler and ImageHandler, which
 * draw on the g2 and container fields of this object. Each page is drawn into a PdfTemplate
 * through a Graphics2D, and the template is stamped onto the direct content when a page marker
 * with a new number arrives or the script ends. init() must run before any handler call, and
 * conclude() finishes the last page. The parsing methods share the st, ed, controlStr and controls
 * fields, so one parse must finish before the next begins.
 */
package com.valtator.server.converter.pdf;

import com.valtator.server.preprocessor.PreProcessor;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;

class ContentWriter
{
    /**
     * Graphics2D that draws into the current page's template; skipPage() replaces it with a new
     * one for each new page.
     */
    Graphics2D g2;
    private RenderingHints renderingHints;
    FontRenderContext fontContext;
    public PdfWriter writer;
    private Document document;
    private Rectangle pageSize;
    /**
     * Direct content of the writer. Templates are stamped onto it at page end, and ImageHandler
     * draws images straight onto it during writePage(), before the template is added, so template
     * drawing lands above those images.
     */
    PdfContentByte container;
    private PdfTemplate template;
    /**
     * Static and filled once by the static initializer from the chosen font directory; every
     * page's Graphics2D maps fonts through it.
     */
    static DefaultFontMapper fontMapper;
    Stroke defStroke;

    private TextHandler textHandler;
    private ShapeHandler shapeHandler;
    private ImageHandler imageHandler;

    // save scripts from input
    private ArrayList cellBGList = new ArrayList(100);  // CELLBG entries, drawn before the rest of the page
    /**
     * Bodies of PRINT/PRINTEX blocks, paired by index with textCtlList and consumed in order by
     * the separate textIdx counter in writePage().
     */
    private ArrayList textList = new ArrayList(300);
    private ArrayList textCtlList = new ArrayList(300);
    /**
     * Holds one entry per scriptType slot, with null for text entries, so scriptList.get(i) always
     * belongs to scriptType[i].
     */
    private ArrayList scriptList = new ArrayList(500);
    /**
     * Command codes in script order: 1 text, 2 line, 3 image, 4 chart, 5 barcode, 6 box, 7 circle,
     * 8 rounded box. Only the first scriptIdx entries are valid, and writePage() resets the count
     * for each page.
     */
    private int[] scriptType = new int[100000];
    private int scriptIdx = 0;

    // loaded paper info
    public String paper = "";
    /**
     * Together with paper and orientation, this changes the size of later pages only when all
     * three are non-empty.
     */
    public String paperSize = "";
    public String orientation = "";

    // incoming : split controls
    String[] controls;

    private String controlStr;  // control string between parentheses
    private BufferedReader in;
    /**
     * Accumulated body of the open text block; it is non-null only while isTextMode is set.
     */
    private String text = null;
    private boolean isTextMode = false;
    int totalPages;
    /**
     * Number of the page being drawn; a page marker that repeats this number does not start a new
     * page.
     */
    int currPage = 1;
    String currColorStr = "RGB[0,0,0]";
    /**
     * Cursor positions shared by startText, extCtlStr, extCtlStr2, splitCtlStr and splitCtlStrVar;
     * each call overwrites them.
     */
    private int st, ed;

    /**
     * Page size truncated to whole units; pageHT is used to flip top-down script y values into PDF
     * coordinates.
     */
    int pageWD, pageHT;

    /**
     * Character codes kept as ints for use with String.indexOf when cutting control strings.
     */
    public final static int COMMA = ',';
    public final static int PERIOD = '.';
    public final static int RGB_ST = '[';
    public final static int RGB_ED = ']';
    public final static int CTL_S = '(';
    public final static int CTL_E = ')';
    static boolean isHeadLess = false;

    /**
     * Derived from java.version in the static initializer; java14 gates the headless property
     * check on non-Windows systems.
     */
    static boolean java13 = false, java14 = true;

    /**
     * Chooses a font directory for the platform, lets a non-empty AIPdfConverter.fontPath override
     * it, and loads that directory into the shared font mapper.
     */
    static
    {
        String FONT_DIR = null;
        String javaVer = System.getProperty("java.version");
        String osName = System.getProperty("os.name");
        String headLess = System.getProperty("java.awt.headless");

        if (javaVer != null && (javaVer.startsWith("1.3") || javaVer.startsWith("1.2"))) {
            java13 = true;
            java14 = false;
        }

        if (osName != null && osName.startsWith("Windows")) {
            // font directory on Windows
            String tmp = System.getProperty("user.home");
            // The first two characters of user.home are taken as the drive, so "C:\Users\x" gives
            // "C:\WINDOWS\Fonts".
            tmp = tmp.substring(0, 2);
            File fontDir = new File(tmp + "\\WINDOWS\\Fonts");
            FONT_DIR = fontDir.toString();
            isHeadLess = true;
            System.err.println("Windows -> isHeadless = true");
        } else {
            String javaHome = System.getProperty("java.home");
            // Other systems use the fonts directory inside the running Java installation.
            FONT_DIR = javaHome + "/lib/fonts";

            if (java14 && headLess != null && headLess.equals("true")) {
                isHeadLess = true;
                System.err.println("Non-Windows -> isHeadless = true");
            }
        }

        System.out.println("#1010 FONT_DIR=" + FONT_DIR);

        isHeadLess = true;

        if (!isHeadLess) {
            System.err.println("Set System Property for Headless");
            try {
                System.setProperty("awt.toolkit", "com.eteks.awt.PJAToolkit");
                System.setProperty("java.awt.graphicsenv", "com.eteks.java2d.PJAGraphicsEnvironment");
                System.setProperty("java2d.font.usePlatformFont", "false");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // if font path passed dynamically, use that path
        if (!AIPdfConverter.fontPath.equals(""))
            FONT_DIR = AIPdfConverter.fontPath;

        // Registers the fonts found in FONT_DIR so that Graphics2D font names can be mapped to PDF
        // fonts.
        fontMapper = new DefaultFontMapper();
        fontMapper.insertDirectory(FONT_DIR);
        System.out.println("#1020 font mapping...");

    }

    /**
     * The caller supplies a reader over an already prepared script, along with its page count.
     */
    ContentWriter(BufferedReader scriptIn, Document document, PdfWriter writer, int totalPages)
    {
        this.in = scriptIn;
        this.document = document;
        this.writer = writer;
        this.totalPages = totalPages;
    }

    /**
     * Runs the raw script through PreProcessor first; if that returns null, in stays null and
     * write() draws nothing.
     */
    ContentWriter(String script, Document document, PdfWriter writer)
    {
        this.document = document;
        this.writer = writer;
        processScript(script);
    }

    private void processScript(String script)
    {
        PreProcessor processor = new PreProcessor();
        script = processor.processScript(script);

        if (script != null) {
            // The page count comes from the processor and is set only when a processed script
            // exists.
            this.totalPages = processor.getTotalPages();
            in = new BufferedReader(new StringReader(script));
        }
    }

    /**
     * Sets up drawing for the first page and creates the handlers; it must run before any handler
     * call, since the handlers are given this object.
     */
    private void init()
    {
        pageSize = document.getPageSize();
        container = writer.getDirectContent();

        // Page size is a float rectangle; the cast truncates, for example 595.0 to 595.
        pageWD = (int) pageSize.width();
        pageHT = (int) pageSize.height();

        // These hints favour speed and turn off antialiasing and fractional metrics.
        Hashtable hints = new Hashtable();
        hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
        hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        hints.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
        hints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);

        renderingHints = new RenderingHints(hints);

        // The whole page is drawn into a template of page size through g2, and conclude() or
        // skipPage() places it later.
        template = container.createTemplate(pageWD, pageHT);
        g2 = template.createGraphics(pageWD, pageHT, fontMapper);
        g2.addRenderingHints(renderingHints);

        defStroke = g2.getStroke();
        fontContext = g2.getFontRenderContext();

        textHandler = new TextHandler(this);
        shapeHandler = new ShapeHandler(this);
        imageHandler = new ImageHandler(this);
    }

    /**
     * Finishes the last page: it queues a text block still open at the end of input, replays the
     * queue, stamps the template at the origin and releases g2.
     */
    private void conclude()
    {

        if (isTextMode && text != null)
            endText();

        writePage();

        container.addTemplate(template, 0.0f, 0.0f);

        g2.dispose();
    }

    /**
     * main treatment for fetching script from input and delivering to sub-routines
     */
    void write()
    {
        String line = null;
        String origin;

        int len;

        // A null reader means preprocessing returned nothing; init() and conclude() are both
        // skipped.
        if (in == null) {
            return;
        }

        init();

        // Any exception from one line is logged with that line below, and the loop goes on with
        // the next line.
        while (true) {
            try {
                if ((line = in.readLine()) == null)
                    break;

                origin = line;
                // Matching uses the trimmed line, while origin keeps the untrimmed text for text
                // bodies.
                line = line.trim();
                len = line.length();

                //PrintEx has implied text region
                if (isTextMode) {
                    // if valid ctlstring, process next, else keep on loading as a text
                    if (len > 0 && line.charAt(0) == '^') {
                        // Any command line closes the open text block. There is no continue here,
                        // so the same line falls through to the command dispatch below.
                        endText();
                    } else if (line.endsWith("PAGE --")) {
                        endText();
                        skipPage(line); // get the page number here
                        continue;
                    } else if (line.equals("--SCRIPT_END--")) {
                        endText();
                        break;
                    } else if (line.equals("--PAPER_INFO--")) {
                        // Inside a text block, the paper info section is read line by line until
                        // PAPER_MARGIN or a page marker; a page marker here also switches the
                        // page.
                        while (true) {
                            line = in.readLine();
                            line = line.trim();

                            if (line.startsWith("PAPER=")) {
                                paper = line.substring("PAPER=".length());
                            } else if (line.startsWith("PAPER_SIZE")) {
                                // The +1 skips the separator after the key, so "PAPER_SIZE=A4"
                                // gives "A4".
                                paperSize = line.substring("PAPER_SIZE".length() + 1);
                            } else if (line.startsWith("ORIENTATION")) {
                                orientation = line.substring("ORIENTATION".length() + 1);
                            } else if (line.startsWith("PAPER_MARGIN")) {
                                break;
                            } else if (line.endsWith("PAGE --")) {
                                endText();
                                skipPage(line); // get the page number here
                                break;
                            }
                        }
                        continue;

                    } else {
                        // Blank lines inside a text block are dropped.
                        if (len == 0)
                            continue;

                        // Untrimmed lines are joined with newlines, so leading spaces survive:
                        // "^PRINT(...)Hello" followed by "  world" gives "Hello\n  world".
                        text = text + "\n" + origin;

                        continue;
                    }
                }

                if (!isTextMode && len == 0) {
                    continue;
                }

                // Starts a text block; the lines that follow become its body until the next
                // command, page marker or end marker.
                if (line.startsWith("^PRINT(") || line.startsWith("^PRINTEX(")) {
                    startText(line);
                    continue;
                } else if (line.startsWith("^CELLLINE(")) {
                    /*
                     start-X, start-Y, width, height, text, thick(+-5), cell_position(0:top, 1:bottom, 2: left, 3: right)
                     */
                    treatCellLine(line);
                    continue;
                } else if (line.startsWith("^LINE(")) {
                    /*
                     start-X, start-Y, width, height, text, thick(+-5)
                     */
                    boolean success = extCtlStr(line);
                    if (success) {
                        // Six fields, queued as type 2 and drawn by ShapeHandler.treatLine.
                        controls = splitCtlStr(controlStr, 6);
                        if (controls != null) {
                            scriptList.add(controls);
                            scriptType[scriptIdx++] = 2;
                        }
                    }
                    continue;
                } else if (line.startsWith("^CELLBG(")) {
                    /*
                     start-X, start-Y, end-X, end-Y, text, thick(-+5), color[r,g,b], fill(RGB[r,g,b] or 0)
                     */
                    boolean success = extCtlStr(line);
                    if (success) {
                        // CELLBG entries go to their own list, so writePage() draws them before
                        // every other entry on the page, wherever they appear.
                        controls = splitCtlStr(controlStr, 8);
                        if (controls != null)
                            cellBGList.add(controls);
                    }
                    continue;
                } else if (line.startsWith("^IMAGE(") || line.startsWith("^BGIMAGE(")) {
                    /*
                     start-X, start-Y, width, height, image path, mode
                     */
                    boolean success = extCtlStr2(line);
                    if (success) {
                        // Images cut at the last ')' and use the variable split, so paths
                        // containing ')' still parse and a missing mode is allowed:
                        // "10,20,100,50,/img/a.png" gives a null controls[5] and is still queued.
                        controls = splitCtlStrVar(controlStr, 6);

                        if (controls != null) {
                            // mode "0" is skipped
                            if (controls[5] != null && controls[5].equals("0"))
                                continue;

                            scriptList.add(controls);
                            scriptType[scriptIdx++] = 3;
                        }
                    }
                    continue;
                } else if (line.startsWith("^CHART(")) {
                    /*
                     start-X, start-Y, width, height, image path
                     */
                    boolean success = extCtlStr(line);
                    if (success) {
                        // Charts are queued as type 4 and barcodes as type 5; ImageHandler sends
                        // both through treatImage.
                        controls = splitCtlStr(controlStr, 5);
                        if (controls != null) {
                            scriptList.add(controls);
                            scriptType[scriptIdx++] = 4;
                        }
                    }

                    continue;
                } else if (line.startsWith("^BARCODE(")) {
                    /*
                     start-X, start-Y, width, height, image path
                     */
                    boolean success = extCtlStr(line);
                    if (success) {
                        controls = splitCtlStr(controlStr, 5);
                        if (controls != null) {
                            scriptList.add(controls);
                            scriptType[scriptIdx++] = 5;
                        }
                    }
                    continue;
                } else if (line.startsWith("^BOX(")) {
                    /*
                     start-X, start-Y, end-X, end-Y, text, thick(+-5), color[r,g,b]
                     */
                    boolean success = extCtlStr(line);
                    if (success) {
                        controls = splitCtlStr(controlStr, 8);
                        // A box whose field 7 is "-1" is dropped. The rest go to treatCellBG in
                        // script order, unlike CELLBG, which is drawn first.
                        if (controls != null && !controls[7].equals("-1")) {
                            scriptList.add(controls);
                            scriptType[scriptIdx++] = 6;
                        }
                    }
                    continue;
                } else if (line.startsWith("^CIRCLE(")) {
                    /*
                     start-X, start-Y, end-X, end-Y, text, thick(-+5), color[r,g,b], fill(RGB[r,g,b] or 0)
                     */
                    boolean success = extCtlStr(line);
                    if (success) {
                        controls = splitCtlStr(controlStr, 8);
                        if (controls != null) {
                            scriptList.add(controls);
                            scriptType[scriptIdx++] = 7;
                        }
                    }
                    continue;
                } else if (line.startsWith("^RBOX(")) {
                    /*
                     start-X, start-Y, end-X, end-Y, text, thick(+-5), radiusX,radiusY, color[r,g,b], fill(RGB[r,g,b] or 0)
                     */
                    boolean success = extCtlStr(line);
                    if (success) {
                        // Rounded boxes carry ten fields, including two radii before the colours.
                        controls = splitCtlStr(controlStr, 10);
                        if (controls != null) {
                            scriptList.add(controls);
                            scriptType[scriptIdx++] = 8;
                        }
                    }
                    continue;
                } else if (line.endsWith("PAGE --")) {
                    // A page marker outside a text block switches the page directly.
                    skipPage(line); // get the page number here
                    continue;
                } else if (line.startsWith("PAPER=")) {
                    // Paper keys outside a paper info block are taken line by line here.
                    paper = line.substring("PAPER=".length());
                } else if (line.startsWith("PAPER_SIZE")) {
                    paperSize = line.substring("PAPER_SIZE".length() + 1);
                } else if (line.startsWith("ORIENTATION")) {
                    orientation = line.substring("ORIENTATION".length() + 1);
                } else if (line.equals("--SCRIPT_END--")) {
                    break;
                }
            } catch (Exception e) {
                System.err.println("write() : " + line);
                e.printStackTrace();
            }
        }

        // Runs after the end marker or the end of input and finishes the last page.
        conclude();
    }

    /**
     * Replays the queued commands for one page: CELLBG entries first, then the rest in script
     * order, and then empties every queue for the next page.
     */
    private void writePage()
    {
        int size = cellBGList.size();
        int textIdx = 0;

        for (int i = 0; i < size; i++) {
            shapeHandler.treatCellBG((String[]) cellBGList.get(i));
        }

        // Text entries take the next textList/textCtlList pair through textIdx, which counts only
        // text entries, while the other entries use i.
        for (int i = 0; i < scriptIdx; i++) {
            switch (scriptType[i]) {
                case 1 :
                    textHandler.treatPrint((String[]) textCtlList.get(textIdx), (String) textList.get(textIdx++));
                    break;
                case 2 :
                    shapeHandler.treatLine((String[]) scriptList.get(i));
                    break;
                case 3 :
                    imageHandler.treatImage((String[]) scriptList.get(i));
                    break;
                case 4 :
                    imageHandler.treatChart((String[]) scriptList.get(i));
                    break;
                case 5 :
                    imageHandler.treatBarcode((String[]) scriptList.get(i));
                    break;
                case 6 :
                    shapeHandler.treatCellBG((String[]) scriptList.get(i));
                    break;
                case 7 :
                    shapeHandler.treatCircle((String[]) scriptList.get(i));
                    break;
                case 8 :
                    shapeHandler.treatRBox((String[]) scriptList.get(i));
                    break;
            }
        }

        cellBGList.clear();
        textList.clear();
        textCtlList.clear();
        scriptList.clear();
        scriptIdx = 0;
    }

    /**
     * Parses the page number out of a marker: "-- 3 PAGE --" gives substring(2, start of "PAGE
     * --") = " 3 ", which is 3. A non-numeric value throws NumberFormatException, which is not
     * caught here and is logged by write().
     */
    private void skipPage(String line)
    {
        try {
            line = line.substring(2, line.indexOf("PAGE --"));
            line = line.trim();

            int next = Integer.parseInt(line);

            // A repeated number keeps drawing on the same page.
            if (next == currPage) {
                return;
            }

            // The current page is completed before the document advances.
            writePage();
            container.addTemplate(template, 0.0f, 0.0f);
            g2.dispose();

            // The new size applies only when all three paper values were read; otherwise the
            // previous size is kept.
            if (!paper.equals("") && !orientation.equals("") && !paperSize.equals(""))
                pageSize = AIConstants.getPageSize(paper, orientation, paperSize);

            // The size is set before newPage() so that it applies to the page being opened.
            document.setPageSize(pageSize);
            document.newPage();

            pageWD = (int) pageSize.width();
            pageHT = (int) pageSize.height();

            // A new template and Graphics2D for the new page, reusing the hints built in init().
            template = container.createTemplate(pageWD, pageHT);
            g2 = template.createGraphics(pageWD, pageHT, fontMapper);
            g2.addRenderingHints(renderingHints);

            defStroke = g2.getStroke();
            fontContext = g2.getFontRenderContext();

            currPage = next;

        } catch (DocumentException de) {
            de.printStackTrace();
        }
    }


    /**
     * Opens a text block. st = 7 is the length of "^PRINT(" and 9 is the length of "^PRINTEX(". ed
     * is the first ')', so control fields cannot contain ')'. Text after it on the same line
     * starts the body. A line with no ')' leaves text mode off.
     */
    private void startText(String line)
    {
        st = 7;
        ed = line.indexOf(CTL_E);

        if (ed == -1) {
            return;
        }

        if (line.startsWith("^PRINTEX(")) {
            // PRINTEX bodies carry a marker prefix that travels with the text to
            // TextHandler.treatPrint.
            text = "<<<<@html@>>>>" + line.substring(ed + 1);
            st = 9;
        } else {
            text = line.substring(ed + 1);
        }

        controlStr = line.substring(st, ed);
        isTextMode = true;
    }

    /**
     * Closes the open text block. It is queued only if its 15 fields parse and the body is
     * non-empty, and the null placed in scriptList keeps indexes aligned with scriptType. Text
     * mode always ends here.
     */
    private void endText()
    {
        /*
         text, page, start-X, start-Y, end-X, end-Y, text-rotate, font, font-size,.bold,.italic,.underline, thick,. color[r,g,b] or 0(=black)
         */
        controls = splitCtlStr(controlStr, 15);

        if (controls != null && text.length() != 0) {
            textList.add(text);
            textCtlList.add(controls);
            scriptList.add(null);
            scriptType[scriptIdx++] = 1;
        }
        text = null;
        isTextMode = false;
    }

    /**
     * Takes the text between the first '(' and the first ')' after it into controlStr; it returns
     * false when there is no ')'.
     */
    private boolean extCtlStr(String line)
    {
        st = line.indexOf(CTL_S);
        ed = line.indexOf(CTL_E, ++st);

        if (ed == -1) {        // something wrong, ignore
            return false;
        }
        controlStr = line.substring(st, ed);
        return true;
    }

    /**
     * Like extCtlStr, but it ends at the last ')' on the line, so a ')' inside an image path is
     * kept.
     */
    private boolean extCtlStr2(String line)
    {
        st = line.indexOf(CTL_S);
        ed = line.lastIndexOf(CTL_E);

        if (ed == -1) {        // something wrong, ignore
            return false;
        }
        controlStr = line.substring(st + 1, ed);
        return true;
    }

    /**
     * Splits on commas into ctlNo trimmed fields. Fields 5 to 8 and 14 that start with "RGB[" run
     * to the closing ']', because they contain commas. If there are fewer fields than ctlNo, the
     * remaining entries stay null. A bad cut returns null.
     */
    private String[] splitCtlStr(String ctlStr, int ctlNo)
    {
        String tmp;
        String[] result = new String[ctlNo];
        st = 0;

        try {
            for (int i = 0; i < ctlNo; i++, st = ed + 1) {
                ed = ctlStr.indexOf(COMMA, st);

                if (ed == -1) {
                    tmp = ctlStr.substring(st);
                } else {
                    tmp = ctlStr.substring(st, ed);
                }

                // border color and background color retrieve
                if (i >= 5 && i <= 8) {
                    // For example, in "0,0,9,9,t,1,RGB[10,20,30],0", field 6 first reads "RGB[10",
                    // then extends to "RGB[10,20,30]". ed ends on the following comma, so the next
                    // field starts after it.
                    if (tmp.startsWith("RGB[")) {
                        ed = ctlStr.indexOf(RGB_ED, ed);
                        tmp = ctlStr.substring(st, ++ed);
                    } else if (i == 5 && tmp.startsWith("5/")) {        // value ends with '*'
                        // A field 5 beginning with "5/" runs up to and including the '*' that
                        // precedes a comma, so commas inside it are not treated as separators.
                        ed = ctlStr.indexOf("*,", st);
                        tmp = ctlStr.substring(st, ++ed);
                    }
                }

                // Field 14 is the text colour, which may also be an RGB[...] value.
                if (i == 14) {
                    if (tmp.startsWith("RGB[")) {
                        ed = ctlStr.indexOf(RGB_ED, ed);
                        tmp = ctlStr.substring(st, ++ed);
                    }
                }

                tmp = tmp.trim();

                result[i] = tmp;

                // No more commas means no more fields, so the loop stops.
                if (ed == -1) {
                    break;
                }
            }
        } catch (StringIndexOutOfBoundsException e) {
            System.err.println("wrong script : " + ctlStr);
            return null;
        }

        return result;
    }

    /**
     * Same splitting as splitCtlStr, but if the comma runs out at the second-to-last field, that
     * field takes the rest of the string and the last field is left null. This is how an image
     * without a mode is parsed.
     */
    private String[] splitCtlStrVar(String ctlStr, int ctlNo)
    {
        String tmp = null;
        String[] result = new String[ctlNo];
        boolean hasFullNo = true;
        st = 0;
        try {
            for (int i = 0; i < ctlNo; i++, st = ed + 1) {
                ed = ctlStr.indexOf(COMMA, st);

                if (ed == -1) {
                    if (i == ctlNo - 2) {
                        tmp = ctlStr.substring(st);
                        hasFullNo = false;
                    } else if (i == ctlNo - 1) {
                        tmp = ctlStr.substring(st);
                    }
                } else {
                    tmp = ctlStr.substring(st, ed);
                }

                // RGB[r,g,b] value contains commas, so read up to the closing bracket
                if (i >= 5 && i <= 8) {
                    if (tmp.startsWith("RGB[")) {
                        ed = ctlStr.indexOf(RGB_ED, ed);
                        tmp = ctlStr.substring(st, ++ed);
                    }
                }

                tmp = tmp.trim();

                result[i] = tmp;

                if (!hasFullNo) {
                    break;
                }
            }
        } catch (StringIndexOutOfBoundsException e) {
            System.err.println("wrong script : " + ctlStr);
            return null;
        }

        return result;
    }

    /**
     * Parses "RGB[r,g,b]" with no spaces inside the brackets: "RGB[255,0,10]" gives r from indexes
     * 4–7 = 255, g = 0, b = 10. A non-numeric part throws NumberFormatException.
     */
    public static Color getColor(String rgb)
    {
        int st = 0, ed = 0;

        st = rgb.indexOf(ContentWriter.RGB_ST, st);
        ed = rgb.indexOf(ContentWriter.COMMA, st++);
        int r = Integer.parseInt(rgb.substring(st, ed++));
        st = ed;
        ed = rgb.indexOf(ContentWriter.COMMA, st);
        int g = Integer.parseInt(rgb.substring(st, ed++));
        st = ed;
        ed = rgb.indexOf(ContentWriter.RGB_ED, st);
        int b = Integer.parseInt(rgb.substring(st, ed));

        return new Color(r, g, b);
    }

    /*
     start-X, start-Y, width, height, text, thick(+5), cell_position(0:top, 1:bottom, 2: left, 3: right)
     =>
     start-X, start-Y, end-X, end-Y, text, thick(+5)
     */
    private void treatCellLine(String line)
    {
        // Converts a cell rectangle and side code into line end points. With x = 10, y = 20, w =
        // 100, h = 30, side 1 (bottom) gives (10,50)-(110,50).
        if (extCtlStr(line)) {
            controls = splitCtlStr(controlStr, 7);
            if (controls != null) {
                String[] lineCtls = new String[6];
                lineCtls[4] = controls[4];
                lineCtls[5] = controls[5];

                int x = Integer.parseInt(controls[0]);
                int y = Integer.parseInt(controls[1]);
                int w = Integer.parseInt(controls[2]);
                int h = Integer.parseInt(controls[3]);
                int pos = Integer.parseInt(controls[6]);

                // A side code outside 0 to 5 leaves the four end points null, but the entry is
                // still queued.
                switch (pos) {
                    case 0 :    // top
                        lineCtls[0] = controls[0];
                        lineCtls[1] = controls[1];
                        lineCtls[2] = String.valueOf(x + w);
                        lineCtls[3] = controls[1];

                        break;

                    case 1 :    // bottom
                        lineCtls[0] = controls[0];
                        lineCtls[1] = String.valueOf(y + h);
                        lineCtls[2] = String.valueOf(x + w);
                        lineCtls[3] = String.valueOf(y + h);

                        break;

                    case 2 :    // left
                        lineCtls[0] = controls[0];
                        lineCtls[1] = controls[1];
                        lineCtls[2] = controls[0];
                        lineCtls[3] = String.valueOf(y + h);

                        break;

                    case 3 :    // right
                        lineCtls[0] = String.valueOf(x + w);
                        lineCtls[1] = controls[1];
                        lineCtls[2] = String.valueOf(x + w);
                        lineCtls[3] = String.valueOf(y + h);

                        break;

                    // Diagonal 4 runs from the top-right corner to the bottom-left one, and
                    // diagonal 5 from the top-left corner to the bottom-right one.
                    case 4 :    // right diagonal
                        lineCtls[0] = String.valueOf(x + w);
                        lineCtls[1] = controls[1];
                        lineCtls[2] = controls[0];
                        lineCtls[3] = String.valueOf(y + h);

                        break;

                    case 5 :    // left diagonal
                        lineCtls[0] = controls[0];
                        lineCtls[1] = controls[1];
                        lineCtls[2] = String.valueOf(x + w);
                        lineCtls[3] = String.valueOf(y + h);

                        break;

                }
                // Queued as type 2, so it is drawn by treatLine just like ^LINE.
                scriptList.add(lineCtls);
                scriptType[scriptIdx++] = 2;
            }

        }
    }
}

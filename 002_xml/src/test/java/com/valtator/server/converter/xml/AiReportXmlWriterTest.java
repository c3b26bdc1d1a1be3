/*
 * Converts one EUC-KR report script to XML through AiReportXmlWriter.main and checks the output
 * text piece by piece. The checks cover the header and paper elements, formatted and escaped PRINT
 * text, shape and link elements, an image embedded as Base64, and page numbers on the last page. A
 * second run of main must give the same XML apart from the generation date, so nothing from the
 * first run may carry into the next.
 */
package com.valtator.server.converter.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AiReportXmlWriterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Common tail of each ^PRINT; the page 2 assertion shows NONE and 20 coming back as
     * WRAP='NONE' and HT='20'.
     */
    private static final String FONT = ",DejaVu Sans,RGB[0,0,0], , , ,NONE,20,0";

    @Test
    public void convertsScriptToXml() throws Exception {
        File png = tmp.newFile("logo.png");
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        File script = tmp.newFile("script.txt");
        File xml = new File(tmp.getRoot(), "script.xml");
        // Version 31 and TOTAL_PAGE=2 feed the General header; under 1/0/2, 1.996 carries to 2.00
        // and 1.056 rounds up to 1.06, and R&D <Co> checks XML escaping.
        Files.write(script.toPath(), ("--SCRIPT_START31--\nPAPER=A4\nPAPER_SIZE=2100x2970\n"
                + "ORIENTATION=VERTICAL\nTOTAL_PAGE=2\n-- 1 PAGE --\n"
                + "^PRINT(50,50,300,0,12,1/1/2" + FONT + ")1234567.891\n"
                + "^PRINT(50,80,300,0,12,5/#,##0.0*" + FONT + ",RGB[-1,-1,-1])9876.54\n"
                + "^PRINT(50,110,300,0,12,0/" + FONT + ",RGB[255,255,0])보고서\n"
                + "^PRINT(50,120,300,0,12,1/0/2" + FONT + ")1.996\n"
                + "^PRINT(50,130,300,0,12,1/0/2" + FONT + ")1.056\n"
                + "^PRINT(50,140,300,0,12,0/" + FONT + ")R&D <Co>\n"
                + "^IMAGE(10,10,20,20," + new File(tmp.getRoot(), "missing.png") + ",1)\n"
                + "^LINE(50,100,300,100,2,RGB[255,0,0])\n"
                + "^CELLBG(200,200,100,50,1,RGB[0,0,0],RGB[255,0,255],0)\n"
                + "^BOX(50,120,100,50,1,RGB[0,0,0],RGB[0,255,0],0)\n"
                + "^RBOX(50,200,100,50,10,10,1,RGB[0,0,0],RGB[0,255,255],0)\n"
                + "^LINK(1,http://localhost/r,opt,st,Report)\n"
                + "^IMAGE(10,10,20,20," + png + ",0)\n"
                + "-- 2 PAGE --\n^PRINT(50,50,300,0,12,0/" + FONT + ")Page #PAGE of #TOTALPAGE\n"
                + "--SCRIPT_END--\n").getBytes("EUC-KR"));

        AiReportXmlWriter.main(new String[] {script.getPath(), xml.getPath()});

        String out = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
        // Blank lines between sections and two-space indentation are part of the expected text, so
        // any change to the writer's layout breaks this check.
        assertTrue(out, out.contains("  <Script Ver='31' />\n  <TotalPage>2</TotalPage>\n</General>\n\n"
                + "<Paper Type='A4' Size='2100x2970' Orientation='VERTICAL' />\n\n<Page No='1'>\n"));
        assertTrue(out.contains("<Text>1,234,567.89</Text>"));
        assertTrue(out.contains("<Text>9,876.5</Text>"));
        assertTrue(out.contains("<Text>보고서</Text>"));
        assertTrue(out.contains("<Text>2.00</Text>"));
        assertTrue(out.contains("<Text>1.06</Text>"));
        assertTrue(out.contains("<Text>R&amp;D &lt;Co&gt;</Text>"));
        assertTrue(out.contains("<LINE SX='50' SY='100' EX='300' EY='100' Type='2' Color='RGB(255,0,0)' />\n"
                + "<CELLBG SX='200' SY='200' WD='100' HT='50' Type='1' Color='RGB(0,0,0)' BgColor='RGB(255,0,255)' ColorIdx='0' />\n"
                + "<BOX SX='50' SY='120' WD='100' HT='50' Type='1' Color='RGB(0,0,0)' BgColor='RGB(0,255,0)' ColorIdx='0' />\n"
                + "<RBOX SX='50' SY='200' WD='100' HT='50' ArcWD='10' ArcHT='10' Type='1' Color='RGB(0,0,0)' BgColor='RGB(0,255,255)' ColorIdx='0' />\n"
                + "<LINK Type='1' Target='http://localhost/r' ViewerOpt='opt' Style='st'>Report</LINK>\n"
                + "<IMAGE SX='10' SY='10' WD='20' HT='20' IsPrint='false'>\n  <URL>" + png + "</URL>\n"));
        // The first <Bin> must carry the real PNG's length and Base64 bytes, so the missing image
        // earlier on the page must add no <Bin> before it.
        Matcher bin = Pattern.compile("<Bin Type='image/jpeg' Size='(\\d+)'>([^<]*)</Bin>").matcher(out);
        assertTrue(bin.find());
        byte[] bytes = Files.readAllBytes(png.toPath());
        assertEquals(bytes.length, Integer.parseInt(bin.group(1)));
        assertArrayEquals(bytes, java.util.Base64.getDecoder().decode(bin.group(2)));
        // On page 2, #PAGE and #TOTALPAGE become 2 and 2, and the line's trailing newline stays
        // inside <Text>.
        assertTrue(out.endsWith("</Page>\n\n<Page No='2'>\n<PRINT SX='50' SY='50' WD='300' HT='20' WRAP='NONE' Halign='0' Valign='0'>\n"
                + "  <Font Name='DejaVu Sans' Size='12' />\n  <Text>Page 2 of 2\n</Text>\n</PRINT>\n</Page>\n\n</AIReport>"));

        // A second report in the same run starts as afresh.
        AiReportXmlWriter.main(new String[] {script.getPath(), xml.getPath()});
        String again = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
        // GenDate holds the time of each run, so it is removed before the two outputs are
        // compared.
        assertEquals(out.replaceAll("<GenDate>.*</GenDate>", ""), again.replaceAll("<GenDate>.*</GenDate>", ""));
    }
}

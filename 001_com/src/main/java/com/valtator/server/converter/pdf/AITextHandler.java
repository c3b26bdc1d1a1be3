/*
 * Fits report text to a fixed width by measuring it with an AWT font of the given face and size.
 * trunkText cuts the first line with an ellipsis, while wordWrapText breaks every line at spaces
 * or non-alphanumeric characters. Both mark the breaks they insert with \r\r\n, and wordWrapText
 * also ends each original line with \n. Line ends are found with AIFunction.stringBreak and words
 * are split with AIFunction.tokenizer.
 */
package com.valtator.server.converter.pdf;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

public class AITextHandler {

    //-----------------------------------------------------------------------
    // des: return trunk text.
    //
    // param : width - width (FIXED)
    // param : fontHeight - font size.
    // param : fontFace - font family.
    // param : strText - text.
    //-----------------------------------------------------------------------
    public static String trunkText(int width, int fontHeight, String fontFace, String strText)
    {
        // Only the first line, up to the first CR or LF, is measured. When it fits, the text comes
        // back unchanged; otherwise "..." plus \r\r\n is inserted at the cut and the rest of the
        // text follows.
        String retText = "";
        String lineText = "";

        // constuct font spec
        Font font = new Font(fontFace, Font.PLAIN, fontHeight);
        AffineTransform affine = font.getTransform();
        // Anti-aliased with fractional metrics, so the measured widths are fractional values.
        FontRenderContext frc = new FontRenderContext(affine, true, true);

        int index = AIFunction.stringBreak(strText, "\r\n");
        if (index == -1)
            lineText = strText;
        else
            lineText = strText.substring(0, index);


        Rectangle2D ellipsisRect = font.getStringBounds("...", frc);
        Rectangle2D boundRect = font.getStringBounds(lineText, frc);

        if (width >= boundRect.getWidth())
        {
            retText = strText;
        }
        else
        {
            // When the width cannot even hold the ellipsis, the marker goes in front of the whole
            // text.
            if ((width - ellipsisRect.getWidth()) <= 0)
            {
                retText = "...\r\r\n";
                retText += strText;
            }
            else
            {
                GlyphVector gv = font.createGlyphVector(frc, lineText);
                // Walks back to the last glyph whose start x still leaves room for the ellipsis;
                // with width 100 and an ellipsis of 12, that glyph must start at or before 88. The
                // glyph index is used as a character index, so this relies on one glyph per
                // character.
                for (int i = gv.getNumGlyphs() - 1; i > -1; i--)
                {
                    if ((width - ellipsisRect.getWidth()) >= gv.getGlyphPosition(i).getX())
                    {
                        retText = strText.substring(0, i);
                        retText += "...\r\r\n";
                        retText += strText.substring(i);
                        break;
                    }
                }
            }
        }

        return retText;
    }

    //-----------------------------------------------------------------------
    // des: return word wrapping text.
    //
    // param : width - width (FIXED)
    // param : fontHeight - font size.
    // param : fontFace - font family.
    // param : strText - strText.
    //-----------------------------------------------------------------------
    public static String wordWrapText(int width, int fontHeight, String fontFace, String strText)
    {
        // Each line ended by CR, LF or CRLF is wrapped on its own and followed by \n, except the
        // last; an empty line gives just \n. Soft breaks are written as \r\r\n.
        String output = "",
               strToken;
        StringBuffer buffer = new StringBuffer();
        String lineText = "";
        boolean ignore = false;
        Rectangle2D boundRect;

        // font spec setting.
        Font font = new Font(fontFace, Font.PLAIN, fontHeight);
        AffineTransform affine = font.getTransform();
        FontRenderContext frc = new FontRenderContext(affine, true, true);

        double strWidth = 0;

        int length = strText.length();
        for (int i = 0; i < length;)
        {
            int index = AIFunction.stringBreak(strText, "\r\n", i);	// first "\r\n".
            if (index == -1)
                lineText = strText.substring(i);					// 잔여 텍스트.
            else
                lineText = strText.substring(i, index);				// 라인 텍스트.

            if(!lineText.equals(""))
            {
	            // text 잘라냄.
	            Vector<String> tokens = new Vector<String>();
	            // Passing space as a preserved delimiter makes each space its own token between
	            // the words, so spaces are measured and can be break points.
	            AIFunction.tokenizer(lineText, 0, lineText.length(), tokens, "", " ", "", "", "", true);
	
	            int j = 0;
	            strWidth = 0;
	            for (j = 0; j < tokens.size(); j++)
	            {
	                strToken = tokens.get(j);
	                boundRect = font.getStringBounds(strToken, frc);
	                // Example with width 50: hello (30) fits and the space (5) brings the line to
	                // 35. world (30) would reach 65, so the scan below runs to k 0 and starts a
	                // new line, giving hello \r\r\nworld with strWidth 30.
	                if ((strWidth + boundRect.getWidth()) <= width)
	                {
	                    strWidth += boundRect.getWidth();
	                    buffer.append(strToken);
	                }
					else
	                {
	                    // A space that does not fit stays at the end of the line, and the break
	                    // follows it.
	                    if (strToken.equals(" ")) // total wrapping.
	                    {
	                        buffer.append(strToken + "\r\r\n");
	                        strWidth = 0;
	                    }
	                    else
	                    {
	                        ignore = false;
	                        // A word wider than the whole width may be cut at any character, not
	                        // only at non-alphanumerics.
	                        if (boundRect.getWidth() > width)
	                            ignore = true;
	
	                        GlyphVector gv = font.createGlyphVector(frc, strToken);
	                        for (int k = gv.getNumGlyphs() - 1; k > -1; k--)
	                        {
	                            int ch = strToken.charAt(k);
	
	                            // A cut is tried only before a non-alphanumeric character, at k 0,
	                            // or anywhere once ignore is set. Scanning from the end keeps the
	                            // longest prefix that fits.
	                            if (ignore == true ||
	                                    k == 0 ||
	                                    !(('0' <= ch && ch <= '9') || ('A' <= ch && ch <= 'Z') || ('a' <= ch && ch <= 'z')))
	                                // 영숫자가 아닌 문자 위치에서만 자름.
	                            {
	                                if (k == 0)
	                                {
	                                    // No usable cut inside the word, so the whole word starts
	                                    // the next line.
	                                    buffer.append("\r\r\n" + strToken);
	                                    strWidth = boundRect.getWidth();
	                                }
	                                else if ((strWidth + gv.getGlyphPosition(k).getX()) <= width)
	                                {
	                                    String substr = strToken.substring(0, k);
	                                    buffer.append(substr + "\r\r\n");
	                                    // The remainder becomes the token. If it fits on a fresh
	                                    // line it is appended and the scan stops; otherwise the
	                                    // scan restarts on it with an empty line width.
	                                    strToken = strToken.substring(k);
	                                    boundRect = font.getStringBounds(strToken, frc);
	                                    if(boundRect.getWidth() <= width)
	                                    {
	                                    	buffer.append(strToken);
	                                    	strWidth = boundRect.getWidth();
	                                    	break;
	                                    }
	                                    gv = font.createGlyphVector(frc, strToken);
	                                    // Set to the glyph count because the loop's k-- runs next,
	                                    // which leaves k on the last glyph.
	                                    k = gv.getNumGlyphs();
	                                    strWidth = 0;
	                                }
	                            }
	                        }
	                    }
	                }
            	}
            }

            // Last Check
            if(index == -1)
            	break;

            // over "\r\n"
            index++;
            // Advances past the next '\n', so a CR LF pair counts as one line end. A lone CR ends
            // the line by itself.
            while(strText.charAt(index-1) != '\n' && (strText.startsWith("\n", index) || strText.startsWith("\r\n", index)))
            	index++;

            i = index;
            buffer.append("\n");	// endline
        }

        output = buffer.toString();
        return output;
    }
}

/*
 * Draws the image file named in a parsed control array onto the direct content of the
 * ContentWriter it was built with; chart and barcode entries take the same path. Fields 0 to 3
 * give left, top, width and height in top-down page units, and a failed load is printed and the
 * entry skipped.
 */
package com.valtator.server.converter.pdf;

import com.lowagie.text.BadElementException;
import com.lowagie.text.DocumentException;

import java.awt.Canvas;
import java.awt.Image;
import java.io.IOException;
import java.net.MalformedURLException;

class ImageHandler
{
    private ContentWriter contentWriter;
    private Image img;
    private Canvas canvas;
    private int sx, sy, ex, ey;
    private String imagePath;

    ImageHandler(ContentWriter contentWriter)
    {
        this.contentWriter = contentWriter;
        this.canvas = new Canvas();
    }

    final void treatImage(String[] controls)
    {
        sx = Integer.parseInt(controls[0]);
        sy = Integer.parseInt(controls[1]);
        ex = Integer.parseInt(controls[2]);
        ey = Integer.parseInt(controls[3]);
        imagePath = controls[4];

        try {
            com.lowagie.text.Image pdfImg = com.lowagie.text.Image.getInstance(imagePath);
            // PDF puts the origin at the bottom left, so the image's bottom edge is pageHT - (top
            // + height): pageHT 842, top 100 and height 50 give 692.
            contentWriter.container.addImage(pdfImg, ex, 0, 0, ey, sx, contentWriter.pageHT - (sy + ey));
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    final void treatChart(String[] controls)
    {
        treatImage(controls);
    }

    final void treatBarcode(String[] controls)
    {
        treatImage(controls);
    }
}

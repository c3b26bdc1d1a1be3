/*
 * Draws lines, cell backgrounds, ovals and rounded boxes from arrays of string fields, parsing
 * coordinates as base-10 ints and colours through ContentWriter.getColor. Lines, ovals and rounded
 * boxes go through the ContentWriter's g2 graphics. Cell backgrounds are filled and outlined
 * through its container, and fall back to g2 only for dashed borders. The coordinate, colour and
 * line-type fields are scratch state that each call overwrites. Every g2 drawing takes its stroke
 * from decideStroke and then resets to the ContentWriter's default stroke.
 */
package com.valtator.server.converter.pdf;

import java.awt.BasicStroke;
import java.awt.Color;

class ShapeHandler {

	private ContentWriter contentWriter;
	private Color color;
	private Color color2;
	private int sx, sy, ex, ey;
	private int lineType;
	private BasicStroke stroke;

	private boolean drawBG;

	static final float LINE_UNIT = 1f;

	ShapeHandler(ContentWriter contentWriter) {
		this.contentWriter = contentWriter;
	}

	final void treatLine(String controls[]) {
		sx = Integer.parseInt(controls[0], 10);
		sy = Integer.parseInt(controls[1], 10);
		ex = Integer.parseInt(controls[2], 10);
		ey = Integer.parseInt(controls[3], 10);
		lineType = Integer.parseInt(controls[4], 10);
		// Black is the default, and the exact all-black string skips the colour lookup.
		color = Color.black;
		if(!controls[5].equals("RGB[0,0,0]"))
			color = ContentWriter.getColor(controls[5]);
		//now do the drawing...
		contentWriter.g2.setColor(color);
		decideStroke(lineType);
		if(stroke != null)
			contentWriter.g2.setStroke(stroke);
		contentWriter.g2.drawLine(sx, sy, ex, ey);
		// Restoring the default stroke keeps this line's width or dash pattern from carrying over
		// to the next shape drawn on g2.
		contentWriter.g2.setStroke(contentWriter.defStroke);
	}

	final void treatCellBG(String controls[]) {
        sx = Integer.parseInt(controls[0], 10);
        sy = Integer.parseInt(controls[1], 10);
        ex = Integer.parseInt(controls[2], 10);
        ey = Integer.parseInt(controls[3], 10);

        // ex and ey act as width and height here, and the top edge is turned into a y measured
        // from the page bottom: with pageHT 800, sy 100 and height 50, sy becomes 650.
        sy = contentWriter.pageHT - (sy + ey);

        lineType = Integer.parseInt(controls[4], 10);
        color = Color.black;
        if(!(controls[5].equals("RGB[0,0,0]")))
        color = ContentWriter.getColor(controls[5]);
        color2 = ContentWriter.getColor(controls[6]);


        // now doing the drawing. . .
        boolean drawOutline = true;
        
        //--- now a lil bit of color handling.
        // saveState/restoreState keep the fill colour, stroke colour and width local to this cell.
        // They and the colours are set before the rectangle path, which only its paint may follow.
        contentWriter.container.saveState();

        // A fill field of "-1" means no background, so the fill colour is set only otherwise.
        if(!(controls[7].equals("-1"))) {
            contentWriter.container.setColorFill(color2);
        }

        // Line type "-1" means no outline. Types 0 to 4 map to widths 0.4 to 2.5 and anything else
        // starts at 3.0. Type 5 is then narrowed to 1.0, and types 6 to 8 turn the outline off
        // here because they are drawn with a dash pattern further down.
        if(controls[4].equals("-1")) {
            drawOutline = false;
            
        } else {
            contentWriter.container.setColorStroke(color);
            if(controls[4].equals("0")) {
                contentWriter.container.setLineWidth(0.4f);
            }else if(controls[4].equals("1")) {
                contentWriter.container.setLineWidth(0.7f);
            }else if(controls[4].equals("2")) {
                contentWriter.container.setLineWidth(1.5f);
            }else if(controls[4].equals("3")) {
                contentWriter.container.setLineWidth(2f);
            }else if(controls[4].equals("4")) {
                contentWriter.container.setLineWidth(2.5f);
            }else {
                contentWriter.container.setLineWidth(3.0f);
            }
        	// dotted styles (6, 7, 8) are drawn separately below
        	if(controls[4].equals("5"))
	            contentWriter.container.setLineWidth(1.0f);
			else if(controls[4].equals("6"))
				drawOutline=false;
			else if(controls[4].equals("7"))
				drawOutline=false;
			else if(controls[4].equals("8"))
				drawOutline=false;
        }
		
		contentWriter.container.rectangle(sx, sy, ex, ey);
        // Paints with fill and outline, fill only or outline only. With neither, the path is ended
        // unpainted, so the next cell's paint does not take it along.
        if(drawOutline && !(controls[7].equals("-1"))) {
            contentWriter.container.fillStroke();
        }
        else if(!(controls[7].equals("-1"))) {
            contentWriter.container.fill();
        }else if(drawOutline) {
            contentWriter.container.stroke();
        }else {
            contentWriter.container.newPath();
        }
        contentWriter.container.restoreState();
		//now do the drawing for dotted style
		if(controls[4].equals("6") || controls[4].equals("7") || controls[4].equals("8")) {
			// g2 works in the unflipped coordinates, so sy is parsed again from the field instead
			// of reusing the flipped value.
			sy = Integer.parseInt(controls[1], 10);
	        contentWriter.g2.setColor(color);
    	    decideStroke(lineType);
        	if(stroke != null)
            contentWriter.g2.setStroke(stroke);
        	contentWriter.g2.drawRect(sx, sy, ex, ey);
        	contentWriter.g2.setStroke(contentWriter.defStroke);
		}

		

	}
	/**
	 * Fields are x, y, width, height, line type, outline colour and fill colour. The fill is
	 * skipped for the exact white string and is painted before the outline, so the border stays on
	 * top.
	 */
	final void treatCircle(String controls[]) {
		sx = Integer.parseInt(controls[0], 10);
		sy = Integer.parseInt(controls[1], 10);
		ex = Integer.parseInt(controls[2], 10);
		ey = Integer.parseInt(controls[3], 10);
		lineType = Integer.parseInt(controls[4], 10);
		color = Color.black;
		if(!controls[5].equals("RGB[0,0,0]"))
			color = ContentWriter.getColor(controls[5]);
		drawBG = false;
		if(!controls[6].equals("RGB[255,255,255]")) {
			color2 = ContentWriter.getColor(controls[6]);
			drawBG = true;
		}
		//now do the drawing...
		if(drawBG) {
			contentWriter.g2.setColor(color2);
			contentWriter.g2.fillOval(sx, sy, ex, ey);
		}
		contentWriter.g2.setColor(color);
		decideStroke(lineType);
		if(stroke != null)
			contentWriter.g2.setStroke(stroke);
		contentWriter.g2.drawOval(sx, sy, ex, ey);
		contentWriter.g2.setStroke(contentWriter.defStroke);
	}

	/**
	 * Unlike the other shapes, fields 4 and 5 are the arc width and height, the line type is field
	 * 6, and the colours are fields 7 and 8.
	 */
	final void treatRBox(String controls[]) {
		sx = Integer.parseInt(controls[0], 10);
		sy = Integer.parseInt(controls[1], 10);
		ex = Integer.parseInt(controls[2], 10);
		ey = Integer.parseInt(controls[3], 10);
		lineType = Integer.parseInt(controls[6], 10); // yes lineType first occurs here.
		int arcW = Integer.parseInt(controls[4], 10);
		int arcH = Integer.parseInt(controls[5], 10);
		color = Color.black;
		if(!controls[7].equals("RGB[0,0,0]"))
			color = ContentWriter.getColor(controls[7]);
		drawBG = false;
		if(!controls[8].equals("RGB[255,255,255]")) {
			color2 = ContentWriter.getColor(controls[8]);
			drawBG = true;
		}
		//now do the drawing...
		if(drawBG) {
			contentWriter.g2.setColor(color2);
			contentWriter.g2.fillRoundRect(sx, sy, ex, ey, arcW, arcH);
		}
		contentWriter.g2.setColor(color);
		decideStroke(lineType);
		if(stroke != null)
			contentWriter.g2.setStroke(stroke);
		contentWriter.g2.drawRoundRect(sx, sy, ex, ey, arcW, arcH);
		contentWriter.g2.setStroke(contentWriter.defStroke);
	}

	/**
	 * Types 0 to 5 give solid strokes of growing width, and types 6 to 8 give 1.0-wide dash
	 * patterns of drawn and skipped lengths; for example, type 6 alternates 3 units drawn and 3
	 * skipped. Any other value yields null, and callers then keep whatever stroke g2 already has.
	 */
	private void decideStroke(int lineType) {
		if(lineType == 0 || lineType == 1 ||
			lineType == 2 || lineType == 3 ||
			lineType == 4 || lineType == 5) {

			if(lineType == 0)
				stroke = new BasicStroke(0.4f);
			else if(lineType == 1)
				stroke = new BasicStroke(0.7f);
			else if(lineType == 2)
				stroke = new BasicStroke(1.5f);
			else if(lineType == 3)
				stroke = new BasicStroke(2.0f);
			else if(lineType == 4)
				stroke = new BasicStroke(2.5f);
			else
				stroke = new BasicStroke(3.0f);
		}
		else if(lineType == 6) {	// dotted line
			float[] dash1 = {3f, 3f};
			stroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER, 10, dash1 ,0.0f);
		}
		else if(lineType == 7) {	// dashed line
			// Type 7 repeats a 10-unit dash, a 4 gap, a 2 dash and a 4 gap.
			float[] dash = {10f, 4f, 2f, 4f};
			stroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER, 10, dash , 0.0f);
		}
		else if(lineType == 8) {    // dashed dotted line
			// Type 8 is a 10-unit dash followed by two 1.5 dots, each set off by 2.5 gaps.
			float[] dash = {10f, 2.5f, 1.5f, 2.5f, 1.5f, 2.5f};
			stroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER, 10, dash , 0.0f);
		}
		else {
			// invalid line type
			stroke = null;
		}
	}
}

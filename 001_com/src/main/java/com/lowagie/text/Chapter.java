/*
 * A depth-1 Section whose numbering list starts with the given chapter number; the String and
 * Properties constructors wrap their title in a Paragraph and delegate to the first constructor.
 */
package com.lowagie.text;

import java.util.ArrayList;
import java.util.Properties;

public class Chapter extends Section implements TextElementArray {
	public Chapter(Paragraph title, int number)	{
		super(title, 1);
		numbers = new ArrayList();
		numbers.add(new Integer(number));
	}

	public Chapter(String title, int number) {
		this(new Paragraph(title), number);
	}

	public Chapter(Properties attributes, int number) {
		this(new Paragraph(""), number);
		String value;
		// Each attribute read is removed from the caller's map. Indent values get an "f" suffix,
		// which Float.valueOf accepts, so "12.5" parses as 12.5.
		if ((value = (String)attributes.remove("numberdepth")) != null) {
			setNumberDepth(Integer.parseInt(value));
		}
		if ((value = (String)attributes.remove("indent")) != null) {
			setIndentation(Float.valueOf(value + "f").floatValue());
		}
		if ((value = (String)attributes.remove("indentationleft")) != null) {
			setIndentationLeft(Float.valueOf(value + "f").floatValue());
		}
		if ((value = (String)attributes.remove("indentationright")) != null) {
			setIndentationRight(Float.valueOf(value + "f").floatValue());
		}
	}

    public int type() {
		return Element.CHAPTER;
	}

	public static boolean isTag(String tag) {
		return "chapter".equals(tag);
	}
}

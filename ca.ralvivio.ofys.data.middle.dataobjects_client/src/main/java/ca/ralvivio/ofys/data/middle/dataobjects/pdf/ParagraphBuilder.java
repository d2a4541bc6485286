/*
 * Mutable holder of text, font and alignment that builds an iText Paragraph.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.pdf;

import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;

public class ParagraphBuilder {

	public Font font;
	public String text;
	public Integer alignment;
	
	
	public ParagraphBuilder() {
	}
	
	public ParagraphBuilder(String text, Font font, int alignment) {
		this.font = font;
		this.text = text;
		this.alignment = alignment;
	}
	
	/**
	 * A null font or alignment leaves the Paragraph's own default in place, which the no-argument
	 * constructor relies on.
	 */
	public Paragraph build() {
		Paragraph p =new Paragraph(text);
		if (font != null) {
			p.setFont(font);
		}
		if (alignment != null) {
			p.setAlignment(alignment);
		}
		return p;
	}

}

/*
 * Serializable registry note holding a text, an author and a Calendar time, all set through
 * setters.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A free-text note of the immunization registry, with its author and time.
 */
public class XInspqNote implements Serializable {
	private static final long serialVersionUID = 1L;
	private String text;
	private String author;
	/**
	 * Calendar is mutable and the setter stores the caller's instance as is, so later changes to
	 * that instance show through getTime.
	 */
	private Calendar time;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public Calendar getTime() {
		return time;
	}

	public void setTime(Calendar time) {
		this.time = time;
	}

	@Override
	public String toString() {
		// The time is left out of the printed form; only the text and author appear.
		return "XInspqNote [text=" + text + ", author=" + author + "]";
	}
}

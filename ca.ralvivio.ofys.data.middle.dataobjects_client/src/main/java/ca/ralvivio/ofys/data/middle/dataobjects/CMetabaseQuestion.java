/*
 * Serializable question with an integer id and French and English texts; the id comes from an int
 * argument, so getId never returns null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import java.io.Serializable;

public class CMetabaseQuestion implements Serializable{

	private static final long serialVersionUID = 1L;
	public final Integer id;
	public final String question_fr;
	public final String question_en;

	public CMetabaseQuestion(int questionid, String fr, String en) {
		id=questionid;
		question_fr=fr;
		question_en=en;
	}

	public final Integer getId() {
		return id;
	}

	public final String getQuestion_fr() {
		return question_fr;
	}

	public final String getQuestion_en() {
		return question_en;
	}

	
	
}

/*
 * Serializable holder for a generated note tied to an analysis id, with a duration, a note type, a
 * submitted text, three note texts and a creation time. It has getters and setters and no logic.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.ia;

import java.io.Serializable;

public class XIaGeneratedNote implements Serializable {

	private static final long	serialVersionUID	= 1L;
	private		Integer		idIaAnalysis;
	/**
	 * Kept as the name stands; the code attaches no unit or range to it.
	 */
	private		Integer		dureeMin;
	/**
	 * A raw Integer; this class maps it to no enum.
	 */
	private		Integer		noteType;
	private		String		submitted;
	private		String		interNote;
	private		String		gabNote;
	private		String		finalNote;
	private		String		createDatetime;


	public final Integer getIdIaAnalysis() {
		return this.idIaAnalysis;
	}
	public final void setIdIaAnalysis(Integer idIaAnalysis) {
		this.idIaAnalysis = idIaAnalysis;
	}
	public Integer getDureeMin() {
		return this.dureeMin;
	}
	public void setDureeMin(Integer dureeMin) {
		this.dureeMin = dureeMin;
	}
	
	public 	Integer getNoteType() {
		return this.noteType;
	}
	public void setNoteType(Integer noteType) {
		this.noteType = noteType;
	}
	
	public String getSubmitted() {
		return this.submitted;
	}
	public void setSubmitted(String submitted) {
		this.submitted = submitted;
	}
	public final String getInterNote() {
		return this.interNote;
	}
	public final void setInterNote(String interNote) {
		this.interNote = interNote;
	}
	public final String getGabNote() {
		return this.gabNote;
	}
	public final void setGabNote(String gabNote) {
		this.gabNote = gabNote;
	}
	public final String getFinalNote() {
		return this.finalNote;
	}
	public final void setFinalNote(String finalNote) {
		this.finalNote = finalNote;
	}
	public final String getCreateDatetime() {
		return this.createDatetime;
	}
	public final void setCreateDatetime(String createDatetime) {
		this.createDatetime = createDatetime;
	}
	
	/**
	 * Sets only the analysis id; every other field stays null until a setter is called.
	 */
	public XIaGeneratedNote(Integer idIaAnalysis) {
		this.idIaAnalysis = idIaAnalysis;
	}
	/**
	 * The parameter order differs from the field order: createDatetime comes fourth, before
	 * submitted. Two adjacent String arguments passed in the wrong order compile without error and
	 * swap the values silently.
	 */
	public XIaGeneratedNote(Integer idIaAnalysis, Integer dureeMin, Integer noteType,
			String createDatetime, String submitted, String interNote, String gabNote, String finalNote) {
		super();
		this.idIaAnalysis = idIaAnalysis;
		this.dureeMin = dureeMin;
		this.createDatetime = createDatetime;
		this.noteType = noteType;
		this.submitted = submitted;
		this.interNote = interNote;
		this.gabNote = gabNote;
		this.finalNote = finalNote;
	}
	
	

}

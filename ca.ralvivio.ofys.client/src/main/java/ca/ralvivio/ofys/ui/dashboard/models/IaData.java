/*
 * Mutable bean with one getter and one setter per private field, and no checks or defaults. Every
 * field starts null, so a request carries only the fields its caller set. All fields are boxed or
 * references, so an unset value stays distinct from zero or false.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

/**
 * Arguments of the AI calls (IIaAccessor): an audio chunk of a dictation, or a text with its task
 * (XIaTaskToDoType value), language, patient, professional and linked object. Each accessor call
 * posts the fields it needs.
 */
public class IaData {
	/**
	 * setAudio and getAudio hand over the same array, not a copy, so a change made to the array
	 * after setting it is seen by whoever reads it.
	 */
	private byte[] audio;
	private Integer idAudio;
	private Integer chunkNo;
	/**
	 * Null when not set, which is not the same as false.
	 */
	private Boolean isFinalChunk;
	private String lang;
	private String text;
	/**
	 * A plain integer code; nothing here checks it against any range.
	 */
	private Integer taskToDo;
	private Integer idPat;
	private Integer idProf;
	private String sexPat;
	private Integer idLink;
	private Integer idLinkType;

	public byte[] getAudio() {
		return audio;
	}

	public void setAudio(byte[] audio) {
		this.audio = audio;
	}

	public Integer getIdAudio() {
		return idAudio;
	}

	public void setIdAudio(Integer idAudio) {
		this.idAudio = idAudio;
	}

	public Integer getChunkNo() {
		return chunkNo;
	}

	public void setChunkNo(Integer chunkNo) {
		this.chunkNo = chunkNo;
	}

	public Boolean getIsFinalChunk() {
		return isFinalChunk;
	}

	public void setIsFinalChunk(Boolean isFinalChunk) {
		this.isFinalChunk = isFinalChunk;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Integer getTaskToDo() {
		return taskToDo;
	}

	public void setTaskToDo(Integer taskToDo) {
		this.taskToDo = taskToDo;
	}

	public Integer getIdPat() {
		return idPat;
	}

	public void setIdPat(Integer idPat) {
		this.idPat = idPat;
	}

	public Integer getIdProf() {
		return idProf;
	}

	public void setIdProf(Integer idProf) {
		this.idProf = idProf;
	}

	public String getSexPat() {
		return sexPat;
	}

	public void setSexPat(String sexPat) {
		this.sexPat = sexPat;
	}

	public Integer getIdLink() {
		return idLink;
	}

	public void setIdLink(Integer idLink) {
		this.idLink = idLink;
	}

	public Integer getIdLinkType() {
		return idLinkType;
	}

	public void setIdLinkType(Integer idLinkType) {
		this.idLinkType = idLinkType;
	}
}

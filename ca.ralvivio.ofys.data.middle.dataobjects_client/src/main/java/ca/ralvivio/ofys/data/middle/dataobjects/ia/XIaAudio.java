/*
 * Mutable, serializable bean that carries the server's state of one dictation recording. Its three
 * boxed fields start null and are filled through setters, so a reader must treat null as not yet
 * known.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.ia;

import java.io.Serializable;

/**
 * The recording the server builds from the audio chunks sent for a dictation: its id (to send the
 * next chunks and ask for the note), the number of chunks received and whether it is complete.
 * An id of -1 means the chunk was not received.
 */
public class XIaAudio implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer id;
	private Integer chunkCount;
	/**
	 * Boxed Boolean, so null (not reported) is a third state beside true and false.
	 */
	private Boolean isComplete;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getChunkCount() {
		return chunkCount;
	}

	public void setChunkCount(Integer chunkCount) {
		this.chunkCount = chunkCount;
	}

	public Boolean getIsComplete() {
		return isComplete;
	}

	public void setIsComplete(Boolean isComplete) {
		this.isComplete = isComplete;
	}
}

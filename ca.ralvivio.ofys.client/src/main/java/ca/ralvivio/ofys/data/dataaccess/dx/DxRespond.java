/*
 * Serializable holder for one diagnosis search result: its code and its description.
 */
package ca.ralvivio.ofys.data.dataaccess.dx;

import java.io.Serializable;

/**
 * One diagnosis of the DX service search (JSON): its code and its description in the requested
 * language.
 */
public class DxRespond implements Serializable {
	private static final long serialVersionUID = 1L;

	public String code;
	public String description;
}

/*
 * Declares a lookup of DxRespond rows by codes and record limit, and a variant pairing the list
 * with a String.
 */
package ca.ralvivio.ofys.data.dataaccess.dx;

import ca.ralvivio.util1.IPair;

import java.util.List;

public interface IDXAccessor {
	List<DxRespond> list(String codeDiag, String codeIcdProc, String git,String recordsLimit);
	IPair<String,List<DxRespond>> listAsHtml(String codeDiag, String codeIcdProc, String git,String recordsLimit);
}

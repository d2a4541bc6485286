/*
 * Answers dx calls with fixed results and no Application lookup. list returns an immutable empty
 * list and listAsHtml returns null, so callers must handle a null pair.
 */
package ca.ralvivio.ofys.data.dataaccess.service.dx;

import ca.ralvivio.ofys.data.dataaccess.dx.DxRespond;
import ca.ralvivio.util1.IPair;

import java.util.Collections;
import java.util.List;

public class NullDXRespondAccessorClient extends DXRespondAccessorClient {
	@Override
	public List<DxRespond> list(String application, String codeClient, String description, String langue) {return Collections.emptyList();} 
	
	@Override
	public IPair<String, List<DxRespond>> listAsHtml(String application, String codeClient, String description, String langue) {return null;}

}

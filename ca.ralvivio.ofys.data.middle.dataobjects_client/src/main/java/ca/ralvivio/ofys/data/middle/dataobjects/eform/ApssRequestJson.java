/*
 * Bundles a request id, its ETag values, request info, files grouped by key and links already
 * sent.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.eform;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class ApssRequestJson implements Serializable{
	private static final long serialVersionUID = 1L;

	public String ReqReg_Id;
	public String[] ETag; 
	public String infoRequete;
	public HashMap<String,List<ApssFile>> addedFiles;	
	public ArrayList<String> sentAddedLinks;
	
	@Override
	public String toString() {
		// Arrays.toString prints "null" for a null ETag; sentAddedLinks is left out.
		return "ApssRequestJson [ReqReg_Id=" + ReqReg_Id + ", ETag=" + Arrays.toString(ETag) + ", infoRequete="+ infoRequete
				+ ", addedFiles=" + addedFiles + "]";
	}
	
		
}

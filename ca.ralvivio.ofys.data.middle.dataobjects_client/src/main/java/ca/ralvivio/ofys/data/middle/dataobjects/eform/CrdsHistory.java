/*
 * Keeps a request id, ETag values, sent links and a reference number for one CRDS exchange. Unlike
 * the other types here it is not Serializable.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.eform;

import java.util.ArrayList;
import java.util.Arrays;

public class CrdsHistory  {

	private String refNo;
	private String reqId;
	private  String[] etag;
	private ArrayList<String> sentAddedLinks;
	
	@Override
	public String toString() {
		// The reference number is left out, and the links print as a count or "null".
		return "CrdsHistory ["
				+ "reqId=" + reqId + ", "
				+ "etag=" + Arrays.toString(etag) + ", "
				+ "sentAddedLinks.size()=" + (sentAddedLinks == null ? "null" : sentAddedLinks.size())
				+ "]";
	}	
	
	/**
	 * Accessor names differ from field names: getRequestId reads reqId and getCnesstRefNo reads
	 * refNo.
	 */
	public String getRequestId() {
		return reqId;
	}

	public void setRequestId(String requestId) {
		this.reqId = requestId;
	}
	
	public String[] getEtag() {
		return etag;
	}

	public void setEtag(String[] etag) {
		this.etag = etag;
	}

	public ArrayList<String> getSentAddedLinks() {
		return sentAddedLinks;
	}

	public void setSentAddedLinks(ArrayList<String> sentAddedLinks) {
		this.sentAddedLinks = sentAddedLinks;
	}

	public String getCnesstRefNo() {
		return refNo;
	}

	public void setCnesstRefNo(String cnesstRefNo) {
		this.refNo = cnesstRefNo;
	}
	
	
	
}

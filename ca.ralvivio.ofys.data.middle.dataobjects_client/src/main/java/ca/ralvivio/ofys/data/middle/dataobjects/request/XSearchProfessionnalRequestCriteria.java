/*
 * Serializable bundle of search filters for professional requests, with public boxed fields so
 * each filter, including the state, can be left null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.request;

import java.io.Serializable;

public final class XSearchProfessionnalRequestCriteria implements Serializable {
	private static final long serialVersionUID = 1L;

	public Integer idTargetProfessionnal;
	public Integer idAskingProfessionnal;
	public Integer idProfessionnal;
	public Integer idPatient;
	public Boolean sent;
	public Boolean received;
	public Boolean responseReceived;
	public String note;
	public XRequestState state;
}

/*
 * Client-side copy of one laboratory result version, taken field by field from an
 * XLaboResultsText. The compressed text and HL7 byte arrays are assigned, not copied, so their
 * contents are shared with the source. The patient and professional go through their own c
 * factories.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsFlag;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsText;

public class CLaboResultsText {
	
	public Integer id;
	
	public Integer idLabFileName;
	
	public Long entryDatetime;
	
	public String requestTypes;
	
	public String labNo;
	
	public byte[] textValueCompressed;
	
	public byte[] hl7ValueCompressed;

	public CBasePatient patient;
	
	public CBaseProfessionnal professionnal;
	
	public XLaboResultsFlag flag;
	
	/**
	 * A null source leaves every field null instead of failing, while c below returns null.
	 */
	public CLaboResultsText(XLaboResultsText resText) {
		if(resText == null)
			return;
		id = resText.id;
		idLabFileName = resText.idLabFileName;
		entryDatetime = resText.entryDatetime;
		labNo = resText.labNo;
		requestTypes = resText.requestTypes;
		textValueCompressed = resText.textValueCompressed;
		hl7ValueCompressed = resText.hl7ValueCompressed;
		patient = CBasePatient.c(resText.patient);
		professionnal = CBaseProfessionnal.c(resText.professionnal);
		flag = resText.flag;
	}
	
	public static CLaboResultsText c(XLaboResultsText x) {
		if(x == null)
			return null;
		return new CLaboResultsText(x);
	}
}

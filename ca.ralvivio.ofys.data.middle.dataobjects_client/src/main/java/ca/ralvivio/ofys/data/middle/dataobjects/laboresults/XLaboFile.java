/*
 * Holds one lab result file as a serializable record of public fields. These are the file, text,
 * patient and professional ids, display strings with and without the patient, a flag, dates kept
 * as strings, the lab number, professionals, the string arrays ns, abns and veryAbns, the patient,
 * future appointments and waiting entries. Equality, hashing and ordering all go by idFile alone.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.laboresults;

import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XAttenteResultats;

import com.esotericsoftware.kryo.serializers.FieldSerializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * ResultatsLabo
 *
 */
public final class XLaboFile
	implements Serializable, Comparable<XLaboFile>
{
	private static final long serialVersionUID = 6259815403548949473L;

	/**
	 * Kryo's FieldSerializer is told this field is never null, so it writes no null marker. idFile
	 * must be set before serialization and before hashCode, equals or compareTo are used.
	 */
	@FieldSerializer.NotNull
	public Integer idFile;
	
	@FieldSerializer.NotNull
	public Integer idText;
	
	public Integer idPat;
	
	public Integer idLaboProf;
	
	public String req;
	
	public String str;

	public String strWithPat;
	
	public int flag;
	
	public String date;
	
	public String entryDate;
	
	public String labNo;

	public String[] profs;

	public String statsTests;
	
	public String[] ns;
	
	public String[] abns;
	
	public String[] veryAbns;
	
	public boolean hasUnRes;
	
	public XPatient patient;
	
	public List<XAppointment> futurApts;
	
	public List<XAttenteResultats> attente;
	
	public int orderStatus;
	
	public String versionsId;

	/**
	 * Starts the two lists empty, so callers can add to them right away.
	 */
	public XLaboFile()
	{
		this.hasUnRes = false;
		this.futurApts = new ArrayList<XAppointment>();
		this.attente = new ArrayList<XAttenteResultats>();
	}

	@Override
	public int hashCode() {
		// Unboxes idFile, so a null idFile throws NullPointerException; file 12 hashes to 12.
		return this.idFile;
	}

	@Override
	public boolean equals(Object o) {
		if ((o == null) || (!(o instanceof XLaboFile))) {
			return false;
		}
		return this.idFile.equals(((XLaboFile) o).idFile);
	}

	@Override
	public int compareTo(XLaboFile o) {
		// Orders files by ascending idFile, matching equals, so files with the same idFile compare
		// as 0.
		return this.idFile.compareTo(o.idFile);
	}

	public void setPatient(XPatient patient) {
		this.patient = patient;
	}
	
	public static XBaseLaboResultsProfessionnal toXBaseLaboResultsProfessionnal(XLaboFile e) {
		if (e == null) {
			return null;
		}
		XBaseLaboResultsProfessionnal r = new XBaseLaboResultsProfessionnal();
		
		return null;
	}
}

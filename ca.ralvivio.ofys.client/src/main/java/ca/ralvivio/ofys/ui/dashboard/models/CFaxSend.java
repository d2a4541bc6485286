/*
 * Mirrors an XFaxSend as a client-side editable object with public fields, and converts in both
 * directions. init copies each field from the XFaxSend, wraps its patient in a CPatient, and turns
 * a faxId of -1 into null. It also formats the stamp as text, using the preferred date format plus
 * " HH:mm". x() builds a new XFaxSend back from the fields and parses that text with the same
 * pattern, so anything finer than the minute does not survive the round trip. convertc and
 * convertx expose these two directions through the CEditableDataObject contract.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.communication.XFaxSend;
import ca.ralvivio.ofys.data.middle.dataobjects.communication.XFaxStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;

import java.text.ParseException;

import org.apache.commons.lang3.time.FastDateFormat;

public class CFaxSend extends CEditableDataObject {

	private static final long serialVersionUID = 1L;


	public CFaxSend(){

	}

	public CFaxSend(XFaxSend x) {
		init(x);
	}

	public void init(XFaxSend x) {

		// Every call to init replaces uid with whatever Utils.getNewAtomicInteger returns, so
		// reinitialising through convertc resets it too.
		this.uid			 = Utils.getNewAtomicInteger();
		this.className 		 = CFaxSend.class.getSimpleName();

		this.id 					= x.getId();
		this.idPatient 				= x.getIdPatient();
		this.patient 				= x.getPatient() == null ? null : new CPatient((XPatient) x.getPatient());
		this.account 				= x.getAccount();
		this.coverPageFrom 			= x.getCoverPageFrom();
		this.coverPageLangue 		= x.getCoverPageLangue();
		this.coverPageNote 			= x.getCoverPageNote();
		this.coverPageOrganisation 	= x.getCoverPageOrganisation();
		this.coverPageSubject 		= x.getCoverPageSubject();
		this.destination 			= x.getDestination();
		this.document 				= x.getDocument();
		// Both null and -1 are stored as null, and any other id is kept; e.g. -1 becomes null and
		// 42 stays 42.
		this.faxId 					= (x.getFaxId() == null || x.getFaxId() == - 1) ? null : x.getFaxId();
		this.fileName 				= x.getFileName();
		this.idUser 				= x.getIdUser();

		FastDateFormat formatter = FastDateFormat.getInstance(FormatDateProvider.getFormatDate().toString() + " HH:mm");
		this.stamp 							= formatter.format(x.getStamp());

		this.status 				= x.getStatus();
		// statusId caches the numeric value of status, so an XFaxSend with no status makes this
		// line throw.
		this.statusId 				= x.getStatus().getValue();
		this.statusString			= x.getStatusString();
		this.resend 					= x.getResend();
	}

	/**
	 * This is set at declaration and again in init, and both times it holds the simple class name.
	 */
	public  String className = CFaxSend.class.getSimpleName();

	public int uid;

	public Integer 						id;


	public String account;
	public String coverPageLangue;
	public String coverPageFrom;
	public String coverPageOrganisation;
	public String coverPageSubject;
	public String coverPageNote;
	public String destination;
	public String document;
	public String fileName;

	public String stamp;
	public XFaxStatus status;
	public Long faxId;

	public int  statusId;
	public String statusString;
	public Boolean withCoverPage;
	public String viewerUrl;
	public String user;

	public CPatient patient;
	public Integer idPatient;
	public Integer idUser;
	public byte[] picture;
	public short resend;

	/**
	 * Returns "" for a null or empty fileName. Otherwise each whitespace character or slash
	 * becomes an underscore, e.g. "scan 1/2.pdf" gives "scan_1_2.pdf". x() uses the raw field
	 * instead.
	 */
	public String getFileName() {
		String res ="";
		if (this.fileName != null && !this.fileName.equals("")) {
			res += this.fileName.replaceAll("[\\s \\/]", "_");
		}
		return res;
	}

	/**
	 * Copies the fields back into a fresh XFaxSend. patient, statusId, withCoverPage, viewerUrl,
	 * user and picture are not carried over.
	 */
	public XFaxSend x() {
		XFaxSend x = new XFaxSend();

		x.setId( id);
		x.setIdPatient( idPatient);
		x.setAccount( account);
		x.setCoverPageFrom( coverPageFrom);
		x.setCoverPageLangue( coverPageLangue);
		x.setCoverPageNote( coverPageNote);
		x.setCoverPageOrganisation( coverPageOrganisation);
		x.setCoverPageSubject( coverPageSubject);
		x.setDestination( destination);
		x.setDocument( document);
		x.setFaxId( faxId);
		x.setFileName( fileName);
		x.setIdUser( idUser);
		// A stamp that fails to parse only prints a stack trace. setStamp is then skipped, and the
		// rest of the copy still runs.
		try {
			x.setStamp(FastDateFormat.getInstance(FormatDateProvider.getFormatDate().toString() + " HH:mm").parse(stamp));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		x.setStatus( status);
		x.setStatusString( statusString);
		x.setResend( resend);

		return x;
	}

	/**
	 * Casts the argument to XFaxSend, so another type throws ClassCastException. It then
	 * reinitialises this same object in place instead of creating a new one.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> CEditableDataObject convertc(T type) {
		XFaxSend x = XFaxSend.class.cast(type);
		init(x);
		return this;
	}

	@Override
	public XFaxSend convertx() {
		return x();
	}

}

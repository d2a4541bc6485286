/*
 * Holds one patient's IA record on the client side as an editable data object that mirrors
 * XIaData. Values come in through the XIaData constructor, init or convertc, and each of these
 * copies the fields through init. Values go out through the static x method, which builds a new
 * XIaData from the getters. In both directions dateCreated maps to and from createDatetime, and
 * every other property keeps its name.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.IA_LINK_TYPE;
import ca.ralvivio.ofys.data.middle.dataobjects.IA_QUALITY_STATUS;
import ca.ralvivio.ofys.data.middle.dataobjects.ia.XIaData;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;

import java.io.Serializable;

public class CIaData extends CEditableDataObject implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Lists the seven data properties held below under this class's field names, so it says
	 * dateCreated rather than createDatetime.
	 */
	public static String[] fields = {
		"id",
		"idPatient",
		"note",
		"idLink",
		"linkType",		//type du lien
		"qualityStatus",
		"dateCreated"
	};
	
	public String className = CIaData.class.getSimpleName();
	public Integer id;
	public String note;
	public String dateCreated;
	public IA_LINK_TYPE linkType;
	public Integer idLink;
	public Integer idPatient;
	public IA_QUALITY_STATUS qualityStatus;
	
	public CIaData(){
		
	}
	
	public CIaData(XIaData iaEncData){
		super(iaEncData);
		init(iaEncData);
	}
	
	public final Integer getId() {
		return id;
	}
	public final void setId(Integer id) {
		this.id = id;
	}
	
	public final String getNote() {
		return note;
	}
	public final void setNote(String note) {
		this.note = note;
	}
	
	public final String getDateCreated() {
		return dateCreated;
	}
	public final void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public final IA_LINK_TYPE getLinkType() {
		return linkType;
	}

	public final void setLinkType(IA_LINK_TYPE linkType) {
		this.linkType = linkType;
	}

	public final Integer getIdLink() {
		return idLink;
	}

	public final void setIdLink(Integer idLink) {
		this.idLink = idLink;
	}

	public final Integer getIdPatient() {
		return idPatient;
	}

	public final void setIdPatient(Integer idPatient) {
		this.idPatient = idPatient;
	}

	public final IA_QUALITY_STATUS getQualityStatus() {
		return qualityStatus;
	}

	public final void setQualityStatus(IA_QUALITY_STATUS qualityStatus) {
		this.qualityStatus = qualityStatus;
	}

	/**
	 * Calls super.init first so the base object takes its share of x. It then resets className and
	 * copies the seven values from the getters.
	 */
	public void init(XIaData x){
		super.init(x);
		className = CIaData.class.getSimpleName();
		id = x.getId();
		note = x.getNote();
		dateCreated = x.getCreateDatetime();
		linkType = x.getLinkType();
		idLink = x.getIdLink();
		idPatient = x.getIdPatient();
		qualityStatus = x.getQualityStatus();
	}
	
	@Override
	public <T>CEditableDataObject convertc(T type) {
		// Class.cast throws ClassCastException when type is not an XIaData, while null passes the
		// cast and goes on to init. On success this object is filled in place and returned, not
		// copied.
		XIaData x = XIaData.class.cast(type);
		init(x);
		return this;
	}

	@Override
	public <T>T convertx() {
		return null;
	}
	
	/**
	 * Returns null for a null argument. Otherwise it sets only the seven data fields on a new
	 * XIaData, so className and anything held by the base class are not carried over.
	 */
	public static XIaData x(CIaData y){
		if(y != null){
			XIaData x = new XIaData();
			x.id = y.getId();
			x.note = y.getNote();
			x.createDatetime = y.getDateCreated();
			x.linkType = y.getLinkType();
			x.idLink = y.getIdLink();
			x.idPatient = y.getIdPatient();
			x.qualityStatus = y.getQualityStatus();
			
			return x;
		}
		return null;
	}
}

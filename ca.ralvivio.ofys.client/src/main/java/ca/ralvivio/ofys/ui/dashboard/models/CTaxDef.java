/*
 * Mirrors an XTaxeDef tax definition for editing on the client: its code, debut and fin texts, a
 * deleted flag, a creation time and a list of CTaxeDefData rows. init and convertc fill it from an
 * XTaxeDef, and convertx builds a new XTaxeDef from the current fields. The row list is converted
 * in both directions through CEditableDataObjectList.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XTaxeDef;

import java.util.List;

public class CTaxDef extends CEditableDataObject {

	private static final long serialVersionUID = 1L;

	public Integer id;
	public String code;
	public String debut;
	public String fin;
	public Boolean isDeleted;
	public Long createdDatetime;

	/**
	 * Starts as an empty list, but init sets it to null when the XTaxeDef has no list, so callers
	 * must allow for null after init.
	 */
	public CEditableDataObjectList<CTaxeDefData> lstTaxeDefData = new CEditableDataObjectList<>();

	public Integer getId(){
		return this.id;
	}

	public void setId(final Integer id){
		this.id = id;
	}

	public String getCode(){
		return this.code;
	}

	public void setCode(final String code){
		this.code = code;
	}

	public String getDebut(){
		return this.debut;
	}

	public void setDebut(final String debut){
		this.debut = debut;
	}

	public String getFin(){
		return this.fin;
	}

	public void setFin(final String fin){
		this.fin = fin;
	}

	public Boolean getIsDeleted(){
		return this.isDeleted;
	}

	public void setIsDeleted(final Boolean isDeleted){
		this.isDeleted = isDeleted;
	}

	public Long getCreatedDatetime(){
		return this.createdDatetime;
	}

	public void setCreatedDatetime(final Long createdDatetime){
		this.createdDatetime = createdDatetime;
	}

	public CEditableDataObjectList<CTaxeDefData> getLstTaxeDefData(){
		return this.lstTaxeDefData;
	}

	public void setLstTaxeDefData(final CEditableDataObjectList<CTaxeDefData> lstTaxeDefData){
		this.lstTaxeDefData = lstTaxeDefData;
	}

	public void init(final XTaxeDef x){
		super.init(x);
		this.id = x.id;
		this.code = x.code;
		this.debut = x.debut;
		this.fin = x.fin;
		this.isDeleted = x.isDeleted;
		this.createdDatetime = x.createdDatetime;
		// The raw List cast lets the XTaxeDef rows be handed to CEditableDataObjectList, which is
		// told to build CTaxeDefData elements from them.
		this.lstTaxeDefData = x.lstTaxeDefData == null ? null : new CEditableDataObjectList<CTaxeDefData>((List) x.lstTaxeDefData, CTaxeDefData.class);
	}

	@Override
	public <T> CEditableDataObject convertc(final T type){
		// Any object that is not an XTaxeDef makes Class.cast throw ClassCastException before init
		// runs.
		final XTaxeDef x = XTaxeDef.class.cast(type);
		this.init(x);
		return this;
	}

	@Override
	public XTaxeDef convertx(){
		XTaxeDef x = new XTaxeDef();
		super.x(x);
		x.id = this.id;
		x.code = this.code;
		x.debut = this.debut;
		x.fin = this.fin;
		x.isDeleted = this.isDeleted;
		x.createdDatetime = this.createdDatetime;
		// When the list is null, setLstTaxeDefData is skipped and the new XTaxeDef keeps whatever
		// list its own constructor gave it.
		if(this.lstTaxeDefData != null)
			x.setLstTaxeDefData(CEditableDataObjectList.x(this.lstTaxeDefData));
		return x;
	}

}

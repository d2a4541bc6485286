/*
 * Client-side copy of an identifier type: init fills the fields from an XBaseIdentifierType, and x
 * builds a new one from them. convertc and convertx go through init and x.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XBaseIdentifierType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;

public class CBaseIdentifierType extends CEditableDataObject {

    private static final long serialVersionUID = 1L;

    public static String type = "identifierType";

    public Integer id;
    public String name;
    public Boolean isDeleted;
    public Boolean printWithRecordNumber;

    public CBaseIdentifierType() {
    }

    public CBaseIdentifierType(XBaseIdentifierType baseIdentifierType) {
        init(baseIdentifierType);
    }

    public void init(XBaseIdentifierType baseIdentifierType) {
        super.init(baseIdentifierType);
    	this.id = baseIdentifierType.getId();
        this.name = baseIdentifierType.getName();
        this.isDeleted = baseIdentifierType.getIsDeleted();
        this.printWithRecordNumber = baseIdentifierType.getPrintWithRecordNumber();
        // After super.init, modificationStatus and version are set again from the source;
        // modificationStatus is kept as the string form of the source status, so a null status
        // throws here.
        this.modificationStatus = baseIdentifierType.getModificationStatus().toString();
        this.version = baseIdentifierType.getVersion();
    }

    public static CBaseIdentifierType c(XBaseIdentifierType x) {
        return x == null ? null : new CBaseIdentifierType(x);
    }

    public XBaseIdentifierType x() {
        final XBaseIdentifierType x = new XBaseIdentifierType();
        super.x(x);

        // Inherited state comes from super.x; only the four type fields are copied here.
        x.id=id;
        x.name=name ;
        x.isDeleted=isDeleted;
        x.printWithRecordNumber=printWithRecordNumber;
        
        return x;
    }
    
    @Override
	public <T> CEditableDataObject convertc(T type) {
		// Any type other than XBaseIdentifierType fails the cast with ClassCastException.
		XBaseIdentifierType x = XBaseIdentifierType.class.cast(type);
		init(x);
		return this;
	}

	@Override
	public XBaseIdentifierType convertx() {
		return x();
	}



}

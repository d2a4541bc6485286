/*
 * Holds a string payload, a clazz string and a patient id, plus an id, an anchor id and an author
 * id, each with a getter and setter. The constructor fills only the first three. clone builds a
 * new instance through that constructor, then copies the other three ids across, so the copy
 * refers to the same Integer and String objects as the original.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.notification;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;

public class DataObject implements IDataObject {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private Integer idAnchor;
    private Integer idAuthor;
    private Integer idPatient;
    private String clazz;
    private String object;

    /**
     * id, idAnchor and idAuthor stay null after this constructor until their setters are called.
     */
    public DataObject(String object, String clazz, Integer idPatient) {
	this.object = object;
	this.clazz = clazz;
	this.idPatient = idPatient;
    }

    @Override
    public Integer getId() {
	return this.id;
    }

    @Override
    public void setId(Integer id) {
	this.id = id;
    }

    public Integer getIdAnchor() {
	return idAnchor;
    }

    public void setIdAnchor(Integer idAnchor) {
	this.idAnchor = idAnchor;
    }

    public Integer getIdAuthor() {
	return idAuthor;
    }

    public void setIdAuthor(Integer idAuthor) {
	this.idAuthor = idAuthor;
    }

    public Integer getIdPatient() {
	return idPatient;
    }

    public void setIdPatient(Integer idPatient) {
	this.idPatient = idPatient;
    }

    public String getClazz() {
	return clazz;
    }

    public String getObject() {
	return object;
    }

    public void setObject(String object) {
	this.object = object;
    }

    public void setClazz(String clazz) {
	this.clazz = clazz;
    }

    /**
     * Required by IDataObject but empty, so calling it changes no state.
     */
    @Override
    @Deprecated
    public void initialize() {
    }

    @Override
    public Object clone() {
	// The copy is rebuilt through the constructor from object, clazz and idPatient, then given the
	// same id, anchor id and author id.
	DataObject o = new DataObject(this.getObject(), this.getClazz(), this.getIdPatient());
	o.setId(getId());
	o.setIdAnchor(getIdAnchor());
	o.setIdAuthor(getIdAuthor());
	return o;
    }

}

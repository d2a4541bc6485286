/*
 * Editable data object pairing an id and an idSuiviPrev with a reminder text. Every setter, setId
 * included, marks the object updated through setUpdated.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.preferences;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

import com.esotericsoftware.kryo.serializers.FieldSerializer;

public final class XClientSuiviPrevText extends EditableDataObject {

	private static final long serialVersionUID = 1L;
	public Integer id;
	/**
	 * Kryo's NotNull tells FieldSerializer to write this field without a null marker, so it must
	 * hold a value whenever the object is serialized with Kryo.
	 */
	@FieldSerializer.NotNull
	public Integer idSuiviPrev;
	public String rappelAutoText;
	
	@Override
	public Integer getId() {
		return this.id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
		this.setUpdated();
	}

	public final Integer getIdSuiviPrev() {
		return idSuiviPrev;
	}
	public final void setIdSuiviPrev(Integer idSuiviPer) {
		this.idSuiviPrev = idSuiviPer;
		this.setUpdated();
	}
	public final String getRappelAutoText() {
		return rappelAutoText;
	}
	public final void setRappelAutoText(String note) {
		this.rappelAutoText = note;
		this.setUpdated();
	}
	

}

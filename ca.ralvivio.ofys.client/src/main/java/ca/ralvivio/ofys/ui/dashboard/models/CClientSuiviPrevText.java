/*
 * Client-side, editable copy of an XClientSuiviPrevText with an id, an idSuiviPrev and an
 * automatic reminder text. init reads these in, x writes them to a new object, and convertc and
 * convertx wrap those two.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XClientSuiviPrevText;

import com.esotericsoftware.kryo.serializers.FieldSerializer;

public final class CClientSuiviPrevText extends CEditableDataObject {

	private static final long serialVersionUID = 1L;

	public static String type = "suiviPrev";

	public Integer id;

	/**
	 * Kryo's FieldSerializer writes this field without a null marker, so it needs a value whenever
	 * the object goes through Kryo.
	 */
	@FieldSerializer.NotNull
	public Integer idSuiviPrev;

	public String rappelAutoText;

	public CClientSuiviPrevText(XClientSuiviPrevText site) {
		init(site);
	}

	private void init(XClientSuiviPrevText x) {
		// A null source returns before super.init and leaves the fields unset, so both the
		// constructor and convertc accept null without throwing.
		if (x == null) {
			return;
		}

		super.init(x);

		id = x.getId();
		idSuiviPrev = x.getIdSuiviPrev();
		rappelAutoText = x.getRappelAutoText();

	}

	public XClientSuiviPrevText x() {
		XClientSuiviPrevText x = new XClientSuiviPrevText();

		super.x(x);

		x.id = id;
		x.idSuiviPrev = idSuiviPrev;
		x.rappelAutoText = rappelAutoText;

		return x;
	}

	/**
	 * Null-safe factory: null in gives null out instead of an empty object.
	 */
	public static CClientSuiviPrevText c(XClientSuiviPrevText x) {
		return x == null ? null : new CClientSuiviPrevText(x);
	}

	@Override
	public <T> CEditableDataObject convertc(T type) {
		XClientSuiviPrevText x = XClientSuiviPrevText.class.cast(type);
		init(x);

		return this;
	}

	@Override
	public XClientSuiviPrevText convertx() {
		return x();
	}


}

/*
 * Copies user preferences between the server object XUserPreferences and a web-client form, in
 * both directions. init copies each field from the server object, and x() builds a fresh server
 * object from the current fields. Both run the matching CEditableDataObject step first, so the
 * base editable state moves with the preferences. The DSQ preferences are the only nested object
 * that is converted rather than shared. convertc and convertx are the generic entry points of the
 * CEditableDataObject contract, and they delegate to init and x().
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescriptionDrugNameFormat;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XUserPreferences;

/**
 * Editable web-client copy of XUserPreferences: init reads the preferences field for field, x()
 * builds a new XUserPreferences from them (the DSQ preferences through CDsqUserPreferences).
 */
public class CUserPreferences extends CEditableDataObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed types let a preference be absent: a null copied from the server object stays null on
	 * the way back.
	 */
	public Integer id;
	public Integer sizeDossierView;
	public Integer prescriptionAutoPrint;
	/**
	 * The color arrays are assigned, not copied, in both init and x(). This object and the server
	 * object it came from or produced therefore share the same int arrays, and changing an element
	 * in one changes it in the other.
	 */
	public int[] buttonBackgroundColor;
	public int[] buttonForegroundColor;
	public int[] textboxBackgroundColor;
	public int[] labelForegroundColor;
	public int[] buttonBackgroundColorEnabled;
	public int[] buttonForegroundColorEnabled;
	public Integer printTextSize;
	public Integer printTextTitleSize;
	public Integer textSize;
	public Integer textTitleSize;
	public Integer isAdvancedUser;
	public Boolean isAdvisorActivated;
	/**
	 * The drug name formats are passed by reference between this object and the server object, not
	 * copied.
	 */
	public XPrescriptionDrugNameFormat drugNameFormatSummary;
	public XPrescriptionDrugNameFormat drugNameFormatDetail;
	public Boolean showDuplicatedRx;
	public Integer alertLevelToShow;
	public Boolean showAlertAllergies;
	public Boolean showAlertCrossAllergies;
	public Boolean showAlertTherapeuticDuplication;
	public Boolean showAllergiesNotFound;
	public Boolean showDrugsNotFound;
	public Boolean showIntolerancesNotFound;
	public Boolean aiEnabled;
	/**
	 * Sixteen numbered text fields, 5 through 20, each copied by name in init and in x().
	 */
	public String courrielDossier5;
	public String courrielDossier6;
	public String courrielDossier7;
	public String courrielDossier8;
	public String courrielDossier9;
	public String courrielDossier10;
	public String courrielDossier11;
	public String courrielDossier12;
	public String courrielDossier13;
	public String courrielDossier14;
	public String courrielDossier15;
	public String courrielDossier16;
	public String courrielDossier17;
	public String courrielDossier18;
	public String courrielDossier19;
	public String courrielDossier20;
	public String crdsSearch;
	public String sofiaAuthToken;
	/**
	 * Kept as its own web-client object: init builds it from x.dsqPreferences, and x() converts it
	 * back with convertx.
	 */
	public CDsqUserPreferences dsqPreferences;

	/**
	 * Leaves every field null. Calling x() on such an object gives a server object with null
	 * fields and no DSQ preferences.
	 */
	public CUserPreferences() {
	}

	/**
	 * Same as calling init on a new object.
	 */
	public CUserPreferences(XUserPreferences x) {
		init(x);
	}

	/**
	 * Every field must be listed both here and in x(); a field added to only one of them is
	 * dropped on that side of the round trip. super.init runs first, so the base state is set
	 * before the preference fields.
	 */
	public void init(XUserPreferences x) {
		super.init(x);
		this.id = x.id;
		this.sizeDossierView = x.sizeDossierView;
		this.prescriptionAutoPrint = x.prescriptionAutoPrint;
		this.buttonBackgroundColor = x.buttonBackgroundColor;
		this.buttonForegroundColor = x.buttonForegroundColor;
		this.textboxBackgroundColor = x.textboxBackgroundColor;
		this.labelForegroundColor = x.labelForegroundColor;
		this.buttonBackgroundColorEnabled = x.buttonBackgroundColorEnabled;
		this.buttonForegroundColorEnabled = x.buttonForegroundColorEnabled;
		this.printTextSize = x.printTextSize;
		this.printTextTitleSize = x.printTextTitleSize;
		this.textSize = x.textSize;
		this.textTitleSize = x.textTitleSize;
		this.isAdvancedUser = x.isAdvancedUser;
		this.isAdvisorActivated = x.isAdvisorActivated;
		this.drugNameFormatSummary = x.drugNameFormatSummary;
		this.drugNameFormatDetail = x.drugNameFormatDetail;
		this.showDuplicatedRx = x.showDuplicatedRx;
		this.alertLevelToShow = x.alertLevelToShow;
		this.showAlertAllergies = x.showAlertAllergies;
		this.showAlertCrossAllergies = x.showAlertCrossAllergies;
		this.showAlertTherapeuticDuplication = x.showAlertTherapeuticDuplication;
		this.showAllergiesNotFound = x.showAllergiesNotFound;
		this.showDrugsNotFound = x.showDrugsNotFound;
		this.showIntolerancesNotFound = x.showIntolerancesNotFound;
		this.aiEnabled = x.aiEnabled;
		this.courrielDossier5 = x.courrielDossier5;
		this.courrielDossier6 = x.courrielDossier6;
		this.courrielDossier7 = x.courrielDossier7;
		this.courrielDossier8 = x.courrielDossier8;
		this.courrielDossier9 = x.courrielDossier9;
		this.courrielDossier10 = x.courrielDossier10;
		this.courrielDossier11 = x.courrielDossier11;
		this.courrielDossier12 = x.courrielDossier12;
		this.courrielDossier13 = x.courrielDossier13;
		this.courrielDossier14 = x.courrielDossier14;
		this.courrielDossier15 = x.courrielDossier15;
		this.courrielDossier16 = x.courrielDossier16;
		this.courrielDossier17 = x.courrielDossier17;
		this.courrielDossier18 = x.courrielDossier18;
		this.courrielDossier19 = x.courrielDossier19;
		this.courrielDossier20 = x.courrielDossier20;
		this.crdsSearch = x.crdsSearch;
		this.sofiaAuthToken = x.sofiaAuthToken;
		// A null DSQ object stays null. Otherwise a new CDsqUserPreferences is built and filled,
		// so this field never holds the server's DSQ object itself.
		if (x.dsqPreferences != null) {
			this.dsqPreferences = new CDsqUserPreferences();
			this.dsqPreferences.init(x.dsqPreferences);
		} else {
			this.dsqPreferences = null;
		}
	}

	/**
	 * Returns a new XUserPreferences on every call: two calls give two distinct server objects
	 * with the same values, sharing the same color arrays.
	 */
	public XUserPreferences x() {
		XUserPreferences x = new XUserPreferences();
		// Copies the base editable state into the new object before the preference fields.
		super.x(x);
		x.id = this.id;
		x.sizeDossierView = this.sizeDossierView;
		x.prescriptionAutoPrint = this.prescriptionAutoPrint;
		x.buttonBackgroundColor = this.buttonBackgroundColor;
		x.buttonForegroundColor = this.buttonForegroundColor;
		x.textboxBackgroundColor = this.textboxBackgroundColor;
		x.labelForegroundColor = this.labelForegroundColor;
		x.buttonBackgroundColorEnabled = this.buttonBackgroundColorEnabled;
		x.buttonForegroundColorEnabled = this.buttonForegroundColorEnabled;
		x.printTextSize = this.printTextSize;
		x.printTextTitleSize = this.printTextTitleSize;
		x.textSize = this.textSize;
		x.textTitleSize = this.textTitleSize;
		x.isAdvancedUser = this.isAdvancedUser;
		x.isAdvisorActivated = this.isAdvisorActivated;
		x.drugNameFormatSummary = this.drugNameFormatSummary;
		x.drugNameFormatDetail = this.drugNameFormatDetail;
		x.showDuplicatedRx = this.showDuplicatedRx;
		x.alertLevelToShow = this.alertLevelToShow;
		x.showAlertAllergies = this.showAlertAllergies;
		x.showAlertCrossAllergies = this.showAlertCrossAllergies;
		x.showAlertTherapeuticDuplication = this.showAlertTherapeuticDuplication;
		x.showAllergiesNotFound = this.showAllergiesNotFound;
		x.showDrugsNotFound = this.showDrugsNotFound;
		x.showIntolerancesNotFound = this.showIntolerancesNotFound;
		x.aiEnabled = this.aiEnabled;
		x.courrielDossier5 = this.courrielDossier5;
		x.courrielDossier6 = this.courrielDossier6;
		x.courrielDossier7 = this.courrielDossier7;
		x.courrielDossier8 = this.courrielDossier8;
		x.courrielDossier9 = this.courrielDossier9;
		x.courrielDossier10 = this.courrielDossier10;
		x.courrielDossier11 = this.courrielDossier11;
		x.courrielDossier12 = this.courrielDossier12;
		x.courrielDossier13 = this.courrielDossier13;
		x.courrielDossier14 = this.courrielDossier14;
		x.courrielDossier15 = this.courrielDossier15;
		x.courrielDossier16 = this.courrielDossier16;
		x.courrielDossier17 = this.courrielDossier17;
		x.courrielDossier18 = this.courrielDossier18;
		x.courrielDossier19 = this.courrielDossier19;
		x.courrielDossier20 = this.courrielDossier20;
		x.crdsSearch = this.crdsSearch;
		x.sofiaAuthToken = this.sofiaAuthToken;
		// Null maps to null; otherwise the DSQ web object converts itself, mirroring the null
		// check in init.
		x.dsqPreferences = this.dsqPreferences == null ? null : this.dsqPreferences.convertx();
		return x;
	}

	/**
	 * Reinitialises this object from type and returns this object, not a copy. A type that is not
	 * an XUserPreferences throws ClassCastException from the cast.
	 */
	@Override
	public <T> CEditableDataObject convertc(T type) {
		init(XUserPreferences.class.cast(type));
		return this;
	}

	/**
	 * Same as x(): a new server object built from the current fields.
	 */
	@Override
	public XUserPreferences convertx() {
		return x();
	}
}

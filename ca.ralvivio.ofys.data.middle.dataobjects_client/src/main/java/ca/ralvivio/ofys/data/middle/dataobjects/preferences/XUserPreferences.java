/*
 * Holds one user's display, printing and alert-filtering preferences as an editable data object
 * and serializes it with Kryo in a fixed field order. Most setters store the value and then call
 * setUpdated from EditableDataObject, and isDirty also reports changes inside the nested
 * dsqPreferences. write and read must visit the fields in the same order, with the nested
 * preferences and then the superclass state at the end. shouldShowAlert turns an alert's type, the
 * user's threshold and the show flags into a level from 0 to 2. hasSomethingToShow uses that
 * level, plus the not-found lists, to decide whether an alert result has anything to display.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.preferences;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescriptionDrugNameFormat;
import ca.ralvivio.ofys.data.middle.dataobjects.sxapi.XAlertAndNotFound;
import ca.ralvivio.ofys.data.middle.dataobjects.sxapi.XAlertItem;
import ca.ralvivio.ofys.data.middle.dataobjects.sxapi.XAllergyItem;
import ca.ralvivio.ofys.data.middle.dataobjects.sxapi.XDrugItem;
import ca.ralvivio.ofys.data.middle.dataobjects.sxapi.XIntoleranceItem;
import ca.ralvivio.ofys.util.MiscUtil;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.List;

public final class XUserPreferences extends EditableDataObject implements KryoSerializable
{
	/**
	 * write and read never consult this value; the Kryo format is defined only by the order of
	 * fields in those two methods.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Identity key: when non-null, equals and hashCode depend on it alone. write unboxes it for
	 * writeInt, so it must be set before serializing, since unboxing a null Integer throws
	 * NullPointerException.
	 */
	public Integer id;
	
	public Integer sizeDossierView;

	public Integer prescriptionAutoPrint;
	/**
	 * Each colour array is packed by MiscUtil into one int on write and rebuilt from that int on
	 * read; clone copies these arrays element by element so a copy never shares them.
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
	public XPrescriptionDrugNameFormat drugNameFormatSummary;
	public XPrescriptionDrugNameFormat drugNameFormatDetail;
	public Boolean showDuplicatedRx;
	/**
	 * Threshold for alert types 1 to 5 in shouldShowAlert: a type is shown when this value is at
	 * least the type number, and null means no limit.
	 */
	public Integer alertLevelToShow;
	
	/**
	 * These show flags treat null as show in shouldShowAlert, in hasSomethingToShow and on write;
	 * only an explicit FALSE hides.
	 */
	public Boolean showAlertAllergies;
	public Boolean showAlertCrossAllergies;
	public Boolean showAlertTherapeuticDuplication;
	public Boolean showAllergiesNotFound;
	public Boolean showDrugsNotFound;
	public Boolean showIntolerancesNotFound;
	public Boolean aiEnabled;
	
	/**
	 * Written through writeObjectOrNull, cloned in clone, and consulted by isDirty, so edits
	 * inside it make this object dirty as well.
	 */
	public XDsqUserPreferences dsqPreferences;
	
	/**
	 * Optional strings, each serialized as a presence byte (0 for null, 1 otherwise) followed by
	 * the text, from 5 up to 20 in declaration order.
	 */
	public String 
	courrielDossier5,
	courrielDossier6,
	courrielDossier7,
	courrielDossier8,
	courrielDossier9,
	courrielDossier10,
	courrielDossier11,
	courrielDossier12,
	courrielDossier13,
	courrielDossier14,
	courrielDossier15,
	courrielDossier16,
	courrielDossier17,
	courrielDossier18,
	courrielDossier19,
	courrielDossier20;
	public String crdsSearch;
	public String sofiaAuthToken;
	
	
	/**
	 * Produces the exact byte sequence that read consumes; adding, removing or reordering a field
	 * here without the matching change in read shifts every later field.
	 */
	@Override
    public void write(Kryo kryo, Output out)
    {
		// Passing true selects Kryo's variable-length encoding tuned for non-negative values, so
		// small ids take one byte while negative ids take the maximum of five.
		out.writeInt(id, true);
		// Each of these small integers is narrowed to a single byte by MiscUtil, and read expects
		// exactly one byte for each in the same order.
		out.writeByte(MiscUtil.fromIntToByte(this.sizeDossierView));
		out.writeByte(MiscUtil.fromIntToByte(this.prescriptionAutoPrint));	
		// Each colour array becomes one variable-length int; read decodes them with
		// transfertIntToIntegerArray in this same order.
		out.writeInt(MiscUtil.transfertIntegerArrayToInteger(this.buttonBackgroundColor), true);
		out.writeInt(MiscUtil.transfertIntegerArrayToInteger(this.buttonForegroundColor), true);
		out.writeInt(MiscUtil.transfertIntegerArrayToInteger(this.textboxBackgroundColor), true);
		out.writeInt(MiscUtil.transfertIntegerArrayToInteger(this.labelForegroundColor), true);
		out.writeInt(MiscUtil.transfertIntegerArrayToInteger(this.buttonBackgroundColorEnabled), true);
		out.writeInt(MiscUtil.transfertIntegerArrayToInteger(this.buttonForegroundColorEnabled), true);
		
		out.writeByte(MiscUtil.fromIntToByte(printTextSize));
		out.writeByte(MiscUtil.fromIntToByte(printTextTitleSize));
		out.writeByte(MiscUtil.fromIntToByte(textSize));
		out.writeByte(MiscUtil.fromIntToByte(textTitleSize));
		out.writeByte(MiscUtil.fromIntToByte(isAdvancedUser));
		// A null Boolean is written as false, except the show flags below, where null means show
		// and is written as true; after a round trip no flag in this block reads back as null.
		out.writeBoolean(Boolean.TRUE.equals(isAdvisorActivated));
		// A null format is replaced on the wire by a default, GENERIC for the summary and
		// GENERIC_AND_COMMERCIAL for the detail, and read rebuilds both through
		// XPrescriptionDrugNameFormat.from, so a null comes back as that default's value.
		out.writeByte(drugNameFormatSummary == null ? 
				XPrescriptionDrugNameFormat.GENERIC.getValue() : 
					drugNameFormatSummary.getValue());
		out.writeByte(drugNameFormatDetail == null ? 
				XPrescriptionDrugNameFormat.GENERIC_AND_COMMERCIAL.getValue() :
				drugNameFormatDetail.getValue());
		out.writeBoolean(Boolean.TRUE.equals(showDuplicatedRx));
		out.writeByte(MiscUtil.fromInt(alertLevelToShow));
		out.writeBoolean(!Boolean.FALSE.equals(showAlertAllergies));
		out.writeBoolean(!Boolean.FALSE.equals(showAlertCrossAllergies));
		out.writeBoolean(!Boolean.FALSE.equals(showAlertTherapeuticDuplication));
		out.writeBoolean(!Boolean.FALSE.equals(showAllergiesNotFound));
		out.writeBoolean(!Boolean.FALSE.equals(showDrugsNotFound));
		out.writeBoolean(!Boolean.FALSE.equals(showIntolerancesNotFound));
		out.writeBoolean(Boolean.TRUE.equals(aiEnabled));
		// Presence byte, then the string only when present; any new optional string needs the same
		// pair here and a matching line in read at the same position.
		if (courrielDossier5 == null){
			out.writeByte(0);
		} else {
			out.writeByte(1);
			out.writeString(courrielDossier5);
		}

		if (courrielDossier6 == null){
			out.writeByte(0);
		} else {
			out.writeByte(1);
			out.writeString(courrielDossier6);
		}

		if (courrielDossier7 == null){
			out.writeByte(0);
		} else {
			out.writeByte(1);
			out.writeString(courrielDossier7);
		}

		if (courrielDossier8 == null){
			out.writeByte(0);
		} else {
			out.writeByte(1);
			out.writeString(courrielDossier8);
		}

		if (courrielDossier9 == null){
			out.writeByte(0);
		} else {
			out.writeByte(1);
			out.writeString(courrielDossier9);
		}

		if (courrielDossier10 == null){
			out.writeByte(0);
		} else {
			out.writeByte(1);
			out.writeString(courrielDossier10);
		}

		if (courrielDossier11 == null){
			out.writeByte(0);
		} else {
			out.writeByte(1);
			out.writeString(courrielDossier11);
		}

		if (courrielDossier12 == null){
			out.writeByte(0);
		} else {
			out.writeByte(1);
			out.writeString(courrielDossier12);
		}

		if (courrielDossier13 == null){
			out.writeByte(0);
		} else {
			out.writeByte(1);
			out.writeString(courrielDossier13);
		}

		if (courrielDossier14 == null){
			out.writeByte(0);
		} else {
			out.writeByte(1);
			out.writeString(courrielDossier14);
		}

		if (courrielDossier15 == null){
			out.writeByte(0);
		} else {
			out.writeByte(1);
			out.writeString(courrielDossier15);
		}

		if (courrielDossier16 == null){
			out.writeByte(0);
		} else {
			out.writeByte(1);
			out.writeString(courrielDossier16);
		}

		if (courrielDossier17 == null){
			out.writeByte(0);
		} else {
			out.writeByte(1);
			out.writeString(courrielDossier17);
		}

		if (courrielDossier18 == null){
			out.writeByte(0);
		} else {
			out.writeByte(1);
			out.writeString(courrielDossier18);
		}

		if (courrielDossier19 == null){
			out.writeByte(0);
		} else {
			out.writeByte(1);
			out.writeString(courrielDossier19);
		}

		if (courrielDossier20 == null){
			out.writeByte(0);
		} else {
			out.writeByte(1);
			out.writeString(courrielDossier20);
		}
		
		// crdsSearch and sofiaAuthToken use the same presence-byte pattern and follow directly
		// after courrielDossier20.
		if (crdsSearch == null){
			out.writeByte(0);
		} else {
			out.writeByte(1);
			out.writeString(crdsSearch);
		}
		
		if (sofiaAuthToken == null){
			out.writeByte(0);
		} else {
			out.writeByte(1);
			out.writeString(sofiaAuthToken);
		}
		
		// The null marker written by writeObjectOrNull lets read restore a missing nested object
		// as null; it comes after all flat fields.
		kryo.writeObjectOrNull(out, dsqPreferences, XDsqUserPreferences.class);
		
		// Superclass state goes last, and read calls super.read last too, so both calls must stay
		// at the end of their methods.
		super.write(kryo, out);
    }
	

	/**
	 * Mirrors write field for field; every read must have the same width and position as its
	 * write, or all later fields decode from the wrong bytes.
	 */
	@Override
    public void read(Kryo kryo, Input in)
    {
		// The optimize-positive flag must match the one passed in write, or the variable-length
		// decoding gives a different number.
		id = MiscUtil.toInt(in.readInt(true));		
		sizeDossierView = MiscUtil.toInt(in.readByte());
		prescriptionAutoPrint = MiscUtil.toInt(in.readByte());	
		// Colour arrays are rebuilt here as new arrays, so the object never shares them with the
		// buffer or with other instances.
		buttonBackgroundColor = MiscUtil.transfertIntToIntegerArray(in.readInt(true));
		buttonForegroundColor = MiscUtil.transfertIntToIntegerArray(in.readInt(true));
		textboxBackgroundColor = MiscUtil.transfertIntToIntegerArray(in.readInt(true));
		labelForegroundColor = MiscUtil.transfertIntToIntegerArray(in.readInt(true));
		buttonBackgroundColorEnabled = MiscUtil.transfertIntToIntegerArray(in.readInt(true));
		buttonForegroundColorEnabled = MiscUtil.transfertIntToIntegerArray(in.readInt(true));
		
		printTextSize = MiscUtil.toInt(in.readByte());
		printTextTitleSize = MiscUtil.toInt(in.readByte());
		textSize = MiscUtil.toInt(in.readByte());
		textTitleSize = MiscUtil.toInt(in.readByte());
		isAdvancedUser = MiscUtil.toInt(in.readByte());
		// Booleans read back as non-null. Null "show" flags were written as true, so they become
		// TRUE here, which shouldShowAlert treats as show just like null.
		isAdvisorActivated = in.readBoolean();
		// The signed byte is widened to int before lookup; write stored getValue() or the default
		// format's value.
		drugNameFormatSummary = XPrescriptionDrugNameFormat.from((int) in.readByte());
		drugNameFormatDetail = XPrescriptionDrugNameFormat.from((int) in.readByte());
		showDuplicatedRx = in.readBoolean();
		alertLevelToShow = MiscUtil.toInt(in.readByte());
		showAlertAllergies = in.readBoolean();
		showAlertCrossAllergies = in.readBoolean();
		showAlertTherapeuticDuplication = in.readBoolean();
		showAllergiesNotFound = in.readBoolean();
		showDrugsNotFound = in.readBoolean();
		showIntolerancesNotFound = in.readBoolean();
		aiEnabled = in.readBoolean();
		
		
		// A zero byte means null and no string follows; any other byte means a string follows and
		// is read next.
		courrielDossier5 = in.readByte() == 0?null:in.readString();
		courrielDossier6 = in.readByte() == 0?null:in.readString();
		courrielDossier7 = in.readByte() == 0?null:in.readString();
		courrielDossier8 = in.readByte() == 0?null:in.readString();
		courrielDossier9 = in.readByte() == 0?null:in.readString();
		courrielDossier10 = in.readByte() == 0?null:in.readString();
		courrielDossier11 = in.readByte() == 0?null:in.readString();
		courrielDossier12 = in.readByte() == 0?null:in.readString();
		courrielDossier13 = in.readByte() == 0?null:in.readString();
		courrielDossier14 = in.readByte() == 0?null:in.readString();
		courrielDossier15 = in.readByte() == 0?null:in.readString();
		courrielDossier16 = in.readByte() == 0?null:in.readString();
		courrielDossier17 = in.readByte() == 0?null:in.readString();
		courrielDossier18 = in.readByte() == 0?null:in.readString();
		courrielDossier19 = in.readByte() == 0?null:in.readString();
		courrielDossier20 = in.readByte() == 0?null:in.readString();
		
		crdsSearch = in.readByte() == 0?null:in.readString();
		 sofiaAuthToken = in.readByte() == 0?null:in.readString();

		// Restores null when write saw a null nested object; it must stay after sofiaAuthToken and
		// before super.read.
		dsqPreferences = kryo.readObjectOrNull(in, XDsqUserPreferences.class);
		super.read(kryo, in);
    }
	
	@Override
	public Integer getId()
	{
		return this.id;
	}
	
	/**
	 * Like most setters here, stores the value and then calls setUpdated from EditableDataObject.
	 */
	@Override
	public void setId(Integer id)
	{
		this.id = id;
		setUpdated();
	}
	
	
	public Integer getSizeDossierView() {
		return sizeDossierView;
	}
	
	public void setSizeDossierView(Integer sizeDossierView) {
		this.sizeDossierView = sizeDossierView;
		setUpdated();
	}
	
	public Integer getPrescriptionAutoPrint() {
		return this.prescriptionAutoPrint;
	}
	
	public void setPrescriptionAutoPrint(Integer prescriptionAutoPrint) {
		this.prescriptionAutoPrint = prescriptionAutoPrint;
		setUpdated();
	}

	public int[] getButtonBackgroundColor() {
		return buttonBackgroundColor;
	}

	public void setButtonBackgroundColor(int[] buttonBackgroundColor) {
		this.buttonBackgroundColor = buttonBackgroundColor;
		setUpdated();
	}

	public int[] getButtonForegroundColor() {
		return buttonForegroundColor;
	}

	public void setButtonForegroundColor(int[] buttonForegroundColor) {
		this.buttonForegroundColor = buttonForegroundColor;
		setUpdated();
	}

	public int[] getTextboxBackgroundColor() {
		return textboxBackgroundColor;
	}

	public void setTextboxBackgroundColor(int[] textboxBackgroundColor) {
		this.textboxBackgroundColor = textboxBackgroundColor;
		setUpdated();
	}

	public int[] getLabelForegroundColor() {
		return labelForegroundColor;
	}

	public void setLabelForegroundColor(int[] labelForegroundColor) {
		this.labelForegroundColor = labelForegroundColor;
		setUpdated();
	}

	public int[] getButtonBackgroundColorEnabled() {
		return buttonBackgroundColorEnabled;
	}

	public void setButtonBackgroundColorEnabled(int[] buttonBackgroundColorEnabled) {
		this.buttonBackgroundColorEnabled = buttonBackgroundColorEnabled;
		setUpdated();
	}

	public int[] getButtonForegroundColorEnabled() {
		return buttonForegroundColorEnabled;
	}

	public void setButtonForegroundColorEnabled(int[] buttonForegroundColorEnabled) {
		this.buttonForegroundColorEnabled = buttonForegroundColorEnabled;
		setUpdated();
	}

	public Integer getPrintTextSize() {
		return printTextSize;
	}

	public void setPrintTextSize(Integer printTextSize) {
		this.printTextSize = printTextSize;
		setUpdated();
	}

	public Integer getPrintTextTitleSize() {
		return printTextTitleSize;
	}

	public void setPrintTextTitleSize(Integer printTextTitleSize) {
		this.printTextTitleSize = printTextTitleSize;
		setUpdated();
	}

	public Integer getTextSize() {
		return textSize;
	}

	public void setTextSize(Integer textSize) {
		this.textSize = textSize;
		setUpdated();
	}

	public Integer getTextTitleSize() {
		return textTitleSize;
	}

	public void setTextTitleSize(Integer textTitleSize) {
		this.textTitleSize = textTitleSize;
		setUpdated();
	}

	public Integer getIsAdvancedUser() {
		return isAdvancedUser;
	}

	public void setIsAdvancedUser(Integer isAdvancedUser) {
		this.isAdvancedUser = isAdvancedUser;
		setUpdated();
	}
	
	@Deprecated
	public Boolean getIsAdvisorActivated() {
		return isAdvisorActivated;
	}
	
	@Deprecated
	public void setIsAdvisorActivated(Boolean isAdvisorActivated) {
		this.isAdvisorActivated = isAdvisorActivated;
		setUpdated();
	}

	public XPrescriptionDrugNameFormat getDrugNameFormatSummary() {
		return drugNameFormatSummary;
	}

	public void setDrugNameFormatSummary(
			XPrescriptionDrugNameFormat drugNameFormatSummary) {
		this.drugNameFormatSummary = drugNameFormatSummary;
		setUpdated();
	}

	public XPrescriptionDrugNameFormat getDrugNameFormatDetail() {
		return drugNameFormatDetail;
	}

	public void setDrugNameFormatDetail(
			XPrescriptionDrugNameFormat drugNameFormatDetail) {
		this.drugNameFormatDetail = drugNameFormatDetail;
		setUpdated();
	}

	public Boolean getShowDuplicatedRx() {
		return showDuplicatedRx;
	}

	public void setShowDuplicatedRx(Boolean showDuplicatedRx) {
		this.showDuplicatedRx = showDuplicatedRx;
		setUpdated();
	}

	public Integer getAlertLevelToShow() {
		return alertLevelToShow;
	}

	public void setAlertLevelToShow(Integer alertLevelToShow) {
		this.alertLevelToShow = alertLevelToShow;
		setUpdated();
	}

	
	
	public Boolean getShowAlertAllergies() {
		return showAlertAllergies;
	}
	
	public void setShowAlertAllergies(Boolean showAlertAllergies) {
		this.showAlertAllergies = showAlertAllergies;
		setUpdated();
	}
	
	

	public Boolean getShowAlertCrossAllergies() {
		return showAlertCrossAllergies;
	}
	
	public void setShowAlertCrossAllergies(Boolean showAlertCrossAllergies) {
		this.showAlertCrossAllergies = showAlertCrossAllergies;
		setUpdated();
	}
	
	

	public Boolean getShowAlertTherapeuticDuplication() {
		return showAlertTherapeuticDuplication;
	}
	
	public void setShowAlertTherapeuticDuplication(
			Boolean showAlertTherapeuticDuplication) {
		this.showAlertTherapeuticDuplication = showAlertTherapeuticDuplication;
		setUpdated();
	}

	
	public Boolean getShowAllergiesNotFound() {
		return showAllergiesNotFound;
	}
	
	public void setShowAllergiesNotFound(Boolean showAllergiesNotFound) {
		this.showAllergiesNotFound = showAllergiesNotFound;
		setUpdated();
	}
	
	

	public Boolean getShowDrugsNotFound() {
		return showDrugsNotFound;
	}
	
	public void setShowDrugsNotFound(Boolean showDrugsNotFound) {
		this.showDrugsNotFound = showDrugsNotFound;
		setUpdated();
	}
	
	

	public Boolean getShowIntolerancesNotFound() {
		return showIntolerancesNotFound;
	}
	
	public void setShowIntolerancesNotFound(Boolean showIntolerancesNotFound) {
		this.showIntolerancesNotFound = showIntolerancesNotFound;
		setUpdated();
	}

	public Boolean getAiEnabled() {
		return aiEnabled;
	}
	
	public void setAiEnabled(Boolean enabled) {
		this.aiEnabled = enabled;
		setUpdated();
	}

	/**
	 * When this id is null, EditableDataObject decides. Otherwise the result is only a hashCode
	 * comparison: another XUserPreferences with the same id is equal whatever its other fields
	 * hold, and one with a null id is compared through its superclass hashCode.
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean equals = false;
		if (obj instanceof XUserPreferences)
		{
			if (this.getId() == null)
			{
				equals = super.equals(obj);
			}
			else
			{
				equals = (this.hashCode() == obj.hashCode());
			}
		}
		
		return equals;
	}

	/**
	 * With an id, the hash comes from a prefixed string: id 42 gives "XUserPreferences42"
	 * (Integer.hashCode of 42 is 42), and that String's hashCode is returned; without an id the
	 * superclass hash is used.
	 */
	@Override
	public int hashCode()
	{
		int hashCode = 0;
		
		if (this.getId() == null)
		{
			hashCode = super.hashCode();
		}
		else
		{
			hashCode = ("XUserPreferences" + this.getId().hashCode()).hashCode();
		}
		
		return hashCode;
	}

	/**
	 * Boxed values and format references are assigned directly, colour arrays get fresh copies and
	 * dsqPreferences is cloned. Fields not assigned here, such as the courrielDossier strings,
	 * crdsSearch and sofiaAuthToken, keep whatever super.clone() gave the copy.
	 */
	@Override
	public XUserPreferences clone()
	{
		XUserPreferences c = (XUserPreferences) super.clone();
		c.id = this.id;
		
		c.sizeDossierView = this.sizeDossierView;
		c.prescriptionAutoPrint = this.prescriptionAutoPrint;
		// A null array is skipped, so the copy keeps whatever super.clone() left in that field.
		if(this.buttonBackgroundColor != null){
			c.buttonBackgroundColor = new int[this.buttonBackgroundColor.length];
			for (int i = 0; i < this.buttonBackgroundColor.length; i++) {
				c.buttonBackgroundColor[i] = this.buttonBackgroundColor[i];
			}			
		}
		if(this.buttonForegroundColor != null){
			c.buttonForegroundColor = new int[this.buttonForegroundColor.length];
			for (int i = 0; i < this.buttonForegroundColor.length; i++) {
				c.buttonForegroundColor[i] = this.buttonForegroundColor[i];
			}			
		}
		if(this.textboxBackgroundColor != null){
			c.textboxBackgroundColor = new int[this.textboxBackgroundColor.length];
			for (int i = 0; i < this.textboxBackgroundColor.length; i++) {
				c.textboxBackgroundColor[i] = this.textboxBackgroundColor[i];
			}			
		}
		if(this.labelForegroundColor != null){
			c.labelForegroundColor = new int[this.labelForegroundColor.length];
			for (int i = 0; i < this.labelForegroundColor.length; i++) {
				c.labelForegroundColor[i] = this.labelForegroundColor[i];
			}			
		}
		if(this.buttonBackgroundColorEnabled != null){
			c.buttonBackgroundColorEnabled = new int[this.buttonBackgroundColorEnabled.length];
			for (int i = 0; i < this.buttonBackgroundColorEnabled.length; i++) {
				c.buttonBackgroundColorEnabled[i] = this.buttonBackgroundColorEnabled[i];
			}			
		}
		if(this.buttonForegroundColorEnabled != null){
			c.buttonForegroundColorEnabled = new int[this.buttonForegroundColorEnabled.length];
			for (int i = 0; i < this.buttonForegroundColorEnabled.length; i++) {
				c.buttonForegroundColorEnabled[i] = this.buttonForegroundColorEnabled[i];
			}			
		}
		c.printTextSize = this.printTextSize;
		c.printTextTitleSize = this.printTextTitleSize;
		c.textSize = this.textSize;
		c.textTitleSize = this.textTitleSize;
		c.isAdvancedUser = this.isAdvancedUser;
		c.isAdvisorActivated = this.isAdvisorActivated;
		c.drugNameFormatSummary = this.drugNameFormatSummary;
		c.drugNameFormatDetail = this.drugNameFormatDetail;
		c.showDuplicatedRx = this.showDuplicatedRx;
		c.alertLevelToShow = this.alertLevelToShow;
		
		c.showAlertAllergies = this.showAlertAllergies;
		c.showAlertCrossAllergies = this.showAlertCrossAllergies;
		c.showAlertTherapeuticDuplication = this.showAlertTherapeuticDuplication;
		c.showAllergiesNotFound = this.showAllergiesNotFound;
		c.showDrugsNotFound = this.showDrugsNotFound;
		c.showIntolerancesNotFound = this.showIntolerancesNotFound;
		
		c.aiEnabled = this.aiEnabled;
		// The nested object is cloned, so editing the copy's dsqPreferences does not reach this
		// instance.
		c.dsqPreferences = this.dsqPreferences == null ? null : this.dsqPreferences.clone();
		
		return c;
	}
	
	/**
	 * Returns true at the first alert whose level is 1 or 2, without checking the rest; otherwise
	 * it falls back to the not-found lists. alert.getAlerts() must not be null, because the
	 * for-each loop dereferences it.
	 */
	public boolean hasSomethingToShow(XAlertAndNotFound alert){
		List<XAlertItem> lstAlert = alert.getAlerts();
		for (XAlertItem x : lstAlert) {
			int level = shouldShowAlert(x);
			if(level == 1 ||level == 2){
				return true;
			}
		}
		
		// As in shouldShowAlert, a null flag counts as show. Because of short-circuiting, each
		// list is only dereferenced when its flag is on. For example, with showDrugsNotFound
		// FALSE, a non-empty drug list and empty allergy and intolerance lists, the method returns
		// false.
		boolean showDrugsNotFound = !Boolean.FALSE.equals(this.getShowDrugsNotFound());
		boolean showAllergiesNotFound = !Boolean.FALSE.equals(this.getShowAllergiesNotFound());
		boolean showIntolerancesNotFound = !Boolean.FALSE.equals(this.getShowIntolerancesNotFound());
		
		List<XDrugItem> lstDrugs = alert.getDrugs();
		List<XAllergyItem> lstAllergies = alert.getAllergies();
		List<XIntoleranceItem> lstIntolerances = alert.getIntolerances();
		return (showDrugsNotFound && !lstDrugs.isEmpty()) || (showAllergiesNotFound && !lstAllergies.isEmpty()) || 
				(showIntolerancesNotFound && !lstIntolerances.isEmpty());
	}
	
	/**
	 * returns 0 = no show
	 * returns 1 = show no critical
	 * returns 2 = show critical
	 */
	public int shouldShowAlert(XAlertItem alert){
		// Rejects null at once with a NullPointerException named "alert" instead of failing later
		// on getType.
		if(alert == null){
			throw new NullPointerException("alert");
		}
		
		boolean showAlertAllergies = !Boolean.FALSE.equals(this.getShowAlertAllergies());
		boolean showAlertCrossAllergies = !Boolean.FALSE.equals(this.getShowAlertCrossAllergies());
		boolean showAlertTherapeuticDuplication = !Boolean.FALSE.equals(this.getShowAlertTherapeuticDuplication());
		// A null threshold becomes Integer.MAX_VALUE, so every alert of types 1 to 5 passes its
		// check.
		int alertLevelToShow = this.getAlertLevelToShow() == null ? Integer.MAX_VALUE : this.getAlertLevelToShow().intValue();
		
		boolean showAlert = false;
		boolean criticalAlert = false;
		
		// The type is cast to int before the switch. Example: with a threshold of 3, types 1, 2
		// and 3 are shown and types 4 and 5 are not.
		switch((int) alert.getType()){
			// Type 1 is always critical: criticalAlert is set whatever the threshold holds, so
			// even with a threshold of 0 the method returns 2.
			case 1:
				showAlert = alertLevelToShow >= 1;
				criticalAlert = true;
				break;
			case 2:
				showAlert = alertLevelToShow >= 2;
				break;
			case 3:
				showAlert = alertLevelToShow >= 3;
				break;
			case 4:
				showAlert = alertLevelToShow >= 4;
				break;
			case 5:
				showAlert = alertLevelToShow >= 5;
				break;
			case 6:
				showAlert = showAlertAllergies;
				break;
			case 7:
				showAlert = showAlertCrossAllergies;
				break;
			// Types 11 and 12 share the therapeutic-duplication flag.
			case 11:
			case 12:
				showAlert = showAlertTherapeuticDuplication;
				break;
			// Any other type, including 8 to 10, leaves showAlert false and gives 0.
			default:
		}
		
		// The critical check comes first, so a critical alert returns 2 even when showAlert is
		// false.
		if(criticalAlert){
			return 2;
		}
		if(showAlert){
			return 1;
		}
		
		return 0;
	}

	public XDsqUserPreferences getDsqPreferences() {
		return dsqPreferences;
	}

	/**
	 * Unlike the earlier setters, this one does not call setUpdated; isDirty still sees changes
	 * made inside the nested object.
	 */
	public void setDsqPreferences(XDsqUserPreferences dsqPreferences) {
		this.dsqPreferences = dsqPreferences;
	}

	public final String getCrdsSearch() {
		return crdsSearch;
	}

	/**
	 * Does not call setUpdated, and neither does setSofiaAuthToken.
	 */
	public final void setCrdsSearch(String crdsSearch) {
		this.crdsSearch = crdsSearch;
	}
	
	public final String getSofiaAuthToken() {
		return sofiaAuthToken;
	}

	public final void setSofiaAuthToken(String sofiaAuthToken) {
		this.sofiaAuthToken = sofiaAuthToken;
	}



	/**
	 * True when the superclass reports dirty or when a non-null dsqPreferences is dirty; a null
	 * nested object never makes this object dirty.
	 */
	@Override
	public boolean isDirty() {
		if(super.isDirty()){
			return true;
		}
		if(dsqPreferences != null && dsqPreferences.isDirty()){
			return true;
		}
		
		return false;
	}



}

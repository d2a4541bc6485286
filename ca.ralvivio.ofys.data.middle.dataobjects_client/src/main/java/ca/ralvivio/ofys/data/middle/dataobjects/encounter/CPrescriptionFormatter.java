/*
 * Builds display strings for a CEncounter.Prescription: the drug name under one of four name
 * formats, and a details line whose content grows with a ShowMedFileDetail level. The static
 * format field is shared by every caller. setDrugNameFormat changes the default used by
 * formatDrugNameWithComma and getFormattedText, and by formatDrugNameWithBrackets when no format
 * is passed. Each details method first stores the REGULAR value into a prescription whose base
 * type is null, so formatting changes p. It then treats the item as a drug unless its type equals
 * the FOURNITURE value, which decides whether strength, frequency or the form after the quantity
 * is shown, depending on the method.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XDrugType;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescriptionDrugNameFormat;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.util.EnumWithValue;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

import java.text.MessageFormat;

public final class CPrescriptionFormatter {

	/**
	 * Pattern that MessageFormat fills with the prescriber name as argument 0 and the entry date
	 * as argument 1 to build the added-by suffix.
	 */
	private static final String ADD_BY_ON = Messages.getString("ADD_BY_ON");
	/**
	 * Placeholder written when a name or strength is missing.
	 */
	private static final String nodata = "?";
	private static final String space = " ";
	/**
	 * Shared, mutable default name format. It is COMMERCIAL_AND_GENERIC until setDrugNameFormat is
	 * called, and a change applies to every later call in the process.
	 */
	private static XPrescriptionDrugNameFormat format = XPrescriptionDrugNameFormat.COMMERCIAL_AND_GENERIC;
	
	public static String formatDrugNameWithBrackets(CEncounter.Prescription p){
		// Passes no format, so the shared default applies, and passes no length limit.
		return formatDrugNameWithBrackets(p, null, null);
	}
	
	/**
	 * donner le nom du medicament selon le parametre de la compagnie
	 * @param p
	 * @return
	 */
	public static String formatDrugNameWithBrackets(CEncounter.Prescription p, XPrescriptionDrugNameFormat dnf, Integer limitNameLength){
		
		// A null dnf falls back to the shared format. For COMMERCIAL_AND_GENERIC with name
		// 'Tylenol' and base name 'acetaminophen', the builder holds 'Tylenol (acetaminophen) '
		// including its trailing space. When the two names are equal ignoring case, only the first
		// one is kept.
		StringBuilder name = new StringBuilder();
		String commercialName = p.name;
		String genericName = p.baseDrugName;
		
		XPrescriptionDrugNameFormat format = (dnf == null) ? getDrugNameFormat() : dnf;
		
		switch(format){
		case COMMERCIAL:
			name.append(commercialName);
			break;
		case GENERIC:
			name.append(genericName);
			break;
		case COMMERCIAL_AND_GENERIC:
			if(!StringUtils.isBlank(commercialName)){
				name.append(commercialName);
			}
			if(!StringUtils.isBlank(genericName) && !genericName.equalsIgnoreCase(commercialName)){
				name.append(" (").append(genericName).append(") ");
			}
			break;
		case GENERIC_AND_COMMERCIAL:
			if(!StringUtils.isBlank(genericName)){
				name.append(genericName);
			}
			if(!StringUtils.isBlank(commercialName)  && !commercialName.equalsIgnoreCase(genericName)){
				name.append(" (").append(commercialName).append(") ");
			}
			break;
		}
		// A blank result becomes '?', and both the truncation and the strength steps are skipped.
		if(StringUtils.isBlank(name)){
			name.append(nodata);
		}
		else {
			//Si Nom trop long, alors on le coupe
			
			if(limitNameLength != null && name.length() > limitNameLength){
				// Truncation runs before strength is added, so the limit bounds only the name
				// part. With a limit of 10, the 24-character example above is cut by
				// StringUtils.truncate to 10 and followed by '...', and the strength may still be
				// appended after that.
				String truncated = StringUtils.truncate(name.toString(), limitNameLength);
				name.setLength(0);
				name.append(truncated);
				name.append("...");
			}
			
			// Writes REGULAR into the prescription itself when its type is null.
			if(p.getBaseDrugType() == null){
				p.setBaseDrugType(XDrugType.REGULAR.value);
			}
			boolean isDrug = p.getBaseDrugType() != XDrugType.FOURNITURE.value;
			
			StringBuilder strength = new StringBuilder(StringUtils.isEmpty(p.getStrength()) ? "" : p.getStrength());
			if(isDrug) {
				if(StringUtils.isNotEmpty(p.getName())) {
					String drugName = p.getName();
					// The strength is appended only when getName does not already contain it. For
					// example, name 'Advil 200mg' with strength '200mg' stays as it is. An empty
					// strength is always found by indexOf, so nothing is added then. When getName
					// is empty, a space and the strength are always appended.
					if(drugName.indexOf(strength.toString()) == -1) {
						name.append(space).append(strength);
					}
				}
				else {
					name.append(space).append(strength);
				}
			}
			
		}
		
		return name.toString();
		
	}
	
	/**
	 * donner le nom du medicament selon le parametre de la compagnie
	 * @param p
	 * @return
	 */
	public static String formatDrugNameWithComma(CEncounter.Prescription p){
		
		// Always uses the shared format. The '?' start value stays only if that format matches
		// none of the four cases. The combined cases join both names through JoinList with ', ',
		// setNoDuplicate(true) and addUpperCase, in the order the format names them.
		String name = nodata;
		String commercialName = p.name;
		String genericName = p.baseDrugName;
		
		XPrescriptionDrugNameFormat format = getDrugNameFormat();
		
		switch(format){
		case COMMERCIAL:
			name = commercialName;
			break;
		case GENERIC:
			name = genericName;
			break;
		case COMMERCIAL_AND_GENERIC:
			name = new JoinList(", ", 2).setNoDuplicate(true).addUpperCase(commercialName).addUpperCase(genericName).toString();
			break;
		case GENERIC_AND_COMMERCIAL:
			name = new JoinList(", ", 2).setNoDuplicate(true).addUpperCase(genericName).addUpperCase(commercialName).toString();
			break;
		}
		return name;
		
	}
	
	/**
	 * set the drug name format
	 * @param f
	 */
	public static void setDrugNameFormat(XPrescriptionDrugNameFormat f){
		// Changes the static default for every later name-formatting call that does not pass its
		// own format.
		format = f;
	}
	
	/**
	 * get the drug name format
	 * @return format
	 */
	public static XPrescriptionDrugNameFormat getDrugNameFormat(){
		return format;
	}
	
	public static String format(CEncounter.Prescription p, ShowMedFileDetail detail){

		if(p.getBaseDrugType() == null){
			p.setBaseDrugType(XDrugType.REGULAR.value);
		}
		boolean isDrug = p.getBaseDrugType() != XDrugType.FOURNITURE.value;
		
		String posology = "";
		String format = "";
		String frequency = "";
		String quantity = "";
		
		// showMoreThan is inclusive, so MOYEN already gives posology and frequency. SUPERIEUR adds
		// form, quantity, rx with start date, the external-prescriber marker and the expiry line.
		// MAXIMUM adds the note and the added-by suffix.
		if(detail.showMoreThan(ShowMedFileDetail.MOYEN)) {
			posology = (p.getPosology() == null ? "" : p.getPosology());
			frequency = (p.getFrequency() == null) ? "" :  p.getFrequency();
			if(detail.showMoreThan(ShowMedFileDetail.SUPERIEUR)) {
				//Format
				format = (p.getFormatS() == null ? "" : p.getFormatS());
				//quantity: si quantite saisie dans quantite, alors c'est elle qui sera utilisee pour presentation
				if(p.getQuantity() == null || p.getQuantity() == 0){
					// A missing or zero quantity falls back to the treatment duration followed by
					// the JRS. message, and stays empty if that is null too. A quantity of 30 with
					// form 'co.' on a drug gives '30 co.'; on a supply it gives '30 ' with only a
					// trailing space.
					if(p.getTreatmentDuration() != null){
						//si quantité absente, alors on utilise la durée du traitement
						quantity = p.getTreatmentDuration().toString() + " " + Messages.getString("JRS.");
					}
				}
				else{//Reutiliser la formatte
					quantity = p.getQuantity().toString();
					quantity = quantity + " ";
					//pour les medicaments seulement: si format existe (&diff de null), alors on fait quantite + format
					if(isDrug && p.getFormatS() != null){
						quantity = quantity + p.getFormatS();
					}
				}
			}
		}
		
		String rx = "";
		String startdate = "";
		String note = "";
		
		if(detail.showMoreThan(ShowMedFileDetail.SUPERIEUR)) {//Si + détails
			rx = (p.getRx() == null) ? "" : p.getRx().toString() ;
			startdate = (p.getStartDateSD() == null) ? "" : p.getStartDateSD();
			//Note
			if(detail.showMoreThan(ShowMedFileDetail.MAXIMUM)) {
				note = (p.getNote() == null ? "" : p.getNote());
				// Keeps at most the first 50 characters of the note.
				note = (note.length() > 50 ? note.substring(0, 50) : note);
			}			
		}
		
		//Seulement prescription
		String otherProf ="";
		if(detail.showMoreThan(ShowMedFileDetail.SUPERIEUR)) {
			// The external-prescriber text is added only when getFromProfExterne equals 1; null or
			// any other value gives nothing.
			otherProf = Integer.valueOf(1).equals(p.getFromProfExterne()) ? Messages.getString("PrescriptionSubControl.FROM_PROF_EXTERNE") : "" ;
		}
		
		StringBuilder b = new StringBuilder(100);
		
		// Pieces join in a fixed order: posology, form, frequency, quantity, rx with its start
		// date, note, external marker, added-by, and finally the expiry date on its own line. An
		// empty piece is skipped together with its separator.
		if(posology.length() > 0){
			b.append(posology);
			b.append(" ");
		}
		if (format != null && format.length() > 0) {
			b.append(format);
			b.append(" ");
		}
		if (frequency != null && frequency.length() > 0) {
			b.append(frequency);
			b.append(" ");
		}
		if (quantity != null && quantity.length() > 0) {
			b.append(quantity);
		}
		if (rx != null && rx.length() > 0) {
			b.append(", R x ");
			b.append(rx);
			b.append(" ");
			b.append(Messages.getString("LE"));
			b.append(" ");
			b.append(startdate);
		}
		
		if(note.length() > 0){
			b.append(" ");
			b.append(note);
		}
		if(otherProf.length() > 0){
			b.append(", ");
			b.append(otherProf);
		}
		
		if(detail.showMoreThan(ShowMedFileDetail.MAXIMUM)){
			// MessageFormat fills ADD_BY_ON with profNom and the entry date. The suffix is dropped
			// only if the formatted text is empty.
			String rxAddedBy = MessageFormat.format(ADD_BY_ON
				, p.profNom
				, p.getEntryDateSD()
			);
			if(rxAddedBy.length() > 0){
				b.append(", ");
				b.append(rxAddedBy);
			}
		}
		// expiredDateSD is read as a field, and it is printed after a line break from SUPERIEUR up
		// when it is not empty.
		if(detail.showMoreThan(ShowMedFileDetail.SUPERIEUR) && StringUtils.isNotEmpty(p.expiredDateSD)) {
			b.append("\n").append(Messages.getString("DATE_DE_FIN")).append(" ").append(p.expiredDateSD);
		}
		
		return b.toString();
	}
	
	public static String formatLastPrescription(CEncounter.Prescription p, ShowMedFileDetail detail){
		
		// Rejects a null prescription up front with a NullPointerException whose message is
		// 'prescription'.
		if(p == null) throw new NullPointerException("prescription");
		
		if(p.getBaseDrugType() == null){
			p.setBaseDrugType(XDrugType.REGULAR.value);
		}
		boolean isDrug = p.getBaseDrugType() != XDrugType.FOURNITURE.value;
		
		// A null strength prints as '?', since for drugs the strength always leads the line.
		String strength = (p.getStrength() == null) ? nodata : p.getStrength();
		
		String posology = "";
		String frequency = "";
		String quantity = "";
		String rx = "";
		
		if(detail.showMoreThan(ShowMedFileDetail.MOYEN)) {//Faut-il affiché la posologie
			posology = (p.getPosology() == null) ? "" : p.getPosology() ;
			frequency =  (p.getFrequency() == null) ? "" : p.getFrequency();
			
			if(detail.showMoreThan(ShowMedFileDetail.SUPERIEUR)) {
				quantity = "";
				if(p.getQuantity() == null || p.getQuantity() == 0) {
					if(p.getTreatmentDuration() != null){
						quantity = p.getTreatmentDuration().toString() + " " + Messages.getString("JRS.");//si quantité absente, alors on affiche la durée du traitement
					}
				}
				else{
					quantity = p.getQuantity().toString();
					quantity = quantity + " ";
					//pour les medicaments seulement: si format existe (&diff de null), alors on fait quantite + format
					if(isDrug && p.getFormatS() != null){
						quantity = quantity + p.getFormatS();
					}
				}

				//R x
				rx = p.getRx() == null ? "" : p.getRx().toString();
			}
		}
		
		StringBuilder b = new StringBuilder(100);
		
		// For example, strength '500mg', posology '1 co.', frequency 'BID', quantity 30 with form
		// 'co.' and rx 2 give '500mg 1 co. BID, 30 co., R x 2'. For supplies, both strength and
		// frequency are left out. The rx is printed without a date.
		if(isDrug){
			b.append(strength);
			b.append(space);
		}
		
		if(StringUtils.isNotBlank(posology)){
			b.append(posology);
			b.append(space);
		}
		
		if(isDrug && StringUtils.isNotBlank(frequency)){
			b.append(frequency);
			b.append(", ");
		}
		
		if(StringUtils.isNotBlank(quantity)){
			b.append(quantity);
		}
		
		if(StringUtils.isNotBlank(rx)){
			b.append(", R x ");
			b.append(rx);
		}
		
		if (detail.showMoreThan(ShowMedFileDetail.MAXIMUM)){
			String rxAddedBy = MessageFormat.format(
				ADD_BY_ON
				, p.profNom
				, p.getEntryDateSD()
			);
			if (rxAddedBy.length() > 0){
				b.append(", ");
				b.append(rxAddedBy);
			}
		}
		
		return b.toString();
	}
	
	/**
	 * Formate une prescription active selon le niveau de détail
	 * @param p
	 * @param detail
	 * @return
	 */
	public static String formatActive(CEncounter.Prescription p, ShowMedFileDetail detail){
		
		// Rejects a null prescription with a NullPointerException whose message is 'prescription'.
		if(p == null) throw new NullPointerException("prescription");
		
		if(p.getBaseDrugType() == null){
			p.setBaseDrugType(XDrugType.REGULAR.value);
		}
		boolean isDrug = p.getBaseDrugType() != XDrugType.FOURNITURE.value;
		
		String strength = (p.getStrength() == null) ? nodata : p.getStrength();
		
		String quantity = "";
		String rx = "";
		
		//Quantite & RX
		if(detail.showMoreThan(ShowMedFileDetail.SUPERIEUR)){
			// Uses the same quantity fallback to treatment duration as the other methods. Here,
			// though, a null rx becomes '?', so from SUPERIEUR up the renewals text is always
			// printed.
			if (p.getQuantity() == null || p.getQuantity() == 0){
				if (p.getTreatmentDuration() != null) {
					quantity = p.getTreatmentDuration().toString() + " " + Messages.getString("JRS.");//Si p.quantity non renseigné, alors on prend la durée du traitement
				}
			}
			else {
				quantity = p.getQuantity().toString();
				quantity = quantity + " ";
				//pour les medicaments seulement: si format existe (&diff de null), alors on fait quantite + format
				if(isDrug && p.getFormatS() != null){
					quantity = quantity + p.getFormatS();
				}
			}
			//R x
			rx = (p.getRx() == null) ? "?" : p.getRx().toString();
		}
		
		String startdate = "";
		String enddate = "";
		String drugname = null;
		
		//Si détail supérieur, alors on affiche les dates début et fin
		if (detail.showMoreThan(ShowMedFileDetail.SUPERIEUR)) {
			startdate = (p.getStartDateSD() == null) ? "" : p.getStartDateSD();
		}
		// The name comes from getName whatever the shared name format is, and it is kept only when
		// not empty.
		if (StringUtils.isNotEmpty(p.getName())) {
			drugname = p.getName();
		}
		if (detail.showMoreThan(ShowMedFileDetail.SUPERIEUR) && p.getEndDateSD() != null) {
			enddate = " (" + Messages.getString("FIN") + " " + p.getEndDateSD() + ")";
		}
		
		StringBuilder b = new StringBuilder(100);
		
		if (startdate.length() > 0) {
			b.append(startdate);
			b.append(": ");
		}
		if (drugname != null) {
			b.append(drugname);
			b.append(" ");
		}
		if (quantity.length() > 0) {
			b.append(quantity);
			b.append(" ");
		}
		// Strength is skipped for supplies and when the name already contains it. A null strength
		// was turned into '?', which is then printed unless the name contains '?'.
		if (isDrug && strength.length() > 0 && (drugname == null || drugname.indexOf(strength) == -1)) {
			b.append(strength);
			b.append(" ");
		}
		if (rx.length() > 0) {
			b.append(rx);
			b.append(" ");
			b.append(Messages.getString("RENOUVELLEMENTS").toLowerCase());
		}
		if (enddate.length() > 0) {
			b.append(enddate);
		}
		
		// At MAXIMUM, the added-by suffix follows the end-date part after ', '.
		if (detail.showMoreThan(ShowMedFileDetail.MAXIMUM)) {
			String rxAddedBy = MessageFormat.format(
				ADD_BY_ON
				, p.profNom
				, p.getEntryDateSD()
			);
			if (rxAddedBy.length() > 0) {
				b.append(", ");
				b.append(rxAddedBy);
			}
		}
		
		return b.toString();
	}
	
	
	/**
	* Formate une prescription inactive selon le niveau de détail
	* @param p la prescription a formatter
	*/
	public static String formatInactive(CEncounter.Prescription p, ShowMedFileDetail detail){
		
		// Rejects a null prescription with a NullPointerException whose message is 'prescription'.
		if(p == null) throw new NullPointerException("prescription");
		
		if(p.getBaseDrugType() == null){
			p.setBaseDrugType(XDrugType.REGULAR.value);
		}
		boolean isDrug = p.getBaseDrugType() != XDrugType.FOURNITURE.value;
		
		//chaines internationalisées
		String _ARRETER_LE_ = Messages.getString("BasePrescriptionSwitchTable._ARRETEE_LE_");
		String _FIN_ = Messages.getString("BasePrescriptionSwitchTable._FIN_");
		
		String strength = (p.getStrength() == null) ? nodata : p.getStrength();
		String quantity = "";
		String rx = "";
		
		if (detail.showMoreThan(ShowMedFileDetail.SUPERIEUR)) {
			if(p.getQuantity() == null || p.getQuantity() == 0){
				if(null != p.getTreatmentDuration()){
					quantity = p.getTreatmentDuration() + " " + Messages.getString("JRS.");
				}
			}
			else {
				quantity = p.getQuantity().toString();
				quantity = quantity + " ";
				//pour les medicaments seulement: si format existe (&diff de null), alors on fait quantite + format
				if(isDrug && p.getFormatS() != null){
					quantity = quantity + p.getFormatS();
				}
			}
			rx = p.getRx() == null ? "" : p.getRx().toString();
		}		
		
		String startdate  ="";
		StringBuilder stopdate = new StringBuilder();
		String drugname = null;
		
		if (detail.showMoreThan(ShowMedFileDetail.SUPERIEUR)) {
			startdate = (p.getStartDateSD() == null) ? "" : p.getStartDateSD();
		}
		if (!StringUtils.isBlank(p.getName()))
			drugname = p.getName();

		if (detail.showMoreThan(ShowMedFileDetail.SUPERIEUR)) {
			// From SUPERIEUR up, the stop part holds the localized stopped-on text, a space, the
			// stop date, an optional ':' plus reason, and ')'. The end part is appended right
			// after it when an end date exists, so both may appear together.
			if(p.getStopDateSD() != null) {
				stopdate.append(_ARRETER_LE_).append(" ").append(p.getStopDateSD());
				if (p.getStopReason() != null)
					stopdate.append(":").append(p.getStopReason());
				stopdate.append(")");
			}
			if(p.getEndDateSD() != null)
				stopdate.append(_FIN_).append(p.getEndDateSD()).append(")");
		}
	
		StringBuilder b = new StringBuilder(100);
		
		if (startdate.length() > 0){
			b.append(startdate);
			b.append(": ");
		}
		// Inactive lines put the drug name in parentheses and put the lowercased DE message before
		// the strength.
		if (drugname != null){
			b.append("(");
			b.append(drugname);
			b.append(") ");
		}
		if (quantity.length() > 0){
			b.append(quantity);
			b.append(" ");
		}
		if (isDrug && strength.length() > 0){
			b.append(Messages.getString("DE").toLowerCase());
			b.append(" ");
			b.append(strength);
			b.append(" ");
		}
		if (rx.length() > 0){
			b.append(rx);
			b.append(" ");
			b.append(Messages.getString("RENOUVELLEMENTS").toLowerCase());
		}
		if (stopdate.length() > 0){
			b.append(stopdate);
		}
		if(detail.showMoreThan(ShowMedFileDetail.MAXIMUM)){
			String rxAddedBy = MessageFormat.format(
					ADD_BY_ON
					, p.profNom
					, p.getEntryDateSD()
			);
			if (rxAddedBy.length() > 0){
				b.append(", ");
				b.append(rxAddedBy);
			}
		}
		return b.toString();
	}
	
	public static String getFormattedText(CEncounter.Prescription p, boolean isPrescriptionActive, ShowMedFileDetail detail) {
		
		if(p.getBaseDrugType() == null){
			p.setBaseDrugType(XDrugType.REGULAR.value);
		}
		boolean isDrug = p.getBaseDrugType() != XDrugType.FOURNITURE.value;
	
		String name = nodata;
		// The name always takes the comma form under the shared format, whatever a caller may have
		// passed to the bracket method.
		name = formatDrugNameWithComma(p);
		
		// A null strength gives an empty string here rather than '?'. For drugs, the spaces around
		// it are still appended.
		String strength = (p.getStrength() == null ? "" : (p.getStrength() == null) ? nodata : p.getStrength());
		
		String posology = "";
		String frequency = "";
		String quantity = "";
		String rx = "";
		
		//Afficher la posologie même si on décide de ne pas afficher la quantité
		if (detail.showMoreThan(ShowMedFileDetail.MOYEN)) {
			posology = (p.getPosology() == null ? "" : p.getPosology());
			frequency = (p.getFrequency() == null ? "" : (p.getFrequency() == null) ? "" : p.getFrequency());
						
			//Afficher la formatte que si on décide d'afficher la quantity
			if (detail.showMoreThan(ShowMedFileDetail.SUPERIEUR)) {
				// A positive treatment duration takes priority over the quantity, while a zero
				// duration falls through to the quantity. The form is appended to a positive
				// quantity for supplies too.
				if (p.getTreatmentDuration() != null && p.getTreatmentDuration() > 0) {//Si duree > 0 Alors on affiche la duree
					quantity = p.getTreatmentDuration().toString() + " " + Messages.getString("JRS.");
				}
				else {//si quantité saisie, alors on affiche quantité
					if(p.getQuantity() != null && p.getQuantity() > 0){
						quantity = p.getQuantity().toString();
						quantity = quantity + " ";
						if (p.getFormatS() != null){
							quantity = quantity + p.getFormatS();
						}
					}
				}
			}
		}
		
		String startdate = "";
		String enddate = "";
		
		if (detail.showMoreThan(ShowMedFileDetail.SUPERIEUR)){
			rx = (p.getRx() == null ? "" : p.getRx().toString());
			startdate = (p.getStartDateSD() == null) ? "" : p.getStartDateSD();
			// A stop date takes precedence over an end date, so at most one of them is shown.
			if (p.getStopDateSD() != null){
				enddate = " (" + Messages.getString("ARRETEE_LE") + " " + p.getStopDateSD() + ")";
			}
			else if(p.getEndDateSD() != null){
				enddate = " (" + Messages.getString("FIN") + " " + p.getEndDateSD() + ")";
			}
		}
		
		StringBuilder b = new StringBuilder(100);
		// nom, strength, posology, frequency, quantity, R x le <date>
		b.append(name);
		
		if(isDrug){
			b.append(" ");
			b.append(strength);
			b.append(" ");
		}
		if(posology.length() > 0){
			b.append(posology);
			b.append(" ");
		}
		if (isDrug && frequency.length() > 0){
			b.append(frequency);
			b.append(" ");
		}
		if (quantity.length() > 0){
			b.append(quantity);
			b.append(" ");
		}
		// Renewals print only for an active prescription with rx above 0, and only from SUPERIEUR
		// up, since below that rx stays empty.
		if (p.getRx() != null && p.getRx() > 0 && isPrescriptionActive && rx.length() > 0){
			b.append(", R x ");
			b.append(rx);
			b.append(" ");
			b.append(Messages.getString("LE"));
			b.append(" ");
			b.append(startdate);
			b.append(" ");
		}
		// The presumed renewal date is appended only when a stop or end text exists, formatted
		// with the pattern from FormatDateProvider.
		if (enddate .length() > 0){
			b.append(enddate);
			//Ajout de la date présumée de renouvellement
			LocalDate presumedEndDate = p.getPresumedDateToRenew();
			String finDate = (presumedEndDate == null) ? "" : " * FIN: "+LocalDateFormat.format(presumedEndDate, FormatDateProvider.getFormatDate().toString());
			b.append(finDate);
		}
		
		if(detail.showMoreThan(ShowMedFileDetail.MAXIMUM)){
			String rxAddedBy = MessageFormat.format(
				ADD_BY_ON
				, p.profNom
				, p.getEntryDateSD()			
			);
			if (rxAddedBy.length() > 0){
				b.append(", ");
				b.append(rxAddedBy);
			}
		}
		
		return b.toString();
	}
	
	/**
	 * Detail levels valued 0 to 3, each with a localized toString label. Comparisons use the value
	 * field, not the ordinal.
	 */
	public enum ShowMedFileDetail implements EnumWithValue<ShowMedFileDetail>{
		MINIMAL(0){
			@Override
			public String toString(){
				return Messages.getString("DETAIL_MINIMAL");
			}
		},
		MOYEN(1){
			@Override
			public String toString(){
				return Messages.getString("DETAIL_MOYEN");
			}
		},
		SUPERIEUR(2){
			@Override
			public String toString(){
				return Messages.getString("DETAIL_SUPERIEUR");
			}
		},
		MAXIMUM(3){
			@Override
			public String toString(){
				return Messages.getString("DETAIL_MAXIMAUX");
			}
		};
		
		private final int value;
		
		private ShowMedFileDetail(int value){
			this.value = value;
		}
		
		@Override
		public int getValue(){
			return value;
		}
		
		/**
		 * Linear lookup by value; null or an unknown value such as 4 returns null.
		 */
		public static ShowMedFileDetail from(Integer value) {
			if( value != null){
				int intValue = value.intValue();
				for(ShowMedFileDetail e : ShowMedFileDetail.values()){
					if(e.value == intValue){
						return e;
					}
				}
			}
			return null;
		}
		
		/**
		 * Inclusive comparison: MOYEN.showMoreThan(MOYEN) and MAXIMUM.showMoreThan(SUPERIEUR) are
		 * true, while MINIMAL.showMoreThan(MOYEN) is false. As a result, each level also shows
		 * everything that the levels below it show.
		 */
		public boolean showMoreThan(ShowMedFileDetail other){
			return this.value >= other.value;
		}

		@Override
		public ShowMedFileDetail fromValue(Integer id) {
			return ShowMedFileDetail.from(id);
		}
	};

}

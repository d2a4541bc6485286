/*
 * Turns a billing resource into display text: either its time span, or a summary with start time,
 * resource names and professional. Every date uses the preference date format followed by "
 * HH:mm", and names use the current locale's language. The class cannot be instantiated.
 */
package ca.ralvivio.ofys.ui.ressource;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillingRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceDefData;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceUnit;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocaleProvider;

import java.util.ArrayList;

import org.eclipse.core.runtime.Platform;

public final class BillingRessourceFormatter {
	/**
	 * Throws so the class cannot be instantiated, not even by reflection.
	 */
	private BillingRessourceFormatter() {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Joins the start, " - end" when an end is set and " (expected end)" when one is set, e.g.
	 * "<start> - <end> (<expected>)"; with neither, only the start is shown.
	 */
	public static String formatDatetime(XBillingRessource x) {
		Long start = x.getDateTimeStart();
		Long end = x.getDateTimeEnd();
		Long expEnd = x.getDateTimeExpectedEnd();
		
		String formattedStart = DateUtil.format(start, FormatDateProvider.getFormatDate().toString()+" HH:mm");
		String formattedEnd = "";
		if (end != null) {
			formattedEnd = " - " + DateUtil.format(end,  FormatDateProvider.getFormatDate().toString()+" HH:mm");
		} 
		String formattedExpEnd = ""; 
		if (expEnd != null) {
			formattedExpEnd = " ("+ DateUtil.format(expEnd, FormatDateProvider.getFormatDate().toString()+" HH:mm")+")";
		}
		
		return formattedStart+formattedEnd+formattedExpEnd;
	}
	
	/**
	 * Returns "" for a null resource; otherwise joins the id (debug only), the start, the
	 * localized data and definition names with the resource code in parentheses when it is not
	 * empty, and the professional's name.
	 */
	public static String format(XBillingRessource x, boolean showStart, boolean showEnd, boolean showExpectedEnd, boolean showQuantityOrdered, boolean showAutoRepeat, boolean showDateBilled, boolean showPatient, boolean showProfessional, boolean showSecteur, boolean showBillingRessourceData) {
		if (x == null) {
			return "";
		}
		XRessourceDefData r = x.getRessourceDefData();
		ArrayList<String> list = new ArrayList<>(5);
		if (Platform.inDebugMode()) {			
			list.add("id="+x.getId());
		}
		
		list.add(DateUtil.format(x.getDateTimeStart(),  FormatDateProvider.getFormatDate().toString()+" HH:mm"));
		
		String code = "";
		if (StringUtils.isNotEmpty(r.getRessourceDef().getRessource().getCode())) {
			code = " ("+r.getRessourceDef().getRessource().getCode()+")";
		}
		String langue = LocaleProvider.getLocale().getLanguage(); 
		// For example, data name "A", definition name "B" and code "C" give "A B (C)".
		String name = r.getName(langue)+" "+r.getRessourceDef().getName(langue)+ code;
		list.add(name);
	
		// Resources whose unit is ITEM get no professional, and a professional id with no match is
		// skipped.
		if (!XRessourceUnit.ITEM.equals(r.getUnit()) && x.getIdProfessionnalAnchor() != null){
			XBaseProfessionnal prof = PersonUiPlugin.getDefault().getBaseProfessionnal(x.getIdProfessionnalAnchor());
			if (prof != null) {
				list.add(prof.getName());
			}
		}

		return StringUtils.join(list,", ");		
	}

	/**
	 * Like the longer overload but with no null check and no code, and with the
	 * RessourceDefDataFormatter text of the definition data appended in brackets.
	 */
	public static String format(XBillingRessource x) {
		XRessourceDefData r = x.getRessourceDefData();
		ArrayList<String> list = new ArrayList<>(5);
		if (Platform.inDebugMode()) {			
			list.add("id="+x.getId());
		}
		
		list.add(DateUtil.format(x.getDateTimeStart(),  FormatDateProvider.getFormatDate().toString()+" HH:mm"));
		
		String langue = LocaleProvider.getLocale().getLanguage(); 
		String name = r.getName(langue)+" "+r.getRessourceDef().getName(langue);
		list.add(name);
	
		if (!XRessourceUnit.ITEM.equals(r.getUnit()) && x.getIdProfessionnalAnchor() != null){
			XBaseProfessionnal prof = PersonUiPlugin.getDefault().getBaseProfessionnal(x.getIdProfessionnalAnchor());
			if (prof != null) {
				list.add(prof.getName());
			}
		}
		
		list.add("["+RessourceDefDataFormatter.format(x.ressourceDefData)+"]");

		return StringUtils.join(list,", ");		
	}
}

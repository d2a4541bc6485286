/*
 * Builds localized "added by … on …" and "re-prescribed by … on …" labels for an encounter by
 * filling a message pattern with a professional's name and the encounter's timestamp. Both static
 * methods share one date formatter. They return an empty string when the encounter, its datetime
 * or its professional reference is null.
 */
package ca.ralvivio.ofys.client.modules.encounter;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XBaseEncounter;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;

import java.text.MessageFormat;
import java.util.Date;

import org.apache.commons.lang3.time.FastDateFormat;

public abstract class BaseEncounterFormatter {

	private static final String ADD_BY_ON = Messages.getString("ADD_BY_ON");
	private static final String REPRESCRIBED_BY_ON = Messages.getString("REPRESCRIBED_BY_ON");

	private static FastDateFormat dateFormatter;

	static {
		// Built once at class load from the configured date format plus hours and minutes, so
		// later changes to that setting are not picked up.
		dateFormatter = FastDateFormat.getInstance(FormatDateProvider.getFormatDate().toString() + " HH:mm");
	}

	public static String getAddedByOn(XBaseEncounter enc) {
		if (enc == null)
			return "";

		if (enc.getDatetime() == null)
			return "";

		if (enc.getProfessionnal() == null)
			return "";

		// Kept when the professional lookup returns null.
		String profname = "X";
		if (enc.getProfessionnal() != null) {
			XBaseProfessionnal professionnal = Application.get().getPersonPluginController().getBaseProfessionnal(enc.getProfessionnal());
			if (professionnal != null) {
				profname = professionnal.getName();
			}
		}

		// The datetime is taken as epoch milliseconds; argument {0} is the name and {1} the
		// formatted date.
		return MessageFormat.format(ADD_BY_ON, profname, dateFormatter.format(new Date(enc.getDatetime())));
	}

	public static String getReprescribedByOn(XBaseEncounter enc) {
		if (enc == null)
			return "";

		if (enc.getDatetime() == null)
			return "";

		if (enc.getProfessionnal() == null)
			return "";

		String profname = "X";
		if (enc.getProfessionnal() != null) {
			XBaseProfessionnal professionnal = Application.get().getPersonPluginController().getBaseProfessionnal(enc.getProfessionnal());
			if (professionnal != null) {
				profname = professionnal.getName();
			}
		}

		return MessageFormat.format(REPRESCRIBED_BY_ON, profname, dateFormatter.format(new Date(enc.getDatetime())));
	}
}

/*
 * Print dialog for one or many appointment dates: it builds a PrintController with the
 * "XAppointmentDate" context key and then titles the shell IMPRESSION + " : " + a label. A single
 * XBaseAppointmentDate gives its formatted date, a collection of them gives each formatted date
 * joined by ", " (two dates give "d1, d2"), and anything else gives String.valueOf, so null
 * appears as "null".
 */
package ca.ralvivio.ofys.ui.appointment.control;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XBaseAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.ui.controls.report2.PrintController;
import ca.ralvivio.ofys.ui.controls.report2.PrintDialog2;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDateFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class AppointmentDatePrintDialog extends PrintDialog2 {
	private static final String keyContext = "XAppointmentDate";

	public AppointmentDatePrintDialog(Shell parent, Serializable dataObject) {
		super(parent,new PrintController(dataObject, keyContext));

		String title;
		if(dataObject instanceof XBaseAppointmentDate) {
			XBaseAppointmentDate xdate = (XBaseAppointmentDate) dataObject;

			title = getTextForDate(xdate);
		} else if(MiscUtil.isCollectionOfType(dataObject, XBaseAppointmentDate.class)) {
			@SuppressWarnings("unchecked")
			Collection<XBaseAppointmentDate> xdates = (Collection<XBaseAppointmentDate>) dataObject;

			List<String> texts = new ArrayList<String>();
			for(XBaseAppointmentDate xdate:xdates) {
				texts.add(getTextForDate(xdate));
			}

			title = StringUtils.join(texts,", ");
		} else {
			title = String.valueOf(dataObject);
		}

		shell.setText(IMPRESSION + " : " + title);
	}

	private String getTextForDate(XBaseAppointmentDate xdate) {
		// Formats with the pattern currently supplied by FormatDateProvider, so the title follows
		// that setting.
		return LocalDateFormat.format(xdate.getDate(), FormatDateProvider.getFormatDate().toString());
	}
}

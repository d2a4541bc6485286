/*
 * Opens the shared print dialog for one appointment and titles the window with the inherited print
 * label followed by the appointment as formatted by XAppointmentFormatter.
 */
package ca.ralvivio.ofys.ui.appointment.control;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.ui.appointment.XAppointmentFormatter;
import ca.ralvivio.ofys.ui.controls.report2.PrintController;
import ca.ralvivio.ofys.ui.controls.report2.PrintDialog2;

import org.eclipse.swt.widgets.Shell;

public class AppointmentPrintDialog extends PrintDialog2 {

public AppointmentPrintDialog(final Shell parent,
		final IAppointment appointment) {
	super(parent, new PrintController(appointment, null));
	this.shell.setText(new StringBuilder(String.valueOf(IMPRESSION))
			.append(" : ").append( //$NON-NLS-1$
					XAppointmentFormatter.format(appointment, true, true,
							false, false, false)).toString());
}
}

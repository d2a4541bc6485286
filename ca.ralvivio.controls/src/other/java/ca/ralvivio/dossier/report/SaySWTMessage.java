/*
 * Shows a modal JFace question dialog holding a read-only combo of printer names, and returns the
 * name the user picked, or null unless OK closed it. getDefaultPrinter loads the names from
 * Report.getPrinters and runs the dialog through Display.syncExec, so it can be called from a
 * thread other than the UI thread. getPrinter takes the names as an argument and builds the dialog
 * on the calling thread. Both methods share the static printer field with their combo callbacks:
 * it is preset when the combo is built, changed by the selection listener and cleared after the
 * dialog closes if OK was not pressed.
 */
package ca.ralvivio.dossier.report;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;

public class SaySWTMessage {

	/**
	 * Resolved once, when the class loads, through Messages; getDefaultPrinter appends the report
	 * name and a closing ">" to this title prefix.
	 */
	protected static final String SU00E9LECTION_DUNE_IMPRIMANTE_POUR_ = Messages.getString("SaySWTMessage.SU00E9LECTION_DUNE_IMPRIMANTE_POUR_<"); //$NON-NLS-1$
	protected static final String SU00E9LECTION_DUNE_IMPRIMANTE = Messages
			.getString("SaySWTMessage.SU00E9LECTION_DUNE_IMPRIMANTE"); //$NON-NLS-1$
	protected static final String _VEUILLEZ_SU00E9LECTIONNER_LIMPRIMANTE_POUR_CE_RAPPORTN_CE_CHOIX_SERA_CONSERVU00E9_EN_MU00E9MOIRE_POUR_LES_FOIS_SUBSU00E9QUENTES = Messages
			.getString("SaySWTMessage._VEUILLEZ_SU00E9LECTIONNER_LIMPRIMANTE_POUR_CE_RAPPORTN_CE_CHOIX_SERA_CONSERVU00E9_EN_MU00E9MOIRE_POUR_LES_FOIS_SUBSU00E9QUENTES"); //$NON-NLS-1$
	protected static final String ANNULER = Messages.getString("SaySWTMessage.ANNULER"); //$NON-NLS-1$
	protected static final String OK = Messages.getString("SaySWTMessage.OK"); //$NON-NLS-1$
	/**
	 * Names loaded by getDefaultPrinter; its listener maps the combo's selection index back into
	 * this array, which getPrinter's parameter shadows.
	 */
	protected static String[] imprimantes;
	/**
	 * The anonymous callbacks cannot assign a local variable of the enclosing method, so the
	 * choice is kept in this static field, which every call shares.
	 */
	protected static String printer = null;

	public static String getDefaultPrinter(final String theReport) {
		// Cleared first so that, with no printers, the method returns null and not an earlier
		// call's choice.
		printer = null;
		// syncExec blocks the caller until run() ends on the UI thread, so printer is settled when
		// it is returned.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				// Button index 0 is ANNULER and index 1 is OK; the last argument makes OK the
				// default button.
				MessageDialog dialog = new MessageDialog(Display.getDefault().getActiveShell(), SU00E9LECTION_DUNE_IMPRIMANTE_POUR_ + theReport + ">", //$NON-NLS-1$
						null, _VEUILLEZ_SU00E9LECTIONNER_LIMPRIMANTE_POUR_CE_RAPPORTN_CE_CHOIX_SERA_CONSERVU00E9_EN_MU00E9MOIRE_POUR_LES_FOIS_SUBSU00E9QUENTES,
						MessageDialog.QUESTION, new String[] { ANNULER, OK }, 1) {
					@Override
					protected Control createCustomArea(Composite parent) {
						// The span of 2 lets the area stretch across both columns of the dialog's
						// image-and-message grid.
						Composite compDetail = new Composite(parent, SWT.NONE);
						GridData gd = new GridData();
						gd.horizontalAlignment = GridData.FILL;
						gd.grabExcessHorizontalSpace = true;
						gd.horizontalSpan = 2;
						compDetail.setLayoutData(gd);
						GridLayout gl = new GridLayout();
						gl.numColumns = 2;
						gl.horizontalSpacing = 0;
						gl.verticalSpacing = 0;
						gl.marginWidth = 0;
						gl.marginHeight = 0;
						gl.horizontalSpacing = 2;
						compDetail.setLayout(gl);
						// Converted to an array because Combo.setItems takes a String[]; the list
						// is fetched again each time the area is built.
						List<String> listPrinters = Report.getPrinters();
						imprimantes = new String[listPrinters.size()];
						listPrinters.toArray(imprimantes);
						Combo cmbImprimantes = new Combo(compDetail, SWT.READ_ONLY);
						cmbImprimantes.setItems(imprimantes);
						// With an empty list, nothing is selected and printer stays null.
						if (imprimantes.length > 0) {
							cmbImprimantes.select(0);
							// Preselecting entry 0 makes OK return the first printer when the user
							// never touches the combo.
							printer = imprimantes[cmbImprimantes.getSelectionIndex()];

						}
						cmbImprimantes.addSelectionListener(new SelectionListener() {
							public void widgetDefaultSelected(SelectionEvent event) {
							}

							public void widgetSelected(SelectionEvent event) {
								// The combo's items are this array in the same order, so the index
								// maps straight back to a name.
								printer = imprimantes[((Combo) event.getSource()).getSelectionIndex()];
							}
						});
						gd = new GridData();
						gd.horizontalAlignment = GridData.FILL;
						gd.grabExcessHorizontalSpace = true;
						gd.horizontalSpan = 2;
						cmbImprimantes.setLayoutData(gd);
						compDetail.pack();
						return compDetail;
					}

					@Override
					protected void buttonPressed(int buttonId) {
						super.buttonPressed(buttonId);
					}
				};
				dialog.open();
				System.out.println(printer + " " + dialog.getReturnCode()); //$NON-NLS-1$
				// return code is the pressed button's index; 1 is the OK button
				if (dialog.getReturnCode() != 1)
					printer = null;
			}
		});
		return printer;
	}

	/**
	 * Needs the UI thread, since it creates widgets without syncExec; the shown message is empty.
	 */
	public static String getPrinter(final String[] imprimantes) {
		MessageDialog dialog = new MessageDialog(Display.getDefault().getActiveShell(), SU00E9LECTION_DUNE_IMPRIMANTE,
				null, "", MessageDialog.QUESTION, new String[] { ANNULER, OK }, 1) { //$NON-NLS-1$
			@Override
			protected Control createCustomArea(Composite parent) {
				Composite compDetail = new Composite(parent, SWT.NONE);
				GridData gd = new GridData();
				gd.horizontalAlignment = GridData.FILL;
				gd.grabExcessHorizontalSpace = true;
				gd.horizontalSpan = 2;
				compDetail.setLayoutData(gd);
				GridLayout gl = new GridLayout();
				gl.numColumns = 2;
				gl.horizontalSpacing = 0;
				gl.verticalSpacing = 0;
				gl.marginWidth = 0;
				gl.marginHeight = 0;
				gl.horizontalSpacing = 2;
				compDetail.setLayout(gl);
				Combo cmbImprimantes = new Combo(compDetail, SWT.READ_ONLY);
				cmbImprimantes.setItems(imprimantes);
				if (imprimantes.length > 0) {
					cmbImprimantes.select(0);
					// Example: with {"A","B"} the dialog opens on "A"; choosing "B" and then OK
					// returns "B", while ANNULER returns null.
					printer = imprimantes[cmbImprimantes.getSelectionIndex()];

				}
				cmbImprimantes.addSelectionListener(new SelectionListener() {
					public void widgetDefaultSelected(SelectionEvent event) {
					}

					public void widgetSelected(SelectionEvent event) {
						printer = imprimantes[((Combo) event.getSource()).getSelectionIndex()];
					}
				});
				gd = new GridData();
				gd.horizontalAlignment = GridData.FILL;
				gd.grabExcessHorizontalSpace = true;
				gd.horizontalSpan = 2;
				cmbImprimantes.setLayoutData(gd);
				compDetail.pack();
				return compDetail;
			}

			@Override
			protected void buttonPressed(int buttonId) {
				super.buttonPressed(buttonId);
			}
		};
		dialog.open();
		System.out.println(printer + " " + dialog.getReturnCode()); //$NON-NLS-1$
		// return code is the pressed button's index; 1 is the OK button
		if (dialog.getReturnCode() != 1)
			printer = null;
		return printer;

	}

}

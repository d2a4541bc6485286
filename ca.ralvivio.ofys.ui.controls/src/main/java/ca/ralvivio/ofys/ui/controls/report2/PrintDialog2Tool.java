/*
 * Shows a modal tools dialog for the print dialog that clears saved report preferences, clears
 * configured printers, chooses a default printer and toggles the Java printer list, plus a report
 * service reset in debug mode. Each action asks for confirmation, marks the dialog dirty, calls
 * the shared PrintController, mostly saves preferences, then shows a confirmation message and
 * closes. open() blocks until the shell closes and returns the dirty flag, so the caller can react
 * to any change.
 */
package ca.ralvivio.ofys.ui.controls.report2;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.FontAwareGroup;
import ca.ralvivio.ofys.ui.controls.FontAwareShell;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.ProviderAR;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

@SuppressWarnings("nls")
public class PrintDialog2Tool {

	// ------------------------------------------------------------------
	//
	// G L O B A L V A R I A B L E S
	//
	// ------------------------------------------------------------------

	private static final String MODIFICATION_FAITE = Messages.getString("PrintDialog2Tool.MODIFICATION_FAITE");

	private static final String PAR_DEFAUT = Messages.getString("PrintDialog2Tool.PAR_DEFAUT");

	private static final String CONFIGURER = Messages.getString("PrintDialog2Tool.CONFIGURER");

	private static final String CONFIGURER_L_IMPRIMANTE_PAR_DEFAUT = Messages
			.getString("PrintDialog2Tool.CONFIGURER_L_IMPRIMANTE_PAR_DEFAUT");

	private static final String EFFACER_L_IMPRIMANTE_CONFIGUREE_POUR_TOUS_LES_RAPPORTS = Messages
			.getString("PrintDialog2Tool.EFFACER_L_IMPRIMANTE_CONFIGUREE_POUR_TOUS_LES_RAPPORTS");

	private static final String AFFECTE_LA_CONFIGURATION_DE_CET_ORDINATEUR_POUR_L_UTILISATEUR_EN_COURS_SEULEMENT = Messages
			.getString("PrintDialog2Tool.AFFECTE_LA_CONFIGURATION_DE_CET_ORDINATEUR_POUR_L_UTILISATEUR_EN_COURS_SEULEMENT");

	private static final String EFFACER_TOUTES_LES_PREFERENCES_DE_RAPPORTS = Messages
			.getString("PrintDialog2Tool.EFFACER_TOUTES_LES_PREFERENCES_DE_RAPPORTS");

	private static final String AFFECTE_LA_CONFIGURATION_POUR_L_UTILISATEUR_EN_COURS_SEULEMENT = Messages
			.getString("PrintDialog2Tool.AFFECTE_LA_CONFIGURATION_POUR_L_UTILISATEUR_EN_COURS_SEULEMENT");

	private static final String OUTILS = Messages.getString("PrintDialog2Tool.OUTILS");

	private static final String UTILISER_LA_LISTE_DIMPRIMANTE_DE_JAVA = Messages
			.getString("PrintDialog2Tool.UTILISER_LA_LISTE_DIMPRIMANTE_DE_JAVA");

	private FontAwareShell shell;

	/**
	 * Set to true only after the user confirms an action; open() returns it once the window has
	 * closed.
	 */
	private boolean dirty;

	public PrintDialog2Tool(Shell parent, FormToolkit toolkit, final PrintController controller) {
		shell = new FontAwareShell(parent, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setText(OUTILS);
		toolkit.adapt(shell);

		// --- Main Composite ---------------------------------------------------

		MyButton btnResetReportService = null;
		// The reset button exists only in debug mode, so it stays null otherwise and its layout is
		// applied only when it was created.
		if (Application.get().getGlobalInstances().inDebugMode()) {
			btnResetReportService = new MyButton(shell, "Reset Report Service", SWT.PUSH, toolkit);
			btnResetReportService.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// Unlike the other actions, this one calls no savePreferences before closing.
					if (MessageUtil.askAreYouSure(shell, false)) {
						dirty = true;
						controller.doResetReportService();
						closeWithMessage();
					}
				}

			});
		}

		MyLabel lblInformation1 = new MyLabel(shell,
				AFFECTE_LA_CONFIGURATION_POUR_L_UTILISATEUR_EN_COURS_SEULEMENT, SWT.WRAP, toolkit);
		lblInformation1.setFont(SWT.BOLD, 1);

		MyButton btnEraseAll = new MyButton(shell, EFFACER_TOUTES_LES_PREFERENCES_DE_RAPPORTS, SWT.PUSH, toolkit);
		btnEraseAll.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (MessageUtil.askAreYouSure(shell, false)) {
					dirty = true;
					// Clears every stored property of every report, then saves so the change
					// persists.
					controller.eraseAllReportPropertyForAllReports();
					controller.savePreferences();
					closeWithMessage();
				}
			}
		});

		MyLabel lblInformation2 = null;
		// This second notice, about settings for this computer, is only built in an RDP session;
		// the layout below checks it for null.
		if (controller.isRdpSession()) {
			lblInformation2 = new MyLabel(shell,
					AFFECTE_LA_CONFIGURATION_DE_CET_ORDINATEUR_POUR_L_UTILISATEUR_EN_COURS_SEULEMENT, SWT.WRAP,
					toolkit);
			lblInformation2.setFont(SWT.BOLD, 1);
		}

		MyButton btnEraseAllPrinter = new MyButton(shell, EFFACER_L_IMPRIMANTE_CONFIGUREE_POUR_TOUS_LES_RAPPORTS,
				SWT.PUSH, toolkit);
		btnEraseAllPrinter.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (MessageUtil.askAreYouSure(shell, false)) {
					dirty = true;
					// Only the printer and page format entries are cleared, so other report
					// properties remain.
					controller.eraseReportPropertyForAllReports("printer");
					controller.eraseReportPropertyForAllReports("pageFormat");
					controller.savePreferences();
					closeWithMessage();
				}
			}
		});

		final MyButton btnUseJavaPrinterList = new MyButton(shell, UTILISER_LA_LISTE_DIMPRIMANTE_DE_JAVA, SWT.CHECK,
				toolkit);
		btnUseJavaPrinterList.setSelection(controller.isUseJavaPrinterList());
		btnUseJavaPrinterList.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// On refusal, the check state SWT already toggled before notifying is put back,
				// leaving the checkbox matching the controller's value.
				if (MessageUtil.askAreYouSure(shell, false)) {
					dirty = true;
					controller.setUseJavaPrinterList(btnUseJavaPrinterList.getSelection());
					controller.savePreferences();
					closeWithMessage();
				} else {
					e.doit = false;
					btnUseJavaPrinterList.setSelection(!btnUseJavaPrinterList.getSelection());
				}
			}
		});

		final FontAwareGroup groupPrinter = new FontAwareGroup(shell, toolkit);
		groupPrinter.setText(CONFIGURER_L_IMPRIMANTE_PAR_DEFAUT);

		final MyCombo<String> printerChoiceCombo = new MyCombo<String>(groupPrinter, SWT.READ_ONLY, toolkit);
		printerChoiceCombo.setLabelProvider(new ProviderAR<String, String>() {

			@Override
			public String get(String printer) {
				// The null entry added by setItemsWithNull shows as an empty string, and the
				// system default printer gets the default label appended: with a system default of
				// "P1", it shows "P1 " followed by that label.
				if (printer == null) {
					return "";
				} else if (printer.equals(controller.getSystemDefaultPrinter())) {
					return printer + " " + PAR_DEFAUT;
				} else {
					return printer;
				}
			}
		});
		printerChoiceCombo.setItemsWithNull(controller.getPrinterList());
		// Preselects the printer the user saved as default.
		printerChoiceCombo.select(controller.getPreferenceDefaultPrinter());

		MyButton btnConfigurePrinter = new MyButton(groupPrinter, CONFIGURER, SWT.PUSH, toolkit);
		btnConfigurePrinter.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (MessageUtil.askAreYouSure(shell, false)) {
					dirty = true;
					// The selection may be the null entry, which is passed to the controller
					// unchanged.
					String printer = printerChoiceCombo.getSelection();
					controller.setDefaultPrinter(printer);
					controller.savePreferences();
					closeWithMessage();
				}
			}
		});

		// --- Group Printer Layout --------------------------------------------

		FormLayout layout = new FormLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.spacing = 5;
		groupPrinter.setLayout(layout);

		// Combo on top, configure button directly below it, both at the group's left edge.
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		printerChoiceCombo.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(printerChoiceCombo.getControl());
		data.left = new FormAttachment(0);
		btnConfigurePrinter.setLayoutData(data);

		// --- Layout Principal --------------------------------------------

		layout = new FormLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.spacing = 10;
		shell.setLayout(layout);

		// Notices start at the left edge; buttons and the group are indented to 4% of the shell
		// width, each placed under the previous control.
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		lblInformation1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblInformation1.getControl());
		data.left = new FormAttachment(4);
		btnEraseAll.setLayoutData(data);

		if (lblInformation2 != null) {
			data = new FormData();
			data.top = new FormAttachment(btnEraseAll);
			data.left = new FormAttachment(0);
			lblInformation2.setLayoutData(data);
		}

		data = new FormData();
		// Attaches under the RDP notice when it exists, otherwise directly under the erase-all
		// button.
		data.top = new FormAttachment(lblInformation2 == null ? btnEraseAll : lblInformation2.getControl());
		data.left = new FormAttachment(4);
		btnEraseAllPrinter.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnEraseAllPrinter.getControl());
		data.left = new FormAttachment(4);
		groupPrinter.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(groupPrinter);
		data.left = new FormAttachment(4);
		btnUseJavaPrinterList.setLayoutData(data);

		if (btnResetReportService != null) {
			data = new FormData();
			data.top = new FormAttachment(groupPrinter);
			data.left = new FormAttachment(4);
			btnResetReportService.setLayoutData(data);
		}
	}

	protected void closeWithMessage() {
		// The message is parented on this shell, so it appears before the dialog closes.
		MessageUtil.infoMsg(shell, MODIFICATION_FAITE);
		shell.close();
	}

	public boolean open() {
		shell.pack();
		UI.centerComposite(shell, shell.getParent());
		shell.open();
		// Blocks here until the shell closes, so dirty reflects every action taken in the dialog.
		UI.waitForWindowToClose(shell);
		return dirty;
	}
}

/*
 * Builds a modal print dialog that lets the user pick a report, set its properties and send it to
 * the printer or to PDF through a shared PrintController. The constructor creates every widget,
 * wires their listeners and lays them out; open() then shows the shell and asks the controller to
 * load reports into the progress composite. Once that composite builds its loaded content, a
 * report tree on the left drives a properties panel on the right, and each tree selection is saved
 * as a preference so it can be restored next time. The print, cancel and tool actions all end by
 * closing the shell, except when printing fails.
 */
package ca.ralvivio.ofys.ui.controls.report2;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.FontAwareButton;
import ca.ralvivio.ofys.ui.controls.FontAwareComposite;
import ca.ralvivio.ofys.ui.controls.FontAwareLabel;
import ca.ralvivio.ofys.ui.controls.FontAwareLink;
import ca.ralvivio.ofys.ui.controls.FontAwareShell;
import ca.ralvivio.ofys.ui.controls.MyMessageDialogBuilder;
import ca.ralvivio.ofys.ui.controls.ProgressMonitor2Composite;
import ca.ralvivio.ofys.ui.controls.report2.properties.SingleReportPropertiesComposite;
import ca.ralvivio.ofys.ui.controls.report2.properties.SingleReportPropertiesController;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import java.io.Serializable;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Boite de dialogue d'impression.
 */

@SuppressWarnings("nls")
public class PrintDialog2 {

	// ------------------------------------------------------------------
	//
	// G L O B A L V A R I A B L E S
	//
	// ------------------------------------------------------------------
	protected static final String SELECTED_REPORT_ID_PREF = "selected_report_id";

	protected static final String IMPRESSION = Messages.getString("IMPRESSION"); //$NON-NLS-1$

	private static final String SORTIR_EN_PDF = Messages.getString("SORTIR_EN_PDF"); //$NON-NLS-1$

	private static final String IMPRIMER = Messages.getString("IMPRIMER"); //$NON-NLS-1$

	private static final String ANNULER = Messages.getString("ANNULER"); //$NON-NLS-1$

	private static final String RPD_EXPLICATION = Messages.getString("PrintDialog2.RPD_EXPLICATION"); //$NON-NLS-1$

	/**
	 * Shared by the tree, the properties panel, the tool dialog and the print actions, so every
	 * part reads and writes the same report and preference state.
	 */
	protected final PrintController controller;

	protected final FontAwareShell shell;

	private Listener keyDownListener;

	/**
	 * Shows a loading view while reports load, then the tree and properties view built in
	 * createLoadedComposite.
	 */
	private ProgressMonitor2Composite progressMonitor2Composite;

	/**
	 * Stays null until createLoadedComposite runs, so code outside that method must check for null
	 * before using it.
	 */
	private SingleReportPropertiesComposite propertiesComposite;

	private FormToolkit toolkit;

	// ------------------------------------------------------------------
	//
	// C O N S T R U C T O R S
	//
	// ------------------------------------------------------------------

	public PrintDialog2(Shell parent, Serializable dataObject) {
		this(parent, new PrintController(dataObject, null));
	}

	public PrintDialog2(Shell parent, Serializable dataObject, String keyContext) {
		this(parent, new PrintController(dataObject, keyContext));
	}

	public PrintDialog2(Shell parent, Serializable dataObject, String keyContext, String localFileName) {
		this(parent, new PrintController(dataObject, keyContext, localFileName));
	}

	/**
	 * Every other constructor ends here with a controller built from the data object, key context
	 * and optional local file name.
	 */
	public PrintDialog2(Shell parent, PrintController controller) {
		this.controller = controller;
		shell = new FontAwareShell(parent, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setText(IMPRESSION);
		toolkit = UI.createToolKit(shell);

		// --- Main Composite ---------------------------------------------------

		progressMonitor2Composite = new ProgressMonitor2Composite(shell, SWT.NONE, toolkit) {

			@Override
			protected FontAwareComposite createLoadedComposite(Composite parent, FormToolkit toolkit) {
				FontAwareComposite parent2 = new FontAwareComposite(parent, SWT.NONE);
				PrintTree tree = new PrintTree(parent2, SWT.NONE, toolkit);
				tree.setController(controller);
				propertiesComposite = new SingleReportPropertiesComposite(parent2, SWT.BORDER, toolkit);
				// Printer settings only matter for paper output, so they start disabled when the
				// controller is already set to PDF.
				propertiesComposite.setPrinterParameterEnable(!controller.getShowInPdf());

				tree.getTreeViewer().addSelectionChangedListener(new ISelectionChangedListener() {
					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						ISelection selection = event.getSelection();
						if (!(selection instanceof IStructuredSelection)) {
							propertiesComposite.setController(null);
							return;
						}
						// Normalement l'objet sélectionné ne sera jamais vide.

						IStructuredSelection structuredSelection = (IStructuredSelection) selection;
						if (structuredSelection.isEmpty()) {
							propertiesComposite.setController(null);
							return;
						}

						// ----------------------------
						// En principe on ne doit avoir qu'une sélection à la
						// fois.
						// Mais on sait jamais, dans le doute on prends le
						// premier.
						// ----------------------------
						Object e = structuredSelection.iterator().next();
						if (!(e instanceof PrintTreeContentProvider.ReportItem)) {
							propertiesComposite.setController(null);
							return;
						}
						// A new properties controller is made on each selection, tying the chosen
						// report to the dialog's shared controller.
						SingleReportPropertiesController propertiesController = new SingleReportPropertiesController(((PrintTreeContentProvider.ReportItem) e).report,
								controller);
						propertiesComposite.setController(propertiesController);
						saveReportSelectionPreferences((PrintTreeContentProvider.ReportItem) e);
						// ----------------------------
					}

					private void saveReportSelectionPreferences(PrintTreeContentProvider.ReportItem reportItem) {
						// Saved right away rather than on close, so the choice persists even if
						// the dialog is cancelled.
						controller.setGlobalPreference(SELECTED_REPORT_ID_PREF, reportItem.id);
						controller.savePreferences();
					}
				});
				// Restores the report id stored by saveReportSelectionPreferences; the selection
				// listener is already registered at this point.
				tree.setSelectionByReportId(controller.getGlobalPreference(SELECTED_REPORT_ID_PREF));

				tree.getTreeViewer().getControl().addMouseTrackListener(new MouseTrackAdapter() {
					@Override
					public void mouseEnter(MouseEvent e) {
						// Gives the tree keyboard focus as soon as the mouse enters it, so wheel
						// and arrow keys act on it without a click.
						tree.getTreeViewer().getTree().setFocus();
					}
				});
				FormLayout layout = new FormLayout();
				layout.spacing = 5;
				parent2.setLayout(layout);
				// Tree takes the left half (0% to 50%); the properties panel starts at the tree's
				// right edge and fills to 100%, both spanning full height.
				FormData data = new FormData();
				data.top = new FormAttachment(0);
				data.left = new FormAttachment(0);
				data.right = new FormAttachment(50);
				data.bottom = new FormAttachment(100);
				tree.getTreeViewer().getControl().setLayoutData(data);
				data = new FormData();
				data.top = new FormAttachment(0);
				data.left = new FormAttachment(tree.getTreeViewer().getControl());
				data.right = new FormAttachment(100);
				data.bottom = new FormAttachment(100);
				propertiesComposite.setLayoutData(data);
				return parent2;
			}
		};

		FontAwareButton chkPrintToPdf = new FontAwareButton(shell, SWT.CHECK);
		chkPrintToPdf.setFont(SWT.BOLD, 0);
		chkPrintToPdf.setSelection(controller.getShowInPdf());
		chkPrintToPdf.setText(SORTIR_EN_PDF);
		chkPrintToPdf.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Keeps the controller's PDF flag and the printer settings' enabled state in step;
				// the panel may not exist yet if reports are still loading.
				boolean selection = chkPrintToPdf.getSelection();
				controller.setShowInPdf(selection);
				if (propertiesComposite != null) {
					propertiesComposite.setPrinterParameterEnable(!selection);
				}
			}
		});

		FontAwareButton btnPrint = new FontAwareButton(shell, SWT.PUSH);
		btnPrint.setFont(SWT.BOLD, 0);
		btnPrint.setBackground(toolkit.getColors().getBackground());
		btnPrint.setText(IMPRIMER);
		btnPrint.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// In debug mode a prompt offers XML or PDF: button 0 calls onPrintXml, while any
				// other result, including the default button 1, goes to onPrint.
				if (Application.get().getGlobalInstances().inDebugMode()) {
					MyMessageDialogBuilder dialog = new MyMessageDialogBuilder();
					dialog.useWarningBundle();
					dialog.setButtonLabels("Je veux le XML", "Je veux le PDF");
					dialog.setMessage("Quel format de sortie voulez-vous ?");
					dialog.setDefaultButton(1);
					dialog.setParent(getShell());
					int result = dialog.buildAndOpen();
					if (result == 0) {
						onPrintXml();
					} else {
						onPrint();
					}
				} else {
					onPrint();
				}
			}
		});

		FontAwareButton btnCancel = new FontAwareButton(shell, SWT.PUSH);
		btnCancel.setFont(SWT.BOLD, 0);
		btnCancel.setBackground(toolkit.getColors().getBackground());
		btnCancel.setText(ANNULER);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onCancel();
			}
		});

		FontAwareButton btnTool = new FontAwareButton(shell, SWT.PUSH);
		btnTool.setFont(SWT.BOLD, 0);
		btnTool.setBackground(toolkit.getColors().getBackground());
		btnTool.setImage(ResourceGetter.getImage("images/prop_general.gif"));
		btnTool.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onTool();
			}
		});

		FontAwareLink lblPatientConsent = new FontAwareLink(shell, SWT.WRAP);
		lblPatientConsent.setText("<a href=\"_blank\">" + Messages.getString("PrintDialog2.CONSENTEMENT_LINE") + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		lblPatientConsent.setFont(SWT.BOLD, 3);
		lblPatientConsent.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});

		FontAwareLabel lblRDP = new FontAwareLabel(shell, SWT.LEFT);
		lblRDP.setText("RDP " + controller.getRdpClientName()); //$NON-NLS-1$
		lblRDP.setFont(0, SWT.ITALIC);
		lblRDP.setToolTipText(RPD_EXPLICATION);
		lblRDP.setVisible(controller.isRdpSession());
		// --- Layout -----------------------------------------------------------

		FormLayout layout = new FormLayout();
		layout.marginWidth = 5;
		layout.marginTop = 5;
		layout.marginBottom = 7;
		layout.spacing = 5;

		shell.setLayout(layout);

		// Bottom row from the right: Cancel, then Print, then the PDF check 10 px left of Print
		// and centred on it vertically; each button is at least 130 px wide, so a label measuring
		// 90 px still gets 130.
		FormData data = new FormData();
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		data.width = Math.max(130, btnCancel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		btnCancel.setLayoutData(data);

		data = new FormData();
		data.right = new FormAttachment(btnCancel);
		data.bottom = new FormAttachment(100);
		data.width = Math.max(130, btnPrint.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		btnPrint.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnPrint, 0, SWT.CENTER);
		data.right = new FormAttachment(btnPrint, -10);
		chkPrintToPdf.setLayoutData(data);

		// Tool button sits bottom-left with the RDP label next to it; that label is only visible
		// in an RDP session.
		data = new FormData();
		data.bottom = new FormAttachment(100);
		data.left = new FormAttachment(0);
		btnTool.setLayoutData(data);

		data = new FormData();
		data.bottom = new FormAttachment(100);
		data.left = new FormAttachment(btnTool);
		lblRDP.setLayoutData(data);

		// The consent link sits 10 px above Cancel, and the progress composite fills everything
		// from the top down to 5 px above the link.
		data = new FormData();
		data.bottom = new FormAttachment(btnCancel, -10);
		data.left = new FormAttachment(0, 5);
		lblPatientConsent.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(lblPatientConsent, -5);
		progressMonitor2Composite.setLayoutData(data);
		// Packing first gives the shell its natural width, which then sets the link width so its
		// text wraps: a packed shell 600 px wide gives the link 475 px.
		shell.pack();
		((FormData) lblPatientConsent.getLayoutData()).width = shell.getSize().x - 125;
		// --- Main Listeners ---------------------------------------------------

		keyDownListener = new Listener() {
			@Override
			public void handleEvent(Event e) {
				// The filter sees key presses from the whole display, so it acts only while this
				// shell is live and active; Enter calls onPrint directly and so skips the debug
				// XML prompt.
				if (!shell.isDisposed() && shell.getDisplay().getActiveShell() == shell) {
					if (UI.CR(e)) {
						onPrint();
					}
					if (UI.ESC(e)) {
						onCancel();
					}
				}
			}
		};
		shell.getDisplay().addFilter(SWT.KeyDown, keyDownListener);
	}

	protected void onTool() {
		// The tool dialog blocks until closed and reports whether it changed preferences; if it
		// did, this dialog closes as well.
		PrintDialog2Tool dialog = new PrintDialog2Tool(shell, toolkit, controller);
		boolean dirty = dialog.open();
		if (dirty) {
			shell.close();
		}
	}

	// ------------------------------------------------------------------
	//
	// A C T I O N S
	//
	// ------------------------------------------------------------------

	protected void onCancel() {
		shell.close();
	}

	protected void onPrint() {
		// The shell closes only when printing succeeds; on failure the error is shown and the
		// dialog stays open so the user can retry.
		try {
			controller.print();
			shell.close();
		} catch (Exception e) {
			MessageUtil.show(getShell(), e);
		}
	}

	protected void onPrintXml() {
		try {
			// Same flow as onPrint, but the controller produces XML output instead.
			controller.printXml();
			shell.close();
		} catch (Exception e) {
			MessageUtil.show(getShell(), e);
		}
	}

	// ------------------------------------------------------------------
	//
	// C O N T R O L L E R p u b l i c M e t h o d s
	//
	// ------------------------------------------------------------------

	public void open() {
		// The fixed 700 by 500 size replaces the packed size before centring over the parent. The
		// shell is opened before loading starts so the loading view and its progress monitor are
		// visible while reports load.
		shell.pack();
		shell.setSize(700, 500);
		UI.centerComposite(shell, shell.getParent());
		shell.open();
		progressMonitor2Composite.showLoadingComposite();
		controller.loadReports(progressMonitor2Composite.getProgressMonitor());
	}

	// ------------------------------------------------------------------
	//
	// P u b l i c M e t h o d s
	//
	// ------------------------------------------------------------------

	public PrintController getController() {
		return controller;
	}

	public FontAwareShell getShell() {
		return shell;
	}

}

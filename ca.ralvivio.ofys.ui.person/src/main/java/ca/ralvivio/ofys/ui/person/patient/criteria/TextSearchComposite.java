/*
 * Builds the patient text-search panel: a toggle that filters by site, a text field for name or
 * record number, a check box limiting results to the session professional's patients, and a label
 * describing the active criteria. Each control forwards its state to a TextSearchController and
 * then rebuilds the description from that controller's criteria. The controller is injected
 * through setController and must be set before the user interacts, because every listener and
 * refresh dereference it. The site toggle's state is persisted in the shared dialog settings under
 * one key and restored on construction.
 */
package ca.ralvivio.ofys.ui.person.patient.criteria;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.ControlsPlugin;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.MyMasks;
import ca.ralvivio.ofys.ui.controls.SWTDelayedListener;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.util.IDialogSettings3;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.util1.JoinList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class TextSearchComposite extends Composite {

	private static final String ENTER_CTRL_ENTER_TOOLTIP = Messages.getString("RETOUR_RECHERCHE");
	private static final String NOMPRENOMNO_DE_DOSSIER = Messages.getString("NOMPRENOMNO_DE_DOSSIER");

	private MyButton btnInMyPatient;
	private MyButton btnFilterBySite;

	private MyLabel lblNameDossier;
	private MyMaskedText txtNameDossier;
	private MyLabel lblSearchDescription;

	private TextSearchController controller;

	public TextSearchComposite(Composite parent, int style, FormToolkit toolkit) {
		super(parent, style);

		//1
		lblNameDossier = new MyLabel(this, "NOMPRENOMNO_DE_DOSSIER", SWT.NONE, toolkit);
		lblNameDossier.setToolTipText(NOMPRENOMNO_DE_DOSSIER);
		txtNameDossier = new MyMaskedText(this, SWT.NONE, toolkit);
		txtNameDossier.setMask(MyMasks.standardText);
		txtNameDossier.setToolTipText(ENTER_CTRL_ENTER_TOOLTIP);

		btnFilterBySite = new MyButton(this, SWT.TOGGLE);
		Image image = ResourceGetter.getImage("images/site16_2.png");
		ResourceGetter.linkResourceWithWidgetLife(image, btnFilterBySite.getControl());
		btnFilterBySite.setImage(image);
		// The original background is captured before any recolouring so that deselecting the
		// toggle can restore it.
		final Color original = btnFilterBySite.getBackground();
		final Color green = ResourceGetter.getColor(0, 255, 0);

		final IDialogSettings3 settings = ControlsPlugin.getDefault().getSettings();

		// On first use the key is created as false, so later runs find it.
		if(settings.hasKey("patient_search_site_filter_on"))
			btnFilterBySite.setSelection(settings.getBoolean("patient_search_site_filter_on"));
		else {
			settings.put("patient_search_site_filter_on", false);
			btnFilterBySite.setSelection(false);
		}
		// The restored state only sets the button's colour and tooltip here; the controller
		// receives the site filter only from the selection listener further down.
		if(btnFilterBySite.getSelection()) {
			btnFilterBySite.setToolTipText(Messages.getString("NE_PLUS_FILTER_LES_PATIENTS_PAR_SITE"));
			btnFilterBySite.setBackground(green);
		} else {
			btnFilterBySite.setBackground(original);
			btnFilterBySite.setToolTipText(Messages.getString("FILTER_LES_PATIENTS_PAR_SITE"));
		}

		// This first listener persists the toggle and swaps its colour and tooltip. The second
		// listener registered below pushes the same state to the controller, and SWT calls both on
		// each click.
		btnFilterBySite.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				settings.put("patient_search_site_filter_on",btnFilterBySite.getSelection());

				if(btnFilterBySite.getSelection()) {
					btnFilterBySite.setBackground(green);
					btnFilterBySite.setToolTipText(Messages.getString("NE_PLUS_FILTER_LES_PATIENTS_PAR_SITE"));
					
				} else {
					btnFilterBySite.setBackground(original);
					btnFilterBySite.setToolTipText(Messages.getString("FILTER_LES_PATIENTS_PAR_SITE"));
				}

			}
		});

		//2
		btnInMyPatient = new MyButton(this, Messages.getString("RECHERCHER_PARMI_MES_PATIENTS"), SWT.CHECK, toolkit);
		// The check box is hidden when the session has no professional, because the controller's
		// setOnlyInMyPatient reads that professional.
		boolean isProf = PersonUiPlugin.getDefault().getSessionProfessionnal() != null;
		btnInMyPatient.setVisible(isProf);

		//3
		lblSearchDescription = new MyLabel(this, "", SWT.LEFT, toolkit);		
		
		//Listeners
		btnFilterBySite.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				getController().setFilterBySite(btnFilterBySite.getSelection());
				refresh();
			}
		});

		btnInMyPatient.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				getController().setOnlyInMyPatient(btnInMyPatient.getSelection());
				refresh();
			}
		});

		// The listener is given 500 and SWT.Modify. The text is trimmed, so whitespace-only input
		// reaches setText as blank and clears the text criteria.
		txtNameDossier.addListener(SWT.Modify, new SWTDelayedListener(500, SWT.Modify) {
			@Override
			public void handleEventOverride(Event e) {
				//Après le délai sans modification, met à jour les critères
				getController().setText(txtNameDossier.getText().trim());
				refresh();
			}
		});
		
		//Layout
		FormLayout layout = new FormLayout();
		layout.spacing = 5;
		setLayout(layout);

		// The filter button sits at the left edge, starting 7 pixels down and stretched to the
		// bottom of the text field. The label and text field are placed 7 pixels to its right, and
		// the field ends 10 pixels short of 98% of the width.
		FormData data = new FormData();
		data.top = new FormAttachment(0, 2);
		data.left = new FormAttachment(btnFilterBySite.getControl(), 7);
		lblNameDossier.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblNameDossier.getControl(), 1);
		data.left = new FormAttachment(btnFilterBySite.getControl(), 7);
		data.right = new FormAttachment(98, -10);
		txtNameDossier.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 7);
		data.left = new FormAttachment(0);
		data.bottom = new FormAttachment(txtNameDossier.getControl(), 0, SWT.BOTTOM);
		btnFilterBySite.setLayoutData(data);
		//2
		data = new FormData();
		data.top = new FormAttachment(txtNameDossier.getControl(), 2);
		data.left = new FormAttachment(0);
		btnInMyPatient.setLayoutData(data);
		//3
		data = new FormData();
		data.top = new FormAttachment(btnInMyPatient.getControl(), 2);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		lblSearchDescription.setLayoutData(data);
		
		// Adapting the composite applies the form toolkit's look to the panel itself, matching the
		// children that were created with the toolkit.
		toolkit.adapt(this);
	}

	public void setController(TextSearchController controller) {
		this.controller = controller;
	}

	/**
	 * Each criterion is rendered as its ECrit label, the operator's string form and svalue, all
	 * joined with commas. The order follows getCriterias: professional, then site, then the text
	 * criteria.
	 */
	private void refresh() {
		JoinList list = new JoinList(", ");
		for(Criteria c : controller.getCriterias()) {
			String s = c.id.text()+" "+c.operator+" "+c.svalue;
			list.add(s);
		}
		lblSearchDescription.setText(list.toString());
	}

	public TextSearchController getController() {
		return controller;
	}

}

/*
 * Builds an SWT search form for billed resources and runs the search against the server.
 * createMyControl creates the name, code, balance, payment-responsible, service-type, date,
 * professional and patient filters, registers each one except the clear buttons with the base
 * class through addSearchControl, and lays them out in percentage columns. search copies the
 * widget values into an XBillCriteria and passes it to RessourceAccessorClient with a JobCallback.
 * That callback hands the returned list, or null after an exception, to searchResponse, which
 * moves onto the UI thread to fill the result table and set the status message. setFocus, search
 * and reset dereference widget fields that createMyControl assigns, so it must have run first.
 */
package ca.ralvivio.ofys.ui.ressource.search;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.RessourceAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBilledRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XResponsablePmt;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XServiceType;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchComposite;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.EnumWithValueAdapter;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.ErrorWhileSearchingException;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchColumnChoiceElement;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchItem;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.patient.PatientSearchText;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionalBySiteCombo;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionalBySiteComboASearchAdapter;
import ca.ralvivio.ofys.ui.ressource.BilledRessourceFormatter;
import ca.ralvivio.util1.StringUtils;

import java.util.EnumSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class BilledRessourceSearchComposite extends BaseSearchComposite {
	/**
	 * Used by search and searchResponse to record unexpected errors at SEVERE level.
	 */
	private static final Logger	logger	= Logger.getLogger(BilledRessourceSearchComposite.class.getName());

	private MyLabel				lblName;
	private MyMaskedText		txtName;
	private MyLabel				lblCode;
	private MyMaskedText		txtCode;
	private MyButton			chkSolde;
	private MyLabel				lblResponsablePmt;
	private MyCombo<XResponsablePmt>	cmbResponsablePmt;
	private MyLabel				lblServiceType;
	private MyCombo<XServiceType>		cmbServiceType;
	private MyLabel				lblDateAvant;
	private MyCalendarText		txtDate;
	private MyLabel				lblProfessionnal;
	private ProfessionalBySiteCombo	cmbProfessionnal;
	private MyLabel				lblPatient;
	private PatientSearchText	txtPatient;

	public BilledRessourceSearchComposite(final Composite theParent,
			final FormToolkit toolkit, final int style) {
		super(theParent, toolkit, style);
		// The flag is set to true again in createMyControl.
		setIsWithButtonNew(false);
	}

	public void setFocus() {
		// The composite is made visible before focus moves to the name field, which must already
		// exist.
		setVisible(true);
		txtName.setFocus();
	}

	@Override
	public void createMyPartControl(final Composite theParent,
			final FormToolkit toolkit, final int style) {
		// Cleared before the super call so the value is already false when the base class builds
		// its part.
		isWithTemplateTool = false;
		super.createMyPartControl(theParent, toolkit, style);

	}

	@Override
	protected void createMyControl(final Composite parent,
			final FormToolkit toolkit) {
		setViewSelectInactive();
		setIsWithButtonNew(true);

		final FormLayout layout = new FormLayout();
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		layout.spacing = 5;
		parent.setLayout(layout);

		lblDateAvant = new MyLabel(parent,
				Messages.getString("DATE_AVANT"), SWT.LEFT, toolkit);

		txtDate = new MyCalendarText(parent, SWT.NONE, toolkit, true);

		addSearchControl("txtDate", txtDate);

		lblName = new MyLabel(parent, Messages.getString("NOM"), SWT.LEFT,
				toolkit);

		txtName = new MyMaskedText(parent, SWT.SINGLE, toolkit);
		// Only the name and code text fields get the inherited enterCtrlEnterListener key
		// listener.
		txtName.addKeyListener(enterCtrlEnterListener);
		addSearchControl("txtName", txtName);

		lblCode = new MyLabel(parent, Messages.getString("CODE"),
				SWT.LEFT, toolkit);

		txtCode = new MyMaskedText(parent, SWT.SINGLE, toolkit);
		txtCode.addKeyListener(enterCtrlEnterListener);
		addSearchControl("txtCode", txtCode);

		chkSolde = new MyButton(parent, SWT.CHECK);
		chkSolde.setText(Messages.getString("SOLDE"));

		addSearchControl("chkSolde", chkSolde);

		lblResponsablePmt = new MyLabel(parent,
				Messages.getString("RESPONSABLE_PMT"), SWT.LEFT,
				toolkit);

		cmbResponsablePmt = new MyCombo<XResponsablePmt>(parent, SWT.READ_ONLY, toolkit);
		// The combo is read-only and filled with every XResponsablePmt value through
		// setItemsWithNull.
		cmbResponsablePmt.setItemsWithNull(XResponsablePmt.values());

		// The combos are registered with an adapter built for their enum or widget type, while
		// text and check controls are registered without one.
		addSearchControl("cmbResponsablePmt", cmbResponsablePmt, new EnumWithValueAdapter(XResponsablePmt.class));

		// Image-only button whose listener below calls selectNone on the read-only combo, which is
		// how that combo's selection is removed.
		MyButton btnDeleteRespPmt = new MyButton(parent, null,
				SWT.READ_ONLY, toolkit);
		btnDeleteRespPmt.setImage(ResourceGetter
				.getImage("images/delete_edit.gif"));

		lblServiceType = new MyLabel(parent,
				Messages.getString("TYPE_DE_SERVICE"), SWT.LEFT,
				toolkit);

		cmbServiceType = new MyCombo<XServiceType>(parent, SWT.READ_ONLY,
				toolkit);
		cmbServiceType.setItemsWithNull(XServiceType.values());
		addSearchControl("cmbServiceType", cmbServiceType, new EnumWithValueAdapter(XServiceType.class));

		MyButton btnDeleteServiceType = new MyButton(parent,
				null, SWT.READ_ONLY, toolkit);
		btnDeleteServiceType.setImage(ResourceGetter
				.getImage("images/delete_edit.gif"));

		lblProfessionnal = new MyLabel(parent, Messages.getString("PROFESSIONNEL"), SWT.LEFT, toolkit);

		cmbProfessionnal = new ProfessionalBySiteCombo(parent, SWT.READ_ONLY | SWT.FULL_SELECTION, toolkit);
		// The professional list is filled as soon as the combo exists, before it is registered as
		// a search control.
		cmbProfessionnal.fill();
		
		addSearchControl("cmbProfessionnal", cmbProfessionnal, new ProfessionalBySiteComboASearchAdapter(cmbProfessionnal));
		

		MyButton btnDeleteProf = new MyButton(parent, null, SWT.READ_ONLY, toolkit);
		btnDeleteProf.setImage(ResourceGetter.getImage("images/delete_edit.gif"));
		
		lblPatient = new MyLabel(parent,
				Messages.getString("PATIENT"), SWT.LEFT, toolkit);

		txtPatient = new PatientSearchText(parent, 4096, toolkit);

		addSearchControl("txtPatient", txtPatient);

		// Only widgetSelected does work in these three listeners; widgetDefaultSelected is left
		// empty.
		btnDeleteRespPmt.addSelectionListener(new SelectionListener() {

			public void widgetSelected(final SelectionEvent e) {
				cmbResponsablePmt.selectNone();
			}

			public void widgetDefaultSelected(final SelectionEvent e) {
			}
		});

		btnDeleteServiceType.addSelectionListener(new SelectionListener() {

			public void widgetSelected(final SelectionEvent e) {
				cmbServiceType.selectNone();
			}

			public void widgetDefaultSelected(final SelectionEvent e) {
			}
		});

		btnDeleteProf.addSelectionListener(new SelectionListener() {

			public void widgetSelected(final SelectionEvent e) {
				cmbProfessionnal.selectNone();
			}

			public void widgetDefaultSelected(final SelectionEvent e) {

			}
		});

		// Percentages of the parent width used as FormAttachment numerators over the default
		// denominator of 100. At 400 px the left column ends at 196 px, the code field runs from
		// txtName's right edge plus 5 px (about 201) to 300 px, and the balance checkbox runs from
		// txtCode's right edge plus 2 px to 400 px.
		final int leftColumnRight = 49;
		final int middleColumnRight = 75;
		final int fullRight = 100;

		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(leftColumnRight);
		lblName.setLayoutData(data);

		data = new FormData();
		// Attaching top to a control puts this widget directly below that control's bottom edge,
		// so each input sits right under its label.
		data.top = new FormAttachment(lblName.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(leftColumnRight);
		txtName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(txtName.getControl(), 5);
		data.right = new FormAttachment(middleColumnRight);
		lblCode.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblCode.getControl());
		data.left = new FormAttachment(txtName.getControl(), 5);
		data.right = new FormAttachment(middleColumnRight);
		txtCode.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblCode.getControl());
		data.left = new FormAttachment(txtCode.getControl(), 2);
		data.right = new FormAttachment(fullRight);
		chkSolde.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtName.getControl(), 5);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(leftColumnRight);
		lblDateAvant.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDateAvant.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(leftColumnRight);
		txtDate.setLayoutData(data);

		data = new FormData();
		// Starts the second row under txtName, beside the date field, and stretches to the right
		// edge.
		data.top = new FormAttachment(txtName.getControl());
		data.left = new FormAttachment(txtDate.getControl(), 5);
		data.right = new FormAttachment(100);
		lblProfessionnal.setLayoutData(data);

		// With only top and right attached, the button keeps its preferred width, and the combo
		// below attaches its right edge to the button's left edge.
		data = new FormData();
		data.top = new FormAttachment(lblProfessionnal.getControl());
		data.right = new FormAttachment(100);
		btnDeleteProf.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblProfessionnal.getControl());
		data.left = new FormAttachment(txtDate.getControl(), 5);
		data.right = new FormAttachment(btnDeleteProf.getControl());
		cmbProfessionnal.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtDate.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(leftColumnRight);
		lblServiceType.setLayoutData(data);

		data = new FormData();
		// The service-type clear button ends at the 49% column, so the combo fills the space
		// between the left edge and that button.
		data.top = new FormAttachment(lblServiceType.getControl());
		data.right = new FormAttachment(leftColumnRight);
		btnDeleteServiceType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblServiceType.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(btnDeleteServiceType.getControl());
		cmbServiceType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtDate.getControl());
		data.left = new FormAttachment(btnDeleteServiceType.getControl(), 5);
		data.right = new FormAttachment(100);
		lblResponsablePmt.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblResponsablePmt.getControl());
		data.right = new FormAttachment(100);
		btnDeleteRespPmt.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblResponsablePmt.getControl());
		data.left = new FormAttachment(btnDeleteServiceType.getControl(), 5);
		data.right = new FormAttachment(btnDeleteRespPmt.getControl());
		cmbResponsablePmt.setLayoutData(data);

		data = new FormData();
		// The patient row spans the full width below the payment-responsible combo.
		data.top = new FormAttachment(cmbResponsablePmt.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		lblPatient.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPatient.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		txtPatient.setLayoutData(data);
	}

	@Override
	protected SearchColumnChoiceElement[] getSearchColumnChoiceElements() {
		return null;
	}

	@Override
	protected String getPreferencesKeys() {
		return null;
	}

	@Override
	protected void search() throws ErrorWhileSearchingException {

		final XBillCriteria container = new XBillCriteria();
		// The name is trimmed and passed through StringUtils.removeMultiSpace, so "  Smith  " is
		// sent as "Smith". The code is sent as typed, without trimming.
		container.name = StringUtils.removeMultiSpace(txtName.getText().trim());
		container.code = txtCode.getText();

		// The date, professional, patient and enum filters are set only when a value is present,
		// and are otherwise left as XBillCriteria initialises them.
		if (txtDate.getDate() != null) {
			container.billedRessourceDate = txtDate.getDate()
					.toTimeInMillisUTC();
		}

		if (cmbProfessionnal.getSelection() != null) {
			container.idProfessionnalAnchor = cmbProfessionnal.getSelection()
					.getId();
		}

		if (txtPatient.getDataObjectId() != null) {
			container.idPatientAnchor = txtPatient.getDataObjectId();

		}

		if (cmbResponsablePmt.getSelection() != null) {
			// Each read-only combo yields one value, so the criteria receive a one-element
			// EnumSet.
			container.responsablePmt = EnumSet.of(cmbResponsablePmt
					.getSelection());
		}

		if (cmbServiceType.getSelection() != null) {
			container.serviceType = EnumSet.of(cmbServiceType
					.getSelection());
		}

		if (chkSolde.getSelection()) {
			container.withSolde = true;
		} else {
			// An unchecked box sends null, not Boolean.FALSE.
			container.withSolde = null;
		}

		// Declared outside the try block so both catch blocks can kill a callback that was created
		// before the failure.
		JobCallback callback = null;
		try {

			callback = new JobCallback(
					Messages.getString("RECHERCHE"),
					DefaultStatusHandler.getInstance()) {

				public void responseReceived(final ReturnObject response) {
					// Unchecked cast: the response object is taken to be a list of
					// XBilledRessource.
					searchResponse((List<XBilledRessource>) response.getObj());
				}

				@Override
				public void exception(Exception e) {
					// Passing null after the base handling empties the result table and sends it
					// through the zero-result branch of searchResponse.
					super.exception(e);
					searchResponse(null);
				}

			};

			// The request carries the current session from the application's global instances, and
			// the reply arrives through the callback.
			RessourceAccessorClient.getInstance().getBilledRessourceByCriteria(
					container,
					Application.get().getGlobalInstances()
							.getSession(), callback);

		} catch (final CannotConnectToServerException e) {
			// A connection failure shows the standard message, stops the callback and is rethrown
			// wrapped, so the caller learns the search failed.
			MessageUtil.cannotConnectToServerExceptionMsg();
			if (callback != null && !callback.killed()) {
				callback.kill();
			}
			throw new ErrorWhileSearchingException(e);
		} catch (Exception e) {
			// Any other exception is only logged and the callback stopped. search then returns
			// normally.
			logger.log(Level.SEVERE, "Erreur", e);
			if (callback != null && !callback.killed()) {
				callback.kill();
			}
		}

	}

	/**
	 * Called from the callback. syncExec runs the update on the UI thread and blocks the calling
	 * thread until it finishes.
	 */
	private void searchResponse(final List<XBilledRessource> list) {

		Display.getDefault().syncExec(new Runnable() {

			public void run() {
				try {

					// The response can arrive after the composite's parent was disposed, and in
					// that case nothing is updated.
					if (!parent.isDisposed()) {

						// Declared outside the loop so that afterwards it holds the item count
						// used to choose the message. A null list gives zero items.
						int i = 0;
						final SearchItem[] items = new SearchItem[list == null ? 0
								: list.size()];
						for (i = 0; i < items.length; i++) {
							final XBilledRessource ress = list
									.get(i);
							items[i] = new SearchItem(ress, BilledRessourceFormatter
									.format(ress, false));
						}

						// When the count exceeds the preference's return list length the
						// too-much-data message is shown, yet all items are still loaded. For
						// example, a length of 100 with 101 results shows the message and fills
						// 101 rows.
						if (Application.get().getGlobalInstances()
								.getSession().getClientPreferences()
								.getReturnListLength().intValue() < i) {
							BilledRessourceSearchComposite.this.setMessage(MSG_TROP_DONNEES);
						} else {

							if (i == 0) {
								// With no results, focus goes back to the name field so a new
								// search can be typed.
								BilledRessourceSearchComposite.this.setMessage(MSG_AUCUNES_DONNEES);
								txtName.setFocus();
							} else {
								BilledRessourceSearchComposite.this.setMessage(null);
							}

						}

						loadSearchListInTable(items);

						callbackContainerReferenceControlFromTableItems();

					}
				} catch (final RuntimeException e) {
					// A runtime failure while filling the table is logged here rather than
					// propagating out of syncExec into the callback's thread.
					logger.log(Level.SEVERE, "Erreur", e);
				}
			}

		});

	}

	@Override
	protected void processSelection(SearchItem item) {

	}

	@Override
	protected void showContextMenu(Control parent) {

	}

	@Override
	public void reset() {
		// The base reset runs first. This override then clears the date, the two text fields and
		// the three combo selections.
		super.reset();
		txtDate.setDate(null);
		txtName.clear();
		txtCode.clear();
		cmbServiceType.selectNone();
		cmbResponsablePmt.selectNone();
		cmbProfessionnal.selectNone();
	}
	
	protected void createNew() {

	}

	public void setProfessionnal(XBaseProfessionnal professionnal) {
		// Null clears the professional filter; otherwise the given professional is selected in the
		// combo.
		if (professionnal == null) {
			cmbProfessionnal.selectNone();
		}else {
			cmbProfessionnal.select(professionnal);
		}

	}
}

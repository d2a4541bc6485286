/*
 * Search panel that lets the user pick a patient and a date range, asks a GetLaboListController
 * for that patient's DSQ laboratory reports, and shows them newest first in a table whose rows
 * open the report in LaboAndScanSingleViewEditor. The date and patient controls push every change
 * into the controller, and search() starts the listing. The controller answers through list() and
 * getConsent(), which switch to the display thread with syncExec before touching widgets. Errors
 * and notices are shown as messages; otherwise the columns are rebuilt and the rows reloaded.
 */
package ca.ralvivio.ofys.ui.scan.dsq;

import ca.ralvivio.dsq.domain.fco.CandidateConsentDirective;
import ca.ralvivio.dsq.domain.labo.getlist.LaboReportHeader;
import ca.ralvivio.dsq.domain.labo.getreport.pdf.LaboReportHeaderFlat;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.DateText;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.FontAwareLabel;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.form.ISearchTextListener;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchComposite;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.ErrorWhileSearchingException;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchColumn;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchColumnChoiceElement;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchItem;
import ca.ralvivio.ofys.ui.dsq.BaseDSQAction;
import ca.ralvivio.ofys.ui.dsq.FindCandidateAction;
import ca.ralvivio.ofys.ui.dsq.controller.ConsentControllerCallback;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.PatientSearchText;
import ca.ralvivio.ofys.ui.person.patient.PatientUtil;
import ca.ralvivio.ofys.ui.scan.singleview.LaboAndScanSingleViewEditor;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class GetLaboListComposite extends BaseSearchComposite implements GetListControllerCallback, ConsentControllerCallback {

	private final static Logger logger = Logger.getLogger(GetLaboListComposite.class.getName());

	private MyLabel lblDebut;
	private MyLabel lblFin;
	private MyCalendarText txtDateFrom;
	private MyCalendarText txtDateTo;
	private MyLabel lblPatient;
	private PatientSearchText txtPatient;

	/**
	 * Holds the search parameters and the patient; the date fields are read back from it in the
	 * constructor and in reset().
	 */
	private GetLaboListController listController;

	/**
	 * The date widgets are used right after super returns, so they exist by then; the controller
	 * is created afterward, and the initial dates shown come from its values.
	 */
	public GetLaboListComposite(Composite parent, FormToolkit toolkit, int style) {
		super(parent,toolkit,style);
		final BaseDSQAction dsq = new BaseDSQAction();
		listController = new GetLaboListController(this, dsq, new FindCandidateAction(), null, null);
		txtDateFrom.setDate(listController.getStart());
		txtDateTo.setDate(listController.getEnd());
	}

	@Override
	public void setFocus() {
		setVisible(true);
	}

	@Override
	public void createMyPartControl(Composite theParent, FormToolkit toolkit, int style) {
		// Set before the base call so the panel is built without the template tool.
		isWithTemplateTool=false;
		super.createMyPartControl(theParent, toolkit, style);
	}

	@Override
	protected void createMyControl(Composite parent, FormToolkit toolkit) {
		setViewSelectInactive();
		// Creating new entries is turned off, in line with createNew, which throws.
		setIsWithButtonNew(false);
		lblDebut = new MyLabel(parent, Messages.getString("DEBUT"), SWT.LEAD, toolkit);
		lblFin = new MyLabel(parent, Messages.getString("FIN"), SWT.LEAD, toolkit);
		txtDateFrom=new MyCalendarText(parent, SWT.NONE, toolkit,true);
		txtDateFrom.addDateListener(new DateText.DateAdapter() {

			@Override
			public void dateChanged(LocalDate date) {
				// Each date change goes straight to the controller, so the next search uses it.
				listController.setStart(date);
			}
		});
		txtDateTo=new MyCalendarText(parent, SWT.NONE, toolkit,true);
		txtDateTo.addDateListener(new DateText.DateAdapter() {

			@Override
			public void dateChanged(LocalDate date) {
				listController.setEnd(date);
			}
		});

		lblPatient = new MyLabel(parent, Messages.getString("PATIENT"), SWT.LEAD, toolkit);
		txtPatient=new PatientSearchText(parent, 4096, toolkit);
		txtPatient.addSearchTextListener(new ISearchTextListener() {

			@Override
			public void objectReceived(IDataObject dataObject) {
				// The received object is normalized to an IPatient, then set both on the
				// controller for searches and as the application-wide current patient.
				final IPatient patient = PatientUtil.getIPatientOrBasePatient(dataObject);
				listController.setPatient(patient);
				PersonUiPlugin.getDefault().setCurrentPatient(patient);
			}
		});

		final FontAwareLabel lblDSQDisclaimer = new FontAwareLabel(parent, "Ces données sont extraites du DOSSIER SANTÉ QUÉBEC (DSQ)", SWT.CENTER | SWT.WRAP, toolkit);
		lblDSQDisclaimer.setFont(-1, 2);

		// Vertical gap between the start label and the date fields.
		int iTop = 1;

		final FormLayout layout = new FormLayout();
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		layout.spacing = 5;
		parent.setLayout(layout);

		FormData data;

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		lblDebut.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		// The end label lines up with the left edge of the end date field, which sits to the right
		// of the start date field.
		data.left = new FormAttachment(txtDateTo.getControl(), 0, SWT.LEFT);
		lblFin.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDebut.getControl(), iTop);
		data.left = new FormAttachment(0);
		txtDateFrom.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDebut.getControl(), iTop);
		data.left = new FormAttachment(txtDateFrom.getControl());
		txtDateTo.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtDateTo.getControl());
		data.left = new FormAttachment(0);
		// The patient label covers the left half; the patient search text and the disclaimer below
		// it span the full width.
		data.right = new FormAttachment(50);
		lblPatient.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPatient.getControl(), UI.getAjustedPosition());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		txtPatient.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtPatient);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		lblDSQDisclaimer.setLayoutData(data);
	}

	@Override
	protected void search() throws ErrorWhileSearchingException {
		try {
			clearMessage();
			listController.list();
		} catch (final Exception e) {
			throw new ErrorWhileSearchingException(e);
		}
	}

	@Override
	public void list(DsqCallback<QueryContinuationResult> dsqCallback) {
		// Rows are loaded only when the callback carries neither an exception nor a non-blank
		// message.
		if (!processExceptionOrMessage("default", dsqCallback)) {
			searchResponse(dsqCallback.result);
		}
	}

	private boolean processExceptionOrMessage(final String key, final DsqCallback<?> dsqCallback) {
		// Returns false, leaving the callback to normal handling, when there is no exception and
		// the message is blank.
		if (dsqCallback.exception == null && !StringUtils.isNotBlank(dsqCallback.message)) {
			return false;
		}

		// syncExec blocks the calling thread until the message has been added on the display
		// thread.
		getControl().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				String message = dsqCallback.message;
				// An exception takes precedence over the callback message: its own message if
				// non-blank, otherwise its simple class name, such as NullPointerException.
				if (dsqCallback.exception != null) {
					if (StringUtils.isNotBlank(dsqCallback.exception.getMessage())) {
						message = dsqCallback.exception.getMessage();
					} else {
						message = dsqCallback.exception.getClass().getSimpleName();
					}
				}
				addMessage(message);
			}
		});
		return true;
	}

	private static final String consentMessageKey = "consent";

	@Override
	public String getConsent(final DsqCallback<CandidateConsentDirective> dsqCallback) {
		if (!processExceptionOrMessage(consentMessageKey, dsqCallback)) {

			final CandidateConsentDirective consent = dsqCallback.result;

			if (consent != null && consent.hasPastConsentRefusal()) {
				getControl().getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						// The refusal is shown as ending one second before the effective start: a
						// start of 08:00:00 displays 07:59:59.
						addMessage(consentMessageKey, "Date de fin du refus : " + DateUtil.nonThreadSafeFormat(consent.getEffectiveStartTime() - TimeUnit.SECONDS.toMillis(1), "yyyy-MM-dd HH:mm:ss"));
					}
				});
			}

			// A missing directive counts as not accepted.
			if (consent == null || !consent.hasAccepted()) {
				getControl().getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						addMessage(consentMessageKey, "L'usager refuse de participer au DSQ");
					}
				});
			}
		}
		return null;
	}

	private void searchResponse(final QueryContinuationResult result) {
		// The disposed check below skips all work if the panel closed before this runnable ran.
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				try {
					if (!getControl().isDisposed()) {
						List<LaboReportHeaderFlat> list;
						if (result != null) {
							list = orderSearchResults(result);

							// A null or zero total shows the no-data message, even though the
							// ordered list is still loaded.
							if (result.resultTotalQuantity == null || result.resultTotalQuantity == 0) {
								addMessage(MSG_AUCUNES_DONNEES);
							} else {
								// When fewer rows came back than exist, for example 250 of 400,
								// three notices ask for a narrower date range; a complete answer
								// clears the default messages.
								if (result.resultCurrentQuantity.intValue() != result.resultTotalQuantity.intValue()) {
									addMessage(result.resultCurrentQuantity + " résultats affichés sur " + result.resultTotalQuantity);
									addMessage("D'autres occurrences non affichées sont disponibles... ");
									addMessage("Réduisez votre plage de date pour voir tous les résultats.");
								} else {
									clearMessage("default");
								}
							}
						} else {
							// A null result means no rows rather than an error, and clears earlier
							// notices.
							list = Collections.emptyList();
							clearMessage("default");
						}

						// Columns are rebuilt on every response, so the debug-only column follows
						// the current debug mode.
						disposeTableColumns();
						createTableColumns();

						final SearchItem[] items = new SearchItem[list.size()];
						for (int i = 0; i < items.length; i++) {
							items[i] = newSearchItem(list.get(i));
						}
						loadSearchListInTable(items);
						callbackContainerReferenceControlFromTableItems();
					}
				} catch (final RuntimeException e) {
					logger.log(Level.SEVERE, "Erreur", e);
				}
			}
		});
	}

	/**
	 * A null result or a missing labo list yields an empty mutable list, so the sort below always
	 * has a list to work on.
	 */
	public static List<LaboReportHeaderFlat> orderSearchResults(QueryContinuationResult result) {
		List<LaboReportHeaderFlat> list;
		if (result != null && result.laboResults != null) {
			list = LaboReportHeaderFlat.from(result.laboResults);
		} else {
			list = new ArrayList<LaboReportHeaderFlat>();
		}

		// Negating the ascending compareTo puts the latest specimen collection first: a report
		// collected later sorts before an earlier one.
		Collections.sort(list, new Comparator<LaboReportHeaderFlat>() {
			@Override
			public int compare(LaboReportHeaderFlat o1, LaboReportHeaderFlat o2) {
				return -o1.laboReportHeader.specimenCollectionStartDatetime.compareTo(o2.laboReportHeader.specimenCollectionStartDatetime);
			}
		});
		return list;
	}

	@Override
	protected void createTableColumns() {
		tblSearch.setLinesVisible(false);
		tblSearch.setHeaderVisible(true);
		tableColumns = new ArrayList<>();

		if (Application.get().getGlobalInstances().inDebugMode()) {
			// Debug-only column showing the labo result id extension, blank when it is absent.
			tableColumns.add(new SearchColumn<LaboReportHeaderFlat>(tblSearch, "#") {
				@Override
				public String getText(LaboReportHeaderFlat e) {
					return StringUtils.defaultString(e.laboResultId.extension);
				}
			});
		}

		tableColumns.add(new SearchColumn<LaboReportHeaderFlat>(tblSearch, "Date de prélèvement") {
			@Override
			public String getText(LaboReportHeaderFlat e) {
				return DateUtil.nonThreadSafeFormat(e.laboReportHeader.specimenCollectionStartDatetime, "yyyy-MM-dd HH:mm:ss");
			}
		});

		tableColumns.add(new SearchColumn<LaboReportHeaderFlat>(tblSearch, "Mots-clés") {
			@Override
			public String getText(LaboReportHeaderFlat e) {
				if (e.laboReportHeader.title == null) {
					return "";
				}
				final List<String> keywords = LaboReportHeader.getKeywords(e.laboReportHeader.title);
				return new JoinList("; ", keywords).toString();
			}
		});

		tableColumns.add(new SearchColumn<LaboReportHeaderFlat>(tblSearch, "Statut") {
			@Override
			public String getText(LaboReportHeaderFlat e) {
				// Reports of type SURGP always show s/o; otherwise completed maps to Final, active
				// maps to Partiel, and any other status shows s/o.
				if (e.laboReportHeader.reportType != null && "SURGP".equals(e.laboReportHeader.reportType.code)) {
					return "s/o";
				} else if ("completed".equals(e.laboResultStatus.code)) {
					return "Final";
				} else if ("active".equals(e.laboResultStatus.code)) {
					return "Partiel";
				} else {
					return "s/o";
				}
			}
		});

		tableColumns.add(new SearchColumn<LaboReportHeaderFlat>(tblSearch, "Libellé") {
			@Override
			public String getText(LaboReportHeaderFlat e) {
				if (e.laboReportHeader.reportType == null) {
					return "";
				}
				return StringUtils.defaultString(e.laboReportHeader.reportType.text);
			}
		});
		tableColumns.add(new SearchColumn<LaboReportHeaderFlat>(tblSearch, "Prescripteur") {
			@Override
			public String getText(LaboReportHeaderFlat e) {
				if (e.laboRequest.author != null) {
					// First name then last name, joined with a comma; a missing author gives an
					// empty cell.
					return StringUtils.join(", ", e.laboRequest.author.getFirstName(), e.laboRequest.author.getLastName());
				}
				return "";
			}
		});

		tableColumns.add(new SearchColumn<LaboReportHeaderFlat>(tblSearch, "Anormal?") {
			@Override
			public String getText(LaboReportHeaderFlat e) {
				// A false flag shows "non défini" rather than a normal verdict.
				return e.laboReportHeader.anormalFlag ? "anormal" : "non défini";
			}
		});
	}

	@Override
	protected void processSelection(SearchItem item) {
		// When the reference control is an IReferenceControl, a selection opens no editor.
		if (getReferenceControl() != null && getReferenceControl() instanceof IReferenceControl) {
			return;
		}

		if (item != null && item.getData() instanceof LaboReportHeaderFlat) {
			final LaboReportHeaderFlat labo = (LaboReportHeaderFlat) item.getData();
			// The editor input pairs the controller's current patient with the selected report.
			final IPatient patient = listController.getPatient();
			final EditorInput input = new EditorInput(LaboReportHeaderImageElement.getPatientImage(patient, labo));
			BaseEditor.openEditorSafePlain(input, LaboAndScanSingleViewEditor.class.getName());
		}
	}

	@Override
	protected void showContextMenu(Control parent) {
	}

	@Override
	public void reset() {
		// The dates are reset to the controller's current values, the same source the constructor
		// uses.
		super.reset();
		txtPatient.setDataObject(null);
		txtDateFrom.setDate(listController.getStart());
		txtDateTo.setDate(listController.getEnd());
	}

	@Override
	protected void createNew() {
		throw new UnsupportedOperationException();
	}

	@Override
	protected SearchColumnChoiceElement[] getSearchColumnChoiceElements() {
		return null;
	}

	@Override
	protected String getPreferencesKeys() {
		return null;
	}

	/**
	 * Updates the search text, the controller and the messages together, then empties the table so
	 * that rows from the previous patient are not left showing.
	 */
	public void setPatient(final IPatient patient) {
		txtPatient.callback(patient);
		listController.setPatient(patient);
		clearMessage();
		loadSearchListInTable(new SearchItem[0]);
	}
}

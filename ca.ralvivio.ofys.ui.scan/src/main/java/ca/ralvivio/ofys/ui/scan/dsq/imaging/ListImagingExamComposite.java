/*
 * Search panel that lists a patient's medical imaging exams from the DSQ for a chosen date range.
 * The date fields and the patient picker write their values into a ListImagingExamController.
 * search() asks that controller to list, and the controller answers through list() and
 * getConsent(), which pass their UI work to the display thread with syncExec. Results are sorted
 * newest first and shown one row per exam. Picking a row opens ImagingExamEditor, and the print
 * button builds a PDF of the table headed by the patient and the DSQ disclaimer.
 */
package ca.ralvivio.ofys.ui.scan.dsq.imaging;

import ca.ralvivio.dsq.domain.Code;
import ca.ralvivio.dsq.domain.fco.CandidateConsentDirective;
import ca.ralvivio.dsq.domain.imaging.ImagingResultExam;
import ca.ralvivio.dsq.domain.imaging.ImagingResultExamReport;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.LightweightReport;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.ReportProperties;
import ca.ralvivio.ofys.data.middle.dataobjects.XFinishedReport;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.IPatientRelated;
import ca.ralvivio.ofys.data.middle.dataobjects.pdf.ParagraphBuilder;
import ca.ralvivio.ofys.data.middle.dataobjects.pdf.TablePdf;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.PrintMode;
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
import ca.ralvivio.ofys.ui.controls.report2.ReportCallback;
import ca.ralvivio.ofys.ui.dsq.BaseDSQAction;
import ca.ralvivio.ofys.ui.dsq.FindCandidateAction;
import ca.ralvivio.ofys.ui.dsq.controller.ConsentControllerCallback;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.PatientSearchText;
import ca.ralvivio.ofys.ui.person.patient.PatientUtil;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;

import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;

import java.awt.Color;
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

/**
 * Implements both callback interfaces so the controller can hand search results and consent
 * outcomes back to this view.
 */
public class ListImagingExamComposite extends BaseSearchComposite implements ListImagingExamControllerCallback, ConsentControllerCallback {
	/**
	 * The same disclaimer text is used for the on-screen label and for the printed PDF header.
	 */
	private static final String CES_DONNEES_SONT_EXTRAITES_DU_DOSSIER_SANTE_QUEBEC_DSQ = "Ces données sont extraites du DOSSIER SANTÉ QUÉBEC (DSQ)"; 

	private static final Logger logger = Logger.getLogger(ListImagingExamComposite.class.getName());
	
	private MyLabel lblDebut;
	private MyLabel lblFin;
	private MyCalendarText txtDateFrom;
	private MyCalendarText txtDateTo;
	
	private MyLabel lblPatient;
	private PatientSearchText txtPatient;



	/**
	 * Holds the search criteria (start, end, patient). The date listeners and the patient picker
	 * write into it, and the constructor and reset() read the default dates back from it.
	 */
	private ListImagingExamController listController;
	
	/**
	 * Key for consent notices, kept apart from the "default" key used for search-result messages.
	 */
	private static final String consentMessageKey = "consent";
	
	/**
	 * The date fields are used right after super returns, so they must exist by then. The
	 * controller is created only here, after super, and it is what supplies their initial range.
	 */
	public ListImagingExamComposite(Composite parent, FormToolkit toolkit, int style) {
		super(parent, toolkit, style);
		
		BaseDSQAction dsq = new BaseDSQAction();
		this.listController = new ListImagingExamController(this, dsq, new FindCandidateAction());
		
		this.txtDateFrom.setDate(this.listController.getStart());
		this.txtDateTo.setDate(this.listController.getEnd());
	}

	@Override
	public void setFocus() {
		// Taking focus only makes the composite visible; no child control is focused.
		this.setVisible(true);
	}
	
	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchComposite#createMyPartControl(org.eclipse.swt.widgets.Composite, org.eclipse.ui.forms.widgets.FormToolkit, int)
	 */
	@Override
	public void createMyPartControl(Composite theParent, FormToolkit toolkit, int style) {
		// Set before calling super so the base class sees it while it builds its part.
		this.isWithTemplateTool = false;
		super.createMyPartControl(theParent, toolkit, style);
		
		// The print callback reads the patient label text, builds the table PDF and opens it
		// outside the application. The report id is the hash code of this anonymous callback.
		this.configureBtnCustom("Imprimer", new IReferenceControl() {
			@Override
			public void callback(Object object) {
				List<Paragraph> com = getPrintComments(
						txtPatient.getMyLabel().getText());
				TablePdf print = getPrintTable(PRINTTITLE, com);
				printWithExternal(print, this.hashCode());
			}
		}, false);
	}
	public static String PRINTTITLE = "Liste des résultats d'imagerie médicale";
	/**
	 * Builds three 10pt Times paragraphs: a left-aligned "Patient : " line, a blank spacer line,
	 * and the italic centred disclaimer followed by two line breaks. For example, patient text "X"
	 * gives "Patient : X".
	 */
	public static List<Paragraph> getPrintComments(String patient){
		Font font = new Font(Font.TIMES_ROMAN,10, Font.NORMAL, Color.black);
		final List<Paragraph> comments = new ArrayList<Paragraph>();
		comments.add(new ParagraphBuilder("Patient : " + patient, font, Element.ALIGN_LEFT).build());
		comments.add(new ParagraphBuilder("   ", font, Element.ALIGN_LEFT).build());
		comments.add(new ParagraphBuilder(
			CES_DONNEES_SONT_EXTRAITES_DU_DOSSIER_SANTE_QUEBEC_DSQ + "\n\n"
			, new Font(Font.TIMES_ROMAN,10, Font.ITALIC, Color.black), Element.ALIGN_CENTER).build());

		return comments;
	}
	/**
	 * If rendering returns null, nothing is shown. Otherwise the hash code names the report: 42
	 * gives id "42" and name "table42", printed at actual size.
	 */
	public static void printWithExternal(TablePdf printable, int hashCode) {
		final byte[] pdf = printToPdf(printable);
		if (pdf != null) {
			ReportCallback.showWithExternalViewer(new LightweightReport(
					String.valueOf(hashCode), "table"
							+ hashCode, PrintMode.ACTUAL_SIZE), new XFinishedReport(
					pdf, new ReportProperties()));
		}
	}
	
	
	
	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchComposite#createMyControl(org.eclipse.swt.widgets.Composite, org.eclipse.ui.forms.widgets.FormToolkit)
	 */
	@Override
	protected void createMyControl(Composite parent, FormToolkit toolkit) {
		// The New button is turned off because createNew() throws.
		this.setViewSelectInactive();
		this.setIsWithButtonNew(false);
		
		this.lblDebut = new MyLabel(parent, Messages.getString("DEBUT", new String[0]), SWT.LEFT, toolkit);
		this.lblFin = new MyLabel(parent, Messages.getString("FIN", new String[0]), SWT.LEFT, toolkit);		
		
		this.txtDateFrom = new MyCalendarText(parent, SWT.NONE, toolkit, true);
		// Each date change goes straight into the controller, so the next search uses it without
		// reading the fields again.
		this.txtDateFrom.addDateListener(new DateText.DateAdapter() {
			@Override
			public void dateChanged(LocalDate date) {
				listController.setStart(date);
			}
		});
		this.txtDateTo = new MyCalendarText(parent, SWT.NONE, toolkit, true);
		this.txtDateTo.addDateListener(new DateText.DateAdapter() {
			@Override
			public void dateChanged(LocalDate date) {
				listController.setEnd(date);
			}
		});

		this.lblPatient = new MyLabel(parent, Messages.getString("PATIENT", new String[0]), SWT.LEFT, toolkit);
		this.txtPatient = new PatientSearchText(parent, 4096, toolkit);
		// On a patient pick: update the controller, drop old messages, empty the table so the
		// previous patient's rows do not stay visible, then publish the patient as the plugin-wide
		// current patient.
		this.txtPatient.addSearchTextListener(
				
				new ISearchTextListener() {
					@Override
					public void objectReceived(final IDataObject dataObject) {
						IPatient patient = PatientUtil.getXPatient(dataObject);
				
						listController.setPatient(patient);
						clearMessage();
						loadSearchListInTable(new SearchItem[0]);
						PersonUiPlugin.getDefault().setCurrentPatient(patient);
					}
				});
	
		// A patient shows as "name/birthdate/sex, health insurance number". A patient-related
		// object shows as its patient. Anything else, including null, shows as "".
		this.txtPatient.setLabelProvider(new ProviderAR<IDataObject, String>() {
			@Override
			public String get(IDataObject object) {
				if (object instanceof IPatient) {
					IPatient patient = (IPatient) object;
					return patient.getNameBirthdateSex()
						+ ", " + patient.getHealthInsuranceNumber();
				} else if(object instanceof IPatientRelated) {
					return get(((IPatientRelated) object).getPatient());
				}
				return "";
			}
		});
		
		FontAwareLabel lblDSQDisclaimer = new FontAwareLabel(parent, CES_DONNEES_SONT_EXTRAITES_DU_DOSSIER_SANTE_QUEBEC_DSQ, SWT.WRAP | SWT.CENTER, toolkit);
		lblDSQDisclaimer.setFont(-1, SWT.ITALIC);

		int iTop;
	
	
	
		
		// Controls ready, make layout
		iTop = 1;

		// Form layout: the Début and Fin labels sit on the top row, the two date fields sit side
		// by side under them, and the patient label, patient field and disclaimer are stacked
		// beneath.
		FormLayout layout = new FormLayout();
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		layout.spacing = 5;
		parent.setLayout(layout);
		
		// Debut
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		lblDebut.setLayoutData(data);
		
		// Fin
		data = new FormData();
		data.top = new FormAttachment(0);
		// Attached to the left edge of the To field, so the Fin label follows that field wherever
		// it is placed.
		data.left = new FormAttachment(txtDateTo.getControl(), 0, SWT.LEFT);
		lblFin.setLayoutData(data);

		// Debut Value 
		data = new FormData();
		data.top = new FormAttachment(lblDebut.getControl(), iTop);
		data.left = new FormAttachment(0);
		txtDateFrom.setLayoutData(data);

		// Fin Value 
		data = new FormData();
		data.top = new FormAttachment(lblDebut.getControl(), iTop);
		data.left = new FormAttachment(txtDateFrom.getControl());
		txtDateTo.setLayoutData(data);

		// Patient
		data = new FormData();
		data.top = new FormAttachment(txtDateTo.getControl());
		data.left = new FormAttachment(0);
		// The patient label takes the left half of the width, while the field under it spans the
		// full width.
		data.right = new FormAttachment(50);
		lblPatient.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblPatient.getControl(), (UI.getAjustedPosition()));
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		txtPatient.setLayoutData(data);

		// DSQ disclaimer
		data = new FormData();
		data.top = new FormAttachment(txtPatient);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		lblDSQDisclaimer.setLayoutData(data);

	
	}
	
	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchComposite#search()
	 */
	@Override
	protected void search() throws ErrorWhileSearchingException {
		// Only starts the query; results come back through list(). Any failure is wrapped so the
		// base class treats it as a search error.
		try {			
			this.clearMessage();
			this.listController.list();
		} catch(Exception e) {
			throw new ErrorWhileSearchingException(e);
		}
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.scan.dsq.imaging.ListImagingExamControllerCallback#list(ca.ralvivio.ofys.client.modules.dsq.DsqCallback)
	 */
	@Override
	public void list(DsqCallback<QueryContinuationResult> dsqCallback) {
		// An error or message from the service is shown, and the table is left as it was.
		// Otherwise the result is rendered.
		if (processExceptionOrMessage("default", dsqCallback)) {
		} else {
			searchResponse(dsqCallback.result);
		}
	}
	
	/**
	 * Returns true when the callback carries an exception or a non-blank message. The text shown
	 * is chosen in this order: the exception's message, else the exception's simple class name (an
	 * IllegalStateException with no message shows "IllegalStateException"), else the callback
	 * message. syncExec blocks until the message has been added.
	 */
	private boolean processExceptionOrMessage(String none, final DsqCallback<?> dsqCallback) {
		if (dsqCallback.exception != null || StringUtils.isNotBlank(dsqCallback.message)) {
			getControl().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					String message = dsqCallback.message;
					
					if(dsqCallback.exception != null) {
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
		return false;
	}

	@Override
	public String getConsent(final DsqCallback<CandidateConsentDirective> dsqCallback) {
		String message = null;
		if (processExceptionOrMessage(consentMessageKey, dsqCallback)) {
		} else {
			final CandidateConsentDirective consent = dsqCallback.result;
			if (consent != null && consent.hasPastConsentRefusal()) {
				getControl().getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						// The refusal end shown is one second before the directive's effective
						// start, so a start at 10:00:00 is shown as 09:59:59.
						addMessage(consentMessageKey, "Date de fin du refus : " + DateUtil.nonThreadSafeFormat(consent.getEffectiveStartTime() - TimeUnit.SECONDS.toMillis(1), "yyyy-MM-dd HH:mm:ss"));
					}
				});
			}
			if (consent == null || !consent.hasAccepted()) {
				getControl().getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						addMessage(consentMessageKey, "L'usager refuse de participer au DSQ");
					}
				});
			}
		}
		return message;
	}
	
	
	/**
	 * Sorts the result's own list in place, newest effectiveTime first by negating the comparison.
	 * Each exam's modality list is then sorted by code, ascending. A null result or null list
	 * gives a new empty list. Every exam needs a non-null effectiveTime and modality list for the
	 * sorts to run.
	 */
	public static List<ImagingResultExam> orderSearchResults(QueryContinuationResult result) {
		List<ImagingResultExam> list = result != null && result.imagingResults != null ? result.imagingResults : new ArrayList<ImagingResultExam>();
		Collections.sort(list, new Comparator<ImagingResultExam>() {
			@Override
			public int compare(ImagingResultExam o1, ImagingResultExam o2) {
				return -o1.effectiveTime.compareTo(o2.effectiveTime);
			}
		});
		for (ImagingResultExam e : list) {
			Collections.sort(e.modality, new Comparator<Code>() {
				@Override
				public int compare(Code o1, Code o2) {
					return o1.code.compareTo(o2.code);
				}
			});
		}
		return list;
	}
	
	
	/**
	 * Runs on the default display and does nothing once the control is disposed. A missing or zero
	 * total adds the no-data message. A partial page adds three messages: current 50 of total 120
	 * shows "50 résultats affichés sur 120" and asks for a narrower date range. A full page clears
	 * default messages. A null result loads an empty table. Runtime exceptions are logged and not
	 * passed back to the caller.
	 */
	private void searchResponse(final QueryContinuationResult result) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				try {
					if (!getControl().isDisposed()) {
						List<ImagingResultExam> list;
						if (result != null) {
							list = orderSearchResults(result);
							if (result.resultTotalQuantity == null || result.resultTotalQuantity.intValue() == 0) {
								addMessage(ListImagingExamComposite.MSG_AUCUNES_DONNEES);
							} else {
								if (result.resultCurrentQuantity.intValue() != result.resultTotalQuantity.intValue()) {
									addMessage(result.resultCurrentQuantity + " résultats affichés sur " + result.resultTotalQuantity);
									addMessage("D'autres occurrences non affichées sont disponibles... ");
									addMessage("Réduisez votre plage de date pour voir tous les résultats.");
								} else {
									clearMessage("default");
								}
							}
						} else {
							list = Collections.emptyList();
							clearMessage("default");
						}
			
						disposeTableColumns();
						createTableColumns();
						
						// One row per exam, in the sorted order, so the table reads newest first.
						SearchItem[] items = new SearchItem[list.size()];
						for(int i = 0; i < items.length; ++i) {
							items[i] = newSearchItem(list.get(i));
						}
						loadSearchListInTable(items);
						// Lets the base class pass the loaded table items to its reference-control
						// callback.
						callbackContainerReferenceControlFromTableItems();
					}
				} catch(RuntimeException e) {
					logger.log(Level.SEVERE, "Erreur", e);
				}
			}
		});
	}

	@Override
	protected void createTableColumns() {
		this.tblSearch.setLinesVisible(false);
		this.tblSearch.setHeaderVisible(true);
		this.tableColumns = new ArrayList<SearchColumn<?>>();
		
		
		// A status code of "completed" is shortened to "C". Any other code is shown as it is.
		this.tableColumns.add(new SearchColumn<ImagingResultExam>(this.tblSearch ,"Statut") {
			@Override
			public String getText(ImagingResultExam e) {
				if("completed".equals(e.status.code)) {
					return "C";
				} else {
					return e.status.code;
				}
			}
		});	

		this.tableColumns.add(new SearchColumn<ImagingResultExam>(this.tblSearch, "Code") {
			@Override
			public String getText(ImagingResultExam e) {
				return StringUtils.defaultString(e.code.code);
			}
		});
		
		this.tableColumns.add(new SearchColumn<ImagingResultExam>(this.tblSearch, "Description") {
			@Override
			public String getText(ImagingResultExam e) {
				return StringUtils.defaultString(e.code.text);
			}
		});
		
		this.tableColumns.add(new SearchColumn<ImagingResultExam>(this.tblSearch, "Date/heure") {
			@Override
			public String getText(ImagingResultExam e) {
				// Formatted to the second, matching the format used for the consent refusal date.
				return DateUtil.nonThreadSafeFormat(e.effectiveTime, "yyyy-MM-dd HH:mm:ss");
			}
		});

		this.tableColumns.add(new SearchColumn<ImagingResultExam>(this.tblSearch, "ODS") {
			@Override
			public String getText(ImagingResultExam e) {
				return StringUtils.defaultString(e.performerODS.getName());
			}
		});
		
		this.tableColumns.add(new SearchColumn<ImagingResultExam>(this.tblSearch, "Prescripteur") {
			@Override
			public String getText(ImagingResultExam e) {
				// An exam with no prescriber shows an empty cell instead of a name.
				if (e.prescriber == null) {
					return ""; 
				}
				return e.prescriber.getFirstName() + " " + e.prescriber.getLastName();
			}
		});
		
		this.tableColumns.add(new SearchColumn<ImagingResultExam>(this.tblSearch, "Modalités") {
			@Override
			public String getText(ImagingResultExam e) {
				// Joins the modality codes in the order set by orderSearchResults, so codes CT and
				// MR show as "CT, MR".
				JoinList list = new JoinList(", ");
				for (Code code : e.modality) {
					list.add(code.code);
				}
				return list.toString();
			}
		});

		
		this.tableColumns.add(new SearchColumn<ImagingResultExam>(this.tblSearch, "Statut du rapport le plus récent") {
			@Override
			public String getText(ImagingResultExam e) {
				// Sorts the exam's reports in place by their natural order and takes the last one
				// as the most recent. Codes p, m and f, in any case, map to their labels. Any
				// other code falls through to the no-report text, as does an empty or null list.
				if (e.report != null && e.report.size() > 0) {
					Collections.sort(e.report);
					String code = ((ImagingResultExamReport) e.report.get(e.report.size() - 1)).code.code;
					if ("p".equalsIgnoreCase(code)) {
						return "Préliminaire";
					} else if("m".equalsIgnoreCase(code)) {
						return "Modifié";
					} else if("f".equalsIgnoreCase(code)) {
						return "Final";
					}
				}
				return "Cet examen ne comporte aucun rapport.";
			}
		});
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
	@SuppressWarnings("all")
	protected void processSelection(SearchItem item) {
		// When a reference control is attached, selecting a row opens nothing here.
		if(this.getReferenceControl() != null && this.getReferenceControl() instanceof IReferenceControl) {
			return;
		}
		// Combines the selected exam with the controller's current patient, not the patient
		// field's text, to build the editor input.
		if(item != null && item.getData() instanceof ImagingResultExam) {
			ImagingResultExam labo = (ImagingResultExam) item.getData();
			IPatient patient = listController.getPatient();
			EditorInput input = new EditorInput(ImagingResultExamElement.getPatientImage(patient, labo));
			BaseEditor.openEditorSafe(input, ImagingExamEditor.class.getName());
		}
	}
	
	@Override
	protected void showContextMenu(Control parent) {
	}

	@Override
	public void reset() {
		// Clears the patient field and puts both dates back to the controller's start and end
		// values.
		super.reset();
		this.txtPatient.setDataObject(null);
		this.txtDateFrom.setDate(this.listController.getStart());
		this.txtDateTo.setDate(this.listController.getEnd());
	}

	@Override
	protected void createNew() {
		// There is nothing to create here; the New button is turned off in createMyControl.
		throw new UnsupportedOperationException();
	}

	/**
	 * Selects a patient from code. It fills the field, updates the controller, clears messages and
	 * empties the table. Unlike the picker listener, it does not itself set the plugin-wide
	 * current patient.
	 */
	public void setPatient(IPatient patient) {
		this.txtPatient.callback(patient);
		this.listController.setPatient(patient);
		clearMessage();
		loadSearchListInTable(new SearchItem[0]);
	}
}

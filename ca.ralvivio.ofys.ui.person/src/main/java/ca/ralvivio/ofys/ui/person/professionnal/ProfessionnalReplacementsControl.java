/*
 * Shows a professional's replacement periods as a table with three columns, plus an edit area with
 * a professional combo and two required date fields. showDataObject loads one row into these
 * widgets and keeps it in current. Each widget listener then writes its change straight back into
 * that row. Before a save, validForSave checks the row and the professional's whole list of
 * non-deleted replacements, and records a message that getError returns. Table modification
 * callbacks mark the parent editor dirty, and a deleted row is also flagged as deleted.
 */
package ca.ralvivio.ofys.ui.person.professionnal;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonReplacement;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.ui.controls.BaseSectionSwitchTable;
import ca.ralvivio.ofys.ui.controls.ControlDecorator;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.ListTable;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.RangeNotation;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;
import ca.ralvivio.util1.date.LocalDateRange;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Serves as its own pre-validator and as its own table modification listener, so validation state
 * and change handling live in this one object.
 */
public class ProfessionnalReplacementsControl extends BaseSectionSwitchTable<XPersonReplacement> implements IPreValidator, ListTable.IListTableModificationListener<XPersonReplacement> {

	private static final String REMPLACEMENTS = Messages.getString("REMPLACEMENTS");
	private static final String REMPLACANT = Messages.getString("REMPLACANT");
	private static final String DEBUT = Messages.getString("DATE_DEBUT");
	private static final String FIN = Messages.getString("DATE_FIN");

	/**
	 * The row being edited. The three widget listeners write into it without a null check, so they
	 * rely on a row having been shown first.
	 */
	protected XPersonReplacement current;
	/**
	 * Null until the first validation. validForSave resets it to empty and then stores the message
	 * of the first check that fails.
	 */
	private String error;

	private MyCalendarText txtStartDate;
	private MyCalendarText txtEndDate;
	private ProfessionalBySiteCombo cmbProfessional;

	public ProfessionnalReplacementsControl(Composite parent, ProfessionnalMultiEditor baseMultiEditor, FormToolkit toolkit) {
		super(parent, baseMultiEditor, ListTable.HIDE_UP_DOWN | ListTable.TOP, toolkit);

		// Registers this control so that the saved, updated, orderUpdated and deleted callbacks
		// below are called on table changes.
		addTableModificationListener(this);
	}

	@Override
	protected void createEditionControl(Composite parent) {

		MyLabel lblReplacement = new MyLabel(parent, REMPLACANT, SWT.NONE, this.toolkit);

		cmbProfessional = new ProfessionalBySiteCombo(parent, SWT.READ_ONLY, this.toolkit);
		cmbProfessional.fill();
		ControlDecorator.decorateWithRequiredField(cmbProfessional.getControl());

		MyLabel lblStartDate = new MyLabel(parent, DEBUT, SWT.NONE, this.toolkit);
		txtStartDate = new MyCalendarText(parent, SWT.NONE, this.toolkit, true);
		ControlDecorator.decorateWithRequiredField(txtStartDate);

		MyLabel lblEndDate = new MyLabel(parent, FIN, SWT.NONE, this.toolkit);
		txtEndDate = new MyCalendarText(parent, SWT.NONE, this.toolkit, true);
		ControlDecorator.decorateWithRequiredField(txtEndDate);

		getTable().setHeaderVisible(true);
		getTable().setLinesVisible(true);

		addColumn(120, REMPLACANT);
		addColumn(120, DEBUT);
		addColumn(120, FIN);

		setLabelProvider(new ProviderAR<XPersonReplacement, String[]>() {

			@Override
			public String[] get(XPersonReplacement dataObject) {

				// Resolves the replacement person's id to a professional so that its name can fill
				// the first column.
				XBaseProfessionnal replacement = PersonUiPlugin.getDefault().getBaseProfessionnalByIdPerson(dataObject.getIdReplacementPerson());
				String sreplacement = replacement.getName();
				
				// A missing date shows as an empty cell. The date format is read from the
				// preferences on every call, so a format change shows on the next refresh.
				String startdate = dataObject.getStartDate() == null ? "" : LocalDateFormat.format(dataObject.getStartDate(), FormatDateProvider.getFormatDate().toString());
				String enddate = dataObject.getEndDate() == null ? "" : LocalDateFormat.format(dataObject.getEndDate(), FormatDateProvider.getFormatDate().toString());
				return new String[] {sreplacement ,startdate, enddate };
			}
		});

		this.txtStartDate.addDateListener(new EditorModifyListener(getParentEditor(), EditorModifyListener.DateChanged) {
			
			@Override
			public void edited(Event e) {
				// Copies the picked start date into the edited row, which is what validForSave
				// later reads.
				current.setStartDate(txtStartDate.getDate());
			}			
		});
		
		this.txtEndDate.addDateListener(new EditorModifyListener(getParentEditor(), EditorModifyListener.DateChanged) {
			
			@Override
			public void edited(Event e) {
				current.setEndDate(txtEndDate.getDate());
			}			
		});
		
		this.cmbProfessional.addListener(SWT.Selection, new EditorModifyListener(getParentEditor()) {
		
		@Override
		public void edited(Event e) {
			XBaseProfessionnal selection = cmbProfessional.getSelection();
			// An empty selection clears the id, so validForSave then reports that no replacement
			// professional was chosen.
			current.setIdReplacementPerson(selection == null ? null : selection.getIdPerson());
		}			
	});

		// Layout
		FormLayout layout = new FormLayout();
		// The labels form the top row and each input sits under its own label. The three columns
		// run left to right: replacement, start, end, with 20 pixels between them.
		layout.marginBottom = 5;
		layout.marginHeight = 5;
		layout.spacing = 5;
		parent.setLayout(layout);

		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		lblReplacement.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblReplacement.getControl());
		data.left = new FormAttachment(0);
		cmbProfessional.getControl().setLayoutData(data);
		

		data = new FormData();
		data.top = new FormAttachment(0);
		// The start date column is placed relative to the combo's right edge, so a wider combo
		// pushes both date columns to the right.
		data.left = new FormAttachment(cmbProfessional.getControl(), 20);
		lblStartDate.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblStartDate.getControl());
		data.left = new FormAttachment(cmbProfessional.getControl(), 20);
		txtStartDate.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(txtStartDate.getControl(), 20);
		lblEndDate.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblEndDate.getControl());
		data.left = new FormAttachment(txtStartDate.getControl(), 20);
		txtEndDate.setLayoutData(data);

	}

	@Override
	protected void showDataObject(XPersonReplacement dataObject) {

		this.current = dataObject;
		// With no row, all three widgets are cleared, so stale values from the previous row are
		// not left on screen.
		if (dataObject == null) {
			this.cmbProfessional.selectNone();
			txtStartDate.setDate(null);
			txtEndDate.setDate(null);
		} else {

			// The combo is driven by the professional object, so the stored person id is resolved
			// the same way as in the label provider.
			XBaseProfessionnal replacement = PersonUiPlugin.getDefault().getBaseProfessionnalByIdPerson(dataObject.getIdReplacementPerson());
			this.cmbProfessional.select(replacement);				

			txtStartDate.setDate(dataObject.getStartDate());
			txtEndDate.setDate(dataObject.getEndDate());
						
		}
	}

	@Override
	protected XPersonReplacement initializeNewDataObject() {
		return new XPersonReplacement();
	}

	@Override
	protected String getTitle() {
		return REMPLACEMENTS;
	}

	@Override
	protected void setFirstFocus() {
		this.cmbProfessional.setFocus();
	}

	@Override
	protected IPreValidator getPreValidatorNewInstance() {
		// Returns this same instance, so the shared error field holds the result of the latest
		// validation.
		return this;
	}

	/**
	 * The checks run in a fixed order and the first failure wins. For example, with a start on the
	 * 15th and an end on the 10th, the start-after-end message is set and false is returned before
	 * the past-date test runs.
	 */
	@Override
	public boolean validForSave(EditableDataObject dataObject, EditableDataObject editorInput) {
		
		final XPersonReplacement replacement = (XPersonReplacement) dataObject;
		error = "";		
		
		if(replacement.getIdReplacementPerson() == null) {
			error = Messages.getString("SELECTIONNEZ_LE_PROFESSIONNEL_REMPLACANT");
			return false;
		}
		if (replacement.getStartDate() == null) {
			error = Messages.getString("ENTREZ_UNE_DATE_DE_DEBUT");
			return false;
		} else		
		if (replacement.getEndDate() == null) {
			error = Messages.getString("ENTREZ_UNE_DATE_DE_FIN");
			return false;
		} else		
		if (replacement.getStartDate().after(replacement.getEndDate())) {
			error = Messages.getString("LA_DATE_DE_DEBUT_NE_PEUT_ETRE_APRES_LA_DATE_DE_FIN");
			return false;
		} else
		if (replacement.getStartDate().before(LocalDate.today()) || replacement.getEndDate().before(LocalDate.today())) {
			error = Messages.getString("VOUS_NE_POUVEZ_ENTREZ_UNE_DATE_DANS_LE_PASSE");
			return false;
		} else		
		if (replacement.getId() != null && Boolean.TRUE.equals(replacement.getIsDeletedB())) {
			error = Messages.getString("VOUS_NE_POUVEZ_SUPPRIMER_UN_REMPLACEMENTS_DEJA_EXISTANT");
			return false;
		}

		else {
			// The overlap test covers every non-deleted replacement of the professional, not only
			// the row passed in. Each range is compared with all the ones before it, so any
			// overlapping pair anywhere in the list blocks the save.
			List<XPersonReplacement> listReplacements = getProfessionnal().getListReplacements().getNotDeleted();
			List<LocalDateRange> ranges = new ArrayList<LocalDateRange>(listReplacements.size());
			
			for (XPersonReplacement rep : listReplacements) {
				// The range is created empty and its start and end are then set from the row,
				// using closed notation.
				final LocalDateRange range = new LocalDateRange(null, null, RangeNotation.CLOSED);
				range.start = rep.getStartDate();
				range.end = rep.getEndDate();
				for (LocalDateRange existingRange : ranges) {
					if (existingRange.intersect(range)) {
						error = Messages.getString("VOUS_NE_POUVEZ_ENTREZ_UN_INTERVAL_DE_DATE_QUI_EN_CHEVAUCHE_UN_AUTRE");
						return false;
					}
				}
				ranges.add(range);
			}
		}
		return true;
	}

	@Override
	public boolean validForDelete(EditableDataObject dataObject, EditableDataObject editorInput) {
		// Deletion is always accepted here; the refusal for stored rows comes later in
		// validForSave.
		return true;
				
	}

	@Override
	public boolean validForEdition(EditableDataObject dataObject, EditableDataObject editorInput) {
		return true;
	}

	
	@Override
	public String getError() {
		return this.error;
	}

	@Override
	public void saved(List<XPersonReplacement> lstBefore, List<XPersonReplacement> lstAfter, XPersonReplacement dataObject) {
		// Each table change asks the parent editor to recompute its dirty state.
		getParentEditor().checkDirty();
	}

	@Override
	public void updated(List<XPersonReplacement> lstBefore, List<XPersonReplacement> lstAfter, XPersonReplacement dataObject) {
		getParentEditor().checkDirty();
	}

	@Override
	public void orderUpdated(XPersonReplacement dataObject) {
		getParentEditor().checkDirty();
	}

	@Override
	public void deleted(List<XPersonReplacement> lstBefore, List<XPersonReplacement> lstAfter, XPersonReplacement dataObject) {
		// Setting the flag keeps this row out of getNotDeleted lists and triggers the stored-row
		// check in validForSave.
		if (dataObject != null)
			dataObject.setIsDeletedB(true);
		getParentEditor().checkDirty();
	}

	public XProfessionnal getProfessionnal() {
        // The cast matches the ProfessionnalMultiEditor type that the constructor receives as the
        // parent editor.
        return ((ProfessionnalMultiEditor) this.getParentEditor()).getProfessionnal();
    }
	
};

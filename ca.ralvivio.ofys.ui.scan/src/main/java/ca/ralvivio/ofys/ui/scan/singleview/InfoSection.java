/*
 * Builds an expandable form section that shows and edits the descriptive fields of a scanned
 * patient image: patient, treating professional, result, document labels, name and date. The
 * constructor creates the widgets, loads label definitions from the server into a checkable table,
 * positions everything with FormAttachments, and adds listeners that write edits back into the
 * object returned by getPatientImage(). showDataObject pushes the current image into the widgets,
 * or clears and disables them when there is none. It then fires a Selection event on the label
 * table so the label group's title and tooltip match the checked rows.
 */
package ca.ralvivio.ofys.ui.scan.singleview;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.CommonAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelResType;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageResultType;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.ControlDecorator;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.FontAwareGroup;
import ca.ralvivio.ofys.ui.controls.FontAwareTable;
import ca.ralvivio.ofys.ui.controls.IBaseEditor;
import ca.ralvivio.ofys.ui.controls.ReceiveEvent;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.template.completion.TemplateAssistText;
import ca.ralvivio.ofys.ui.person.patient.PatientSearchText;
import ca.ralvivio.ofys.ui.person.patient.PatientUtil;
import ca.ralvivio.ofys.ui.scan.ProfessionnalControl;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Widgets are created once in the constructor and never replaced; showDataObject has to be called
 * again whenever the current patient image changes for the widgets to reflect it.
 */
public class InfoSection extends BaseScanSingleViewSection
{

	/**
	 * These localized strings are resolved through Messages once, when the class is loaded.
	 */
	private static final String PROFESSIONNEL_TRAITANT__ = Messages.getString("BaseScanEditor.PROFESSIONNEL_TRAITANT"); //$NON-NLS-1$
	private static final String PATIENT = Messages.getString("BaseScanEditor.PATIENT"); //$NON-NLS-1$
	private static final String RESULTAT = Messages.getString("BaseScanEditor.RESULTAT"); //$NON-NLS-1$
	private static final String TYPE_DE_DOCUMENT = Messages.getString("BaseScanEditor.TYPE_DE_DOCUMENT"); //$NON-NLS-1$
	private static final String NOM = Messages.getString("BaseScanEditor.NOM"); //$NON-NLS-1$
	private FormToolkit toolkit;
	private Section section;
	private FontAwareGroup grpInfo;
	protected PatientSearchText txtPatient;
	protected ProfessionnalControl profControl;
	protected FontAwareGroup grpResult;
	protected BaseEditor editor;
	protected MyButton btnSOResult;
	protected MyButton btnNormalResult;
	protected MyButton btnAnormalResult;
	protected MyButton btnVeryAnormalResult;
	protected FontAwareGroup grpLabel;
	protected FontAwareTable listLabels;
	protected TemplateAssistText txtName;
	protected MyCalendarText txtDocumentDate;
	/**
	 * Set in the constructor to the localized PROFESSIONNEL_TRAITANT__ text; protected, so
	 * subclasses may read or reassign it.
	 */
	protected String strLblTreatingProfessionnalName;

	public InfoSection(BaseEditor editor, Composite parent, FormToolkit toolkit)
	{
		strLblTreatingProfessionnalName = PROFESSIONNEL_TRAITANT__;
		this.editor = editor;
		this.toolkit = toolkit;
		// TWISTIE makes the section collapsible; grpInfo becomes its client, so every other
		// control lives inside that group.
		this.section = this.toolkit.createSection(parent, ExpandableComposite.TWISTIE);
		this.section.setText("Informations"); //$NON-NLS-1$
		this.toolkit.createCompositeSeparator(this.section);
		this.grpInfo = new FontAwareGroup(this.section, SWT.NONE, this.toolkit);
		this.grpInfo.setLayout(getFormLayoutNoSpacing());
		this.section.setClient(this.grpInfo);
		this.txtPatient = new PatientSearchText(this.grpInfo, SWT.FULL_SELECTION | SWT.LEFT, this.toolkit, PATIENT);
		this.profControl = new ProfessionnalControl(this.grpInfo, editor, this.toolkit, true);
		this.grpResult = new FontAwareGroup(this.grpInfo, SWT.NONE, this.toolkit);
		this.grpResult.setText(RESULTAT);
		this.grpResult.setLayout(getFormLayoutNoSpacing());
		// Each radio button stores its result enum as widget data, so the single shared result
		// listener can read the chosen value from e.widget.getData() without checking which button
		// fired.
		this.btnSOResult = new MyButton(this.grpResult, XPatientImageResultType.SO.toString(), SWT.RADIO, this.toolkit);
		this.btnSOResult.setData(XPatientImageResultType.SO);
		this.btnNormalResult = new MyButton(this.grpResult, XPatientImageResultType.NORMAL.toString(), SWT.RADIO, this.toolkit);
		this.btnNormalResult.setData(XPatientImageResultType.NORMAL);
		this.btnAnormalResult = new MyButton(this.grpResult, XPatientImageResultType.ANORMAL.toString(), SWT.RADIO, this.toolkit);
		this.btnAnormalResult.setData(XPatientImageResultType.ANORMAL);
		this.btnVeryAnormalResult = new MyButton(this.grpResult, XPatientImageResultType.VERY_ANORMAL.toString(), SWT.RADIO, this.toolkit);
		this.btnVeryAnormalResult.setData(XPatientImageResultType.VERY_ANORMAL);

		this.grpLabel = new FontAwareGroup(this.grpInfo, SWT.NONE, this.toolkit);
		this.grpLabel.setText(TYPE_DE_DOCUMENT);
		this.grpLabel.setLayout(getFormLayoutNoSpacing());
		// SWT.CHECK gives each row a checkbox, and the listeners and getSelectedLabels go by the
		// checked state, not by row selection.
		this.listLabels = new FontAwareTable(this.grpLabel, SWT.CHECK | SWT.V_SCROLL | SWT.MULTI);

		// If the server can't be reached, the exception is swallowed before any row is added, so
		// the table stays empty and no label can be checked, while the rest of the section is
		// still built.
		try
		{
			// Each row keeps its XLabelDef as item data, which is how checks map back to label
			// objects; the whole sorted list is also stored as the table's own data.
			List<XLabelDef> labels = CommonAccessorClient.getInstance().findLabelDef(XLabelResType.PATIENT_IMAGE, false, Application.get().getGlobalInstances().getSession());
			// Rows appear in the order given by the XLabelDef.sortLabels comparator.
			Collections.sort(labels, XLabelDef.sortLabels);
			this.listLabels.setData(labels);
			for (XLabelDef label : labels)
			{
				TableItem item = new TableItem(this.listLabels, SWT.DEFAULT);
				item.setData(label);
				item.setText(label.getName());
			}
		} catch (CannotConnectToServerException ex)
		{
		}

		// Nom du document et sa date
		FormLayout layout = new FormLayout();
		// Margins and spacing here apply only to the name/date row, unlike the no-spacing layout
		// the groups get from the editor.
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.marginBottom = 5;
		layout.marginRight = 5;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.spacing = 2;

		Composite compName = toolkit.createComposite(grpInfo);
		compName.setLayout(layout);

		this.txtName = new TemplateAssistText(compName, SWT.BORDER, toolkit);
		this.txtName.getStyledText().setToolTipText(NOM);
		this.txtName.setType(XCompletionProposalType.SCAN_IMAGE_NAME);
		// Caps the document name at 100 characters in the text widget itself.
		this.txtName.getStyledText().setTextLimit(100);
		ControlDecorator.decorateWithEditProposal(txtName, SWT.TOP | SWT.LEFT);
		this.txtDocumentDate = new MyCalendarText(compName, toolkit);
		FormData data;

		// Patient : left
		data = new FormData();
		// Horizontal split of grpInfo by percentage: patient field 0–45%, result group from 45%
		// plus 10 px to 65%, label group from 65% plus 5 px to the right edge.
		data.top = new FormAttachment(0, 5);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(45);
		this.txtPatient.setLayoutData(data);

		// Resultats : Center
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(45, 10);
		data.right = new FormAttachment(65);
		this.grpResult.setLayoutData(data);

		// Professionnel traitant, middle
		data = new FormData();
		// Attaching the top to grpResult puts the professional control below the result group
		// rather than below the patient field, spanning 0–55%.
		data.top = new FormAttachment(grpResult);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(55);
		this.profControl.setLayoutData(data);

		// Nom et date du document, sous professionnel
		data = new FormData();
		data.top = new FormAttachment(profControl);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(65);
		compName.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(60);
		// Aligning the name field's bottom to the date control's bottom gives both the same
		// height; the name takes 0–60% of compName and the date takes 60% plus 5 px to the right
		// edge.
		data.bottom = new FormAttachment(this.txtDocumentDate.getControl(), 0, SWT.BOTTOM);
		this.txtName.getControl().setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(60, 5);
		data.right = new FormAttachment(100);
		this.txtDocumentDate.setLayoutData(data);

		// Les étiquettes, à droite
		data = new FormData();
		data.top = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.left = new FormAttachment(65, 5);
		// The label group runs from the top down to the bottom of compName, so the table's height
		// follows the height of the left-hand column.
		data.bottom = new FormAttachment(compName, 0, SWT.BOTTOM);
		this.grpLabel.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		this.listLabels.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(90);
		this.btnSOResult.setLayoutData(data);
		data = new FormData();
		// Each radio button is attached below the previous one, stacking SO, normal, abnormal and
		// very abnormal vertically.
		data.top = new FormAttachment(this.btnSOResult.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(90);
		this.btnNormalResult.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.btnNormalResult.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(90);
		this.btnAnormalResult.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.btnAnormalResult.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(90);
		this.btnVeryAnormalResult.setLayoutData(data);

		// Update Listener for Date
		this.txtDocumentDate.addDateListener(new EditorModifyListener(getEditor(), EditorModifyListener.DateChanged)
		{

			@Override
			public void edited(Event e)
			{
				// The event data is cast to LocalDate, so the date control must deliver a
				// LocalDate in e.data.
				getPatientImage().setDocumentDate((LocalDate) e.data);
			}
		});

		// Update Listener for Patient
		this.txtPatient.addSearchTextListener(new EditorModifyListener(getEditor(), EditorModifyListener.ResponseReceived)
		{
			@Override
			public void edited(Event e)
			{
				// The event delivered here must really be a ReceiveEvent, or this throws
				// ClassCastException.
				ReceiveEvent receiveEvent = (ReceiveEvent) e;
				XPatientImage patientImage = getPatientImage();
				// The received search data is converted through PatientUtil.getXPatient before
				// being stored on the image.
				patientImage.setPatient(PatientUtil.getXPatient(receiveEvent.data));
			}
		});
		// Update listener for name
		this.txtName.getStyledText().addModifyListener(new EditorModifyListener(getEditor())
		{
			@Override
			public void edited(Event e)
			{
				// The whole current text is copied to the image on every modification, not just
				// the changed part.
				getPatientImage().setName(txtName.getText());
			}
		});

		// Changement du texte du groupe des étiquettes
		this.listLabels.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Builds the title and tooltip from the checked labels: with three checked, the
				// title becomes TYPE_DE_DOCUMENT + "(3)" and the tooltip lists the three names one
				// per line; with none, the plain title and an empty tooltip.
				super.widgetSelected(e);
				List<XLabelDef> lstLabels = getSelectedLabels();
				int nb = lstLabels.size();
				String gpName = TYPE_DE_DOCUMENT;
				String toolTip = ""; //$NON-NLS-1$
				if (nb > 0)
				{
					gpName += "(" + nb + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					for (XLabelDef xLabelDef : lstLabels)
					{
						// Appending the separator only after the first name keeps the tooltip from
						// starting with a newline.
						toolTip = (toolTip.length() == 0) ? xLabelDef.getName() : toolTip + "\n" //$NON-NLS-1$
								+ xLabelDef.getName();

					}
				}
				InfoSection.this.grpLabel.setText(gpName);
				InfoSection.this.grpLabel.setToolTipText(toolTip);
				// Forces an immediate repaint so the new title shows without waiting for the next
				// paint cycle.
				InfoSection.this.grpLabel.update();
			}
		});

		// Update listener for the labels of the image
		this.listLabels.addSelectionListener(new EditorModifyListener(getEditor())
		{

			@Override
			public void edited(Event e)
			{
				// All rows are read, not just the selected ones: the image's label list is cleared
				// and rebuilt from the checked rows, in table order.
				TableItem[] selection = listLabels.getItems();
				getPatientImage().getLabels().clear();
				for (TableItem item : selection)
				{
					if (item.getChecked())
						getPatientImage().getLabels().add((XLabelDef) item.getData());
				}
				// The label list was changed in place rather than through a setter, so the image
				// is flagged as updated explicitly.
				getPatientImage().setUpdated();
			}
		});

		SelectionListener resultTypesListener = new EditorModifyListener(getEditor())
		{

			@Override
			public void edited(Event e)
			{
				// Reads the result enum stored on whichever radio button fired.
				getPatientImage().setResult((XPatientImageResultType) e.widget.getData());
			}
		};
		// One listener instance serves all four radio buttons.
		this.btnSOResult.addSelectionListener(resultTypesListener);
		this.btnNormalResult.addSelectionListener(resultTypesListener);
		this.btnAnormalResult.addSelectionListener(resultTypesListener);
		this.btnVeryAnormalResult.addSelectionListener(resultTypesListener);
	}

	@Override
	public void showDataObject()
	{
		XPatientImage patientImage = getPatientImage();
		// With no image, every field is emptied and disabled, and the null is still passed to
		// fillProfessionnalList.
		if (patientImage == null)
		{
			this.profControl.fillProfessionnalList(patientImage);
			this.profControl.setEnabled(false);
			this.txtPatient.setDataObject(null);
			this.txtPatient.setEnabled(false);
			this.txtName.setText(null);
			this.txtName.setEnabled(false);
			this.txtDocumentDate.setDate(null);
			this.txtDocumentDate.setEnabled(false);
			this.grpResult.setEnabled(false);
			this.btnSOResult.setSelection(false);
			this.btnNormalResult.setSelection(false);
			this.btnAnormalResult.setSelection(false);
			this.btnVeryAnormalResult.setSelection(false);
			for (TableItem item : this.listLabels.getItems())
				item.setChecked(false);
		} else
		{
			this.profControl.fillProfessionnalList(patientImage);
			this.profControl.setEnabled(true);
			this.txtPatient.setDataObject(patientImage.getPatient());
			this.txtPatient.setEnabled(true);
			this.txtName.setText(patientImage.getName());
			this.txtName.setEnabled(true);
			this.txtDocumentDate.setDate(patientImage.getDocumentDate());
			this.txtDocumentDate.setEnabled(true);
			this.grpResult.setEnabled(true);
			// At most one radio ends up selected: the one whose enum equals the image's result; a
			// null result leaves all four cleared.
			this.btnSOResult.setSelection(patientImage.getResult() == XPatientImageResultType.SO);
			this.btnNormalResult.setSelection(patientImage.getResult() == XPatientImageResultType.NORMAL);
			this.btnAnormalResult.setSelection(patientImage.getResult() == XPatientImageResultType.ANORMAL);
			this.btnVeryAnormalResult.setSelection(patientImage.getResult() == XPatientImageResultType.VERY_ANORMAL);

			// A row is checked when the image's label list contains an equal XLabelDef, so the
			// check depends on XLabelDef's equals.
			List<XLabelDef> labels = getPatientImage().getLabels();
			for (TableItem item : this.listLabels.getItems())
			{
				item.setChecked(labels.contains(item.getData()));
			}
		}
		// A synthetic Selection event reaches every Selection listener on the table, including the
		// one that rewrites the group title and tooltip for the newly set checks.
		this.listLabels.notifyListeners(SWT.Selection, new Event());

	}

	private IBaseEditor getEditor()
	{
		return editor;
	}

	/**
	 * Layouts come from the editor so this section matches the spacing of the editor's other
	 * sections.
	 */
	private FormLayout getFormLayoutNoSpacing()
	{
		return editor.getFormLayoutNoSpacing();
	}

	/**
	 * Returns a new list on each call, holding the checked rows' XLabelDef objects in table order;
	 * empty when nothing is checked or the table has no rows.
	 */
	public List<XLabelDef> getSelectedLabels()
	{
		List<XLabelDef> list = new ArrayList<XLabelDef>();
		for (TableItem item : this.listLabels.getItems())
		{
			if (item.getChecked())
				list.add((XLabelDef) item.getData());
		}
		return list;
	}

	@Override
	public Control getControl()
	{
		// Returns the outer expandable section, so the host lays out the whole block, title bar
		// included.
		return section;
	}

}

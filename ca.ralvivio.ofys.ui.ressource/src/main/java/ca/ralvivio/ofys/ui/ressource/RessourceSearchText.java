/*
 * Search field for resources. It sets the search behaviour, opens the resource editor for the
 * selected object, and leaves the search dialog to subclasses through showRessourceSearch. The
 * open button walks from a definition or a definition data entry up to its owning resource, so the
 * editor input is built from a resource in each case.
 */
package ca.ralvivio.ofys.ui.ressource;

import ca.ralvivio.ofys.data.dataaccess.DelegateSearchTextAccessor;
import ca.ralvivio.ofys.data.dataaccess.PatientAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.IPatientRelated;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceDef;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceDefData;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.form.MySearchText;
import ca.ralvivio.util1.ProviderAR;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class RessourceSearchText extends MySearchText {

	public RessourceSearchText(final Composite parent, int style,
			final FormToolkit toolKit) {
		this(parent, style, toolKit, null);
	}

	public RessourceSearchText(final Composite parent, int style,
			final FormToolkit toolKit, final String title) {
		super(parent, style, toolKit, title);

		// A search runs on Tab but not when focus leaves the field.
		setSearchOnFocusLost(false);
		setSearchOnTab(true);

		getMyText().setValidStyle(MyMaskedText.VALID_NOT_SET_TEXT);
		
		setSearchTextAccessor(new DelegateSearchTextAccessor(PatientAccessorClient.class));

		getBtnOpen().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Nothing happens when no object is selected or when it is none of the three
				// resource types.
				if (getDataObject() != null)
				{
					if (getDataObject() instanceof XRessource)
					{
						XRessource r = (XRessource) getDataObject();
						//Ouvrir le formulaire
						BaseEditor.openEditorSafePlain(new EditorInput(r), RessourceEditor.class.getName());
					}
					else if (getDataObject() instanceof XRessourceDef)
					{
						XRessourceDef r = (XRessourceDef) getDataObject();
						//Ouvrir le formulaire
						BaseEditor.openEditorSafePlain(new EditorInput(r.getRessource()), RessourceEditor.class.getName());
					}
					else if (getDataObject() instanceof XRessourceDefData)
					{
						// A definition data entry goes through its definition to reach the
						// resource, so both links must be set.
						XRessourceDefData r = (XRessourceDefData) getDataObject();
						//Ouvrir le formulaire
						BaseEditor.openEditorSafePlain(new EditorInput(r.getRessourceDef().getRessource()), RessourceEditor.class.getName());
					}
				}
			}
		});

		getBtnSearch().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The search dialog itself is supplied by the subclass.
				showRessourceSearch();
			}
		});

		// label
		setLabelProvider(new ProviderAR<IDataObject, String>() {

			@Override
			public String get(final IDataObject object) {
				// Label text is a patient's name, birth date and sex. A patient-related object
				// recurses once on its patient, and anything else gives an empty string.
				if (object instanceof IPatient)
				{
					return ((IPatient) object).getNameBirthdateSex();
				}
				if (object instanceof IPatientRelated)
				{
					return get(((IPatientRelated) object).getPatient());
				}
				return "";
			}
		});

		// search label provider
		setTextProvider(new ProviderAR<IDataObject, String>() {
			@Override
			public String get(final IDataObject object) {
				// Text shown in the field is the patient record number, found the same way as the
				// label, with empty text as the fallback.
				if (object instanceof IPatient)
				{
					return ((IPatient) object).getPatientRecordNumber();
				}
				if (object instanceof IPatientRelated)
				{
					return get(((IPatientRelated) object).getPatient());
				}
				return "";
			}
		});
	}

	/**
	 * Affiche la recherche de ressources.
	 */
	protected abstract void showRessourceSearch();
	
}

/*
 * Search composite that turns on the base's template tool with patient-search proposals and
 * otherwise adds no search behaviour of its own. Each constructor passes its arguments to the
 * matching BaseSearchComposite constructor. createMyControl and createNew do nothing, the
 * column-choice and preferences getters return null, and search throws
 * UnsupportedOperationException. createMyPartControl assigns isWithTemplateTool and templateType
 * before calling the base version, so both already hold these values while the base builds the
 * part.
 */
package ca.ralvivio.ofys.ui.controls.plugins.searchview;

import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class CriteriaSearchControl extends BaseSearchComposite {

	public CriteriaSearchControl(Composite theParent, FormToolkit theToolkit,
			int style, boolean applySoundHelper) {
		super(theParent, theToolkit, style, applySoundHelper);
	}

	public CriteriaSearchControl(Composite theParent, FormToolkit theToolkit,
			int style) {		
		super(theParent, theToolkit, style);
	}

	public CriteriaSearchControl(Composite theParent, int style,
			boolean applySoundHelper) {
		super(theParent, style, applySoundHelper);
	}


	public CriteriaSearchControl(Composite theParent, int style) {
		super(theParent, style);
	}

	@Override
	public void setFocus() {
		// Focus only makes the composite visible; no child control receives focus.
		this.setVisible(true);
	}

	@Override
	protected void processSelection(SearchItem selectedItem) {
		// nothing to do
	}

	@Override
	public void createMyPartControl(Composite theParent, FormToolkit theToolkit,
			int style) {
		isWithTemplateTool = true;
		templateType = XCompletionProposalType.PATIENT_SEARCH;
		super.createMyPartControl(theParent, theToolkit, style);
	}
	
	@Override	
	protected void createMyControl(Composite theParent, FormToolkit theToolkit) {
		
	}

	private List<ISearchCriteria> getSearchCriteria() {
		return new ArrayList<ISearchCriteria>();
	}

	@Override
	protected void search() {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void createNew() {

	}

	@Override
	protected SearchColumnChoiceElement[] getSearchColumnChoiceElements() {
		return null;
	}

	@Override
	protected String getPreferencesKeys() {
		return null;
	}

}

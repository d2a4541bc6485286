/*
 * Search composite with a single text field. search hands the text to the subclass's
 * search(String), wraps each returned object as a SearchItem and passes the items to
 * loadSearchListInTable. Each item is labelled by the optional label provider, or else by
 * String.valueOf. The field is created in createMyControl, so setFocus, setSearchText and
 * hideTextControl need that method to have run first. doSearch delegates to the base's
 * searchButtonSelected.
 */
package ca.ralvivio.ofys.ui.controls.plugins.searchview;

import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.util1.ProviderAR;

import java.util.List;

import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class SimpleSearchComposite<A> extends BaseSearchComposite {

	private MyText txtText;
	
	private ProviderAR<A, String> labelProvider;

	public SimpleSearchComposite(Composite parent, FormToolkit toolkit, int style) {
		super(parent, toolkit, style);
	}


	public SimpleSearchComposite(Composite theParent, int style,
			boolean applySoundHelper) {
		super(theParent, style, applySoundHelper);
	}


	public SimpleSearchComposite(Composite theParent, int style) {
		super(theParent, style);
	}


	@Override
	public void setFocus() {
		txtText.setFocus();
	}

	/**
	 * Additionnal action to process
	 */
	@Override
	protected void processSelection(SearchItem selectedItem) {
	
	}

	@Override
	protected void createMyControl(Composite parent, FormToolkit toolkit) {

		setViewSelectInactive();
		setIsWithButtonNew(false);

		txtText = new MyText(parent, toolkit);
		// Input is capped at 95 characters, and Enter and Ctrl+Enter are handled by the base's
		// shared key listener.
		txtText.setTextLimit(95);
		txtText.addKeyListener(enterCtrlEnterListener);
		txtText.setToolTipText(ENTER_CTRL_ENTER_TOOLTIP);

		FormLayout layout = new FormLayout();
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		layout.spacing = 5;
		// The layout is set on the given parent and replaces its existing one; the text field sits
		// at the top and spans the full width.
		parent.setLayout(layout);

		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		txtText.setLayoutData(data);

	}

	/**
	 * Searches with the entered text and loads the results in the table
	 */
	@Override
	protected final void search() {
		List<A> list = search(txtText.getText());
		// A null result is treated as empty, so the table is still loaded, with no items.
		SearchItem[] items = new SearchItem[list == null ? 0 : list.size()];
		if (list != null) {
			for(int i = 0 ; i < list.size() ; i++) {
				items[i] = newSearchItem(list.get(i));
			}
		}
		loadSearchListInTable(items);
	}

	public void setSearchText(String aText) {
		txtText.setText(aText);
	}

	public abstract List<A> search(String criteria);
	
	@Override
	protected SearchItem newSearchItem(Object data) {
		// Without a label provider the label is String.valueOf, which gives "null" for null data.
		return new SearchItem(data, labelProvider == null ? String.valueOf(data) : labelProvider.get((A)data));
	}

	@Override
	protected void createNew() {
	}

	public ProviderAR<A, String> getLabelProvider() {
		return labelProvider;
	}

	public void setLabelProvider(ProviderAR<A, String> labelProvider) {
		this.labelProvider = labelProvider;
	}


	@Override
	public void doSearch() {
		searchButtonSelected();
	}


	/**
	 * Méthode permettant de masquer le champ txtText;
	 */
	public void hideTextControl(){
		txtText.setVisible(false);
	}
}

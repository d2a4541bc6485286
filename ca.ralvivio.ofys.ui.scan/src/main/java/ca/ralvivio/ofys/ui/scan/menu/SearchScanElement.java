/*
 * Tree node that opens the scan search view and shows that search's results as
 * PatientImageElements children. Double-clicking opens the view and passes it this node and the
 * optional patient or professional filter. The view returns results through callback, which
 * replaces the stored images, drops the cached children and refreshes the tree. getChildren
 * rebuilds the child nodes lazily from the stored images.
 */
package ca.ralvivio.ofys.ui.scan.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XBasePatientImage;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchView;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchItem;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.menu.DossierPlugin;
import ca.ralvivio.ofys.ui.scan.search.ScanSearchView;

import java.util.ArrayList;

import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class SearchScanElement implements ITreeElements2, IReferenceControl, IFontProvider {

	private ITreeElements parent;
	
	private final IPatient patient;
	private final XBaseProfessionnal professionnal;
	/**
	 * Held per instance, so a callback replaces only this node's results, from which its
	 * cached children are built.
	 */
	private ArrayList<XBasePatientImage> lstPatientImage = new ArrayList<XBasePatientImage>();

	/**
	 * Lazily built from lstPatientImage; null means the cache must be rebuilt.
	 */
	private ITreeElements[] children;
	
	/**
	 * Each constructor sets at most one of patient or professional; the other stays null.
	 */
	public SearchScanElement(ITreeElements parent) {
		this.parent = parent;
		this.patient = null;
		this.professionnal = null;
	}
	
	public SearchScanElement(ITreeElements parent, final IPatient patient) {
		this.parent = parent;
		this.patient = patient;
		this.professionnal = null;
	}
	
	public SearchScanElement(ITreeElements parent, final XBaseProfessionnal professionnal) {
		this.parent = parent;
		this.professionnal = professionnal;
		this.patient = null;
	}
	
	
	@Override
	public Object[] getChildren() {
		// Children are built once from this node's results and cached until a callback resets them.
		if(children == null) {
			ArrayList<PatientImageElements> lstChilds = new ArrayList<PatientImageElements>();
			for (int i = 0; i < lstPatientImage.size(); i++) {
				lstChilds.add(new PatientImageElements(this, lstPatientImage.get(i)));
			}
			children = new ITreeElements[lstChilds.size()];
			for (int i = 0; i < children.length; i++) {
				children[i] = lstChilds.get(i);
			}
		}
		return children;
	}

	@Override
	public Object getParent() {
		return this.parent;
	}

	@Override
	public boolean hasChildren() {
		// Always true, even with no results, so the node stays expandable before any search runs.
		return true;
	}

	@Override
	public String getText() {
		return Messages.getString("ListScan.RECHERCHER_DES_DOCUMENTS", new String[0]);
	}

	@Override
	public String getTooltipText() {
		return this.getText();
	}

	@Override
	public Image getImage() {
		return ResourceGetter.getImage("images/print-icon16.png");
	}

	@Override
	public String getEditorClass() {
		return null;
	}

	@Override
	public IEditorInput getEditorInput() {
		return null;
	}

	@Override
	public void showContextMenu(Control control) {
		
	}

	/**
	 * Only the parent and class name feed the hash, so all search nodes under the same parent hash
	 * alike whatever their patient, professional or results.
	 */
	public int hashCode() {
		return new String(
				this.parent.hashCode() + " " +
				this.getClass().getName()).hashCode();
	}

	public boolean equals(Object toCompare) {
		boolean ret = false;
		
		// Equality is decided by hash alone, so two search nodes under the same parent count as
		// equal.
		if (toCompare instanceof SearchScanElement && toCompare.hashCode() == this.hashCode()) {
			ret = true;
		}
		
		return ret;
	}

	@Override
	public XImageDecorator getDecorators() {
		return XImageDecorator.NULL_DECORATORS;
		
	}

	@Override
	public void doKeyListener(Control control, KeyEvent ke) {
		
	}

	@Override
	public void callback(Object o) {
		// Only an Object[] of SearchItem entries whose data are XBasePatientImage is handled; any
		// other argument is ignored and keeps the previous results.
		if(o instanceof Object[]) {
			lstPatientImage.clear();
			for (Object item : (Object[]) o) {
				lstPatientImage.add((XBasePatientImage)((SearchItem)item).getData());
			}
			// Clearing the cache before the refresh makes getChildren rebuild from the new
			// results.
			this.children = null;
			DossierPlugin.getDefault().refreshTree(this);
		}
	}

	@Override
	public void doDoubleClick() {
		// Registering this node as the view's reference control is what routes search results back
		// to callback; the null patient or professional is passed on as is.
		ScanSearchView view = (ScanSearchView)BaseSearchView.openView(ScanSearchView.class);
		view.setContainerReferenceControl(this);
		view.setProfessionnal(this.professionnal);
		view.setPatient(this.patient);
	}

	@Override
	public void doSelect() {
		
	}

	@Override
	public int getChildrenNumberForPastille() {
		return 0;
	}

	@Override
	public Font getFont(Object element) {
		return ResourceGetter.getFontNormal();
	}
	
}

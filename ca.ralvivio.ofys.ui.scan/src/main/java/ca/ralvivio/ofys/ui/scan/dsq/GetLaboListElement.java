/*
 * A tree node under a scanned-patient entry that opens the DSQ laboratory search view and then
 * shows the chosen reports as children. A double-click opens GetLaboListView, registers this node
 * as the view's container reference control and passes the parent's patient. The view later
 * reports the selected headers through callback. That call rebuilds the child nodes and refreshes
 * the tree.
 */
package ca.ralvivio.ofys.ui.scan.dsq;

import ca.ralvivio.dsq.domain.labo.getreport.pdf.LaboReportHeaderFlat;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchView;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchItem;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.menu.DossierPlugin;
import ca.ralvivio.ofys.ui.scan.menu.ListScanedPatient;

import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class GetLaboListElement implements ITreeElements2, IFontProvider, IReferenceControl {
	
	private ListScanedPatient parent;
	private LaboReportHeaderFlat[] laboHeaders;
	/**
	 * Built by fill from laboHeaders, one LaboReportHeaderImageElement per header, in the same
	 * order.
	 */
	private ITreeElements[] children;
	
	public GetLaboListElement(ListScanedPatient parent) {
		this.parent = parent;
	}
	
	public Object[] getChildren() {
		return children;
	}

	public Object getParent() {
		return parent;
	}

	/**
	 * False both before any callback has arrived (null) and after an empty selection.
	 */
	public boolean hasChildren() {
		if (this.children != null) {
			if (this.children.length > 0) {
				return true;
			}
		}
		return false;
	}

	public String getText() {
		return "Rechercher des rapports de laboratoire au DSQ";
	}

	public String getTooltipText() {
		return getText();
	}

	public Image getImage() {
		return ResourceGetter.getImage("images/print-icon32.png");
	}

	public String getEditorClass() {
		return null;
	}

	public IEditorInput getEditorInput() {
		return null;
	}

	public boolean isEditRightOk() {
		return true;
	}

	public boolean isShowRightOk() {
		return true;
	}

	public void showContextMenu(Control control) {
	}

	public int showForPerspective() {
		return 1;
	}
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}
	
	@Override
	public boolean equals(Object toCompare) {
		boolean ret = false;
		if (toCompare instanceof GetLaboListElement) {
			if (toCompare.hashCode() == this.hashCode()) {
				ret = true;
			}
		}
		return ret;
	}

	public XImageDecorator getDecorators() {
		return XImageDecorator.NULL_DECORATORS;
	}

	public void doKeyListener(Control control, KeyEvent ke) {
	}

	public void doDoubleClick() {
		// Registering this node as the container reference control is what lets the view send its
		// selection back through callback.
		GetLaboListView view = (GetLaboListView) BaseSearchView.openView(GetLaboListView.class);
		view.setContainerReferenceControl(this);
		view.setPatient(parent.getPatient());
		view.setFocus();
	}

	public void doSelect() {
	}

	public int getChildrenNumberForPastille() {
		return 0;
	}

	public Font getFont(Object element) {
		return ResourceGetter.getFontNormal();
	}

	/**
	 * Accepts either a header array directly or an array of SearchItem whose data is a
	 * LaboReportHeaderFlat; any other value, including null, is ignored. For example, two
	 * SearchItem objects become a two-element header array and then two child nodes.
	 */
	public void callback(Object value) {
		if (value instanceof LaboReportHeaderFlat[]) {
			this.fill((LaboReportHeaderFlat[])value);
		} else if (value instanceof Object[]) {
			Object[] items = (Object[])value;
			LaboReportHeaderFlat[] headers = new LaboReportHeaderFlat[items.length];
			for (int index = 0; index < items.length; index++) {
				headers[index] = (LaboReportHeaderFlat)((SearchItem)items[index]).getData();
			}
			this.fill(headers);
		}
	}
	
	private void fill(LaboReportHeaderFlat[] array) {
		this.laboHeaders = array;
		if (this.laboHeaders == null) {
			this.children = null;
		}
		
		this.children = new ITreeElements[this.laboHeaders.length];
		
		for (int i = 0; i < this.laboHeaders.length; i++) {
			LaboReportHeaderFlat r = this.laboHeaders[i];
			this.children[i] = new LaboReportHeaderImageElement(this, this.getPatient(), r);
		}

		// Asks the dossier tree to redraw this node so that the new children appear.
		DossierPlugin.getDefault().refreshTree(this);		
	}
	
	/**
	 * Read from the parent on each call rather than stored, so children are built for the parent's
	 * current patient.
	 */
	private IPatient getPatient() {
		return this.parent.getPatient();
	}
}

/*
 * Tree node under a scanned-patient entry that opens the imaging exam search and shows the exams
 * handed back as child nodes. doDoubleClick opens ListImagingExamView, registers this node as its
 * container reference control and passes it the parent's patient. The view later calls callback
 * with the chosen exams, and fill turns them into ImagingResultExamElement children before asking
 * the tree to refresh this node. Edit and show rights always allow, and the node has no editor.
 */
package ca.ralvivio.ofys.ui.scan.dsq.imaging;

import ca.ralvivio.dsq.domain.imaging.ImagingResultExam;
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

public class ListImagingExamElement implements ITreeElements2, IFontProvider, IReferenceControl {

    private ListScanedPatient parent;
    /**
     * Exams last received through callback; children holds one element per entry.
     */
    private ImagingResultExam[] items;
    private ITreeElements[] children;

    public ListImagingExamElement(ListScanedPatient parent) {
        this.parent = parent;
    }


    public Object[] getChildren() {
        return children;
    }

    public Object getParent() {
        return parent;
    }

    /**
     * Returns true only once fill has built a non-empty child array.
     */
    public boolean hasChildren() {
        if (children != null && children.length > 0) {
            return true;
        }
        return false;
    }

    public String getText() {
        return "Rechercher des examens d'imagerie médicale au DSQ";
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

    /**
     * Object's identity hash, which equals below compares.
     */
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Equal only to another ListImagingExamElement whose hash code matches this one's.
     */
    public boolean equals(Object toCompare) {
        boolean ret = false;
        if (toCompare instanceof ListImagingExamElement ) {
            if (toCompare.hashCode() == hashCode()) ret = true;
        }
        return ret;
    }

    public XImageDecorator getDecorators() {
        return XImageDecorator.NULL_DECORATORS;
    }

    public void doKeyListener(Control control, KeyEvent ke) {
    }

    /**
     * The reference control is set before the patient so the view knows where to send results.
     * setPatient on the view does nothing when no session composite was built.
     */
    public void doDoubleClick() {
        ListImagingExamView view = (ListImagingExamView) BaseSearchView.openView(ListImagingExamView.class);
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
     * Accepts an exam array directly, or an Object[] of SearchItem whose data are exams. For
     * example, three SearchItems become a three-element exam array. An ImagingResultExam[] is also
     * an Object[], so the first branch must be tested first. Other types are ignored.
     */
    public void callback(Object o) {
        if (o instanceof ImagingResultExam[]) {
            fill((ImagingResultExam[]) o);
        } else if (o instanceof Object[]) {
            Object[] objects = (Object[]) o;
            ImagingResultExam[] exams = new ImagingResultExam[objects.length];
            for (int i = 0; i < objects.length; i++) {
                exams[i] = (ImagingResultExam) ((SearchItem)objects[i]).getData();
            }
            fill(exams);
            return;
        }
    }


    /**
     * Replaces all children with new elements bound to the parent's patient, then refreshes this
     * node in the tree.
     */
    private void fill(ImagingResultExam[] array) {
        items = array;
        if (items == null) {
            children = null;
        }
        children = new ITreeElements[items.length];
        for (int i =0; i < items.length; i++) {
            ImagingResultExam r = items[i];
            children[i] = new ImagingResultExamElement(this, getPatient(), r );
        }
        DossierPlugin.getDefault().refreshTree(this);
    }

    private IPatient getPatient() {
        return parent.getPatient();
    }

}

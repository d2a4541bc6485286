/*
 * Wraps one professional lab result as a leaf node in the dossier tree. Its status set and flag
 * drive the label, the tooltip's to-see marker, the icon and a bold font. The showPatientName
 * switch picks between the result's two text forms. The context menu hands the result to
 * ReassignLaboPatientHandler. A double-click opens the result in LaboResultsEditor, marks it SEEN
 * locally and refreshes this node. Equality rests on the wrapped result and the parent.
 */
package ca.ralvivio.ofys.ui.laboresults.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XBaseLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsFlag;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalStatus;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.laboresults.Messages;
import ca.ralvivio.ofys.ui.laboresults.editor.LaboResultsEditor;
import ca.ralvivio.ofys.ui.laboresults.handler.ReassignLaboPatientHandler;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.menu.DossierPlugin;

import java.util.EnumSet;
import java.util.List;

import org.apache.commons.text.WordUtils;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public class LaboResultsElement
    implements
    ITreeElements2,
    IFontProvider,
    IColorProvider
{
    /**
     * Neither this field nor the result can be null after construction, because the constructor
     * rejects null for both and nothing reassigns them.
     */
    private ITreeElements parent;
    private XBaseLaboResultsProfessionnal laboResultsProfessionnal;
    private boolean showPatientName;

    public LaboResultsElement(final ITreeElements parent, final XBaseLaboResultsProfessionnal laboResultsProfessionnal)
    {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        if (laboResultsProfessionnal == null) {
            throw new NullPointerException("laboResultsProfessionnal");
        }
        this.parent = parent;
        this.laboResultsProfessionnal = laboResultsProfessionnal;
        // New nodes show the patient name until setShowPatientName(false) switches getText to the
        // text without it.
        this.showPatientName = true;
    }

    @Override
    public Object[] getChildren()
    {
        return null;
    }

    @Override
    public Object getParent()
    {
        return this.parent;
    }

    @Override
    public boolean hasChildren()
    {
        return false;
    }

    @Override
    public String getText()
    {
        if (this.showPatientName) {
            return this.laboResultsProfessionnal.getStr();
        }
        return this.laboResultsProfessionnal.getStrWithoutPatient();
    }

    @Override
    public String getTooltipText()
    {
        String notSeen = "";
        // The marker line is added only for results that are not yet SEEN and are also TO_RESOLVE,
        // OPEN_WITH_FILE or SIGNED_BY_OTHER. getFont tests only the first two, so a
        // SIGNED_BY_OTHER result gets the marker but keeps the normal font.
        if (!this.laboResultsProfessionnal.getStatus().contains(XLaboResultsProfessionnalStatus.SEEN)
                && (this.laboResultsProfessionnal.getStatus().contains(XLaboResultsProfessionnalStatus.TO_RESOLVE) || this.laboResultsProfessionnal.getStatus()
                                                                                                                                                   .contains(XLaboResultsProfessionnalStatus.OPEN_WITH_FILE) || this.laboResultsProfessionnal.getStatus()
                                                                                                                                                                                                                                                             .contains(XLaboResultsProfessionnalStatus.SIGNED_BY_OTHER))) {
            notSeen = "* " + Messages.getString("ListResultatsToSeen.A_VOIR") + " *\n";
        }
        String tt = "";
        final String t = this.getText();
        // Splits at the first " - " only. For "A - B C", the first line is "A", and the text after
        // the three-character separator, "B C", is wrapped at 40 columns. Text without a separator
        // is wrapped whole.
        final int i = t.indexOf(" - ");
        if (i != -1) {
            tt = t.substring(0, i) + "\n";
            tt += WordUtils.wrap(t.substring(i + 3), 40);
        } else {
            tt = WordUtils.wrap(this.getText(), 40);
        }
        return notSeen + tt;
    }

    @Override
    public Image getImage()
    {
        String image;
        // Picks one of four icons: SEEN or not, crossed with an ANORMAL flag or any other flag, a
        // null flag included.
        if (this.laboResultsProfessionnal.getStatus().contains(XLaboResultsProfessionnalStatus.SEEN)) {
            if (this.laboResultsProfessionnal.getFlag() == XLaboResultsFlag.ANORMAL) {
                image = "images/eprouvette_anormal.gif";
            } else {
                image = "images/eprouvette_checked.gif";
            }
        } else if (this.laboResultsProfessionnal.getFlag() == XLaboResultsFlag.ANORMAL) {
            image = "images/testtube_anormal.gif";
        } else {
            image = "images/testtube_checked.gif";
        }
        return ResourceGetter.getImage(image);
    }

    @Override
    public String getEditorClass()
    {
        return null;
    }

    @Override
    public IEditorInput getEditorInput()
    {
        return null;
    }

    @Override
    public void showContextMenu(final Control control)
    {
        // The menu holds a single push item and is tied to the given control.
        final Menu menu = new Menu(control);
        final MenuItem item = new MenuItem(menu, SWT.PUSH);
        final IPatient patient = this.laboResultsProfessionnal.getPatient();
        final String s = patient.getNameBirthdateSex();
        // Unlike the handler's confirmation text, replace swaps every "?" and copies the name
        // literally.
        item.setText(ReassignLaboPatientHandler.ASSIGNER_CE_RESULTAT_A_UN_AUTRE_PATIENT_CE_RESULTAT_A_ETE_ASSIGNE_PAR_ERREUR_A.replace("?",
                                                                                                                                         s));
        item.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e)
            {
                // Calls the handler method directly, with no command event, so it works whether or
                // not a lab-results editor is open.
                new ReassignLaboPatientHandler().reassignLaboPatient(LaboResultsElement.this.laboResultsProfessionnal);
            }
        });

        // No location is set, so SWT pops the menu up at the pointer.
        menu.setVisible(true);

    }

    public boolean getShowPatientName()
    {
        return this.showPatientName;
    }

    public void setShowPatientName(final boolean showPatientName)
    {
        this.showPatientName = showPatientName;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // The hash combines the result and the parent with the usual 31 multiplier.
        // showPatientName is left out, which matches equals.
        result = prime * result + ((this.laboResultsProfessionnal == null) ? 0 : this.laboResultsProfessionnal.hashCode());
        result = prime * result + ((this.parent == null) ? 0 : this.parent.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        // Two nodes are equal when they wrap equal results under equal parents, so a node rebuilt
        // for the same result under the same parent matches the old one.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof LaboResultsElement)) {
            return false;
        }
        final LaboResultsElement other = (LaboResultsElement)obj;
        // The null branches cannot trigger for instances built by the constructor, which rejects
        // nulls.
        if (this.laboResultsProfessionnal == null) {
            if (other.laboResultsProfessionnal != null) {
                return false;
            }
        } else if (!this.laboResultsProfessionnal.equals(other.laboResultsProfessionnal)) {
            return false;
        }
        if (this.parent == null) {
            if (other.parent != null) {
                return false;
            }
        } else if (!this.parent.equals(other.parent)) {
            return false;
        }
        return true;
    }

    @Override
    public XImageDecorator getDecorators()
    {
        return null;
    }

    @Override
    public void doKeyListener(final Control control, final KeyEvent ke)
    {
        if (ke != null) {
            if (ke.keyCode == SWT.BS || ke.keyCode == SWT.DEL) {
                System.out.println("Effacerait: " + this.getText());
            }
        }
    }

    @Override
    public void doDoubleClick()
    {
        // The editor receives the result's clone() rather than the instance held by this node.
        final EditorInput input = new EditorInput(this.laboResultsProfessionnal.clone());
        final IEditorPart editor = BaseEditor.openEditorSafe(input, LaboResultsEditor.class.getName());
        // A null editor means the open failed, and then the status is left untouched.
        if (editor != null) {
            final EnumSet<XLaboResultsProfessionnalStatus> status = this.laboResultsProfessionnal.getStatus();
            if (!status.contains(XLaboResultsProfessionnalStatus.SEEN)) {
                // Only this node's own status object is changed here; refreshing the tree redraws
                // the icon, font and tooltip from it.
                this.laboResultsProfessionnal.addXLaboResultsProfessionnalStatus(XLaboResultsProfessionnalStatus.SEEN);
                DossierPlugin.getDefault().refreshTree(this);
            }
        }
    }

    @Override
    public void doSelect()
    {
        // Tree selection opens the result only while some LaboResultsEditor is already open;
        // otherwise selecting does nothing.
        final BaseEditor.EditorNameAndInputFilter filter = new BaseEditor.EditorNameAndInputFilter(LaboResultsEditor.class.getName());
        final List<IEditorReference> references = BaseEditor.findOpenEditorReferences(filter);
        if (!references.isEmpty()) {
            this.doDoubleClick();
        }
    }

    @Override
    public Font getFont(final Object element)
    {
        // Reads the status of the element passed in, not of this node. Other element types and all
        // remaining statuses get the normal font.
        if (element instanceof LaboResultsElement) {
            final XBaseLaboResultsProfessionnal labo = ((LaboResultsElement)element).laboResultsProfessionnal;
            if (!labo.getStatus().contains(XLaboResultsProfessionnalStatus.SEEN) && (labo.getStatus()
                                                                                         .contains(XLaboResultsProfessionnalStatus.TO_RESOLVE) || labo.getStatus()
                                                                                                                                                      .contains(XLaboResultsProfessionnalStatus.OPEN_WITH_FILE))) {
                return ResourceGetter.getFontBold();
            }
        }
        return ResourceGetter.getFontNormal();
    }

    @Override
    public Color getForeground(final Object element)
    {
        // Null leaves the viewer's default colors in place.
        return null;
    }

    @Override
    public Color getBackground(final Object element)
    {
        return null;
    }

    @Override
    public int getChildrenNumberForPastille()
    {
        return 0;
    }

}

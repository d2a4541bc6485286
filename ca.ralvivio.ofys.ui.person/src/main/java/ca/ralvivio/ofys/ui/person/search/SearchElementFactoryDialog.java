/*
 * Turns a selected object into a search element: a code or a drug strength is converted directly,
 * while a lab type first opens a modal dialog that asks for a minimum and maximum value. The
 * dialog is opened on the display thread with syncExec, and its result is handed back to the
 * calling thread through a small holder object. Any other object, a null input or missing required
 * fields yield null.
 */
package ca.ralvivio.ofys.ui.person.search;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCode;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLabType;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XDrugStrength;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.searchElement.CodeSearchElement;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.searchElement.ISearchElement;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.searchElement.LabTypeSearchElement;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.searchElement.MedicationSearchElement;
import ca.ralvivio.ofys.ui.controls.MyMask;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.StringUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SearchElementFactoryDialog {
    private static final Logger logger = Logger.getLogger(SearchElementFactoryDialog.class.getName());

    /**
     * Dispatches on the runtime type; instanceof is false for null, so null or an unrecognised
     * type falls through and returns null.
     */
    public static ISearchElement buildOn(Object searchElement) {
        ISearchElement ise = null;
        if (searchElement instanceof XCode) {
            ise = buildFrom((XCode) searchElement);
        } else if (searchElement instanceof XLabType) {
            ise = buildFrom((XLabType) searchElement);
        } else if (searchElement instanceof XDrugStrength) {
            ise = buildFrom((XDrugStrength) searchElement);
        }
        return ise;
    }

    private static ISearchElement buildFrom(XCode diag) {
        // The id and classification are required, while the code is passed through even when it is
        // null.
        if (diag != null && diag.getId() != null && diag.getClassification() != null) {
            return new CodeSearchElement(diag.getId(), diag.getClassification(), diag.getCode());
        }
        return null;
    }

    private static ISearchElement buildFrom(XDrugStrength drug) {
        // Only the commercial name is used, and it must be non-null.
        if (drug != null && drug.getCommercialName() != null) {
            return new MedicationSearchElement(drug.getCommercialName());
        }
        return null;
    }

    private static ISearchElement buildFrom(XLabType labType) {
        // A lab type without an id never opens the dialog.
        if (labType == null || labType.getId() == null) {
            return null;
        }

        // The anonymous Runnable can only capture final locals and cannot assign to them, so the
        // dialog result is written into a field of this holder instead.
        final Container response = new Container();
        final AbstractSearchDialog<XLabType> dialog = new AbstractSearchDialog<XLabType>(UI.getWorkbenchShell(), labType) {
            private MyMaskedText txtMin;
            private MyMaskedText txtMax;

            @Override
            protected ISearchElement createSearchElement() {
                // Each bound stays null when its field is blank or cannot be parsed, so a range
                // may be open on either side. For example, min "5" and an empty max give a
                // LabTypeSearchElement with 5.0 and null. A parse failure is only logged and is
                // not shown to the user.
                Float min = null;
                Float max = null;
                try {
                    if (StringUtils.isNotBlank(txtMin.getText())) {
                        min = Float.parseFloat(txtMin.getText());
                    }
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Unable to get value from txtMin " + txtMin.getText(), ex);
                }

                try {
                    if (StringUtils.isNotBlank(txtMax.getText())) {
                        max = Float.parseFloat(txtMax.getText());
                    }
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Unable to get value from txtMax " + txtMax.getText(), ex);
                }

                // getData() is the value the dialog was built with, here the lab type; without it
                // no element is produced.
                if (getData() != null) {
                    return new LabTypeSearchElement(getData(), min, max);
                } else {
                    return null;
                }
            }

            @Override
            protected void createChilds(Composite parent, FormToolkit toolkit) {
                // The header label shows the lab type's code and description joined by " - ".
                MyLabel lblType = new MyLabel(parent, getData().getCode() + " - " + getData().getDescription(), SWT.NONE,
                        toolkit);
                MyLabel lblMin = new MyLabel(parent, "Valeur min.", SWT.NONE, toolkit);
                MyLabel lblMax = new MyLabel(parent, "Valeur max.", SWT.NONE, toolkit);

                txtMin = new MyMaskedText(parent, toolkit);
                txtMax = new MyMaskedText(parent, toolkit);

                MyMask minMask = new MyMask("###########");
                MyMask maxMask = new MyMask("###########");

                txtMin.setMask(minMask);
                txtMax.setMask(maxMask);

                FormData fdata;

                // Layout: the type label sits at the top left, and the second row chains lblMin,
                // txtMin, lblMax and txtMax left to right, each attached to the previous control
                // and 5 pixels below the type label.
                fdata = new FormData();
                fdata.top = new FormAttachment(0, 0);
                fdata.left = new FormAttachment(0, 0);
                lblType.setLayoutData(fdata);

                fdata = new FormData();
                fdata.top = new FormAttachment(lblType.getControl(), 5);
                fdata.left = new FormAttachment(0, 0);
                lblMin.setLayoutData(fdata);

                fdata = new FormData();
                fdata.top = new FormAttachment(lblType.getControl(), 5);
                fdata.left = new FormAttachment(lblMin.getControl(), 0);
                txtMin.setLayoutData(fdata);

                fdata = new FormData();
                fdata.top = new FormAttachment(lblType.getControl(), 5);
                fdata.left = new FormAttachment(txtMin.getControl(), 0);
                lblMax.setLayoutData(fdata);

                fdata = new FormData();
                fdata.top = new FormAttachment(lblType.getControl(), 5);
                fdata.left = new FormAttachment(lblMax.getControl(), 0);
                txtMax.setLayoutData(fdata);
            }
        };
        // syncExec runs open() on the display thread and blocks the caller until it returns, so
        // response.elem is already set when it is read below.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                response.elem = dialog.open();
            }
        });

        return response.elem;
    }

    /**
     * A mutable holder that carries the dialog result out of the Runnable.
     */
    private static class Container {
        public ISearchElement elem = null;
    }

}

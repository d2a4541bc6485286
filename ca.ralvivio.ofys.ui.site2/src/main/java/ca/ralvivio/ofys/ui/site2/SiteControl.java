/*
 * Shows the site returned by the abstract getSite in the widgets inherited from BaseSiteControl.
 * With no site, show clears text and unchecks boxes, and turns off most inputs. With a site, it
 * turns the inputs on and copies each value in, reading a null Boolean as false. BaseSiteEditor
 * supplies getSite and calls setFirstFocus when its section is expanded or collapsed.
 */
package ca.ralvivio.ofys.ui.site2;

import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.controls.IBaseEditor;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class SiteControl extends BaseSiteControl {
    
    public SiteControl(Composite parent, FormToolkit toolkit, IBaseEditor editor) {
        super(parent, toolkit, editor);
    }

    @Override
    public void show() {
        XSite site = getSite();
        // Clearing stops values from a previously shown site from staying on screen when the
        // editor input has no data object.
        if (site == null) {
            txtNameOfficial.setRawText("");
            txtNote.setText("");
            txtNameOfficial.setEnabled(false);
            txtNameCommon.setEnabled(false);
            cvsColor.setEnabled(false);
            cvsColor.setBackground(white);
            chkDrugStore.setSelection(false);
            chkDrugStore.setEnabled(false);
            chkIsDeleted.setEnabled(false);
            chkIsDeleted.setSelection(false);
            chkWorkSite.setSelection(false);
            txtSurvey2Q.setEnabled(false);
            txtSurvey2Q.setBackground(white);
            chkCanCancelSetArrived.setEnabled(false);
            chkCanCancelApt.setEnabled(false);
            txtAptMsgFr.setText("");
            txtAptMsgEn.setText("");
            txtNote.getControl().setEnabled(false);
        } else {
            txtNameOfficial.setEnabled(true);
            txtNameCommon.setEnabled(true);
            cvsColor.setEnabled(true);
            txtSurvey2Q.setEnabled(true);
            // A null survey value shows as an empty field; any other value is shown through its
            // toString.
            txtSurvey2Q.setText(site.getSurvey2Q() == null ? "" : site.getSurvey2Q().toString());
            chkCanCancelSetArrived.setEnabled(true);
            chkCanCancelApt.setEnabled(true);
            // Boolean.TRUE.equals reads both null and FALSE as unchecked.
            chkCanCancelSetArrived.setSelection(Boolean.TRUE.equals(site.getPatientCanSetArrived()));
            chkCanCancelApt.setSelection(Boolean.TRUE.equals(site.getPatientCanCancelAppointment()));
            txtNote.getControl().setEnabled(true);
            chkDrugStore.setEnabled(true);
            chkDrugStore.setSelection(Boolean.TRUE.equals(site.getIsDrugStore()));
            chkIsDeleted.setEnabled(true);
            // The box is checked when the site is not deleted: isDeleted of null or FALSE gives a
            // checked box, TRUE gives an unchecked one.
            chkIsDeleted.setSelection(!Boolean.TRUE.equals(site.getIsDeleted()));
            chkWorkSite.setEnabled(true);
            chkWorkSite.setSelection(Boolean.TRUE.equals(site.getIsWorkSite()));
            txtNameOfficial.setRawText(site.getNameOfficial());
            txtNameCommon.setRawText(site.getNameCommon());
            txtAptMsgFr.setRawText(site.getAptMsgFr());
            txtAptMsgEn.setRawText(site.getAptMsgEn());
            
            // A site with no color gets a white swatch; otherwise ResourceGetter supplies the
            // color for the stored value.
            if (site.getColor() == null) {
                cvsColor.setBackground(white);
            } else {
                cvsColor.setBackground(ResourceGetter.getColor(site.getColor()));
            }
            txtNote.setText(site.getNote());
        }
    }

    /**
     * Called by BaseSiteEditor when the site section is expanded or collapsed.
     */
    public void setFirstFocus() {
        txtNameOfficial.setFocus();
    }

}

/*
 * Concrete editor for a single site, built on the form from BaseSiteEditor. showDataObjectOverride
 * copies the phone, fax and RRSS values from the site into the protected controls, then refreshes
 * the site and address sub-controls. A read-only input leaves those controls disabled. The tab
 * title and dirty state are both taken from the same XSite.
 */
package ca.ralvivio.ofys.ui.site2;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.graphics.Image;

public class SiteEditor extends BaseSiteEditor {

    public SiteEditor(SiteMultiEditor parentEditor) {
        super(parentEditor);
    }

    @Override
    public void load() {
        
    }

    @Override
    public void showDataObjectOverride() {
        XSite site = getSite2();
        // One flag drives every enabled state below, so a read-only input leaves the button, the
        // text fields and both sub-controls disabled.
        boolean enabled = !isInputReadonly();
        // With no site, the fields are disabled and emptied so nothing from an earlier site stays
        // shown.
        if (site == null) {
            btnResolveSite.setEnabled(false);
            txtNoTel.setEnabled(false);
            txtNoTel2.setEnabled(false);
            txtSRFaxAccount.setEnabled(false); 
            txtSRFaxUser.setEnabled(false);
            txtSRFaxPswd.setEnabled(false);
            txtSRFaxNo.setEnabled(false);
            txtNoTel.clear();
            txtNoTel2.clear();
            txtSRFaxAccount.clear();
            txtSRFaxUser.clear();
            txtSRFaxPswd.clear();
            txtSRFaxNo.clear();
            txtRrssNiu.clear();
        } else {
            btnResolveSite.setEnabled(enabled);
            txtNoTel.setEnabled(enabled);
            txtNoTel.setText(site.getPhonenumber1());
            txtNoTel2.setEnabled(enabled);
            txtNoTel2.setText(site.getPhonenumber2());
            txtSRFaxAccount.setEnabled(enabled);
            txtSRFaxAccount.setText(site.getFaxAccount());
            txtSRFaxUser.setEnabled(enabled);
            txtSRFaxUser.setText(site.getFaxUser());
            txtSRFaxPswd.setEnabled(enabled);
            txtSRFaxPswd.setText(site.getFaxPasswd());
            txtSRFaxNo.setEnabled(enabled);
            txtSRFaxNo.setText(site.getFaxNumber());
            txtRrssNiu.setText(site.getRrssNiu());
        }
        // Runs for both branches; SiteControl.show handles a null site on its own.
        facility.show();
        facility.setEnabled(enabled);
        address.showCurrentAddress();
        address.setEnabled(enabled);
    }

    @Override
    public void setToolBarStatus() {
        
    }

    @Override
    public boolean isDataDirty() {
        // The dirty state comes from the site object, which the modify listeners and the DSQ
        // lookup update directly.
        return getSite2().isDirty();
    }

    @Override
    public Image getEditorTitleImage() {
        return ResourceGetter.getImage("images/site16_2.png");
    }

    @Override
    public String getEditorTitle() {
        XSite site = getSite2();
        // A site with no id has not been saved yet, so it gets the new-site title; otherwise the
        // official name is used.
        if (site.getId() == null){
            return Messages.getString("NOUVEAU_SITE");
        }else{
            return site.getNameOfficial();
        }
    }

}

/*
 * Client-side model of a site's B2B settings that converts to and from XSiteB2b without holding
 * the real machine password. init replaces any non-blank password with a fixed mask. x() sends a
 * password back only when the field holds something other than null or that mask.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XSiteB2b;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class CSiteB2b extends CEditableDataObject {

    // region --- Fields ---

	private static final long serialVersionUID = 1L;

	public String className;

	public Integer id;
    public String userId;
    public String machineId;
    public String machinePassword;
    public String noGmf;
    public String noEtabGmf;
    public Integer idSite;
    public Integer notifiedUserId;
    public Boolean autoSync;

    // endregion

    // region -- Instantiation ---

    public CSiteB2b(XSiteB2b x) {
    	super(x);
        className = CSiteB2b.class.getSimpleName();
        init(x);
    }

    public void init(XSiteB2b x) {
        className = CUser.class.getSimpleName();

        if (x != null) {
            this.id = x.getId();
            this.userId = x.getUserId();
            this.machineId = x.getMachineId();
            // The real password is never sent to the client, only a mask
            this.machinePassword = StringUtils.isBlank(x.getMachinePassword()) ? null : "**********";
            this.noGmf = x.getNoGmf();
            this.noEtabGmf = x.getNoEtabGmf();
            this.idSite = x.getIdSite();
            this.notifiedUserId = x.getNotifiedUserId();
            this.autoSync = x.getAutoSync();
		}



    }

    public XSiteB2b x() {
        XSiteB2b x = new XSiteB2b();
        super.x(x);
        x.setId(this.id);
        x.setUserId(this.userId);
        x.setMachineId(this.machineId);
        // Example: a stored password loads as the ten-asterisk mask. If the user leaves it alone,
        // x() sends null; if the user types "abc", x() sends "abc". A blank server value loads as
        // null and is also sent back as null.
        if (this.machinePassword != null && !Objects.equals(this.machinePassword, "**********")) {
            x.setMachinePassword(this.machinePassword);
        } else {
            x.setMachinePassword(null);
        }
        x.setNoGmf(this.noGmf);
        x.setNoEtabGmf(this.noEtabGmf);
        x.setIdSite(this.idSite);
        x.setNotifiedUserId(this.notifiedUserId);
        x.setAutoSync(this.autoSync);

        return x;
    }

    public static CSiteB2b c(XSiteB2b x) {
        return (x == null) ? null : new CSiteB2b(x);
    }

    @Override
    public <T> CEditableDataObject convertc(T x) {
        // Class.cast throws ClassCastException for any type other than XSiteB2b. A null argument
        // leaves the data fields unchanged, because init skips the copy.
        XSiteB2b temp = XSiteB2b.class.cast(x);
        init(temp);
        return this;
    }

    @Override
    public XSiteB2b convertx() {
        return x();
    }


}

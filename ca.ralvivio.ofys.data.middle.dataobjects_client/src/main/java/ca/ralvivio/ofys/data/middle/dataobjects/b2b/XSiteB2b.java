/*
 * Editable B2B connection settings for a site: user, machine credentials, identifiers, a notified
 * user and an auto-sync flag. Every setter calls setUpdated after assigning its field, so any
 * change marks the object as updated through EditableDataObject.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.b2b;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

public final class XSiteB2b extends EditableDataObject {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String userId;
    private String machineId;
    private String machinePassword;
    private String noGmf;
    private String noEtabGmf;
    private Integer idSite;
    private Integer notifiedUserId;
    private Boolean autoSync;

    /**
     * The text toString prints instead of any non-null password; only null is tested, so an empty
     * password also prints as this mask.
     */
    public static final String notEmptyPswd = "**********";

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
        setUpdated();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        setUpdated();
    }

    public String getMachinePassword() {
        return machinePassword;
    }

    public void setMachinePassword(String machinePassword) {
        this.machinePassword = machinePassword;
        setUpdated();

    }

    public String getNoGmf() {
        return noGmf;
    }

    public void setNoGmf(String noGmf) {
        this.noGmf = noGmf;
        setUpdated();

    }

    public String getNoEtabGmf() {
        return noEtabGmf;
    }

    public void setNoEtabGmf(String noEtabGmf) {
        this.noEtabGmf = noEtabGmf;
        setUpdated();

    }

    public String getMachineId() {
        return machineId;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
        setUpdated();

    }

    public Integer getIdSite() {
        return idSite;
    }

    public void setIdSite(Integer idSite) {
        this.idSite = idSite;
        setUpdated();
    }

    public Boolean getAutoSync() {
        return autoSync;
    }

    public void setAutoSync(Boolean autoSync) {
        this.autoSync = autoSync;
        setUpdated();
    }

    /**
     * notifiedUserId is not included in this output.
     */
    @Override
    public String toString() {
        // the password is masked so it never ends up in logs
        return String.format("XSiteB2b [id=%s, userId=%s, machineId=%s, machinePassword=%s, noGmf=%s, noEtabGmf=%s, idSite=%s, autoSync=%s]",
                id, userId, machineId, machinePassword == null ? null : notEmptyPswd, noGmf, noEtabGmf, idSite, autoSync);
    }

    public Integer getNotifiedUserId() {
        return notifiedUserId;
    }

    public void setNotifiedUserId(Integer notifiedUserId) {
        this.notifiedUserId = notifiedUserId;
        setUpdated();
    }
}

/*
 * Editable data object describing a saved search request: a name, user and client ids, an optional
 * template, the criteria tree and status flags. Most setters call setUpdated from
 * EditableDataObject after storing the value; setId and setTemplateId store theirs without calling
 * it.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.search;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

public final class XSearchOrder extends EditableDataObject {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    private Long entryDatetime;
    private Integer userId;

    private Integer templateId;
    private String templateXml;
    /**
     * Root of the criteria tree; getCriteria returns the live tree, so changes made directly to it
     * do not call setUpdated.
     */
    private Group criteria;

    /**
     * Boolean wrappers, so each flag can be null as well as true or false, and callers unboxing
     * them must handle null.
     */
    private Boolean isDeleted;
    private Integer idClient;
    private Boolean doExportToCsv;
    private Boolean isDone;

    public @Override Integer getId() {
        return id;
    }

    public @Override void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        setUpdated();
    }

    public Integer getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Integer templateId) {
        this.templateId = templateId;
    }

    public String getTemplateXml() {
        return templateXml;
    }

    public void setTemplateXml(String templateXml) {
        this.templateXml = templateXml;
        setUpdated();
    }

    public Group getCriteria() {
        return criteria;
    }

    public void setCriteria(Group criteria) {
        this.criteria = criteria;
        setUpdated();
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
        setUpdated();
    }

    public Boolean getIsDone() {
        return isDone;
    }

    public void setIsDone(Boolean isDone) {
        this.isDone = isDone;
        setUpdated();
    }

    public Long getEntryDatetime() {
        return entryDatetime;
    }

    public void setEntryDatetime(Long entryDatetime) {
        this.entryDatetime = entryDatetime;
        setUpdated();
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
        setUpdated();
    }

    public Integer getIdClient() {
        return idClient;
    }

    public void setIdClient(Integer idClient) {
        this.idClient = idClient;
        setUpdated();
    }

    public Boolean getDoExportToCsv() {
        return doExportToCsv;
    }

    public void setDoExportToCsv(Boolean doExportToCsv) {
        this.doExportToCsv = doExportToCsv;
        setUpdated();
    }

    @Override
    public String toString() {
        // Leaves out templateXml and criteria, so the output stays short whatever their size.
        return "XSearchOrder [id=" + id + ", name=" + name + ", entryDatetime=" + entryDatetime + ", userId=" + userId + ", templateId=" + templateId + ", isDeleted=" + isDeleted
                + ", idClient=" + idClient + ", doExportToCsv=" + doExportToCsv + ", isDone=" + isDone + "]";
    }

}

/*
 * Holds one web link's id, owning client id, address and description as change-tracked fields:
 * every setter stores its value and then calls setUpdated, so the editor knows the link must be
 * saved.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

/**
 * A useful web link shown in the preferences: its address and description. A link without client
 * id is shared by every clinic and cannot be changed by one of them.
 */
public final class XWebLink extends EditableDataObject {
	private static final long serialVersionUID = 1L;

	private Integer id;
	private Integer clientId;
	private String url;
	private String description;

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
		setUpdated();
	}

	public Integer getClientId() {
		return clientId;
	}

	public void setClientId(Integer clientId) {
		this.clientId = clientId;
		setUpdated();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
		setUpdated();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
		setUpdated();
	}

	/**
	 * Each field is copied explicitly onto the object from super.clone(), so a field added to the
	 * class must also be copied here.
	 */
	@Override
	public XWebLink clone() {
		XWebLink c = (XWebLink) super.clone();
		c.id = this.id;
		c.clientId = this.clientId;
		c.url = this.url;
		c.description = this.description;
		return c;
	}

	/**
	 * clientId is not printed, so two links of different clinics with the same text look alike in
	 * this output.
	 */
	@Override
	public String toString() {
		return "XWebLink [id=" + id + ", url=" + url + ", description=" + description + "]";
	}
}

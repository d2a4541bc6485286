/*
 * Form definition that adds an HTML body to XBaseEform. The copy constructor takes id, idAnchor,
 * language, name and type from any XBaseEform but leaves html null. clone relies on the superclass
 * clone and then copies html.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.eform;

final public class XEform extends XBaseEform implements Cloneable {
    private static final long serialVersionUID = 1L;

    public XEform() {
        super();
    }

    public XEform(XBaseEform x) {
        super();
        this.setId(x.getId());
        this.setIdAnchor(x.getIdAnchor());
        this.setLanguage(x.getLanguage());
        this.setName(x.getName());
        this.setType(x.getType());
    }

    private String html;

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    @Override
    public String toString() {
        // Reports html only as null or not null, keeping possibly large markup out of the string.
        return "XEform [id=" + getId()
                + ", idAnchor=" + getIdAnchor()
                + ", name=" + getName()
                + ", type=" + getType()
                + ", html=" + ((html == null) ? "null" : "not null")
                + "]";
    }

    @Override
    public XEform clone() {
        XEform x = (XEform) super.clone();
        x.html = html;
        return x;
    }
}

/*
 * Editable client-side model of a site that converts to and from the server's XSite field by
 * field. The constructor and convertc both go through init, which first lets the
 * CEditableDataObject base copy its own state. It then copies the site's names, flags, contact and
 * fax details, address, NIU codes, B2B settings and appointment messages. x() does the reverse: it
 * calls the base x first, then rebuilds the nested country, city, province and B2B objects through
 * their own x methods. The static c is the null-safe entry point.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;

public class CSite extends CEditableDataObject  {

    // region --- Fields ---

    private static final long serialVersionUID = 1L;

    /**
     * Type tag "site"; it is a non-final static, so every instance shares it.
     */
    public static String type = "site";

    public Integer id;
    public String nameOfficial;
    public String nameCommon;
    public String code;
    /**
     * Color is kept as an int array, and the same array reference is passed in both directions
     * rather than copied.
     */
    public int[] color;
    public Boolean isDeleted;
    public Boolean isDrugStore;
    public Boolean isWorkSite;
    public String phonenumber1;
    public String phonenumber2;
    public String faxAccount;
    public String faxUser;
    public String faxPasswd;
    public String faxNumber;
    public String street;
    public String postalCode;
    public String note;
    public ca.ralvivio.ofys.ui.dashboard.models.CCountry country;
    public ca.ralvivio.ofys.ui.dashboard.models.CCity city;
    public ca.ralvivio.ofys.ui.dashboard.models.CProvince province;
    public String dsqNiu;
	public String rrssNiu;
    public CSiteB2b b2bInformations;
	public Boolean patientCanSetArrived;
    public Boolean patientCanCancelAppointment;
    public Integer survey2Q;
    public String aptMsgFr;
    public String aptMsgEn;



    // endregion

    // region -- Instantiation ---

    public CSite(XSite site) {
        init(site);
    }

    private void init(XSite site) {
        // A null site leaves every field null and skips the base init, so new CSite(null) gives an
        // empty object instead of throwing.
        if (site == null) {
            return;
        }

        super.init(site);

        this.id = site.getId();
        this.nameOfficial = site.getNameOfficial();
        this.nameCommon = site.getNameCommon();
        this.code = site.getCode();
        this.color = site.getColor();
        this.isDeleted = site.getIsDeleted();
        this.isDrugStore = site.getIsDrugStore();
        this.isWorkSite = site.getIsWorkSite();
        this.phonenumber1 = site.getPhonenumber1();
        this.phonenumber2 = site.getPhonenumber2();
        this.faxAccount = site.getFaxAccount();
        this.faxUser = site.getFaxUser();
        this.faxPasswd = site.getFaxPasswd();
        this.faxNumber = site.getFaxNumber();
        this.street = site.getStreet();
        this.postalCode = site.getPostalCode();
        this.note = site.getNote();
        // Nested address parts and B2B data go through each class's null-safe c, so a missing
        // country, city, province or B2B record stays null.
        this.country = CCountry.c(site.getCountry());
        this.city = CCity.c(site.getCity());
        this.province = CProvince.c(site.getProvince());
        this.dsqNiu = site.dsqNiu;
        this.survey2Q = site.survey2Q;
        this.rrssNiu = site.rrssNiu;
        this.b2bInformations = CSiteB2b.c(site.b2bInformations);
        this.aptMsgFr = site.aptMsgFr;
        this.aptMsgEn = site.aptMsgEn;
        this.patientCanCancelAppointment = site.getPatientCanCancelAppointment();
        this.patientCanSetArrived = site.getPatientCanSetArrived();

    }

    public XSite x() {
        XSite x = new XSite();
        super.x(x);
        x.id = this.id;
        x.nameOfficial = this.nameOfficial;
        x.nameCommon = this.nameCommon;
        x.code = this.code;
        x.color = this.color;
        x.isDeleted = this.isDeleted;
        x.isDrugStore = this.isDrugStore;
        x.isWorkSite = this.isWorkSite;
        x.phonenumber1 = this.phonenumber1;
        x.phonenumber2 = this.phonenumber2;
        x.faxAccount = this.faxAccount;
        x.faxUser = this.faxUser;
        x.faxPasswd = this.faxPasswd;
        x.faxNumber = this.faxNumber;
        x.street = this.street;
        x.postalCode = this.postalCode;
        x.note = this.note;
        // Nested objects are converted only when present; when one is null, the XSite keeps
        // whatever value its constructor gave that field.
        if (this.country != null)
            x.country = this.country.x();
        if (this.city != null)
            x.city = this.city.x();
        if (this.province != null)
            x.province = this.province.x();
        x.dsqNiu = this.dsqNiu;
		x.rrssNiu = this.rrssNiu;
        x.b2bInformations = (this.b2bInformations == null) ? null : this.b2bInformations.x();
        x.survey2Q = this.survey2Q;
        x.aptMsgFr = this.aptMsgFr;
        x.aptMsgEn = this.aptMsgEn;
        x.patientCanCancelAppointment = this.patientCanCancelAppointment;
        x.patientCanSetArrived = this.patientCanSetArrived;
        return x;
    }

    public static CSite c(XSite x) {
        return (x == null) ? null : new CSite(x);
    }

    @Override
    public <T> CEditableDataObject convertc(T x) {
        // Class.cast throws ClassCastException when x is not an XSite. A null x passes the cast,
        // and init then returns at once, so this object is left unchanged.
        XSite temp = XSite.class.cast(x);
        init(temp);
        return this;
    }

    @Override
    public XSite convertx() {
        return x();
    }

}

/*
 * Client-side snapshot of a session built from an XSession. The constructor copies identity, user,
 * locale, site, client, preferences, lock state, roles and connection settings from the server
 * object, wrapping the nested user, client and preference objects in their client-side classes
 * when they are present. The supervisor id and the two print flags come from the application's
 * person plugin controller instead, so Application.get() must return a ready instance before a
 * CSession is built. Equality and hashing depend on the session id once it is set, and fall back
 * to object identity while it is null.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.person.IPersonPluginController;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserRole;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Locale;

public final class CSession implements Serializable {
    
    // region --- Fields ---
    
    private static final long serialVersionUID = -56361219344719913L;
    
    /**
     * Set to "CSession" by the constructor.
     */
    public String className;
    
    /**
     * Session ID
     */
    public Integer id;
    
    public CUser user;
    
    public Locale locale;
    
    public Integer site;
    public ca.ralvivio.ofys.ui.dashboard.models.CClient client;
    public ca.ralvivio.ofys.ui.dashboard.models.CClientPreferences clientPreferences;
    /**
     * Id of the supervising professional, taken from the person plugin controller; it stays null
     * when that controller reports no supervisor.
     */
    public Integer superviseurId = null;
    public boolean directPrint = false;
    public boolean printRxDevSep = true;
    public boolean mustLoadAllLabVersion = false;
    public boolean isLocked;
    public String apiKeyOrToken = null;
    public String factHttp = null;
    public String factDomain = null;
    public String fmpDomain = null;
    public boolean hasSignature = false;

    
    /**
     * User roles of the session
     */
    public EnumSet<XUserRole> role;
    
    // endregion

    // region --- Instantiation ---
    
    public CSession(XSession x) {
        className = CSession.class.getSimpleName();
        this.id = x.getId();
        // Nested objects are wrapped only when present, so user, client and clientPreferences stay
        // null instead of wrapping a null.
        this.user = x.getUser() == null ? null : new CUser(x.getUser());
        this.locale = x.getLocale();
        this.site = x.getSite();
        this.client = (x.getClient() == null) ? null : new ca.ralvivio.ofys.ui.dashboard.models.CClient(x.getClient());
        this.clientPreferences =  (x.getClientPreferences() == null) ? null : new ca.ralvivio.ofys.ui.dashboard.models.CClientPreferences(x.getClientPreferences());
        this.isLocked = x.isLocked;
        this.role = x.getRole();
        // The next three values are read from the running application rather than from x, so they
        // reflect the person plugin state at construction time; a null supervisor maps to a null
        // superviseurId.
        final IPersonPluginController personPluginController = Application.get().getPersonPluginController();
        final XBaseProfessionnal superviseur = personPluginController.getSessionSuperviseur();
        this.superviseurId = superviseur == null ? null : superviseur.getId();
        this.directPrint = personPluginController.getDirectPrint();
        this.printRxDevSep = personPluginController.getPrintRxDevSep();
        this.mustLoadAllLabVersion = x.mustLoadAllLabVersion;
        this.apiKeyOrToken = x.apiKeyOrToken;
        this.factHttp = x.factHttp;
        this.factDomain = x.factDomain;
        this.fmpDomain = x.fmpDomain;
        this.hasSignature = x.hasSignature;


    }

    /**
     * Replaces the roles with an empty set and discards whatever the constructor copied from the
     * XSession; getRole then returns a non-null empty set.
     */
    public void initialize() {
        this.role = EnumSet.noneOf(XUserRole.class);
    }
    
    // endregion

    // region --- Properties ---


    
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
    
    
    public CUser getUser() {
        return user;
    }

    public void setUser(CUser user) {
        this.user = user;
    }
    
    public CClient getClient() {
        return client;
    }
    
    public void setClient(CClient client) {
        this.client = client;
    }
    
    public CClientPreferences getClientPreferences() {
        return clientPreferences;
    }
    
    public void setClientPreferences(final CClientPreferences clientPreferences) {
        this.clientPreferences = clientPreferences;
    }
    
    // endregion
    
    // region --- Overridden ---

    @Override
    public boolean equals(Object obj) {
        // Any argument that is not a CSession, including null, gives false. When this session has
        // an id, two sessions are compared only through hashCode, which depends only on the id, so
        // two sessions with id 42 are equal. When this id is null, Object identity decides.
        boolean equals = false;
        if (obj instanceof CSession other) {
            if (this.getId() == null) {
                equals = super.equals(obj);
            } else {
                equals = this.hashCode() == other.hashCode();
            }
        }
        return equals;
    }

    @Override
    public int hashCode() {
        int hashCode = 0;
        if (this.getId() == null) {
            hashCode = super.hashCode();
        } else {
            // Example: id 42 has Integer hash 42, so the string "XSession42" is hashed; equal ids
            // therefore give equal hash codes.
            hashCode = ("XSession" + this.getId().hashCode()).hashCode();
        }
        return hashCode;
    }
    
    // endregion
    
    // region -- Custom ---

    public void setLocale(Locale locale) {
        this.locale = locale;
    }
    
    public Locale getLocale() {
        return locale;
    }
    
    public Integer getSite() {
        return site;
    }
    
    public void setSite(Integer site) {
        this.site = site;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public EnumSet<XUserRole> getRole() {
        return role;
    }

    public void setRole(EnumSet<XUserRole> role) {
        this.role = role;
    }
    
    // endregion
}

/*
 * Lists the two ways a site can be linked to a patient, each with a fixed integer code and a
 * translated label from Messages. The from method turns a stored code back into a constant, and
 * XPersonSite uses it when reading its Kryo stream.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.site;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

/**
 * Um para representar como um site foi adicionado ao paciente
 *
 */
public enum SiteAddedAs implements EnumWithValue<SiteAddedAs>{
    /**
     * The toString override returns a translated label, so display text differs from name(); the
     * code from getValue() is what gets stored.
     */
    WORK_SITE(1) {
        @Override
        public String toString() {
            return Messages.getString("SITE_DE_TRAVAIL"); //$NON-NLS-1$ 
        }
    },
    DRUG_STORE(2) {
        @Override
        public String toString() {
            return Messages.getString("PHARMACIE"); //$NON-NLS-1$ 
        }
    }
    ;
    

    private final int value;
    
    private SiteAddedAs(int value) {
        this.value = value;
    }
    
    @Override
    public int getValue() {
        return this.value;
    }
    
    /**
     * Scans values() in order and returns the first match, or null for a null argument or an
     * unknown code; for example, from(2) gives DRUG_STORE and from(3) gives null.
     */
    public static SiteAddedAs from(Integer v) {
        if(v != null) {
            for(SiteAddedAs item : SiteAddedAs.values()) {
                // v is unboxed to int here, which works only because the null check above has
                // passed.
                if(item.getValue() == v) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public SiteAddedAs fromValue(Integer value) {
        return SiteAddedAs.from(value);
    }
}

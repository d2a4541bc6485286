/*
 * Names the parties that can be responsible for a payment, each with a one-bit integer code and a
 * localized label from Messages. valueOfEnumSet packs a set of them into one int, and from turns a
 * single code back into a constant.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.service;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

import java.util.EnumSet;
import java.util.Set;

public enum XResponsablePmt implements EnumWithValue<XResponsablePmt> {
    PATIENT(0x0001) {
        @Override
        public String toString() {
            return Messages.getString("PATIENT");
        }
    },
    ASSURANCE_PRIVEE(0x0002) {
        @Override
        public String toString() {
            return Messages.getString("ASSURANCE_PRIVEE");
        }
    },
    ASSURANCE_PUBLIQUE(0x0004) {
        @Override
        public String toString() {
            return Messages.getString("ASSURANCE_PUBLIQUE");
        }
    };

    public final int id;

    private XResponsablePmt(int id) {
        this.id = id;
    }

    /**
     * Matches only single-bit codes, so a packed value such as 5 returns null; a null id also
     * returns null.
     */
    public static XResponsablePmt from(Integer id) {
        if (id != null) {
            for (XResponsablePmt v : XResponsablePmt.values()) {
                if (v.id == id) {
                    return v;
                }
            }
        }
        return null;
    }

    @Override
    public int getValue() {
        return this.id;
    }

    /**
     * Linear scan using equals. A null set throws NullPointerException, and a null s returns
     * false.
     */
    public static boolean contains(Set<XResponsablePmt> ss, XResponsablePmt s) {
        for (XResponsablePmt x : ss) {
            if (x.equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * ORs the ids together: {PATIENT, ASSURANCE_PUBLIQUE} gives 1 | 4 = 5, and an empty set gives
     * 0.
     */
    public static int valueOfEnumSet(final EnumSet<XResponsablePmt> x) {
        int i = 0;
        for (final XResponsablePmt l : x) {
            i |= l.id;
        }
        return i;
    }
    
    @Override
    public XResponsablePmt fromValue(Integer id) {
        return from(id);
    }
}

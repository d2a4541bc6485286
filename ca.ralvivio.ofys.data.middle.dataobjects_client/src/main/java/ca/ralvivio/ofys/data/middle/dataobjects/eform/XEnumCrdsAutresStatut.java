/*
 * Extra CRDS statuses stored as the shorts 1, 2 and 4. from matches the exact value, so
 * from((short) 2) gives A_COMPLETER, and from((short) 3) or null gives null; fromValue delegates
 * to it.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.eform;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithShortValue;

public enum XEnumCrdsAutresStatut implements EnumWithShortValue<XEnumCrdsAutresStatut> {
    PRE_REQ_MANQUANT((short) 1) {
        // Each constant's toString returns the Messages entry keyed by the constant's own name, so
        // use value or name() rather than toString to store or compare it.
        @Override
        public String toString() {
            return Messages.getString("PRE_REQ_MANQUANT");
        }
    },
    A_COMPLETER((short) 2) {
        @Override
        public String toString() {
            return Messages.getString("A_COMPLETER");
        }
    },
    A_VALIDER((short) 4) {
        @Override
        public String toString() {
            return Messages.getString("A_VALIDER");
        }
    };

    public final short value;

    private XEnumCrdsAutresStatut(short value) {
        this.value = value;
    }

    @Override
    final public short getValue() {
        return value;
    }

    public static XEnumCrdsAutresStatut from(Short value) {
        if (value != null) {
            for (XEnumCrdsAutresStatut e : values()) {
                if (e.value == value.shortValue()) {
                    return e;
                }
            }
        }
        return null;
    }

    @Override
    public XEnumCrdsAutresStatut fromValue(Short id) {
        return XEnumCrdsAutresStatut.from(id);
    }
}

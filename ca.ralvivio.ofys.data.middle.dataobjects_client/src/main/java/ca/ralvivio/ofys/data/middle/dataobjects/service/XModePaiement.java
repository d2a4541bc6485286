/*
 * Lists payment methods, each tied to a distinct power-of-two integer code and shown through a
 * localized label looked up in Messages under the constant's name. from and fromValue turn a
 * stored code back into a constant by scanning values() in declaration order.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.service;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XModePaiement implements EnumWithValue<XModePaiement> {
    COMPTANT(0x0001) {
        @Override
        public String toString() {
            return Messages.getString("COMPTANT");
        }
    },
    CHEQUE(0x0002) {
        @Override
        public String toString() {
            return Messages.getString("CHEQUE");
        }
    },
    CARTE_DEBIT(0x0004) {
        @Override
        public String toString() {
            return Messages.getString("CARTE_DEBIT");
        }
    },
    CARTE_CREDIT(0x0008) {
        @Override
        public String toString() {
            return Messages.getString("CARTE_CREDIT");
        }
    },
    FRAIS(0x0010) {
        @Override
        public String toString() {
            return Messages.getString("FRAIS");
        }
    },
    PERTE(0x0020) {
        @Override
        public String toString() {
            return Messages.getString("PERTE");
        }
    },
    ANNUL_PMT(0x0040) {
        @Override
        public String toString() {
            return Messages.getString("ANNUL_PMT");
        }
    },
    CARTE_CREDIT_MASTER(0x0080) {
        @Override
        public String toString() {
            return Messages.getString("CARTE_CREDIT_MASTER");
        }
    },
    CARTE_CREDIT_VISA(0x0100) {
        @Override
        public String toString() {
            return Messages.getString("CARTE_CREDIT_VISA");
        }
    },
    CARTE_CREDIT_AMEX(0x0200) {
        @Override
        public String toString() {
            return Messages.getString("CARTE_CREDIT_AMEX");
        }
    };

    /**
     * Each code has a single bit set, from 0x0001 up to 0x0200, so codes can be combined with
     * bitwise OR without overlapping.
     */
    private final int value;

    private XModePaiement(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Returns null for a null id and for any code that matches no constant, such as 0x0003 or 0.
     * The comparison unboxes id to an int.
     */
    public static XModePaiement from(Integer id) {
        if (id != null) {
            for (XModePaiement v : XModePaiement.values()) {
                if (v.value == id) {
                    return v;
                }
            }
        }
        return null;
    }

    @Override
    public XModePaiement fromValue(Integer id) {
        return from(id);
    }
}

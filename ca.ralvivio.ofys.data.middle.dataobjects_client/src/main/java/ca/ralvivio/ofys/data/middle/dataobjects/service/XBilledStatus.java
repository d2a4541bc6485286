/*
 * Enumerates a bill's payment states, each with a distinct int code (1, 2, 4, 8, 16) for storage
 * and a display text looked up through Messages under the constant's own name; from and fromValue
 * turn a stored code back into a constant.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.service;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XBilledStatus implements EnumWithValue<XBilledStatus> {
    PMT_COMPLET(1) {
        @Override
        public String toString() {
            return Messages.getString("PMT_COMPLET");
        }
    },
    PMT_PARTIEL(2) {
        @Override
        public String toString() {
            return Messages.getString("PMT_PARTIEL");
        }
    },
    PMT_AVEC_CREDIT(4) {
        @Override
        public String toString() {
            return Messages.getString("PMT_AVEC_CREDIT");
        }
    },
    NON_PAYE(8) {
        @Override
        public String toString() {
            return Messages.getString("NON_PAYE");
        }
    },
    ANNULE(16) {
        @Override
        public String toString() {
            return Messages.getString("ANNULE");
        }
    },;

    private final int value;

    private XBilledStatus(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * Linear scan over values(); a null id or a code no constant has, such as 3, returns null,
     * while from(8) returns NON_PAYE.
     */
    public final static XBilledStatus from(Integer id) {
        if (id != null) {
            for (final XBilledStatus v : values()) {
                if (v.value == id) {
                    return v;
                }
            }
        }
        return null;
    }

    @Override
    public XBilledStatus fromValue(Integer id) {
        return from(id);
    }

}

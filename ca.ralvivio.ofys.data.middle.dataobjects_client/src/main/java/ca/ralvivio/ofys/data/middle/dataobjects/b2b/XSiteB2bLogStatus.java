/*
 * Log statuses with int values 2, 4, 8 and 16; each constant overrides toString with its own
 * Messages key.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.b2b;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XSiteB2bLogStatus implements EnumWithValue<XSiteB2bLogStatus> {
    SUCCESS(2) {
        @Override
        public String toString() {
            return Messages.getString("REUSSI");
        }
    },

    WARNING(4) {
        @Override
        public String toString() {
            return Messages.getString("AVERTISSEMENT");
        }
    },

    ERROR(8) {
        @Override
        public String toString() {
            return Messages.getString("ERREUR");
        }
    },

    FAIL(16) {
        @Override
        public String toString() {
            return Messages.getString("ECHEC");
        }
    };

    public final int value;

    XSiteB2bLogStatus(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * Returns the constant whose value matches, e.g. from(4) gives WARNING; null or an unknown
     * value such as 1 gives null.
     */
    public static XSiteB2bLogStatus from(Integer value) {
        if (value != null) {
            for (XSiteB2bLogStatus e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
        }
        return null;
    }

    @Override
    public XSiteB2bLogStatus fromValue(Integer id) {
        return from(id);
    }
}

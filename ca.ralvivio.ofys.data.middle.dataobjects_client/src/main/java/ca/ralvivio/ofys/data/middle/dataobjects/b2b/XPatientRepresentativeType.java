/*
 * Maps each representative type to a fixed int value, converts values back to constants, and takes
 * display labels from Messages.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.b2b;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XPatientRepresentativeType implements EnumWithValue<XPatientRepresentativeType> {
    SO(0),
    TITULAIRE_DE_LAUTORITE_PARENTALE(1),
    TUTEUR(2),
    MANDATAIRE(3),
    CURATEUR(4),
    ACCOMPAGNATEUR(5);

    public final int value;

    @Override
    public int getValue() {
        return this.value;
    }

    XPatientRepresentativeType(int value) {
        this.value = value;
    }

    /**
     * Scans the constants in declaration order and returns the first one with a matching value.
     * For example, from(3) gives MANDATAIRE, while null or an unknown value such as 9 gives null.
     */
    public static XPatientRepresentativeType from(Integer value) {
        if (value != null) {
            for (XPatientRepresentativeType e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
        }
        return null;
    }

    @Override
    public XPatientRepresentativeType fromValue(Integer id) {
        return from(id);
    }

    /**
     * Looks up "B2B.XPatientRepresentativeType." plus the constant name in Messages.
     */
    @Override
    public String toString() {
        return Messages.getString("B2B.XPatientRepresentativeType." + name());
    }

}

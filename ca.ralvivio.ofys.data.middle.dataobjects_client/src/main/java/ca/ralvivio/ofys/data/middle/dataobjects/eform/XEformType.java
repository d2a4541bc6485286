/*
 * Form types with fixed integer codes: COMMON 1, CRDS 2, CNESST 3 and USER 10. from scans the
 * constants for a matching value, so from(10) gives USER while from(4) or from(null) gives null;
 * fromValue delegates to it.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.eform;

import ca.ralvivio.ofys.util.EnumWithValue;

import java.io.Serializable;

public enum XEformType implements EnumWithValue<XEformType>, Serializable {
    COMMON(1), CRDS(2), CNESST(3), USER(10);

    public final int value;

    private XEformType(int value) {
        this.value = value;
    }

    @Override
    final public int getValue() {
        return value;
    }

    public static XEformType from(Integer value) {
        if (value != null) {
            for (XEformType e : values()) {
                if (e.value == value.intValue()) {
                    return e;
                }
            }
        }
        return null;
    }

    @Override
    public XEformType fromValue(Integer id) {
        return XEformType.from(id);
    }
}

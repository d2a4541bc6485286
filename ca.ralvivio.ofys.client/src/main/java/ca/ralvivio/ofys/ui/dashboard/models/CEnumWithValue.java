/*
 * Holds a value of any type together with a type label and an i18n string, all set once by the
 * constructor and left publicly mutable.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

public class CEnumWithValue {
    public Object value;
    public String type;
    public String i18n;
    public CEnumWithValue(Object value, String type, String i18n) {
        this.value = value;
        this.type = type;
        this.i18n = i18n;
    }
}

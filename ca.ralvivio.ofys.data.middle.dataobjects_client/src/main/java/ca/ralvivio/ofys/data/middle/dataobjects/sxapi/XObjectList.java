/*
 * Defines package-private int codes from 0 through 19, one per kind of object such as a drug, a
 * patient or an alert; the class has no state or behavior.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.sxapi;

final class XObjectList {
    /**
     * The codes run in declaration order with no gaps or duplicates, so a new kind would take 20.
     * As compile-time constants they are inlined into callers, so changing a value requires
     * recompiling users.
     */
    public static final int Object_TherapeuticClass = 0;
    public static final int Object_TherapeuticClasses = 1;
    public static final int Object_Company = 2;
    public static final int Object_Sheets = 3;
    public static final int Object_Sheet = 4;
    public static final int Object_Patient = 5;
    public static final int Object_Analysis = 6;
    public static final int Object_Profile = 7;
    public static final int Object_Alert = 8;
    public static final int Object_Ingredient = 9;
    public static final int Object_Drug = 10;
    public static final int Object_Drugs = 11;
    public static final int Object_Allergy = 12;
    public static final int Object_Allergies = 13;
    public static final int Object_Pathology = 14;
    public static final int Object_Pathologies = 15;
    public static final int Object_Intolerance = 16;
    public static final int Object_Intolerances = 17;
    public static final int Object_Parameters = 18;
    public static final int Object_Alerts = 19;
}

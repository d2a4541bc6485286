/*
 * Enumerates kinds of professionals, each with an integer code from 0 to 20 and a toString that
 * looks up a localized label by message key. from and fromValue turn a stored code back into its
 * constant, and return null for a null or unknown code. valuesSorted returns the constants ordered
 * by their localized labels. It builds that array on the first call and keeps it in a static field
 * that later calls reuse.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.professionnal;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public enum XProfessionnalType implements EnumWithValue<XProfessionnalType>
    {
    
    NONDEFINI(0) {
		@Override public String toString()
	        {
	        return Messages.getString("NONDEFINI");
	        }
		},
    MD_OMNIPRATICIEN(1) {
		@Override public String toString()
	        {
	        return Messages.getString("MD_OMNIPRATICIEN");
	        }
		},
    MD_SPECIALISTE(2) {
		@Override public String toString()
	        {
	        return Messages.getString("MD_SPECIALISTE");
	        }
		},
    DENTISTE(3) {
		@Override public String toString()
	        {
	        return Messages.getString("DENTISTE");
	        }
		},
    OPTOMETRISTE(4) {
		@Override public String toString()
	        {
	        return Messages.getString("OPTOMETRISTE");
	        }
		},
    INFIRMIERE(5) {
		@Override public String toString()
	        {
	        return Messages.getString("INFIRMIERE");
	        }
		},
    TRAVAILLEUR_SOCIAL(6) {
		@Override public String toString()
	        {
	        return Messages.getString("TRAVAILLEUR_SOCIAL");
	        }
		},
    PSYCHOLOGUE(7) {
		@Override public String toString()
	        {
	        return Messages.getString("PSYCHOLOGUE");
	        }
		},
    PHYSIOTHERAPEUTE(8) {
		@Override public String toString()
	        {
	        return Messages.getString("PHYSIOTHERAPEUTE");
	        }
		},
    ERGOTHERAPEUTE(9) {
		@Override public String toString()
	        {
	        return Messages.getString("ERGOTHERAPEUTE");
	        }
		},
    AUTRES(10) {
		@Override public String toString()
	        {
	        return Messages.getString("AUTRES");
	        }
		},
    EXTERNE(11) {
		@Override public String toString()
	        {
	        return Messages.getString("EXTERNE");
	        }
		},
    RESIDENT(12) {
		@Override public String toString()
	        {
	        return Messages.getString("RESIDENT");
	        }
        },
    STAGIAIRE_CMQ(13) {
        @Override public String toString()
            {
            return Messages.getString("STAGIAIRE_CMQ");
            }
        },
    PHARMACIEN(14) {
        @Override public String toString()
            {
            return Messages.getString("PHARMACIEN");
            }
        },
    INFIRMIERE_PRATICIENNE(15) {
        @Override public String toString()
            {
            return Messages.getString("INFIRMIERE_PRATICIENNE");
            }
        },
    /**
     * The message key spelling differs from the constant name here, so renaming the constant
     * leaves its label unchanged.
     */
    NUTRITIONIST(16) {
        @Override public String toString()
            {
            return Messages.getString("NUTRITIONNISTE");
            }
        },
    SAGE_FEMME(17) {
        @Override public String toString()
            {
            return Messages.getString("SAGE_FEMME");
            }
        },
    /**
     * These last three constants have lower-case names, and name() and valueOf use that exact
     * spelling.
     */
    nursing_licensed_practical(18) {
        @Override public String toString()
            {
            return Messages.getString("nursing_licensed_practical");
            }
        },
    neuropsychologist(19) {
        @Override public String toString()
            {
            return Messages.getString("neuropsychologist");
            }
        },
    respiratory_therapist(20) {
        @Override public String toString()
            {
            return Messages.getString("respiratory_therapist");
            }
        },
    ;
    
    /**
     * The code persisted for each constant. from returns the first declared constant with a
     * matching code, so codes must stay distinct.
     */
    private int value;
    
    /**
     * Filled lazily by valuesSorted and never reset. The order therefore follows the labels as
     * they were when valuesSorted first ran, even if the message texts change later.
     */
    private static XProfessionnalType[] _valuesSorted = null;

    XProfessionnalType(int value)
        {
        this.value = value;
        }

    public int getValue()
        {
        return value;
        }

    /**
     * A linear scan over all constants, with the Integer unboxed once after the null check. For
     * example, from(14) gives PHARMACIEN, and from(21) or from(null) gives null.
     */
    public static XProfessionnalType from(Integer value)
        {
        if (value != null)
            {
            int v = value;
            for (XProfessionnalType e : XProfessionnalType.values())
                {
                if (e.value == v)
                    {
                    return e;
                    }
                }
            }
        return null;
        }
    
    

    /**
     * Returns the cached array itself rather than a copy. A caller that reorders or overwrites its
     * entries changes what every later caller sees.
     */
    public static XProfessionnalType[] valuesSorted()
        {
        if (_valuesSorted == null)
            {
            List<XProfessionnalType> list = new ArrayList<XProfessionnalType>();
            list.addAll(Arrays.asList(values()));
            Collections.sort(list, new Comparator<XProfessionnalType>()
                {

                    @Override
                    public int compare(XProfessionnalType arg0,
                            XProfessionnalType arg1)
                        {
                        // Orders by String.compareTo on the labels, which compares UTF-16 code
                        // units and is case-sensitive. A label starting with 'É' therefore sorts
                        // after one starting with 'Z', and lower-case labels come after upper-case
                        // ones.
                        return arg0.toString().compareTo(arg1.toString());
                        }
                });
            _valuesSorted = list.toArray(new XProfessionnalType[list.size()]);
            }
        return _valuesSorted;
        }

    @Override
    public XProfessionnalType fromValue(Integer value)
        {
        return from(value);
        }
    
    }

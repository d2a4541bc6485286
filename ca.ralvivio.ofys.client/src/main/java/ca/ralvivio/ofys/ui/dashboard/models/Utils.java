/*
 * Static helpers for the dashboard models. They format and parse dates between strings, epoch
 * milliseconds, java.util.Date and the LocalDate type, and convert lists of data objects into
 * their C counterparts by building one instance of a given class per element through reflection.
 * They also turn enum classes into maps for the UI, compare two prescriptions by drug names and
 * build error statuses. The only shared state is a static counter, so the methods need no call
 * order, and several parsers return null instead of throwing on bad input.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEnumCrdsSousStatut;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEnumCrdsStatut;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XMyHumanSubstanceAdministrationSite;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XMyOrderableDrugForm;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XMyRouteOfAdministration;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.util.EnumWithLongValue;
import ca.ralvivio.ofys.util.EnumWithShortValue;
import ca.ralvivio.ofys.util.EnumWithValue;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DayOfWeek;
import ca.ralvivio.util1.date.IPartialDate;
import ca.ralvivio.util1.date.LocalDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.time.FastDateFormat;

public class Utils {
	private static final Logger logger = Logger.getLogger(Utils.class.getName());

	// String date formats
	public static final String FULL_DATE24TIME = "yyyy-MM-dd HH'h'mm";
	/**
	 * Unlike FULL_DATE24TIME, this pattern uses colons and includes seconds.
	 */
	public static final String FULL_DATE24DOT_TIME = "yyyy-MM-dd HH:mm:ss";
	public static final String FULL_DATE = "yyyy-MM-dd";

	/*
	 * Return autoincremented integer
	 */
	private static final AtomicInteger ai = new AtomicInteger(0);

	/**
	 * The counter starts at 0, so the first call returns 1 and each later call returns the next
	 * integer, unique for the life of the class.
	 */
	public static synchronized int getNewAtomicInteger() {
		return ai.incrementAndGet();
	}

	// Date convertion
	public static String getDateTimeFromLong(Long l) {
		if (l == null) {
			return null;
		}

		return FastDateFormat.getInstance("yyyy-MM-dd HH:mm").format(new Date(l));
	}

	/**
	 * Reverse of getDateTimeFromLong with the same pattern; text that does not match, such as
	 * "2020-01-01" without a time, gives null instead of an exception.
	 */
	public static Long getDateTimeFromString(String l) {
		if (l == null) {
			return null;
		}

		try {
			return FastDateFormat.getInstance("yyyy-MM-dd HH:mm").parse(l).getTime();
		} catch (ParseException e) {
			return null;
		}
	}

	// String to Date
	public static Date strToDate(String unparsedString, String format) {
		FastDateFormat formatter = FastDateFormat.getInstance(format);
		Date date = null;

		try {
			date = formatter.parse(unparsedString);
		} catch (Exception e) {
			System.out.println("Date parse failed" + unparsedString);
		}
		return date;
	}

	public static String IPToNullableHyStr(IPartialDate date) {
		if (null == date) {
			return null;
		}
		return date.formatHyphen();
	}

	// Date to String
	public static String dateToStr(Date date, String format) {
		FastDateFormat formatter = FastDateFormat.getInstance(format);
		return formatter.format(date);
	}

	// Date to String
	public static String longTodateStr(long date, String format) {
		FastDateFormat formatter = FastDateFormat.getInstance(format);
		return formatter.format(date);
	}

	// String to C Date
	public static LocalDate strToLocalDate(String stringDate, String format, boolean nullable) {
		if (stringDate != null && format != null) {
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			Date date = null;

			try {
				date = formatter.parse(stringDate);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Date parse failed :  " + stringDate, e);
			}

			if (date != null) {
				return dateToLocalDate(date);
			} else {
				if (nullable) {
					return null;
				} else {
					throw new IllegalArgumentException("An error occurred while parsing the date \"" + stringDate + "\"");
				}
			}
		} else {
			if (nullable) {
				return null;
			} else {
				throw new NullPointerException("The parse date and the format string cannot be null");
			}
		}
	}

	/**
	 * Lenient form: returns null instead of throwing.
	 */
	public static LocalDate strToLocalDate(String stringDate, String format) {
		return strToLocalDate(stringDate, format, true);
	}

	/**
	 * Assumes the "yyyy-MM-dd" pattern and the lenient null behaviour.
	 */
	public static LocalDate strToLocalDate(String stringDate) {
		return strToLocalDate(stringDate, FULL_DATE, true);
	}

	// Date to C Date
	public static LocalDate dateToLocalDate(Date date) {
		Calendar docDate = null;

		docDate = Calendar.getInstance();
		docDate.setTime(date);

		return LocalDate.fromCalendar(docDate);
	}

	/*
	 * ########## LIST CONVERTION ###########
	 */
	public static <X extends EditableDataObject, C extends CEditableDataObject> List<C> clist(List<X> list, Class<C> conversionClass) {
		List<C> x = new ArrayList<>();
		C result;
		CEditableDataObject conv;

		if (list != null) {
			try {
				for (int i = 0; i < list.size(); i++) {
					conv = conversionClass.newInstance();
					result = (C) conv.convertc(list.get(i));
					x.add(result);
				}
			} catch (InstantiationException e) {
				logger.log(Level.SEVERE, "Failed to instantiate CObject while converting X object to C object", e);
			} catch (IllegalAccessException e) {
				logger.log(Level.SEVERE, "Failed to convert X obejct to C object", e);
				e.printStackTrace();
			}
		}

		return x;
	}

	/**
	 * Unlike clist, the element type is unbounded and the instance itself is added after convertc
	 * is called on it. The same partial result on an instantiation failure and empty result on
	 * null apply.
	 */
	public static <X, C extends CEditableDataObject> List<C> clistx(List<X> list, Class<C> conversionClass) {
		List<C> x = new ArrayList<>();
		C conv;

		if (list != null) {
			try {
				for (int i = 0; i < list.size(); i++) {
					conv = conversionClass.newInstance();
					conv.convertc(list.get(i));
					x.add(conv);
				}
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		return x;
	}

	@SuppressWarnings("rawtypes")
	public static <T extends Enum> Map<String, Object> getEnumList(Class<T> obj) {
		return getEnumList(obj, false);
	}

	@SuppressWarnings("rawtypes")
	public static <T extends Enum> Map<String, Object> getEnumList(Class<T> obj, boolean useToString) {
		String no;
		String name;
		String key;
		Map<String, Object> m = new HashMap<>();
		m.put("className", obj.getSimpleName());
		for (T constant : obj.getEnumConstants()) {

			if (constant instanceof EnumWithValue) {
				no = ((EnumWithValue) constant).getValue() + "";
				// With useToString, a constant that overrides toString contributes that label
				// instead of its declared name.
				name = useToString ? constant.toString() : constant.name();
				m.put(no, name);
			} else if (constant instanceof XMyRouteOfAdministration) {
				no = ((XMyRouteOfAdministration) constant).getId() + "";
				name = ((XMyRouteOfAdministration) constant).description();
				m.put(no, name);
			} else if (constant instanceof XMyHumanSubstanceAdministrationSite) {
				no = ((XMyHumanSubstanceAdministrationSite) constant).getId() + "";
				name = ((XMyHumanSubstanceAdministrationSite) constant).description();
				m.put(no, name);
			} else if (constant instanceof XMyOrderableDrugForm) {
				no = ((XMyOrderableDrugForm) constant).getId() + "";
				name = ((XMyOrderableDrugForm) constant).description();
				key = ((XMyOrderableDrugForm) constant).name();
				m.put(no, new String[] { key, name });
			}
		}

		return m;
	}

	@SuppressWarnings("rawtypes")
	public static <T extends Enum> Map<String, CEnumWithValue> getEnumListObj(Class<T> obj) {
		// Position of the current constant, used as the value only by the final fallback branch.
		int i = 0;
		Map<String, CEnumWithValue> m = new HashMap<>();

		for (T constant : obj.getEnumConstants()) {
			if(constant instanceof XCompletionProposalType) {
				m.put(constant.name(), new CEnumWithValueShow(((EnumWithValue) constant).getValue(), constant.name(),
						constant.toString(), ((XCompletionProposalType) constant).showInPreferences));
			}else if (constant instanceof EnumWithValue) {
				m.put(constant.name(), new CEnumWithValue(((EnumWithValue) constant).getValue(), constant.name(), constant.toString()));
			} else if (constant instanceof XEnumCrdsStatut) {
				XEnumCrdsStatut x = (XEnumCrdsStatut) constant;
				if (x.searchable) {
					m.put(constant.name(), new CEnumWithValue(((EnumWithShortValue) constant).getValue(), constant.name(), constant.toString()));
				}
			} else if (constant instanceof XEnumCrdsSousStatut) {
				XEnumCrdsSousStatut x = (XEnumCrdsSousStatut) constant;
				if (x.searchable) {
					m.put(constant.name(), new CEnumWithValueParent(((EnumWithShortValue) constant).getValue(), constant.name(), constant.toString(), ((XEnumCrdsSousStatut) constant).parent));
				}
			} else if (constant instanceof EnumWithShortValue) {
				m.put(constant.name(), new CEnumWithValue(((EnumWithShortValue) constant).getValue(), constant.name(), constant.toString()));
			} else if (constant instanceof EnumWithLongValue) {
				m.put(constant.name(), new CEnumWithValue(((EnumWithLongValue) constant).getValue(), constant.name(), constant.toString()));

			} else if (constant instanceof DayOfWeek) {
				m.put(constant.name(), new CEnumWithValue(((DayOfWeek) constant).id, constant.name(), constant.toString()));
			} else {
				// Plain enums get their declaration position: the third constant gets 2.
				m.put(constant.name(), new CEnumWithValue(i, constant.name(), constant.toString()));
			}
			i++;
		}

		return m;
	}

	

	/**
	 * The same reference, including two nulls, is a match, and exactly one null is not. Generic
	 * and commercial names are read and compared case-insensitively only when both prescriptions
	 * have a strength; otherwise both name pairs stay at their initial null and "" values.
	 */
	public static boolean areSameDrug(CEncounter.Prescription xRx1, CEncounter.Prescription xRx2) {
		if (xRx1 == xRx2) {
			return true;
		}
		if (xRx1 != null && xRx2 != null) {
			String generic1 = null;
			String commercial1 = "";
			String generic2 = null;
			String commercial2 = "";
			if (!(xRx1.getStrength() == null || xRx2.getStrength() == null)) {
				generic1 = xRx1.getBaseDrugName();
				generic2 = xRx2.getBaseDrugName();
				commercial1 = xRx1.getName();
				commercial2 = xRx2.getName();
			}

			return MiscUtil.areObjectsEquals(StringUtils.toLowerCase(generic1), StringUtils.toLowerCase(generic2)) && MiscUtil.areObjectsEquals(StringUtils.toLowerCase(commercial1), StringUtils.toLowerCase(commercial2));
		}

		return false;
	}
	
	/**
	 * Builds a status with ERROR severity carrying the given message.
	 */
	public static MultiStatus ErrorMultiStatus(String errorMsg) {
        MultiStatus st = new MultiStatus();
        st.setSeverity(IStatus.Severity.ERROR);
        st.setMessage(errorMsg);
        return st;
    }

}

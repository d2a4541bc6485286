/*
 * Fills objects from delimited text by reflection and turns encoded millisecond values into dates
 * and formatted strings. setList splits each record into columns and pairs them by position with
 * the names in the target class's static fields array. It hands each pair to setValueIntoColumn,
 * which picks a conversion from the field's declared type and from companion fields whose names
 * add a suffix. ArrToColumnMapping then finds the public setter by name and invokes it. The static
 * date helpers decode a millisecond encoding in which the last three digits can flag a partial
 * date.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XMyHumanSubstanceAdministrationSite;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XMyOrderableDrugForm;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XMyRouteOfAdministration;
import ca.ralvivio.ofys.util.EnumWithValues;
import ca.ralvivio.ofys.util.math.NumberUtils;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.IPartialDate;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocaleProvider;
import ca.ralvivio.util1.date.PartialDate;
import ca.ralvivio.util1.date.TimeZoneProvider;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.commons.text.WordUtils;

public class GenericDataMapping {

	/**
	 * S1 separates the columns of one record in setList. S2 separates the sub-names after a dot
	 * and the matching values inside one column.
	 */
	public static final String S1="Į";
	public static final String S2="ı";
	public static final String S3="į";
	public static final String FULL_DATE24TIME="yyyy-MM-dd HH'h'mm";
	public static final String FULL_DATE24DOT_TIME="yyyy-MM-dd HH:mm:ss";
	public static final String FULL_DATE="yyyy-MM-dd";


	/**
	 * c needs a public no-argument constructor and a public static String[] named fields whose
	 * order matches the columns. d is the element class for list-typed children. Each non-empty
	 * string in values yields one object, which is appended to lstToAddTo when that list is not
	 * null. Any exception stops the loop: objects built before it stay in the list, and the error
	 * line prints every input value.
	 */
	public void setList(final List lstToAddTo, final Class c, final Class d, final String[] values) {

		boolean error = true;
		ArrToColumnMapping atoc = new ArrToColumnMapping();
		try {
			// Field types keyed by name let setValueIntoColumn find each field and its suffixed
			// companions; only public fields are included.
			Map<String, Class<?>> mapFields = new HashMap<>();
			for(Field field: c.getFields()) {
				mapFields.put(field.getName(), field.getType());
			}
			Map<String, Class<?>> mapChildFields = new HashMap<>();
			Object lstObject = null;
			if ( d != null ) {
				for(Field field: d.getFields()) {
					mapChildFields.put(field.getName(), field.getType());
				}
			}
			String[] fields = (String[])c.getField("fields").get(null);
			for(String obj: values) {
				if ( StringUtils.isEmpty(obj) ) continue;
				String[] columns = obj.split(S1);
				Object o=c.newInstance();
				// The column count must not exceed fields.length. With fewer columns, the trailing
				// fields keep their defaults.
				for(int i=0; i<columns.length;i++) {
					String fieldName = fields[i];
					String columnValue = columns[i];
					// A dot at index 3 or later marks a nested column. The name items.code, then
					// S2, then qty yields the child field items and the sub-names code and qty,
					// and the column value is split on S2 the same way. When the two counts
					// differ, the column is skipped.
					if ( fieldName.indexOf(".") > 2 ) {
						String[] oFields = fieldName.split("[.]");
						String [] subFieldNames = oFields[1].split(S2);
						String [] subValues = columnValue.split(S2);
						if ( subFieldNames.length == subValues.length ) {
							String oFieldName = WordUtils.capitalize(oFields[0]);
							Field field = c.getDeclaredField(oFields[0]);
							Class<?> oClazz = field.getType();
							// For a list child, a new instance of d is filled from the sub-values
							// and added through add on the list already held in the field, so that
							// field must hold a list before this point.
							if ( List.class.isAssignableFrom(oClazz) ) {
								lstObject = field.get(o);
								Object od=d.newInstance();
								for(int ii = 0; ii<subFieldNames.length;ii++) {
									String fieldName2 = subFieldNames[ii];
									String subValue = subValues[ii];
									String varOName = WordUtils.capitalize(fieldName2);
									setValueIntoColumn(atoc, mapChildFields, od, fieldName2, varOName, subValue);
								}
								Method m = lstObject.getClass().getMethod("add", Object.class);
								m.invoke(lstObject, od);
							} else {
								// For a single child object, an existing instance is reused so
								// that several dotted columns can fill the same object. Otherwise
								// a new one is created and first stored through the parent's
								// setter.
								Object newObj = field.get(o);
								if(newObj == null){
									newObj = oClazz.newInstance();
									setValueIntoColumn(atoc, mapFields, o, oFields[0], oFieldName, newObj);
								}
							
								Map<String, Class<?>> mapFields2 = new HashMap<>();
								for(Field oField: oClazz.getFields()) {
									mapFields2.put(oField.getName(), oField.getType());
								}
								for(int ii = 0; ii<subFieldNames.length;ii++) {
									String fieldName2 = subFieldNames[ii];
									String subValue = subValues[ii];
									String varOName = WordUtils.capitalize(fieldName2);
									setValueIntoColumn(atoc, mapFields2, newObj, fieldName2, varOName, subValue);
								}
							}
						}
					} else {
						String varName = WordUtils.capitalize(fieldName);
						setValueIntoColumn(atoc, mapFields, o, fieldName, varName, columnValue);
					}
				}
				if (o instanceof CEncounter.Prescription) {
					CEncounter.Prescription p = (CEncounter.Prescription)o;
					if ( p.route != null ) {
						p.routeString = XMyRouteOfAdministration.getRoute(p.route).description();
					}
					if ( p.format != null ) {
						p.formatString = XMyOrderableDrugForm.getDrugForm(p.format).description();
					}
					if ( p.site != null ) {
						p.siteString = XMyHumanSubstanceAdministrationSite.getSite(p.site).description();
					}
				}



				// The optional no-argument setDescriptionOfObject runs after all fields are set.
				// Classes without it are skipped silently, while failures thrown by the call
				// itself reach the outer catch.
				try {
					Method m =  o.getClass().getMethod("setDescriptionOfObject");
					m.invoke(o);
				} catch (NoSuchMethodException | SecurityException e) {
				}

				if ( lstToAddTo != null ) lstToAddTo.add(o);
			}
			error=false;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if ( error ) System.out.println("Erreur: "+c.getName()+", value:"+new JoinList(", ").add(values).toString());
	}

	/**
	 * Picks one conversion, checked in this order: a companion named fieldName plus B, a Boolean
	 * field, a LocalDate field, a Number field, and otherwise a direct set. Null values are
	 * ignored. With a B companion, "1" sets it to true and "0" to false; any other value sets
	 * nothing, not even fieldName itself.
	 */
	public void setValueIntoColumn(ArrToColumnMapping atoc, Map<String, Class<?>> mapFields, Object o, String fieldName, String varName,
			Object value) {
		Class<?> fieldClass = mapFields.get(fieldName);
		if ( value != null ) {
			if ( mapFields.containsKey(fieldName+"B") ) { //Valeur boolean avec champ B en string
				if ( "1".equals(value) ) {
					atoc.setValue(mapFields.get(fieldName+"B"), "set"+varName+"B", o, true);
				} else if ( "0".equals(value) ) {
					atoc.setValue(mapFields.get(fieldName+"B"), "set"+varName+"B", o, false);
				}
			} else if ( Boolean.class.isAssignableFrom(fieldClass) && value instanceof Integer ) {
				if ( new Integer(1).equals(value) ) {
					atoc.setValue(mapFields.get(fieldName), "set"+varName, o, true);
				} else {
					atoc.setValue(mapFields.get(fieldName), "set"+varName, o, false);
				}
			} else if ( Boolean.class.isAssignableFrom(fieldClass) && value instanceof String ) {
				// Strings other than true, false, 1 and 0 leave the Boolean unset.
				if ( "true".equals(value) || "1".equals(value) ) {
					atoc.setValue(mapFields.get(fieldName), "set"+varName, o, true);
				} else if ( "false".equals(value) || "0".equals(value) ) {
					atoc.setValue(mapFields.get(fieldName), "set"+varName, o, false);
				}
			} else if ( LocalDate.class.isAssignableFrom(fieldClass) && (value instanceof String) ) {
				// -1 and the empty string mean no date. Values above 90454 are treated as
				// milliseconds and divided by 86,400,000, so 1000000000000 becomes day 11574
				// counted from 1970. Smaller values are used as day counts directly.
				if ( "-1".equals(value) || "".equals(value) ) return;
				String stringValue = (String)value;
				Long l = Long.parseLong(stringValue);
				if ( l > 90454L ) {
					l = l/(1000*60*60*24);
				}
				LocalDate ldate = LocalDate.fromDayFrom1970(l.intValue());
				atoc.setValue(fieldClass, "set"+varName, o, ldate);
			} else if ( Number.class.isAssignableFrom(fieldClass) && (value instanceof String) ) {
				String stringValue = (String)value;
				// Empty and -1 leave the number unset and skip the companions. The boxed type's
				// static valueOf(String) parses the text, so a Double field accepts 72.456.
				if ( stringValue.isEmpty() || "-1".equals(stringValue) ) return;
				try {
					Method valueOf = fieldClass.getMethod("valueOf", new Class<?>[]{String.class});
					atoc.setValue(fieldClass, "set"+varName, o, valueOf.invoke(null, value));
				} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
						| InvocationTargetException e) {
					e.printStackTrace();
				}
				
				// At most one companion is written, checked in the order S, SD, SP, S0, S1, S2.
				// For example, a field weight with weightS1 and the value 72.456 gets the number
				// 72.456 and the string 72.5, formatted in the default locale. S, SD and SP need
				// the text to parse as a long.
				if ( mapFields.containsKey(fieldName+"S") ) { //Valeur string de date-time
					String strDateFromLong = getStringDateTimeFromLong(Long.valueOf(stringValue));
					atoc.setValue(mapFields.get(fieldName+"S"), "set"+varName+"S", o, strDateFromLong);
				} else if ( mapFields.containsKey(fieldName+"SD") ) { //Valeur string de date
					String strDateFromLong = getStringDateFromLong(Long.valueOf(stringValue));
					atoc.setValue(mapFields.get(fieldName+"SD"), "set"+varName+"SD", o, strDateFromLong);
				} else if ( mapFields.containsKey(fieldName+"SP") ) { //Valeur string de date partielle
					IPartialDate partialDate = getPartialDateFromLong( Long.valueOf(stringValue) );
					atoc.setValue(mapFields.get(fieldName+"SP"), "set"+varName+"SP", o, partialDate.formatHyphen());
				} else if ( mapFields.containsKey(fieldName+"S0") ) { //Valeur string de n
					Double d = Double.valueOf(stringValue);
					atoc.setValue(mapFields.get(fieldName+"S0"), "set"+varName+"S0", o, String.format("%.0f", d));
				} else if ( mapFields.containsKey(fieldName+"S1") ) { //Valeur string de n
					Double d = Double.valueOf(stringValue);
					atoc.setValue(mapFields.get(fieldName+"S1"), "set"+varName+"S1", o, String.format("%.1f", d));
				} else if ( mapFields.containsKey(fieldName+"S2") ) { //Valeur string de n
					Double d = Double.valueOf(stringValue);
					atoc.setValue(mapFields.get(fieldName+"S2"), "set"+varName+"S2", o, String.format("%.2f", d));
				}
				
			} else {
				atoc.setValue(fieldClass, "set"+varName, o, value);
			}
		}
	}

	/**
	 * Reflection failures and IllegalArgumentException are printed rather than thrown. The latter
	 * includes NumberFormatException from the parses below. Either way, the field is left unset
	 * and setList carries on.
	 */
	private static class ArrToColumnMapping {

		public ArrToColumnMapping() {
		}

		protected void setValue(Class type, String setMethodName, Object element, Object value) {
			boolean error = true;
			Method m=null;
			Object oo = null;
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Object> c = element.getClass();
				// setVersion is always looked up with an Integer parameter, whatever type was
				// passed, and a non-Integer value must be a numeric String.
				if ( "setVersion".equals(setMethodName) ) {
					m = c.getMethod(setMethodName, new Class[]{Integer.class});
					if ( !(value instanceof Integer) ) {
						value = Integer.valueOf((String)value);
					}
				} else {
					m = c.getMethod(setMethodName, new Class[]{type});
				}
				oo = value;
				// Primitive int, short and long parameters expect the value as a String and parse
				// it.
				if(type.getName().equals("int")){
					m.invoke(element, Integer.parseInt((String)oo));
					error = false;
				} else if(type.getName().equals("short")){
					m.invoke(element, Short.parseShort((String)oo));
					error = false;
				} else if(type.getName().equals("long")){
					m.invoke(element, Long.parseLong((String)oo));
					error = false;
				} else if ( "-1".equals(value) && ( type.getName().equals("java.lang.Integer") ||
						type.getName().equals("java.lang.Long") ||
						type.getName().equals("java.lang.Short") || 
						type.getName().equals("java.lang.Double")) ) {
					// A -1 string for a boxed Integer, Long, Short or Double parameter calls no
					// setter and leaves the field unchanged, without an error report.
					error = false;
				} else if(type.getName().equals("java.util.UUID")){
					m.invoke(element,"00000000-0000-0000-0000-000000000000".equals(oo) ? null:UUID.fromString((String)oo));
					error = false;
				} else if(type.isEnum()){
					String s = (String)oo;
					if(NumberUtils.isNumber(s)){
						Object from = EnumWithValues.from(type,Integer.parseInt((String)oo));
						m.invoke(element, from);
					}
					error = false;
				} else {
					m.invoke(element, oo);
					error = false;
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				System.out.println("Methode="+m.getName()+", element="+element.getClass().getName()+", value = "+oo+":FIN");
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			if ( error ) System.out.println("Erreur: "+setMethodName+", "+"type:"+type.getName()+", "+"élément:"+element+", "+value);
		}
	}

	/**
	 * Null gives null. When the last three digits are 100, 110 or 111, the value is a flagged
	 * partial date read in UTC. The year is kept in every such case, the month only when the last
	 * two digits are 10 or 11, and the day only when the last digit is 1. So a value ending in 110
	 * yields a month and year with no day. Otherwise, a value on a day boundary becomes a
	 * year-only date, and any other value becomes a full LocalDate in local time.
	 */
	public static IPartialDate getPartialDateFromLong( final Long millis ) {
		if(millis==null) return null;
		if( isNewPartialDateFormat(millis) ){
			final Calendar calendar=Calendar.getInstance(TimeZone.getTimeZone("utc"), LocaleProvider.getLocale());
			calendar.setTimeInMillis(millis);
			Integer day=null;
			Integer month=null;
			Integer year=null;

			long mod10 = millis % 10;
			if(mod10 == 1){ //day/month/year
				day=calendar.get(Calendar.DAY_OF_MONTH);
			}

			long mod100 = millis % 100;
			if(mod100 == 10 || mod100 == 11){ //month/year
				month=calendar.get(Calendar.MONTH) + 1;	
			}

			long mod1000 = millis % 1000;
			if( mod1000 == 100 || mod1000 == 110 || mod1000 == 111 ){ //year
				year=calendar.get(Calendar.YEAR);
			}
			return PartialDate.from(day, month, year);
		} else {
			if (isOldYearFormat(millis)) {
				int year = LocalDate.fromTimeInMillisLOCAL(millis).year;
				// An exact multiple of a UTC day takes its year in UTC; a value that only lands on
				// local midnight keeps the local year.
				if (millis % (24L*60*60*1000) == 0) {
					final Calendar utcCalendar=Calendar.getInstance(TimeZone.getTimeZone("utc"), LocaleProvider.getLocale());
					utcCalendar.setTimeInMillis(millis);
					year=utcCalendar.get(Calendar.YEAR);
				}
				return PartialDate.from(null, null, Integer.valueOf(year));
			}
			return LocalDate.fromTimeInMillisLOCAL(millis);
		}
	}
	
	private static boolean isNewPartialDateFormat(long millis)
	{
		long mod1000 = millis % 1000;
		return mod1000 == 100 || mod1000 == 110 || mod1000 == 111;
	}

	private static boolean isOldYearFormat(long date)
	{
		final int MILLISECOND_PER_DAY=24*60*60*1000;
		long r = date % MILLISECOND_PER_DAY;
		// True when the value is a whole number of UTC days, or when the remainder plus the
		// provider zone's offset at that instant is exactly zero.
		return r == 0 || (r + TimeZoneProvider.getTimeZone().getOffset(date)) == 0;
	}
	
	public String getStringPartialDateFromLong( Long l ){
		if ( l == null ) return null;
		IPartialDate partialDate = getPartialDateFromLong(l);
		return partialDate.formatHyphen();
	}
	
	public static String getStringDateFromLong( Long l ){
		if ( l == null ) return null;
		// FastDateFormat instances are cached and thread-safe, so fetching one per call is cheap.
		// The date is rendered in the provider's time zone and locale.
		return FastDateFormat.getInstance(GenericDataMapping.FULL_DATE, TimeZoneProvider.getTimeZone(), LocaleProvider.getLocale()).format(new Date(l.longValue()));
	}

	public static String getStringDateTimeFromLong( Long l ){
		if ( l == null ) return null;
		// Uses the pattern yyyy-MM-dd HH:mm, so seconds are never shown.
		return FastDateFormat.getInstance("yyyy-MM-dd HH:mm", TimeZoneProvider.getTimeZone(), LocaleProvider.getLocale()).format(new Date(l.longValue()));
	}

}

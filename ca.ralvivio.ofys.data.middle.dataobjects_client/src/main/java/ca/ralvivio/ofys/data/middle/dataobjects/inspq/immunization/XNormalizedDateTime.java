/*
 * Holds a date and time as six separate strings, parsed from a nineteen-character text. Date and
 * time are split by 'T' or a space, date fields by '-' or '/', and time fields by ':'.
 * Construction and set both go through from, which checks blankness and length, then from19, which
 * splits and validates every field and assigns all six only at the end. A rejected input therefore
 * leaves an existing object unchanged. get rebuilds the canonical yyyy-MM-ddTHH:mm:ss text, which
 * toString returns and toDate parses.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization;

import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocaleProvider;
import ca.ralvivio.util1.date.TimeZoneProvider;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class XNormalizedDateTime implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	private String year;
	private String month;
	private String day;
	private String hour;
	private String minute;
	private String second;

	public XNormalizedDateTime(String source)
	{
		this.from(source);
	}
	
	public String get()
	{
		// A capacity of 19 matches yyyy-MM-ddTHH:mm:ss. Input "2021/07/04 13:05:09" is returned as
		// "2021-07-04T13:05:09".
		StringBuilder b = new StringBuilder(19);

		b.append(this.year);
		b.append('-');
		b.append(this.month);
		b.append('-');
		b.append(this.day);
		b.append('T');
		b.append(this.hour);
		b.append(':');
		b.append(this.minute);
		b.append(':');
		b.append(this.second);
		
		return b.toString();
	}
	
	public Date toDate()
	{
		try
		{
		 // A new SimpleDateFormat is built on each call, so no formatter instance is shared
		 // between calls.
		 SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", LocaleProvider.getLocale());
		 format.setTimeZone(TimeZoneProvider.getTimeZone());
		 Date date = format.parse(this.get());
		 
		 return date;
		}
		catch (ParseException e)
		{
			throw new IllegalStateException("inner date is not formated as yyyy-MM-ddTHH:mm:ss " + this.get(), e);
		}
	}

	public void set(String source)
	{
		this.from(source);
	}
	
	private void from(String source)
	{
		if (StringUtils.isBlank(source))
		{
			throw new IllegalArgumentException("blank source does not represent a valid date");
		}
		else  if (source.length() == 19)
		{
			// This assume that the order YYYY - MM - DDTHH:mm:ss is respected
			from19(source);
		}
		else
		{
			throwInvalidFormat(source);
		}
	}

	private void from19(String source)
	{
		// Date and time part can be separated by the following char: ' ' or 'T'
		// Date part can be separated by '-' or '/'
		// Time part is separated by ':'
		String partSeparator;
		// A 'T' anywhere after the first character makes 'T' the part separator; otherwise the
		// text is split on a space.
		if (source.indexOf('T') > 0)
		{
			partSeparator = "T";
		}
		else
		{
			partSeparator = " ";
		}
		
		String[] parts = source.split(partSeparator);
		// For example, "2021-07-04 13:05 09" is nineteen characters but splits into three parts
		// and is rejected here.
		if (parts.length != 2)
		{
			throwInvalidFormat(source);
		}
		
		String datePart = parts[0];
		String timePart = parts[1];
		
		String yearS = null, monthS = null, dayS = null;
		String dateSeparator = null;

		if (datePart.indexOf('-') >= 0)
		{
			dateSeparator = "-";
		}
		else if (datePart.indexOf('/') >= 0)
		{
			dateSeparator = "/";
		}
		else
		{
			// can't determine how to split it in years/months/days
			throwInvalidFormat(source);
		}

		// The throw helpers always throw, so dateSeparator is set whenever this line runs.
		String[] split = datePart.split(dateSeparator);
		if (split.length == 3)
		{
			yearS = split[0];
			monthS = split[1];
			dayS = split[2];

			if (yearS.length() == 4 && monthS.length() == 2 && dayS.length() == 2)
			{
				try
				{
					// The year is only checked as numeric; its value is not range-limited.
					Integer.valueOf(yearS);
					Integer month = Integer.valueOf(monthS);
					if (month < 1 || month > 12)
					{
						throwInvalidDateTime(source);
					}

					Integer day = Integer.valueOf(dayS);
					if (day < 1 || day > 31)
					{
						throwInvalidDateTime(source);
					}
				}
				catch (Exception e)
				{
					// The range failures above are also caught here and rethrown with the same
					// message. Every numeric problem in the date part therefore reads "does not
					// represent a valid date time".
					throwInvalidDateTime(source);
				}
				
			}
			else
			{
				throwInvalidFormat(source);
			}
		}
		else
		{
			throwInvalidFormat(source);
		}
		
		// time part
		
		String hourS = null, minuteS = null, secondS = null;
		String timeSeparator = null;
		if (timePart.indexOf(':') >= 0)
		{
			timeSeparator = ":";
		}
		else
		{
			throwInvalidFormat(source);
		}

		split = timePart.split(timeSeparator);
		if (split.length == 3)
		{
			hourS = split[0];
			minuteS = split[1];
			secondS = split[2];

			if (hourS.length() == 2 && minuteS.length() == 2 && secondS.length() == 2)
			{
				try
				{
					int hour = Integer.valueOf(hourS);
					// Hours run 0..23, and minutes and seconds 0..59, so ":60" seconds are
					// rejected.
					if (hour < 0 || hour > 23)
					{
						throwInvalidDateTime(source);
					}

					int minute = Integer.valueOf(minuteS);
					if (minute < 0 || minute > 59)
					{
						throwInvalidDateTime(source);
					}

					int second = Integer.valueOf(secondS);
					if (second < 0 || second > 59)
					{
						throwInvalidDateTime(source);
					}
				}
				catch (Exception e)
				{
					throwInvalidDateTime(source);
				}
				
			}
			else
			{
				throwInvalidFormat(source);
			}
		}
		else
		{
			throwInvalidFormat(source);
		}

		// The date and time fields are written together, only after both parts validate.
		this.year = yearS;
		this.month = monthS;
		this.day = dayS;
		
		this.hour = hourS;
		this.minute = minuteS;
		this.second = secondS;
	}
		
	/**
	 * Always throws. Each call site relies on this to stop parsing before unset values are used.
	 */
	private void throwInvalidFormat(String source)
	{
		throw new IllegalArgumentException("source is not in a supported format. " + source);
	}
	
	private void throwInvalidDateTime(String source)
	{
		throw new IllegalArgumentException("source does not represent a valid date time. " + source);
	}
	
	public String toString()
	{
		return this.get();
	}
	
}

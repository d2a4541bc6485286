/*
 * Holds a calendar date as separate year, month and day strings, parsed from a ten-character text
 * in year-month-day order with '-' or '/' as separator. The constructor and set both go through
 * from(String), which checks blankness and length and picks the separator. from(char, String) then
 * validates the parts and stores them only after every check passes, so a rejected set leaves the
 * previous value in place. get and toString always rebuild the date with '-', and toLocalDate and
 * toDate convert that stored form.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization;

import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocaleProvider;
import ca.ralvivio.util1.date.TimeZoneProvider;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang3.time.FastDateFormat;

public class XNormalizedDate implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	private String year;
	private String month;
	private String day;

	public XNormalizedDate(String source)
	{
		this.from(source);
	}
	
	String getYear()
	{
		return this.year;
	}

	String getMonth()
	{
		return this.month;
	}

	String getDay()
	{
		return this.day;
	}

	public String get()
	{
		// A capacity of 10 fits yyyy-MM-dd exactly. The source separator is not kept, so
		// "2020/03/05" comes back as "2020-03-05".
		StringBuilder b = new StringBuilder(10);

		b.append(this.year);
		b.append('-');
		b.append(this.month);
		b.append('-');
		b.append(this.day);
		
		return b.toString();
	}
	
	public LocalDate toLocalDate()
	{
		// LocalDate.from takes day, month and year in that order. The strings were already checked
		// as numeric during parsing, so valueOf does not fail here.
		return LocalDate.from(Integer.valueOf(this.day), Integer.valueOf(this.month), Integer.valueOf(this.year));
	}
	
	public Date toDate()
	{
		try
		{
		 // Parses the normalized text from get using the zone and locale that the providers return
		 // at call time.
		 FastDateFormat format = FastDateFormat.getInstance("yyyy-MM-dd", TimeZoneProvider.getTimeZone(), LocaleProvider.getLocale());
		 Date date = format.parse(this.get());
		 
		 return date;
		}
		catch (ParseException e)
		{
			throw new IllegalStateException("inner date is not formated as yyyy-MM-dd " + this.get(), e);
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
		else
		{
			// Only exactly ten characters pass, so unpadded forms like "2020-3-5" are rejected
			// before any splitting.
			if (source.length() == 10)
			{
				// This assume that the order YYYY - MM - DD is respected
				if (source.indexOf('-') >= 0)
				{
					from('-', source);
				}
				else if (source.indexOf('/') >= 0)
				{
					from('/', source);
				}
				else
				{
					// can't determine how to split it in years/months/days
					throw new IllegalArgumentException("source is not in a supported format");
				}
			}
			else
			{
				throw new IllegalArgumentException("source is not in a supported format");
			}
		}
	}

	private void from(char separator, String source)
	{
		// Mixed separators such as "2020-03/05" split on '-' into only two pieces and fail the
		// count check below.
		String[] split = source.split(String.valueOf(separator));
		if (split.length == 3)
		{
			String yearS = split[0];
			String monthS = split[1];
			String dayS = split[2];

			if (yearS.length() == 4 && monthS.length() == 2 && dayS.length() == 2)
			{
				try
				{
					Integer.valueOf(yearS);
					Integer month = Integer.valueOf(monthS);
					// The checks are per field only: month 1..12 and day 1..31, with no check of
					// the day against the month or year.
					if (month < 1 || month > 12)
					{
						throw new IllegalArgumentException("source does not represent a valid date");
					}

					Integer day = Integer.valueOf(dayS);
					if (day < 1 || day > 31)
					{
						throw new IllegalArgumentException("source does not represent a valid date");
					}
				}
				catch (Exception e)
				{
					throw new IllegalArgumentException("source is not formatted like yyyy-MM-dd");
				}
				
				// The strings are stored as given, keeping their leading zeros.
				this.year = yearS;
				this.month = monthS;
				this.day = dayS;
			}
			else
			{
				throw new IllegalArgumentException("source is not formatted like yyyy-MM-dd");
			}
		}
		else
		{
			throw new IllegalArgumentException("source is not formatted like yyyy-MM-dd but contains - char");
		}
	}
	
	public String toString()
	{
		return this.get();
	}
}

/*
 * Turns two dates, or stored year, month and day counts, into short localized age strings, and
 * orders ages field by field. The unit labels are read from Messages once, in the static block,
 * and every format method shares them.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter.growthChart;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

import java.text.ParseException;

public class Age implements Comparable<Age>{
	private static final String MOIS;
	private static final String JOURS;
	private static final String JOUR;
	private static final String ANS;
	private static final String AN;
	static {
		MOIS = " "+Messages.getString("MOIS").toLowerCase();
		JOURS = " "+Messages.getString("JOURS").toLowerCase();
		JOUR = " "+Messages.getString("JOUR").replace(":", "").toLowerCase();
		ANS = " "+Messages.getString("Client.AGE_ANS").toLowerCase();
		AN = " "+Messages.getString("Client.AGE_ANS").replace("s", "").toLowerCase();

	}
	public static String formatMonthDay(LocalDate birthdate, LocalDate date){
		StringBuilder s = new StringBuilder();
		int m = date.getMonthDiff(birthdate);
		if(m!=0){
			s.append(m).append(MOIS);
		}
		// The day part starts with its own space, so the result begins with a space when the month
		// difference is zero.
		if(date.day!=birthdate.day){
			int d=0;
			if(date.day>birthdate.day){
				d=date.day-birthdate.day;
			}
			else if(date.day<birthdate.day){
				// Borrows from the previous month: with birth day 25, date day 10 and a
				// getMonthEnd value of 31 for the month before, d is 10 + 31 - 25 = 16.
				d=date.day+date.plusMonth(-1).getMonthEnd()-birthdate.day;
			}
			s.append(" ").append(d).append((d==1 || d==-1)?JOUR:JOURS);	
		}
		return  s.toString();
	}
	public static String formatYearMonth(LocalDate birthdate, LocalDate date){
		StringBuilder s = new StringBuilder();
		int m = date.getMonthDiff(birthdate);
		// Only a difference of 12 or more becomes years, so 29 months gives 2 years and then,
		// after m %= 12, 5 months.
		if(m>=12){
			int y =m/12;
			s.append(y).append((y==1 || y==-1)?AN:ANS);
		}
		m %=12;
		if(m!=0){
			s.append(" ").append(m).append(MOIS);
		}
		return s.toString();
	}
	protected static LocalDate parse(String s){
		try {
			return LocalDateFormat.parseWithFixedFormats(s);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}
	public Age(int years, int months, int days, int totalMonths, int totalDays) {
		super();
		this.years = years;
		this.months = months;
		this.days = days;
		// totalMonths is derived from years and months, so 2 years and 3 months gives 27.
		this.totalMonths = this.years*12+months;
	}

	public int years;
	public int months;
	public int days;
	public int totalMonths;
	public int totalDays;

	public String formatMonthDay(){
		return format(true, false);
	}
	public String formatYearMonth(){
		return format(false, true);
	}
	public String format(boolean convertYearToMonth, boolean roundDayToMonth){
		String s="";
		int y = this.years;
		int m = this.months;
		int d= this.days;
		if(convertYearToMonth){
			m +=y*12;
			y=0;
		}
		if(roundDayToMonth){
			// Days above 20 round the month up and days below -20 round it down, so 1 year 2
			// months 25 days through formatYearMonth ends with y=1 and m=3.
			if(d>20) m++;
			if(d<-20) m--;
			d=0;
		}
		if(y!=0){
			if(y<=1 && y>=-1){
				s+=y+AN;	
			}
			else{
				s+=y+ANS;
			}
		}
		if(m!=0) s+=" "+m+MOIS;
		if(d!=0){
			if(d<=1 && d>=-1){
				s+=" "+d+JOUR;
			}
			else{
				s+=" "+d+JOURS;
			}
		}
		return s;
	}
	@Override
	public String toString() {
		return "Age ["+years+"y, "+months+"m, "+days+"d]";
	}
	@Override
	public int compareTo(Age o2) {
		// Orders by years, then months, then days, and returns the raw difference of the first
		// field that differs.
		int i = this.years-o2.years; 
		if(i==0){
			i = this.months-o2.months; 
			if(i==0){
				i = this.days-o2.days; 
			}
		}
		return i;
	}

}

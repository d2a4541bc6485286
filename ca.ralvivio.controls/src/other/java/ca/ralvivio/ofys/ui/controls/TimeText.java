/*
 * A time-of-day text field built on MyMaskedText that holds a time as minutes from midnight and is
 * bound to the TimeMask. The setters format hours and minutes into an "HH:MM" string and pass it
 * to the raw-text setters. getHour and getMinutes parse the field text back, and getTime combines
 * them into one total. A key listener maps N, Q, W, A and S to setting the current time or
 * shifting it by one hour or one minute, and each shift clamps the result to 00:00..23:59.
 */
package ca.ralvivio.ofys.ui.controls;

import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class TimeText extends MyMaskedText {
	public TimeText(Composite parent, int style, FormToolkit formToolkit) {
		super(parent, style, formToolkit);
		init();
	}

	public TimeText(Composite parent, int style) {
		super(parent, style);
		init();
	}
	
	public TimeText(Text text) {
		super(text);
		init();
	}
	@Override
	public void setMask(MyMask mask) {
		// Rejecting any other mask type means the TimeMask set in init stays the field's only kind
		// of mask.
		if(mask instanceof TimeMask == false) throw new IllegalArgumentException("mask must be instance of TimeMask");
		super.setMask(mask);
	}
	protected void init() {
		setMask(TimeMask.getInstance());
		setValidStyle(8);
		this.addListener(SWT.KeyDown, new Listener() {
			
			@Override
			public void handleEvent(Event e) {
				// Keys are matched on their character in either case; letters other than these
				// five are left to the field.
				if(e.character == 'n' || e.character == 'N') {
					TimeText.this.setToCurrentTime();
				}
				else if(e.character == 'q' || e.character == 'Q') {
					TimeText.this.minusOneHour();
					
				}
				else if(e.character == 'w' || e.character == 'W') {
					TimeText.this.addOneHour();
				}
				else if(e.character == 'a' || e.character == 'A') {
					TimeText.this.addXMinute(-1);
				}
				else if(e.character == 's' || e.character == 'S') {
					TimeText.this.addXMinute(1);
				}				
			}
		});
		this.setToolTipText("N --> maintenant\n" +
				"Q --> enlever 1 heure\n" +
				"W --> ajouter 1 heure\n" +
				"A --> enlever 1 minute\n" +
				"S --> ajouter 1 minute"
				
				);
	}
	
	public Integer getHour() {
		String text = this.getText();
		// The first two characters are read as the hour whenever at least two are present; with
		// fewer it returns null, which getTime treats as no time.
		if(text.length() >= 2) {
			text = text.substring(0, 2);
			return Integer.parseInt(text);
		} else {
			return null;
		}
	}
	public Integer getMinutes() {
		String text = this.getText();
		// Minutes come from characters 2 and 3, and only when the text is exactly four characters
		// long, so a partly typed time yields null.
		if(text.length() == 4) {
			text = text.substring(2, 4);
			return Integer.parseInt(text);
		} else {
			return null;
		}
	}
	public void setTimeKeepSelection(Integer minutesFromMidnight) {
		if(minutesFromMidnight == null) {
			this.clear();
		} else {
			// Integer division splits the total, so 605 gives hour 10 and minute 5.
			setTimeKeepSelection( minutesFromMidnight / 60, minutesFromMidnight % 60);
		}
	}
	public void setTime(Integer minutesFromMidnight){
		if(minutesFromMidnight == null) {
			this.clear();
		} else {
			try {
				// Out-of-range totals fail in the three-argument setTime: 1440 gives hour 24, and
				// -1 gives minute -1. The value is printed before the exception is rethrown.
				setTime( minutesFromMidnight / 60, minutesFromMidnight % 60);
			}
			catch(IllegalArgumentException e) {
				System.out.println("minutesFromMidnight was " + minutesFromMidnight);
				throw e;
			}
		}
	}
	public Integer getTime() {
		Integer hours = getHour();
		Integer time = null;
		if(hours != null) {
			Integer minutes = getMinutes();
			if(minutes != null) {
				time = hours*60 + minutes;
			}
		}
		return time;
	}
	public void setTimeKeepSelection(int hour, int minutes) {
		setTime(hour, minutes, true);
	}
	public void setTime(int hour, int minutes) {
		setTime(hour, minutes, false);
	}
	private void setTime(int hour, int minutes, boolean keepSelection) {
		if(hour > 23 || hour < 0) throw new IllegalArgumentException("hour must be in [0..23] but was " + hour);
		if(minutes < 0 || minutes > 59) throw new IllegalArgumentException("minutes must be in [0..59] but was " + minutes);
		StringBuilder b = new StringBuilder(5);
		// Zero-padding keeps both parts at two digits, so hour 9 and minute 5 become "09:05".
		if(hour < 10) b.append(0);
		b.append(hour);
		b.append(':');
		if(minutes < 10) b.append(0);
		b.append(minutes);
		if(keepSelection) {
			setRawTextKeepSelection(b.toString());
		} else {
			setRawText(b.toString());
		}
	}
	public void setToCurrentTime() {
		Calendar c = Calendar.getInstance();
		setTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}
	
	public void addOneHour() {
		Integer time = getTime();
		if(time == null) {
			Calendar c = Calendar.getInstance();
			// With no time entered, the current time is the base, and its hour plus one is capped
			// at 23.
			setTime(Math.min(c.get(Calendar.HOUR_OF_DAY) +1, 23), c.get(Calendar.MINUTE));
		} else {
			int min = time + 60;
			// Clamps at the end of the day: 23:30 is 1410, plus 60 gives 1470, which becomes 1439
			// and is shown as 23:59.
			if(min >= 1440) {
				min = 1439;
			}
			setTime(min);
		}
	}
	public void minusOneHour() {
		Integer time = getTime();
		if(time == null) {
			Calendar c = Calendar.getInstance();
			setTime(Math.max(c.get(Calendar.HOUR_OF_DAY) -1, 0), c.get(Calendar.MINUTE));
		} else {
			int min = time - 60;
			// At 00:30 the total is 30, and 30 minus 60 gives -30, which is clamped to 0 and shown
			// as 00:00.
			if(min < 0) {
				min = 0;
			}
			setTime(new Integer(min));
		}
	}
	public void addXMinute(int x) {
		Integer time = getTime();
		if(time == null) {
			Calendar c = Calendar.getInstance();
			// With an empty field only the current minute shifts, clamped to 0..59, so pressing A
			// at 14:00 gives 14:00 rather than 13:59.
			setTime(c.get(Calendar.HOUR_OF_DAY), Math.max(0, Math.min(59, c.get(Calendar.MINUTE) + x)));
		} else {
			int min = time + x;
			if(min >= 1440) {
				min = 1439;
			}
			if(min < 0) {
				min = 0;
			}
			setTime(new Integer(min));
		}
	}
	@Override
	public Point computeSize(int wHint, int hHint) {
		// The width hint is ignored, and 35 is always passed as the width.
		final Point computeSize = super.computeSize(35, hHint);
		return computeSize;
	}
	
	
}

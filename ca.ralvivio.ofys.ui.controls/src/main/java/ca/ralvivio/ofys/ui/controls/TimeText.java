/*
 * A masked text field for a time of day, with values passed in and out as minutes from midnight.
 * Values are written as "HH:MM" through setRawText and read back by parsing the field's text into
 * hour and minutes, which getTime combines. Every write goes through the range checks in the
 * private setTime. Keyboard shortcuts installed by init change the value: N sets the current time,
 * Q and W move it by one hour, and A and S by one minute, each held within the same day. When the
 * field is empty, the shortcuts start from the system clock.
 */
package ca.ralvivio.ofys.ui.controls;

import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class TimeText extends MyMaskedText implements IControl {
	private static final Logger logger = Logger.getLogger(TimeText.class.getName());

	public TimeText(Composite parent, int style, FormToolkit formToolkit) {
		super(parent, style, formToolkit);
		this.init();
	}

	public TimeText(Composite parent, int style) {
		super(parent, style);
		this.init();
	}

	@Override
	public void setMask(MyMask mask) {
		// Only a TimeMask is accepted, because reading the text assumes its hour-then-minute
		// layout; init installs the shared instance, so any later call must keep that type.
		if (!(mask instanceof TimeMask)) {
			throw new IllegalArgumentException("mask must be instance of TimeMask");
		}
		super.setMask(mask);

	}

	protected void init() {
		this.setMask(TimeMask.getInstance());
		this.setValidStyle(VALID_FIELD_MUST_BE_COMPLETE);
		this.addListener(SWT.KeyDown, new Listener() {
			@Override
			public void handleEvent(Event e) {
				if ((e.character == 'n') || (e.character == 'N')) {
					setToCurrentTime();
				} else if ((e.character == 'q') || (e.character == 'Q')) {
					minusOneHour();
				} else if ((e.character == 'w') || (e.character == 'W')) {
					addOneHour();
				} else if ((e.character == 'a') || (e.character == 'A')) {
					addXMinute(-1);
				} else if ((e.character == 's') || (e.character == 'S')) {
					addXMinute(+1);
				}
			}
		});
		this.setToolTipText("N --> maintenant\n"
				+ "Q --> enlever 1 heure\n"
				+ "W --> ajouter 1 heure\n"
				+ "A --> enlever 1 minute\n"
				+ "S --> ajouter 1 minute");
	}

	public Integer getHour() {
		String text = null;
		try {
			text = this.getText();
			// The first two characters are the hour; fewer than two characters, or any parse
			// failure, gives null after a warning.
			if (text.length() < 2) {
				return null;
			}
			return Integer.parseInt(text.substring(0, 2));
		} catch (Exception e) {
			logger.log(Level.WARNING, "Failed to get time for text " + text, e);

			return null;
		}
	}

	public Integer getMinutes() {
		String text = null;
		try {
			text = this.getText();
			// Minutes are read only from exactly four characters, hour digits then minute digits,
			// so a partly typed value yields null.
			if (text.length() != 4) {
				return null;
			}
			return Integer.parseInt(text.substring(2, 4));
		} catch (Exception e) {
			logger.log(Level.WARNING, "Failed to get minutes for text " + text, e);
			return null;
		}
	}

	public void setTimeKeepSelection(Integer minutesFromMidnight) {
		if (minutesFromMidnight == null) {
			this.clear();
			return;
		}
		// Splits the value into hour and minute, e.g. 125 gives 2 and 5.
		this.setTimeKeepSelection((minutesFromMidnight.intValue() / 60), (minutesFromMidnight.intValue() % 60));
	}

	public void setTime(Integer minutesFromMidnight) {
		if (minutesFromMidnight == null) {
			this.clear();
			return;
		}
		try {
			// Out-of-range input fails the checks, e.g. -5 gives minute -5 and 1500 gives hour 25,
			// so the value is printed and the exception rethrown.
			this.setTime((minutesFromMidnight.intValue() / 60), (minutesFromMidnight.intValue() % 60));
		} catch (IllegalArgumentException e) {
			System.out.println("minutesFromMidnight was " + minutesFromMidnight);
			throw e;
		}
	}

	public Integer getTime() {
		Integer time = null;
		Integer hour = this.getHour();
		if (hour != null) {
			Integer minutes = this.getMinutes();
			if (minutes != null) {
				// For example, the text "0930" gives 9 * 60 + 30 = 570.
				time = hour.intValue() * 60 + minutes.intValue();
			}
		}
		return time;
	}

	public void setTimeKeepSelection(int hour, int minutes) {
		this.setTime(hour, minutes, true);
	}

	public void setTime(int hour, int minutes) {
		this.setTime(hour, minutes, false);
	}

	private void setTime(int hour, int minutes, boolean keepSelection) {
		// Hour 24 passes this check, together with any minute up to 59.
		if (hour > 24 || hour < 0) {
			throw new IllegalArgumentException("hour must be in [0..24] but was " + hour);
		}
		if (minutes < 0 || minutes > 59) {
			throw new IllegalArgumentException("minutes must be in [0..59] but was " + minutes);
		}
		StringBuilder b = new StringBuilder(5);
		// Each part is zero-padded to two digits, so 9 and 5 become "09:05".
		if (hour < 10) {
			b.append(0);
		}
		b.append(hour);
		b.append(':');
		if (minutes < 10) {
			b.append(0);
		}
		b.append(minutes);
		if (keepSelection) {
			// setTimeKeepSelection takes this branch, which writes through setRawTextKeepSelection
			// instead of setRawText.
			this.setRawTextKeepSelection(b.toString());
		} else {
			this.setRawText(b.toString());
		}
	}

	public void setToCurrentTime() {
		Calendar c = Calendar.getInstance();
		this.setTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	public void addOneHour() {
		Integer time = this.getTime();
		if (time == null) {
			Calendar c = Calendar.getInstance();
			// With no value, one hour is added to the clock time; at 23:xx this gives hour 24,
			// which setTime still accepts.
			this.setTime(c.get(Calendar.HOUR_OF_DAY) + 1, c.get(Calendar.MINUTE));

		} else {
			int min = time.intValue() + 60;
			// Clamped to 23:59 instead of wrapping: 23:30 is 1410, plus 60 is 1470, which becomes
			// 1439.
			if (min >= 60 * 24) {
				min = 60 * 24 - 1;
			}
			this.setTime(Integer.valueOf(min));
		}
	}

	public void minusOneHour() {
		Integer time = this.getTime();
		if (time == null) {
			Calendar c = Calendar.getInstance();
			this.setTime(Integer.valueOf(Math.max(c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) - 60, 0)));
		} else {
			int min = time.intValue() - 60;
			// Clamped to 00:00 instead of wrapping to the previous day, e.g. 00:40 minus one hour
			// stays 00:00.
			if (min < 0) {
				min = 0;
			}
			this.setTime(Integer.valueOf(min));
		}
	}

	public void addXMinute(int x) {
		Integer time = this.getTime();
		if (time == null) {
			Calendar c = Calendar.getInstance();
			// Current clock time plus x, held between 0 and 1439.
			this.setTime(Integer.valueOf(Math.min(Math.max(c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) + x, 0), 60 * 24 - 1)));
		} else {
			int min = time.intValue() + x;
			if (min >= 60 * 24) {
				min = 60 * 24 - 1;
			}
			if (min < 0) {
				min = 0;
			}
			this.setTime(Integer.valueOf(min));
		}
	}

	@Override
	public Point computeSize(int xhint, int yhint) {
		// The width hint is always 35, whatever the caller passes.
		return super.computeSize(35, yhint);
	}

}

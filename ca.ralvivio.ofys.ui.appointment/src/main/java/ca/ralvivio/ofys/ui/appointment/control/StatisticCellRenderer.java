/*
 * Renders one day cell of an appointment calendar grid as a booking summary. Each call first has
 * an inner CalendarCellRenderer paint the base cell, after setting its background and selection
 * colours for this cell. It then draws, over that base, a "used / capacity" count, status markers,
 * red absence stripes, green on-call stripes, message markers and a replacement mark. The counting
 * options are stored in preferences through static accessors and are re-read on every render. The
 * constructor registers the renderer for font refreshes; dispose unregisters it and releases its
 * resources.
 */
package ca.ralvivio.ofys.ui.appointment.control;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateDeGardeType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateMessageType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateStatistics2;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XBaseAppointmentDate;
import ca.ralvivio.ofys.ui.controls.calendar.grid.CalendarCell;
import ca.ralvivio.ofys.ui.controls.calendar.grid.CalendarCellRenderer;
import ca.ralvivio.ofys.ui.controls.grid.CellRenderer;
import ca.ralvivio.ofys.ui.controls.grid.Grid;
import ca.ralvivio.ofys.ui.controls.util.PreferencesSettings;
import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.util1.IntegerRange;
import ca.ralvivio.util1.RangeNotation;
import ca.ralvivio.util1.StringUtils;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Implements IRefreshFont so that font changes reported through ResourceGetter reach refreshFont.
 */
public class StatisticCellRenderer implements CellRenderer<CalendarCell, AppointmentCalendarGridData>, IRefreshFont {
	/**
	 * Preference keys read by the static accessors below; render reads all three of them on every
	 * paint.
	 */
	public static final String CALENDAR_STATS_EXCLUDED_PERIOD_TYPES = "appointment/calendar.stats.excluded.period.types";
	public static final String CALENDAR_STATS_INCLUDE_APPOINTMENT_OUTSIDE_PERIOD = "appointment/calendar.stats.include.appointment.outside.period";
	public static final String CALENDAR_STATS_INCLUDE_OVERBOOKING = "appointment/calendar.stats.include.appointment.overbooking";

	/**
	 * Replaced by refreshFont and released in dispose.
	 */
	private Font fontSmallNormal = ResourceGetter.getFontSmallNormal();

	private final Color colorText;
	private final Color colorBackground;
	/**
	 * Inner renderer shared by every cell; its background and selection colours are overwritten
	 * before each of its render calls, so every path through render must set them first.
	 */
	private final CalendarCellRenderer calendar;
	private final Color colorBackgroundSelection;
	private final Color colorStatistic;
	private final Color colorStatisticSelection;
	private final Color colorStatistic2;

	private final Color colorStatisticSelection2;
	private final Color red;
	private final Color pink;
	private final Color darkGreen;
	private IAppointmentMode.Mode mode = IAppointmentMode.Mode.APPOINTMENT;

	public StatisticCellRenderer() {

		this.colorText = ResourceGetter.getColor(0, 0, 0);
		// Without a session, fixed fallback colours replace the client preferences for the
		// calendar background and the statistic fill.
		XSession session = Application.get().getGlobalInstances().getSession();
		if (session != null) {

			this.colorBackground =
					ResourceGetter.getColor(session.getClientPreferences().getColorCalendarBackground());
		} else {

			this.colorBackground = ResourceGetter.getColor(255, 255, 255);
		}
		// Each selection colour is a darkened copy of its base colour, so a selected cell stays in
		// the same hue.
		this.colorBackgroundSelection = ResourceGetter.darkenColor(this.colorBackground.getRGB());
		if (session != null) {

			this.colorStatistic = ResourceGetter
					.getColor(session.getClientPreferences().getColorCalendarSchedule());
		} else {

			this.colorStatistic = ResourceGetter.getColor(62, 143, 229);
		}
		this.colorStatisticSelection = ResourceGetter.darkenColor(this.colorStatistic.getRGB());
		// Fill used when a day has appointments that lie outside any period and has no periods at
		// all.
		this.colorStatistic2 = ResourceGetter.getColor(100, 255, 100);
		this.colorStatisticSelection2 = ResourceGetter.darkenColor(this.colorStatistic2.getRGB());

		this.red = ResourceGetter.getRedWarningColor();
		this.pink = ResourceGetter.getColor(255, 192, 203);
		this.darkGreen = ResourceGetter.getColor(0, 150, 0);
		this.calendar = new CalendarCellRenderer();
		this.calendar.setFontPolicyName(ResourceGetter.P_LOCAL_FONTD);
		this.calendar.setFontSizeIncrement(1);
		this.calendar.setFontStyle(SWT.NORMAL);
		this.calendar.setColorBorder(ResourceGetter.getColor(0, 0, 0));
		this.calendar.setColorText(this.colorText);
		// Must be balanced by the removeListener call in dispose, or the listener registry keeps
		// this renderer.
		ResourceGetter.addListener(this);
	}

	private static final int[] empty_int_array = new int[0];

	/**
	 * Returns an empty array instead of null, so the result can be passed straight to the
	 * statistics computations.
	 */
	public static int[] getExcludedPeriodTypesPref() {
		int[] value = PreferencesSettings.getInstance().getIntArray(CALENDAR_STATS_EXCLUDED_PERIOD_TYPES);
		if (value == null) {

			value = empty_int_array;
		}
		return value;
	}

	public static void setExcludedPeriodTypesPref(IntArrayList periodTypeIds) {

		PreferencesSettings.getInstance().putIntArray(CALENDAR_STATS_EXCLUDED_PERIOD_TYPES, periodTypeIds.elements());
	}

	/**
	 * Defaults to false when the preference has never been stored; the same holds for
	 * getIncludeOverbooking.
	 */
	public static boolean getIncludeAppointmentOutsidePeriod() {
		return PreferencesSettings.getInstance().getBoolean(CALENDAR_STATS_INCLUDE_APPOINTMENT_OUTSIDE_PERIOD, false);
	}

	public static void setIncludeAppointmentOutsidePeriod(boolean value) {

		PreferencesSettings.getInstance().put(CALENDAR_STATS_INCLUDE_APPOINTMENT_OUTSIDE_PERIOD, value);
	}

	public static boolean getIncludeOverbooking() {
		return PreferencesSettings.getInstance().getBoolean(CALENDAR_STATS_INCLUDE_OVERBOOKING, false);
	}

	public static void setIncludeOverbooking(boolean value) {

		PreferencesSettings.getInstance().put(CALENDAR_STATS_INCLUDE_OVERBOOKING, value);
	}

	// Cache of the fitted font size, keyed by (active font size increment, cell width)
	Map<Point, Integer> mapFontSize = new HashMap<>();

	@Override
	public void render(CalendarCell cell, Grid<?, ?> grid, AppointmentCalendarGridData data, Rectangle rect, GC gc,
			boolean selected) {

		// A null xdate means the day has no data: every derived value below becomes null and the
		// plain branch is drawn.
		XBaseAppointmentDate xdate = data.getStatistic(cell.getDate());
		XAppointmentDateStatistics2 statistics = xdate == null ? null : xdate.getStatistic();
		EnumSet<XAppointmentDateMessageType> typesProf = xdate == null ? null : xdate.getMessageTypes();
		EnumSet<XAppointmentDateMessageType> typesAll = xdate == null ? null : xdate.getMessageTypesAll();
		List<XAppointmentDateMessageType> typeCol = new ArrayList<>();
		if (typesProf != null) {
			typeCol.addAll(typesProf);
		}
		if (typesAll != null) {
			typeCol.addAll(typesAll);
		}
		// The professional's message types and the types shared by all are merged. The empty case
		// needs noneOf because EnumSet.copyOf throws IllegalArgumentException on an empty
		// collection that is not an EnumSet.
		EnumSet<XAppointmentDateMessageType> types;
		if (typeCol.isEmpty()) {
			types = EnumSet.noneOf(XAppointmentDateMessageType.class);
		} else {

			types = EnumSet.copyOf(typeCol);
		}

		// The statistics view is drawn only when the day has at least one period or one
		// appointment.
		if (statistics != null && (!statistics.periods.isEmpty() || !statistics.appointments.isEmpty())) {

			int[] excludedPeriodTypesPref = getExcludedPeriodTypesPref();
			boolean includeOverbooking = getIncludeOverbooking();
			boolean includeAppointmentOutsidePeriod = getIncludeAppointmentOutsidePeriod();
			// Capacity and usage both skip the excluded period types; appointments outside periods
			// are added to usage only when that preference is on.
			int nbSpace = statistics.computeNbSpace(excludedPeriodTypesPref);
			int nbSpaceUsed = statistics.computeNbSpaceUsed(excludedPeriodTypesPref, includeOverbooking);
			if (includeAppointmentOutsidePeriod) {
				nbSpaceUsed += statistics.computeNbAppointmentOutsidePeriods();
			}
			int nbAppointment = computeNbAppointment(statistics);
			// Example: 2 appointments and no periods give 2 unmatched appointments, so the cell
			// gets the green fill instead of the statistic colour.
			if (nbAppointment > 0 && statistics.periods.isEmpty()) {
				this.calendar.setColorBackground(this.colorStatistic2);
				this.calendar.setColorSelection(this.colorStatisticSelection2);
			} else {

				this.calendar.setColorBackground(this.colorStatistic);
				this.calendar.setColorSelection(this.colorStatisticSelection);
			}
			// The base cell is painted first, then the stripes, so the text and markers below land
			// on top of both.
			this.calendar.render(cell, grid, data, rect, gc, selected);
			drawStripesInBackground(rect, gc, xdate, types);
			if (selected) {
				gc.setForeground(this.calendar.getColorTextSelection());
			} else {

				gc.setForeground(this.colorText);
			}
			// Examples: no capacity with 3 appointments gives "3 / -", and no capacity with none
			// gives " -  / -". Used 5 of 8 gives "5 / 8".
			String info = "";
			if (nbSpace <= 0) {

				info = info + (nbAppointment > 0 ? nbAppointment : " - ");
				info = info + " / -";
			} else {

				info = info + nbSpaceUsed;
				info = info + " / ";
				info = info + (nbSpace > 0 ? nbSpace : " - ");
				// When no absolute free space is left, the count is drawn in red.
				boolean stillHaveFreeSpace = statistics.hasFreeSpaceAbsolute(excludedPeriodTypesPref);
				if (!stillHaveFreeSpace) {

					gc.setForeground(ResourceGetter.getColor(225, 50, 50));
				}

			}

			// The font is fitted to the sample "88 / 88", not to info, so every cell of the same
			// width uses one size. Example: width 40 and height 50 allow 36 px wide and
			// round(17.5)=18 px high. The loop lowers the size increment until the sample fits or
			// the increment reaches -10.
			int activeFontSize = ResourceGetter.getFontSizeIncrement();
			int fontSize = activeFontSize;
			Point pt;
			// On a cache hit the sample is still measured, because pt is needed to centre the
			// text.
			if (mapFontSize.containsKey(new Point(fontSize, rect.width))) {
				fontSize = mapFontSize.get(new Point(fontSize, rect.width));
				gc.setFont(ResourceGetter.getFontNormal(fontSize));
				pt = gc.textExtent("88 / 88");
			} else {
				gc.setFont(ResourceGetter.getFontNormal(fontSize));
				int maxWidth = rect.width - 4;
				int maxSpaceHeight = Math.round(rect.height * .35f);
				pt = gc.textExtent("88 / 88");
				// Shrink the font until the sample text fits in the cell
				while ((fontSize > -10) && ((pt.x - maxWidth) > 0 || (pt.y - maxSpaceHeight) > 0)) {

					fontSize--;
					gc.setFont(ResourceGetter.getFontNormal(fontSize));
					pt = gc.textExtent("88 / 88");
				}

				// The result is cached under the starting increment, not the shrunk one, so the
				// next lookup with the same settings hits. Cell height is not part of the key.
				mapFontSize.put(new Point(activeFontSize, rect.width), new Integer(fontSize));
			}

			// Centred horizontally and placed 1 px above the bottom edge of the cell.
			gc.drawText(info, rect.x + Math.round((rect.width - pt.x) / 2f), rect.y + rect.height - pt.y - 1, true);
			gc.setFont(ResourceGetter.getFontNormal());
			if (statistics.appointments.size() > 0) {
				boolean toMove = false;
				boolean wantsToMoveAhead = false;
				// The scan stops as soon as both statuses have been seen; either one alone needs
				// the full list.
				for (int i = 0; i < statistics.appointments.size() && !(toMove && wantsToMoveAhead); i++) {
					XAppointmentDateStatistics2.Appointment a = statistics.appointments.get(i);
					if (XAppointmentStatus.TO_MOVE.equals(a.status)) {

						toMove = true;
					}
					if (XAppointmentStatus.WANT_TO_MOVE_AHEAD.equals(a.status)) {

						wantsToMoveAhead = true;
					}
				}

				// An orange up-triangle at about a quarter of the width, centred vertically. The
				// previous foreground is restored afterwards.
				if (toMove) {
					Color f = gc.getForeground();
					gc.setForeground(ResourceGetter.getColor(237, 127, 16));
					pt = gc.textExtent("\u25B2");
					gc.drawText("\u25B2", rect.x + (int) (rect.width / 4f) + 1,
							rect.y + (int) (rect.height / 2f) - (int) (pt.y / 2f) + 1, true);
					gc.setForeground(f);
				}
				// An orange dot in the top-right corner whose diameter is the triangle glyph's
				// width minus 6.
				if (wantsToMoveAhead) {

					Color f = gc.getBackground();
					gc.setBackground(ResourceGetter.getColor(237, 127, 16));
					int ptw = gc.textExtent("\u25B2").x - 6;
					gc.fillOval(rect.x + rect.width - ptw - 4, rect.y + 4, ptw, ptw);
					gc.setBackground(f);
				}

			}

		} else {

			// With no periods and no appointments only the plain background and the stripes are
			// drawn, with no count.
			this.calendar.setColorBackground(this.colorBackground);
			this.calendar.setColorSelection(this.colorBackgroundSelection);
			this.calendar.render(cell, grid, data, rect, gc, selected);
			drawStripesInBackground(rect, gc, xdate, types);

		}

		String message = xdate == null ? null : xdate.getMessage();
		String messageAll = xdate == null ? null : xdate.getMessageAll();
		XBaseProfessionnal prof = data.getController().getCurrentProfessional();
		// When another professional replaces this one on that date, a full-day absence stripe is
		// drawn whatever the message types say; the on-call stripes are drawn again by the same
		// call.
		XBaseProfessionnal whoReplaceProf = PersonUiPlugin.getDefault().getWhoReplaceProf(prof.getId(), cell.getDate());
		if (whoReplaceProf != null) {

			types = EnumSet.of(XAppointmentDateMessageType.ABSENT_ALL_DAY);
			drawStripesInBackground(rect, gc, xdate, types);

		}

		// A bold "M" near the left edge marks the professional's own message. It is shrunk until
		// its height is at most 30% of the cell, with -10 as the lowest increment.
		if (StringUtils.isNotBlank(message)) {
			int activeFontSize = ResourceGetter.getFontSizeIncrement();
			int fontSize = activeFontSize;
			gc.setFont(ResourceGetter.getFontBold(fontSize));
			Point pt = gc.textExtent("M");
			int maxDateHeight = Math.round(rect.height * .3f);
			while ((fontSize > -10) && (pt.y - maxDateHeight > 0)) {

				fontSize--;
				gc.setFont(ResourceGetter.getFontBold(fontSize));
				pt = gc.textExtent("M");
			}
			int textHeight = pt.y;
			if (selected) {
				gc.setForeground(this.calendar.getColorTextSelection());
			} else {

				gc.setForeground(this.colorText);
			}
			gc.drawText("M", rect.x + 4, rect.y + (int) (rect.height / 2f) - (int) (textHeight / 2f) + 1, true);
		}

		// The shared message gets the same marker in italics, starting at the horizontal middle so
		// that both markers can show together.
		if (StringUtils.isNotBlank(messageAll)) {
			int activeFontSize = ResourceGetter.getFontSizeIncrement();
			int fontSize = activeFontSize;
			gc.setFont(ResourceGetter.getFontItalic(fontSize));
			Point pt = gc.textExtent("M");
			int maxDateHeight = Math.round(rect.height * .3f);
			while ((fontSize > -10) && (pt.y - maxDateHeight > 0)) {

				fontSize--;
				gc.setFont(ResourceGetter.getFontItalic(fontSize));
				pt = gc.textExtent("M");
			}
			int textHeight = pt.y;
			if (selected) {
				gc.setForeground(this.calendar.getColorTextSelection());
			} else {

				gc.setForeground(this.colorText);
			}
			gc.drawText("M", rect.x + (int) (rect.width / 2f), rect.y + (int) (rect.height / 2f) - (int) (textHeight / 2f) + 1,
					true);
		}

		// An "R" in red bold is placed 5 px to the right of the measured day number, which is
		// taken to start at x+4. The previous font is restored after it.
		boolean doesProfReplace = PersonUiPlugin.getDefault().doesProfReplace(prof.getId(), cell.getDate());
		if (doesProfReplace) {
			Font font = gc.getFont();
			gc.setFont(ResourceGetter.getFontBold(-1));
			gc.setForeground(this.red);
			Point dateSize = gc.textExtent(String.valueOf(cell.getDate().day));
			gc.drawText("R", rect.x + 4 + dateSize.x + 5, rect.y + 3);
			gc.setFont(font);
		}

	}

	/**
	 * Draws 4 px vertical bars along the right edge, with the cell height split into thirds.
	 * Example: height 60 gives morning y+2..y+20, afternoon y+20..y+40 and evening y+40..y+60.
	 * Because of integer division, height 50 gives the boundaries 16 and 32.
	 */
	protected void drawStripesInBackground(Rectangle rect, GC gc, XBaseAppointmentDate xdate,
			EnumSet<XAppointmentDateMessageType> types) {
		int lineWidth = gc.getLineWidth();
		if (types != null && !types.isEmpty()) {

			// The foreground set here stays in effect after the method returns; only the line
			// width is restored.
			gc.setForeground(this.red);
			gc.setLineWidth(4);
			// A full-day absence draws one bar over the whole height and skips the three partial
			// checks.
			if (types.contains(XAppointmentDateMessageType.ABSENT_ALL_DAY)) {

				int y1 = rect.y + 2;
				int y2 = rect.y + rect.height;
				gc.drawLine(rect.x + rect.width - 2, y1, rect.x + rect.width - 2, y2);
			} else {
				if (types.contains(XAppointmentDateMessageType.ABSENT_AM)) {

					int y1 = rect.y + 2;
					int y2 = rect.y + rect.height / 3;
					gc.drawLine(rect.x + rect.width - 2, y1, rect.x + rect.width - 2, y2);
				}
				if (types.contains(XAppointmentDateMessageType.ABSENT_PM)) {

					int y1 = rect.y + rect.height / 3;
					int y2 = rect.y + rect.height / 3 * 2;
					gc.drawLine(rect.x + rect.width - 2, y1, rect.x + rect.width - 2, y2);
				}
				if (types.contains(XAppointmentDateMessageType.ABSENT_EVE)) {
					int y1 = rect.y + rect.height / 3 * 2;
					int y2 = rect.y + rect.height;
					gc.drawLine(rect.x + rect.width - 2, y1, rect.x + rect.width - 2, y2);
				}

			}

		}
		// On-call bars use the same thirds, drawn in dark green 4 px further left than the absence
		// bars (x at width-6), so both can show side by side.
		EnumSet<XAppointmentDateDeGardeType> types1 = xdate == null ? null : xdate.getDeGardeTypes();

		if (types1 != null) {

			int lineWidth1 = gc.getLineWidth();
			gc.setForeground(this.darkGreen);
			gc.setLineWidth(4);
			if (types1.contains(XAppointmentDateDeGardeType.AM)) {

				int y1 = rect.y + 2;
				int y2 = rect.y + rect.height / 3;
				gc.drawLine(rect.x + rect.width - 6, y1, rect.x + rect.width - 6, y2);
			}
			if (types1.contains(XAppointmentDateDeGardeType.PM)) {

				int y1 = rect.y + rect.height / 3;
				int y2 = rect.y + rect.height / 3 * 2;
				gc.drawLine(rect.x + rect.width - 6, y1, rect.x + rect.width - 6, y2);
			}
			if (types1.contains(XAppointmentDateDeGardeType.SOIR)) {
				int y1 = rect.y + rect.height / 3 * 2;
				int y2 = rect.y + rect.height;
				gc.drawLine(rect.x + rect.width - 6, y1, rect.x + rect.width - 6, y2);
			}
			gc.setLineWidth(lineWidth1);

		}

		// Restores the line width saved on entry, which covers the red bars as well as the green
		// ones.
		gc.setLineWidth(lineWidth);

	}

	// Counts the appointments that do not intersect any valid period
	private int computeNbAppointment(XAppointmentDateStatistics2 statistics) {
		// No appointments means nothing can fall outside a period.
		if (statistics.appointments.size() == 0) {

			return 0;
		}
		// With no periods every appointment counts as outside.
		if (statistics.periods.isEmpty()) {

			return statistics.appointments.size();
		}

		// Periods with zero or negative length are skipped. The others become half-open ranges
		// [start, end).
		List<IntegerRange> pranges = new ArrayList<>();
		for (XAppointmentDateStatistics2.Period period : statistics.periods) {
			if (period.startTime >= period.endTime) {

				continue;
			}
			pranges.add(new IntegerRange(period.startTime, period.endTime, RangeNotation.LEFT_CLOSED));
		}
		int count = 0;
		for (XAppointmentDateStatistics2.Appointment a : statistics.appointments) {
			// A zero-length appointment is widened to 5 units so that its range can still overlap
			// a period, for example 600..600 becomes 600..605. The new end is written back into
			// the appointment, so the change stays in the statistics object.
			if (a.startTime >= a.endTime) {

				a.endTime = a.startTime + 5;
			}
			IntegerRange arange = new IntegerRange(a.startTime, a.endTime, RangeNotation.LEFT_CLOSED);
			boolean intersects = false;
			for (IntegerRange prange : pranges) {
				// An overlap with any single period is enough for the appointment to count as
				// inside a period.
				if (arange.intersect(prange)) {

					intersects = true;
					break;
				}
			}

			if (!intersects) {

				count++;
			}
		}

		return count;
	}

	public void setMode(IAppointmentMode.Mode mode) {

		this.mode = mode;
	}

	public IAppointmentMode.Mode getMode() {
		return this.mode;
	}

	/**
	 * Unregisters the font listener, releases the colours and font listed below, and disposes the
	 * inner renderer.
	 */
	public void dispose() {
		ResourceGetter.removeListener(this);
		ResourceGetter.dispose(this.pink);
		ResourceGetter.dispose(this.red);
		ResourceGetter.dispose(this.colorText);
		ResourceGetter.dispose(this.colorBackground);
		ResourceGetter.dispose(this.colorBackgroundSelection);
		ResourceGetter.dispose(this.colorStatistic);
		ResourceGetter.dispose(this.colorStatisticSelection);
		ResourceGetter.dispose(this.fontSmallNormal);
		this.calendar.dispose();
	}

	@Override
	public void refreshFont() {
		this.fontSmallNormal = ResourceGetter.getFont(-1, SWT.NORMAL);
		this.calendar.refreshFont();
	}

}

/*
 * Renders one day of an appointment grid onto an SWT canvas: a left margin of time labels and, to
 * its right, periods and appointments laid out in rows of lineHeight pixels and in equal-width
 * columns. drawControl recomputes the layout fields from the canvas size and the scroll bar
 * position, paints every layer into an off-screen image through gcBuffer, and copies that image
 * onto the caller's GC. The day model comes from the AppointmentVisualStructure passed to
 * setVisualStructure, which also sizes the scroll bar; subclasses supply period drawing, the
 * foreground layer and mouse handling. The layout fields set during a draw are reused afterwards
 * to convert between pixel points and (column, line) grid points, so those conversions wait for
 * the first draw. SWT colors are cached per RGB, and dispose releases them together with the
 * cursors and the normal font.
 */
package ca.ralvivio.ofys.ui.appointment.control;

import static ca.ralvivio.ofys.ui.appointment.control.AppointmentVisualStructure.NULL_SELECTION;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IVisualAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriod;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XBaseAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XReservedAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.appointment.AppointmentPlugin;
import ca.ralvivio.ofys.ui.appointment.control.AppointmentVisualStructure.VsPoint;
import ca.ralvivio.ofys.ui.appointment.control.IAppointmentMode.Mode;
import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.site.SitePlugin;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Grid lines run vertically (one per scale step of the day) and columns split the area right of
 * the margin; most layout fields below are overwritten at the start of each drawControl call, so
 * setting them by hand only lasts until the next paint.
 */
public abstract class BaseDrawer implements IRefreshFont{
	private static final Logger logger = Logger.getLogger(BaseDrawer.class
			.getName());
	/**
	 * Replaced by refreshFont when the font preference changes and disposed by dispose; fontBold
	 * is only read.
	 */
	protected Font fontNormal;
	protected Font fontBold;

	/**
	 * When null, drawControl paints only the background.
	 */
	protected AppointmentVisualStructure visualStructure;

	/**
	 * Canvas width and height minus drawingSpaceAjustment, clamped to at least 1 pixel; these are
	 * also the size of the off-screen image.
	 */
	protected int drawingSpaceX;
	protected int drawingSpaceY;

	/**
	 * Pixels per grid line; kept as a float so the pixel-to-line division in getVSPointFromGCPoint
	 * keeps its fraction before truncation.
	 */
	protected float lineHeight = 55;

	/**
	 * Width of the time column on the left; appointments and periods start at x = margin.
	 */
	protected int margin;

	/**
	 * Vertical offset in pixels of the first visible line from the top of the canvas, leaving room
	 * for the indicator triangle.
	 */
	protected int ymargin = 25;

	/**
	 * Width of the colored site strip drawn at the left edge of appointments and periods; label
	 * text is shifted right by this amount.
	 */
	protected int siteMarkerWidth = 5;

	/**
	 * Horizontal space right of the margin, divided evenly among the columns of a line with
	 * integer division.
	 */
	protected int appointmentSpace;

	/**
	 * firstVisibleLine is the scroll selection; firstNotVisibleLine is the first line past the
	 * bottom, that is firstVisibleLine plus visibleSpace.
	 */
	protected int firstVisibleLine;
	protected int firstNotVisibleLine;
	protected int visibleSpace;

	/**
	 * Subtracted from y when mapping a pixel to a line; only set (to 4) in drawControl.
	 */
	protected int borderSelectionMargin;

	/**
	 * Pixels removed from the canvas bounds before drawing: 2 on Linux, 4 elsewhere; it also
	 * offsets the indicator triangles horizontally.
	 */
	protected int drawingSpaceAjustment = LibPlugin.ON_LINUX ? 2 : 4;

	/**
	 * Color of the dashed selection cursor, switched by setSelectionCursorBlack and
	 * setSelectionCursorRed.
	 */
	private Color selectionCursorBorderColor;

	/**
	 * Created and disposed inside drawControl, so every helper that paints through it only works
	 * while drawControl is running.
	 */
	protected GC gcBuffer;

	/**
	 * Cache of colors by RGB, filled by getColor and emptied of resources by dispose.
	 */
	protected Map<RGB, Color> colors = new HashMap<RGB, Color>();

	protected Canvas canvas;
	protected ScrollBar scroll;

	protected boolean focus;

	/**
	 * Obtained in the constructor and disposed in dispose.
	 */
	public Cursor CURSOR_RESIZE;
	public Cursor CURSOR_MOVE;

	protected boolean isResizing;
	protected boolean isMoving;
	/**
	 * Most of these flags switch off the drawing step they name; they are read at paint time, so a
	 * change shows on the next redraw.
	 */
	protected boolean drawBorder = true;
	protected boolean drawText = true;
	protected boolean drawMarker = true;
	protected boolean drawSelection = true;
	protected boolean drawReplacement = true;
	protected boolean drawGroup = true;
	protected boolean drawTimeText = true;
	protected boolean drawAppointmentOrPeriodIndicator = true;
	protected boolean drawIcons = true;
	/**
	 * Builds the text shown in a highlighted period; replaceable through setPeriodLabelProvider.
	 */
	private ProviderAR<XAppointmentPeriod, String> periodLabelProvider;
	/**
	 * Builds the text shown inside each appointment; replaceable through
	 * setAppointmentLabelProvider.
	 */
	private ProviderAR<IAppointment, String> appointmentLabelProvider;
	/**
	 * Set by the first drawControl; until then the layout fields are still zero and
	 * getVSPointFromGCPoint answers NULL_SELECTION.
	 */
	protected boolean firstDrawOccured;

	/**
	 * Icons drawn by drawIcons: billing and scanned.
	 */
	private Image imageFacturation;
	private Image imageScanned;

	/**
	 * Loads fonts, cursors and icons, builds the default label providers and registers with
	 * ResourceGetter for font changes; the listener is removed again in dispose.
	 */
	public BaseDrawer(final Canvas canvas, final ScrollBar scroll) {
		this.canvas = canvas;
		this.scroll = scroll;

		this.fontNormal = ResourceGetter.getFontNormal();
		this.fontBold = ResourceGetter.getFontBold();
		this.margin = 50;
		CURSOR_RESIZE = ResourceGetter.getCursor(SWT.CURSOR_SIZENS);
		CURSOR_MOVE = ResourceGetter.getCursor(SWT.CURSOR_HAND);

		imageFacturation = ResourceGetter
				.getImage("images/facturation.gif");
		imageScanned = ResourceGetter.getImage("images/print-icon32.png");

		// Joins the present parts with ", " in this order: id in debug mode, period type text,
		// period name, closed marker, starred no-appointment marker, "Sofy", then "V" and the
		// visibility time.
		periodLabelProvider = new ProviderAR<XAppointmentPeriod, String>() {
			@Override public String get(final XAppointmentPeriod period) {
				final JoinList join = new JoinList(", ", 8);

				final boolean inDebugMode =
						Application.get().getGlobalInstances().inDebugMode();
				if (inDebugMode) {
					join.add(String.valueOf(period.getId()));
				}
				final Integer idPeriodType = period.getAppointmentPeriodType();
				XAppointmentPeriodType periodType = null;
				if (idPeriodType != null) {
					periodType = getPeriodType(idPeriodType);
					join.add(periodType.getText());
				}
				final String nomPeriod = period.getNomPeriod();
				if (StringUtils.isNotBlank(nomPeriod)) {
					join.add(nomPeriod);
				}
				if (period.isClosed()) {
					join.add(Messages.getString("PERIODE_FERMEE"));
				}
				// Boolean.TRUE.equals treats a null getCanHaveAppointment like false, so such a
				// type also gets the starred marker.
				if (periodType != null
						&& !Boolean.TRUE.equals(periodType
								.getCanHaveAppointment())) {
					join.add("*"
							+ Messages
									.getString("NE_PEUT_PAS_AVOIR_DE_RENDEZVOUS")
							+ "*");
				}
				// The visibility time is midnight of the structure's date plus the period start
				// minutes minus getVisibleNbMinBefore; for a start of 540 and 60 minutes before,
				// the calendar lands on 08:00 of that day, formatted by DateUtil.ttoc. It is
				// skipped when no date is set or the value is null or not positive.
				String visibleDate = null;
                final LocalDate date = getVisualStructure().getDate();
				if (period.getVisibleNbMinBefore() != null
						&& period.getVisibleNbMinBefore().intValue() > 0
                        && date != null) {
                    final Calendar cal = date.toCalendar();
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.add(Calendar.MINUTE, -period.getVisibleNbMinBefore()
							.intValue() + period.startTime);
					visibleDate = DateUtil.ttoc(cal.getTimeInMillis());
				}
				if (period.isSofyEnabled()) {
					join.add("Sofy");
				}
				if (visibleDate != null) {
					join.add("V " + visibleDate);
				}
				return join.toString();
			}

		};

        // Formats appointments from the settings stored under the given preference key; on a
        // preference change the label is rebuilt and a repaint is posted to the display thread
        // with asyncExec, unless the canvas is gone.
        appointmentLabelProvider =
		        new AppointmentFormatterSettingsBased("appointment/appointment_format_pref") {
					@Override
					public void changed(final String preferenceId, final String oldValue,
					        final String newValue) {
						super.changed(preferenceId, oldValue, newValue);
						final Canvas c = getCanvas();
						if (c != null && !c.isDisposed()) {
							c.getDisplay().asyncExec(() -> redraw());
						}
					}

					// Whether an appointment's details may be shown is delegated to the visual
					// structure.
					@Override
					public boolean canSeeAndModifyAppointment(
					        final IAppointment appointment) {
						return getVisualStructure()
								.canSeeAndModifyAppointment(appointment);
					}

				};
		setSelectionCursorBlack();

		this.fontNormal = ResourceGetter.getFontNormal();
		// Makes ResourceGetter call refreshFont when fonts change.
		ResourceGetter.addListener(this);
	}

	/**
	 * A null id gives null without asking the plugin.
	 */
	public XAppointmentPeriodType getPeriodType(final Integer idType) {
		return idType == null ? null : AppointmentPlugin.getDefault()
				.getPeriodType(idType);
	}

	public XAppointmentType getAppointmentType(final Integer idType) {
		return idType == null ? null : AppointmentPlugin.getDefault()
				.getAppointmentType(idType);
	}

	/**
	 * Number of lines that fit in the canvas plus one: a 554-pixel canvas with an adjustment of 4
	 * and lineHeight 55 gives 550 / 55 + 1 = 11. drawControl computes its own thumb as 550 / 55 -
	 * 1 = 9.
	 */
	public int computeThumb() {
		int drawingSpaceY = canvas.getBounds().height - drawingSpaceAjustment;
		int visibleSpace = (int) (drawingSpaceY / lineHeight + 1);
		return visibleSpace;
	}

	/**
	 * The order of the steps fixes the stacking: background, time labels and periods,
	 * appointments, message box, selection, selection cursor, subclass foreground, then the
	 * indicators on top.
	 */
	public void drawControl(GC gc) {
		firstDrawOccured = true;
		// At least 1 pixel, because an SWT Image needs positive dimensions.
		this.drawingSpaceX =
				Math.max(1, canvas.getBounds().width - drawingSpaceAjustment);
		this.drawingSpaceY =
				Math.max(1, canvas.getBounds().height - drawingSpaceAjustment);

		borderSelectionMargin = 4;
		appointmentSpace = drawingSpaceX - margin;
		firstVisibleLine = scroll.getSelection();
		visibleSpace = (int) (drawingSpaceY / lineHeight) - 1;
		firstNotVisibleLine = firstVisibleLine + visibleSpace;

		// Painting into an off-screen image and copying it once avoids showing half-drawn frames.
		Image buffer = new Image(canvas.getDisplay(), drawingSpaceX, drawingSpaceY);
		gcBuffer = new GC(buffer);
		// Anti-aliasing can throw where advanced graphics are unavailable; failures are ignored
		// and drawing continues without it.
		try {
			this.gcBuffer.setAntialias(SWT.ON);
		} catch (Exception e) {
		}
		try {
			this.gcBuffer.setTextAntialias(SWT.ON);
		} catch (Exception e) {
		}
		// Keeps the scroll bar thumb equal to the number of visible lines, so one scroll step
		// moves one line.
		if (scroll.getThumb() != visibleSpace) {
			scroll.setThumb(visibleSpace);
		}

		try {
			// The background is painted before the null and usability checks, so even an empty
			// drawer clears the canvas.
			drawBackground();
			if (this.visualStructure == null) {
				return;
			}
			this.visualStructure.getAppointmentDateTemplate();
			if (!this.visualStructure.isUsable()) {
				return;
			}
			int nbLineByDay = this.visualStructure.getNbLineByDay();
			// The loop runs to nbLineByDay inclusive so a time label and tick also mark the end of
			// the last line; periods exist only for lines below nbLineByDay.
			for (int line = 0; line <= nbLineByDay; line++) {
				drawTime(line);
				if (line < this.visualStructure.getNbLineByDay()) {
					drawPeriod(line);
					drawPeriodMarker(line);
				}
			}

			if (this.visualStructure.getAppointmentDate() != null) {
				drawAppointments();
			}
			drawMessageBox();
			drawSelection();
			drawSelectionCursor();

			drawForeground();
			drawAppointmentOrPeriodIndicator();
		} catch (Exception e) {
			// Any drawing failure, including one rethrown by drawAppointments, is logged rather
			// than propagated; the finally block still copies whatever was painted and frees the
			// buffer.
			logger.log(Level.WARNING, "Failed to draw control", e);
		} finally {
			gc.drawImage(buffer, 0, 0);
			// The GC is disposed before the image it draws on.
			gcBuffer.dispose();
			buffer.dispose();
		}
	}

	/**
	 * Draws a black band 50 pixels high across the full width, centred vertically, with the error
	 * message centred in red; for a 550-pixel height the band starts at 275 - 25 = 250. GC colors
	 * are restored afterwards.
	 */
	protected void drawError() {
		Color foreground = gcBuffer.getForeground();
		Color background = gcBuffer.getBackground();

		gcBuffer.setForeground(getColor(0, 0, 0));
		gcBuffer.setBackground(getColor(0, 0, 0));

		int rwidth = drawingSpaceX;
		int rheight = 50;
		int rx1 = 0;
		int ry1 = (drawingSpaceY / 2) - (rheight / 2);

		gcBuffer.drawRectangle(rx1, ry1, rwidth, rheight);
		// Filling one pixel wider and taller covers the right and bottom edge of the outline,
		// which drawRectangle places at x + width and y + height.
		gcBuffer.fillRectangle(rx1, ry1, rwidth + 1, rheight + 1);

		String text = Messages.getString("ERREUR");
		Point textSize = gcBuffer.textExtent(text, SWT.DRAW_TRANSPARENT);

		int tx1 = rx1 + (rwidth / 2) - (textSize.x / 2);
		int ty1 = ry1 + (rheight / 2) - (textSize.y / 2);

		gcBuffer.setForeground(getColor(255, 0, 0));
		gcBuffer.drawText(text, tx1, ty1, true);

		gcBuffer.setForeground(foreground);
		gcBuffer.setBackground(background);
	}

	/**
	 * Draws a 5-pixel bar in the period type color at x = margin - 7 spanning the whole period,
	 * with 2-pixel ticks 10 pixels wide at its top and bottom. It runs for each line that has a
	 * period and always uses the period's own first line, so a multi-line period gets the same
	 * bracket once per line. Line style is left solid.
	 */
	private void drawPeriodMarker(int line) {
		if (!drawMarker) {
			return;
		}
		int lineWidth = gcBuffer.getLineWidth();
		Color foreground = gcBuffer.getForeground();

		XAppointmentPeriod period = visualStructure.getPeriod(line);
		if (period != null) {
			int x = margin;
			int y = (int) ((visualStructure.getLine(period) - firstVisibleLine) * lineHeight) + ymargin;
			int height = (int) (visualStructure.getHeight(period) * lineHeight);

			Color colorTypePeriod = getPeriodColor(period
					.getAppointmentPeriodType());
			gcBuffer.setForeground(colorTypePeriod);
			gcBuffer.setLineStyle(SWT.LINE_SOLID);
			gcBuffer.setLineWidth(5);
			gcBuffer.drawLine(x - 7, y + 1, x - 7, y + height - 1);

			gcBuffer.setLineWidth(2);
			gcBuffer.drawLine(x - 7 - 5, y + 1, x - 7 + 5, y + 1);
			gcBuffer.drawLine(x - 7 - 5, y - 1 + height, x - 7 + 5, y - 1
					+ height);
		}

		gcBuffer.setForeground(foreground);
		gcBuffer.setLineWidth(lineWidth);
	}

	/**
	 * Returns null when there is no usable structure or no selection.
	 */
	public Point getGcSelectionFromVsSelection() {
		AppointmentVisualStructure visualStructure = getVisualStructure();
		if (visualStructure != null && visualStructure.isUsable()) {
			final VsPoint selection = visualStructure.getSelection();
			if (selection != null) {
				return getGCPointFromVisualStructurePoint(selection);
			}
		}
		return null;
	}

	/**
	 * Column -1 (the margin) maps to x = 0 and column c to margin + (appointmentSpace / nbColumn)
	 * * c, with the division done first: 550 pixels over 3 columns gives 183, so column 2 starts
	 * at 50 + 366 = 416. Line -1 maps to ymargin and line l to (l - firstVisibleLine) * lineHeight
	 * + ymargin. Values below -1 leave the coordinate at 0.
	 */
	public final Point getGCPointFromVisualStructurePoint(VsPoint vsPoint) {
		assert vsPoint != null;
		assert visualStructure != null;
		assert visualStructure.isUsable();
		final Point gc = new Point(0, 0);
		final int line = vsPoint.line;
		final int column = vsPoint.column;
		// The column count comes from the given line's last column index, at least 1, so each line
		// can be split differently.
		final int nbColumn =
				Math.max(visualStructure.getLastColumnIndex(line) + 1, 1);
		if (column == -1) {
			gc.x = 0;
		} else if (column >= 0) {
			gc.x = margin + appointmentSpace / nbColumn * column;
		}

		if (line == -1) {
			gc.y = 0 + ymargin;
		} else if (line >= 0) {
			gc.y = (int) (lineHeight * (line - firstVisibleLine)) + ymargin;
		}
		return gc;
	}

	/**
	 * Translates the given SWT point into a VisualStructure point.
	 * 
	 * @param gcPoint
	 *            A coordinates relative to the CanvasBuffer within which we are
	 *            drawing.
	 * 
	 * @return A coordinates relative to a visual structure. Never null.
	 */
	final protected VsPoint getVSPointFromGCPoint(Point gcPoint) {
		assert gcPoint != null;
		assert this.visualStructure != null;
		assert this.visualStructure.isUsable();
		// Before the first draw margin, lineHeight-based fields and appointmentSpace hold no
		// layout yet.
		if (!firstDrawOccured) {
			return NULL_SELECTION;
		}
		int line =
				(int) ((gcPoint.y - ymargin - borderSelectionMargin)
						/ lineHeight + firstVisibleLine);
		if (line < 0 || line > visualStructure.getNbLineByDay() - 1) {
			return NULL_SELECTION;
		} else {
			int column;
			int nbColumn =
					Math.max(visualStructure.getLastColumnIndex(line) + 1, 1);
			if (nbColumn > 0) {
				if (gcPoint.x > margin) {
					// Column width with the same integer division as
					// getGCPointFromVisualStructurePoint: x = 416 with width 183 gives (416 - 50)
					// / 183 = column 2. A zero width, when appointmentSpace is smaller than the
					// column count, maps every point to column 0.
					int i = appointmentSpace / nbColumn;
					if (i > 0) {
						column = (gcPoint.x - margin) / i;
					} else {
						column = 0;
					}
				} else {
					// the point is on the margin
					column = -1;
				}
			} else {
				column = 0;
			}
			return new VsPoint(column, line);
		}
	}

	/**
	 * Tells whether the given visualStructure point is on the margin, outside
	 * of the canvas grid itself.
	 * 
	 * @param vsPoint
	 */
	protected boolean isVisualStructurePointOnMargin(VsPoint vsPoint) {
		assert vsPoint != null;
		// Column -1 is how the margin is encoded; anything lower counts as margin too.
		if (vsPoint.column <= -1) {
			return true;
		}
		return false;
	}

	protected abstract void drawForeground();

	/**
	 * Draws only in appointment mode and only when the selected line is on screen: a dashed
	 * 2-pixel rectangle at alpha 150, one line high, as wide as the margin for a margin selection,
	 * as one column otherwise, or the whole appointment space when the line reports no column. GC
	 * state is restored after.
	 */
	protected void drawSelectionCursor() {
		if (!drawSelection) {
			return;
		}
		VsPoint selection = visualStructure.getSelection();
		final Mode mode = getVisualStructure().getMode();
		if (mode == Mode.APPOINTMENT && isSelectionValid(selection)
				&& selection.line >= firstVisibleLine
				&& selection.line < firstNotVisibleLine) {
			int lastColumnIndex = visualStructure.getLastColumnIndex(selection.line);
			int height = (int) lineHeight;

			int width = appointmentSpace;
			int alpha = 150;
			if (isVisualStructurePointOnMargin(selection)) {
				width = margin;
			} else if (lastColumnIndex > -1) {
				width = appointmentSpace / (lastColumnIndex + 1);
			}
			Point gcPoint = getGCPointFromVisualStructurePoint(selection);

			final Color oldColor = gcBuffer.getForeground();
			final int oldLineStyle = gcBuffer.getLineStyle();
			final int oldLineWidth = gcBuffer.getLineWidth();
			final int oldAlpha = gcBuffer.getAlpha();

			final Color borderColor =
					selectionCursorBorderColor == null ? getColor(0, 0, 0)
							: this.selectionCursorBorderColor;
			gcBuffer.setForeground(borderColor);

			gcBuffer.setLineStyle(SWT.LINE_DASH);
			gcBuffer.setLineWidth(2);
			gcBuffer.setAlpha(alpha);

			gcBuffer.drawRectangle(gcPoint.x, gcPoint.y, width, height);

			gcBuffer.setLineStyle(oldLineStyle);
			gcBuffer.setLineWidth(oldLineWidth);
			gcBuffer.setForeground(oldColor);
			gcBuffer.setAlpha(oldAlpha);
		}
	}

	/**
	 * Column -1 is accepted because a margin selection is valid; line must be 0 or more.
	 */
	protected boolean isSelectionValid(VsPoint selection) {

		if (selection != null && selection.column >= -1 && selection.line >= 0) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("unused")
	private void drawGCSelectionDot() {
		if (!drawSelection) {
			return;
		}
		final Mode mode = getVisualStructure().getMode();
		if (mode == Mode.APPOINTMENT
				&& isSelectionValid(visualStructure.getSelection())) {
			Point gcPoint =
					getGCPointFromVisualStructurePoint(visualStructure
							.getSelection());

			final Color oldColor = gcBuffer.getForeground();
			final int oldLineWidth = gcBuffer.getLineWidth();

			final Color borderColor = getColor(255, 0, 0);
			gcBuffer.setForeground(borderColor);
			gcBuffer.setLineWidth(10);
			gcBuffer.drawPoint(gcPoint.x, gcPoint.y);
			gcBuffer.drawOval(gcPoint.x, gcPoint.y, 2, 2);
			gcBuffer.setLineWidth(oldLineWidth);
			gcBuffer.setForeground(oldColor);
		}
	}

	/**
	 * Highlights the current selection. Requires a non-null selection, since its line is read
	 * before any check. A selected appointment is redrawn, which darkens it; a selected period is
	 * painted as a darker block over the free cells it covers.
	 */
	protected void drawSelection() {
		if (!drawSelection) {
			return;
		}
		Color background = gcBuffer.getBackground();
		Color foreground = gcBuffer.getForeground();
		Font font = gcBuffer.getFont();
		VsPoint selection = visualStructure.getSelection();
		Point gcPoint = getGCPointFromVisualStructurePoint(selection);
		int lastColumnIndex = visualStructure.getLastColumnIndex(selection.line);
		final IVisualAppointment appointment = visualStructure.getSelectedAppointment();

		// A reserved appointment whose expiration time, in epoch milliseconds, is not yet past
		// hides the selection; nothing has been changed on the GC at that point, so returning
		// early needs no restore.
		if (appointment instanceof XReservedAppointment) {
			final XReservedAppointment xr = (XReservedAppointment) appointment;
			final long t = System.currentTimeMillis();
			if (xr.getTimeOfExpiration() >= t) {
				// Do not draw the selection while the reserved appointment
				// is still active
				return;
			}
		}
		XAppointmentPeriod period = visualStructure.getSelectedPeriod();
		if (selection.line < 0 || isVisualStructurePointOnMargin(selection)) {
			// no selection is drawn on the margin
			return;
		} else {
			if (appointment != null) {
				drawAppointment(appointment);
			} else if (period != null) {

				int sectionNbLine = visualStructure.getLineByAppointment(period);
				int yline = selection.line;
				int sectionEndLine = yline + sectionNbLine;
				int y2line = selection.line;

				for (int line = selection.line; line < sectionEndLine; line++) {
					XAppointmentPeriod currentOverlappingPeriod =
							visualStructure.getPeriod(line);
					if (visualStructure.getLastColumnIndex(line) == -1
							&& currentOverlappingPeriod == period) {
						y2line = line;
					} else {
						break;
					}
				}

				int y = (int) ((yline - firstVisibleLine) * (lineHeight)) + ymargin;
				int height = (int) ((y2line + 1 - yline) * (lineHeight));
				int x = gcPoint.x;
				int width;
				// With several columns, the block widens right from the selected column and left
				// from the one before it, over the columns that hold no appointment on that line.
				// Example: 4 columns of 550 / 4 = 137 pixels, selection in column 1, column 0
				// empty, column 2 taken: one step each way gives width 274 and x = 50 + 137 * 0 =
				// 50.
				if (lastColumnIndex <= 0) {
					width = appointmentSpace;
				} else {
					int nbPieces = (lastColumnIndex + 1);
					int extendRight = 0;
					int extendLeft = 0;
					for (int i = selection.column; i < nbPieces
							&& getVisualStructure().getAppointment(i,
									selection.line) == null; i++) {
						extendRight++;
					}
					for (int i = selection.column - 1; i >= 0
							&& getVisualStructure().getAppointment(i,
									selection.line) == null; i--) {
						extendLeft++;
					}
					width =
							(appointmentSpace / (nbPieces))
									* (extendLeft + extendRight);
					x =
							appointmentSpace / nbPieces
									* (selection.column - extendLeft) + margin;
				}
				Color colorBackground;
				// Closed periods are painted black with white text; open ones use the period type
				// color at 75 percent.
				if (period.isClosed()) {
					colorBackground = getColor(0, 0, 0);
				} else {
					Color periodColor = getPeriodColor(period.getAppointmentPeriodType());
					Color darkenPeriodColor = darkenColor(periodColor.getRGB());
					colorBackground = darkenPeriodColor;
				}
				Color borderColor = getColor(50, 50, 50);
				gcBuffer.setBackground(colorBackground);
				gcBuffer.setForeground(borderColor);
				gcBuffer.fillRectangle(x, y, width, height);
				// The site strip is drawn only when the block starts at the selected cell's own x,
				// that is when it did not widen to the left.
				if (period.getIdSite() != null && x == gcPoint.x) {
					XSite site =
							SitePlugin.getDefault().getSite(
									period.getIdSite());
					if (site != null && site.getColor() != null) {
						Color siteColor = getColor(site.getColor());
						gcBuffer.setBackground(siteColor);
						gcBuffer.fillRectangle(x + 1, y + 1,
								siteMarkerWidth, height - 2);
					}
				}
				if (drawBorder) {
					gcBuffer.drawRectangle(x, y, width, height);
				}
				if (drawText) {
					Color colorText = period.isClosed() ? getColor(255, 255, 255) : getColor(50, 50, 50);
					gcBuffer.setFont(fontNormal);
					gcBuffer.setForeground(colorText);
					gcBuffer.drawText(getPeriodLabelProvider().get(period),
							x + 4 + siteMarkerWidth, y + 6, true);
				}
			}
		}
		// Restores the font and colors saved at the start; this is skipped by the early returns
		// above, which change nothing.
		gcBuffer.setFont(font);
		gcBuffer.setBackground(background);
		gcBuffer.setForeground(foreground);
	}

	/**
	 * Draws a triangle pointing up near the top when content lies above the visible lines and one
	 * pointing down near the bottom when content lies below. Red means an appointment, checked
	 * only in appointment mode; yellow means only a period. Entries with a null time are ignored.
	 */
	protected void drawAppointmentOrPeriodIndicator() {
		if (!drawAppointmentOrPeriodIndicator) {
			return;
		}
		Color background = gcBuffer.getBackground();
		List<? extends IAppointment> appointments = visualStructure.getAppointments();
		IEditableDataObjectList<XAppointmentPeriod> periods = visualStructure.getAppointmentDateTemplate().getPeriods();

		// Times come from visualStructure.getTime for the first visible and first hidden line; an
		// appointment ending exactly at the first visible time does not count as above.
		int firstVisibleTime = visualStructure.getTime(firstVisibleLine);

		boolean drawBeforeAppointmentIndicator = false;
		boolean drawBeforePeriodIndicator = false;

		if (visualStructure.getMode() == Mode.APPOINTMENT) {
			for (IAppointment appointment : appointments) {
				if (appointment.getEndTime() != null && (appointment.getEndTime() < firstVisibleTime)) {
					drawBeforeAppointmentIndicator = true;
					break;
				}
			}
		}
		if (!drawBeforeAppointmentIndicator) {
			for (XAppointmentPeriod period : periods) {
				if (period.getEndTime() != null && period.getEndTime() < firstVisibleTime) {
					drawBeforePeriodIndicator = true;
					break;
				}
			}
		}
		if (drawBeforeAppointmentIndicator || drawBeforePeriodIndicator) {
			if (drawBeforeAppointmentIndicator) {
				gcBuffer.setBackground(getColor(ResourceGetter.RED_WARNING_COLOR));
			} else {
				gcBuffer.setBackground(getColor(ResourceGetter.YELLOW_WARNING_COLOR));
			}
			// Apex at y = 5 and base at y = 40, 10 pixels wide, just right of the margin shifted
			// by drawingSpaceAjustment.
			gcBuffer.fillPolygon(new int[] {
					drawingSpaceAjustment + margin + 5, 5,
					drawingSpaceAjustment + margin + 10, 40,
					drawingSpaceAjustment + margin + 0, 40 });
		}

		int firstNotVisibleTime = visualStructure.getTime(firstNotVisibleLine);
		boolean drawAfterAppointmentIndicator = false;
		boolean drawAfterPeriodIndicator = false;

		if (visualStructure.getMode() == Mode.APPOINTMENT) {
			for (IAppointment appointment : appointments) {
				// Starts at or after the first hidden line's time count as below.
				if (appointment.getStartTime() != null && (appointment.getStartTime() >= firstNotVisibleTime)) {
					drawAfterAppointmentIndicator = true;
					break;
				}
			}
		}
		if (!drawAfterAppointmentIndicator) {
			for (XAppointmentPeriod period : periods) {
				if (period.getStartTime() != null && period.getStartTime() >= firstNotVisibleTime) {
					drawAfterPeriodIndicator = true;
					break;
				}
			}
		}
		if (drawAfterAppointmentIndicator || drawAfterPeriodIndicator) {
			if (drawAfterAppointmentIndicator) {
				gcBuffer.setBackground(getColor(ResourceGetter.RED_WARNING_COLOR));
			} else {
				gcBuffer.setBackground(getColor(ResourceGetter.YELLOW_WARNING_COLOR));
			}
			// Mirror of the top triangle, with the apex 5 pixels above the bottom.
			gcBuffer.fillPolygon(new int[] {
					drawingSpaceAjustment + margin + 5, drawingSpaceY - 5,
					drawingSpaceAjustment + margin + 10, drawingSpaceY - 40,
					drawingSpaceAjustment + margin + 0, drawingSpaceY - 40 });
		}

		gcBuffer.setBackground(background);
	}

	/**
	 * Caches, per font size increment from ResourceGetter, the reduced size used for time labels
	 * so they are only measured once per setting.
	 */
	Map<Integer, Integer> mapFontSize = new HashMap<Integer, Integer>();

	protected void drawTime(int line) {
		Color colorText;
		String time;
		int activeFontSize;
		int tw;
		Color colorBorder;
		if (drawTimeText) {
			colorText = getColor(0, 0, 0);
			gcBuffer.setForeground(colorText);
			gcBuffer.setFont(fontNormal);
			time = lineNumberToTimeString(line);
			activeFontSize = ResourceGetter.getFontSizeIncrement();
			int fontSize = activeFontSize;
			// The width of "88:88" is measured at the active size and then at ever smaller sizes
			// until it fits in margin - 13 pixels (37 for a margin of 50). If the first measure
			// fits, the size one below is stored; otherwise measuring continues from two below and
			// the last measured size is stored.
			if (!mapFontSize.containsKey(new Integer(fontSize))) {
				gcBuffer.setFont(ResourceGetter.getFontNormal(fontSize));
				tw = gcBuffer.textExtent("88:88").x;
				fontSize--;
				int maxWidth =margin-13;
				while (tw - maxWidth > 0) {
					fontSize--;
					gcBuffer.setFont(ResourceGetter.getFontNormal(fontSize));
					tw = gcBuffer.textExtent("88:88").x;
				}
				mapFontSize.put(new Integer(activeFontSize), new Integer(
						fontSize));
			} else {
				fontSize =
						mapFontSize.get(new Integer(activeFontSize)).intValue();
				gcBuffer.setFont(ResourceGetter.getFontNormal(fontSize));

			}
			gcBuffer.drawText(time, 5,
					(int) ((line - firstVisibleLine) * (lineHeight)
							- (8) + ymargin), true);

			// Resets the GC to the normal font after drawing the label.
			gcBuffer.setFont(ResourceGetter.getFontNormal());
		}
		int sizeLine = 4;
		if ((line * visualStructure.getScale()) % 60 == 0) {
			sizeLine = 8;
		}
		int yLine =
				(int) ((line - firstVisibleLine)
						* (lineHeight)) + ymargin;
		colorBorder = getColor(50, 50, 50);
		gcBuffer.setForeground(colorBorder);
		gcBuffer.setLineWidth(1);
		gcBuffer.drawLine(this.margin - sizeLine, yLine, margin, yLine);
	}

	protected String lineNumberToTimeString(final int line) {
		int timeInMinute1 = line * visualStructure.getScale()
				+ visualStructure.getStartTimeMinute();
		int timeInMinute2 =
				timeInMinute1 == 1440 ? 1440 : timeInMinute1 % 1440;
		if (timeInMinute2 < 0 || timeInMinute2 > 1440) {
			return Messages.getString("TEMPS_INVALIDE");

		}
		return DateUtil.convertTimeToString(timeInMinute2,
						Character.valueOf(':'));
	}

	protected abstract void drawPeriod(int line);

	/**
	 * Uses the day background and hours colors from the session's client preferences, or white and
	 * light blue without a session. The whole area is filled and a border line drawn at x =
	 * margin; the margin fill then covers x 0 to margin - 1, leaving that line visible.
	 */
	protected void drawBackground() {

		Color backgroundColor;
		Color marginColor;
		Color background = gcBuffer.getBackground();
		Color foreground = gcBuffer.getForeground();
		int margin = this.margin;
		XSession session =
				Application.get().getGlobalInstances().getSession();
		if (session != null) {

			backgroundColor =
					getColor(session.getClientPreferences()
							.getColorDayBackground());
			marginColor =
					getColor(session.getClientPreferences().getColorDayHours());
		} else {
			backgroundColor = getColor(255, 255, 255);
			marginColor = getColor(194, 219, 245);
		}

		Color colorBorder = getColor(50, 50, 50);
		gcBuffer.setBackground(backgroundColor);
		gcBuffer.setForeground(colorBorder);
		gcBuffer.fillRectangle(0, 0, drawingSpaceX, drawingSpaceY);
		gcBuffer.drawLine(margin, 0, margin, drawingSpaceY);
		gcBuffer.setBackground(marginColor);
		gcBuffer.fillRectangle(0, 0, margin, drawingSpaceY);
		gcBuffer.setBackground(background);
		gcBuffer.setForeground(foreground);
	}

	private void drawFade(final Color colorStart, final Color colorEnd,
	        final int startX,
	        final int endX, final int startY, final int endY, final int maxX) {
		double redToAdd =
				((colorEnd.getRed() - colorStart.getRed()) / ((double) endX - startX));
		double greenToAdd =
				((colorEnd.getGreen() - colorStart.getGreen()) / ((double) endX - startX));
		double blueToAdd =
				((colorEnd.getBlue() - colorStart.getBlue()) / ((double) endX - startX));

		double red = colorStart.getRed();
		double green = colorStart.getGreen();
		double blue = colorStart.getBlue();

		Color tempColor;

		Color foreground = gcBuffer.getForeground();

		for (int i = startX; i < endX && i < maxX; i++) {
			red += redToAdd;
			green += greenToAdd;
			blue += blueToAdd;
			tempColor = getColor((int) red, (int) green, (int) blue);
			gcBuffer.setForeground(tempColor);
			gcBuffer.drawLine(i, startY, i, endY);
		}
		gcBuffer.setForeground(foreground);
	}

	/**
	 * Scales each channel to 75 percent with truncation: (200, 100, 40) becomes (150, 75, 30).
	 */
	protected Color darkenColor(final RGB colorToFade) {
		return getColor((int) (colorToFade.red * 0.75),
				(int) (colorToFade.green * 0.75),
				(int) (colorToFade.blue * 0.75));
	}

	/**
	 * Visual utility function that will split a string into several lines,
	 * respecting words boundaries, and respecting the bounds passed as
	 * argument.
	 * 
	 * @param text
	 *            The text to modify.
	 * @param width
	 *            Container width whithin which the text must be split.
	 * @param height
	 *            Container height whithin which the text must be split. If -1,
	 *            height won't be considered.
	 * @return String The computed string, never null.
	 */
	protected final String formatTextForBounds(String text,
			final int width, final int height) {
		// A null text is rejected with an exception naming the parameter; an empty text is
		// returned as is.
		if (text == null) {
			throw new NullPointerException("text");
		}
		if (text.isEmpty()) {
			return text;
		}
		// Carriage returns are turned into NUL characters, not removed.
		text = text.replace('\r', (char) 0);
		// Words are split on single spaces; a word may still contain newlines, handled in the
		// second branch.
		String[] words = text.split(" ");
		JoinList lineList = new JoinList(String.valueOf('\n'));
		String line2 = "";
		for (String word : words) {
			String[] split = word.split(String.valueOf('\n'));
			// A word without newlines is appended to the current line if the result measures less
			// than width - 2 pixels; otherwise the current line is closed and the word starts a
			// new one. A word longer than the width is never broken, and when the very first word
			// does not fit an empty line is emitted before it.
			if (split.length == 1) {
				StringBuilder line = new StringBuilder();
				if (line2.isEmpty()) {
					line.append(word);
				} else {
					line.append(line2).append(" ").append(word);
				}
				boolean doFit =
						gcBuffer.textExtent(line.toString()).x < (width - 2);
				/*
				 * If the word we want to add fits, we add it and continue.
				 */
				if (doFit) {
					line2 = line.toString();
				} else {
					lineList.add(line2);
					line2 = word;
				}
			} else if (split.length > 1) {
				StringBuilder line = new StringBuilder();
				if (line2.isEmpty()) {
					line.append(split[0]);
				} else {
					line.append(line2).append(" ").append(split[0]);
				}
				boolean doFit = gcBuffer.textExtent(line.toString()).x < (width - 2);
				/*
				 * If the first part fits, it completes the current line.
				 */
				if (doFit) {
					lineList.add(line.toString());
				} else {
					lineList.add(line2);
					lineList.add(split[0]);
				}
				for (int i = 1; i < split.length - 1; i++) {
					lineList.add(split[i]);
				}
				line2 = split[split.length - 1];
			}
		}
		lineList.add(line2);
		boolean removedTextToFitHeight = false;
		// With a height of -1 all lines are kept; otherwise lines are removed from the end until
		// the joined text fits the height, and " ..." is appended to show the cut.
		if (height != -1) {
			while (lineList.size() > 0 && (gcBuffer.textExtent(lineList.toString()).y > height)) {
				lineList.removeLastAdded();
				removedTextToFitHeight = true;
			}
		}
		String result = lineList.toString();
		if (removedTextToFitHeight) {
			result += " ...";
		}
		return result;
	}

	/**
	 * Collects appointments and unexpired reserved appointments near the visible range, sorts them
	 * and draws each one.
	 */
	protected void drawAppointments() {
		if (visualStructure == null) {
			return;
		}
		if (visualStructure.getAppointmentDate() == null) {
			return;
		}
		List<Data> datas = new ArrayList<Data>();
		for (IAppointment appointment : visualStructure.getAppointments()) {
			VsPoint vsPoint = visualStructure.getPoint(appointment);
			int startLine = vsPoint.line;
			final int endLine =
					startLine + visualStructure.getHeight(appointment) - 1;
			// Kept when the start line lies within one line of the visible range, or when the
			// appointment starts above and reaches into it. Example: first visible 12, first
			// hidden 21, start 8 with height 6 gives end 13, which is at least 11, and 8 is before
			// 21, so it is drawn.
			if ((startLine >= firstVisibleLine - 1 && startLine <= firstNotVisibleLine + 1) || (endLine >= firstVisibleLine - 1 && startLine < firstNotVisibleLine)) {
				datas.add(new Data(appointment, vsPoint, visualStructure.getLastColumnIndex(startLine)));
			}
		}
		List<XReservedAppointment> reservedAppts =
				visualStructure.getReserverdAppointments();
		for (XReservedAppointment xr : reservedAppts) {
			final long t = System.currentTimeMillis();
			// Reservations whose expiration time in milliseconds is already past are not drawn.
			if (xr.getTimeOfExpiration() < t) {
				continue;
			}
			VsPoint vsPoint = visualStructure.getPoint(xr);
			int startLine = vsPoint.line;
			final int endLine =
					startLine + visualStructure.getHeight(xr) - 1;
			if ((startLine >= firstVisibleLine - 1 && startLine <= firstNotVisibleLine + 1)
			        || (endLine >= firstVisibleLine - 1 && startLine < firstNotVisibleLine)) {
				datas.add(new Data(xr, vsPoint, visualStructure.getLastColumnIndex(startLine)));
			}
		}

		// Sorted by column, then by line, so drawing goes left to right and top to bottom within a
		// column; later entries paint over earlier ones where they overlap.
		Collections.sort(datas, new Comparator<Data>() {
			@Override
			public int compare(Data source, Data other) {
				final int column = source.vsPoint.column - other.vsPoint.column;
				if (column == 0) {
					return source.vsPoint.line - other.vsPoint.line;
				}
				return column;
			}
		});
		for (Data data : datas) {
			try {
				drawAppointment(data.appointment);
			} catch (final RuntimeException e) {
				e.printStackTrace();
				logger.log(Level.SEVERE, "Failed to draw appointment "
						+ data.appointment, e);
				throw e;
			}
		}
	}

	/**
	 * Pairs an appointment with its grid point for sorting; lastColumnIndex is only shown by
	 * toString.
	 */
	private static final class Data {
		final IVisualAppointment appointment;
		final int lastColumnIndex;
		final VsPoint vsPoint;

		public Data(IVisualAppointment appointment, VsPoint vsPoint, int lastColumnIndex) {
			super();
			this.appointment = appointment;
			this.vsPoint = vsPoint;
			this.lastColumnIndex = lastColumnIndex;
		}

		@Override
		public String toString() {
			return String.format("vsPoint:%s, lastColumnIndex:%d, %s",
					vsPoint, lastColumnIndex, appointment);
		}
	}

	/**
	 * Draws one appointment or reservation cell: fill, border, label, site strip, deleted cross
	 * and replacement mark. GC colors and font are restored at the end.
	 */
	private void drawAppointment(final IVisualAppointment appointment) {
		Color appointmentColor;
		Color colorBorder;

		Color background = gcBuffer.getBackground();
		Color foreground = gcBuffer.getForeground();
		Font font = gcBuffer.getFont();
		int dim = 3;

		VsPoint vsPoint = visualStructure.getPoint(appointment);
		// The cell width is the appointment space divided by its start line's column count, at
		// least 1; the height is its line count times lineHeight.
		int nbColumn = Math.max(visualStructure.getLastColumnIndex(vsPoint.line) + 1, 1);

		boolean selected = appointment == visualStructure.getSelectedAppointment();

		Point gcPoint = getGCPointFromVisualStructurePoint(vsPoint);
		// A margin point maps to x = 0, so the cell is moved to start at the margin instead.
		if (gcPoint.x == 0) {
			gcPoint.x = margin;
		}

		int width = appointmentSpace / nbColumn;
		int height = (int) (visualStructure.getHeight(appointment) * (lineHeight));
		int xMax = 0;
		// Tested before XReservedAppointment, so an object that is both is drawn as an
		// appointment.
		if (appointment instanceof IAppointment) {
			// Filled with the color of the appointment's status, darkened when it is selected and
			// selection drawing is on.
			appointmentColor = getColor(AppointmentPlugin.getDefault().getColorByStatus(((IAppointment) appointment).getStatus()));
			if (drawSelection && selected) {
				Color darkenAppointmentColor =
						darkenColor(appointmentColor.getRGB());
				gcBuffer.setBackground(darkenAppointmentColor);
				gcBuffer.fillRectangle(gcPoint.x, gcPoint.y, width, height);
			} else {
				gcBuffer.setBackground(appointmentColor);
				gcBuffer.fillRectangle(gcPoint.x, gcPoint.y, width, height);
			}
			// The hook draws the right-side boxes and icons and returns the right limit for the
			// label; subtracting x turns it into the width available for the text.
			xMax = drawAppointmentMoveHook(selected, (IAppointment) appointment, gcPoint.x, gcPoint.y, width, height);
			xMax -= gcPoint.x;
		} else if (appointment instanceof XReservedAppointment) {
			appointmentColor = getColor(255,150,150);
			gcBuffer.setBackground(appointmentColor);
			// Reservations are filled in pink, inset by dim: 6 pixels on the left, 3 on the right
			// and 3 at top and bottom.
			gcBuffer.fillRectangle(gcPoint.x + dim * 2, gcPoint.y + dim, width - dim * 3, height - dim * 2);
			xMax -= gcPoint.x;
		}
		if (drawBorder) {
			colorBorder = getColor(50, 50, 50);
			gcBuffer.setForeground(colorBorder);
			// The outline is followed by a light line just inside the bottom edge, which separates
			// stacked cells.
			gcBuffer.drawRectangle(gcPoint.x, gcPoint.y, width, height);

			// Light line at the bottom of the appointment
			Color colorWhitish = getColor(225, 225, 225);
			gcBuffer.setForeground(colorWhitish);
			gcBuffer.drawLine(gcPoint.x + 1, gcPoint.y + height - 1, gcPoint.x + width
					- 2, gcPoint.y + height - 1);
		}
		if (appointment instanceof IAppointment) {
			IAppointment appt = (IAppointment) appointment;
			Color colorText = getColor(0, 0, 0);
			gcBuffer.setForeground(colorText);
			// The label is wrapped to the width left of the boxes and icons and to the cell
			// height; DRAW_DELIMITER makes the inserted newlines start new lines.
			gcBuffer.drawText(this.formatTextForBounds(appointmentLabelProvider.get(appt), xMax, height),
					gcPoint.x + 3 + siteMarkerWidth,
					gcPoint.y + 1, 
					SWT.DRAW_DELIMITER | SWT.DRAW_TRANSPARENT);

			// The site strip is painted after the text, covering its first pixels at the left
			// edge.
			if (appt.getSite() != null) {
				XSite site =
						SitePlugin.getDefault().getSite(
								appt.getSite());
				if (site != null && site.getColor() != null) {
					Color background2 = gcBuffer.getBackground();
					Color siteColor = getColor(site.getColor());
					gcBuffer.setBackground(siteColor);
					gcBuffer.fillRectangle(gcPoint.x + 1, gcPoint.y + 1,
							siteMarkerWidth, height - 2);
					gcBuffer.setBackground(background2);
				}
			}
			// Deleted appointments get a red cross from corner to corner.
			if (Boolean.TRUE.equals(appt.getIsDeleted())) {
				int lineWidth = gcBuffer.getLineWidth();
				gcBuffer.setForeground(getColor(255, 0, 0));
				gcBuffer.setLineWidth(1);
				gcBuffer.drawLine(gcPoint.x, gcPoint.y, gcPoint.x + width, gcPoint.y + height);
				gcBuffer.drawLine(gcPoint.x, gcPoint.y + height, gcPoint.x + width, gcPoint.y);
				gcBuffer.setLineWidth(lineWidth);
			}
			// Marks with a red bold "R" at the bottom right, clear of the 15-pixel boxes, any
			// appointment whose professionals include neither the day's professional as main nor
			// as one of its list. The day's professional and the professional set must be non-null
			// here.
			if (drawReplacement) {
				Integer xdateProf =
						getVisualStructure().getAppointmentDate()
								.getProfessional();
				Integer appointmentProf = appointment.getIdProfessional();
				Set<Integer> appointmentProfs = appt.getIdProfessionals();
				if (!xdateProf.equals(appointmentProf)
						&& !appointmentProfs.contains(xdateProf)) {
					gcBuffer.setFont(ResourceGetter.getFontBold(5));
					gcBuffer.setForeground(getColor(255, 0, 0));
					String text = "R";
					Point size = gcBuffer.textExtent(text);
					gcBuffer.drawText(text, gcPoint.x + width - size.x - 15, gcPoint.y + height - size.y);
				}
			}
		} else if (appointment instanceof XReservedAppointment) {
			XReservedAppointment appt = (XReservedAppointment) appointment;
			Color colorText = getColor(0, 0, 0);
			gcBuffer.setForeground(colorText);
			gcBuffer.drawText(this.formatTextForBounds(appt.toString(), xMax, height),
					gcPoint.x + 3 + siteMarkerWidth + dim * 2,
					gcPoint.y + 1 + dim, 
					SWT.DRAW_DELIMITER | SWT.DRAW_TRANSPARENT); 
		}
		gcBuffer.setBackground(background);
		gcBuffer.setForeground(foreground);
		gcBuffer.setFont(font);
	}

	/**
	 * A null type gives near-white; otherwise the type's color from the plugin.
	 */
	protected Color getPeriodColor(Integer type) {
		if (type == null) {
			return getColor(250, 250, 250);
		}
		return getColor(getPeriodType(type).getColor());
	}

	/**
	 * Also resizes the scroll bar to the number of lines of the day, or to 1 when the structure is
	 * null or unusable; a disposed scroll bar is left alone. It does not trigger a redraw.
	 */
	public void setVisualStructure(AppointmentVisualStructure visualStructure) {
		Log.log(logger, "BaseDrawer.setVisualStructure",
		        new String[] { "visualStructure" }, new Object[] { visualStructure });
		this.visualStructure = visualStructure;
		if (scroll == null || scroll.isDisposed()) {
			return;
		}
		if (visualStructure == null || !visualStructure.isUsable()) {
			scroll.setMaximum(1);
			return;
		}
		if (scroll.getMaximum() != visualStructure.getNbLineByDay()) {
			scroll.setMaximum(visualStructure.getNbLineByDay());
		}
	}

	public AppointmentVisualStructure getVisualStructure() {
		return visualStructure;
	}

	/**
	 * Only the next paint uses the new canvas.
	 */
	public void setCanvasToDrawOn(Canvas canvas) {
		this.canvas = canvas;
	}

	protected Color getColor(final int red, final int green,
	        final int blue) {
		return getColor(new RGB(red, green, blue));
	}

	/**
	 * The array must hold at least three values: red, green, blue.
	 */
	protected Color getColor(final int[] colors) {
		return getColor(new RGB(colors[0], colors[1], colors[2]));
	}

	/**
	 * Cached colors that were disposed elsewhere are fetched again and replace the stale entry.
	 */
	protected Color getColor(RGB rgb) {
		Color color = colors.get(rgb);
		if (color == null || color.isDisposed()) {
			color = ResourceGetter.getColor(rgb);
			colors.put(rgb, color);
		}
		return color;
	}
	/**
	 * Releases the cached colors, both cursors and the normal font, then stops listening for font
	 * changes; the drawer should not paint afterwards.
	 */
	public void dispose() {
		for (final Color color : colors.values()) {
			ResourceGetter.dispose(color);
		}
		ResourceGetter.dispose(CURSOR_MOVE);
		ResourceGetter.dispose(CURSOR_RESIZE);
		ResourceGetter.dispose(fontNormal);
		ResourceGetter.removeListener(this);
	}

	protected abstract void drawPeriodMoveHook(XAppointmentPeriod period, int x, int y,
			int width, int height);

	/**
	 * Draws a 15-pixel column at the right edge of the cell, its top half in the patient status
	 * color and its bottom half in the appointment type color, both darkened when selected, then
	 * the icons to its left. Returns the x where the label must stop: x 50 and width 183 give 233
	 * - 15 = 218 without icons, or 203 - 15 = 188 with one icon.
	 */
	protected int drawAppointmentMoveHook(final boolean selected, IAppointment appointment,
			final int x, final int y, final int width, final int height) {

		int x2 = x + width;
		Color beforeBackground = gcBuffer.getBackground();
		Color beforeForeground = gcBuffer.getForeground();

		Color borderColor = getColor(0, 0, 0);

		Color patientStatusColor =
				getColor(AppointmentPlugin.getDefault()
						.getColorByPatientStatus(appointment.getPatientStatus()));
		Color apointmentTypeColor = getColorByAppointmentType(appointment);
		if (selected) {
			patientStatusColor = darkenColor(patientStatusColor.getRGB());
			apointmentTypeColor = darkenColor(apointmentTypeColor.getRGB());
		}

		int rectWidth = 15;

		gcBuffer.setForeground(borderColor);
		gcBuffer.setBackground(patientStatusColor);
		gcBuffer.drawRectangle(x + width - rectWidth, y, rectWidth, height / 2);
		gcBuffer.fillRectangle(x + width - rectWidth + 1, y + 1, rectWidth - 1,
				height / 2);
		gcBuffer.setForeground(borderColor);
		gcBuffer.setBackground(apointmentTypeColor);
		gcBuffer.drawRectangle(x + width - rectWidth, y + height / 2, rectWidth,
				height / 2);
		gcBuffer.fillRectangle(x + width - rectWidth + 1, y + 1 + height / 2,
				rectWidth - 1, height / 2);

		// ThermometerDrawer skips the icons, so its limit stays x + width before removing the box
		// column.
		if (!(this instanceof ThermometerDrawer)) {
			// icons are not drawn for the thermometer
			x2 = drawIcons(selected, appointment, x, y, width, height);
		}

		x2 -= rectWidth;

		gcBuffer.setForeground(beforeForeground);
		gcBuffer.setBackground(beforeBackground);
		return x2;
	}

	/**
	 * Icons are drawn only for saved appointments (non-null id) while a session exists. They are
	 * laid right to left: each moves x2 left by 30 pixels and is drawn 15 pixels further left, and
	 * the new x2 is returned.
	 */
	private int drawIcons(final boolean selected, IAppointment appointment, final int x, final int y, final int width,
			final int height) {
		int x2 = x + width;
		final int iconWidth = 30;
		final int marginx = 15;
		if (appointment.getId() != null) {
			final XSession session =
					Application.get().getGlobalInstances().getSession();
			if (session != null) {

				final List<Image> icons = new ArrayList<Image>(3);

				// The billing icon needs drawIcons, the BILLING_QC right, exactly one
				// professional, and that professional having a non-empty agency number.
				if (drawIcons) {
					if (Application.get().getGlobalInstances().hasRight(XRight.BILLING_QC)
							&& appointment.getIdProfessionals().size() == 1) {
					    final XBaseProfessionnal presentProfessional =
								PersonUiPlugin.getDefault().getBaseProfessionnal(
										appointment.getIdProfessional());
						if (org.apache.commons.lang3.StringUtils.isNotEmpty(presentProfessional.noAgenceRamq)) {
							icons.add(imageFacturation);
						}
					}
				}
				// The scanned icon does not depend on drawIcons: it appears when the single
				// patient is scanned, or when every one of several patients is; the loop stops at
				// the first that is not.
				final List<? extends IPatient> patients =
				        appointment.getPatientsOrAdhoc(Application.get()
				                .getGsonProcessor());
				if (patients.size() == 1) {
					if (Boolean.TRUE.equals(patients.get(0).getIsScanned())) {
						icons.add(imageScanned);
					}
				} else if (patients.size() > 1) {
					boolean allScanned = true;
					for (int i = 0; i < patients.size() && allScanned; i++) {
						allScanned =
								Boolean.TRUE.equals(
										patients.get(i).getIsScanned())
										&& allScanned;
					}
					if (allScanned) {
						icons.add(imageScanned);
					}

				}
				for (final Image icon : icons) {
					x2 -= iconWidth;
					gcBuffer.drawImage(icon, x2 - marginx, y + 2);
				}
			}
		}
		return x2;
	}

	/**
	 * Builds the day message from the date's own message and the message for all, joined by " / "
	 * when both are set, and adds a replacement line on a new line when another professional
	 * replaces the day's professional. The text is drawn in white, centred in a red-orange box
	 * along the bottom of the appointment area.
	 */
	protected void drawMessageBox() {
		String text = "";
		XBaseAppointmentDate xdate = visualStructure.getBaseAppointmentDate();
		if (xdate != null) {
			text = xdate.getMessage();
			String text2 = xdate.getMessageAll();
			text =
					org.apache.commons.lang3.StringUtils.isBlank(text) ? text2
							: text
									+ (org.apache.commons.lang3.StringUtils
											.isBlank(text2) ? "" : " / "
											+ text2);
		}
		XAppointmentDate xdate2 = visualStructure.getAppointmentDate();
		if (xdate2 != null && xdate2.getProfessional() != null) {
			XBaseProfessionnal prof =
					PersonUiPlugin.getDefault().getWhoReplaceProf(xdate2.getProfessional(), xdate2.getDate());
			if (prof != null) {
				String text2 = "Remplacé par " + prof.getName();
				text =
						org.apache.commons.lang3.StringUtils.isBlank(text) ? text2
								: text + " \n " + text2;
			}
		}

		if (org.apache.commons.lang3.StringUtils.isNotBlank(text)) {

			/*
			 * Remove the last \n to ensure the last part of the text will
			 * appear in the formatTextForBounds(...)
			 */
			text = org.apache.commons.lang3.StringUtils.removeEnd(text.trim(), String.valueOf('\n'));

			Color foreground = gcBuffer.getForeground();
			Color background = gcBuffer.getBackground();

			gcBuffer.setForeground(getColor(0, 0, 0));
			gcBuffer.setBackground(getColor(255, 25, 0));

			// Example: a 600-pixel width with margin 50 gives a 550-pixel box; text is wrapped to
			// 534 pixels with no height limit, and a 30-pixel text makes the box 40 high starting
			// at 550 - 40 = 510.
			int rwidth = drawingSpaceX - margin;
			text = formatTextForBounds(text, rwidth - 16, -1);

			Point textSize =
					gcBuffer.textExtent(text,
							SWT.DRAW_DELIMITER | SWT.DRAW_TRANSPARENT);

			int rheight = textSize.y + 10;
			int ry1 = drawingSpaceY - rheight;
			int rx1 = margin;

			gcBuffer.drawRectangle(rx1, ry1, rwidth, rheight);
			gcBuffer.fillRectangle(rx1, ry1, rwidth + 1, rheight + 1);

			// The text is centred in the box and then shifted 7 pixels right.
			int tx1 = rx1 + 7 + (rwidth / 2) - (textSize.x / 2);
			int ty1 = ry1 + 5;

			gcBuffer.setForeground(getColor(255, 255, 255));
			gcBuffer.drawText(text, tx1, ty1, SWT.DRAW_DELIMITER
					| SWT.DRAW_TRANSPARENT);

			gcBuffer.setForeground(foreground);
			gcBuffer.setBackground(background);
		}
	}
	/**
	 * A null type id gives a null type, and the plugin chooses the color for it.
	 */
	private Color getColorByAppointmentType(final IAppointment appointment) {
		XAppointmentType type =
				getAppointmentType(appointment.getTypeAppointment());
		return getColor(AppointmentPlugin.getDefault().getColorByAppointmentType(type));
	}

	public abstract void setFocus(boolean focus);

	public abstract void setSelection(int line, int column);
	public abstract Cursor getCursorForMouseLocation(int x, int y);

	public abstract boolean resizeTo(final int x, final int y);

	public abstract boolean moveTo(int x, int y);

	/**
	 * @return the drawer's canvas.
	 */
	protected Canvas getCanvas() {
		return canvas;
	}

	public ScrollBar getScroll() {
		return scroll;
	}

	/**
	 * The appointment height is the line height truncated to whole pixels.
	 */
	public int getAppointmentHeight() {
		return (int) lineHeight;
	}

	public void setAppointmentHeight(final int appointmentHeight) {
		this.lineHeight = appointmentHeight;
	}

	/**
	 * Only schedules a repaint; a missing or disposed canvas is ignored.
	 */
	public void redraw() {
		if (canvas != null && !canvas.isDisposed()) {
			canvas.redraw();
		}

	}

	public ProviderAR<XAppointmentPeriod, String> getPeriodLabelProvider() {
		return periodLabelProvider;
	}

	public void setPeriodLabelProvider(
			final ProviderAR<XAppointmentPeriod, String> periodLabelProvider) {
		this.periodLabelProvider = periodLabelProvider;
	}

	public ProviderAR<IAppointment, String> getAppointmentLabelProvider() {
		return appointmentLabelProvider;
	}

	public void setAppointmentLabelProvider(
			final ProviderAR<IAppointment, String> appointmentLabelProvider) {
		this.appointmentLabelProvider = appointmentLabelProvider;
	}

	/**
	 * Event describing what is selected, with the drawer as its source; doit starts true and is
	 * carried over by the copy constructor.
	 */
	public class SelectionEventWrapper extends EventObject {

		private static final long serialVersionUID = 7497267779632490726L;

		IAppointment selectedAppointment;

		XAppointmentPeriod selectedPeriod;

		XAppointmentDateTemplate selectedDateTemplate;

		XAppointmentDate selectedDate;

		int startTime;

		int endTime;

		boolean doit = true;

		public SelectionEventWrapper(IAppointment selectedAppointment,
				XAppointmentPeriod selectedPeriod,
				XAppointmentDateTemplate selectedDateTemplate,
				XAppointmentDate selectedDate, int startTime, int endTime) {
			super(BaseDrawer.this);
			this.selectedAppointment = selectedAppointment;
			this.selectedPeriod = selectedPeriod;
			this.selectedDateTemplate = selectedDateTemplate;
			this.selectedDate = selectedDate;
			this.startTime = startTime;
			this.endTime = endTime;
		}

		public SelectionEventWrapper(SelectionEventWrapper event) {
			super(BaseDrawer.this);
			this.doit = event.doit;
			this.selectedAppointment = event.selectedAppointment;
			this.selectedPeriod = event.selectedPeriod;
			this.selectedDateTemplate = event.selectedDateTemplate;
			this.selectedDate = event.selectedDate;
			this.startTime = event.startTime;
			this.endTime = event.endTime;
		}

	}

	public boolean isDrawSelection() {
		return drawSelection;
	}

	public void setDrawSelection(final boolean drawSelection) {
		this.drawSelection = drawSelection;
	}

	public int getMargin() {
		return margin;
	}

	public int getAppointmentSpace() {
		return appointmentSpace;
	}

	/**
	 * Both cursor setters also repaint so the new color shows at once.
	 */
	public void setSelectionCursorBlack() {
		this.selectionCursorBorderColor = getColor(0, 0, 0);
		redraw();
	}

	public void setSelectionCursorRed() {
		this.selectionCursorBorderColor = getColor(255, 0, 0);
		redraw();
	}

	public int getDrawingSpaceX() {
		return drawingSpaceX;
	}

	/**
	 * Overwritten by the next drawControl, which recomputes it from the canvas.
	 */
	public void setDrawingSpaceX(int drawingSpaceX) {
		this.drawingSpaceX = drawingSpaceX;
	}

	public int getDrawingSpaceY() {
		return drawingSpaceY;
	}

	public void setDrawingSpaceY(int drawingSpaceY) {
		this.drawingSpaceY = drawingSpaceY;
	}

	public int getDrawingSpaceAjustment() {
		return drawingSpaceAjustment;
	}

	public void setDrawingSpaceAjustment(int drawingSpaceAjustment) {
		this.drawingSpaceAjustment = drawingSpaceAjustment;
	}

	public boolean isDrawBorder() {
		return drawBorder;
	}

	public void setDrawBorder(boolean drawBorder) {
		this.drawBorder = drawBorder;
	}

	public boolean isDrawText() {
		return drawText;
	}

	public void setDrawText(boolean drawText) {
		this.drawText = drawText;
	}

	public boolean isDrawMarker() {
		return drawMarker;
	}

	public void setDrawMarker(boolean drawMarker) {
		this.drawMarker = drawMarker;
	}

	public boolean isDrawReplacement() {
		return drawReplacement;
	}

	public void setDrawReplacement(boolean drawReplacement) {
		this.drawReplacement = drawReplacement;
	}

	public boolean isDrawGroup() {
		return drawGroup;
	}

	public void setDrawGroup(boolean drawGroup) {
		this.drawGroup = drawGroup;
	}

	public boolean isDrawTimeText() {
		return drawTimeText;
	}

	public void setDrawTimeText(boolean drawTimeText) {
		this.drawTimeText = drawTimeText;
	}

	/**
	 * Takes effect on the next paint, moving where appointments start and how wide they are.
	 */
	public void setMargin(int margin) {
		this.margin = margin;
	}

	public boolean isDrawIcons() {
		return drawIcons;
	}

	public void setDrawIcons(final boolean drawIcons) {
		this.drawIcons = drawIcons;
	}

	/**
	 * Called by ResourceGetter after a font change; the canvas must be set, and nothing happens
	 * once it is disposed.
	 */
	public void refreshFont() {
		if (!canvas.isDisposed()) {
			fontNormal = ResourceGetter.getFontNormal();
			redraw();
		}
	}
}

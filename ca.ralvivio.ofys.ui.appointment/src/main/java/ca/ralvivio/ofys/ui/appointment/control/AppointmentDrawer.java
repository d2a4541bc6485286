/*
 * Maps mouse positions to appointment-grid actions and paints period blocks, using BaseDrawer's
 * shared geometry (margin, ymargin, lineHeight, firstVisibleLine, appointmentSpace) and its
 * visualStructure. The cursor shows resize near a line border on an appointment's last line, and
 * move near the right edge in the upper half of its first line. resizeTo and moveTo act on the
 * selected appointment only when the pointer reaches a new line or grid point, which the two
 * fields remember, so repeated drag events inside one cell do nothing. drawPeriod paints one block
 * per default-length section of a period.
 */
package ca.ralvivio.ofys.ui.appointment.control;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IVisualAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriod;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.site.SitePlugin;
import ca.ralvivio.util1.RangeNotation;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.ScrollBar;

@SuppressWarnings("unchecked")
public class AppointmentDrawer extends BaseDrawer {

	/**
	 * Last grid point moveTo acted on; a move is attempted only when the pointer's point differs
	 * from it.
	 */
	private AppointmentVisualStructure.VsPoint oldMoveToVsPoint;
	/**
	 * Last line resizeTo acted on; a resize is attempted only when the computed line changes.
	 */
	private int oldResizeLine;

	public AppointmentDrawer(Canvas canvas, ScrollBar scroll) {
		super(canvas, scroll);
	}

	@Override
	public void setSelection(int x, int y) {
		if(visualStructure != null && visualStructure.isUsable()) {
			AppointmentVisualStructure.VsPoint vsPoint = getVSPointFromGCPoint(new Point(x,y));

			// Selection changes only when the point differs from the current selection.
			if(!visualStructure.getSelection().equals(vsPoint)) {
				visualStructure.setSelection(vsPoint);
			}
		}
	}

	@Override
	public void setFocus(boolean focus) {
		this.focus = focus;
	}

	@Override
	public Cursor getCursorForMouseLocation(int x, int y) {
		Cursor cursor = null;
		if(firstDrawOccured && visualStructure != null && visualStructure.isUsable()) {
			y -= ymargin;
			// Subtracting borderSelectionMargin maps a point just below a border to the line above
			// it; with lineHeight 20, margin 3, firstVisibleLine 10 and y 61, the line is 58/20 +
			// 10 = 12, the line whose bottom edge is at that border.
			int line = (int)((y - borderSelectionMargin) / lineHeight + firstVisibleLine);
			// Border zone: within borderSelectionMargin of the top or bottom of a line.
			if((y % lineHeight < borderSelectionMargin) || (y % lineHeight > lineHeight - borderSelectionMargin)) {
				if(line < visualStructure.getNbLineByDay() && line > -1) {
					int lastColumnIndex = visualStructure.getLastColumnIndex(line);
					if(lastColumnIndex > -1) {
						// Column width is the appointment space split across the line's columns;
						// with appointmentSpace 300, lastColumnIndex 2 and x - margin = 250, width
						// is 100 and column is 2. A zero width falls back to column 1.
						int t = appointmentSpace / (lastColumnIndex + 1);
						int column = t == 0 ? 1 : (x - margin) / t;
						IVisualAppointment appointment = visualStructure.getAppointment(column, line);
						// Resize is offered only for a real IAppointment whose last line (start
						// line + height - 1) is this line.
						if(appointment != null && appointment instanceof IAppointment && visualStructure.getLine(appointment) + visualStructure.getHeight(appointment) - 1 == line) {
							cursor = CURSOR_RESIZE;
						}
					}
				}
			} else if(y % lineHeight < lineHeight / 2) {
				if(line < visualStructure.getNbLineByDay()) {
					int lastColumnIndex = visualStructure.getLastColumnIndex(line);
					if(lastColumnIndex > -1) {
						int columnWidth = appointmentSpace / (lastColumnIndex + 1);
						int column = columnWidth == 0 ? 1 : (x - margin) / columnWidth;
						columnWidth = appointmentSpace / (lastColumnIndex + 1);
						int appointmentRightBorderX = margin + (columnWidth * (column + 1));
						int RESIZING_MARGIN = 10;

						// Move is offered only within 10 pixels left of the column's right edge;
						// for column 2 of width 100 that is x from margin + 290 to margin + 300,
						// and only on the appointment's first line.
						if(RangeNotation.CLOSED.inRange(x, appointmentRightBorderX - RESIZING_MARGIN, appointmentRightBorderX)) {
							IVisualAppointment appointment = visualStructure.getAppointment(column, line);
							if(appointment != null && appointment instanceof IAppointment && visualStructure.getLine(appointment) == line) {
								cursor = CURSOR_MOVE;
							}
						}
					}
				}
			}
		}
		return cursor;
	}
	@Override
	public boolean resizeTo(int x, int y) {
		boolean resized = false;
		if(visualStructure != null && visualStructure.isUsable()) {
			y -= ymargin;
			if((y % lineHeight < borderSelectionMargin) || (y % lineHeight > lineHeight - borderSelectionMargin)) {
				// Adding 16 pulls border points toward the next line; with lineHeight 20, both y
				// 39 and y 41 give (y + 16) / 20 = 2, so either side of the border at 40 resizes
				// to the same line.
				final int RESIZING_MARGIN = 16;
				int line = (int)((y + RESIZING_MARGIN) / lineHeight + firstVisibleLine);
				if(line != oldResizeLine) {
					oldResizeLine = line;
					IVisualAppointment appointment = visualStructure.getSelectedAppointment();
					if(appointment != null) {
						resized = visualStructure.resize(appointment, line);
					}
				}
			}
		}
		return resized;
	}
	@Override
	public boolean moveTo(int x, int y) {
		boolean moved = false;
		if(visualStructure != null && visualStructure.isUsable()) {
			// Only the upper half of a line starts a move; the point's line becomes the selected
			// appointment's new line.
			if(y % lineHeight  < lineHeight / 2) {
				AppointmentVisualStructure.VsPoint vsPoint = getVSPointFromGCPoint(new Point(x, y));

				if(!vsPoint.equals(oldMoveToVsPoint)) {
					oldMoveToVsPoint = vsPoint;

					IVisualAppointment selectedAppointment = visualStructure.getSelectedAppointment();
					if(selectedAppointment != null) {
						moved = visualStructure.move(selectedAppointment, oldMoveToVsPoint.line);
					}
				}
			}
		}
		return moved;
	}

	@Override
	protected void drawPeriodMoveHook(XAppointmentPeriod period, int x, int y, int width, int height) {

	}

	@Override
	protected void drawForeground() {

	}

	@Override
	protected void drawPeriod(int line) {
		XAppointmentPeriod period = visualStructure.getPeriod(line);
		if(period != null) {
			int startLine = visualStructure.getLine(period);
			int periodSectionHeight = period.getDefaultLength() / visualStructure.getScale();
			// Same as (line - startLine) % periodSectionHeight == 0.
			if(!((line - startLine) % periodSectionHeight != 0)) {
				// GC colors and font are saved here and restored at the end so later drawing on
				// the shared buffer is unaffected.
				Color background = gcBuffer.getBackground();
				Color foreground = gcBuffer.getForeground();
				Font font = gcBuffer.getFont();


				int x = margin;
				int y = (int) ((line - firstVisibleLine) * lineHeight) + ymargin;
				int width = appointmentSpace;
				int height = ((int)lineHeight) * periodSectionHeight;

				Color colorTypePeriod;
				// Closed periods are dark grey with white text; open ones take the color of their
				// period type.
				if(period.isClosed()) {
					colorTypePeriod = getColor(75, 75, 75);
				} else
					colorTypePeriod = getPeriodColor(period.getAppointmentPeriodType());

				gcBuffer.setBackground(colorTypePeriod);
				gcBuffer.fillRectangle(x, y, width, height);

				// A site with a color gets a stripe siteMarkerWidth wide, inset 1 pixel, down the
				// block's left side; the label is shifted right past it.
				if(period.getIdSite() != null) {
					XSite site = SitePlugin.getDefault().getSite(period.getIdSite());
					if(site != null && site.getColor() != null) {
						Color siteColor = getColor(site.getColor());
						gcBuffer.setBackground(siteColor);
						gcBuffer.fillRectangle(x + 1, y + 1, siteMarkerWidth, height - 2);
					}
				}

				if(drawText) {
					Color colorText = period.isClosed()?getColor(255, 255, 255):getColor(50, 50, 50);
					gcBuffer.setFont(fontNormal);
					gcBuffer.setForeground(colorText);
					gcBuffer.drawText(getPeriodLabelProvider().get(period), x + 4 + siteMarkerWidth, y + 6, true);
				}
				// With borders on, the block gets a dark outline, a dark top line and a light line
				// just above it; otherwise a rectangle one pixel larger than the block is drawn in
				// the current foreground.
				if(drawBorder) {
					Color colorBorder = getColor(50, 50, 50);
					Color colorWhitish = getColor(200, 200, 200);
					gcBuffer.setForeground(colorBorder);
					gcBuffer.drawRectangle(x, y, width, height);

					gcBuffer.setForeground(colorBorder);
					gcBuffer.drawLine(x, y, x + width, y);
					gcBuffer.setForeground(colorWhitish);
					gcBuffer.drawLine(x + 1, y - 1, x + width - 2, y - 1);
				} else {
					gcBuffer.drawRectangle(x - 1, y - 1, width + 1, height + 1);
				}

				// Empty here; subclasses can override it to paint on the period block before the
				// GC state is restored.
				drawPeriodMoveHook(period, x, y, width, height);

				gcBuffer.setBackground(background);
				gcBuffer.setForeground(foreground);
				gcBuffer.setFont(font);
			}
		}
	}
}

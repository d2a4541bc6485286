/*
 * Draws and edits appointment periods on an SWT canvas, where each period spans one or more lines
 * of the inherited visual structure. A click on an empty valid line creates a one-scale-step
 * period through the abstract createNewPeriod and selects it, and the next cursor query returns
 * the resize cursor. Pointer positions map to lines: near a period's last-line border the cursor
 * shows resize, and near its top-right hook it shows move. resizeTo and moveTo then change the
 * selected period, skipping repeated events on the same target. Appointments and foreground are
 * not painted; only periods, their selection and move hooks are drawn into gcBuffer.
 */
package ca.ralvivio.ofys.ui.appointment.control;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriod;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.site.SitePlugin;

import java.util.logging.Logger;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.ScrollBar;

public abstract class PeriodDrawer extends BaseDrawer {

	private static final Logger logger = Logger.getLogger(PeriodDrawer.class.getName());

	/**
	 * Set when internal_createNewPeriod succeeds and cleared by the next getCursorForMouseLocation
	 * call on a valid line, so only one cursor query sees it.
	 */
	private boolean newPeriodCreatedMustEnterResizeMode = false;
	/**
	 * Last targets of moveTo and resizeTo; an event mapping to the same cell or line as the
	 * previous one does nothing.
	 */
	private AppointmentVisualStructure.VsPoint oldMoveToVsPoint;
	private int oldResizeLine;

	public PeriodDrawer(Canvas canvas, ScrollBar scroll) {
		super(canvas, scroll);
	}

	@Override
	public void setSelection(int x, int y) {
		if (visualStructure != null && visualStructure.isUsable()) {
			AppointmentVisualStructure.VsPoint vsPoint = getVSPointFromGCPoint(new Point(x, y));
			// A click on the margin clears the selection instead of creating a period.
			if (isVisualStructurePointOnMargin(vsPoint)) {
				visualStructure.setSelection(AppointmentVisualStructure.NULL_SELECTION);
				return;
			}
			XAppointmentPeriod selectedPeriod = visualStructure.getPeriod(vsPoint.line);
			// An empty line gets a new period, but the point is selected even if createNewPeriod
			// returned null.
			if (selectedPeriod == null)
				internal_createNewPeriod(vsPoint.line);
			visualStructure.setSelection(vsPoint);
		}
	}

	private XAppointmentPeriod internal_createNewPeriod(int line) {
		int startTime = visualStructure.getScale() * line + visualStructure.getStartTimeMinute();
		int endTime = startTime + visualStructure.getScale();
		XAppointmentPeriod period = createNewPeriod(visualStructure.getAppointmentDateTemplate(), startTime, endTime);
		if (period != null) {
			// the next cursor query shows the resize cursor for the new period
			newPeriodCreatedMustEnterResizeMode = true;
		}
		return period;
	}

	protected abstract XAppointmentPeriod createNewPeriod(XAppointmentDateTemplate appointmentDateTemplate,
			int startTime, int endTime);

	@Override
	public void setFocus(boolean focus) {
		this.focus = focus;
	}

	@Override
	public Cursor getCursorForMouseLocation(int x, int y) {
		Cursor cursor = null;
		if (visualStructure != null && visualStructure.isUsable()) {
			int line = this.getVSPointFromGCPoint(new Point(x,y)).line;
			if (visualStructure.isLineValid(line)) {
				// The new-period flag wins over border and hook tests and is reset at once.
				if (newPeriodCreatedMustEnterResizeMode) {
					cursor = CURSOR_RESIZE;
					newPeriodCreatedMustEnterResizeMode = false;
					
				} else {
					if (isOnPeriodBottomBorder(x, y))
						cursor = CURSOR_RESIZE;
					else if (isOnPeriodMoveHook(x, y))
						cursor = CURSOR_MOVE;
				}
			}
		}
		return cursor;
	}

	private boolean isOnPeriodBottomBorder(int x, int y) {
		int line = this.getVSPointFromGCPoint(new Point(x,y)).line;
		if (visualStructure.isLineValid(line)) {
			XAppointmentPeriod period = visualStructure.getPeriod(line);
			if (period != null && isOnLineBorder(x, y)) {
				boolean isOnLastPeriodLine = (visualStructure.getLine(period) + visualStructure.getHeight(period) - 1
						== line);
				return isOnLastPeriodLine;
			}
		}
		return false;
	}

	private boolean isOnLineBorder(int x, int y) {
		// compute relative y in a cell.
		y = y + ymargin;
		// True within borderSelectionMargin of a cell edge: with lineHeight 20 and margin 3,
		// remainders 0 to 2 and 18 to 19 match.
		if (y % lineHeight < this.borderSelectionMargin || y % lineHeight > lineHeight - this.borderSelectionMargin)
			return true;
		return false;
	}

	private boolean isOnPeriodMoveHook(int x, int y) {
		int line = this.getVSPointFromGCPoint(new Point(x,y)).line;
		if (visualStructure.isLineValid(line)) {
			y = y + ymargin;
			// The hook lies in the upper half of the period's first line, within half a line
			// height left of drawingSpaceX, matching the arc drawn by drawPeriodMoveHook.
			if (y % lineHeight < lineHeight / 2) {
				XAppointmentPeriod period = visualStructure.getPeriod(line);
				if (period != null)
					if (visualStructure.getLine(period) == line)
						if (drawingSpaceX - x < lineHeight / 2)
							return true;
			}
		}
		return false;
	}

	@Override
	public boolean resizeTo(int x, int y) {
		boolean resized = false;
		if (visualStructure != null && visualStructure.isUsable()) {
			// Resizing only reacts while the pointer is near a cell edge, so the period snaps line
			// by line.
			if ((y % lineHeight < borderSelectionMargin || y % lineHeight > lineHeight - borderSelectionMargin)) {
				int resizingMargin = 16;
				int line = (int) ((y + resizingMargin) / lineHeight + firstVisibleLine);
				if (line != oldResizeLine) {
					oldResizeLine = line;
					XAppointmentPeriod selectedPeriod = visualStructure.getSelectedPeriod();
					if (selectedPeriod != null) {
						// resize reports success with 0; any other value leaves resized false.
						resized = (visualStructure.resize(selectedPeriod, line) == 0);
					} else {
						logger.info("Cannot resize a null period. selection was lost");
					}
				}
			}
		}
		return resized;
	}

	@Override
	public boolean moveTo(int x, int y) {
		boolean moved = false;
		if (visualStructure != null && visualStructure.isUsable()) {
			// Moves only trigger from the upper half of a cell, the same half that holds the move
			// hook.
			if (y % lineHeight < lineHeight / 2) {
				AppointmentVisualStructure.VsPoint vsPoint = getVSPointFromGCPoint(new Point(x,y));
				if (!vsPoint.equals(oldMoveToVsPoint)) {
					oldMoveToVsPoint = vsPoint;
					XAppointmentPeriod selectedPeriod = visualStructure.getSelectedPeriod();
					if (selectedPeriod != null) {
						moved = visualStructure.move(selectedPeriod, vsPoint.line);
					} else {
						logger.warning("Cannot move a null period. selection was lost");
					}
				}
			}
		}
		return moved;
	}

	@Override
	protected int drawAppointmentMoveHook(boolean selected, IAppointment appointment, int x, int y, int width,
			int height) {
		// Appointments get no hook; the returned value is the right edge of the given area.
		return x + width;
	}

	@Override
	protected void drawPeriodMoveHook(XAppointmentPeriod period, int x, int y, int width, int height) {
		// The GC's line width and colours are saved here and restored at the end, so other drawing
		// is unaffected.
		int lineWidth = gcBuffer.getLineWidth();
		Color background = gcBuffer.getBackground();
		Color foreground = gcBuffer.getForeground();

		Color darkenPeriodColor = getPeriodColor(period.getAppointmentPeriodType());
		Color colorBorder = getColor(50, 50, 50);

		gcBuffer.setLineWidth(2);
		gcBuffer.setForeground(colorBorder);
		gcBuffer.setBackground(darkenPeriodColor);
		// A quarter circle of radius lineHeight/2 centred on the top-right corner, from 180 to 270
		// degrees, lands inside the cell's top-right corner; it is outlined then filled.
		gcBuffer.drawArc(x + width - (int) lineHeight / 2, y - (int) lineHeight / 2, (int) lineHeight, (int) lineHeight,
				180, 90);
		gcBuffer.fillArc(x + width - (int) lineHeight / 2, y - (int) lineHeight / 2, (int) lineHeight, (int) lineHeight,
				180, 90);

		gcBuffer.setLineWidth(1);
		gcBuffer.drawRectangle(x, y, width, height);

		gcBuffer.setLineWidth(lineWidth);
		gcBuffer.setBackground(background);
		gcBuffer.setForeground(foreground);
	}

	@Override
	protected void drawForeground() {
		return;
	}

	@Override
	protected void drawSelection() {
		// As the selected line is a portion of an appointment, it is not
		// the selected one necessarily
		AppointmentVisualStructure.VsPoint selection = visualStructure.getSelection();
		XAppointmentPeriod period = visualStructure.getSelectedPeriod();
		if (period == null) {
			return;
		}
		if (isVisualStructurePointOnMargin(selection)) {
			return;
		}

		// The selection point may be any line of the period, so every line of the selected period
		// is repainted as selected.
		int line = visualStructure.getLine(period);
		int height = visualStructure.getHeight(period);
		for (int li = line; li < line + height; li++) {
			this.drawPeriod(li, true/* selected */);
		}
	}

	@Override
	protected void drawAppointments() {
		return;
	}

	protected void drawPeriod(int line, boolean selected) {
		if (visualStructure == null)
			return;

		XAppointmentPeriod period = visualStructure.getPeriod(line);
		// Deleted and non-existing periods are not drawn at all.
		if (period != null && !period.isStatusDeleted() && !period.isNonExisting()) {
			int periodLine = visualStructure.getLine(period);

			Color background = gcBuffer.getBackground();
			Color foreground = gcBuffer.getForeground();
			Font font = gcBuffer.getFont();

			int x = this.margin;
			// Lines above firstVisibleLine give negative y and are drawn off-canvas.
			int y = (int) ((line - firstVisibleLine) * lineHeight) + ymargin;
			int width = appointmentSpace;
			int height = (int) lineHeight;

			String text = getPeriodLabelProvider().get(period);
			// Closed periods are filled dark grey, or black when selected, and get white text.
			if (period.isClosed()) {
				Color black;
				if (selected)
					black = getColor(0, 0, 0);
				else
					black = getColor(75, 75, 75);
				gcBuffer.setBackground(black);
				gcBuffer.fillRectangle(x, y, width, height);
			} else {
				Color colorTypePeriod = getPeriodColor(period.getAppointmentPeriodType());
				if (selected)
					colorTypePeriod = darkenColor(colorTypePeriod.getRGB());

				gcBuffer.setBackground(colorTypePeriod);
				gcBuffer.fillRectangle(x, y, width, height);
				// A period with a site gets a stripe in the site's colour, inset one pixel, whose
				// width siteMarkerWidth also pushes the label right.
				if (period.getIdSite() != null) {
					XSite site = SitePlugin.getDefault().getSite(period.getIdSite());
					if (site != null && site.getColor() != null) {
						Color siteColor = getColor(site.getColor());
						gcBuffer.setBackground(siteColor);
						gcBuffer.fillRectangle(x + 1, y + 1, siteMarkerWidth, height - 2);
					}
				}
			}
			// The label is written only on a period's first line, so a multi-line period shows it
			// once.
			if (this.drawText && line == periodLine) {
				Color colorText = period.isClosed() ? getColor(255, 255, 255) : getColor(50, 50, 50);
				gcBuffer.setFont(fontNormal);
				gcBuffer.setForeground(colorText);
				gcBuffer.drawText(text, x + 4 + siteMarkerWidth, y + 6, true);
			}
			if (this.drawBorder) {
				Color colorBorder = getColor(50, 50, 50);
				Color colorWhitish = getColor(200, 200, 200);
				gcBuffer.setForeground(colorBorder);
				gcBuffer.drawRectangle(x, y, width, height);

				gcBuffer.setForeground(colorBorder);
				gcBuffer.drawLine(x, y, x + width, y);
				gcBuffer.setForeground(colorWhitish);
				gcBuffer.drawLine(x + 1, y - 1, x + width - 2, y - 1);
			} else {
				// Without the border option, a plain outline one pixel larger on each side is
				// drawn in the current foreground.
				gcBuffer.drawRectangle(x - 1, y - 1, width + 1, height + 1);
			}
			if (line == periodLine) {
				drawPeriodMoveHook(period, x, y, width, height);
			}

			// Restores the GC state saved before drawing this period.
			gcBuffer.setBackground(background);
			gcBuffer.setForeground(foreground);
			gcBuffer.setFont(font);
		}
	}

	@Override
	protected void drawPeriod(int line) {
		// Normal painting draws a line unselected; drawSelection repaints with the selected
		// variant.
		this.drawPeriod(line, false/* selected */);
	}

}

/*
 * Draws a narrow, read-only overview strip of one day's periods and appointments for a linked
 * AppointmentDateControl. The constructor turns off text, group and replacement drawing and
 * installs an empty label provider, and the cursor, move and resize overrides do nothing.
 * drawControl scales the line height so the whole day fits the canvas height, then paints into an
 * off-screen image: periods, appointments, the selection, hour labels, the selection cursor, and a
 * black frame marking the range the linked control currently shows. A click goes through
 * setSelection, which stores the new selection in the shared visual structure and asks the linked
 * control to reveal it.
 */
package ca.ralvivio.ofys.ui.appointment.control;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriod;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.site.SitePlugin;
import ca.ralvivio.util1.ProviderAR;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.ScrollBar;

public class ThermometerDrawer extends BaseDrawer {
	private static final Logger logger = Logger.getLogger(ThermometerDrawer.class.getName());
	/**
	 * Linked main control; the selection and the viewport frame are drawn only while its visual
	 * structure is the very same object as this drawer's.
	 */
	private AppointmentDateControl appointmentControl;
	/**
	 * When true, a label is drawn on every visible line that falls on the hour; when false, only
	 * the first visible line can get one.
	 */
	private boolean showTime = true;
	
	public ThermometerDrawer(Canvas canvas, ScrollBar scroll) {
		super(canvas, scroll);
		
		super.ymargin = 0;
		super.drawBorder = true;
		super.drawText = false;
		super.drawReplacement = false;
		super.drawGroup = false;
		
		// Returning an empty label keeps appointments textless in the narrow strip.
		this.setAppointmentLabelProvider(new ProviderAR<IAppointment, String>() {
			@Override
			public String get(IAppointment appointment) {
				return "";
			}
		});
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.appointment.control.BaseDrawer#drawPeriodMoveHook(ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriod, int, int, int, int)
	 */
	@Override
	protected void drawPeriodMoveHook(XAppointmentPeriod period, int x, int y, int width, int height) {
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.appointment.control.BaseDrawer#getCursorForMouseLocation(int, int)
	 */
	@Override
	public Cursor getCursorForMouseLocation(int x, int y) {
		// No special cursor is offered anywhere on the strip.
		return null;
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.appointment.control.BaseDrawer#moveTo(int, int)
	 */
	@Override
	public boolean moveTo(int x, int y) {
		// Periods cannot be dragged here, so nothing changes and false is returned.
		return false;
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.appointment.control.BaseDrawer#resizeTo(int, int)
	 */
	@Override
	public boolean resizeTo(int x, int y) {
		return false;
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.appointment.control.BaseDrawer#drawBackground()
	 */
	@Override
	protected void drawBackground() {
	
	}

	/**
	 * @see ca.ralvivio.ofys.ui.appointment.control.BaseDrawer#drawControl(org.eclipse.swt.graphics.GC)
	 */
	@Override
	public void drawControl(GC gc) {
		firstDrawOccured = true;
		drawingSpaceX = canvas.getBounds().width  - drawingSpaceAjustment;
		drawingSpaceY = canvas.getBounds().height - drawingSpaceAjustment;
		if ((visualStructure != null) && visualStructure.isUsable()) {
			// Fits the whole day into the canvas height: a 300 px drawing space with 96 lines per
			// day gives 3.125 px per line.
			lineHeight = ((float) drawingSpaceY) / (float) visualStructure.getNbLineByDay();
		}
		// Below 3 px lines become unreadable, so the height is clamped; with 600 lines on 300 px
		// the ratio 0.5 becomes 3 and the day no longer fits, leaving the scrollbar to page
		// through it.
		if (lineHeight < 3) {
			lineHeight = 3;
		}
		borderSelectionMargin = 4;
		margin = 0;
		appointmentSpace = drawingSpaceX - margin;
		
		firstVisibleLine  = scroll.getSelection();
		// With 300 px and 3.125 px per line, 300 / 3.125 = 96, minus 1 gives 95 visible lines, so
		// firstNotVisibleLine is firstVisibleLine + 95.
		visibleSpace      = (int) ((float) drawingSpaceY / lineHeight) - 1;
		firstNotVisibleLine = firstVisibleLine + visibleSpace;
	
		// Off-screen buffer, copied onto the canvas GC when done
		Image buffer = new Image(canvas.getDisplay(), drawingSpaceX, drawingSpaceY);
		gcBuffer = new GC(buffer);

		// Keeps the scrollbar thumb equal to the number of visible lines, writing it only when it
		// differs.
		if (scroll.getThumb() != visibleSpace) {
			scroll.setThumb(visibleSpace);
		}
		
		/** Drawing */
		try {
			if ((visualStructure != null) && visualStructure.isUsable()) {
				// The bound is inclusive, so a partly shown last line is also drawn; the check
				// inside skips indices past the end of the day.
				for (int line = firstVisibleLine; line <= firstNotVisibleLine; line++) {
					if (line < visualStructure.getNbLineByDay()) {
						this.drawPeriod(line);
					}
				}
				this.drawAppointments();
				if ((this.appointmentControl != null)
						&& (this.appointmentControl.getVisualStructure() == this.getVisualStructure())) {
					this.drawSelection();
				}
				if (this.showTime) {
					for (int line = this.firstVisibleLine; line < this.firstNotVisibleLine; line++) {
						this.drawTime(line);
					}
				} else {
					this.drawTime(this.firstVisibleLine);
				}
				this.drawSelectionCursor();
	
				this.drawForeground();
			}
			gc.drawImage(buffer, 0, 0);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Failed to draw thermometer control", e);
		} finally {
			// Disposal sits in finally because the buffer image and its GC hold native resources
			// whether or not drawing failed.
			gc.drawImage(buffer, 0, 0);
			
			gcBuffer.dispose();
			buffer.dispose();
		}

	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.appointment.control.BaseDrawer#drawForeground()
	 */
	@Override
	protected void drawForeground() {
		if ((this.appointmentControl != null) 
			&& (this.appointmentControl.getVisualStructure() == this.getVisualStructure())) {
			Color foreground = gcBuffer.getForeground();
			int lineWidth   = this.gcBuffer.getLineWidth();
			
			int x = 1;
			int y;
			int width, height; 
			
			height = (int) ((this.appointmentControl.getDrawer().firstNotVisibleLine - this.appointmentControl.getDrawer().firstVisibleLine) * this.lineHeight);
			y      = (int) (this.appointmentControl.getDrawer().firstVisibleLine * this.lineHeight);
			width  = this.drawingSpaceX - 2;
					
			Color colorText = getColor(0, 0, 0);
			
			this.gcBuffer.setForeground(colorText);
			this.gcBuffer.setLineWidth(2);
			this.gcBuffer.drawRectangle(x, y, width, height);
			this.gcBuffer.setForeground(foreground);			
			this.gcBuffer.setLineWidth(lineWidth);
		}

	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.appointment.control.BaseDrawer#drawTime(int)
	 */
	protected void drawTime(int line) {
		if ((line * this.getVisualStructure().getScale()) % 60 == 0) {
			Color foreground = gcBuffer.getForeground();
			Color colorText = getColor(0, 0, 0);
			
			this.gcBuffer.setForeground(colorText);
			
			// Text is positioned relative to the first visible line, so labels scroll with the
			// periods.
			this.gcBuffer.drawText(this.lineNumberToTimeString(line), 2, (int) ((line - firstVisibleLine) * this.lineHeight), true);
			
			this.gcBuffer.setForeground(foreground);
		}
	}

	/**
	 * @see ca.ralvivio.ofys.ui.appointment.control.BaseDrawer#lineNumberToTimeString(int)
	 */
	protected String lineNumberToTimeString(int line) {
		String timeString = "";
		int timeInMinute = (line * this.visualStructure.getScale() + this.visualStructure.getStartTimeMinute());
		timeString = String.valueOf(timeInMinute / 60) + "h";
		// Pad single-digit hours with a leading zero
		timeString = timeString.length() == 2 ? "0" + timeString : timeString;
		return timeString;
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.appointment.control.BaseDrawer#setFocus(boolean)
	 */
	@Override
	public void setFocus(boolean b) {
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.appointment.control.BaseDrawer#setSelection(int, int)
	 */
	@Override
	public void setSelection(int x, int y) {
		if ((this.visualStructure != null) && this.visualStructure.isUsable()) {
			// Converts the clicked pixel into a visual-structure point; nothing happens when it
			// matches the current selection, which avoids a redundant reveal and redraw.
			AppointmentVisualStructure.VsPoint vsPoint = this.getVSPointFromGCPoint(new Point(x, y));
			
			if (!this.visualStructure.getSelection().equals(vsPoint)) {
				this.visualStructure.setSelection(vsPoint);
				if (this.appointmentControl != null) {
					this.appointmentControl.reveal(vsPoint, true);
					this.redraw();
				}
			}
		}
	}

	public void setAppointmentControl(AppointmentDateControl appointmentControl) {
		this.appointmentControl = appointmentControl;

	}

	public void setShowTime(boolean b) {
		this.showTime = b;

	}

	protected void drawPeriod(int line) {
		XAppointmentPeriod period = this.visualStructure.getPeriod(line);
		if ((period != null)
				&& ((line == this.firstVisibleLine) || (this.visualStructure.getLine(period) == line))) {
			Color background = gcBuffer.getBackground();
			Color foreground = gcBuffer.getForeground();
			Font font = gcBuffer.getFont();
			Color colorTypePeriod;

			int x = this.margin;
			int y = (int) ((this.visualStructure.getLine(period) - this.firstVisibleLine) * this.lineHeight);
			int width = this.appointmentSpace;
			int height = (int) (this.visualStructure.getHeight(period) * this.lineHeight);

			// Closed periods are always dark grey, whatever their type.
			if (period.isClosed()) {
				colorTypePeriod = getColor(75, 75, 75);
			} else {
				colorTypePeriod = this.getPeriodColor(period.getAppointmentPeriodType());
			}
			
			// Fill
			this.gcBuffer.setBackground(colorTypePeriod);
			this.gcBuffer.fillRectangle(x, y, width, height);

			if (period.getIdSite() != null) {
				// A site colour, when one exists, becomes a marker strip inset 1 px inside the
				// period's left edge.
				XSite site = SitePlugin.getDefault().getSite(period.getIdSite());
				if ((site != null) && (site.getColor() != null)) {
					Color siteColor = getColor(site.getColor());
					
					this.gcBuffer.setBackground(siteColor);
					this.gcBuffer.fillRectangle(x + 1, y + 1, this.siteMarkerWidth, height - 2);
				}
			}

			// Border
			if (this.drawBorder) {
				Color colorBorder = getColor(50,50,50);
				this.gcBuffer.setForeground(colorBorder);
				this.gcBuffer.drawRectangle(x, y, width, height);
				
				Color colorWhitish = getColor(240, 240, 240);
				this.gcBuffer.setForeground(colorWhitish);
				// A light line just inside the bottom edge separates adjacent periods.
				this.gcBuffer.drawLine(x + 1, y + height - 1, x + width - 2, y + height - 1);
			}

			// Restores the GC colours and font saved on entry so later drawing steps are
			// unaffected.
			this.gcBuffer.setBackground(background);
			this.gcBuffer.setForeground(foreground);
			this.gcBuffer.setFont(font);
		}
	}

}

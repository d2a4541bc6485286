/*
 * Paints a month header cell as a rectangle filled in the background color, with the month name
 * and year centered in the text color and font. All three resources must be set before render,
 * which otherwise throws IllegalStateException. The setters refuse null, and dispose releases
 * whichever resources have been set.
 */
package ca.ralvivio.ofys.ui.controls.calendar.grid;

import ca.ralvivio.ofys.ui.controls.grid.CellRenderer;
import ca.ralvivio.ofys.ui.controls.grid.Grid;
import ca.ralvivio.ofys.ui.controls.grid.GridData;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.util.date.DateUtil;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class MonthCellRenderer implements CellRenderer<MonthCell, GridData<?>> {

	private Color colorBackground;
	private Color colorText;
	private Font font;
	
	@Override
	public void render(final MonthCell cell, final Grid<?, ?> grid, final GridData<?> gridData, final Rectangle rect, final GC gc, final boolean selected) {
		if (colorText != null && colorBackground != null) {
			if (font == null) {
				throw new IllegalStateException("font is null");
			}
			// getMonth is 1-based, so 1 is subtracted for the month-name lookup.
			String month = DateUtil.toMonthString(cell.getMonth() - 1);
			String text = month + " " + String.valueOf(cell.getYear());
			
			gc.setBackground(getColorBackground());
			// The border and the fill share the background color, so the header shows no distinct
			// outline.
			gc.setForeground(getColorBackground());
			gc.drawRectangle(rect);
			gc.fillRectangle(rect);
			
			gc.setForeground(getColorText());
			gc.setFont(getFont());
			Point point = gc.textExtent(text, 1);
			// Centers the text. With rect x 0, width 525 and text 100 wide, startx = 0 + 262 - 50
			// = 212.
			int startx = rect.x + rect.width/2 - point.x / 2;
			int starty = rect.y + rect.height/2 - point.y / 2;
			gc.drawText(text, startx, starty, true);
		} else {
			throw new IllegalStateException("color is null");
		}
	}

	public Color getColorBackground() {
		return colorBackground;
	}

	public Color getColorText() {
		return colorText;
	}

	public Font getFont() {
		return font;
	}

	public void setColorBackground(Color colorBackground) {
		if (colorBackground == null) {
			throw new IllegalArgumentException("color cant be null");
		}
		this.colorBackground = colorBackground;
	}

	public void setColorText(Color colorText) {
		if (colorText == null) {
			throw new IllegalArgumentException("color cant be null");
		}
		this.colorText = colorText;
	}

	public void setFont(Font font) {
		if (font == null) {
			throw new IllegalArgumentException("font cant be null");
		}
		this.font = font;
	}
	
	/**
	 * The renderer owns the resources handed to its setters and disposes of them here.
	 */
	@Override
	public void dispose() {
		if (this.font != null) {
			ResourceGetter.dispose(this.font);
		}
		if (this.colorText != null) {
			ResourceGetter.dispose(this.colorText);
		}
		if (this.colorBackground != null) {
			ResourceGetter.dispose(this.colorBackground);
		}
	}


}

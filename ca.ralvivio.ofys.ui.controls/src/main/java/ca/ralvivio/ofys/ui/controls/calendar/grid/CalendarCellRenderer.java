/*
 * Paints calendar day cells: a NormalCellRenderer draws the background, border and selection, then
 * the day number is drawn in bold at the cell's top-left corner. The bold size shrinks until a
 * two-digit sample fits the cell, and the result is cached. A text color must be set before the
 * first render. The renderer is registered with ResourceGetter for font refreshes and is
 * unregistered in dispose.
 */
package ca.ralvivio.ofys.ui.controls.calendar.grid;

import ca.ralvivio.ofys.ui.controls.grid.Cell;
import ca.ralvivio.ofys.ui.controls.grid.CellRenderer;
import ca.ralvivio.ofys.ui.controls.grid.Grid;
import ca.ralvivio.ofys.ui.controls.grid.GridData;
import ca.ralvivio.ofys.ui.controls.grid.NormalCellRenderer;
import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.util1.date.LocalDate;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class CalendarCellRenderer implements CellRenderer<CalendarCell, GridData<?>>, IRefreshFont {

	private int fontSizeIncrement = 0;
	private int fontStyle = 0; // SWT.NORMAL
	private String fontPolicyName;
	/**
	 * Built lazily by getFont from the three settings above; the setters do not clear it, so new
	 * settings apply only at the next refreshFont.
	 */
	private Font font;

	private Color colorText;

	private final Color white;

	private final NormalCellRenderer<Cell> normal;

	public CalendarCellRenderer() {
		super();
		final Color colorSelection = ResourceGetter.getColor(100, 100, 255);
		final Color colorBackground = ResourceGetter.getColor(255, 255, 255);
		final Color colorBorder = ResourceGetter.getColor(0, 0, 0);
		this.normal = new NormalCellRenderer<>(colorSelection, colorBackground, colorBorder);
		this.white = ResourceGetter.getColor(255, 255, 255);
		ResourceGetter.addListener(this);
	}
	
	/**
	 * Key is (starting size, cell width) with no height, so the size found for the first height
	 * seen at a width is reused for every cell of that width.
	 */
	Map<Point, Integer> mapFontSize = new HashMap<Point, Integer>();
	@Override
	public void render(CalendarCell cell, Grid<?,?> grid, GridData<?> data, Rectangle rect, GC gc, boolean selected) {
		// Fails fast instead of painting with no foreground; setColorText must run first, as
		// CalendarGrid's static setup does.
		if (this.getColorText() == null) {
			throw new IllegalStateException("color is null");
		}
		this.normal.render(cell, grid, data, rect, gc, selected);
		final LocalDate date = cell.getDate();
		if (date != null) {
			gc.setFont(ResourceGetter.getFontBold(-1));
			if (selected) {
				gc.setForeground(white);
			} else {
				gc.setForeground(this.getColorText());
			}
			// Starting size is one step below the global increment, e.g. a global 2 starts at 1.
			final int activeFontSize = ResourceGetter.getFontSizeIncrement() - 1;
			int fontSize = activeFontSize;
			// shrink the font until "88" fits in the day area; the result is cached per font size and cell width
			if (mapFontSize.containsKey(new Point(fontSize, rect.width))){
				fontSize = mapFontSize.get(new Point(fontSize, rect.width));
				gc.setFont(ResourceGetter.getFontBold(fontSize));
			}else {
				gc.setFont(ResourceGetter.getFontBold(fontSize));
				// Limits are 45% of the height and half the width, rounded: a 60x40 cell allows
				// the sample 30 px of width and 18 px of height.
				final int maxDateHeight = Math.round(rect.height * 0.45f);
				final int maxWidth = Math.round(rect.width * 0.5f);
				Point pt = gc.textExtent("88");
				// Lowers the size one step per pass until both extents fit, but stops at -10 even
				// if the text still overflows.
				while (fontSize > -10 && ((pt.x - maxWidth > 0) || pt.y - maxDateHeight > 0)){
					fontSize--;
					gc.setFont(ResourceGetter.getFontBold(fontSize));
					pt = gc.textExtent("88");
				}
				// Stored under the unshrunk size, because the next lookup also starts from
				// activeFontSize.
				mapFontSize.put(new Point(activeFontSize, rect.width), new Integer(fontSize));
			}
			
			// Transparent drawing lets the delegate's fill or selection color show behind the
			// digits.
			gc.drawText(String.valueOf(date.day), rect.x + 4, rect.y + 2, true);
		}
	}

	private Font getFont() {
		if (this.font == null) {
			this.font = ResourceGetter.getFont(this.fontPolicyName, ResourceGetter.DEFAULT_FONT_SIZE + this.fontSizeIncrement, this.fontStyle, true);
		}
		return this.font;
	}

	public Color getColorText() {
		return this.colorText;
	}
	
	public Color getColorTextSelection() {
		return this.white;
	}

	public void setColorText(Color color) {
		if (color == null) {
			throw new IllegalArgumentException("color cant be null");
		}
		this.colorText = color;
	}

	public Color getColorBackground() {
		return this.normal.getColorBackground();
	}

	public Color getColorBorder() {
		return this.normal.getColorBorder();
	}

	public Color getColorSelection() {
		return this.normal.getColorSelection();
	}

	public void setColorBackground(Color colorBackground) {
		this.normal.setColorBackground(colorBackground);
	}

	public void setColorBorder(Color colorBorder) {
		this.normal.setColorBorder(colorBorder);
	}

	public void setColorSelection(Color colorSelection) {
		this.normal.setColorSelection(colorSelection);
	}

	@Override
	public void dispose() {
		ResourceGetter.removeListener(this);
		if (this.colorText != null) ResourceGetter.dispose(this.colorText);
		if (this.white != null) ResourceGetter.dispose(white);
		if (this.font != null) ResourceGetter.dispose(this.font);
		this.normal.dispose();
	}

	@Override
	public void refreshFont() {
		// Clearing first makes getFont rebuild from the current policy name, size increment and
		// style.
		this.font = null;
		this.font = this.getFont();
	}

	public int getFontSizeIncrement() {
		return this.fontSizeIncrement;
	}

	public void setFontSizeIncrement(int fontSizeIncrement) {
		this.fontSizeIncrement = fontSizeIncrement;
	}

	public int getFontStyle() {
		return this.fontStyle;
	}

	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	public String getFontPolicyName() {
		return this.fontPolicyName;
	}

	public void setFontPolicyName(String fontPolicyName) {
		this.fontPolicyName = fontPolicyName;
	}

}

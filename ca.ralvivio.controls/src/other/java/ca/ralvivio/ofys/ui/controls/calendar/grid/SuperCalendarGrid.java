/*
 * Wraps an inner calendar grid in an outer canvas that paints a header row of day names and a left
 * column of week numbers, and adds keyboard navigation and selection on top of the grid. The
 * constructor creates the outer canvas and the inner grid, then forwards the inner canvas's mouse
 * and key events to the outer canvas with coordinates mapped into its space. The header and week
 * column are painted through the shared gcBuffer field, which exists only while paintControl runs.
 * The data listener is attached only in setData, so margin repaints on data changes begin once
 * data is set. Most public methods just delegate to the inner grid.
 */
package ca.ralvivio.ofys.ui.controls.calendar.grid;

import ca.ralvivio.ofys.ui.controls.grid.Cell;
import ca.ralvivio.ofys.ui.controls.grid.CellRendererFactory;
import ca.ralvivio.ofys.ui.controls.grid.GridDataListener;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;

import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;

public class SuperCalendarGrid {

	static final Logger logger = Logger.getLogger(SuperCalendarGrid.class.getName());
	/**
	 * Width in pixels of the week-number strip; the constructor also uses it as the layout's top
	 * margin, which positions the inner grid.
	 */
	private final int verticalMarginWidth = 20; 
	/**
	 * Height in pixels of the day-name header; the constructor also uses it as the layout's left
	 * margin.
	 */
	private final int horizontalMarginHeight = 20; 
	final CalendarGrid<ICalendarGridData> calendar;
	final Composite myCanvas;
	private final GridDataListener dataListener;
	/**
	 * Graphics context of the off-screen image; it is only valid between its creation and disposal
	 * in paintControl, so the draw methods must not be called from anywhere else.
	 */
	private GC gcBuffer;
	/**
	 * Collects digits typed while the outer canvas has focus; Enter turns them into a date and Esc
	 * discards them.
	 */
	final AutoResetingBufferedLocalDateParser dateParser;

	private final Color colorText = ResourceGetter.getColor(0, 0, 0);
	private final Color colorMargin = ResourceGetter.getColor(200, 200, 220);

	/**
	 * Set on the first dispose call so that repeated calls return early.
	 */
	private boolean isDisposed;

	public SuperCalendarGrid(final Composite parent, final int style) {
		myCanvas = new Canvas(parent, SWT.NONE);
		myCanvas.setBackground(colorMargin);
		
		calendar = new CalendarGrid<ICalendarGridData>(myCanvas, style);
		// Each inner event is re-fired on the outer canvas, so listeners added to getCanvas() see
		// clicks, moves and keys on the grid as well as on the margins.
		calendar.getCanvas().addMouseListener(new MouseListener(){
			
			@Override
			public void mouseDoubleClick(final MouseEvent e) {
				myCanvas.notifyListeners(SWT.MouseDoubleClick, newMouseEvent(e));
			}

			@Override
			public void mouseDown(final MouseEvent e) {
				myCanvas.notifyListeners(SWT.MouseDown, newMouseEvent(e));
			}

			@Override
			public void mouseUp(final MouseEvent e) {
				myCanvas.notifyListeners(SWT.MouseUp, newMouseEvent(e));
			}
		});
		
		calendar.getCanvas().addMouseTrackListener(new MouseTrackListener(){
			@Override
			public void mouseEnter(final MouseEvent e) {
				myCanvas.notifyListeners(SWT.MouseEnter, newMouseEvent(e));
			}

			@Override
			public void mouseExit(final MouseEvent e) {
				myCanvas.notifyListeners(SWT.MouseExit, newMouseEvent(e));
			}

			@Override
			public void mouseHover(final MouseEvent e) {
				myCanvas.notifyListeners(SWT.MouseHover, newMouseEvent(e));
			}
		});
		
		calendar.getCanvas().addMouseMoveListener(new MouseMoveListener(){
			@Override
			public void mouseMove(final MouseEvent e) {
				myCanvas.notifyListeners(SWT.MouseMove, newMouseEvent(e));
			}
		});
		
		calendar.getCanvas().addKeyListener(new KeyListener(){
			@Override
			public void keyPressed(KeyEvent e) {
				myCanvas.notifyListeners(SWT.KeyDown, newKeyEvent(e));
			}
			@Override
			public void keyReleased(KeyEvent e) {
				myCanvas.notifyListeners(SWT.KeyUp, newKeyEvent(e));
			}
		});
		
		// Clicks on the margins reach this listener directly; clicks on the grid also arrive here
		// through the forwarding above, with mapped coordinates.
		myCanvas.addMouseListener(new MouseAdapter() {
			public void mouseDown(final MouseEvent e) {
				SuperCalendarGrid.this.mouseDown(e);
			};			
		});
		
		myCanvas.addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(final PaintEvent e) {
				SuperCalendarGrid.this.paintControl(e);
				
			}
		});
		
		dataListener = new GridDataListener() {
			private void redrawOnlyMe() {
				logger.fine("SuperCalendarGrid.redrawOnlyMe");
				// The final false means child controls are not repainted, so only the margins are
				// refreshed while the inner grid is left alone.
				myCanvas.redraw(0, 0, myCanvas.getSize().x, myCanvas.getSize().y, false);
			}
			
			@Override
			public void otherModified() {
				redrawOnlyMe();
			}

			@Override
			public void startColumnModified() {
				redrawOnlyMe();
			}

			@Override
			public void startLineModified() {
				redrawOnlyMe();
			}
			
		};

		// The number passed here is handed straight to the parser's constructor.
		dateParser = new AutoResetingBufferedLocalDateParser(3000L);

		setKeyEvents();
		
		// With every edge attached at 0 and 100, the inner grid fills the outer canvas except for
		// the 20-pixel top and left margins, which leaves room for the header and the week column.
		FormLayout layout = new FormLayout();
		layout.marginTop = verticalMarginWidth;
		layout.marginLeft = horizontalMarginHeight;
		myCanvas.setLayout(layout);

		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		calendar.getControl().setLayoutData(data);
	}

	/**
	 * Copies a mouse event into a generic Event and maps its point from inner-canvas to
	 * outer-canvas coordinates; since the inner grid sits at (20, 20), a click at (5, 5) on the
	 * grid is reported as (25, 25).
	 */
	Event newMouseEvent(final MouseEvent e) {
		Event event = new Event();
		
	    Point mappedPoint = Display.getDefault().map(calendar.getCanvas(), myCanvas, e.x, e.y);
		event.button = e.button;
		event.data = e.data;
		event.display = e.display;
		event.stateMask = e.stateMask;
		event.time = e.time;
		event.widget = e.widget;
		event.x = mappedPoint.x;
		event.y = mappedPoint.y;
		return event;
	}

	/**
	 * Key events carry no position, so they are copied field by field with no mapping; doit is
	 * copied as well.
	 */
	Event newKeyEvent(final KeyEvent e) {
		Event event = new Event();
		event.character = e.character;
		event.data = e.data;
		event.display = e.display;
		event.doit = e.doit;
		event.keyCode = e.keyCode;
		event.stateMask = e.stateMask;
		event.time = e.time;
		event.widget = e.widget;
		return event;
	}
	@SuppressWarnings("unused")
	private Event newTraverseEvent(final TraverseEvent e) {
		Event event = new Event();
		event.character = e.character;
		event.data = e.data;
		event.display = e.display;
		event.doit = e.doit;
		event.keyCode = e.keyCode;
		event.stateMask = e.stateMask;
		event.time = e.time;
		event.widget = e.widget;
		return event;
	}
	
	/**
	 * Builds a new image the size of the outer canvas on every paint, draws both margins into it,
	 * copies it to the screen and disposes of the image and its context right away; the inner grid
	 * covers the rest of the image.
	 */
	protected void paintControl(final PaintEvent e) {
		logger.finer("SuperCalendarGrid.paintControl");
		
		Image buffer = new Image(Display.getDefault(), myCanvas.getBounds().width, myCanvas.getBounds().height);
		gcBuffer = new GC(buffer);
		drawHorizontalMargin();
		drawVerticalMargin();
		
		e.gc.drawImage(buffer, 0, 0);
		gcBuffer.dispose();
		buffer.dispose();
	}

	/**
	 * Focus goes to the outer canvas first so that its key listener gets the keys that follow.
	 */
	void mouseDown(final MouseEvent e) {
		myCanvas.setFocus();
		// Only clicks in the week-number strip below the header count; such a click selects the
		// whole week of its row.
		if ((e.x < verticalMarginWidth) && (e.y > horizontalMarginHeight)) {
		    // Shifting x by the margin width and then mapping moves a strip x in 0..19 onto
		    // inner-canvas x 0..19, which is the row's first visible column.
		    Point mappedPoint = Display.getDefault().map(myCanvas, calendar.getCanvas(), e.x + verticalMarginWidth, e.y);
		    Cell startCell = calendar.getCellFromGCPoint(mappedPoint);
			LocalDate date = null;
			if (startCell instanceof CalendarCell) {
				date = ((CalendarCell)startCell).getDate();
			} else if (startCell != null) {
				final Cell endCell = getData().getCell(getData().getAbsoluteEndColumn(), startCell.line);
				if (endCell instanceof CalendarCell) {
					date = ((CalendarCell)endCell).getDate();
				}
			}
			if (date != null) {
				final CalendarSelection selection = getSelection();
				selection.clear();
				selection.addWeek(date);
				selection.finalizeSelection();
			}
		}
	}

	private void drawVerticalMargin() {
		gcBuffer.setBackground(colorMargin);
		gcBuffer.setForeground(colorText);

		gcBuffer.fillRectangle(0, 0, verticalMarginWidth, getCanvas().getBounds().height);

		int startLine = getData().getStartLine();
		final int endLine = Math.min(getData().getAbsoluteEndLine(), startLine + calendar.getNbVisibleLine());
		Point point = new Point(4, verticalMarginWidth + 5);
		while (startLine < endLine) {
			if (getData().isMonthCellLine(startLine) == false) {
				gcBuffer.drawText(String.valueOf(getWeekOfYear(startLine)), point.x, point.y, true);
			}
			point.y += calendar.getLineHeight(startLine);
			startLine++;
		}
	}

	/**
	 * Uses the date in the start column, or the one in the absolute end column when the start
	 * column has none, and takes its week of the year.
	 */
	private int getWeekOfYear(final int line) {
		LocalDate referenceDate = getData().getDate(getData().getStartColumn(), line);
		if (referenceDate == null) {
			referenceDate = getData().getDate(getData().getAbsoluteEndColumn(), line);
		}
		return referenceDate.weekOfYear;
	}

	/**
	 * Each day name is centred in a cell that is as wide as the start column and as tall as the
	 * header. x then moves on by the real width of each column, from the start column to the
	 * absolute end column inclusive.
	 */
	private void drawHorizontalMargin() {
		gcBuffer.setBackground(colorMargin);
		gcBuffer.setForeground(colorText);
		
		gcBuffer.fillRectangle(horizontalMarginHeight, 0, getCanvas().getBounds().width, horizontalMarginHeight);
		Point point = new Point(horizontalMarginHeight, 0);
		int columnWidth = calendar.getColumnWidth(getData().getStartColumn());
		int column = getData().getStartColumn();
		while (column <= getData().getAbsoluteEndColumn()) {
			final String text = getStringDayofWeek(column);
			final Point textExtent = gcBuffer.textExtent(text, 1);
			final int x = point.x + (columnWidth/2) - (textExtent.x/2);
			final int y = point.y + (horizontalMarginHeight/2) - (textExtent.y / 2);
			gcBuffer.drawText(text, x, y, true);
			point.x += calendar.getColumnWidth(column);
			column++;
		}
	}

	/**
	 * The name is cut down to fit the width of the outer canvas. Below 200 pixels it keeps 1
	 * character, below 400 it keeps 3, and otherwise it is kept whole. At 300 pixels wide, for
	 * example, it keeps 3 characters.
	 */
	private String getStringDayofWeek(final int column) {
		final boolean shortText = (getCanvas().getSize().x < 400);
		final boolean reallyShortText = (getCanvas().getSize().x < 200);
		String dayOfWeek = DateUtil.toDayWeekString(column, false);
		if (reallyShortText) {
			dayOfWeek = dayOfWeek.substring(0, 1);
		} else if (shortText) {
			dayOfWeek = dayOfWeek.substring(0, 3);
		}
		return dayOfWeek;
	}

	private void setKeyEvents() {
		myCanvas.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(final KeyEvent e) {
				// Enter parses the buffered digits against the last selected date, then selects
				// the result and shows its month; a null result changes nothing.
				if (UI.CR(e)) {
					final LocalDate date = dateParser.parseAndReset(getLastSelectedItem());
					if (date != null) {
						calendar.getSelection().clearAddAndFinalize(date);
						calendar.revealMonth(date);
					}
				} else if (UI.ESC(e)) {
					dateParser.reset();
				} else if (UI.NUMBER(e)) {
					dateParser.feed(e.character);
				} else if (UI.SHIFT(e)) {
					if (e.keyCode == SWT.HOME) {
						extendSelectionToToday();
					} else if ((e.keyCode == SWT.PAGE_UP) && UI.CTRL(e)) {
						extendSelectionByOneYearBackward();
					} else if ((e.keyCode == SWT.PAGE_DOWN) && UI.CTRL(e)) {
						extendSelectionByOneYearForward();
					} else if (e.keyCode == SWT.PAGE_UP) {
						extendSelectionByOneMonthBackward();
					} else if (e.keyCode == SWT.PAGE_DOWN) {
						extendSelectionByOneMonthForward();
					} else if (e.keyCode == SWT.ARROW_UP) {
						extendSelectionToPreviousDayOfWeek();
					} else if (e.keyCode == SWT.ARROW_DOWN) {
						extendSelectionToNextDayOfWeek();
					} else if (e.keyCode == SWT.ARROW_LEFT) {
						selectYesterday(/* clearOldSelection */ false); 
					} else if (e.keyCode == SWT.ARROW_RIGHT) {
						selectTomorrow(/* clearOldSelection */ false); 
					}
				} else {
					if (e.keyCode == SWT.HOME) {
						selectToday();
					} else if ((e.keyCode == SWT.PAGE_UP) && UI.CTRL(e)) {
						// This branch requires Ctrl, so the flag passed is false and the existing
						// selection is kept.
						selectOneYearBackward(/* clearOldSelection */ UI.CTRL(e) == false);
					} else if ((e.keyCode == SWT.PAGE_DOWN) && UI.CTRL(e)) {
						selectOneYearForward(/* clearOldSelection */ UI.CTRL(e) == false);
					} else if (e.keyCode == SWT.PAGE_UP) {
						// Plain Page Up and Page Down always clear the selection, while the arrows
						// clear it only when Ctrl is not held.
						selectOneMonthBackward(/* clearOldSelection */ true);
					} else if (e.keyCode == SWT.PAGE_DOWN) {
						selectOneMonthForward(/* clearOldSelection */ true);
					} else if (e.keyCode == SWT.ARROW_UP) {
						selectPreviousDayOfWeek(/* clearOldSelection */ UI.CTRL(e) == false);
					} else if (e.keyCode == SWT.ARROW_DOWN) {
						selectNextDayOfWeek(/* clearOldSelection */ UI.CTRL(e) == false);
					} else if (e.keyCode == SWT.ARROW_LEFT) {
						selectYesterday(/* clearOldSelection */ UI.CTRL(e) == false); 
					} else if (e.keyCode == SWT.ARROW_RIGHT) {
						selectTomorrow(/* clearOldSelection */ UI.CTRL(e) == false); 
					}
				}
			}
			@Override
			public void keyReleased(final KeyEvent e) {
			}
		});
	}

	public void selectToday() {
		track(LocalDate.today(), /* clearOldSelection */ true);
	}

	public void selectOneYearBackward(final boolean clearOldSelection) {
		track(getLastSelectedItem().plusYear(-1), /* clearOldSelection */ clearOldSelection);
	}

	public void selectOneYearForward(final boolean clearOldSelection) {
		track(getLastSelectedItem().plusYear(1), /* clearOldSelection */ clearOldSelection);
	}

	public void selectOneMonthBackward(final boolean clearOldSelection) {
		track(getLastSelectedItem().plusMonth(-1), /* clearOldSelection */ clearOldSelection);
	}

	public void selectOneMonthForward(final boolean clearOldSelection) {
		track(getLastSelectedItem().plusMonth(1), /* clearOldSelection */ clearOldSelection);
	}

	/**
	 * This is the single step shared by the select methods. It optionally clears the selection,
	 * tracks the date, finalizes the selection and brings the date's month into view.
	 */
	private void track(final LocalDate date, final boolean clearOldSelection) {
		final CalendarSelection selection = getSelection();
		if (clearOldSelection) {
			selection.clear();
		}
		selection.track(date);
		selection.finalizeSelection();
		calendar.revealMonth(date);
	}

	public void selectYesterday(final boolean clearOldSelection) {
		track(getLastSelectedItem().plusDay(-1), /* clearOldSelection */ clearOldSelection);
	}

	public void selectNextDayOfWeek(final boolean clearOldSelection) {
		track(getLastSelectedItem().plusDay(7), /* clearOldSelection */ clearOldSelection);
	}

	public void selectPreviousDayOfWeek(final boolean clearOldSelection) {
		track(getLastSelectedItem().plusDay(-7), /* clearOldSelection */ clearOldSelection);
	}

	public void selectTomorrow(final boolean clearOldSelection) {
		track(getLastSelectedItem().plusDay(1), /* clearOldSelection */ clearOldSelection);
	}

	public void extendSelectionToNextDayOfWeek() {
		dragDownTo(getLastSelectedItem().plusDay(7));
	}

	public void extendSelectionToPreviousDayOfWeek() {
		dragUpTo(getLastSelectedItem().plusDay(-7));
	}

	/**
	 * If today is before the last selected date, the selection is dragged up; otherwise, including
	 * when today is that date, it is dragged down.
	 */
	public void extendSelectionToToday() {
		final LocalDate today = LocalDate.today();
		final LocalDate lastSelectedItem = getLastSelectedItem();
		if (today.before(lastSelectedItem)) {
			dragUpTo(today);
		} else {
			dragDownTo(today);
		}
	}

	public void extendSelectionByOneYearBackward() {
		dragUpTo(getLastSelectedItem().plusYear(-1));
	}

	public void extendSelectionByOneYearForward() {
		dragDownTo(getLastSelectedItem().plusYear(1));
	}

	public void extendSelectionByOneMonthBackward() {
		dragUpTo(getLastSelectedItem().plusMonth(-1));
	}

	public void extendSelectionByOneMonthForward() {
		dragDownTo(getLastSelectedItem().plusMonth(1));
	}

	/**
	 * Rebuilds the selection from one anchor to the target date. If the target is before the first
	 * date, the anchor is the last date; otherwise it is the first. For example, with 10 to 15
	 * selected, a target of 5 drags from 15 to 5.
	 */
	public void dragUpTo(final LocalDate date) {
		final CalendarSelection selection = getSelection();
		final LocalDate first = selection.first();
		final LocalDate last = selection.last();
		if (date.before(first)) {
			selection.clear();
			selection.dragTo(last);
			selection.dragTo(date);
		} else {
			selection.clear();
			selection.dragTo(first);
			selection.dragTo(date);
		}
		selection.finalizeSelection();
		calendar.revealMonth(date);
	}

	/**
	 * This mirrors dragUpTo. If the target is after the last date, the anchor is the first date;
	 * otherwise it is the last. For example, with 10 to 15 selected, a target of 12 drags from 15
	 * to 12.
	 */
	public void dragDownTo(final LocalDate date) {
		final CalendarSelection selection = getSelection();
		final LocalDate first = selection.first();
		final LocalDate last = selection.last();
		if (date.after(last)) {
			selection.clear();
			selection.dragTo(first);
			selection.dragTo(date);
		} else {
			selection.clear();
			selection.dragTo(last);
			selection.dragTo(date);
		}
		selection.finalizeSelection();
		calendar.revealMonth(date);
	}

	/**
	 * Falls back to today when nothing is selected, so the navigation methods always have a
	 * starting date.
	 */
	LocalDate getLastSelectedItem() {
		LocalDate lastSelectedItem = getSelection().getLastSelectedItem();
		if (lastSelectedItem == null) {
			lastSelectedItem = LocalDate.today();
		}
		return lastSelectedItem;
	}

	/**
	 * Returns null when the point is over no cell or over a cell that carries no date.
	 */
	public LocalDate getDateFromGCPoint(final Point gcPoint) {
		final Cell cell = getCellFromGCPoint(gcPoint);
		if (cell instanceof CalendarCell) {
			return ((CalendarCell)cell).getDate();
		}
		return null;
	}

	public ICalendarGridData getData() throws IllegalStateException {
		return calendar.getData();
	}

	public Composite getCanvas() {
		return myCanvas;
	}
	

	public Composite getInnerCanvas() {
		return calendar.getCanvas();
	}

	/**
	 * Removes the data listener before disposing of the colours and widgets; the outer canvas is
	 * disposed only if something else has not already done so.
	 */
	public void dispose() {
		if (isDisposed) {
			return;
		}
		isDisposed = true;
		calendar.getData().removeListener(dataListener);
		ResourceGetter.dispose(colorMargin);
		ResourceGetter.dispose(colorText);
		if (myCanvas.isDisposed() == false) {
			myCanvas.dispose(); 
		}
		calendar.dispose();
	}

	/**
	 * Takes a point in outer-canvas coordinates, the same space as the forwarded events, and maps
	 * it into the inner canvas before the lookup.
	 */
	public Cell getCellFromGCPoint(final Point gcPoint) {
	    Point mappedPoint = Display.getDefault().map(myCanvas, calendar.getCanvas(), gcPoint.x, gcPoint.y);
	    return calendar.getCellFromGCPoint(mappedPoint);
	}

	public int getStyle() {
		return calendar.getStyle();
	}

	public boolean isFixedCellHeight() {
		return calendar.isFixedCellHeight();
	}

	public boolean isFixedCellWidth() {
		return calendar.isFixedCellWidth();
	}

	/**
	 * Does nothing while the grid reports it cannot draw; otherwise it repaints the grid and then
	 * the margins around it.
	 */
	public void redraw() {
		if (calendar.canDraw()) {
			calendar.redraw();
			myCanvas.redraw();
		}
	}

	public void selectLine(final int weekLine) {
		calendar.selectLine(weekLine);
	}

	/**
	 * Detaches the listener from the old data before attaching it to the new data, so old data no
	 * longer triggers margin repaints. An IllegalStateException from getData is treated as meaning
	 * there was no data.
	 */
	public void setData(final ICalendarGridData data) {
		try {
			final ICalendarGridData oldData = calendar.getData(); 
			if (oldData != null) {
				oldData.removeListener(dataListener);
			}
		} catch (final IllegalStateException e) {
			// just ignore the exception. it means there was no data
		}
		calendar.setData(data);
		data.addListener(dataListener);
	}

	public void setFixedCellHeight(final boolean fixedCellHeight) {
		calendar.setFixedCellHeight(fixedCellHeight);
	}

	public void setFixedCellWidth(final boolean fixedCellWidth) {
		calendar.setFixedCellWidth(fixedCellWidth);
	}

	public CellRendererFactory getCellRendererFactory() {
		return calendar.getCellRendererFactory();
	}

	public void setCellRendererFactory(final CellRendererFactory cellRendererFactory) {
		calendar.setCellRendererFactory(cellRendererFactory);
	}

	public CalendarSelection getSelection() {
		return calendar.getSelection();
	}

	public void reveal(final LocalDate date) {
		calendar.reveal(date);
	}

	public void revealMonth(final LocalDate dateInTheMonth) {
		calendar.revealMonth(dateInTheMonth);
	}

	public ScrollBar getVerticalScroll() {
		return calendar.getVerticalScroll();
	}

	public ScrollBar getHorizontalScroll() {
		return calendar.getHorizontalScroll();
	}

	/**
	 * A cell counts as visible only when both its column and its line are visible under the given
	 * strictness.
	 */
	public boolean isVisible(final Cell cell, final boolean strict) {
		if ((calendar.isNotVisibleColumn(cell.column, strict) == false) && (calendar.isNotVisibleLine(cell.line, strict) == false)) {
			return true;
		}
		return false;
	}

	public void reveal(final Cell cell) {
		calendar.reveal(cell);
	}

	public void revealAtRelativeColumn(final Cell cell, final int column) {
		calendar.revealAtRelativeColumn(cell, column);
	}

	public void revealAtRelativeLine(final Cell cell, final int line) {
		calendar.revealAtRelativeLine(cell, line);
	}

	public LocalDate getEndDate() {
		return calendar.getEndDate();
	}

	public void revealMonth(final LocalDate dateInTheMonth, final boolean force, final Boolean revealAtTop) throws IllegalArgumentException, IllegalStateException {
		calendar.revealMonth(dateInTheMonth, force, revealAtTop);
	}
}

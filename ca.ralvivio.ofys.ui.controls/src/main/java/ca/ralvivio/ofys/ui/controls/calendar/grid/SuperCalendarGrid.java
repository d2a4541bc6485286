package ca.ralvivio.ofys.ui.controls.calendar.grid;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.grid.Cell;
import ca.ralvivio.ofys.ui.controls.grid.CellRendererFactory;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.Closure;
import ca.ralvivio.util1.Predicate;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * TODO: Add selectPreviousLine() & selectNextLine() to the CalendarGrid
 */
public class SuperCalendarGrid extends Composite {

	/** An arbitrary value */
	private int verticalMarginWidth = 24;
	/** An arbitrary value */
	private int horizontalMarginHeight = 24;
	
	/** The grid that displays calendar. */
	private final CalendarGrid<ICalendarGridData> calendar;
	private final Canvas myCanvas;
	private MyButton btnPreviousMonth;
	private MyButton btnNextMonth;
	private MyButton btnToday;
	private MyLabel labelMonth;
	private boolean firstPaint = true;
	private GC gcBuffer;
	private final AutoResetingBufferedLocalDateParser dateParser;
	
	private final Color purple = ResourceGetter.getColor(200, 200, 220);
	private final Color purple2 = ResourceGetter.getColor(225, 225, 245);
	private Color colorText = ResourceGetter.getColor(0, 0, 0);
	/**
	 * purple marks the unfocused state and purple2 the focused one. updateFocusGained and
	 * updateFocusLost switch between them.
	 */
	private Color colorMargin = purple;
	
	private boolean isDisposed;

	private boolean ignoreNextCanvasFocusLost;
	
	private Predicate autofocusPredicate;

	
	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            The parent composite
	 * @param style
	 *            SWT specific style.
	 */
	public SuperCalendarGrid(Composite parent, int style) {
		super(parent, style);

		// TODO: Modify those button flags so that they look good on every OS flavor. Apparently, MAC OS doesn't
		// support SWT.FLAT flag on button
		btnToday = new MyButton(this, UI.OS_MAC ? SWT.PUSH : SWT.PUSH | SWT.FLAT);
		btnToday.setText(Messages.getString("AUJOURDHUI"));
		
		btnPreviousMonth = new MyButton(this, UI.OS_MAC ? SWT.PUSH : SWT.PUSH | SWT.FLAT);
		btnPreviousMonth.setText("\u25C4"); // ◄
		
		btnNextMonth = new MyButton(this, UI.OS_MAC ? SWT.PUSH : SWT.PUSH | SWT.FLAT);
		btnNextMonth.setText("\u25BA"); // ►
		
		labelMonth = new MyLabel(this, SWT.RIGHT);
		labelMonth.setBackground(colorMargin);
		labelMonth.setFont(5, SWT.BOLD);
		
		setBackground(colorMargin);
		
		// NO_BACKGROUND because the paint listener fills the margins itself.
		myCanvas = new Canvas(this, SWT.NO_BACKGROUND);

		/*
		 * Normally, calendar is the extends of Canvas but in our case, we do need to double the canvas to put in some
		 * margin.
		 */
		calendar = new CalendarGrid<ICalendarGridData>(myCanvas, verticalMarginWidth, horizontalMarginHeight);
		calendar.setOffsetListener(new Closure() {

			/*
			 * Update the label in month. NOTE: At this point, the CalendarGrid is not
			 * in his final state. So if the label in the month needs to know about the GC, we won't get the real value
			 * from it.
			 */
			@Override
			public void execute() {
				updateLabelMonth();
			}
		});
		
		this.addMouseTrackListener(new MouseTrackListener() {
			/** 
			 * Must set focus for Keystroke to work.
			 */
			@Override
			public void mouseHover(MouseEvent e) {
				// Keystrokes go to the canvas key listener, so hovering must give the canvas
				// focus. This happens only when the autofocus predicate allows it.
				if (!myCanvas.isFocusControl() && shouldAutofocus())
					myCanvas.setFocus();
			}

			@Override
			public void mouseExit(MouseEvent e) {

			}

			@Override
			public void mouseEnter(MouseEvent e) {
				if (!myCanvas.isFocusControl() && shouldAutofocus()) {
					myCanvas.setFocus();
				}
			}
		});
		
		myCanvas.addMouseTrackListener(new MouseTrackListener() {
			/** 
			 * Must set focus for Keystroke to work.
			 */
			@Override
			public void mouseHover(MouseEvent e) {
				if (!myCanvas.isFocusControl() && shouldAutofocus()) { // shouldAutofocus() is useful when you have more
																// than 1 calendar in a window  
					myCanvas.setFocus();
				}
			}

			@Override
			public void mouseExit(MouseEvent e) {

			}

			@Override
			public void mouseEnter(MouseEvent e) {
				if (!myCanvas.isFocusControl() && shouldAutofocus()) {
					myCanvas.setFocus();
				}
			}
		});
		
		// TODO: Refactor this anonymous class to normal class
		FocusListener focusListener = new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				updateFocusLost();
			}

			@Override
			public void focusGained(FocusEvent e) {
				updateFocusGained();
			}
		};
		myCanvas.addFocusListener(focusListener);
		
		MouseTrackAdapter mouseTrackAdapter = new MouseTrackAdapter() {
			/*
			 * Case uses :
			 * 1. Click on "month back"
			 * 2. Mouse over again the calendar, even if the mouse has not moved.
			 * DESIRED RESULT: DON'T DISTURB ME, I SCROLL
			 * RESULT: FOCUS LOST 
			 * 3. Even after having set myCanvas.setFocus(); */
			@Override
			public void mouseExit(MouseEvent e) {
				ignoreNextCanvasFocusLost = false; // TODO: Find why mouseExit is normally called
			}

			@Override
			public void mouseEnter(MouseEvent e) {
				// Entering any of the three buttons arms the one-shot skip in updateFocusLost;
				// leaving a button disarms it.
				ignoreNextCanvasFocusLost = true;
			}
		};
		btnNextMonth.addMouseTrackListener(mouseTrackAdapter);
		btnPreviousMonth.addMouseTrackListener(mouseTrackAdapter);
		btnToday.addMouseTrackListener(mouseTrackAdapter);
		
		FormLayout layout = new FormLayout();
		layout.marginTop = 5;
		layout.spacing = UI.OS_MAC ? 0 : 5;
		setLayout(layout);
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		// Indented by the margin width so the buttons line up with the grid rather than with the
		// week numbers.
		data.left = new FormAttachment(0, verticalMarginWidth);
		btnPreviousMonth.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(btnPreviousMonth.getControl());
		btnToday.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(btnToday.getControl());
		btnNextMonth.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnNextMonth.getControl(), 0, SWT.CENTER);
		/* Using percent on right attachment make it impossible to use FormAttachment on top. So we use an arbitrary 
		 * value instead.
		 * TODO Find a way to put a FormAttachment here without screwing it up.
		 * */
		data.right = new FormAttachment(100, -10); 
		data.left = new FormAttachment(btnNextMonth.getControl());
		labelMonth.setLayoutData(data);
		
		data = new FormData();
		// The canvas fills everything below the button row.
		data.top = new FormAttachment(btnToday.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		myCanvas.setLayoutData(data);
		
		myCanvas.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				SuperCalendarGrid.this.mouseDown(e);
			}
		});
		
		myCanvas.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				SuperCalendarGrid.this.paintControl(e);		
			}
		});
		
		// TODO: use the action concept instead of adding SelectionListeners
		btnNextMonth.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				LocalDate date = calendar.getFirstDate();
				if (date != null) {
					// Day 1 of the following month is always revealed. For example, a first
					// visible date of 28 Jan gives 28 Feb and then 1 Feb.
					LocalDate date2 = date.plusMonth(1).withDay(1);
					calendar.revealMonth(date2, true, true);
					
					// should change focus to be able to go forward when the calendar is working 
					// as file drop even when it looses the focus. 
					track(date2, true, true);
				}
				
				// The flag is armed before focus is moved back to the canvas, so the next focus
				// loss does not fade the margins.
				ignoreNextCanvasFocusLost = true;
				myCanvas.setFocus();
			}
		});
		
		btnPreviousMonth.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				LocalDate date = calendar.getFirstDate();
				if (date != null) {
					// When the first visible date is already day 1, go back a whole month.
					// Otherwise the first visible date lies inside a month, so reveal day 1 of
					// that same month. For example, 28 Jan reveals 1 Jan, and 1 Feb also reveals 1
					// Jan.
					if (date.day == 1) {
						LocalDate date2 = date.plusMonth(-1);
						calendar.revealMonth(date2, true, true);
						track(date2, true, true);
					} else {
						LocalDate date2 = date.withDay(1);
						calendar.revealMonth(date2, true, true);
						track(date2, true, true);
					}
				}

				// should change focus to be able to go forward when the calendar is working 
				// as file drop even when it looses the focus. 
				ignoreNextCanvasFocusLost = true;
				myCanvas.setFocus();
			}
		});
		
		btnToday.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				LocalDate date = LocalDate.today();
				calendar.revealMonth(date, true, true);
				track(date, true, true);

				ignoreNextCanvasFocusLost = true;
				myCanvas.setFocus();
			}
		});
		
		dateParser = new AutoResetingBufferedLocalDateParser(3000);
		
		setKeyEvents();
	}

	protected void updateFocusGained() {
		// Colours are compared by reference. The swap and redraw happen only when the margins are
		// in the unfocused colour, so repeated focus gains cost nothing.
		if (colorMargin == purple) {
			colorMargin = purple2;
			labelMonth.setBackground(colorMargin);
			SuperCalendarGrid.this.setBackground(colorMargin);
			calendar.redraw();
		}
	}

	protected void updateFocusLost() {
		// A focus loss right after the mouse entered a navigation button, or after a button press,
		// is swallowed once and the flag is reset. The margins then stay in the focused colour
		// while the user keeps paging months.
		if (ignoreNextCanvasFocusLost) {
			ignoreNextCanvasFocusLost = false;
			return;
		} // SHOULD NORMALLY NOT HAPPEN

		colorMargin = purple;
		labelMonth.setBackground(colorMargin);
		SuperCalendarGrid.this.setBackground(colorMargin);
		calendar.redraw();
	}

	protected void updateLabelMonth() {
		LocalDate date = calendar.getFirstDate();
		if (date == null) {
			labelMonth.setText("");
		} else {
			int width = labelMonth.getBounds().width;
			// Labels narrower than 150 pixels omit the year, for example "March" rather than
			// "March 2024".
			if (width < 150) {
				// The month is passed as month - 1, so the name lookup is zero-based.
				labelMonth.setText(DateUtil.toMonthString(date.month - 1));
			} else {
				labelMonth.setText(DateUtil.toMonthString(date.month - 1) + " " + date.year);
			}
		}
	}

	protected void paintControl(PaintEvent e) {
		// The paint GC is valid only during this event. The margin drawing helpers must only run
		// from here.
		gcBuffer = e.gc;
		drawHorizontalMargin();
		drawVerticalMargin();
		
		// By the first paint, layout has given the label its real width, so the width test in
		// updateLabelMonth picks the right format. Later updates come from the offset listener.
		if (firstPaint) {
			updateLabelMonth();
			firstPaint = false;
		}
	}
	
	private void mouseDown(MouseEvent e) {
		myCanvas.setFocus();
		// Only clicks in the left week-number margin, below the day-name header, select a week.
		// Any other click just takes focus.
		if (e.x < verticalMarginWidth && e.y > horizontalMarginHeight) { 
			/*
			 * We offset the x so that it can fit into calendar mouse listener. We offset the y because it is not not
			 * affected by calendar's vertical scroll, and we want it to only select cell for now.
			 */
			Point point = calendar.offsetPoint(e.x + verticalMarginWidth, e.y);
			Cell startCell = calendar.getCellFromGCPoint(point);
			LocalDate date = null;
			
			
			// A line can start with a cell that is not a CalendarCell. In that case the date comes
			// from the last column of the same line, so the whole week is still found.
			if (startCell instanceof CalendarCell) {
				date = ((CalendarCell) startCell).getDate();
			} else if (startCell != null) {
				// Same week selection
				Cell endCell = getData().getCell(getData().getAbsoluteEndColumn(), startCell.line);
				if (endCell instanceof CalendarCell) {
					date = ((CalendarCell) endCell).getDate();				
				}
			}
			
			if (date != null) {
				CalendarSelection selection = getSelection();
				// TODO: Implement add vs. remove
				selection.clear();
				selection.addWeek(date);
				selection.finalizeSelection();
			}
		}
	}
	
	private void drawVerticalMargin() {
		Integer first = calendar.firstVisibleLine();
		Integer last = calendar.lastVisibleLine();
		// With no visible lines, no week numbers are drawn and the left margin is not filled.
		if (first == null || last == null) {
			return;
		}
	
		gcBuffer.setBackground(colorMargin);
		gcBuffer.setForeground(colorText);

		gcBuffer.fillRectangle(0, 0, verticalMarginWidth, getCanvas().getBounds().height);
		int column = getData().getAbsoluteStartColumn();
		for (int line = first; line <= last; line++) {
			// Lines flagged as month lines get no week number.
			if (getData().isMonthCellLine(line)) {
			} else {
				Rectangle rect = calendar.getRectangleFromCell(getData().getCell(column, line));
				String text = String.valueOf(getWeekOfYear(line));
				Point textExtent = gcBuffer.textExtent(text, SWT.TRANSPARENT);
				// The number is centred vertically on the row and shifted down by the header
				// height. For example, with rect.y 10, height 40 and text height 14: 24 + 10 + 20
				// - 7 = 47.
				gcBuffer.drawText(text, 3, horizontalMarginHeight + rect.y + rect.height / 2 - textExtent.y / 2, true);
			}
		}
	}

	private int getWeekOfYear(int line) {
		LocalDate referenceDate = getData().getDate(getData().getAbsoluteStartColumn(), line);
		if (referenceDate == null) {
			// When the first column of a line has no date, the last column is used. Each week line
			// needs a date at one of its ends.
			referenceDate = getData().getDate(getData().getAbsoluteEndColumn(), line);
		}
		
		return referenceDate.weekOfYear;
	}

	private void drawHorizontalMargin() {
		gcBuffer.setBackground(colorMargin);
		gcBuffer.setForeground(colorText);
		
		gcBuffer.fillRectangle(verticalMarginWidth, 0, getCanvas().getBounds().width, horizontalMarginHeight);

		// Arbitrary offset so that the numbers don't sit in the middle of an edge.
		Point point = new Point(verticalMarginWidth, 0);
		
		int columnWidth = calendar.getColumnWidth(getData().getAbsoluteStartColumn());
		for (int column = getData().getAbsoluteStartColumn(); column <= getData().getAbsoluteEndColumn(); column++) {
			String text = getStringDayofWeek(column);
			Point size = gcBuffer.textExtent(text, SWT.DRAW_TRANSPARENT);
			
			// Each day name is centred in its header cell. For example, with column width 80 and
			// text width 20, x is point.x + 30.
			int x = point.x + columnWidth/2 - size.x/2;
			int y = point.y + horizontalMarginHeight/2 - size.y/2;
			
			gcBuffer.drawText(text, x, y, true);

			// The header advances by each column's own width.
			point.x += calendar.getColumnWidth(column);
		}
	}
	
	private String getStringDayofWeek(int column) {
		FontMetrics fm = gcBuffer.getFontMetrics();
		int charWidth = fm.getAverageCharWidth();

		boolean shortText;
		boolean reallyShortText;

		int canvasWidth = getCanvas().getSize().x;

		// The abbreviation is chosen from canvas width in average characters. With a char width of
		// 7, under 441 pixels gives three letters and under 196 pixels gives one. Day names must
		// therefore have at least three characters.
		if (canvasWidth < charWidth * 63) {
			shortText = true;
		} else {
			shortText = false;
		}

		if (canvasWidth < charWidth * 28) {
			reallyShortText = true;
		} else {
			reallyShortText = false;
		}

		// The grid column index is passed directly as the weekday index.
		String dayOfWeek = DateUtil.toDayWeekString(column, false);

		if (reallyShortText) {
			dayOfWeek = dayOfWeek.substring(0, 1);
		} else if (shortText) {
			dayOfWeek = dayOfWeek.substring(0, 3);
		} 
		
		return dayOfWeek;
	}

	private void setKeyEvents() {
		
		/*
		 * Typed digits are buffered by the date parser; Enter selects the parsed date.
		 */
        
		myCanvas.addKeyListener(new KeyListener() { 
			@Override
			public void keyPressed(KeyEvent e) {
                if (UI.CR(e)) {
                	// Enter parses the buffered digits relative to the last selected date. A null
                	// result leaves the selection unchanged.
                	LocalDate date = dateParser.parseAndReset(getLastSelectedItem()); //TODO: Make this LocalDate more robust. 
                	if (date != null) {
                		calendar.getSelection().clearAddAndFinalize(date);
                		calendar.revealMonth(date);
                	}
                } else if (UI.ESC(e)) {
                	// Escape discards any digits typed so far.
                	dateParser.reset();
                } else if (UI.NUMBER(e)) {
                	dateParser.feed(e.character);
                } else if (UI.SHIFT(e)) {
                	/* We parse them inside if because we would get multiple instruction redraw between each loop and it
                	 * could slow down the system as the number of days to be selected increase.
                	 */
                	if (e.keyCode == SWT.HOME) {
        				extendSelectionToToday();
        			} else if (e.keyCode == SWT.PAGE_UP && UI.CTRL(e)) { 
        				extendSelectionByOneYearBackward();
                	} else if (e.keyCode == SWT.PAGE_DOWN && UI.CTRL(e)) { 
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
        				selectYesterday(false);
        			} else if (e.keyCode == SWT.ARROW_RIGHT) {
        				selectTomorrow(false);
        			}
                } else {
        			if (e.keyCode == SWT.HOME) {
        				selectToday();
        			} else if (e.keyCode == SWT.PAGE_UP && UI.CTRL(e)) { 
        				selectOneYearBackward(true); 
                	} else if (e.keyCode == SWT.PAGE_DOWN && UI.CTRL(e)) {
        				selectOneYearForward(true); 
                	} else if (e.keyCode == SWT.PAGE_UP) {
        				selectOneMonthBackward(true);
        			} else if (e.keyCode == SWT.PAGE_DOWN) {
        				selectOneMonthForward(true);
        			} else if (e.keyCode == SWT.ARROW_UP) {
        				// Without Shift, holding Ctrl keeps the old selection and adds the new
        				// date to it.
        				selectPreviousDayOfWeek(! UI.CTRL(e));
        			} else if (e.keyCode == SWT.ARROW_DOWN) {
        				selectNextDayOfWeek(! UI.CTRL(e));
        			} else if (e.keyCode == SWT.ARROW_LEFT) {
        				selectYesterday(! UI.CTRL(e));
        			} else if (e.keyCode == SWT.ARROW_RIGHT) {
        				selectTomorrow(! UI.CTRL(e));
        			}
                }
			}
			@Override
			public void keyReleased(KeyEvent e) {
			}
		});
	}
	
	
	public void selectToday() {
		track(LocalDate.today(), true, true);
	}

	public void selectOneYearBackward(boolean clearOldSelection) {
		track(getLastSelectedItem().plusYear(-1), clearOldSelection, true);
	}
	
	public void selectOneYearForward(boolean clearOldSelection) {
		track(getLastSelectedItem().plusYear(1), clearOldSelection, false);
	}
	
	public void selectOneMonthBackward(boolean clearOldSelection) {
		track(getLastSelectedItem().plusMonth(-1), clearOldSelection, true);
	}
	
	public void selectOneMonthForward(boolean clearOldSelection) {
		track(getLastSelectedItem().plusMonth(1), clearOldSelection, false);
	}

	/**
	 * Select dates by moving + or - x months
	 * 
	 * @param ld
	 *            The LocalDate representing the x months movement
	 */
	public void selectXMonths(LocalDate ld) {
		track(ld, true, true);
	}
	
	/**
	 * Clear if asked, add the date, finalize, and only then scroll. Backward moves reveal the date
	 * at the top, forward moves do not.
	 */
	private void track(LocalDate date, boolean clearOldSelection, boolean revealAtTop) {
		CalendarSelection selection = getSelection();
		if (clearOldSelection) {
			selection.clear();
		}
		selection.track(date);
		selection.finalizeSelection();
		calendar.reveal(date, revealAtTop, false);
	}

	public void selectYesterday(boolean clearOldSelection) {
		track(getLastSelectedItem().plusDay(-1), clearOldSelection, true);
	}
	
	public void selectNextDayOfWeek(boolean clearOldSelection) {
		// Seven days later keeps the same weekday, one line down.
		track(getLastSelectedItem().plusDay(7), clearOldSelection, false);
	}

	public void selectPreviousDayOfWeek(boolean clearOldSelection) {
		track(getLastSelectedItem().plusDay(-7), clearOldSelection, true);
	}

	public void selectTomorrow(boolean clearOldSelection) {
		track(getLastSelectedItem().plusDay(1), clearOldSelection, false);
	}

	public void extendSelectionToNextDayOfWeek() {
		dragDownTo(getLastSelectedItem().plusDay(7));
	}
	
	public void extendSelectionToPreviousDayOfWeek() {
		dragUpTo(getLastSelectedItem().plusDay(-7));
	}
	
	public void extendSelectionToToday() {
		LocalDate today = LocalDate.today();
		LocalDate lastSelectedItem = getLastSelectedItem();
		// Today before the last selected date extends upward, otherwise downward.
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
	 * The selection is rebuilt by dragging from one end of the current range to the new date.
	 * Going above the first date anchors at the last date, otherwise the drag anchors at the first
	 * date.
	 */
	public void dragUpTo(LocalDate date) {
		CalendarSelection selection = getSelection();
		LocalDate first = selection.first();
		LocalDate last = selection.last();
		
		// Note : weird little bug here. The selection gap is consistent but it
		// should be on the selection border even if not clicked in the date so.
		if (date.before(first)) { // up expension, selection is already up.
			selection.clear();
			selection.dragTo(last);
			selection.dragTo(date);
		} else {
			/*
			 * List should be at its minimum: The date down + 1.
			 */
			selection.clear();
			selection.dragTo(first);
			selection.dragTo(date);
		}
		selection.finalizeSelection();
		calendar.revealMonth(date);
	}


	/** 
	 * TODO: There is something to fix here. Select a date under the min value the list. Then CTRL+SHIFT+DOWNARROW to select. 
	 * The value doesn't behave at it should (it acts as so as is it selecting up to the down value, the - 1)
	 */ 
	public void dragDownTo(LocalDate date) {
		// This is the mirror of dragUpTo. Going past the last date anchors at the first date,
		// otherwise the drag anchors at the last date.
		CalendarSelection selection = getSelection();
		LocalDate first = selection.first();
		LocalDate last = selection.last();
		
		if (date.after(last)) {
			selection.clear();
			selection.dragTo(first);
			selection.dragTo(date);
		} else {
			/*
			 * List should be at its minimum: The date down
			 */
			selection.clear();
			selection.dragTo(last);
			selection.dragTo(date);
		}
		
		selection.finalizeSelection();
		calendar.revealMonth(date);
	}
	
	/**
	 * With nothing selected, keyboard moves start from today.
	 */
	private LocalDate getLastSelectedItem() {
		LocalDate lastSelectedItem = getSelection().getLastSelectedItem();
		if (lastSelectedItem == null) {
			return LocalDate.today();
		}
		return lastSelectedItem;
	}
	
	public LocalDate getDateFromGCPoint(Point point) {
		Cell cell = getCellFromGCPoint(point);
		if (cell instanceof CalendarCell) {
			return ((CalendarCell) cell).getDate();
		}
		return null;
	}
	
	@Override
	public ICalendarGridData getData() throws IllegalStateException {
		// TODO: Encapsulate the CalendarGrid so we can't access directly from there. Make get/set methods instead.
		return calendar.getData();
	}

	public Composite getCanvas() {
		return myCanvas;
	}

	@Override
	public void dispose() {
		// A second dispose() returns at once, so the colours are released only once.
		if (isDisposed)
			return;

		isDisposed = true;

		ResourceGetter.dispose(colorMargin);
		ResourceGetter.dispose(colorText);

		// The canvas may already have been disposed along with its parent.
		if (!myCanvas.isDisposed()) {
			myCanvas.dispose();
		}

		
		calendar.dispose();
		super.dispose();
	}

	public Cell getCellFromGCPoint(Point gcPoint) {
		// Points in this composite's coordinates are mapped into grid coordinates before the cell
		// lookup.
		Point point = calendar.offsetPoint(gcPoint.x, gcPoint.y);
		return calendar.getCellFromGCPoint(point);
	}

	public boolean isFixedCellHeight() {
		return calendar.isFixedCellHeight();
	}

	public boolean isFixedCellWidth() {
		return calendar.isFixedCellWidth();
	}

	@Override
	public void redraw() {
		calendar.redraw();
	}

	public void selectLine(int i) {
		calendar.selectLine(i);
	}

	public void setData(ICalendarGridData iCalendarGridDataImpl) {
		calendar.setData(iCalendarGridDataImpl);
	}

	public void setFixedCellHeight(boolean b) {
		calendar.setFixedCellHeight(b);
	}

	public void setFixedCellWidth(boolean b) {
		calendar.setFixedCellWidth(b);
	}

	public CellRendererFactory getCellRendererFactory() {
		return calendar.getCellRendererFactory();
	}

	public void setCellRendererFactory(CellRendererFactory cellrendererfactory) {
		calendar.setCellRendererFactory(cellrendererfactory);
	}

	public CalendarSelection getSelection() {
		return calendar.getSelection();
		
	}

	public void reveal(LocalDate date) {
		calendar.reveal(date, true, false);
	}

	public void revealMonth(LocalDate dateInTheMonth) {
		calendar.revealMonth(dateInTheMonth);
	}

	public boolean isVisible(Cell cell, boolean strict) { // TODO: Make a test case here
		// A cell counts as visible only when both its column and its line are visible.
		if (calendar.isNotVisibleColumn(cell.column, strict) || calendar.isNotVisibleLine(cell.line, strict))
			return false;
		return true;
	}

	public LocalDate getEndDate() {
		return calendar.getEndDate();
	}

	public void revealMonth(LocalDate dateInTheMonth, boolean force, Boolean revealAtTop) throws IllegalArgumentException, IllegalStateException {
		calendar.revealMonth(dateInTheMonth, force, revealAtTop);
	}
	
	public MyButton getBtnPreviousMonth() {
		return btnPreviousMonth;
	}

	public MyButton getBtnNextMonth() {
		return btnNextMonth;
	}

	public MyButton getBtnToday() {
		return btnToday;
	}

	/**
	 * Return the predicate that says if the calendar should autofocus
	 * @return the autofocus predicate, or null if none is set
	 */
	public Predicate getAutofocusPredicate() {
		return autofocusPredicate;
	}

	/**
	 * Set the predicate that says if the calendar should autofocus 
	 * @param autofocusPredicate
	 */
	public void setAutofocusPredicate(Predicate autofocusPredicate) {
		this.autofocusPredicate = autofocusPredicate;
	}
	
	public boolean shouldAutofocus() {
		// With no predicate set, autofocus never happens, and the canvas gets focus only by a
		// click or a navigation button.
		return (autofocusPredicate != null && autofocusPredicate.evaluate()); 		
	}
	
}

/*
 * Builds a month calendar as a grid of seven-column lines and keeps it in step as the user
 * scrolls. When a month is laid out from its first day, it opens with a header line holding a
 * MonthCell at column 0, followed by week lines of CalendarCells padded with NullCells. fill lays
 * lines out downward and reverseFill upward, sharing the cursor fields runningDate, line and
 * lineIndex, and every placed date is recorded in dateMapLine so a later fill skips it.
 * pushStartLine and pushEndLine widen the date range by months on one side, trim lines on the
 * other, rebuild line heights, prune the selections and notify listeners. A cell selection and a
 * date selection mirror each other through two listeners, and ignoreSelectionEvent stops the echo
 * between them.
 */
package ca.ralvivio.ofys.ui.controls.calendar.grid;

import ca.ralvivio.ofys.ui.controls.grid.Cell;
import ca.ralvivio.ofys.ui.controls.grid.GridDataListener;
import ca.ralvivio.ofys.ui.controls.grid.GridSelection;
import ca.ralvivio.ofys.ui.controls.grid.Selection;
import ca.ralvivio.ofys.ui.controls.grid.SelectionListener;
import ca.ralvivio.util1.PredicateA;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class CalendarGridData2 implements ICalendarGridData
{
    /**
     * First and last keys of data. Lines added by reverseFill go below zero, because it decrements
     * from the current start line.
     */
    private int                             absoluteEndLine;
    private int                             absoluteStartLine;
    /**
     * Date range the push logic and contains() work from. The lines in data may hold dates beyond
     * it, because a fill always completes its last line.
     */
    private LocalDate                       absoluteStartDate;
    private LocalDate                       absoluteEndDate;
    private List<GridDataListener>          listeners        = new ArrayList<GridDataListener>();
    /**
     * Line index to its seven cells. The TreeMap's order lets firstKey, lastKey, headMap and
     * tailMap find and trim the ends of the grid.
     */
    private TreeMap<Integer, Cell[]>        data;
    /**
     * Each placed date to its line. fill and reverseFill skip any date found here, and
     * getCell(LocalDate) uses it to find the line to scan.
     */
    private TreeMap<LocalDate, Integer>     dateMapLine;
    /**
     * Rebuilt by fillLineHeight after every change to data, so it has the same keys as data.
     */
    private TreeMap<Integer, Integer>       linesHeight;
    /**
     * Cursor shared by the fill helpers: line is the array being written, lineIndex its key, and
     * runningDate the next date to place. They only mean something during a fill or reverseFill.
     */
    private Cell[]                          line;
    private int                             lineIndex;
    private LocalDate                       runningDate;
    private Selection<Cell>                 gridSelection;
    private CalendarSelection               calendarSelection;
    /**
     * Raised while one selection is finalized from the other, so that the finalize event does not
     * start the reverse sync.
     */
    private boolean                         ignoreSelectionEvent;
    /**
     * Months added per push. The no-argument pushes pass it as -nbMonthToPush at the start and
     * +nbMonthToPush at the end.
     */
    private int                             nbMonthToPush;

    
    public CalendarGridData2(LocalDate startDate, LocalDate endDate, int nbMonthToPush)
    {
        
        this.absoluteStartDate = startDate;
        this.absoluteEndDate = endDate;
        this.nbMonthToPush = nbMonthToPush;
        gridSelection = new GridSelection<Cell>(this);
        // Only CalendarCells with a date can be selected, so month header and padding cells never
        // enter the grid selection.
        gridSelection.setSelectionPredicate(new PredicateA<Cell>()
        {
            @Override
            public boolean evaluate(Cell cell)
            {
                if (cell instanceof CalendarCell == false)
                    return false;
                
                CalendarCell calendarCell = (CalendarCell) cell;
                if (calendarCell.getDate() == null)
                    return false;
                
                return true;
            }
        });
        
        calendarSelection = new CalendarSelection();
        // Each selection's listener rewrites the other one; the flag checked inside keeps the two
        // from bouncing events forever.
        calendarSelection.addListener(new SelectionListener()
        {
            
            @Override
            public void selectionChanged()
            {
                if (ignoreSelectionEvent)
                    return;
                synchronizeCalendarSelectionToGridSelection();
            }
        });
        
        gridSelection.addListener(new SelectionListener()
        {
            
            @Override
            public void selectionChanged()
            {
                if (ignoreSelectionEvent)
                    return;
                synchronizeGridSelectionToCalendarSelection();
            }
        });
        // The maps must exist before fill. fillLineHeight must run after fill because it reads the
        // keys of data.
        data = new TreeMap<Integer, Cell[]>();
        dateMapLine = new TreeMap<LocalDate, Integer>();
        linesHeight = new TreeMap<Integer, Integer>();
        absoluteStartLine = 0;
        absoluteEndLine = 0;
        fill(startDate, endDate);
        fillLineHeight();
    }
    
    private void synchronizeGridSelectionToCalendarSelection()
    {
        // Rebuilt from scratch: each selected cell is turned back into its date, and month or
        // padding cells give null and are skipped.
        calendarSelection.clear();
        for (Cell cell : gridSelection)
        {
            LocalDate date = getDate(cell.getColumn(), cell.getLine());
            if (date == null)
                continue;
            calendarSelection.add(date);
        }
        
        // finalizeSelection fires the calendar listener; with the flag raised, that listener
        // returns instead of syncing back into the grid.
        ignoreSelectionEvent = true;
        calendarSelection.finalizeSelection();
        ignoreSelectionEvent = false;
    }
    
    private void synchronizeCalendarSelectionToGridSelection()
    {
        gridSelection.clear();
        CalendarCell cell;
        
        // Iterates a clone because getCell(date) can push lines, and a push runs
        // recomputeCalendarSelection, which removes dates from calendarSelection.
        for (LocalDate date : calendarSelection.clone())
        {
            cell = getCell(date);
            if (cell == null)
                continue;
            
            gridSelection.add(cell);
        }
        
        ignoreSelectionEvent = true;
        gridSelection.finalizeSelection();
        ignoreSelectionEvent = false;
    }
    
    private void recomputeCalendarSelection()
    {
        // Drops selected dates that fell outside the new range, then rebuilds the cell selection
        // from what remains and fires both change events.
        Iterator<LocalDate> iterator = calendarSelection.iterator();
        while (iterator.hasNext())
        {
            LocalDate date = iterator.next();
            if (contains(date) == false)
                iterator.remove();
        }
        
        synchronizeCalendarSelectionToGridSelection();
        
        gridSelection.fireSelectionChanged();
        calendarSelection.fireSelectionChanged();
    }
    
    private void reverseFill(LocalDate startDate, LocalDate endDate)
    {
        // Starts one day before endDate, so endDate itself is never placed here. pushStartLine
        // passes the current start date, which is already placed.
        this.runningDate = endDate.plusDay(-1);
        this.line = null;
        this.lineIndex = absoluteStartLine;
        // The loop runs down to startDate inclusive.
        while (this.runningDate.before(startDate) == false)
        {
            if (dateMapLine.containsKey(this.runningDate) == true)
            {
                this.runningDate = this.runningDate.plusDay(-1);
                continue;
            }
            
            newReverseCalendarLine();
        }
        // The new top line is the smallest key in data.
        this.absoluteStartLine = this.data.firstKey();
    }
    
    private void newReverseCalendarLine()
    {
        // Three cases, taken as it walks back: a day within the first seven closes the month with
        // its start line and header, a day that is not the month end takes a full week, and a
        // month end opens an end line.
        if (this.runningDate.day - 7 <= 0)
            newReverseCalendarStartLine();
        else
            if (this.runningDate.day != this.runningDate.getMonthEnd())
            {
                newReverseEmptyLine();
                for (int column = 6; column >= 0; column--)
                {
                    this.line[column] = newCalendarCell(column, lineIndex, this.runningDate);
                    this.runningDate = this.runningDate.plusDay(-1);
                    
                }
                
            }
            else
            {
                newReverseCalendarEndLine();
            }
    }
    
    private void newReverseCalendarStartLine()
    {
        newReverseEmptyLine();
        byte month = this.runningDate.month;
        int year = this.runningDate.year;
        
        // Fills right to left while the day is within the first seven. Once the date crosses into
        // the previous month its day exceeds 7, so the rest of the columns stay NullCells.
        for (int column = 6; column >= 0; column--)
            if (this.runningDate.day <= 7)
            {
                this.line[column] = newCalendarCell(column, lineIndex, this.runningDate);
                this.runningDate = this.runningDate.plusDay(-1);
            }
            else
            {
                this.line[column] = new NullCell(column, lineIndex);
            }
        
        newReverseMonthLine(month, year);
    }
    
    private void newReverseMonthLine(byte month, int year)
    {
        newReverseEmptyLine();
        // Added after the start line, so its key is one lower and it sits directly above the
        // month's first week.
        this.line[0] = new MonthCell(0, lineIndex, 7, month, year);
    }
    
    private void newReverseEmptyLine()
    {
        this.line = new Cell[7];
        // Decrement before the put, so each new line gets the key just above the current top.
        this.lineIndex--;
        this.data.put(this.lineIndex, this.line);
    }
    
    private void newReverseCalendarEndLine()
    {
        
        newReverseEmptyLine();
        // A day whose dayOfWeek is d sits in column d-1. For a month ending on dayOfWeek 3,
        // columns 3 to 6 are NullCells and columns 2, 1 and 0 get the last three days.
        byte endDayOfWeek = this.runningDate.dayOfWeek;
        for (int column = 6; column >= 0; column--)
        {
            if (column >= endDayOfWeek)
            {
                this.line[column] = new NullCell(column, lineIndex);
            }
            else
            {
                this.line[column] = newCalendarCell(column, lineIndex, this.runningDate);
                this.runningDate = this.runningDate.plusDay(-1);
                
            }
        }
    }
    
    private void fill(LocalDate startDate, LocalDate endDate)
    {
        this.runningDate = startDate;
        this.line = null;
        // When appending to a loaded grid, the new lines go after absoluteEndLine, because
        // newEmptyLine increments before storing.
        this.lineIndex = this.data.isEmpty() ? -1 : absoluteEndLine;
        while (this.runningDate.after(endDate) == false)
        {
            if (dateMapLine.containsKey(this.runningDate) == true)
            {
                this.runningDate = this.runningDate.plusDay(1);
                continue;
            }
            
            // Each call writes a whole line and moves runningDate past it, so a week reaching
            // beyond endDate is still completed.
            newCalendarLine();
        }
        // The new bottom line is the largest key in data.
        this.absoluteEndLine = this.data.lastKey();
    }
    
    private void newCalendarLine()
    {
        // Day 1 opens a month, a day with six more days left in its month fills a full week, and
        // anything else goes on the month's end line.
        if (this.runningDate.day == 1)
            newCalendarStartLine();
        else
            if (this.runningDate.day + 6 <= this.runningDate.getMonthEnd())
            {
                newEmptyLine();
                for (int column = 0; column < 7; column++)
                {
                    this.line[column] = newCalendarCell(column, lineIndex, this.runningDate);
                    this.runningDate = this.runningDate.plusDay(1);
                    
                }
                
            }
            else
            {
                newCalendarEndLine();
            }
    }
    
    private void newCalendarEndLine()
    {
        newEmptyLine();
        // Check how much space left for days output
        int diff = this.runningDate.getMonthEnd() - this.runningDate.day + 1;
        for (int column = 0; column < diff; column++)
        {
            this.line[column] = newCalendarCell(column, lineIndex, this.runningDate);
            this.runningDate = this.runningDate.plusDay(1);
        }
        
        for (int column = diff; column < 7; column++)
        {
            this.line[column] = new NullCell(column, lineIndex);
        }
    }
    
    private void newCalendarStartLine()
    {
        
        newMonthLine(this.runningDate);
        
        newEmptyLine();
        for (int column = 0; column < 7; column++)
        {
            // dayOfWeek counts from 1 for column 0. A month whose first day has dayOfWeek 4 leaves
            // columns 0 to 2 empty and starts in column 3.
            if (column < this.runningDate.dayOfWeek - 1)
            {
                this.line[column] = new NullCell(column, lineIndex);
            }
            else
            {
                this.line[column] = newCalendarCell(column, lineIndex, this.runningDate);
                this.runningDate = this.runningDate.plusDay(1);
            }
        }
    }
    
    protected CalendarCell newCalendarCell(int column, int line, LocalDate date)
    {
        // Every date cell passes through here, which keeps dateMapLine complete for skipping and
        // lookup.
        this.dateMapLine.put(date, line);
        return new CalendarCell(column, line, date);
    }
    
    private void newMonthLine(LocalDate date)
    {
        newEmptyLine();
        this.line[0] = new MonthCell(0, lineIndex, 7, date.month, date.year);
    }
    
    private void newEmptyLine()
    {
        this.line = new Cell[7];
        this.lineIndex++;
        this.data.put(this.lineIndex, this.line);
    }
    
    private void fillLineHeight()
    {
        // A new map replaces the old one, so heights of lines removed by a push do not stay
        // behind.
        this.linesHeight = new TreeMap<Integer, Integer>();
        for (Integer line : this.data.keySet())
            this.linesHeight.put(line, internal_getLineHeigth(line));
    }
    
    private int internal_getLineHeigth(int line)
    {
        if (isMonthCellLine(line) == true)
            return MonthCell.height;
        
        return 50;
    }
    
    private void pushIfLineNeeded(LocalDate date)
    {
        // Both bounds are exclusive here, so a date on a range boundary causes no push.
        if (date.before(absoluteStartDate) == true)
        {
            int nbMonth = date.getMonthDiff(absoluteStartDate);
            pushStartLine(nbMonth - this.nbMonthToPush);
        }
        else
            if (date.after(absoluteEndDate) == true)
            {
                int nbMonth = date.getMonthDiff(absoluteEndDate);
                pushEndLine(nbMonth + this.nbMonthToPush);
            }
    }
    
    @Override
    public void pushStartLine()
    {
        pushStartLine(-this.nbMonthToPush);
        
    }
    
    public void pushStartLine(int nbMonth)
    {
        // New start is the first of the month nbMonth months from the current start. With nbMonth
        // -2 and a start of day 1 of March, it is day 1 of January.
        LocalDate date = absoluteStartDate.plusMonth(nbMonth).withDay(1);
        reverseFill(date, absoluteStartDate);
        
        // Removes dates after the current end date and every line below the line holding that
        // date, before the range fields move.
        Integer line = dateMapLine.get(absoluteEndDate);
        dateMapLine.tailMap(absoluteEndDate, false).clear();
        data.tailMap(line, false).clear();
        
        // Both bounds shift by nbMonth months, and the end snaps to the end of its month.
        absoluteStartDate = date;
        absoluteEndDate = absoluteEndDate.plusMonth(nbMonth).withDayEndOfMonth();
        
        absoluteStartLine = data.firstKey();
        absoluteEndLine = data.lastKey();
        fillLineHeight();
        recomputeCalendarSelection();
        for (GridDataListener listener : listeners)
            listener.linePushed(true, true);
    }
    
    @Override
    public void pushEndLine()
    {
        pushEndLine(this.nbMonthToPush);
        
    }
    
    public void pushEndLine(int nbMonth)
    {
        // New end is the last day of the month nbMonth months past the current end. fill starts at
        // the old end, which is skipped because it is already mapped.
        LocalDate date = absoluteEndDate.plusMonth(nbMonth).withDayEndOfMonth();
        fill(absoluteEndDate, date);// previousDate is included
        
        // Removes dates before the current start date and lines above line-1. When the start date
        // opens its month, line-1 is the month header, so it stays.
        Integer line = dateMapLine.get(absoluteStartDate);
        dateMapLine.headMap(absoluteStartDate, false).clear();
        data.headMap(line - 1, false).clear();
        
        absoluteStartDate = absoluteStartDate.plusMonth(nbMonth).withDay(1);
        absoluteEndDate = date;
        
        absoluteStartLine = data.firstKey();
        absoluteEndLine = data.lastKey();
        fillLineHeight();
        recomputeCalendarSelection();
        for (GridDataListener listener : listeners)
            listener.linePushed(true, true);
    }
    
    @Override
    public void pushStartColumn()
    {
    
    }
    
    @Override
    public void pushEndColumn()
    {
    
    }
    
    /**
     * Inclusive on both bounds.
     */
    private boolean contains(LocalDate date)
    {
        // The equality checks come first because after() and before() are strict, and the two
        // tests below would reject the bounds.
        if (date.compareTo(absoluteStartDate) == 0)
            return true;
        
        if (date.compareTo(absoluteEndDate) == 0)
            return true;
        
        if (date.after(absoluteStartDate) == false)
            return false;
        
        if (date.before(absoluteEndDate) == false)
            return false;
        
        return true;
    }
    
    @Override
    public LocalDate getDate(int column, int line)
    {
        // line must be a key of data. Only a CalendarCell yields a date; header and padding cells
        // give null.
        Cell cell = this.data.get(line)[column];
        if (cell instanceof CalendarCell)
            return ((CalendarCell) cell).getDate();
        
        return null;
    }
    
    @Override
    public Cell getCell(int column, int line)
    {
        if (column > getAbsoluteEndColumn())
            throw new IllegalArgumentException("column > absoluteEndColumn");
        
        if (line > this.absoluteEndLine)
            throw new IllegalArgumentException("line > absoluteEndLine");
        
        // A header's MonthCell spans all seven columns, so any column on that line maps to the
        // cell in column 0.
        if (isMonthCellLine(line))
        {
            Cell[] cells = this.data.get(line);
            return (cells == null || cells.length == 0) ? null : cells[0];
        }
        Cell[] cells = this.data.get(line);
        return (cells == null || cells.length <= column) ? null : cells[column];
    }
    
    @Override
    public boolean isMonthCellLine(int line)
    {
        Cell[] cells = this.data.get(line);
        if (cells == null || cells.length <= 0 || cells[0] == null)
            return false;
        
        if (MonthCell.TYPE == cells[0].getType())
            return true;
        
        return false;
    }
    
    /**
     * May load more months first when date lies outside the range, which changes lines and
     * selections. Returns null when no cell holds that date.
     */
    @Override
    public CalendarCell getCell(LocalDate date)
    {
        if (date == null)
            throw new IllegalArgumentException("date cant be null");
        
        pushIfLineNeeded(date);
        
        // dateMapLine gives only the line, so the line is scanned for the cell whose date compares
        // equal.
        Integer line = dateMapLine.get(date);
        if (line != null)
        {
            Cell[] cells = this.data.get(line);
            for (int column = 0; column < cells.length; column++)
            {
                if (cells[column] instanceof CalendarCell && ((CalendarCell) cells[column]).getDate().compareTo(date) == 0)
                    return (CalendarCell) cells[column];
            }
            return null;
        }
        return null;
    }
    
    @Override
    public MonthCell getMonthCell(LocalDate date)
    {
        if (date == null)
            throw new IllegalArgumentException("date cant be null");
        // Looks up the month's first day, then walks up from its line until column 0 holds a
        // MonthCell. For a month laid out from its first day, that is the line directly above.
        date = date.withDay(1);
        Cell cell = getCell(date);
        
        Cell[] line;
        for (int i = cell.line; i >= absoluteStartLine; i--)
        {
            line = this.data.get(i);
            cell = line[0];
            if (cell instanceof MonthCell == false)
                continue;
            
            return (MonthCell) cell;
            
        }
        
        return null;
    }
    
    @Override
    public int getColumnWidth(int column)
    {
        return 75;
    }
    
    @Override
    public int getSumColumnWidth(int startColumn, int endColumn)
    {
        // endColumn is exclusive: columns 0 to 7 give 7 × 75 = 525 pixels.
        return (endColumn - startColumn) * 75;
    }
    
    @Override
    public int getSumLineHeigth(int startLine, int endLine)
    {
        int sum = 0;
        // endLine is exclusive. A header line plus two week lines give 30 + 50 + 50 = 130, with
        // MonthCell.height at 30.
        for (int line = startLine; line < endLine; line++)
        {
            Integer i = linesHeight.get(line);
            if (i == null)
                System.err.println("height null for line " + line + " " + linesHeight.firstKey() + ", " + linesHeight.lastKey());
            sum += i;
        }
        return sum;
    }
    
    @Override
    public int getLineHeigth(int line)
    {
        return linesHeight.get(line);
    }
    
    @Override
    public LocalDate getStartDate()
    {
        return absoluteStartDate;
    }
    
    @Override
    public int getAbsoluteEndColumn()
    {
        return 6;
    }
    
    @Override
    public int getAbsoluteEndLine()
    {
        return absoluteEndLine;
    }
    
    @Override
    public int getAbsoluteStartColumn()
    {
        return 0;
    }
    
    @Override
    public int getAbsoluteStartLine()
    {
        return absoluteStartLine;
    }
    
    @Override
    public void addListener(GridDataListener listener)
    {
        listeners.add(listener);
    }
    
    @Override
    public void removeListener(GridDataListener listener)
    {
        listeners.remove(listener);
    }
    
    @Override
    public Selection<Cell> getSelection()
    {
        return gridSelection;
    }
    
    @Override
    public CalendarSelection getCalendarSelection()
    {
        return calendarSelection;
    }
    
    public LocalDate getAbsoluteStartDate()
    {
        return absoluteStartDate;
    }
    
    public LocalDate getAbsoluteEndDate()
    {
        return absoluteEndDate;
    }

    @Override
    public boolean contains(Cell cell)
    {
        if(getCell(cell.column, cell.line) != null)
            return true;
        return false;
    }
    
}

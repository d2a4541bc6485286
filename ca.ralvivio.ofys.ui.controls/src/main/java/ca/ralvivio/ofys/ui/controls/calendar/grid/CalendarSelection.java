/*
 * A selection of dates that rejects null. It adds whole weeks at once, and it builds the dates
 * between two ends in ascending order whichever end comes first. CalendarGridData2 mirrors it
 * against its cell selection and iterates a clone of it.
 */
package ca.ralvivio.ofys.ui.controls.calendar.grid;

import ca.ralvivio.ofys.ui.controls.grid.Selection;
import ca.ralvivio.util1.PredicateA;
import ca.ralvivio.util1.date.LocalDate;

import java.util.Collection;
import java.util.List;

public class CalendarSelection extends Selection<LocalDate>
{
    private static final long serialVersionUID = 1L;
    
    protected CalendarSelection()
    {
        super();
        this.setSelectionPredicate(new PredicateA<LocalDate>()
        {
            @Override
            public boolean evaluate(LocalDate value)
            {
                if(value == null)
                    return false;
                
                return true;
            }
        });
    }

    /**
     * Replaces the whole selection with one week and finalizes it in a single call.
     */
    public void clearAddWeekAndFinalize(LocalDate dateInTheWeek)
    {
        clear();
        addWeek(dateInTheWeek);
        finalizeSelection();
    }
    
    public void addWeek(LocalDate dateInTheWeek)
    {
        // Covers day of week 1 through day of week 7 of the week that contains dateInTheWeek.
        super.addAll(LocalDate.generateList(dateInTheWeek.withDayOfWeek(1), dateInTheWeek.withDayOfWeek(7)));
    }
    
    @Override
    protected Collection<LocalDate> generateCollection(LocalDate beginDate,boolean beginDateInclusive, LocalDate endDate,boolean endDateInclusive)
    {
        List<LocalDate> list;
        
        // Orders the two ends so the list ascends. Exclusive ends are then removed by value, which
        // works in either order.
        if(beginDate.before(endDate))
            list = LocalDate.generateList(beginDate, endDate);
        else
            list = LocalDate.generateList(endDate, beginDate);
        
        if(!beginDateInclusive)
            list.remove(beginDate);

        if(!endDateInclusive)
            list.remove(endDate);
        
        return list;
    }
    
    /**
     * Narrows super.clone() to this type, so callers can iterate a snapshot while the original
     * changes.
     */
    public CalendarSelection clone()
    {
        return (CalendarSelection) super.clone();
    }
    
}

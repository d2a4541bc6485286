/*
 * Date selection for the calendar grid. It accepts only non-null dates, can add whole weeks, and
 * expands a range selection between two dates into every date between them.
 */
package ca.ralvivio.ofys.ui.controls.calendar.grid;

import ca.ralvivio.ofys.ui.controls.grid.Predicate;
import ca.ralvivio.ofys.ui.controls.grid.Selection;
import ca.ralvivio.util1.date.LocalDate;

import java.util.Collection;
import java.util.List;

public class CalendarSelection extends Selection<LocalDate> {
	
	private static final long serialVersionUID = 1L;
	
	
	protected CalendarSelection() {
		this.setSelectionPredicate(new Predicate<LocalDate>() {
			@Override
			public boolean evaluate(LocalDate item) {
				if (item != null) {
					return true;
				}
				return false;
			}
		});
	}
	
	public void clearAddWeekAndFinalize(final LocalDate dateInTheWeek) {
		this.clear();
		this.addWeek(dateInTheWeek);
		this.finalizeSelection();
	}
	
	/**
	 * Adds days 1 to 7 of the week that contains the given date.
	 */
	public void addWeek(final LocalDate dateInTheWeek) {
		super.addAll(LocalDate.generateList(dateInTheWeek.withDayOfWeek(1), dateInTheWeek.withDayOfWeek(7)));
	}

	@Override
	protected Collection<LocalDate> generateCollection(LocalDate currentItem, boolean currentItemInclusive, LocalDate firstItem, boolean firstItemInclusive) {
		List<LocalDate> list;
		if (currentItem.before(firstItem)) {
			list = LocalDate.generateList(currentItem, firstItem);
		} else {
			list = LocalDate.generateList(firstItem, currentItem);
		}
		
		if (!currentItemInclusive) {
			list.remove(currentItem);
		}
		if (!firstItemInclusive) {
			list.remove(firstItem);
		}
		return list;
	}
	
	@Override
	public CalendarSelection clone() {
		return (CalendarSelection) super.clone();
	}

	
}

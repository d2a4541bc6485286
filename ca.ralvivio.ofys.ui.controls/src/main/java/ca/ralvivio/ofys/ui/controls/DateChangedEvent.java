package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.util1.date.IPartialDate;

import java.util.Calendar;

import org.eclipse.swt.widgets.Event;

/**
 * data holds either a Calendar or an IPartialDate, depending on the constructor, so listeners must
 * check which.
 */
public class DateChangedEvent extends Event{

  /**
   * Constructor.
   * @param   calendar the current selected date
   */
  public DateChangedEvent(Calendar calendar) {
    super();
    this.data = calendar;
  }

  /**
   * Constructor.
   * @param date the current selected date
   */
  public DateChangedEvent(IPartialDate date) {
    super();
    this.data = date;
  }
  
}

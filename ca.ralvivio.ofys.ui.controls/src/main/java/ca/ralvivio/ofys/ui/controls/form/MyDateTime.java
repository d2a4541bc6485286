/*
 * Combines a date text field and an SWT short time picker in one composite and keeps the chosen
 * moment in a single Calendar field. An edit in either child writes back into that Calendar: a
 * date change replaces year, month and day and keeps the time, and a time change replaces hour and
 * minute on the current value or on a fresh Calendar. setDateTime(Calendar) pushes a value into
 * both children, and getDateTime hands back the stored Calendar itself.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.ui.controls.DateText;
import ca.ralvivio.ofys.ui.controls.FontAwareDateTime;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.util1.date.LocalDate;

import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;

public class MyDateTime extends Composite {
   private MyCalendarText date;
   private FontAwareDateTime time;
   /**
    * The current value, null while no date is chosen; setDateTime(Calendar) keeps the caller's
    * object, so later date or time edits change that same instance.
    */
   private Calendar cal;

   public MyDateTime(Composite parent, int style) {
      super(parent, style);
      createControls();
   }
   private void createControls(){
      FormLayout f = new FormLayout();
      f.marginTop = 0;
      f.marginBottom = 0;
      f.marginLeft = 0;
      f.marginRight = 0;
      f.spacing = 0;
      f.marginWidth = 0;
      setLayout(f);
      date = new MyCalendarText(this, SWT.RIGHT);
      time = new FontAwareDateTime(this, SWT.TIME|SWT.SHORT);
      // The picker starts at midnight, matching the zeroed time used when a date is chosen first.
      time.setTime(0,0,0);
      // The date field sits at the top-left with a fixed height of 26.
      FormData d = new FormData();
      d.top = new FormAttachment(0);
      d.left = new FormAttachment(0);
      d.height = 26;
      date.setLayoutData(d);
      // The picker is attached to the date control's right edge and stretched to the composite's
      // right edge (100%), so it takes any extra width.
      d = new FormData();
      d.top = new FormAttachment(0);
      d.left = new FormAttachment(date.getControl(),0);
      d.height = 26;
      d.right = new FormAttachment(100);
      time.setLayoutData(d);
      date.addDateListener(new DateText.DateAdapter(){
         
         @Override
         public void dateChanged(LocalDate date) {
            // The parameter named date shadows the field here, and setDateTime resolves to the
            // LocalDate overload, which rebuilds cal from the current value.
            cal = getDateTime();
            setDateTime(date);
         }
      });
      time.addSelectionListener(new SelectionAdapter(){
         @Override
         public void widgetSelected(SelectionEvent e) {
            Calendar s = getDateTime();
            // With no value yet, start from the current date and time, then overwrite hour and
            // minute from the picker.
            if(s == null){
               s = Calendar.getInstance();
            }
             DateTime d = (DateTime) e.getSource();
             s.set(Calendar.HOUR_OF_DAY, d.getHours());
             s.set(Calendar.MINUTE, d.getMinutes());
             // Seconds are zeroed because the SWT.SHORT picker shows only hours and minutes.
             s.set(Calendar.SECOND,0);
             cal = s;
         }
      });
   }
   public void setDateTime(LocalDate l){
      // The existing value is read first so that its hour and minute survive a date change.
      Calendar s = getDateTime();
      if(l != null){
         if(s == null){
            s = Calendar.getInstance();
            s.set(Calendar.HOUR_OF_DAY,0);
            s.set(Calendar.MINUTE, 0);
            s.set(Calendar.SECOND, 0);
            s.set(Calendar.MILLISECOND, 0);
         }
         // The month is moved to Calendar's zero-based month, e.g. getMonth() 3 becomes Calendar
         // month 2, while the hour and minute already in s are kept.
         s.set(l.getYear(), l.getMonth() -1, l.getDay());
      }else{
         // A null date clears the value and resets the picker to 00:00.
         s = null;
         time.setTime(0, 0, 0);
      }
      cal = s;
   }
   public void setDateTime(Calendar s){
      date.setDate2(s);
      if(s != null){
         // forces the calendar fields to be recomputed
         s.getTimeInMillis();
         time.setTime(s.get(Calendar.HOUR_OF_DAY),s.get(Calendar.MINUTE), 0);
      }else
         time.setTime(0, 0, 0);
      cal = s;
   }
   /**
    * Returns the stored instance, so changing it changes this control's value without updating
    * either widget.
    */
   public Calendar getDateTime(){
      return cal;
   }
   public void addDateSelectionListener(DateText.IDateListener listener){
      date.addDateListener(listener);
   }
   public void addTimeSelectionListener(SelectionListener selectionListener){
      time.addSelectionListener(selectionListener);
   }
   public void removeDateSelectionListener(DateText.IDateListener listener){
      date.removeCalendarListener(listener);
   }
   public void removeTimeSelectionListener(SelectionListener selectionListener){
      time.removeSelectionListener(selectionListener);
   }
   @Override
   public void setBackground(Color color) {
      // Each of these overrides applies the change to both children first and then to the
      // composite, so the text field and the picker match it.
      date.setBackground(color);
      time.setBackground(color);
      super.setBackground(color);
   }
   @Override
   public void setEnabled(boolean b) {
      date.setEnabled(b);
      time.setEnabled(b);
      super.setEnabled(b);
   }
   @Override
   public void setVisible(boolean b) {
      date.setVisible(b);
      time.setVisible(b);
      super.setVisible(b);
   }
   
}

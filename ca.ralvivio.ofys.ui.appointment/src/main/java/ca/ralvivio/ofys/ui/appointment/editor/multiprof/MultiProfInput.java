/*
 * Editor input for the multi-professional appointment view. It holds the ordered set of
 * professionals shown and the displayed date, which starts at today. Every add or remove writes
 * the professionals' ids to PreferencesSettings and saves them, together with a marker for the
 * last opened editor type. The workbench methods describe an input that does not exist and cannot
 * be persisted, with a fixed name and tooltip.
 */
package ca.ralvivio.ofys.ui.appointment.editor.multiprof;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.ui.controls.util.PreferencesSettings;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class MultiProfInput implements IEditorInput {
  /**
   * Keeps insertion order for display and drops duplicates as judged by equals.
   */
  private Set<XBaseProfessionnal> professionnals = new LinkedHashSet<>();
  private LocalDate date;

  public MultiProfInput()
  {
    date = LocalDate.today();

  }

  public void addProf(Collection<XBaseProfessionnal> c) {
    professionnals.addAll(c);
    // The preferences are rewritten even when the collection added nothing new. The single-item
    // addProf and removeProf behave the same way.
    setPreferencesAppointment();
  }

  public boolean addProf(XBaseProfessionnal e) {
    boolean added = professionnals.add(e);
    setPreferencesAppointment();
    return added;
  }

  public boolean removeProf(XBaseProfessionnal e) {
    boolean removed = professionnals.remove(e);
    setPreferencesAppointment();
    return removed;
  }

  /**
   * Returns a copy, so changing the set has to go through addProf and removeProf, which keep the
   * stored preferences in step.
   */
  public List<XBaseProfessionnal> getProfessionnals() {
    return new ArrayList<>(professionnals);
  }

  public boolean hasProf(XBaseProfessionnal e) {
    return professionnals.contains(e);
  }

  /**
   * @return the date
   */
  public LocalDate getDate()
  {
    return date;
  }

  /**
   * @param date the date to set
   */
  public void setDate(LocalDate date)
  {
    // A null date is rejected at once with a NullPointerException that names the field.
    if (date == null) {
      throw new NullPointerException("date");
    }
    this.date = date;
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.IEditorInput#getAdapter(java.lang.Class)
   */
  @Override
  @SuppressWarnings("rawtypes")
  public Object getAdapter(Class adapter) {
    return null;
  }


  /* (non-Javadoc)
   * @see org.eclipse.ui.IEditorInput#exists()
   */
  @Override
  public boolean exists() {
    // Returning false keeps this input out of the workbench's list of recently opened editors,
    // together with the null returned by getPersistable.
    return false;
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
   */
  @Override
  public ImageDescriptor getImageDescriptor() {
    return null;
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.IEditorInput#getName()
   */
  @Override
  public String getName() {
    return "Vue multi-professionnels des rendez-vous";
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.IEditorInput#getPersistable()
   */
  @Override
  public IPersistableElement getPersistable() {
    return null;
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.IEditorInput#getToolTipText()
   */
  @Override
  public String getToolTipText() {
    return "Vue multi-professionnels des rendez-vous";
  }

  /**
   * Joins the ids with ';', skipping null professionals and null ids. Each id is prefixed with a
   * separator and the first character is then cut off. For example, ids 3 and 7 build ";3;7" and
   * store "3;7", while an empty set stores an empty string.
   */
  private void setPreferencesAppointment()
  {
    String st = "";
    for(XBaseProfessionnal xbp : this.professionnals)
    {
      if(xbp != null)
      {
        if(xbp.getId() != null)
        {
          st += ";" + xbp.getId(); 
        }
      }
    }
    if(st.length() > 0)
    {
      st = st.substring(1);
    }


    PreferencesSettings.getInstance().put("appointment/last-opened-editor-type", "multi-prof");
    PreferencesSettings.getInstance().put("appointment/multi-prof-input", st);    
    // Saving on every change makes the selection persist at once instead of only when the editor
    // closes.
    PreferencesSettings.getInstance().save();
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    return "MultiProfInput [professionnals=" + professionnals + ", date=" + date + "]";
  }

}

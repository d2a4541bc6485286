/*
 * Tree node for one year of lab results, for either a patient or a professional. Its query holds
 * the year and one id, with no status filter. Count loading, loading initialisation and the count
 * response are all overridden as empty, so the node never shows a loading flag or a count. Its
 * label is built from the year each time it is read.
 */
package ca.ralvivio.ofys.ui.laboresults.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalQuery;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XNumberByLaboResultsProfessionnalQuery;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.laboresults.Messages;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.graphics.Image;

public class ListResultatsYear extends ListResultats {
  private static final String ANNEE = Messages.getString("ListResultatsYear.ANNEE");

  public ListResultatsYear(ITreeElements parent, int year, final IPatient patient) {
    super(parent);
    if (patient == null) {
      throw new NullPointerException("patient");
    }
    this.container = new XLaboResultsProfessionnalQuery();
    this.container.setIdPatient(patient.getId());
    this.container.setYear(year);
  }

  public ListResultatsYear(ITreeElements parent, int year, XBaseProfessionnal professionnal) {
    super(parent);
    if (professionnal == null) {
      throw new NullPointerException("professionnal");
    }
    this.container = new XLaboResultsProfessionnalQuery();
    this.container.setIdProfessionnal(professionnal.getId());
    this.container.setYear(year);
  }
  
  /**
   * Left empty so year nodes send no count request; loadCountResponseOverride is empty too, so any
   * count that arrives is ignored.
   */
  @Override
  public void loadCountAsync() {
  }

  @Override
  public void initAsLoading() {
  }

  @Override
  public void loadCountResponseOverride(XNumberByLaboResultsProfessionnalQuery number) {
  }

  @Override
  public String getText() {
    // The label is ANNEE followed directly by the year number stored in the query, with no
    // separator added here.
    return ListResultatsYear.ANNEE + getLaboResultsContainer().getYear();
  }

  @Override
  public Image getImage() {    
    return ResourceGetter.getImage("images/pechere.gif");
  }

}

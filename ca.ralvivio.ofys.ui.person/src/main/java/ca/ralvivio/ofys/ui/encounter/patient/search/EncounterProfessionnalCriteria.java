/*
 * Offers the encounter professional criterion as a completion combo keyed by the
 * XBaseProfessionnal class name. The combo is filled with the plugin's base professionals that are
 * both isActive and isProfTx.
 */
package ca.ralvivio.ofys.ui.encounter.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.search.AbstractCompletionComboCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;

public class EncounterProfessionnalCriteria extends AbstractCompletionComboCriteria {

  public EncounterProfessionnalCriteria() {
    super(CID.ENCOUNTER_PROFESSIONNAL, XBaseProfessionnal.class.getName());
  }

  @Override
  protected void fill(String competionType) {

    ArrayList<XBaseProfessionnal> list = new ArrayList<>();
    for (XBaseProfessionnal e : PersonUiPlugin.getDefault().getBaseProfessionnals().collect(Collectors.toList())) {
      if (e.isActive() && e.isProfTx()) {
        list.add(e);
      }
    }
    // The competionType argument is not used. The filtered list is passed on through a raw
    // Collection cast to the other fill overload.
    fill((Collection) list);
  }

}

/*
 * Declares the encounter-date criterion on top of AbstractDateCriteria, restricting its operators
 * to LE and GE in that order, with GE as the default.
 */
package ca.ralvivio.ofys.ui.encounter.patient.search;

import apple.finder.search.ui.ICriteriaOperator;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.person.patient.search.AbstractDateCriteria;
import ca.ralvivio.ofys.ui.person.patient.search.CriteriaOperator;

import java.util.Arrays;
import java.util.List;

public class EncounterDateCriteria extends AbstractDateCriteria {

  public EncounterDateCriteria() {
    super(CID.ENCOUNTER_DATE);
  }

  @Override
  public List<? extends ICriteriaOperator> getOperators() {
    // Arrays.asList gives a fixed-size list, so callers cannot add operators to it.
    List<CriteriaOperator> operators = Arrays.asList(CriteriaOperator.LE, CriteriaOperator.GE);
    return operators;
  }

  @Override
  public ICriteriaOperator getDefaultOperator() {
    return CriteriaOperator.GE;
  }

}

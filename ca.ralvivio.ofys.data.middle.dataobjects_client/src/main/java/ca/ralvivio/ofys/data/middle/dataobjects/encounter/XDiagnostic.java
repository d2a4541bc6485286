/*
 * Holds one diagnosis for an encounter: an XCode diagnostic code, an XDiagnosticStatus that starts
 * as CONFIRMED, a LocalDate entry date and IPartialDate since and solved dates, solved and problem
 * flags, an importance number, a note, a deleted flag and a set of XEncounterLabel values. Setters
 * store the value and, apart from setIdAnchor, setIdNextModificationEntry and setIsFromEform, call
 * the inherited setUpdated(). Nothing here links isSolved, solvedDate and status; each changes
 * only through its own setter. Unlike the measurement records, it defines no equals or hashCode,
 * so comparisons come from the parent.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.util1.date.IPartialDate;
import ca.ralvivio.util1.date.LocalDate;

import java.util.EnumSet;

public final class                                                    XDiagnostic
    extends EditableDataObject
    implements IEncounterRelated,
               IHaveAnAnchor,
               IEncounterRelatedDelatableVersionnable {

  // constantes

  private static final long     serialVersionUID = 1L;

    //############################################## property encLabel
  public                                                             // propriété
    EnumSet<XEncounterLabel>
            encLabel = EnumSet.noneOf(XEncounterLabel.class);
    //-----------------------------------------------------------------+------------
  /** Obtient l'== @see #encLabel
   * @return == @see #encLabel : EnumSet<XEncounterLabel>
   *//*--------------------------------------------+------------------------------*/
  public EnumSet<XEncounterLabel>                   getEncLabel() { return encLabel; }
    //-----------------------------------------------------------------+------------
  /** Etablit l'== @see #encLabel
   * @param         status @see #encLabel : EnumSet<XEncounterLabel>
   *//*--------------------------------------------+------------------------------*/
  public void                setEncLabel (EnumSet<XEncounterLabel> status)
    { encLabel = status;
      // Holds on to the caller's set rather than a copy; a null set is accepted here, but
      // addXEncounterLabel and removeXEncounterLabel call into whatever is stored.
      setUpdated();
    }
    //----------------------------------------------------------
  /** retire une valeur dans l'== @see #encLabel
   * @param         x : XEncounterLabel
   *//*--------------------------------------------+------------------------------*/
  public void                removeXEncounterLabel (XEncounterLabel x)
    { encLabel.remove(x);
      // Removing a missing label leaves the set as is, though setUpdated still runs.
      setUpdated();
    }
    //----------------------------------------------------------
  /** ajoute une valeur a l'== @see #encLabel
   * @param         x : XEncounterLabel
   *//*--------------------------------------------+------------------------------*/
  public void                addXEncounterLabel (XEncounterLabel x)
    { encLabel.add(x);
      // A label already in the set is not added twice, yet setUpdated runs; null makes EnumSet.add
      // throw NullPointerException.
      setUpdated();
    }

  /**
   * Nullable Integer with no range check; this class gives the number no fixed scale.
   */
  private Integer               importance;

  public Integer                getImportance() {
    return importance;
    }

  public void                   setImportance(Integer importance) {
      this.importance = importance;
    setUpdated();
    }

  @Override
  public Integer                getId() { return this.id; }

  public XCode                  getDiagnosticCode() { return this.diagnosticCode; }

  public void                   setDiagnosticCode(final XCode diagnosticCode) { this.diagnosticCode = diagnosticCode;
      this.setUpdated();
    }

  /**
   * The entry date is typed as a LocalDate, while the since and solved dates use IPartialDate;
   * each has its own getter and setter and none is checked against another.
   */
  public LocalDate              getEntryDate() { return this.entryDate; }

  public IPartialDate           getSinceDate() { return this.sinceDate; }

  public Boolean                getIsSolved() { return this.isSolved; }

  public IPartialDate           getSolvedDate() { return this.solvedDate; }

  public String                 getNote() { return this.note; }

  @Override
  public Boolean                getIsDeleted() { return this.isDeleted; }

  @Override
  public XBaseEncounter                 getEncounter() { return this.encounter; }

  /**
   * Stores the id and calls setUpdated; with no id-based equals in this class, the id does not
   * change how it compares.
   */
  @Override
  public void                   setId(final Integer id) { this.id = id;
      this.setUpdated();
    }

  public void                   setEntryDate(final LocalDate entryDate) { this.entryDate = entryDate;
      this.setUpdated();
 }

  public void                   setSinceDate(final IPartialDate sinceDate) { this.sinceDate = sinceDate;
      this.setUpdated();
 }

  /**
   * Changes only the solved flag; solvedDate and status keep their values, so marking a diagnosis
   * solved and dating it take separate calls.
   */
  public void                   setIsSolved(final Boolean isSolved) { this.isSolved = isSolved;
      this.setUpdated();
 }

  /**
   * No check orders solvedDate after sinceDate, and either can be null.
   */
  public void                   setSolvedDate(final IPartialDate solvedDate) { this.solvedDate = solvedDate;
      this.setUpdated();
 }

  public void                   setNote(final String note) { this.note = note;
      this.setUpdated();
 }

  /**
   * Only the deleted flag changes; the code, dates and status stay as they were.
   */
  public void                   setIsDeleted(final Boolean isDeleted) { this.isDeleted = isDeleted;
      this.setUpdated();
 }

  @Override
  public void                   setEncounter(final XBaseEncounter encounter) { this.encounter = encounter;
      this.setUpdated();
 }

  /**
   * A new object starts as CONFIRMED, so getStatus returns non-null until setStatus(null) is
   * called.
   */
  public XDiagnosticStatus              getStatus() { return this.status; }

  public void                           setStatus(final XDiagnosticStatus status) { this.status = status;
      this.setUpdated();
 }

  /**
   * The encounter and diagnostic code are printed through their own toString; importance,
   * isProblem, idNextModificationEntry and the labels are left out.
   */
  @Override
  public String                 toString() { return String.format("XDiagnostic [id=%s, idAnchor=%s, entryDate=%s, sinceDate=%s, " + "isSolved=%s, solvedDate=%s, note=%s, isDeleted=%s, " + "encounter=%s, diagnosticCode=%s, status=%s]", this.id,
                                                                  this.idAnchor,
                                                                  this.entryDate,
                                                                  this.sinceDate,
                                                                  this.isSolved,
                                                                  this.solvedDate,
                                                                  this.note,
                                                                  this.isDeleted,
                                                                  this.encounter,
                                                                  this.diagnosticCode,
                                                                  this.status);
    }

  /**
   * diagnosticCode and encLabel are cloned here, so editing the copy's code or labels leaves the
   * original's unchanged. Any copying of the other fields is left to the parent's clone.
   */
  @Override
  public XDiagnostic                    clone() {
    XDiagnostic                 c = (XDiagnostic) super.clone();

    c.diagnosticCode = diagnosticCode == null ? null : diagnosticCode.clone();
    c.encLabel = encLabel == null ? null : encLabel.clone();
    return c;
  }

  /*variables*/

  private Integer               id;

  private Integer               idAnchor;

  private Integer               idNextModificationEntry;

  private LocalDate             entryDate;

  private IPartialDate          sinceDate;

  private Boolean               isSolved;

  private IPartialDate          solvedDate;

  private String                note;

  private Boolean               isDeleted;

  /**
   * A nullable Boolean with no default, separate from status and isSolved.
   */
  private Boolean               isProblem;

  private XBaseEncounter        encounter;

  private XCode                 diagnosticCode;

  private XDiagnosticStatus     status           = XDiagnosticStatus.CONFIRMED;

  @Override
  public Integer                getIdAnchor() {
    return idAnchor;
  }

  /**
   * Stores the anchor id without calling setUpdated, unlike setIsProblem below.
   */
  public void                   setIdAnchor(Integer idAnchor) {
    this.idAnchor = idAnchor;
  }

  public Boolean                getIsProblem() {
    return isProblem;
  }

  /**
   * Replaces the problem flag and calls setUpdated; status and isSolved are left unchanged.
   */
  public void                   setIsProblem(Boolean isProblem) {
    this.isProblem = isProblem;
    this.setUpdated();
  }

  @Override
  public final Integer          getIdNextModificationEntry() {
    return idNextModificationEntry;
  }

  /**
   * Stores only; setUpdated is not called here or in setIsFromEform.
   */
  public final void             setIdNextModificationEntry(Integer idNextModificationEntry) {
    this.idNextModificationEntry = idNextModificationEntry;
  }

  private Boolean               isFromEform;

  /**
   * le flag use pour distinguer la provenance d'un contenu.
   * @return
   */
  public Boolean                getIsFromEform() {
    return isFromEform;
  }

  /**
   * le flag use pour distinguer la provenance d'un contenu.
   * @param fromEForm
   */
  public void                   setIsFromEform(Boolean fromEForm) {
    isFromEform = fromEForm;
  }
}

/**
 * XDiagnostic
 */

// =========================== <fin du fichier>

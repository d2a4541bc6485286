/*
 * Holds one blood-pressure entry for an encounter: pulse, saturation, systolic and diastolic
 * values, vital-sign and entry times, a note, a deleted flag, a set of XEncounterLabel values and
 * the id, idAnchor and idNextModificationEntry numbers. Setters store the value and, apart from
 * setIdAnchor, setIdNextModificationEntry and setIsFromEform, then call the inherited
 * setUpdated(). equals and hashCode fall back to the parent while id is null and are built from
 * the class name and id once it is set. clone starts from the parent's copy and then reassigns
 * fields from this object.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

import java.util.EnumSet;

public final class                                             XBloodPressure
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
      // Stores the given set itself rather than a copy, and accepts null; addXEncounterLabel and
      // removeXEncounterLabel call methods on whatever set is stored, so they need it to be
      // non-null.
      setUpdated();
    }
//----------------------------------------------------------
/** retire une valeur dans l'== @see #encLabel
 * @param         x : XEncounterLabel
 *//*--------------------------------------------+------------------------------*/
  public void                removeXEncounterLabel (XEncounterLabel x)
    { encLabel.remove(x);
      // Removing a label that is not in the set changes nothing, yet setUpdated is still called.
      setUpdated();
    }
//----------------------------------------------------------
/** ajoute une valeur a l'== @see #encLabel
 * @param         x : XEncounterLabel
 *//*--------------------------------------------+------------------------------*/
  public void                addXEncounterLabel (XEncounterLabel x)
    { encLabel.add(x);
      // Adding a label already present leaves the set as it was but still calls setUpdated;
      // EnumSet.add throws NullPointerException for a null label.
      setUpdated();
    }

  /**
   * Deprecated override with an empty body, so calling it leaves every field as it was.
   */
  @Override
   @Deprecated
  public void                initialize()
    { /*Vide*/
    }

  /**
   * Only another XBloodPressure can be equal. With a null id the parent's equals decides; with an
   * id, equality is a match of hash codes, so two entries with the same id are equal whatever
   * their pulse, pressures or note.
   */
  @Override
  public boolean                                equals (Object obj) {
    boolean                     equals = false;

    // sans id : egalite de l'objet parent ; avec id : comparaison des hachcodes
    if (obj instanceof XBloodPressure) {
      if (this.getId() == null) {
        equals = super.equals(obj);
      }
      else {
        equals = this.hashCode() == obj.hashCode();
      }
    }

    return equals;
  }

  /**
   * Because the branch depends on the id, an object's hash code changes when setId first gives it
   * an id, which matters for an object already held in a hash-based set or map.
   */
  @Override
  public int                    hashCode() {
    int                         hashCode = 0;

    if (this.getId() == null) {
      hashCode = super.hashCode();
    }
    else {
      // Example: for id 42, Integer.hashCode gives 42, the string becomes "XBloodPressure42" and
      // that string's hashCode is the result.
      hashCode = ("XBloodPressure" + this.getId().hashCode()).hashCode();
    }

    return hashCode;
  }

  // methodes

  @Override
  public Integer                getId() { return this.id; }

  /**
   * Besides storing the id, this moves equals and hashCode from the parent's versions to the
   * id-based ones.
   */
  @Override
  public void                   setId(final Integer id) { this.id = id;
      this.setUpdated();
    }

  /**
   * Pulse, saturation and the two pressures are nullable Integer values stored as given, with no
   * range check and no check between systolic and diastolic.
   */
  public Integer                getPulse() { return this.pulse; }

  public void                   setPulse(final Integer pulse) { this.pulse = pulse;
      this.setUpdated();
 }

  public Integer                getSaturation() { return this.saturation; }

  public void                   setSaturation(final Integer saturation) { this.saturation = saturation;
      this.setUpdated();
 }

  public Integer                getSystolic() { return this.systolic; }

  public void                   setSystolic(final Integer systolic) { this.systolic = systolic;
      this.setUpdated();
 }

  public Integer                getDiastolic() { return this.diastolic; }

  public void                   setDiastolic(final Integer diastolic) { this.diastolic = diastolic;
      this.setUpdated();
 }

  /**
   * Both times are Long values stored as given; this class neither converts them nor compares them
   * with each other.
   */
  public Long                   getTimeVitalSign() { return this.timeVitalSign; }

  public void                   setTimeVitalSign(final Long timeVitalSign) { this.timeVitalSign = timeVitalSign;
      this.setUpdated();
 }

  public Long                   getEntryDatetime() { return this.entryDatetime; }

  public void                   setEntryDatetime(final Long entryDatetime) { this.entryDatetime = entryDatetime;
      this.setUpdated();
 }

  public String                 getNote() { return this.note; }

  public void                   setNote(final String note) { this.note = note;
      this.setUpdated();
 }

  @Override
  public Boolean                getIsDeleted() { return this.isDeleted; }

  public void                   setIsDeleted(final Boolean isDeleted) { this.isDeleted = isDeleted;
      this.setUpdated();
 }

  @Override
  public XBaseEncounter                 getEncounter() { return this.encounter; }

  @Override
  public void                           setEncounter(final XBaseEncounter encounter) { this.encounter = encounter;
      this.setUpdated();
 }

  /**
   * Saturation, idAnchor, the encounter and the labels are not included in this text.
   */
  @Override
  public String                 toString() { return String.format("XBloodPressure [id=%s, pulse=%s, systolic=%s, diastolic=%s, " + "timeVitalSign=%s, entryDatetime=%s, note=%s, isDeleted=%s]", this.id,
                                                                 this.pulse,
                                                                 this.systolic,
                                                                 this.diastolic,
                                                                 this.timeVitalSign,
                                                                 this.entryDatetime,
                                                                 this.note,
                                                                 this.isDeleted);
    }

  @Override
  public XBloodPressure                 clone() {
    // super.clone() creates the copy; the assignments after it set the listed fields from this
    // object, and encLabel.clone() gives the copy its own EnumSet so label changes on one object
    // do not reach the other. saturation, encounter, idNextModificationEntry and isFromEform are
    // not assigned here and keep what the parent's clone gave them.
    XBloodPressure              c = (XBloodPressure) super.clone();

    c.id = this.id;
    c.idAnchor = this.idAnchor;
    c.diastolic = this.diastolic;
    c.systolic = this.systolic;
    c.pulse = this.pulse;
    c.note = this.note;
    c.isDeleted = this.isDeleted;
    c.timeVitalSign = this.timeVitalSign;
    c.entryDatetime = this.entryDatetime;
    c.encLabel = encLabel.clone();
    return c;
  }

  /*variables*/

  public Integer                id;

  public Integer                idAnchor;

  private Integer               idNextModificationEntry;

  /**
   * saturation and the other public fields can also be written directly, which does not call
   * setUpdated as the matching setter does.
   */
  public Integer                saturation;

  public Integer                pulse;

  public Integer                systolic;

  public Integer                diastolic;

  public Long                   timeVitalSign;

  public Long                   entryDatetime;

  public String                 note;

  public Boolean                isDeleted;

  private XBaseEncounter        encounter;

  @Override
  public Integer                getIdAnchor() {
    return idAnchor;
  }

  public void                   setIdAnchor(Integer idAnchor) {
    this.idAnchor = idAnchor;
  }

  @Override
  public final Integer          getIdNextModificationEntry() {
    return idNextModificationEntry;
  }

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
 * XBloodPressure
 */

// =========================== <fin du fichier>

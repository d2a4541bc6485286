/*
 * Holds one body-temperature entry for an encounter: a Double reading, the XBodyTemperatureType
 * measuring site, vital-sign and entry times, a note, a deleted flag, a set of XEncounterLabel
 * values and the id, idAnchor and idNextModificationEntry numbers. Every field except encLabel is
 * private, so the others change only through setters, and all setters except
 * setIdNextModificationEntry and setIsFromEform call the inherited setUpdated() after storing.
 * equals and hashCode fall back to the parent until an id is set and are then built from the class
 * name and id.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

import java.util.EnumSet;

public final class                                                 XBodyTemperature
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
      // Keeps the given set itself, not a copy, and accepts null; the add and remove methods below
      // call into whatever set is stored.
      setUpdated();
    }
//----------------------------------------------------------
/** retire une valeur dans l'== @see #encLabel
 * @param         x : XEncounterLabel
 *//*--------------------------------------------+------------------------------*/
  public void                removeXEncounterLabel (XEncounterLabel x)
    { encLabel.remove(x);
      // Removing an absent label leaves the set unchanged, but setUpdated runs anyway.
      setUpdated();
    }
//----------------------------------------------------------
/** ajoute une valeur a l'== @see #encLabel
 * @param         x : XEncounterLabel
 *//*--------------------------------------------+------------------------------*/
  public void                addXEncounterLabel (XEncounterLabel x)
    { encLabel.add(x);
      // A duplicate label leaves the set unchanged and still triggers setUpdated; a null label
      // makes EnumSet.add throw NullPointerException.
      setUpdated();
    }

  /**
   * Deprecated and empty: calling it changes nothing.
   */
  @Override
   @Deprecated
  public void                initialize()
    { /*Vide*/
    }

  @Override
  public Integer                getId() { return this.id; }

  /**
   * Setting the id moves equals and hashCode onto their id-based branch.
   */
  @Override
  public void                   setId(final Integer id) { this.id = id;
      this.setUpdated();
    }

  /**
   * The reading is a nullable Double stored as given; nothing here checks its range or ties it to
   * a unit.
   */
  public Double                 getBodyTemperature() { return this.bodyTemperature; }

  public void                   setBodyTemperature(final Double bodyTemperature) { this.bodyTemperature = bodyTemperature;
      this.setUpdated();
 }

  /**
   * Accepts null; the site and the reading are set independently and neither setter checks the
   * other.
   */
  public XBodyTemperatureType           getBodyTemperatureType() { return this.bodyTemperatureType; }

  public void                           setBodyTemperatureType(final XBodyTemperatureType bodyTemperatureType) { this.bodyTemperatureType = bodyTemperatureType;
      this.setUpdated();
 }

  public Long                   getTimeVitalSign() { return this.timeVitalSign; }

  public void                   setTimeVitalSign(final Long timeVitalSign) { this.timeVitalSign = timeVitalSign;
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

  public Long                   getEntryDatetime() { return this.entryDatetime; }

  public void                   setEntryDatetime(final Long entryDatetime) { this.entryDatetime = entryDatetime;
      this.setUpdated();
 }

  /**
   * Only another XBodyTemperature can be equal: the parent's equals decides while this id is null,
   * otherwise hash codes are compared, so two entries sharing an id are equal regardless of
   * reading, site or note.
   */
  @Override
  public boolean                                equals (Object obj) {
    boolean                     equals = false;

    // sans id : egalite de l'objet parent ; avec id : comparaison des hachcodes
    if (obj instanceof XBodyTemperature) {
      if (this.getId() == null) {
        equals = super.equals(obj);
      }
      else {
        equals = this.hashCode() == obj.hashCode();
      }
    }

    return equals;
  }

  @Override
  public int                    hashCode() {
    int                         hashCode = 0;

    if (this.getId() == null) {
      hashCode = super.hashCode();
    }
    else {
      // Example: id 7 gives the string "XBodyTemperature7", whose hashCode is returned; the same
      // id always yields the same value, and the hash changes when setId first sets an id.
      hashCode = ("XBodyTemperature" + this.getId().hashCode()).hashCode();
    }

    return hashCode;
  }

  /**
   * Returns the parent's clone cast to this type, with its own copy of encLabel; the other fields
   * are left to the parent's clone.
   */
  @Override
  public XBodyTemperature               clone() {
    XBodyTemperature            c = (XBodyTemperature) super.clone();

    // The null check lets cloning succeed after setEncLabel(null); otherwise the copy receives its
    // own EnumSet, so adding or removing a label on one object leaves the other's labels as they
    // were.
    c.encLabel = encLabel == null ? null : encLabel.clone();
    return c;
  }

  /**
   * The encounter is printed through its own toString, so this text also depends on that class;
   * the labels and isFromEform are not printed.
   */
  @Override
  public String                 toString() { return String.format("XBodyTemperature [id=%s, idAnchor=%s, bodyTemperature=%s, " + "bodyTemperatureType=%s, timeVitalSign=%s, note=%s, " + "isDeleted=%s, encounter=%s, entryDatetime=%s]", this.id,
                                                                 this.idAnchor,
                                                                 this.bodyTemperature,
                                                                 this.bodyTemperatureType,
                                                                 this.timeVitalSign,
                                                                 this.note,
                                                                 this.isDeleted,
                                                                 this.encounter,
                                                                 this.entryDatetime);
    }

  /*variables*/

  private Integer               id;

  private Integer               idAnchor;

  private Integer               idNextModificationEntry;

  private Double                bodyTemperature;

  private XBodyTemperatureType  bodyTemperatureType;

  private Long                  timeVitalSign;

  private String                note;

  private Boolean               isDeleted;

  private XBaseEncounter        encounter;

  private Long                  entryDatetime;

  @Override
  public Integer                getIdAnchor() {
    return idAnchor;
  }

  /**
   * Stores the anchor id and calls setUpdated, like the measured-value setters.
   */
  public void                   setIdAnchor(Integer idAnchor) {
    this.idAnchor = idAnchor;
    this.setUpdated();
  }

  @Override
  public final Integer          getIdNextModificationEntry() {
    return idNextModificationEntry;
  }

  /**
   * Stores the value only; setUpdated is not called here or in setIsFromEform.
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
 * XBodyTemperature
 */

// =========================== <fin du fichier>

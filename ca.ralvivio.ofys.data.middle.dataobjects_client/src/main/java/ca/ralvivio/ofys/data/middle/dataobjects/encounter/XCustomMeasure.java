/*
 * Holds one custom measurement for an encounter: a string value and flags, a note, vital-sign and
 * entry times, a deleted flag and an XLabType carrying the measure's code, name, unit and
 * interval. The setType helpers create that XLabType on first use and write into it, and the
 * getType helpers read from it, returning null while none exists. Setters call the inherited
 * setUpdated() except setIdAnchor, setIdNextModificationEntry and setIsFromEform. clone starts
 * from the parent's copy and reassigns fields from this object.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLabType;

public final class                                                 XCustomMeasure
    extends EditableDataObject
    implements IEncounterRelated,
               IHaveAnAnchor,
               IEncounterRelatedDelatableVersionnable {

  // constantes

  private static final long     serialVersionUID = 1L;

  // methodes

  @Override
  public XBaseEncounter                 getEncounter() { return this.encounter; }

  @Override
  public XCustomMeasure                 clone() {
    // The copy gets labType.clone() rather than the same XLabType, and a null labType stays null;
    // encounter and isFromEform are not assigned here and keep what the parent's clone gave them.
    XCustomMeasure              c = (XCustomMeasure) super.clone();

    c.id = this.id;
    c.idAnchor = this.idAnchor;
    c.timeVitalSign = this.timeVitalSign;
    c.entryDatetime = this.entryDatetime;
    c.labType = this.labType == null ? null : this.labType.clone();
    c.value = this.value;
    c.flags = this.flags;
    c.note = this.note;
    c.isDeleted = this.isDeleted;
    c.idNextModificationEntry = this.idNextModificationEntry;
    return c;
  }

  @Override
  public Integer                getIdAnchor() { return this.idAnchor; }

  /**
   * Stores the anchor id without calling setUpdated.
   */
  public void                   setIdAnchor(final Integer idAnchor) { this.idAnchor = idAnchor;
      }

  public Long                   getTimeVitalSign() { return this.timeVitalSign; }

  public void                   setTimeVitalSign(final Long timeVitalSign) { this.timeVitalSign = timeVitalSign;
      this.setUpdated();
 }

  @Override
  public void                           setEncounter(final XBaseEncounter encounter) { this.encounter = encounter;
      this.setUpdated();
 }

  @Override
  public Integer                getId() { return this.id; }

  /**
   * Stores the id and calls setUpdated; this class defines no equals or hashCode of its own, so
   * comparison is left to the parent.
   */
  @Override
  public void                   setId(final Integer id) { this.id = id;
      this.setUpdated();
    }

  public Long                   getEntryDatetime() { return this.entryDatetime; }

  public void                   setEntryDatetime(final Long entryDatetime) { this.entryDatetime = entryDatetime;
      this.setUpdated();
 }

  /**
   * value and flags are plain strings stored as given, so no parsing, unit or range check happens
   * in this class.
   */
  public String                 getValue() { return this.value; }

  public void                   setValue(final String value) { this.value = value;
      this.setUpdated();
  }

  public String                 getFlags() { return this.flags; }

  public void                   setFlags(final String flags) { this.flags = flags;
    this.setUpdated();
  }

  public String                 getNote() { return this.note; }

  public void                   setNote(final String note) { this.note = note;
      this.setUpdated();
 }

  @Override
  public Boolean                getIsDeleted() { return this.isDeleted; }

  /**
   * Only replaces the deleted flag and calls setUpdated; the value and type stay as they were.
   */
  public void                   setIsDeleted(final Boolean isDeleted) { this.isDeleted = isDeleted;
      this.setUpdated();
    }

  public XLabType               getLabType() { return this.labType; }

  /**
   * Stores the given XLabType itself; later setType calls write into that same object.
   */
  public void                   setLabType(final XLabType labType) { this.labType = labType;
      this.setUpdated();
  }

  /**
   * Shared pattern of the four setType methods: only the call that finds labType null goes through
   * setLabType and so calls setUpdated; later calls change the existing XLabType directly.
   * Example: setTypeCode("X") then setTypeUnit("mg") on a new measure creates one XLabType holding
   * both, and this class calls setUpdated only once, inside setLabType.
   */
  public void                           setTypeInterval(final String text) { if (this.getLabType() == null)
                                                                               this.setLabType(new XLabType());
                                             this.getLabType().setInterval(text);
                                           }

  public void                   setTypeCode(final String text) { if (this.getLabType() == null)
                                                                               this.setLabType(new XLabType());
                                             this.getLabType().setCode(text);
                                           }

  public void                   setTypeName(final  String text) { if (this.getLabType() == null)
                                                                               this.setLabType(new XLabType());
                                             this.getLabType().setName(text);
                                           }

  public void                   setTypeUnit(final String text) { if (this.getLabType() == null)
                                                                               this.setLabType(new XLabType());
                                             this.getLabType().setUnit(text);
                                           }

  /**
   * Each getType method checks labType first, so reading never creates an XLabType and returns
   * null when none is set.
   */
  public String                 getTypeCode() { return this.getLabType() == null ? null : this.getLabType().getCode(); }

  public String                 getTypeInterval() { return this.getLabType() == null ? null : this.getLabType().getInterval(); }

  public String                 getTypeName() { return this.getLabType() == null ? null : this.getLabType().getName(); }

  public String                 getTypeUnit() { return this.getLabType() == null ? null : this.getLabType().getUnit(); }

//------------------------------------------- variables

  private Integer               id;

  private Integer               idAnchor;

  /**
   * Public unlike the other fields, so a direct write skips the setUpdated call made by
   * setTimeVitalSign.
   */
  public Long                   timeVitalSign;

  private Long                  entryDatetime;

  private XLabType              labType;

  private String                value;

  private String                flags;

  private String                note;

  private Boolean               isDeleted;

  private XBaseEncounter        encounter;

  /**
   * le flag use pour distinguer la provenance d'un contenu.
   */
  private Boolean               isFromEform;

  public Boolean                getIsFromEform() {
    return isFromEform;
  }

  public void                   setIsFromEform(Boolean fromEForm) {
    isFromEform = fromEForm;
  }

  private Integer               idNextModificationEntry;

  @Override
  public final Integer          getIdNextModificationEntry() {
    return idNextModificationEntry;
  }

  /**
   * Stores without calling setUpdated.
   */
  public final void             setIdNextModificationEntry(Integer idNextModificationEntry) {
    this.idNextModificationEntry = idNextModificationEntry;
  }

}

/**
 * XCustomMeasure
 */

// =========================== <fin du fichier>

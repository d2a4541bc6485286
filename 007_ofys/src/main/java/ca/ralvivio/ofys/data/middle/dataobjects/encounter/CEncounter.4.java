package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.util.EnumWithValues;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

public final class CEncounter extends CEditableDataObject implements Serializable {
  public static final String DETAILS = Messages.getString("DETAILS"); //$NON-NLS-1$

  private Integer id;
  private Integer idAnchor;

  /**
   * Transient, so it is not kept when this object is serialized.
   */
  public transient EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);

  public static final class Rappels extends CEditableDataObject implements Serializable {

    private static final long serialVersionUID = 1L;
    public String title = "Rappels cliniques"; //$NON-NLS-1$
    public String[] descrTitle = { "Date", "Note" }; //$NON-NLS-1$//$NON-NLS-2$
    public static String[] fields = { "id", "idAnchor", "idProfessionnalAnchor", "version", "idNextModificationEntry", "entryDate", "note", "rappelDate", "isResolve", "deleted", "encLabelInt" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    public static Comparator<Rappels> compare = new Comparator<Rappels>() {
      @Override
      public int compare(Rappels o1,
                         Rappels o2) {
        // Sorts newest first by comparing entryDateSD in reverse order, with null dates handled by
        // ObjectUtils. Ties fall back to the description text, so descr must already be filled and
        // note must be non-null, or toLowerCase throws.
        int c = ObjectUtils.compare(o2.entryDateSD, o1.entryDateSD);
        if(c == 0) {
          String s1 = o1.descr[0] + o1.descr[1].toLowerCase();
          String s2 = o2.descr[0] + o2.descr[1].toLowerCase();
          // When neither reminder is done this returns the same text order that the fall-through
          // below computes.
          if(Boolean.FALSE.equals(o1.getIsDone()) && Boolean.FALSE.equals(o2.getIsDone())) {
            return ObjectUtils.compare(s1, s2);
          }
          c = ObjectUtils.compare(s1, s2);
        }
        return c;
      }
    };

    public Integer id;
    public Integer idAnchor;
    public Integer getIdAnchor() {
      return idAnchor;
    }
    public void setIdAnchor(Integer idAnchor) {
      this.idAnchor = idAnchor;
    }

    public Integer idProfessionnalAnchor;
    public Integer getIdProfessionnalAnchor() {
      return idProfessionnalAnchor;
    }
    public void setIdProfessionnalAnchor(Integer idProfessionnalAnchor) {
      this.idProfessionnalAnchor = idProfessionnalAnchor;
    }

    public Integer idNextModificationEntry;
    public Long entryDate;
    public String entryDateSD;
    public String note;
    public Long rappelDate;
    public String rappelDateSP;
    public Integer isResolve;
    public Boolean isDone;
    public Boolean isHisto;
    public boolean isIsHistorized() {
      return Boolean.TRUE.equals(isHisto);
    }
    public boolean isDone() {
      return Boolean.TRUE.equals(isDone);
    }

    public Boolean deleted;

    public Boolean isDeleted() {
      return deleted;
    }

    public void setDeleted(Boolean deleted) {
      this.deleted = deleted;
    }


    public Integer encLabelInt;

    public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);

    public EnumSet<XEncounterLabel> getEncLabel() {
      return encLabel;
    }

    public void setEncLabel(EnumSet<XEncounterLabel> status) {
      this.encLabel = status;
    }

    public Integer getEncLabelInt() {
      // Labels are packed into one integer through EnumWithValues. This integer, not the EnumSet,
      // is the name listed in fields.
      return encLabel == null ? null : EnumWithValues.toSet(encLabel);
    }

    /**
     * A null integer yields an empty set rather than null, so add and remove stay usable
     * afterwards.
     */
    public void setEncLabelInt(Integer status) {
      if(status != null) {
        this.encLabel = EnumWithValues.fromSet(XEncounterLabel.class, status);
      } else {
        this.encLabel = EnumSet.noneOf(XEncounterLabel.class);
      }
    }

    public void removeXEncounterLabel(XEncounterLabel x) {
      encLabel.remove(x);
    }

    public void addXEncounterLabel(XEncounterLabel x) {
      encLabel.add(x);
    }



    public String[] descr;

    /**
     * Column 0 is the reminder date text, or empty when there is none. Column 1 is the raw note
     * and may be null.
     */
    public void setDescriptionOfObject() {
      descr = new String[2];
      descr[0] = rappelDateSP == null ? "" : rappelDateSP;
      descr[1] = note;
    }

    public Rappels() {}

    public Rappels(XRappel c) {
      convertc(c);
    }

    public final Integer getId() {
      return id;
    }

    public final void setId(Integer id) {
      this.id = id;
    }

    public final Integer getIdNextModificationEntry() {
      return idNextModificationEntry;
    }

    public final void setIdNextModificationEntry(Integer idNextModificationEntry) {
      this.idNextModificationEntry = idNextModificationEntry;
    }

    public final Long getEntryDate() {
      return entryDate;
    }

    public final void setEntryDate(Long entryDate) {
      this.entryDate = entryDate;
    }

    public final String getEntryDateSD() {
      return entryDateSD;
    }

    public final void setEntryDateSD(String entryDateS) {
      this.entryDateSD = entryDateS;
    }

    public final String getNote() {
      return note;
    }

    public final void setNote(String note) {
      this.note = note;
    }

    public final Long getRappelDate() {
      return rappelDate;
    }

    public final void setRappelDate(Long rappelDate) {
      this.rappelDate = rappelDate;
    }

    public final String getRappelDateSP() {
      return rappelDateSP;
    }

    public final void setRappelDateSP(String rappelDateS) {
      this.rappelDateSP = rappelDateS;
    }

    public final Integer getIsResolve() {
      return isResolve;
    }

    public final void setIsResolve(Integer isResolve) {
      // isResolve is a bit set of XRappelResolvedStatus values
      if(isResolve != null) {
        // Each flag is set only when the masked value equals exactly 1 or 2 respectively. Any
        // other masked result, including 0, sets it false. A null isResolve leaves isDone and
        // isHisto unchanged and only stores the null.
        this.isDone = (isResolve & XRappelResolvedStatus.REGLE.getValue()) == 1;
        this.isHisto = (isResolve & XRappelResolvedStatus.HISTORIQUE.getValue()) == 2;
      }
      this.isResolve = isResolve;
    }

    public Boolean getIsDone() {
      return isDone;
    }
    public void setIsDone(Boolean isResolveB) {
      this.isDone = isResolveB;
    }
    public Boolean getIsHisto() {
      return isHisto;
    }
    public void setIsHisto(Boolean isHisto) {
      this.isHisto = isHisto;
    }

    public void init(XRappel x) {
      super.init(x);
      setId(x.getId());
      setIdAnchor(x.getIdAnchor());
      setIdNextModificationEntry(x.getIdNextModificationEntry());
      // getEntryDate() is dereferenced directly, so the source must carry an entry date. The UTC
      // millis and the hyphenated text are both kept from the same value.
      setEntryDate(x.getEntryDate().toTimeInMillisUTC());
      setEntryDateSD(x.getEntryDate().formatHyphen());
      setNote(x.getNote());
      // The reminder date is optional and may be partial, so it is widened to an absolute date
      // before the millis conversion. When it is absent, rappelDate and rappelDateSP keep whatever
      // they held before.
      if(x.getDateRappel() != null) {
        setRappelDate(x.getDateRappel().toAbsoluteDate().toTimeInMillisUTC());
        setRappelDateSP(x.getDateRappel().formatHyphen());
      }
      deleted = x.getIsDeleted();
      setIsDone(x.getResolvedStatus().contains(XRappelResolvedStatus.REGLE));
      setIsHisto(x.getResolvedStatus().contains(XRappelResolvedStatus.HISTORIQUE));
      // The set is cloned, so editing labels here does not alter the source object. It must not be
      // null.
      setEncLabel(x.encLabel.clone());

      // Runs last because it reads rappelDateSP and note, which are filled above.
      setDescriptionOfObject();
    }
    @Override
    public <T> CEditableDataObject convertc(T type) {
      // Throws ClassCastException when given anything other than an XRappel.
      XRappel x = XRappel.class.cast(type);
      init(x);
      return this;
    }
    public XRappel x() {
      XRappel res = new XRappel();
      res.setId(id);
      res.setIdAnchor(idAnchor);
      res.setIdNextModificationEntry(idNextModificationEntry);
      res.setNote(note);
      res.setIsDeleted(isStatusDeleted());
      // Only true flags add a status. Null and false both leave it out.
      EnumSet<XRappelResolvedStatus> resolved = EnumSet.noneOf(XRappelResolvedStatus.class);
      if(Boolean.TRUE.equals(getIsDone())) {
        resolved.add(XRappelResolvedStatus.REGLE);
      }
      if(Boolean.TRUE.equals(getIsHisto())) {
        resolved.add(XRappelResolvedStatus.HISTORIQUE);
      }
      res.setResolvedStatus(resolved);
      // The hyphenated text is preferred and is parsed as a partial date after trimming. The
      // millis value is used only when that text is null or empty. With neither set, the reminder
      // date stays unset.
      if(StringUtils.isNotEmpty(rappelDateSP)) {
        res.setDateRappel(MiscUtil.getPartialDate(rappelDateSP.trim()));
      } else if(rappelDate != null) {
        res.setDateRappel(LocalDate.fromTimeInMillisLOCAL(rappelDate));
      }
      res.setEntryDate(LocalDate.fromTimeInMillisUTC(entryDate));
      res.setEncLabel(encLabel.clone());
      // setTag() refreshes tag before it is copied, so the order of these two calls matters.
      setTag();
      res.setTag(tag);
      // A null status is sent as neutral. Any other value must name a ModificationStatus constant.
      res.modificationStatus.plain_set(modificationStatus == null ? ModificationStatus.STATUS_NEUTRAL : ModificationStatus.valueOf(modificationStatus));
      return res;
    }
    @Override
    public XRappel convertx() {
      return x();
    }
  }

  public static final class Docs extends CEditableDataObject implements Serializable {

    private static final long serialVersionUID = 1L;
    public String title = "Documents liés"; //$NON-NLS-1$
    public String[] descrTitle = { "Type", "Nom" }; //$NON-NLS-1$//$NON-NLS-2$
    public static String[] fields = { "id", "idProfessionnalAnchor", "version", "entryDate", "atype", "idDocument", "description" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    public Integer id;
    public Integer idProfessionnalAnchor;

    public Integer getIdProfessionnalAnchor() {
      return idProfessionnalAnchor;
    }
    public void setIdProfessionnalAnchor(Integer idProfessionnalAnchor) {
      this.idProfessionnalAnchor = idProfessionnalAnchor;
    }

    public Boolean deleted;
    public Long entryDate;
    public String entryDateS;
    public Integer atype;
    public Integer idDocument;
    public String description;
    public String[] descr;

    public void setDescriptionOfObject() {
      descr = new String[2];
      // atype must map to a known XDocumentType for the type column. It is filled from the source
      // type's value in init and turned back into the type in x().
      descr[0] = XDocumentType.from(atype).toString();
      descr[1] = description;
    }

    public Docs() {}

    public Docs(XDocuments c) {
      convertc(c);
    }

    public final Integer getId() {
      return id;
    }

    public final void setId(Integer id) {
      this.id = id;
    }

    public final Long getEntryDate() {
      return entryDate;
    }

    public final void setEntryDate(Long entryDate) {
      this.entryDate = entryDate;
    }

    public final String getEntryDateS() {
      return entryDateS;
    }

    public final void setEntryDateS(String entryDateS) {
      this.entryDateS = entryDateS;
    }

    public final Integer getAtype() {
      return atype;
    }

    public final void setAtype(Integer atype) {
      this.atype = atype;
    }

    public final Integer getIdDocument() {
      return idDocument;
    }

    public final void setIdDocument(Integer idDocument) {
      this.idDocument = idDocument;
    }

    public final String getDescription() {
      return description;
    }

    public final void setDescription(String description) {
      this.description = description;
    }

    public void init(XDocuments x) {
      super.init(x);
      setId(x.getId());
      deleted = x.getIsDeleted();
      setEntryDate(x.getEntryDate().toTimeInMillisUTC());
      setEntryDateS(x.getEntryDate().formatHyphen());
      setDescription(x.getDescription());
      setIdDocument(x.getIdDocument());
      // The source type must be non-null, since its value is read directly.
      setAtype(x.getType().getValue());
      setDescriptionOfObject();
    }

    @Override
    public <T> CEditableDataObject convertc(T type) {
      XDocuments x = XDocuments.class.cast(type);
      init(x);
      return this;
    }

    public XDocuments x() {
      XDocuments res = new XDocuments();
      res.setId(id);
      res.setType(XDocumentType.from(atype));
      res.setDescription(description);
      res.setIdDocument(idDocument);
      res.setIsDeleted(isStatusDeleted());
      res.setEntryDate(LocalDate.fromTimeInMillisUTC(entryDate));
      // As with the other item types, tag is refreshed before being copied onto the result.
      setTag();
      res.setTag(tag);
      res.modificationStatus.plain_set(modificationStatus == null ? ModificationStatus.STATUS_NEUTRAL : ModificationStatus.valueOf(modificationStatus));
      return res;
    }
    @Override
    public XDocuments convertx() {
      return x();
    }
  }

  public static final class Immunizations extends CEditableDataObject implements Serializable {

    private static final long serialVersionUID = 1L;
    public String title = "Immunisations"; //$NON-NLS-1$
    public String[] descr;
    public String[] descrTitle = { "Date", DETAILS, "État" }; //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    public static String[] fields = { "id", "idAnchor", "idProfessionnalAnchor", "version", "idNextModificationEntry", "entryDate", "note", "code", "vaccineName", "vaccinationDate", "refused", "codeId", "descrShort", "descrLong", "showInPatientSummary", "deleted", "encLabelInt" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
    public static Comparator<Immunizations> compare = new Comparator<Immunizations>() {
      @Override
      public int compare(Immunizations o1,
                         Immunizations o2) {
        // Sorts by entryDateSD descending, then by the joined details text ignoring case. descr
        // must be built first, or the tie-break throws.
        int c = ObjectUtils.compare(o2.entryDateSD, o1.entryDateSD);
        return c == 0 ? ObjectUtils.compare(o1.descr[1].toLowerCase(), o2.descr[1].toLowerCase()) : c;
      }
    };

    public Integer id;
    public Integer idAnchor;
    public Integer getIdAnchor() {
      return idAnchor;
    }
    public void setIdAnchor(Integer idAnchor) {
      this.idAnchor = idAnchor;
    }

    public Integer idProfessionnalAnchor;
    public Integer getIdProfessionnalAnchor() {
      return idProfessionnalAnchor;
    }
    public void setIdProfessionnalAnchor(Integer idProfessionnalAnchor) {
      this.idProfessionnalAnchor = idProfessionnalAnchor;
    }

    public Integer idNextModificationEntry;
    public Long entryDate;
    public String entryDateSD;
    public Long vaccinationDate;
    public String vaccinationDateSP;
    public Boolean refused;
    public Boolean showInPatientSummary;
    public String vaccineName;
    public String note;
    public Integer codeId;
    public String code;
    public String descrShort;
    public String descrLong;

    public Boolean isDeleted() {
      return deleted;
    }

    public void setDeleted(Boolean deleted) {
      this.deleted = deleted;
    }

    public Boolean deleted;

    public Integer encLabelInt;

    public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);

    public EnumSet<XEncounterLabel> getEncLabel() {
      return encLabel;
    }

    public void setEncLabel(EnumSet<XEncounterLabel> status) {
      this.encLabel = status;
    }

    public Integer getEncLabelInt() {
      return encLabel == null ? null : EnumWithValues.toSet(encLabel);
    }

    public void setEncLabelInt(Integer status) {
      if(status != null) {
        this.encLabel = EnumWithValues.fromSet(XEncounterLabel.class, status);
      } else {
        this.encLabel = EnumSet.noneOf(XEncounterLabel.class);
      }
    }

    public void removeXEncounterLabel(XEncounterLabel x) {
      encLabel.remove(x);
    }

    public void addXEncounterLabel(XEncounterLabel x) {
      encLabel.add(x);
    }




    public void setDescriptionOfObject() {
      // The array has four slots, but only the first three are filled here. Slot 3 stays null.
      descr = new String[4];
      descr[0] = vaccinationDateSP == null ? "" : vaccinationDateSP;
      // Only non-empty parts are joined with ", ". For example, short description "A", no vaccine
      // name and note "B" give "A, B". With no parts the result is the join of an empty list.
      List<String> lst = new ArrayList<>(4);
      if(StringUtils.isNotEmpty(getDescrShort())) {
        lst.add(getDescrShort());
      }
      if(StringUtils.isNotEmpty(getVaccineName())) {
        lst.add(getVaccineName());
      }
      if(StringUtils.isNotEmpty(getNote())) {
        lst.add(getNote());
      }
      descr[1] = new JoinList(", ", lst).toString();
      // A null refused flag shows the same text as false.
      descr[2] = Boolean.TRUE.equals(refused) ? Messages.getString("preventactiontype.REFUSE") : Messages.getString("preventactiontype.DONE");
    }

    public Immunizations() {}

    public Immunizations(XImmunization c) {
      convertc(c);
    }
    @Override
    public boolean equals(Object obj) {
      boolean equals = false;
      if(obj instanceof Immunizations) {
        // Objects without an id fall back to the inherited equality. Once this object has an id,
        // equality is decided only by comparing hash codes.
        if (getId() == null) {
          equals = super.equals(obj);
        } else {
          equals = hashCode() == obj.hashCode();
        }
      }
      return equals;
    }
    @Override
    public int hashCode() {
      int hashCode = 0;
      if (getId() == null) {
        hashCode = super.hashCode();
      } else {
        // A persisted row is keyed by its id through the hash of the text "Immunizations" followed
        // by the id, e.g. id 42 hashes "Immunizations42". Setting or changing id after the object
        // is placed in a hash-based collection moves it to another bucket.
        hashCode = ("Immunizations" + getId().hashCode()).hashCode();
      }
      return hashCode;
    }

    public final Integer getId() {
      return id;
    }

    public final void setId(Integer id) {
      this.id = id;
    }

    public final Integer getIdNextModificationEntry() {
      return idNextModificationEntry;
    }

    public final void setIdNextModificationEntry(Integer idNextModificationEntry) {
      this.idNextModificationEntry = idNextModificationEntry;
    }

    public final Long getEntryDate() {
      return entryDate;
    }

    public final void setEntryDate(Long entryDate) {
      this.entryDate = entryDate;
    }

    public final String getEntryDateSD() {
      return entryDateSD;
    }

    public final void setEntryDateSD(String entryDateS) {
      this.entryDateSD = entryDateS;
    }

    public final String getNote() {
      return note;
    }

    public final void setNote(String note) {
      this.note = note;
    }

    public String getCode() {
      return code;
    }

    public void setCode(String code) {
      this.code = code;
    }
    public final String getVaccineName() {
      return vaccineName;
    }

    public final void setVaccineName(String vaccineName) {
      this.vaccineName = vaccineName;
    }

    public final Long getVaccinationDate() {
      return vaccinationDate;
    }

    public final void setVaccinationDate(Long vaccinationDate) {
      this.vaccinationDate = vaccinationDate;
    }

    public final String getVaccinationDateSP() {
      return vaccinationDateSP;
    }

    public final void setVaccinationDateSP(String vaccinationDateS) {
      this.vaccinationDateSP = vaccinationDateS;
    }

    public final Boolean getRefused() {
      return refused;
    }

    public final void setRefused(Boolean refused) {
      this.refused = refused;
    }

    public Boolean getShowInPatientSummary() {
      return showInPatientSummary;
    }
    public void setShowInPatientSummary(Boolean showInPatientSummary) {
      this.showInPatientSummary = showInPatientSummary;
    }

    public final Integer getCodeId() {
      return codeId;
    }

    public final void setCodeId(Integer codeId) {
      this.codeId = codeId;
    }

    public final String getDescrShort() {
      return descrShort;
    }

    public final void setDescrShort(String descrShortFr) {
      this.descrShort = descrShortFr;
    }

    public final String getDescrLong() {
      return descrLong;
    }

    public final void setDescrLong(String descrLongFr) {
      this.descrLong = descrLongFr;
    }

    public void init(XImmunization x) {
      super.init(x);
      setId(x.getId());
      setIdAnchor(x.getIdAnchor());
      setIdNextModificationEntry(x.getIdNextModificationEntry());
      setShowInPatientSummary(x.getShowInPatientSummary());
      setEntryDate(x.getEntryDate().toTimeInMillisUTC());
      setEntryDateSD(x.getEntryDate().formatHyphen());
      if(x.getVaccinationDate() != null) {
        setVaccinationDate(x.getVaccinationDate().toAbsoluteDate().toTimeInMillisUTC());
        setVaccinationDateSP(x.getVaccinationDate().formatHyphen());
      }
      // Code fields are copied only when a code is present. Otherwise codeId, code and both
      // descriptions keep their previous values.
      if(x.getCode() != null) {
        setCodeId(x.getCode().getId());
        setCode(x.getCode().getCode());
        setDescrShort(x.getCode().getDescriptionShort());
        setDescrLong(x.getCode().getDescriptionLong());
      }
      setVaccineName(x.getVaccineName());
      setNote(x.getNote());
      setRefused(x.getRefused());
      deleted = x.getIsDeleted();

      // Cloned, so label edits stay local to this object.
      setEncLabel(x.getEncLabel().clone());
      // Must follow every setter above, because the description reads the date, code descriptions,
      // name, note and refused flag.
      setDescriptionOfObject();
    }
    @Override
    public <T> CEditableDataObject convertc(T type) {
      XImmunization x = XImmunization.class.cast(type);
      init(x);
      return this;
    }
    public XImmunization x() {
      XImmunization res = new XImmunization();
      res.setId(id);
      res.setIdAnchor(idAnchor);
      res.setIdNextModificationEntry(idNextModificationEntry);
      res.setShowInPatientSummary(showInPatientSummary);
      res.setVaccineName(vaccineName);
      // Same precedence as for reminders: trimmed partial-date text first, millis only when the
      // text is empty.
      if(StringUtils.isNotEmpty(vaccinationDateSP)) {
        res.setVaccinationDate(MiscUtil.getPartialDate(vaccinationDateSP.trim()));
      } else if(vaccinationDate != null) {
        res.setVaccinationDate(LocalDate.fromTimeInMillisLOCAL(vaccinationDate));
      }
      res.setNote(note);
      res.setIsDeleted(isStatusDeleted());
      res.setEntryDate(LocalDate.fromTimeInMillisUTC(entryDate));
      // The code is rebuilt from codeId alone, always under the immunization classification.
      // Without a codeId the result carries no code, even if code text is present.
      if(codeId != null) {
        XCode c = new XCode();
        c.setId(codeId);
        c.setCode(getCode());
        c.setClassification(XCodeClassification.IMMUNIZATION);
        c.setDescriptionShort(descrShort);
        c.setDescriptionLong(descrLong);
        res.setCode(c);
      } else {
        res.setCode(null);
      }
      res.setVaccineName(getVaccineName());
      res.setRefused(refused);
      res.setEncLabel(encLabel.clone());
      setTag();
      res.setTag(tag);
      res.modificationStatus.plain_set(modificationStatus == null ? ModificationStatus.STATUS_NEUTRAL : ModificationStatus.valueOf(modificationStatus));
      return res;
    }
    @Override
    public XImmunization convertx() {
      return x();
    }
  }
}

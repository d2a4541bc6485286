package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.util.EnumWithValues;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import java.io.Serializable;
import java.util.Comparator;
import java.util.EnumSet;

import org.apache.commons.lang3.ObjectUtils;

public final class CEncounter extends CEditableDataObject implements Serializable {

  public static final String DETAILS = Messages.getString("DETAILS");

  private Integer id;
  private Integer idAnchor;

  /**
   * Transient, so the label set is not part of this object's serialized form.
   */
  public transient EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);

  public static class Dx extends CEditableDataObject implements Serializable {
    public static String[] fields = {"id", "idAnchor", "idProfessionnalAnchor", "version", "idNextModificationEntry",
        "entryDate", "note", "codeId", "sinceDate", "solvedDate", "status", "classificationDiagnostic", "cciCode",
        "cciDescrShort", "cciDescrLong", "cim10Code", "cim10DescrShort", "cim10DescrLong", "cim9Code", "cim9DescrShort",
        "cim9DescrLong", "icpc2Code", "icpc2DescrShort", "icpc2DescrLong", "deleted", "encLabelInt", "importance"};
    private static final long serialVersionUID = 1L;
    public Integer id;
    public Integer idAnchor;
    public Integer idProfessionnalAnchor;
    public Integer idNextModificationEntry;
    public Long entryDate;
    public String entryDateSD;
    public String note;
    public Long sinceDate;
    public String sinceDateSP;
    public Long solvedDate;
    public String solvedDateSP;
    public Integer status;
    public Integer importance;
    public Integer importanceTemp;
    public Integer codeId;
    public String classificationDiagnostic;
    public String code;
    public String descrShort;
    public String descrLong;
    public String cciCode;
    public String cciDescrShort;
    public String cciDescrLong;
    public String cim10Code;
    public String cim10DescrShort;
    public String cim10DescrLong;
    public String cim9Code;
    public String cim9DescrShort;
    public String cim9DescrLong;
    public String icpc2Code;
    public String icpc2DescrShort;
    public String icpc2DescrLong;
    public XCode dxCode;
    public static Comparator<Dx> compare = new Comparator<Dx>() {

      @Override
      public int compare(Dx o1, Dx o2) {
        // The arguments are swapped, so higher importance sorts first and a null importance sorts
        // after every number.
        int c = ObjectUtils.compare(o2.importance, o1.importance);
        // The hyphen-formatted entry dates are compared as text, also reversed, within the same
        // importance.
        c = c == 0 ? ObjectUtils.compare(o2.entryDateSD, o1.entryDateSD) : c;
        // Both items need descr filled in by setDescriptionOfObject; the final tie-break compares
        // the detail text ignoring case, in ascending order.
        return c == 0 ? ObjectUtils.compare(o1.descr[1].toLowerCase(), o2.descr[1].toLowerCase()) : c;
      }
    };
    public Boolean deleted;
    public Integer encLabelInt;

    public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);

    public Dx() {
    }

    public Dx(XDiagnostic c) {
      convertc(c);
    }

    public String title = Messages.getString("DX_DU_SOMMAIRE");
    public String[] descr;
    public String[] descrTitle = {"Date", DETAILS};

    public EnumSet<XEncounterLabel> getEncLabel() {

      return encLabel;
    }

    public void setEncLabel(EnumSet<XEncounterLabel> status) {

      this.encLabel = status;
    }

    public Integer getEncLabelInt() {

      // Returns null only when the set itself was set to null.
      return encLabel == null ? null : EnumWithValues.toSet(encLabel);
    }

    /**
     * A null bitmask gives an empty set, never null.
     */
    public void setEncLabelInt(Integer status) {

      if (status != null) {
        this.encLabel = EnumWithValues.fromSet(XEncounterLabel.class, status);
      } else {
        this.encLabel = EnumSet.noneOf(XEncounterLabel.class);
      }
    }

    /**
     * encLabel must not be null; setEncLabel accepts null, and then add and remove cannot be used.
     */
    public void removeXEncounterLabel(XEncounterLabel x) {

      this.encLabel.remove(x);
    }

    public void addXEncounterLabel(XEncounterLabel x) {
      this.encLabel.add(x);
    }

    public final Integer getId() {
      return this.id;
    }

    public final void setId(Integer id) {
      this.id = id;
    }

    public final Integer getIdNextModificationEntry() {
      return this.idNextModificationEntry;
    }

    public final void setIdNextModificationEntry(Integer idNextModificationEntry) {
      this.idNextModificationEntry = idNextModificationEntry;
    }

    public final Long getEntryDate() {
      return this.entryDate;
    }

    public final void setEntryDate(Long entryDate) {
      this.entryDate = entryDate;
    }

    public final String getEntryDateSD() {
      return this.entryDateSD;
    }

    public final void setEntryDateSD(String entryDateS) {
      this.entryDateSD = entryDateS;
    }

    public final String getNote() {
      return this.note;
    }

    public final void setNote(String note) {
      this.note = note;
    }

    public final Integer getCodeId() {
      return this.codeId;
    }

    public final void setCodeId(Integer codeId) {
      this.codeId = codeId;
    }

    public final Long getSinceDate() {
      return this.sinceDate;
    }

    public final void setSinceDate(Long declaredDate) {
      this.sinceDate = declaredDate;
    }

    public final String getSinceDateSP() {
      return this.sinceDateSP;
    }

    public final void setSinceDateSP(String declaredDateS) {
      this.sinceDateSP = declaredDateS;
    }

    public final Long getSolvedDate() {
      return this.solvedDate;
    }

    public final void setSolvedDate(Long solvedDate) {
      this.solvedDate = solvedDate;
    }

    public final String getSolvedDateSP() {
      return this.solvedDateSP;
    }

    public final void setSolvedDateSP(String solvedDateS) {
      this.solvedDateSP = solvedDateS;
    }

    public final Integer getStatus() {
      return this.status;
    }

    public final void setStatus(Integer status) {
      this.status = status;
    }

    public Integer getImportance() {
      return this.importance;
    }

    public void setImportance(Integer importance) {
      this.importance = importance;
      // importanceTemp is reset to match every time importance is set.
      this.importanceTemp = importance;
    }

    public final String getClassificationDiagnostic() {
      return this.classificationDiagnostic;
    }

    public final void setClassificationDiagnostic(String classificationDiagnostic) {
      this.classificationDiagnostic = classificationDiagnostic;
    }

    public final String getCciCode() {
      return this.cciCode;
    }

    public final void setCciCode(String s) {
      // A blank value is stored as null, so later checks only need to test for null or empty.
      this.cciCode = StringUtils.isBlank(s) ? null : s;
    }

    public final String getCciDescrShort() {
      return this.cciDescrShort;
    }

    public final void setCciDescrShort(String s) {
      this.cciDescrShort = StringUtils.isBlank(s) ? null : s;
    }

    public final String getCim10Code() {
      return this.cim10Code;
    }

    public final void setCim10Code(String s) {
      this.cim10Code = StringUtils.isBlank(s) ? null : s;
    }

    public final String getCim10DescrShort() {
      return this.cim10DescrShort;
    }

    public final void setCim10DescrShort(String s) {
      this.cim10DescrShort = StringUtils.isBlank(s) ? null : s;
    }

    public final String getCim9Code() {
      return this.cim9Code;
    }

    public final void setCim9Code(String s) {
      this.cim9Code = StringUtils.isBlank(s) ? null : s;
    }

    public final String getCim9DescrShort() {
      return this.cim9DescrShort;
    }

    public final void setCim9DescrShort(String s) {
      this.cim9DescrShort = StringUtils.isBlank(s) ? null : s;
    }

    public final String getIcpc2Code() {
      return this.icpc2Code;
    }

    public final void setIcpc2Code(String s) {
      this.icpc2Code = StringUtils.isBlank(s) ? null : s;
    }

    public final String getIcpc2DescrShort() {
      return this.icpc2DescrShort;
    }

    public final void setIcpc2DescrShort(String s) {
      this.icpc2DescrShort = StringUtils.isBlank(s) ? null : s;
    }

    public String getCode() {
      return this.code;
    }

    public void setCode(String code) {
      this.code = code;
    }

    public String getDescrShort() {
      return this.descrShort;
    }

    public void setDescrShort(String descrShort) {
      this.descrShort = descrShort;
    }

    public String getDescrLong() {
      return this.descrLong;
    }

    public void setDescrLong(String descrLong) {
      this.descrLong = descrLong;
    }

    public String getCciDescrLong() {
      return this.cciDescrLong;
    }

    public void setCciDescrLong(String cciDescrLong) {
      this.cciDescrLong = cciDescrLong;
    }

    public String getCim10DescrLong() {
      return this.cim10DescrLong;
    }

    public void setCim10DescrLong(String cim10DescrLong) {
      this.cim10DescrLong = cim10DescrLong;
    }

    public String getCim9DescrLong() {
      return this.cim9DescrLong;
    }

    public void setCim9DescrLong(String cim9DescrLong) {
      this.cim9DescrLong = cim9DescrLong;
    }

    public String getIcpc2DescrLong() {
      return this.icpc2DescrLong;
    }

    public void setIcpc2DescrLong(String icpc2DescrLong) {
      this.icpc2DescrLong = icpc2DescrLong;
    }

    public XCode getDxCode() {
      return dxCode;
    }

    /**
     * c must not be null. Only the code and short description of the matching classification are
     * written; the other classifications' fields and all long descriptions are left as they were.
     */
    public void setDxCode(XCode c) {
      this.dxCode = c;
      if (c.getClassification() != null) {
        this.classificationDiagnostic = c.getClassification().id;
        if (XCodeClassification.CCI.equals(c.getClassification())) {
          this.cciCode = c.getCode();
          this.cciDescrShort = c.getDescriptionShort();
        } else if (XCodeClassification.CIM9.equals(c.getClassification())) {
          this.cim9Code = c.getCode();
          this.cim9DescrShort = c.getDescriptionShort();
        } else if (XCodeClassification.CIM10.equals(c.getClassification())) {
          this.cim10Code = c.getCode();
          this.cim10DescrShort = c.getDescriptionShort();
        } else if (XCodeClassification.ICPC2.equals(c.getClassification())) {
          this.icpc2Code = c.getCode();
          this.icpc2DescrShort = c.getDescriptionShort();
        }
      }
    }

    public Integer getIdAnchor() {
      return idAnchor;
    }

    public void setIdAnchor(Integer idAnchor) {
      this.idAnchor = idAnchor;
    }

    public Integer getIdProfessionnalAnchor() {
      return idProfessionnalAnchor;
    }

    public void setIdProfessionnalAnchor(Integer i) {
      this.idProfessionnalAnchor = i;
    }

    public void setDescriptionOfObject() {
      // Code ET description si le code n'est pas nul
      if (getClassificationDiagnostic() != null) {
        if (XCodeClassification.CCI.id.equals(getClassificationDiagnostic())) {
          code = getCciCode();
          descrShort = getCciDescrShort();
          descrLong = getCciDescrLong();
        } else if (XCodeClassification.CIM9.id.equals(getClassificationDiagnostic())) {
          // A CIM9 code of "0000" leaves code and the descriptions as they already were, so only
          // earlier values or the note show up.
          if (!"0000".equals(cim9Code)) {
            code = getCim9Code();
            descrShort = getCim9DescrShort();
            descrLong = getCim9DescrLong();
          }
        } else if (XCodeClassification.CIM10.id.equals(getClassificationDiagnostic())) {
          code = getCim10Code();
          descrShort = getCim10DescrShort();
          descrLong = getCim10DescrLong();
        } else if (XCodeClassification.ICPC2.id.equals(getClassificationDiagnostic())) {
          code = getIcpc2Code();
          descrShort = getIcpc2DescrShort();
          descrLong = getIcpc2DescrLong();
        }
      }
      // Builds the detail text: short description and note joined by " - ". For example, "Asthme"
      // and "stable" give "Asthme - stable", and a note alone gives "stable".
      StringBuilder s = new StringBuilder();
      if (descrShort != null) {
        s.append(descrShort);
      }
      if (StringUtils.isNotEmpty(note)) {
        s.append(s.length() > 0 ? " - " : "").append(note);
      }
      // descr is a fresh pair that lines up with descrTitle: the partial since-date, or "" when
      // none, then the detail text.
      this.descr = new String[2];
      descr[0] = this.sinceDateSP != null ? this.sinceDateSP : "";
      descr[1] = s.toString();
    }

    /**
     * Picks the first non-empty short description in the order CCI, CIM10, CIM9, ICPC2, whatever
     * classificationDiagnostic says.
     */
    public String formatCode() {
      StringBuilder s = new StringBuilder();
      if (StringUtils.isNotEmpty(cciDescrShort)) {
        s.append(cciDescrShort);
      } else if (StringUtils.isNotEmpty(cim10DescrShort)) {
        s.append(cim10DescrShort);
      } else if (StringUtils.isNotEmpty(cim9DescrShort)) {
        // With a CIM9 code of "0000" this branch adds nothing, and the else-if chain still ends
        // here, so the ICPC2 text is not tried.
        if (!"0000".equals(cim9Code)) {
          s.append(cim9DescrShort);
        }
      } else if (StringUtils.isNotEmpty(icpc2DescrShort)) {
        s.append(icpc2DescrShort);
      }
      return s.toString();
    }

    public Boolean isDeleted() {
      return this.deleted;
    }

    public void setDeleted(Boolean deleted) {
      this.deleted = deleted;
    }

    /*
      Renseigne l'objet courant à partir du XDiagnostic x
    */
    public void init(XDiagnostic x) {
      super.init(x);
      setId(x.getId());
      setIdAnchor(x.getIdAnchor());
      setIdNextModificationEntry(x.getIdNextModificationEntry());
      // The source entry date and status must not be null, because they are dereferenced without a
      // check.
      setEntryDate(x.getEntryDate().toTimeInMillisUTC());
      setEntryDateSD(x.getEntryDate().formatHyphen());
      setIdProfessionnalAnchor(x.getEncounter() != null ? x.getEncounter().getProfessionnal() : null);
      setImportance(x.getImportance());
      // When a date is absent, both its millisecond and text fields keep their earlier values.
      if (x.getSinceDate() != null) {
        setSinceDate(x.getSinceDate().toAbsoluteDate().toTimeInMillisUTC());
        setSinceDateSP(x.getSinceDate().formatHyphen());
      }
      if (x.getSolvedDate() != null) {
        setSolvedDate(x.getSolvedDate().toAbsoluteDate().toTimeInMillisUTC());
        setSolvedDateSP(x.getSolvedDate().formatHyphen());
      }
      setNote(x.getNote());
      if (x.getDiagnosticCode() != null) {
        XCode dxCode = new XCode();
        dxCode.setId(x.getDiagnosticCode().getId());
        dxCode.setClassification(x.getDiagnosticCode().getClassification());
        dxCode.setCode(x.getDiagnosticCode().getCode());
        dxCode.setDescriptionShort(x.getDiagnosticCode().getDescriptionShort());
        dxCode.setDescriptionLong(x.getDiagnosticCode().getDescriptionLong());

        // setDxCode fills the fields for the code's classification, and then the generic fields
        // are set directly. The code must have a classification here.
        setDxCode(dxCode);
        codeId = dxCode.getId();
        classificationDiagnostic = dxCode.getClassification().id;
        code = dxCode.getCode();
        descrShort = dxCode.getDescriptionShort();
        descrLong = dxCode.getDescriptionLong();
      }
      deleted = x.getIsDeleted();
      setStatus(x.getStatus().getValue());
      setEncLabelInt(EnumWithValues.toSet(x.getEncLabel()));

      // The display pair is built last, once every field it reads has been filled in.
      setDescriptionOfObject();
    }

    public XDiagnostic x() {
      XDiagnostic res = new XDiagnostic();
      res.setId(this.id);
      res.setIdAnchor(this.idAnchor);
      res.setIdNextModificationEntry(this.idNextModificationEntry);
      res.setEntryDate(LocalDate.fromTimeInMillisUTC(this.entryDate));

      // The trimmed partial-date text wins over the millisecond value, which is only used when the
      // text is empty.
      if (StringUtils.isNotEmpty(this.sinceDateSP)) {
        res.setSinceDate(MiscUtil.getPartialDate(this.sinceDateSP.trim()));
      } else if (this.sinceDate != null) {
        res.setSinceDate(LocalDate.fromTimeInMillisLOCAL(this.sinceDate));
      }
      if (StringUtils.isNotEmpty(this.solvedDateSP)) {
        res.setSolvedDate(MiscUtil.getPartialDate(this.solvedDateSP.trim()));
      } else if (this.solvedDate != null) {
        res.setSolvedDate(LocalDate.fromTimeInMillisLOCAL(this.solvedDate));
      }
      // The solved flag depends only on the millisecond value, not on solvedDateSP.
      res.setIsSolved(this.solvedDate != null);
      res.setNote(this.note);
      // The deleted flag sent out comes from the edit status, not from the deleted field.
      res.setIsDeleted(this.isStatusDeleted());
      // Always false here; Prob overrides x() to turn it on.
      res.setIsProblem(false);
      res.setImportance(importance);
      // A code is exported only when both the id and the classification are set; otherwise any
      // code on the result is cleared. The classification is lowercased before the lookup.
      if (this.codeId != null && this.classificationDiagnostic != null) {
        XCode dxCode = new XCode();
        dxCode.setId(this.codeId);
        dxCode.setClassification(XCodeClassification.from(this.classificationDiagnostic.toLowerCase()));
        dxCode.setCode(this.code);
        dxCode.setDescriptionShort(this.descrShort);
        dxCode.setDescriptionLong(this.descrLong);
        res.setDiagnosticCode(dxCode);
      } else {
        res.setDiagnosticCode(null);
      }

      res.setStatus(XDiagnosticStatus.from(status));
      // The result gets its own copy, so later label edits here do not reach it.
      res.setEncLabel(getEncLabel().clone());

      // The tag is refreshed before it is copied, and a missing modification status is sent as
      // neutral.
      setTag();
      res.setTag(tag);
      res.modificationStatus
        .plain_set(this.modificationStatus == null ? ModificationStatus.STATUS_NEUTRAL : ModificationStatus.valueOf(this.modificationStatus));
      return res;
    }

    @Override
    public XDiagnostic convertx() {
      return x();
    }

    @Override
    public <T> CEditableDataObject convertc(T type) {
      // A non-XDiagnostic argument makes the cast throw ClassCastException.
      XDiagnostic x = XDiagnostic.class.cast(type);
      init(x);
      return this;

    }


  }

  /**
   * Same as Dx, except the exported diagnostic is marked as a problem.
   */
  public static final class Prob extends Dx {
    private static final long serialVersionUID = 1L;

    public Prob() {
    }

    public Prob(XDiagnostic c) {
      convertc(c);
    }

    @Override
    public XDiagnostic x() {
      XDiagnostic x = super.x();
      // Applied after the base export, which always sets false.
      x.setIsProblem(true);
      return x;
    }
  }

  public static final class CEncounterMapArg {
    public ProviderAR<Integer, String> profNameResolver;
  }

}

package ca.ralvivio.ofys.data.middle.dataobjects.encounter;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLabType;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Comparator;

import org.apache.commons.lang3.ObjectUtils;

public final class CEncounter extends CEditableDataObject implements Serializable
{

   /**
    * Resolved once when the class loads. DxEnc uses it as its only column title.
    */
   public static final String DETAILS = Messages.getString("DETAILS");
   private Integer id;
   private Integer idAnchor;

   /**
    * Editable custom measure flattened from an XCustomMeasure with its lab type, and converted
    * back by x().
    */
   public static final class CustMeasure extends CEditableDataObject implements Serializable
   {
      private static final long serialVersionUID = 1L;

      public static String fields[] = { "id", "idAnchor", "idProfessionnalAnchor", "version", "idNextModificationEntry", "entryDate", "note",
            "typeId", "typeCode", "typeName", "typeUnit", "avalue", "typeInterval", "timeVitalSign", "flags" };

      public Integer id;

      public Integer idAnchor;
      public Integer idProfessionnalAnchor;
      public Integer idNextModificationEntry;
      public Boolean deleted;
      public Long entryDate;
      public String entryDateS;
      public String note;

      public Integer typeId;
      public String typeCode;
      public String typeName;
      public String typeUnit;
      public String avalue;
      public String typeInterval;
      public Long timeVitalSign;
      public String timeVitalSignS;
      public String flags;

      public Integer getIdProfessionnalAnchor()
      {
         return idProfessionnalAnchor;
      }

      public void setIdProfessionnalAnchor(Integer i)
      {
         idProfessionnalAnchor = i;
      }

      public Integer getIdAnchor()
      {
         return idAnchor;
      }

      public void setIdAnchor(Integer idAnchor)
      {
         this.idAnchor = idAnchor;
      }

      public String title = "Mesures personalisées";
      public String[] descr;
      public String[] descrTitle = { "Date", "Nom", "Valeur", "Unité", "Interval", "Note" };

      public CustMeasure()
      {

      }

      public CustMeasure(XCustomMeasure c)
      {
         convertc(c);
      }

      public void setDescriptionOfObject()
      {
         // The order matches descrTitle: date, name, value, unit, interval, note.
         descr = new String[6];
         descr[0] = timeVitalSignS;
         descr[1] = typeName;
         descr[2] = avalue;
         descr[3] = typeUnit;
         descr[4] = typeInterval;
         descr[5] = note;
      }

      public final Integer getId()
      {
         return id;
      }

      public final void setId(Integer id)
      {
         this.id = id;
      }

      public final Integer getIdNextModificationEntry()
      {
         return idNextModificationEntry;
      }

      public final void setIdNextModificationEntry(Integer idNextModificationEntry)
      {
         this.idNextModificationEntry = idNextModificationEntry;
      }

      public final Long getEntryDate()
      {
         return entryDate;
      }

      public final void setEntryDate(Long entryDate)
      {
         this.entryDate = entryDate;
      }

      public final String getEntryDateS()
      {
         return entryDateS;
      }

      public final void setEntryDateS(String entryDateS)
      {
         this.entryDateS = entryDateS;
      }

      public final String getNote()
      {
         return note;
      }

      public final void setNote(String note)
      {
         this.note = note;
      }

      public final Integer getTypeId()
      {
         return typeId;
      }

      public final void setTypeId(Integer typeId)
      {
         this.typeId = typeId;
      }

      public final String getTypeCode()
      {
         return typeCode;
      }

      public final void setTypeCode(String typeCode)
      {
         this.typeCode = typeCode;
      }

      public final String getTypeName()
      {
         return typeName;
      }

      public final void setTypeName(String typeName)
      {
         this.typeName = typeName;
      }

      public final String getTypeUnit()
      {
         return typeUnit;
      }

      public final void setTypeUnit(String typeUnit)
      {
         this.typeUnit = typeUnit;
      }

      public final String getAvalue()
      {
         return avalue;
      }

      public final void setAvalue(String avalue)
      {
         this.avalue = avalue;
      }

      public final String getTypeInterval()
      {
         return typeInterval;
      }

      public final void setTypeInterval(String typeInterval)
      {
         this.typeInterval = typeInterval;
      }

      public final Long getTimeVitalSign()
      {
         return timeVitalSign;
      }

      public final void setTimeVitalSign(Long timeVitalSign)
      {
         this.timeVitalSign = timeVitalSign;
         // The display string is kept in step with the millis. A later setTimeVitalSignS call
         // overrides it.
         timeVitalSignS = getStringDateTimeFromLong(timeVitalSign);
      }

      public final String getTimeVitalSignS()
      {
         // Derives the string lazily when only the millis were assigned, for example through the
         // public field.
         if ( timeVitalSignS == null && timeVitalSign != null )
         {
            timeVitalSignS = getStringDateTimeFromLong(timeVitalSign);
         }

         return timeVitalSignS;
      }

      public final void setTimeVitalSignS(String timeVitalSignS)
      {
         this.timeVitalSignS = timeVitalSignS;
      }

      public final String getFlags()
      {
         return flags;
      }

      public final void setFlags(String flags)
      {
         this.flags = flags;
      }

      public void init(XCustomMeasure x)
      {
         super.init(x);

         setId(x.getId());
         setIdAnchor(x.getIdAnchor());
         setIdNextModificationEntry(x.getIdNextModificationEntry());
         deleted = x.getIsDeleted();
         setEntryDate(x.getEntryDatetime());
         setEntryDateS(getStringDateTimeFromLong(x.getEntryDatetime()));
         setTimeVitalSign(x.getTimeVitalSign());
         setTimeVitalSignS(getStringDateTimeFromLong(x.getTimeVitalSign()));
         // The measure must carry a lab type, or this throws a NullPointerException.
         setTypeId(x.getLabType().getId());
         setTypeCode(x.getLabType().getCode());
         setTypeName(x.getLabType().getName());
         setTypeUnit(x.getLabType().getUnit());
         setTypeInterval(x.getLabType().getInterval());
         setAvalue(x.getValue());
         setFlags(x.getFlags());
         setNote(x.getNote());

         // This runs last because it reads the fields set above.
         setDescriptionOfObject();
      }

      @Override
      public <T> CEditableDataObject convertc(T type)
      {
         // Class.cast throws ClassCastException for any other type. A null passes the cast and
         // reaches init, which dereferences it.
         XCustomMeasure x = (XCustomMeasure) XCustomMeasure.class.cast(type);
         init(x);
         return this;
      }

      public XCustomMeasure x()
      {
         XCustomMeasure res = new XCustomMeasure();
         res.setId(id);
         res.setIdAnchor(idAnchor);
         res.setIdNextModificationEntry(idNextModificationEntry);

         // x() takes both datetimes from the string forms, not from entryDate or timeVitalSign, so
         // an edit made only to the Long field is not written back. A null or empty string leaves
         // the datetime unset on the result.
         if ( StringUtils.isNotEmpty(entryDateS) )
         {
            // The character class strips every '/', ' ', ':' and '-', leaving only digits for the
            // parser; for example "12:30" becomes "1230". An unparsable string yields a null
            // calendar and so a null datetime.
            final Calendar dataStringToCalendar = DateUtil.dataStringToCalendar(entryDateS.replaceAll("[// /:/-]", ""));
            res.setEntryDatetime(dataStringToCalendar == null ? null : dataStringToCalendar.getTimeInMillis());
         }

         if ( StringUtils.isNotEmpty(timeVitalSignS) )
         {
            final Calendar dataStringToCalendar = DateUtil.dataStringToCalendar(timeVitalSignS.replaceAll("[// /:/-]", ""));
            res.setTimeVitalSign(dataStringToCalendar == null ? null : dataStringToCalendar.getTimeInMillis());
         }

         // A new lab type is built from the flat type fields on every call.
         XLabType ltype = new XLabType();
         ltype.setId(typeId);
         ltype.setCode(typeCode);
         ltype.setName(typeName);
         ltype.setUnit(typeUnit);
         ltype.setInterval(typeInterval);
         res.setLabType(ltype);
         res.setValue(avalue);
         res.setFlags(flags);
         res.setNote(note);

         // The deleted flag written back comes from the base status, not from the deleted field
         // filled by init.
         res.setIsDeleted(isStatusDeleted());
         // The tag must be refreshed before it is copied, or the result carries a stale value.
         setTag();
         res.setTag(tag);
         // With no modification status set, the result is marked neutral.
         res.modificationStatus.plain_set(modificationStatus == null ? ModificationStatus.STATUS_NEUTRAL : ModificationStatus.valueOf(modificationStatus));

         return res;
      }

      @Override
      public XCustomMeasure convertx()
      {
         return x();
      }
   }

   /**
    * Editable encounter diagnostic flattened from an XDiagnosticEnc, with separate code fields for
    * each coding system (CCI, CIM9, CIM10, ICPC2).
    */
   public static class DxEnc extends CEditableDataObject implements Serializable
   {
      private static final long serialVersionUID = 1L;

      public static String fields[] = { "id", "idProfessionnalAnchor", "version", "idNextModificationEntry", "entryDate", "note", "codeId", "status",
            "classificationDiagnostic", "cciCode", "cciDescrShort", "cciDescrLong", "cim10Code", "cim10DescrShort", "cim10DescrLong", "cim9Code",
            "cim9DescrShort", "cim9DescrLong", "icpc2Code", "icpc2DescrShort", "icpc2DescrLong", "deleted" };

      public Integer id;
      public Integer idProfessionnalAnchor;
      public Integer idNextModificationEntry;
      public Long entryDate;
      public String entryDateSD;
      public String note;
      public Integer status;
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

      public Boolean deleted;

      public Integer getIdProfessionnalAnchor()
      {
         return idProfessionnalAnchor;
      }

      public void setIdProfessionnalAnchor(Integer i)
      {
         idProfessionnalAnchor = i;
      }

      public Boolean isDeleted()
      {
         return deleted;
      }

      public void setDeleted(Boolean deleted)
      {
         this.deleted = deleted;
      }

      public DxEnc()
      {
      }

      public DxEnc(XDiagnosticEnc c)
      {
         convertc(c);
      }

      /**
       * Sorts newest first by comparing o2 to o1. The dates are compared as their hyphen-formatted
       * strings, not as the millis, and with the reversed arguments a null date sorts after every
       * dated entry.
       */
      public static Comparator<DxEnc> compare = new Comparator<DxEnc>() {

         @Override
         public int compare(DxEnc o1, DxEnc o2)
         {
            int c = ObjectUtils.compare(o2.entryDateSD, o1.entryDateSD);

            // descr holds a single entry, see setDescriptionOfObject()
            return c == 0 ? ObjectUtils.compare(o1.descr[0].toLowerCase(), o2.descr[0].toLowerCase()) : c;
         }
      };
      public String title = Messages.getString("DX_DE_RENCONTRE");
      public String[] descr;
      public String[] descrTitle = { DETAILS };

      public void setDescriptionOfObject()
      {
         // Copies the fields of the matching coding system into code and the descriptions. For a
         // CIM9 code of "0000", or an unknown classification id, they keep whatever init already
         // put there.
         if ( getClassificationDiagnostic() != null )
         {
            if ( XCodeClassification.CCI.id.equals(getClassificationDiagnostic()) )
            {
               code = getCciCode();
               descrShort = getCciDescrShort();
               descrLong = getCciDescrLong();
            } else if ( XCodeClassification.CIM9.id.equals(getClassificationDiagnostic()) )
            {
               if ( !"0000".equals(cim9Code) )
               {
                  code = getCim9Code();
                  descrShort = getCim9DescrShort();
                  descrLong = getCim9DescrLong();
               }
            } else if ( XCodeClassification.CIM10.id.equals(getClassificationDiagnostic()) )
            {
               code = getCim10Code();
               descrShort = getCim10DescrShort();
               descrLong = getCim10DescrLong();
            } else if ( XCodeClassification.ICPC2.id.equals(getClassificationDiagnostic()) )
            {
               code = getIcpc2Code();
               descrShort = getIcpc2DescrShort();
               descrLong = getIcpc2DescrLong();
            }
         }

         // The single column is the short description and the note joined by " - ". With only one
         // of them it shows alone with no separator, and with neither it is "".
         final StringBuilder s = new StringBuilder();
         if ( descrShort != null ) s.append(descrShort);
         if ( StringUtils.isNotEmpty(note) ) s.append(s.length() > 0 ? " - " : "").append(note);

         descr = new String[1];
         descr[0] = s.toString();
      }

      /**
       * The priority is fixed as CCI, CIM10, CIM9, ICPC2, whatever classificationDiagnostic says.
       * A CIM9 code of "0000" gives "" and does not fall through to ICPC2.
       */
      public String formatCode()
      {
         final StringBuilder s = new StringBuilder();

         if ( StringUtils.isNotEmpty(cciDescrShort) )
         {
            s.append(cciDescrShort);
         } else if ( StringUtils.isNotEmpty(cim10DescrShort) )
         {
            s.append(cim10DescrShort);
         } else if ( StringUtils.isNotEmpty(cim9DescrShort) )
         {
            if ( !"0000".equals(cim9Code) ) s.append(cim9DescrShort);
         } else if ( StringUtils.isNotEmpty(icpc2DescrShort) )
         {
            s.append(icpc2DescrShort);
         }

         return s.toString();

      }

      public final Integer getId()
      {
         return id;
      }

      public final void setId(Integer id)
      {
         this.id = id;
      }

      public final Integer getIdNextModificationEntry()
      {
         return idNextModificationEntry;
      }

      public final void setIdNextModificationEntry(Integer idNextModificationEntry)
      {
         this.idNextModificationEntry = idNextModificationEntry;
      }

      public final Long getEntryDate()
      {
         return entryDate;
      }

      public final void setEntryDate(Long entryDate)
      {
         this.entryDate = entryDate;
      }

      public final String getEntryDateSD()
      {
         return entryDateSD;
      }

      public final void setEntryDateSD(String entryDateS)
      {
         this.entryDateSD = entryDateS;
      }

      public final String getNote()
      {
         return note;
      }

      public final void setNote(String note)
      {
         this.note = note;
      }

      public final Integer getCodeId()
      {
         return codeId;
      }

      public final void setCodeId(Integer codeId)
      {
         this.codeId = codeId;
      }

      public final Integer getStatus()
      {
         return status;
      }

      public final void setStatus(Integer status)
      {
         this.status = status;
      }

      public final String getClassificationDiagnostic()
      {
         return classificationDiagnostic;
      }

      public final void setClassificationDiagnostic(String classificationDiagnostic)
      {
         this.classificationDiagnostic = classificationDiagnostic;
      }

      public final String getCciCode()
      {
         return cciCode;
      }

      public final void setCciCode(String s)
      {
         // Blank code and short-description values are stored as null, so the isNotEmpty checks
         // treat them as absent. The long-description setters keep blanks.
         cciCode = StringUtils.isBlank(s) ? null : s;
      }

      public final String getCciDescrShort()
      {
         return cciDescrShort;
      }

      public final void setCciDescrShort(String s)
      {
         cciDescrShort = StringUtils.isBlank(s) ? null : s;
      }

      public final String getCim10Code()
      {
         return cim10Code;
      }

      public final void setCim10Code(String s)
      {
         cim10Code = StringUtils.isBlank(s) ? null : s;
      }

      public final String getCim10DescrShort()
      {
         return cim10DescrShort;
      }

      public final void setCim10DescrShort(String s)
      {
         cim10DescrShort = StringUtils.isBlank(s) ? null : s;
      }

      public final String getCim9Code()
      {
         return cim9Code;
      }

      public final void setCim9Code(String s)
      {
         cim9Code = StringUtils.isBlank(s) ? null : s;
      }

      public final String getCim9DescrShort()
      {
         return cim9DescrShort;
      }

      public final void setCim9DescrShort(String s)
      {
         cim9DescrShort = StringUtils.isBlank(s) ? null : s;
      }

      public final String getIcpc2Code()
      {
         return icpc2Code;
      }

      public final void setIcpc2Code(String s)
      {
         icpc2Code = StringUtils.isBlank(s) ? null : s;
      }

      public final String getIcpc2DescrShort()
      {
         return icpc2DescrShort;
      }

      public final void setIcpc2DescrShort(String s)
      {
         icpc2DescrShort = StringUtils.isBlank(s) ? null : s;
      }

      public String getCode()
      {
         return code;
      }

      public void setCode(String code)
      {
         this.code = code;
      }

      public String getDescrShort()
      {
         return descrShort;
      }

      public void setDescrShort(String descrShort)
      {
         this.descrShort = descrShort;
      }

      public String getDescrLong()
      {
         return descrLong;
      }

      public void setDescrLong(String descrLong)
      {
         this.descrLong = descrLong;
      }

      public String getCciDescrLong()
      {
         return cciDescrLong;
      }

      public void setCciDescrLong(String cciDescrLong)
      {
         this.cciDescrLong = cciDescrLong;
      }

      public String getCim10DescrLong()
      {
         return cim10DescrLong;
      }

      public void setCim10DescrLong(String cim10DescrLong)
      {
         this.cim10DescrLong = cim10DescrLong;
      }

      public String getCim9DescrLong()
      {
         return cim9DescrLong;
      }

      public void setCim9DescrLong(String cim9DescrLong)
      {
         this.cim9DescrLong = cim9DescrLong;
      }

      public String getIcpc2DescrLong()
      {
         return icpc2DescrLong;
      }

      public void setIcpc2DescrLong(String icpc2DescrLong)
      {
         this.icpc2DescrLong = icpc2DescrLong;
      }

      public XCode getDxCode()
      {
         return dxCode;
      }

      /**
       * c must not be null. Only the code and short description of c's system are written, and the
       * fields of the other systems are left as they were.
       */
      public void setDxCode(XCode c)
      {
         dxCode = c;
         if ( c.getClassification() != null )
         {
            classificationDiagnostic = c.getClassification().id;

            if ( XCodeClassification.CCI.equals(c.getClassification()) )
            {
               cciCode = c.getCode();
               cciDescrShort = c.getDescriptionShort();
            } else if ( XCodeClassification.CIM9.equals(c.getClassification()) )
            {
               cim9Code = c.getCode();
               cim9DescrShort = c.getDescriptionShort();
            } else if ( XCodeClassification.CIM10.equals(c.getClassification()) )
            {
               cim10Code = c.getCode();
               cim10DescrShort = c.getDescriptionShort();
            } else if ( XCodeClassification.ICPC2.equals(c.getClassification()) )
            {
               icpc2Code = c.getCode();
               icpc2DescrShort = c.getDescriptionShort();
            }
         }
      }

      public void init(XDiagnosticEnc x)
      {
         super.init(x);

         setId(x.getId());
         setIdNextModificationEntry(x.getIdNextModificationEntry());
         // The entry date must be present. The millis and the display string both come from the
         // same date.
         setEntryDate(x.getEntryDate().toTimeInMillisUTC());
         setEntryDateSD(x.getEntryDate().formatHyphen());
         // The professional comes from the encounter and is null when there is none.
         setIdProfessionnalAnchor(x.getEncounter() != null ? x.getEncounter().getProfessionnal() : null);
         setNote(x.getNote());

         if ( x.getDiagnosticCode() != null )
         {
            XCode dxCode = new XCode();
            dxCode.setId(x.getDiagnosticCode().getId());
            dxCode.setClassification(x.getDiagnosticCode().getClassification());
            dxCode.setCode(x.getDiagnosticCode().getCode());
            dxCode.setDescriptionShort(x.getDiagnosticCode().getDescriptionShort());
            dxCode.setDescriptionLong(x.getDiagnosticCode().getDescriptionLong());
            // setDxCode fills only the per-system fields. The lines below then set code and the
            // descriptions straight from the code, so they are filled even when
            // setDescriptionOfObject does not map the classification.
            setDxCode(dxCode);

            codeId = dxCode.getId();
            // Unlike setDxCode, this needs a non-null classification on the diagnostic code.
            classificationDiagnostic = dxCode.getClassification().id;
            code = dxCode.getCode();
            descrShort = dxCode.getDescriptionShort();
            descrLong = dxCode.getDescriptionLong();
         }

         deleted = x.getIsDeleted();
         // The status must be present.
         setStatus((x.getStatus().getValue()));
         // This runs last so the description sees the final code and note.
         setDescriptionOfObject();
      }

      @Override
      public <T> CEditableDataObject convertc(T type)
      {
         // Class.cast throws ClassCastException for any other type. A null passes the cast and
         // reaches init, which dereferences it.
         XDiagnosticEnc x = (XDiagnosticEnc) XDiagnosticEnc.class.cast(type);
         init(x);
         return this;
      }

      public XDiagnosticEnc x()
      {
         XDiagnosticEnc res = new XDiagnosticEnc();
         res.setId(id);
         res.setIdNextModificationEntry(idNextModificationEntry);
         // Unlike CustMeasure, the date written back comes from the entryDate millis, not from
         // entryDateSD, so an edit made only to the string is not carried over.
         res.setEntryDate(LocalDate.fromTimeInMillisUTC(entryDate));
         res.setNote(note);
         // As in CustMeasure, deletion is taken from the base status, not from the deleted field.
         res.setIsDeleted(isStatusDeleted());

         // A diagnostic code is sent only when both the id and the classification are known;
         // otherwise it is explicitly cleared. The classification id is lowercased before the
         // lookup.
         if ( codeId != null && classificationDiagnostic != null )
         {
            XCode dxCode = new XCode();
            dxCode.setId(codeId);
            dxCode.setClassification(XCodeClassification.from(classificationDiagnostic.toLowerCase()));
            dxCode.setCode(code);
            dxCode.setDescriptionShort(descrShort);
            dxCode.setDescriptionLong(descrLong);
            res.setDiagnosticCode(dxCode);
         } else
         {
            res.setDiagnosticCode(null);
         }

         res.setStatus(XDiagnosticStatus.from(status));

         // The tag is refreshed before it is copied.
         setTag();
         res.setTag(tag);
         res.modificationStatus.plain_set(modificationStatus == null ? ModificationStatus.STATUS_NEUTRAL : ModificationStatus.from(modificationStatus));

         return res;
      }

      @Override
      public XDiagnosticEnc convertx()
      {
         return x();
      }

   }

}

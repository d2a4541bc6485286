package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;

import java.io.Serializable;
import java.util.Calendar;

public final class CEncounter extends CEditableDataObject implements Serializable {

    private Integer id;

    public static final class EncounterBilling extends CEditableDataObject implements Serializable {
        private static final long serialVersionUID = 1L;

        public static String[] fields = new String[] {"id", "version", "dxcode", "entryDate", "timeBilling", "cod1", "ctx1", "cod2", "ctx2", "cod3", "ctx3", "note", "deleted"};
        public Integer id;
        public String dxcode;
        public Long entryDate;
        public String entryDateS;     // long converted into a date string
        public Long timeBilling;      // date billed
        public String timeBillingS;   // long converted into a date string
        public String cod1;           // code for billing and its context
        public String ctx1;
        public String cod2;
        public String ctx2;
        public String cod3;
        public String ctx3;
        public String note;
        public String title = "Facturation";
        public Boolean deleted;

        public Boolean isDeleted() {
            return deleted;
        }

        public void setDeleted(Boolean deleted) {
            this.deleted = deleted;
        }


        public EncounterBilling() {
        }

        public EncounterBilling(XEncounterBilling n) {
            convertc(n);
        }

        public String[] descr;
        public String[] descrTitle = new String[] {"Date", "Codes;Ctx", "Note"};

        /**
         * Fills descr in the column order of descrTitle. Each non-empty code is listed with
         * ";context" appended when its context is non-empty, and the list is joined with "/". For
         * cod1 "A", ctx1 "1", cod2 empty and cod3 "C", the entries are "A;1" and "C", with no gap
         * for cod2. A context without its code is dropped.
         */
        public void setDescriptionOfObject() {
            descr = new String[3];
            JoinList lstCod = new JoinList("/");
            if (StringUtils.isNotEmpty(cod1)) {
                if (StringUtils.isNotEmpty(ctx1)) {
                    lstCod.add(cod1 + ";" + ctx1);
                } else {
                    lstCod.add(cod1);
                }
            }
            if (StringUtils.isNotEmpty(cod2)) {
                if (StringUtils.isNotEmpty(ctx2)) {
                    lstCod.add(cod2 + ";" + ctx2);
                } else {
                    lstCod.add(cod2);
                }
            }
            if (StringUtils.isNotEmpty(cod3)) {
                if (StringUtils.isNotEmpty(ctx3)) {
                    lstCod.add(cod3 + ";" + ctx3);
                } else {
                    lstCod.add(cod3);
                }
            }

            // The date column shows the billing time, not the entry date.
            descr[0] = timeBillingS;
            descr[1] = lstCod.toString();
            descr[2] = note;

        }


        public final Integer getId() {
            return id;
        }

        public final void setId(Integer id) {
            this.id = id;
        }

        public String getDxcode() {
            return dxcode;
        }

        public void setDxcode(String dxcode) {
            this.dxcode = dxcode;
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

        public Long getTimeBilling() {
            return timeBilling;
        }

        public void setTimeBilling(Long timeBilling) {
            this.timeBilling = timeBilling;
        }

        public String getTimeBillingS() {
            return timeBillingS;
        }

        public void setTimeBillingS(String timeBillingS) {
            this.timeBillingS = timeBillingS;
        }

        public String getCod1() {
            return cod1;
        }

        public void setCod1(String cod1) {
            this.cod1 = cod1;
        }

        public String getCtx1() {
            return ctx1;
        }

        public void setCtx1(String ctx1) {
            this.ctx1 = ctx1;
        }

        public String getCod2() {
            return cod2;
        }

        public void setCod2(String cod2) {
            this.cod2 = cod2;
        }

        public String getCtx2() {
            return ctx2;
        }

        public void setCtx2(String ctx2) {
            this.ctx2 = ctx2;
        }

        public String getCod3() {
            return cod3;
        }

        public void setCod3(String cod3) {
            this.cod3 = cod3;
        }

        public String getCtx3() {
            return ctx3;
        }

        public void setCtx3(String ctx3) {
            this.ctx3 = ctx3;
        }

        public Boolean getDeleted() {
            return deleted;
        }

        public final String getNote() {
            return note;
        }

        public final void setNote(String note) {
            this.note = note;
        }

        public void init(XEncounterBilling x) {
            super.init(x);
            this.setId(x.getId());
            // A null flag becomes false here, so deleted is never null after init. The other entry
            // types copy the value as is.
            this.setDeleted(Boolean.TRUE.equals(x.getIsDeleted()));
            this.setEntryDate(x.getEntryDate());
            this.setEntryDateS(CEncounter.getStringDateTimeFromLong(x.getEntryDate()));
            this.setTimeBilling(x.getTimeBilling());
            this.setTimeBillingS(CEncounter.getStringDateTimeFromLong(x.getTimeBilling()));
            this.setDxcode(x.getDxcode());
            this.setCod1(x.getCod1());
            this.setCtx1(x.getCtx1());
            this.setCod2(x.getCod2());
            this.setCtx2(x.getCtx2());
            this.setCod3(x.getCod3());
            this.setCtx3(x.getCtx3());
            this.setNote(x.getNote());
            // Runs last so the description is built from the fields just copied.
            this.setDescriptionOfObject();
        }

        @Override
        public <T> CEditableDataObject convertc(T type) {
            // An argument of any other type throws ClassCastException here.
            XEncounterBilling x = XEncounterBilling.class.cast(type);
            this.init(x);
            return this;
        }

        @Override
        public XEncounterBilling convertx() {
            XEncounterBilling x = new XEncounterBilling();
            x.setId(this.getId());
            x.setDxcode(this.getDxcode());
            // Outgoing dates are rebuilt from entryDateS and timeBillingS, not from the Long
            // fields, so a change made only to entryDate or timeBilling is not sent. An empty
            // string leaves the date unset on x, and a string the parser rejects sends null.
            if (StringUtils.isNotEmpty(this.entryDateS)) {
                // The character class holds '/', ' ', ':' and '-', so a value shaped like
                // "YYYY-MM-DD HH:MM" reaches the parser as "YYYYMMDDHHMM".
                String s = this.entryDateS.replaceAll("[// /:/-]", ""); // strip separators before parsing
                Calendar c = DateUtil.dataStringToCalendar(s);
                x.setEntryDate((c == null) ? null : c.getTimeInMillis());
            }
            if (StringUtils.isNotEmpty(this.timeBillingS)) {
                String s = this.timeBillingS.replaceAll("[// /:/-]", ""); // strip separators before parsing
                Calendar c = DateUtil.dataStringToCalendar(s);
                x.setTimeBilling((c == null) ? null : c.getTimeInMillis());
            }
            x.setCod1(this.getCod1());
            x.setCtx1(this.getCtx1());
            x.setCod2(this.getCod2());
            x.setCtx2(this.getCtx2());
            x.setCod3(this.getCod3());
            x.setCtx3(this.getCtx3());
            x.setNote(this.getNote());
            x.setNote(this.getNote());

            // Deletion comes from the base class's status, not from the deleted field, so
            // setDeleted alone does not mark the row deleted on the way out.
            x.setIsDeleted(this.isStatusDeleted());

            this.setTag();
            x.setTag(this.tag);
            // A null modificationStatus is sent as STATUS_NEUTRAL.
            x.modificationStatus.plain_set((this.modificationStatus == null) ? ModificationStatus.STATUS_NEUTRAL : ModificationStatus.valueOf(this.modificationStatus));

            return x;
        }
    }

    public static final class EncounterRaison extends CEditableDataObject implements Serializable, IEncounterRaison {
        private static final long serialVersionUID = 1L;

        public static String[] fields = new String[] {"id", "version", "reason", "idVisitReason", "classificationVisitReason", "cciCode", "cciDescrShort", "cciDescrLong", "cim10Code", "cim10DescrShort", "cim10DescrLong", "cim9Code", "cim9DescrShort", "cim9DescrLong", "icpc2Code", "icpc2DescrShort", "icpc2DescrLong"};
        public Integer id;
        public Boolean deleted;
        public String reason;
        public XCode visitReason = new XCode();
        public Integer idVisitReason;
        public String classificationVisitReason;
        /**
         * Java serialization drops these transient fields, so after a round trip only visitReason,
         * idVisitReason and classificationVisitReason still carry the code.
         */
        public transient String cciCode;
        public transient String cciDescrShort;
        public transient String cciDescrLong;
        public transient String cim10Code;
        public transient String cim10DescrShort;
        public transient String cim10DescrLong;
        public transient String cim9Code;
        public transient String cim9DescrShort;
        public transient String cim9DescrLong;
        public transient String icpc2Code;
        public transient String icpc2DescrShort;
        public transient String icpc2DescrLong;

        public EncounterRaison() {
        }

        public EncounterRaison(XEncounterRaison c) {
            convertc(c);
        }

        public String[] descr;
        public String[] descrTitle = new String[] {"Raison"};

        public void setDescriptionOfObject() {

            descr = new String[1];

            // Shows the free-text reason when it is not blank. Otherwise it shows the visit
            // reason's short description when that reason has a code, and "" in every other case.
            descr[0] = StringUtils.isBlank(reason)?(visitReason != null && visitReason.getCode() != null?visitReason.getDescriptionShort():""):reason;
        }

        /**
         * Copies the code and descriptions of the stored classification into visitReason, creating
         * it when null. Does nothing unless both the id and a non-empty classification are
         * present. An unrecognised classification still sets id and classification but leaves code
         * and descriptions as they were.
         */
        public static void setVisitReasonFromValues(IEncounterRaison e) {
            if (e.getIdVisitReason() != null && StringUtils.isNotEmpty(e.getClassificationVisitReason())) {
                XCode c = null;

                if (e.getVisitReason() == null) {
                    c = new XCode();
                    e.setVisitReason(c);
                } else {
                    c = e.getVisitReason();
                }

                c.setId(e.getIdVisitReason());

                String cf = e.getClassificationVisitReason();

                if (StringUtils.isNotEmpty(cf)) {
                    c.setClassification(XCodeClassification.from(e.getClassificationVisitReason()));
                }

                if (XCodeClassification.CCI.id.equals(cf)) {
                    c.setCode(e.getCciCode());
                    c.setDescriptionShort(e.getCciDescrShort());
                    c.setDescriptionLong(e.getCciDescrLong());
                } else if (XCodeClassification.CIM10.id.equals(cf)) {
                    c.setCode(e.getCim10Code());
                    c.setDescriptionShort(e.getCim10DescrShort());
                    c.setDescriptionLong(e.getCim10DescrLong());
                } else if (XCodeClassification.CIM9.id.equals(cf)) {
                    c.setCode(e.getCim9Code());
                    c.setDescriptionShort(e.getCim9DescrShort());
                    c.setDescriptionLong(e.getCim9DescrLong());
                } else if (XCodeClassification.ICPC2.id.equals(cf)) {
                    c.setCode(e.getIcpc2Code());
                    c.setDescriptionShort(e.getIcpc2DescrShort());
                    c.setDescriptionLong(e.getIcpc2DescrLong());
                }
            }
        }


        /**
         * Takes the first non-empty short description in the order CCI, CIM10, CIM9, ICPC2. A
         * non-empty CIM9 description with cim9Code "0000" returns "" and does not fall through to
         * ICPC2.
         */
        public String formatCode() {
            StringBuilder s = new StringBuilder();
            if (StringUtils.isNotEmpty(cciDescrShort)) {
                s.append(cciDescrShort);
            } else if (StringUtils.isNotEmpty(cim10DescrShort)) {
                s.append(cim10DescrShort);
            } else if (StringUtils.isNotEmpty(cim9DescrShort)) {
                if (!"0000".equals(cim9Code)) {
                    s.append(cim9DescrShort);
                }
            } else if (StringUtils.isNotEmpty(icpc2DescrShort)) {
                s.append(icpc2DescrShort);
            }

            return s.toString();
        }

        public final Integer getId() {
            return id;
        }

        public final void setId(Integer id) {
            this.id = id;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        @Override
        public void setVisitReason(XCode visitReason) {
            this.visitReason = visitReason;
            this.setDescriptionOfObject();
        }

        @Override
        public String getClassificationVisitReason() {
            return classificationVisitReason;
        }

        public void setClassificationVisitReason(String classificationVisitReason) {
            this.classificationVisitReason = classificationVisitReason;
        }

        @Override
        public Integer getIdVisitReason() {
            return idVisitReason;
        }

        public void setIdVisitReason(Integer idVisitReason) {
            this.idVisitReason = idVisitReason;
        }

        @Override
        public final String getCciCode() {
            return cciCode;
        }

        /**
         * Every transient code setter re-syncs visitReason, but only once idVisitReason and a
         * non-empty classificationVisitReason are both set. Those two setters do not sync on their
         * own, so set them first or the code fields will not reach visitReason.
         */
        public final void setCciCode(String cciCode) {
            this.cciCode = cciCode;
            setVisitReasonFromValues(this);
        }

        @Override
        public final String getCciDescrShort() {
            return cciDescrShort;
        }

        public final void setCciDescrShort(String cciDescrShortFr) {
            this.cciDescrShort = cciDescrShortFr;
            setVisitReasonFromValues(this);
        }

        @Override
        public final String getCciDescrLong() {
            return cciDescrLong;
        }

        public final void setCciDescrLong(String cciDescrShortEn) {
            this.cciDescrLong = cciDescrShortEn;
            setVisitReasonFromValues(this);
        }

        @Override
        public final String getCim10Code() {
            return cim10Code;
        }

        public final void setCim10Code(String cim10Code) {
            this.cim10Code = cim10Code;
            setVisitReasonFromValues(this);
        }

        @Override
        public final String getCim10DescrShort() {
            return cim10DescrShort;
        }

        public final void setCim10DescrShort(String cim10DescrShortFr) {
            this.cim10DescrShort = cim10DescrShortFr;
            setVisitReasonFromValues(this);
        }

        @Override
        public final String getCim10DescrLong() {
            return cim10DescrLong;
        }

        public final void setCim10DescrLong(String cim10DescrShortEn) {
            this.cim10DescrLong = cim10DescrShortEn;
            setVisitReasonFromValues(this);
        }

        @Override
        public final String getCim9Code() {
            return cim9Code;
        }

        public final void setCim9Code(String cim9Code) {
            this.cim9Code = cim9Code;
            setVisitReasonFromValues(this);
        }

        @Override
        public final String getCim9DescrShort() {
            return cim9DescrShort;
        }

        public final void setCim9DescrShort(String cim9DescrShortFr) {
            this.cim9DescrShort = cim9DescrShortFr;
            setVisitReasonFromValues(this);
        }

        @Override
        public final String getCim9DescrLong() {
            return cim9DescrLong;
        }

        public final void setCim9DescrLong(String cim9DescrShortEn) {
            this.cim9DescrLong = cim9DescrShortEn;
            setVisitReasonFromValues(this);
        }

        @Override
        public final String getIcpc2Code() {
            return icpc2Code;
        }

        public final void setIcpc2Code(String icpc2Code) {
            this.icpc2Code = icpc2Code;
            setVisitReasonFromValues(this);
        }

        @Override
        public final String getIcpc2DescrShort() {
            return icpc2DescrShort;
        }

        public final void setIcpc2DescrShort(String icpc2DescrShortFr) {
            this.icpc2DescrShort = icpc2DescrShortFr;
            setVisitReasonFromValues(this);
        }

        @Override
        public final String getIcpc2DescrLong() {
            return icpc2DescrLong;
        }

        public final void setIcpc2DescrLong(String icpc2DescrShortEn) {
            this.icpc2DescrLong = icpc2DescrShortEn;
            setVisitReasonFromValues(this);
        }

        public void init(XEncounterRaison x) {
            super.init(x);
            this.setId(x.getId());
            this.deleted = x.getIsDeleted();
            this.setReason(x.getReason());
            // Without a visit reason, the id, classification and transient code fields are not
            // touched, so a reused object keeps its previous values.
            if (x.getVisitReason() != null) {
                XCode vr = x.getVisitReason();
                this.setVisitReason(vr);
                this.setIdVisitReason(vr.getId());
                String cf = x.getClassificationVisitReason();
                this.setClassificationVisitReason(cf);
                // Fields are assigned directly rather than through their setters. vr is the same
                // object just stored as visitReason, and the setters would make
                // setVisitReasonFromValues rewrite it while only part of the set is filled.
                if (XCodeClassification.CIM10.id.equals(cf)) {
                    this.cim10Code = vr.getCode();
                    this.cim10DescrShort = vr.getDescriptionShort();
                    this.cim10DescrLong = vr.getDescriptionLong();
                } else if (XCodeClassification.CIM9.id.equals(cf)) {
                    this.cim9Code = vr.getCode();
                    this.cim9DescrShort = vr.getDescriptionShort();
                    this.cim9DescrLong = vr.getDescriptionLong();
                } else if (XCodeClassification.ICPC2.id.equals(cf)) {
                    this.icpc2Code = vr.getCode();
                    this.icpc2DescrShort = vr.getDescriptionShort();
                    this.icpc2DescrLong = vr.getDescriptionLong();
                } else if (XCodeClassification.CCI.id.equals(cf)) {
                    this.cciCode = vr.getCode();
                    this.cciDescrShort = vr.getDescriptionShort();
                    this.cciDescrLong = vr.getDescriptionLong();
                }
            }

            this.setDescriptionOfObject();
        }

        @Override
        public <T> CEditableDataObject convertc(T type) {
            XEncounterRaison x = XEncounterRaison.class.cast(type);
            this.init(x);
            return this;
        }

        public XEncounterRaison x() {
            XEncounterRaison x = new XEncounterRaison();
            x.setId(this.getId());
            x.setReason(this.getReason());
            // Only id, reason and visitReason go out. idVisitReason, classificationVisitReason and
            // the transient code fields travel only inside the visitReason object.
            x.setVisitReason(visitReason);

            x.setIsDeleted(this.isStatusDeleted());

            // setReason and setVisitReasonFromValues change the shown values without refreshing
            // descr, so it is rebuilt before sending.
            this.setDescriptionOfObject();
            this.setTag();
            x.setTag(this.tag);
            x.modificationStatus.plain_set((this.modificationStatus == null) ? ModificationStatus.STATUS_NEUTRAL : ModificationStatus.valueOf(this.modificationStatus));

            return x;
        }

        @Override
        public XEncounterRaison convertx() {
            return x();
        }


        @Override
        public XCode getVisitReason() {
            return visitReason;
        }


    }

    public static final class EncounterToBeRevised extends CEditableDataObject implements Serializable {
        private static final long serialVersionUID = 1L;

        public static String[] fields = new String[] {"id", "version", "idNextModificationEntry", "supervisor", "deleted"};
        public Integer id;
        public Integer idNextModificationEntry;
        public Boolean deleted;
        public Integer supervisor;
        public String supervisorNom;

        public EncounterToBeRevised() {
        }

        public EncounterToBeRevised(XEncounterToBeRevised c) {
            convertc(c);
        }

        public String[] descr;
        public String[] descrTitle = new String[] {"Réviseur"};

        public void setDescriptionOfObject() {
            descr = new String[1];

            descr[0] = (StringUtils.isNotEmpty(supervisorNom)) ? supervisorNom : "";
        }

        public final Integer getId() {
            return id;
        }

        public final void setId(Integer id) {
            this.id = id;
        }

        public Integer getIdNextModificationEntry() {
            return idNextModificationEntry;
        }

        public void setIdNextModificationEntry(Integer idNextModificationEntry) {
            this.idNextModificationEntry = idNextModificationEntry;
        }

        public Integer getSupervisor() {
            return supervisor;
        }

        public void setSupervisor(Integer supervisor) {
            this.supervisor = supervisor;
        }

        public String getSupervisorNom() {
            return supervisorNom;
        }

        /**
         * This is the only setter here that refreshes descr. init does not set the name, so
         * descr[0] stays "" until this is called.
         */
        public void setSupervisorName(String supervisorNom) {
            this.supervisorNom = supervisorNom;
            setDescriptionOfObject();
        }

        public Boolean isDeleted() {
            return deleted;
        }

        public void setDeleted(Boolean deleted) {
            this.deleted = deleted;
        }

        public void init(XEncounterToBeRevised x) {
            super.init(x);
            this.setId(x.getId());
            this.setIdNextModificationEntry(x.getIdNextModificationEntry());
            this.deleted = x.getIsDeleted();
            this.setSupervisor(x.getSupervisor());
            this.setDescriptionOfObject();
        }

        @Override
        public <T> CEditableDataObject convertc(T type) {
            XEncounterToBeRevised x = XEncounterToBeRevised.class.cast(type);
            this.init(x);
            return this;
        }

        public XEncounterToBeRevised x() {
            XEncounterToBeRevised x = null;
            // Returns null for an entry that has no id yet and is flagged deleted, so callers of
            // x() and convertx() must handle null. Every other combination is converted, including
            // a stored entry flagged deleted.
            if (getId() != null || !Boolean.TRUE.equals(isDeleted())) {
                x = new XEncounterToBeRevised();
                x.setId(this.getId());
                x.setIdNextModificationEntry(this.getIdNextModificationEntry());
                x.setSupervisor(this.supervisor);
                // Unlike billing and reason, deletion here is taken from the deleted field itself.
                x.setIsDeleted(this.isDeleted());

                this.setTag();
                x.setTag(this.tag);
                x.modificationStatus.plain_set(ModificationStatus.valueOf(this.modificationStatus));
            }
            return x;
        }

        @Override
        public XEncounterToBeRevised convertx() {
            return x();
        }
    }

    public static final class EncounterToBeCompleted extends CEditableDataObject implements Serializable {
        private static final long serialVersionUID = 1L;

        public static String[] fields = new String[] {"id", "version", "idNextModificationEntry", "deleted"};
        public Integer id;
        public Boolean deleted;
        public Integer idNextModificationEntry;

        public EncounterToBeCompleted() {
        }

        public EncounterToBeCompleted(XEncounterToBeCompleted c) {
            convertc(c);
        }

        public String[] descr;
        public String[] descrTitle = new String[] {"A compléter"};

        public void setDescriptionOfObject() {
            descr = new String[1];

            // Constant marker: the column only shows that the entry exists.
            descr[0] = "X";
        }


        public final Integer getId() {
            return id;
        }

        public final void setId(Integer id) {
            this.id = id;
        }

        public Integer getIdNextModificationEntry() {
            return idNextModificationEntry;
        }

        public void setIdNextModificationEntry(Integer idNextModificationEntry) {
            this.idNextModificationEntry = idNextModificationEntry;
        }

        public Boolean isDeleted() {
            return deleted;
        }

        public void setDeleted(Boolean deleted) {
            this.deleted = deleted;
        }

        public void init(XEncounterToBeCompleted x) {
            super.init(x);
            this.setId(x.getId());
            this.setIdNextModificationEntry(x.getIdNextModificationEntry());
            this.deleted = x.getIsDeleted();
            this.setDescriptionOfObject();
        }

        @Override
        public <T> CEditableDataObject convertc(T type) {
            XEncounterToBeCompleted x = XEncounterToBeCompleted.class.cast(type);
            this.init(x);
            return this;
        }

        public XEncounterToBeCompleted x() {
            XEncounterToBeCompleted x = null;
            // Same rule as the reviser entry: an entry with no id that is flagged deleted yields
            // null instead of an object.
            if (!Boolean.TRUE.equals(isDeleted()) || getId() != null) {
                x = new XEncounterToBeCompleted();
                x.setId(this.getId());
                x.setIdNextModificationEntry(this.getIdNextModificationEntry());
                x.setIsDeleted(this.isDeleted());
                this.setTag();
                x.setTag(this.tag);
                x.modificationStatus.plain_set(ModificationStatus.valueOf(this.modificationStatus));
            }
            return x;
        }

        @Override
        public XEncounterToBeCompleted convertx() {
            return x();
        }
    }
}

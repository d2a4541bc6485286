package ca.ralvivio.ofys.data.middle.dataobjects.encounter;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.ofys.util.math.NumberUtils;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

@SuppressWarnings("serial")
public final class CEncounter extends CEditableDataObject implements Serializable {

    public final static String DETAILS = Messages.getString( "DETAILS" );//$NON-NLS-1$
    private java.lang.Integer id;
    private java.lang.Integer idAnchor;


    private java.util.List<EncounterBilling> lstBilling;
    private java.util.List<EncounterNote> lstNote;
    private java.util.List<Profs> lstProf;
    private java.util.List<Docs> lstDoc;
    private java.util.List<Immunizations> lstImmunization;
    private java.util.List<BloodPres> lstBloodPres;
    private java.util.List<BodyTemp> lstBodyTemp;
    private java.util.List<Freq> lstFreq;
    private java.util.List<Measurement> lstMeasurement;
    private java.util.List<PhysicalExam> lstPhysicalExam;
    private java.util.List<Prescription> lstPrescription;
    private java.util.List<Device> lstDevice;
    private java.util.List<Consult> lstConsult;

    private java.util.List<CustMeasure> lstCustMeasure;
    private java.util.List<DxEnc> lstDxEnc;
    private java.util.List<Dx> lstDx;

    private java.util.List<Prob> lstProb;

    public final static class  Prob extends Dx {
        private static final long serialVersionUID = 1L;


        public Prob() {
        }

        public Prob( final XDiagnostic c) {
            convertc( c);
        }

        /**
         * Starts from the Dx conversion and then flags the result as a problem. This flag is all
         * that sets a Prob apart from a plain Dx once converted.
         */
        @Override
        public XDiagnostic x() {
            final XDiagnostic x = super.x();
            x.setIsProblem( true);
            return x;
        }

    }


    public java.util.List<Docs> getLstDoc() {
        return lstDoc;
    }

    public void setLstDoc(
            final java.util.List<Docs> lstDoc) {
        this.lstDoc = lstDoc;
    }


    public java.util.List<Immunizations> getLstImmunization() {
        return lstImmunization;
    }

    public void setLstImmunization(
            final java.util.List<Immunizations> lstImmunization) {
        this.lstImmunization = lstImmunization;
    }


    public java.util.List<BloodPres> getLstBloodPres() {
        return lstBloodPres;
    }

    public void setLstBloodPres(
            final java.util.List<BloodPres> lstBloodPres) {
        this.lstBloodPres = lstBloodPres;
    }


    public java.util.List<BodyTemp> getLstBodyTemp() {
        return lstBodyTemp;
    }

    public void setLstBodyTemp(
            final java.util.List<BodyTemp> lstBodyTemp) {
        this.lstBodyTemp = lstBodyTemp;
    }


    public java.util.List<Freq> getLstFreq() {
        return lstFreq;
    }

    public void setLstFreq(
            final java.util.List<Freq> lstFreq) {
        this.lstFreq = lstFreq;
    }


    public java.util.List<Measurement> getLstMeasurement() {
        return lstMeasurement;
    }

    public void setLstMeasurement(
            final java.util.List<Measurement> lstMeasurement) {
        this.lstMeasurement = lstMeasurement;
    }


    public java.util.List<PhysicalExam> getLstPhysicalExam() {
        return lstPhysicalExam;
    }

    public void setLstPhysicalExam(
            final java.util.List<PhysicalExam> lstPhysicalExam) {
        this.lstPhysicalExam = lstPhysicalExam;
    }


    public java.util.List<Prescription> getLstPrescription() {
        return lstPrescription;
    }

    public void setLstPrescription(
            final java.util.List<Prescription> lstPrescription) {
        this.lstPrescription = lstPrescription;
    }


    public java.util.List<Device> getLstDevice() {
        return lstDevice;
    }

    public void setLstDevice(
            final java.util.List<Device> lstDevice) {
        this.lstDevice = lstDevice;
    }
    /**
     * Creates the list on first use, so callers never need to pre-set it. Unlike the other
     * addToLst overloads, this one returns nothing.
     */
    public void addToLst( final Device a) {
        if( lstDevice == null) {
            lstDevice = new ArrayList<>();
        }
        lstDevice.add( a);
    }

    public java.util.List<Consult> getLstConsult() {
        return lstConsult;
    }

    public void setLstConsult(
            final java.util.List<Consult> lstConsult) {
        this.lstConsult = lstConsult;
    }


    public java.util.List<CustMeasure> getLstCustMeasure() {
        return lstCustMeasure;
    }

    public void setLstCustMeasure(
            final java.util.List<CustMeasure> lstCustMeasure) {
        this.lstCustMeasure = lstCustMeasure;
    }


    public java.util.List<DxEnc> getLstDxEnc() {
        return lstDxEnc;
    }

    public void setLstDxEnc(
            final java.util.List<DxEnc> lstDx) {
        this.lstDxEnc = lstDx;
    }


    public java.util.List<Dx> getLstDx() {
        return lstDx;
    }

    public void setLstDx(
            final java.util.List<Dx> lstDx) {
        this.lstDx = lstDx;
    }

    public java.util.List<Prob> getLstProb() {
        return lstProb;
    }

    public void setLstProb(
            final java.util.List<Prob> lstProb) {
        this.lstProb = lstProb;
    }



    private XPatient xpatient;
    public XPatient getXPatient() {
        return xpatient;
    }
    public void setXPatient( final XPatient patient) {
        this.xpatient = patient;
    }

    private java.lang.Object patient;
    public java.lang.Object getPatient() {
        return patient;
    }
    public void setPatient( final java.lang.Object patient) {
        this.patient = patient;
    }


    /**
     * Each overload creates its list on first add and returns the live field. Changes made through
     * the returned list change this encounter.
     */
    public java.util.List<Profs> addToLst( final Profs c) {
        if( lstProf == null) {
            lstProf = new ArrayList<>();
        }
        lstProf.add( c);
        return lstProf;
    }

    public java.util.List<Docs> addToLst( final Docs c) {
        if( lstDoc == null) {
            lstDoc = new ArrayList<>();
        }
        lstDoc.add( c);
        return lstDoc;
    }

    public java.util.List<BloodPres> addToLst( final BloodPres c) {
        if( lstBloodPres == null) {
            lstBloodPres = new ArrayList<>();
        }
        lstBloodPres.add( c);
        return lstBloodPres;
    }

    public java.util.List<BodyTemp> addToLst( final BodyTemp c) {
        if( lstBodyTemp == null) {
            lstBodyTemp = new ArrayList<>();
        }
        lstBodyTemp.add( c);
        return lstBodyTemp;
    }

    public java.util.List<Freq> addToLst( final Freq c) {
        if( lstFreq == null) {
            lstFreq = new ArrayList<>();
        }
        lstFreq.add( c);
        return lstFreq;
    }

    public java.util.List<Measurement> addToLst( final Measurement c) {
        if( lstMeasurement == null) {
            lstMeasurement = new ArrayList<>();
        }
        lstMeasurement.add( c);
        return lstMeasurement;
    }

    public java.util.List<PhysicalExam> addToLst( final PhysicalExam c) {
        if( lstPhysicalExam == null) {
            lstPhysicalExam = new ArrayList<>();
        }
        lstPhysicalExam.add( c);
        return lstPhysicalExam;
    }

    public java.util.List<EncounterBilling> addToLst( final EncounterBilling c) {
        if( lstBilling == null) {
            lstBilling = new ArrayList<>();
        }
        lstBilling.add( c);
        return lstBilling;
    }

    public java.util.List<EncounterNote> addToLst( final EncounterNote c) {
        if( lstNote == null) {
            lstNote = new ArrayList<>();
        }
        lstNote.add( c);
        return lstNote;
    }

    public java.util.List<Consult> addToLst( final Consult c) {
        if( lstConsult == null) {
            lstConsult = new ArrayList<>();
        }
        lstConsult.add( c);
        return lstConsult;
    }

    public java.util.List<CustMeasure> addToLst( final CustMeasure c) {
        if( lstCustMeasure == null) {
            lstCustMeasure = new ArrayList<>();
        }
        lstCustMeasure.add( c);
        return lstCustMeasure;
    }





    public final static class Profs extends CEditableDataObject implements java.io.Serializable {

        private static final long serialVersionUID = 1L;


        public static String[] fields = {
            "idProfessionnalAnchor",
            "entryDate",
            "factType",
            "factUid",
        };

        public java.lang.Integer idProfessionnalAnchor;
        public java.lang.String profNom;
        public Long entryDate;
        public Integer factType;
        public java.util.UUID factUid;
        public String entryDateS;

        public String title = "Professionnels impliqués";//$NON-NLS-1$
        public String[] descr;
        public String[] descrTitle = {
            "Date",//$NON-NLS-1$
            "Professionnal",//$NON-NLS-1$
       };

        /**
         * Fills the two display columns in descrTitle order. The entry date text must be set
         * before this runs.
         */
        public void setDescriptionOfObject() {
            descr = new String[2];
            descr[0] = entryDateS;
            descr[1] = profNom;
        }

        public final java.lang.Integer getIdProfessionnalAnchor() {
            return idProfessionnalAnchor;
        }

        public final void setIdProfessionnalAnchor( final java.lang.Integer id) {
            this.idProfessionnalAnchor = id;
        }
        public java.lang.String getProfNom() {
            return profNom;
        }
        /**
         * Setting the name also rebuilds descr, but setEntryDateS does not. Set the date text
         * before the name, or descr[0] keeps the old date.
         */
        public void setProfNom( final java.lang.String profNom) {
            this.profNom = profNom;
            setDescriptionOfObject();
        }

        public final java.lang.Long getEntryDate() {
            return entryDate;
        }

        public final void setEntryDate( final java.lang.Long entryDate) {
            this.entryDate = entryDate;
        }

        public final java.lang.Integer getFactType() {
            return factType;
        }

        public final void setFactType( final java.lang.Integer factType) {
            this.factType = factType;
        }

        public final java.util.UUID getFactUid() {
            return factUid;
        }

        public final void setFactUid( final java.util.UUID factUid) {
            this.factUid = factUid;
        }

        public final String getEntryDateS() {
            return entryDateS;
        }

        public final void setEntryDateS( final String entryDateS) {
            this.entryDateS = entryDateS;
        }

        /**
         * No conversion happens here: the argument is ignored and the same instance is returned.
         */
        @Override
        public  <T> CEditableDataObject convertc( final T type) {
            return this;
        }

        @Override
        public  <T> T convertx() {
            return null;
        }



    }






    public static class Allergies extends CEditableDataObject implements java.io.Serializable {
        private static final long serialVersionUID = 1L;


        public static String[] fields = {
            "id",
            "idAnchor",
            "idProfessionnalAnchor",
            "version",
            "idNextModificationEntry",
            "entryDate",
            "note",
            "reaction",
            "dataType",
            "severity",
            "drugrefDesc",
            "drugrefId",
            "declaredDate",
            "solvedDate",
            "noKnownAllergy",
            "drugrefDescType",
            "deleted",
            "din",
        };

        /**
         * Orders allergies newest first by the entry date text, then by the details column
         * (descr[1]) alphabetically, ignoring case. Every compared item must already have descr
         * filled by setDescriptionOfObject, or the tie-break throws a NullPointerException.
         */
        public static Comparator<Allergies> compare = new Comparator<Allergies>() {
            @Override
            public int compare( final Allergies o1, final Allergies o2) {
                // The arguments are swapped (o2 before o1) to get descending order.
                // ObjectUtils.compare ranks null below any value, so a null date sorts last. init
                // stores "" for a missing entry date, and "" also sorts last under this reversed
                // string order.
                final int c = ObjectUtils.compare( o2.entryDateSD, o1.entryDateSD);
                // Only reached when the dates are equal. Lower-casing both sides makes
                // "penicillin" and "Penicillin" tie instead of splitting by case.
                return c == 0 ? ObjectUtils.compare( o1.descr[1].toLowerCase(), o2.descr[1].toLowerCase()) : c;
            }
        };

        public java.lang.Integer id;
        public java.lang.Integer idAnchor;
        public java.lang.Integer idProfessionnalAnchor;
        public java.lang.Integer idNextModificationEntry;
        public Long entryDate;
        public String entryDateSD;
        public java.lang.String note;
        public java.lang.String reaction;
        public Integer dataType;
        public java.lang.Integer severity;
        public java.lang.String drugrefDesc;
        public java.lang.String drugrefId;
        public Long declaredDate;
        public String declaredDateSP;
        public Long solvedDate;
        public String solvedDateSP;
        public Boolean noKnownAllergy;
        public XRxAllergyTypeCode drugrefDescType;
        public Integer din;

        public java.lang.Integer getIdAnchor() {
            return idAnchor;
        }

        public void setIdAnchor(
                final java.lang.Integer idAnchor) {
            this.idAnchor = idAnchor;
        }



        public java.lang.Integer getIdProfessionnalAnchor() {
            return idProfessionnalAnchor;
        }

        public void setIdProfessionnalAnchor( final java.lang.Integer i) {
            this.idProfessionnalAnchor = i;
        }

        public String atc = null;

        public Boolean deleted;
        public Boolean isDeleted()  {
            return deleted;
        }
        public void setDeleted( final Boolean deleted) {
            this.deleted = deleted;
        }

        public String title = "Allergies";//$NON-NLS-1$
        public String[] descr;
        /**
         * The column headers must stay in the same order and count as descr built in
         * setDescriptionOfObject.
         */
        public String[] descrTitle = {
            "Date",//$NON-NLS-1$
            DETAILS,
            "Réaction",//$NON-NLS-1$
            "Sévérité",//$NON-NLS-1$
       };

       public Allergies() {}


       public Allergies( final XAllergy c) {
           convertc( c);
       }

        /**
         * Rebuilds the four display columns in the same order as descrTitle: date, details,
         * reaction, severity. It reads severity, drugrefDesc, note, reaction and declaredDateSP,
         * so call it after those are set. severity must be non-null, or intValue() throws.
         */
        public void setDescriptionOfObject() {
            descr = new String[4];
            // Only non-empty parts are collected, so no stray separator appears when one part is
            // missing.
            final List<String> lst = new ArrayList<>( 4);
            if( StringUtils.isNotEmpty( drugrefDesc)) {
                lst.add( drugrefDesc);
            }
            if( StringUtils.isNotEmpty( note)) {
                lst.add( note);
            }
            // A missing declared date shows as an empty cell rather than the text "null".
            descr[0] = declaredDateSP == null ? "": declaredDateSP;
            // Example: drugrefDesc "Penicillin" and note "rash" give "Penicillin, rash". With only
            // a note, the result is just "rash".
            descr[1] = new JoinList( ", ", lst).toString();
            descr[2] = reaction;
            // The stored integer is mapped back to its XAllergySeverity for display. x() uses the
            // same mapping in the other direction.
            descr[3] = XAllergySeverity.from( severity.intValue()).toString();

        }

        public final java.lang.Integer getId() {
            return id;
        }

        public final void setId( final java.lang.Integer id) {
            this.id = id;
        }

        public final java.lang.Integer getIdNextModificationEntry() {
            return idNextModificationEntry;
        }

        public final void setIdNextModificationEntry( final java.lang.Integer idNextModificationEntry) {
            this.idNextModificationEntry = idNextModificationEntry;
        }

        public final java.lang.Long getEntryDate() {
            return entryDate;
        }

        public final void setEntryDate( final java.lang.Long entryDate) {
            this.entryDate = entryDate;
        }

        public final java.lang.String getEntryDateSD() {
            return entryDateSD;
        }

        public final void setEntryDateSD( final java.lang.String entryDate) {
            this.entryDateSD = entryDate;
        }

        public final java.lang.String getNote() {
            return note;
        }

        public final void setNote( final java.lang.String note) {
            this.note = note;
        }

        public final java.lang.String getReaction() {
            return reaction;
        }

        public final void setReaction( final java.lang.String reaction) {
            this.reaction = reaction;
        }

        public Integer getDataType() {
            return dataType;
        }

        public void setDataType( final Integer d) {
            this.dataType = d;
        }

        public final java.lang.Integer getSeverity() {
            return severity;
        }

        public final void setSeverity( final java.lang.Integer severity) {
            this.severity = severity;
        }

        public final java.lang.String getDrugrefDesc() {
            return drugrefDesc;
        }

        public final void setDrugrefDesc( final java.lang.String drugrefDesc) {
            this.drugrefDesc = drugrefDesc;
        }

        public final java.lang.String getDrugrefId() {
            return drugrefId;
        }

        public final void setDrugrefId( final java.lang.String drugrefId) {
            this.drugrefId = drugrefId;
        }

        public final Long getDeclaredDate() {
            return declaredDate;
        }

        public final void setDeclaredDate( final Long declaredDate) {
            this.declaredDate = declaredDate;
        }

        public final String getDeclaredDateSP() {
            return declaredDateSP;
        }

        public final void setDeclaredDateSP( final String declaredDateS) {
            this.declaredDateSP = declaredDateS;
        }

        public final Long getSolvedDate() {
            return solvedDate;
        }

        public final void setSolvedDate( final Long solvedDate) {
            this.solvedDate = solvedDate;
        }

        public final String getSolvedDateSP() {
            return solvedDateSP;
        }

        public final void setSolvedDateSP( final String solvedDateS) {
            this.solvedDateSP = solvedDateS;
        }

        public java.lang.Integer getDin() {
            return din;
        }

        public void setDin( final java.lang.Integer din) {
            this.din = din;
        }

        public Boolean getNoKnownAllergy() {
            return noKnownAllergy;
        }

        public void setNoKnownAllergy( final Boolean noKownAllergy) {
            this.noKnownAllergy = noKownAllergy;
        }

        public XRxAllergyTypeCode getDrugrefDescType() {
            return drugrefDescType;
        }

        /**
         * Only a non-null numeric string changes the type. Null or non-numeric input leaves the
         * previous value in place.
         */
        public void setDrugrefDescType( final String category) {
            if( category != null && NumberUtils.isNumber( category)) {
                drugrefDescType = XRxAllergyTypeCode.from( Integer.parseInt( category));
            }
        }

        public void setDrugrefDescType( final XRxAllergyTypeCode category) {
            drugrefDescType = category;
        }

        public String getAtc() {
            return atc;
        }

        public void setAtc( final String atc) {
            this.atc = atc;
        }



        /**
         * Copies an XAllergy into this flat form and then rebuilds descr. getSeverity() and
         * getDataType() are dereferenced without a check, so both must be non-null on the source.
         */
        public void init( final XAllergy x) {
            super.init( x);
            setId( x.getId());
            setIdAnchor( x.getIdAnchor());
            setIdNextModificationEntry( x.getIdNextModificationEntry());
            // A missing entry date leaves entryDate null but entryDateSD as "". The comparator
            // depends on that "" to sort such rows last.
            setEntryDate( x.getEntryDate() == null ? null : x.getEntryDate().toTimeInMillisUTC());
            setEntryDateSD( x.getEntryDate() == null ? "" : x.getEntryDate().formatHyphen());
            setNote( x.getNote());
            // The since and solved dates are written only when present on the source. If this
            // object is reused, absent dates keep their earlier values.
            if( x.getSinceDate() != null) {
                setDeclaredDate( x.getSinceDate().toAbsoluteDate().toTimeInMillisUTC());
                setDeclaredDateSP( x.getSinceDate().formatHyphen());
            }
            if( x.getSolvedDate() != null) {
                setSolvedDate( x.getSolvedDate().toAbsoluteDate().toTimeInMillisUTC());
                setSolvedDateSP( x.getSolvedDate().formatHyphen());
            }

            setNote( x.getNote());

            this.deleted = x.getIsDeleted();
            this.reaction = x.getReaction();
            // Severity and data type are stored as plain integers. x() converts them back with
            // XAllergySeverity.from and XAllergyType.from.
            this.severity = x.getSeverity().getValue();
            this.note = x.getNote();
            this.noKnownAllergy = x.getNoKnownAllergy();
            this.drugrefId = x.getDrugrefId();
            this.drugrefDesc = x.getDrugrefDesc();
            this.drugrefDescType = x.getDrugrefDescType();
            this.din = x.getDin();
            this.dataType = x.getDataType().value;

            // This must come last, because the description reads fields assigned above.
            setDescriptionOfObject();
        }

        @SuppressWarnings( "unchecked")
        @Override
        public  <T> CEditableDataObject convertc(final T type) {
            // Class.cast throws ClassCastException for anything other than an XAllergy. A null
            // argument passes the cast and then fails inside init.
            final XAllergy x = XAllergy.class.cast( type);
            init( x);
            return this;
        }

        /**
         * Builds a new XAllergy from the current field values. This object is not attached to the
         * result; only tag is refreshed along the way.
         */
        public XAllergy x() {
            final XAllergy res = new XAllergy();
            super.x( res);
            res.setId( id);
            res.setIdAnchor( idAnchor);
            res.setIdNextModificationEntry( idNextModificationEntry);
            // The text form of the date wins over the millisecond form. It is trimmed and parsed
            // as a partial date, so a date known only to the month or year can round-trip. The
            // millisecond value is used only when the text is empty.
            if( StringUtils.isNotEmpty( declaredDateSP)) {
                res.setSinceDate( MiscUtil.getPartialDate( declaredDateSP.trim()));
            }
            else if( declaredDate != null) {
                res.setSinceDate( LocalDate.fromTimeInMillisLOCAL( declaredDate));
            }
            if( StringUtils.isNotEmpty( solvedDateSP)) {
                res.setSolvedDate( MiscUtil.getPartialDate( solvedDateSP.trim()));
            }
            else if( solvedDate != null) {
                res.setSolvedDate( LocalDate.fromTimeInMillisLOCAL( solvedDate));
            }
            // The solved flag follows only the millisecond field, and only a positive value
            // counts. A solved date given solely as text still sets the solved date but leaves
            // this flag false.
            res.setIsSolved( solvedDate != null && solvedDate > 0);

            res.setReaction( reaction);
            res.setSeverity( XAllergySeverity.from( severity));
            res.setNote( note);
            // Deletion is taken from the modification status of the base object, not from the
            // deleted field copied in init.
            res.setIsDeleted( isStatusDeleted());
            res.setNoKnownAllergy( noKnownAllergy);
            res.setDrugrefId( drugrefId);
            res.setDrugrefDesc( drugrefDesc);
            res.setDrugrefDescType( drugrefDescType);
            res.setDin( din);
            res.setDataType( XAllergyType.from( dataType));
            // setTag() runs first so that the tag copied on the next line is current.
            setTag();
            res.setTag( tag);
            // With no recorded status the result is marked STATUS_NEUTRAL. Otherwise the stored
            // name must match a ModificationStatus constant.
            res.modificationStatus.plain_set( modificationStatus == null ? ModificationStatus.STATUS_NEUTRAL : ModificationStatus.valueOf( modificationStatus));
            return res;
        }

        @SuppressWarnings( "unchecked")
        @Override
        public XAllergy convertx() {
            return x();
        }

    }

    public final static class Intolerances extends Allergies  {
        private static final long serialVersionUID = 1L;


        /**
         * Only the no-argument constructor replaces the title. The XAllergy constructor keeps the
         * inherited one.
         */
        public Intolerances() {
            title = "Intolérances";//$NON-NLS-1$
        }

        public Intolerances( final XAllergy c) {
            convertc( c);
        }

    }




}

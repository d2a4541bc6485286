/*
 * Client-side editable model of one clinical encounter and of every kind of record attached to it:
 * allergies, interventions, life habits, vital signs, notes, billing, reasons, diagnoses,
 * prescriptions and devices. Each nested record type reads its matching X transfer object in init,
 * reached through convertc or a converting constructor. It writes a fresh X object back in x,
 * reached through convertx, and fills a descr string array whose cells line up with its descrTitle
 * headings. Dates are held twice, as epoch milliseconds and as display text, and when writing back
 * non-empty text usually wins over the milliseconds. The encounter gets its records either as
 * serialized string arrays that map() expands into typed lists, or directly from an
 * XEncounterModificationRequest. After a save, replaceSavedObjectsInSource swaps edited records
 * for the saved copies, matched by tag.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;
import ca.ralvivio.ofys.data.middle.dataobjects.GenericDataMapping;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnalSpeciality;
import ca.ralvivio.ofys.data.middle.dataobjects.consultation.XConsultationRequest;
import ca.ralvivio.ofys.data.middle.dataobjects.consultation.XConsultationSeverity;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLabType;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.MedCalc;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.RxUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XChangeDose;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XDevice;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XDrugStrength;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XDrugType;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XMyHumanSubstanceAdministrationSite;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XMyOrderableDrugForm;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XMyRouteOfAdministration;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.ofys.util.EnumWithValues;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.ofys.util.math.NumberUtils;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;
import ca.ralvivio.util1.date.LocaleProvider;
import ca.ralvivio.util1.date.TimeZoneProvider;

import com.esotericsoftware.kryo.serializers.FieldSerializer;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.time.FastDateFormat;

/**
 * Holds one String[] and one typed List for each kind of record, plus the encounter's own
 * identity, site, professional, patient, type, time and labels. Equality and hashing follow id and
 * idAnchor once the encounter has an id.
 */
public final class CEncounter extends CEditableDataObject implements Serializable   {

	/**
	 * Allergy row shown under its own heading; every field and conversion comes from Allergies.
	 */
	public static final class Intolerances extends Allergies {
		private static final long serialVersionUID = 1L;
		/**
		 * The converting constructor does not assign title, so instances built this way keep the
		 * inherited "Allergies" heading while the no-argument constructor sets the intolerance
		 * heading.
		 */
		public Intolerances(XAllergy source) {
			super();
			convertc(source);
		}
		public Intolerances() {
			super();
			// Heading used for intolerance rows in place of the inherited one.
			title = "Intolérances";
		}
		
	}
	/**
	 * Diagnosis kept in the encounter's problem list; it reuses Dx for every field and differs
	 * only in the flag written back by x().
	 */
	public static final class Prob extends Dx {
		private static final long serialVersionUID = 1L;
		@Override
		public XDiagnostic x() {
			// Dx.x() sets isProblem to false, so the flag must be turned back on after that call,
			// not before it.
			XDiagnostic x = super.x();
			x.setIsProblem(true);
			return x;
		}
		/**
		 * Loads through Dx's conversion; the problem flag itself is not read on the way in.
		 */
		public Prob(XDiagnostic source) {
			super();
			convertc(source);
		}
		public Prob() {
			super();
		}
		
	}





    /**
     * Display-only row naming a professional involved in the encounter. Conversion is a no-op both
     * ways: convertc ignores its argument and convertx returns null. Instances get their values
     * from map(), which also resolves profNom and sorts the list.
     */
    public final static class Profs extends CEditableDataObject implements java.io.Serializable {

        private static final long serialVersionUID = 1L;


        /**
         * Field names for this record type, in a fixed order; each sibling class declares the same
         * kind of list, so keep it in step with the public fields it names when adding or renaming
         * one.
         */
        public static String[] fields = {
            "idProfessionnalAnchor",
            "entryDate",
            "factType",
            "factUid",
        };

        /**
         * Professional's id; map() turns it into profNom through the name resolver when it is
         * non-null.
         */
        public java.lang.Integer idProfessionnalAnchor;
        public java.lang.String profNom;
        public Long entryDate;
        public Integer factType;
        public java.util.UUID factUid;
        /**
         * Display text of the entry date; map() sorts the Profs list by comparing these strings
         * directly, so every row needs a non-null value here.
         */
        public String entryDateS;

        public String title = "Professionnels impliqués";//$NON-NLS-1$
        public String[] descr;
        /**
         * Headers for the two descr cells, date then professional.
         */
        public String[] descrTitle = {
            "Date",//$NON-NLS-1$
            "Professionnal",//$NON-NLS-1$
       };

        /**
         * Rebuilds descr with the date text and the professional's name, in descrTitle order;
         * setProfNom calls it so the row shows the name once map() has resolved it.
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
         * Storing the name also rebuilds descr, so callers do not need a separate refresh.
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
         * Returns this without reading the argument, so a Profs built through convertc keeps
         * whatever values it already had.
         */
        @Override
        public  <T> CEditableDataObject convertc( final T type) {
            return this;
        }

        /**
         * Always returns null, so callers that turn records back into X objects get nothing for
         * this type.
         */
        @Override
        public  <T> T convertx() {
            return null;
        }



    }






    /**
     * Allergy or intolerance recorded for the patient; left non-final so Intolerances can extend
     * it. Severity and data type travel as ints here and as enums on XAllergy.
     */
    public static class Allergies extends CEditableDataObject implements java.io.Serializable {
        private static final long serialVersionUID = 1L;


        /**
         * The display-text fields entryDateSD, declaredDateSP and solvedDateSP are not listed
         * here; only the underlying values are.
         */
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
         * Orders newest first by comparing entryDateSD strings in reverse, then alphabetically on
         * descr[1] ignoring case. Date strings compare character by character, so they sort by
         * date only while they share one fixed layout; a null date sorts after every non-null one.
         * Both items must already have descr built, or descr[1] throws.
         */
        public static Comparator<Allergies> compare = new Comparator<Allergies>() {
            @Override
            public int compare( final Allergies o1, final Allergies o2) {
                final int c = ObjectUtils.compare( o2.entryDateSD, o1.entryDateSD);
                return c == 0 ? ObjectUtils.compare( o1.descr[1].toLowerCase(), o2.descr[1].toLowerCase()) : c;
            }
        };

        public java.lang.Integer id;
        public java.lang.Integer idAnchor;
        public java.lang.Integer idProfessionnalAnchor;
        public java.lang.Integer idNextModificationEntry;
        public Long entryDate;
        /**
         * Entry date as hyphenated text from init; set to the empty string, not null, when the
         * source has no entry date, which puts such rows last in the descending sort.
         */
        public String entryDateSD;
        public java.lang.String note;
        public java.lang.String reaction;
        public Integer dataType;
        public java.lang.Integer severity;
        public java.lang.String drugrefDesc;
        public java.lang.String drugrefId;
        public Long declaredDate;
        /**
         * Partial-date text for the since date; x() parses it when it is non-empty and falls back
         * to declaredDate only otherwise, so edits made to the text take precedence.
         */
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

        /**
         * Not read or written by init or x(), so it does not travel with the XAllergy.
         */
        public String atc = null;

        public Boolean deleted;
        /**
         * Returns the raw flag, which may be null; x() sends the base-class deleted status instead
         * of this value.
         */
        public Boolean isDeleted()  {
            return deleted;
        }
        public void setDeleted( final Boolean deleted) {
            this.deleted = deleted;
        }

        public String title = "Allergies";//$NON-NLS-1$
        public String[] descr;
        /**
         * Headers for the four cells built by setDescriptionOfObject: declared date, details,
         * reaction and severity.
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
         * Fills the four display cells. descr[1] joins the drug description and the note with ",
         * ", skipping empty ones: drugrefDesc "Penicillin" with note "rash on arms" gives
         * "Penicillin, rash on arms", and with an empty note just "Penicillin". severity must be
         * non-null because descr[3] unboxes it.
         */
        public void setDescriptionOfObject() {
            descr = new String[4];
            final List<String> lst = new ArrayList<>( 4);
            if( StringUtils.isNotEmpty( drugrefDesc)) {
                lst.add( drugrefDesc);
            }
            if( StringUtils.isNotEmpty( note)) {
                lst.add( note);
            }
            // An undeclared date shows as an empty cell rather than the text null.
            descr[0] = declaredDateSP == null ? "": declaredDateSP;
            descr[1] = new JoinList( ", ", lst).toString();
            descr[2] = reaction;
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
         * Accepts the category as text; only a numeric string changes the stored type, so null or
         * non-numeric input leaves the previous value in place. For example "2" becomes
         * XRxAllergyTypeCode.from(2).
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
         * Copies every field from the XAllergy, then rebuilds descr last because it reads the
         * fields set above. The source's severity and data type must be non-null, since their
         * values are read without a check.
         */
        public void init( final XAllergy x) {
            super.init( x);
            setId( x.getId());
            setIdAnchor( x.getIdAnchor());
            setIdNextModificationEntry( x.getIdNextModificationEntry());
            // The entry date is kept both as UTC milliseconds and as hyphenated text; a missing
            // date gives null and the empty string respectively.
            setEntryDate( x.getEntryDate() == null ? null : x.getEntryDate().toTimeInMillisUTC());
            setEntryDateSD( x.getEntryDate() == null ? "" : x.getEntryDate().formatHyphen());
            setNote( x.getNote());
            // Since and solved dates may be partial, so they are turned into absolute dates before
            // taking UTC milliseconds, while the text keeps the partial form as given. A missing
            // date leaves both forms as they were.
            if( x.getSinceDate() != null) {
                setDeclaredDate( x.getSinceDate().toAbsoluteDate().toTimeInMillisUTC());
                setDeclaredDateSP( x.getSinceDate().formatHyphen());
            }
            if( x.getSolvedDate() != null) {
                setSolvedDate( x.getSolvedDate().toAbsoluteDate().toTimeInMillisUTC());
                setSolvedDateSP( x.getSolvedDate().formatHyphen());
            }

            setNote( x.getNote());

            // Direct field assignment; severity and dataType are stored as their int values and
            // mapped back to enums in x().
            this.deleted = x.getIsDeleted();
            this.reaction = x.getReaction();
            this.severity = x.getSeverity().getValue();
            this.note = x.getNote();
            this.noKnownAllergy = x.getNoKnownAllergy();
            this.drugrefId = x.getDrugrefId();
            this.drugrefDesc = x.getDrugrefDesc();
            this.drugrefDescType = x.getDrugrefDescType();
            this.din = x.getDin();
            this.dataType = x.getDataType().value;

            setDescriptionOfObject();
        }

        @SuppressWarnings( "unchecked")
        @Override
        public  <T> CEditableDataObject convertc(final T type) {
            // Class.cast throws ClassCastException for anything other than an XAllergy; init does
            // the copying.
            final XAllergy x = XAllergy.class.cast( type);
            init( x);
            return this;
        }

        /**
         * Builds a new XAllergy from this row. The base class fills its own part first through
         * super.x(res); the tag and modification status are set last.
         */
        public XAllergy x() {
            final XAllergy res = new XAllergy();
            super.x( res);
            res.setId( id);
            res.setIdAnchor( idAnchor);
            res.setIdNextModificationEntry( idNextModificationEntry);
            // Non-empty text wins: it is trimmed and parsed as a partial date. Only when the text
            // is empty are the milliseconds used, read back as a local date.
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
            // isSolved is derived from solvedDate alone and needs a positive value; solvedDateSP
            // does not affect it.
            res.setIsSolved( solvedDate != null && solvedDate > 0);

            res.setReaction( reaction);
            // The int severity and data type are turned back into their enums here.
            res.setSeverity( XAllergySeverity.from( severity));
            res.setNote( note);
            // The deleted flag sent comes from the base-class status through isStatusDeleted, not
            // from the local deleted field.
            res.setIsDeleted( isStatusDeleted());
            res.setNoKnownAllergy( noKnownAllergy);
            res.setDrugrefId( drugrefId);
            res.setDrugrefDesc( drugrefDesc);
            res.setDrugrefDescType( drugrefDescType);
            res.setDin( din);
            res.setDataType( XAllergyType.from( dataType));
            // setTag runs before the tag is copied so the X object carries the same tag as this
            // row; replaceSavedObjectsInSource later matches saved items back to edited ones by
            // that tag.
            setTag();
            res.setTag( tag);
            // A null status becomes STATUS_NEUTRAL; otherwise the status is looked up by name with
            // valueOf.
            res.modificationStatus.plain_set( modificationStatus == null ? ModificationStatus.STATUS_NEUTRAL : ModificationStatus.valueOf( modificationStatus));
            return res;
        }

        @SuppressWarnings( "unchecked")
        @Override
        public XAllergy convertx() {
            return x();
        }

    }
	
	/**
	 * Intervention coded in the CCI classification, with optional date, note, importance and
	 * encounter labels; the code is flattened into codeId, code and two descriptions and rebuilt
	 * as an XCode in x().
	 */
	public static final class Interventions extends CEditableDataObject implements Serializable {
		private static final long serialVersionUID = 1L;
		public static String[] fields = {
				"id", "idAnchor", "idProfessionnalAnchor", "version", "idNextModificationEntry", "entryDate", "note",
				"codeId", "code", "descrShort", "descrLong", "sinceDate", "deleted", "encLabelInt", "importance" };
		/**
		 * Highest importance first, then newest entryDateSD, then descr[1] alphabetically ignoring
		 * case; a null importance sorts after any set value, and descr must be built on both
		 * items.
		 */
		public static Comparator<Interventions> compare = new Comparator<Interventions>() {
			@Override
			public int compare(Interventions o1, Interventions o2) {
				int c = ObjectUtils.compare(o2.importance, o1.importance);
				c = (c == 0) ? ObjectUtils.compare(o2.entryDateSD, o1.entryDateSD) : c;
				return (c==0)?ObjectUtils.compare(o1.descr[1].toLowerCase(), o2.descr[1].toLowerCase()):c;
			}
		};
		public Integer id;
		public Integer idAnchor;
		public Integer idProfessionnalAnchor;
		public Integer idNextModificationEntry;
		public Long entryDate;
		public String entryDateSD;
		public Integer importance;
		/**
		 * Written by setImportance together with importance.
		 */
		public Integer importanceTemp;
		public String note;
		public Integer codeId;
		public String code;
		public String descrShort;
		public String descrLong;
		public Long sinceDate;
		public String sinceDateSP;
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
			idProfessionnalAnchor = i;
		}
		
		public Boolean isDeleted() {
			return deleted;
		}
		public void setDeleted(Boolean deleted) {
			this.deleted = deleted;
		}
		public Boolean deleted;
		/**
		 * Labels held as an EnumSet; encLabelInt is the same set packed into an int bitmask by
		 * EnumWithValues. getEncLabelInt computes the mask from this set on every call and
		 * setEncLabelInt rebuilds the set, so the public encLabelInt field itself is not kept in
		 * step by these methods.
		 */
		public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);
		public Integer encLabelInt;

		public Interventions() {
		}

		public Interventions(XIntervention c) {
			this.convertc(c);
		}

		public EnumSet<XEncounterLabel> getEncLabel() {
			return encLabel;
		}
		/**
		 * Stores the given set itself, not a copy.
		 */
		public void setEncLabel(EnumSet<XEncounterLabel> status) {
			this.encLabel = status;
		}
		/**
		 * Bitmask of the current labels, computed on each call; null when the set is null.
		 */
		public Integer getEncLabelInt() {
			return this.encLabel == null ? null : EnumWithValues.toSet(this.encLabel);
		}
		/**
		 * Rebuilds the label set from a bitmask; null gives an empty set rather than null, so
		 * later add and remove calls keep working.
		 */
		public void setEncLabelInt(Integer status) {
			if (status != null) {
				this.encLabel = EnumWithValues.fromSet(XEncounterLabel.class, status);
			} else {
				this.encLabel = EnumSet.noneOf(XEncounterLabel.class);
			}
		}
		/**
		 * Changes the set in place; encLabel must be non-null, which holds unless
		 * setEncLabel(null) or init from a source without labels left it null.
		 */
		public void removeXEncounterLabel(XEncounterLabel x) {
			this.encLabel.remove(x);
		}
		/**
		 * Adds in place; adding a label that is already present changes nothing, since this is a
		 * set.
		 */
		public void addXEncounterLabel(XEncounterLabel x) {
			this.encLabel.add(x);
		}

		public String title = "Interventions";
		public String[] descr;
		/**
		 * Headers for the two cells that setDescriptionOfObject fills.
		 */
		public String[] descrTitle = { "Date", "Intervention" };

		/**
		 * Builds two display cells in a three-slot array; the third slot stays null. descr[1]
		 * joins the short description and the note with " - " only when both are present: "Suture"
		 * and "3 points" give "Suture - 3 points", a blank note gives "Suture", and no description
		 * gives just the note. A whitespace-only note counts as blank.
		 */
		public void setDescriptionOfObject() {
			descr = new String[3];
			String v1 = StringUtils.isNotEmpty(descrShort) ? descrShort + (StringUtils.isBlank(this.note) ? "" : " - ") : "";
			descr[0] = sinceDateSP == null ? "" : sinceDateSP;
			descr[1] = (StringUtils.isNotEmpty(v1) ? v1 : "") + (StringUtils.isBlank(this.note) ? "" : this.note);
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

		public final Integer getCodeId() {
			return codeId;
		}

		public final void setCodeId(Integer codeId) {
			this.codeId = codeId;
		}

		public final String getCode() {
			return code;
		}

		public final void setCode(String code) {
			this.code = code;
		}

		public final String getDescrShort() {
			return descrShort;
		}

		public final void setDescrShort(String descrShortFr) {
			descrShort = descrShortFr;
		}

		public String getDescrLong() {
			return descrLong;
		}

		public void setDescrLong(String descrLong) {
			this.descrLong = descrLong;
		}

		public final Long getSinceDate() {
			return sinceDate;
		}

		public final void setSinceDate(Long adate) {
			sinceDate = adate;
		}

		public final String getSinceDateSP() {
			return sinceDateSP;
		}

		public final void setSinceDateSP(String adateS) {
			sinceDateSP = adateS;
		}

		public Integer getImportance() {
			return importance;
		}

		/**
		 * Also copies the value into importanceTemp.
		 */
		public void setImportance(Integer importance) {
			this.importance = importance;
			this.importanceTemp = importance;
		}

		/**
		 * Loads the row from an XIntervention; descr is rebuilt last because it reads descrShort,
		 * note and sinceDateSP set above.
		 */
		public void init(XIntervention x) {
			super.init(x);
			this.setId(x.getId());
			this.setIdAnchor(x.getIdAnchor());
			this.setIdNextModificationEntry(x.getIdNextModificationEntry());
			this.setNote(x.getNote());
			this.setEntryDate(x.getEntryDate());
			// The entry date arrives as milliseconds here, so its text is produced through a
			// Calendar rather than with formatHyphen as most other record types do.
			this.setEntryDateSD(DateUtil.calendarToFormatedStringDate(DateUtil.getCalendarFromLong(this.getEntryDate())));
			this.setImportance(x.getImportance());
			// The intervention date may be partial: milliseconds come from its absolute form and
			// the text keeps the partial form. Without a date both keep their earlier values.
			if (x.getDate() != null) {
				this.setSinceDate(x.getDate().toAbsoluteDate().toTimeInMillisUTC());
				this.setSinceDateSP(x.getDate().formatHyphen());
			}
			// Without an intervention code the four code fields keep whatever values they had
			// before.
			if (x.getInterventionCode() != null) {
				this.setCodeId(x.getInterventionCode().getId());
				this.setCode(x.getInterventionCode().getCode());
				this.setDescrShort(x.getInterventionCode().getDescriptionShort());
				this.setDescrLong(x.getInterventionCode().getDescriptionLong());
			}
			this.deleted = x.getIsDeleted();
			// The label set is cloned so later edits here do not change the source; a null set
			// stays null.
			this.setEncLabel(x.getEncLabel() == null ? null : x.getEncLabel().clone());
			this.setDescriptionOfObject();			
		}

		/**
		 * Casts and loads through init, then returns this so calls can be chained.
		 */
		@Override
		public <T> CEditableDataObject convertc(T type) {
			final XIntervention x = XIntervention.class.cast(type);
			this.init(x);
			return this;
		}

		/**
		 * Writes the row back to a new XIntervention, letting the base class fill its part first.
		 */
		public XIntervention x() {
			XIntervention res = new XIntervention();
			super.x(res);
			res.setId(this.id);
			res.setIdAnchor(this.idAnchor);
			res.setIdNextModificationEntry(this.idNextModificationEntry);
			res.setNote(this.note);
			// Date text wins over milliseconds, parsed as a partial date after trimming.
			if (StringUtils.isNotEmpty(this.sinceDateSP)) {
				res.setDate(MiscUtil.getPartialDate(this.sinceDateSP.trim()));
			} else if (this.sinceDate != null) {
				res.setDate(LocalDate.fromTimeInMillisLOCAL(this.sinceDate));
			}
			res.setEntryDate(this.entryDate);
			res.setImportance(this.importance);
			// A code is rebuilt only when codeId is set, always with the CCI classification;
			// otherwise the code is cleared explicitly.
			if (this.codeId != null) {
				XCode interventionCode = new XCode();
				interventionCode.setId(this.codeId);
				interventionCode.setClassification(XCodeClassification.CCI);
				interventionCode.setCode(this.code);
				interventionCode.setDescriptionShort(this.descrShort);
				interventionCode.setDescriptionLong(this.descrLong);
				res.setInterventionCode(interventionCode);
			} else {
				res.setInterventionCode(null);
			}
			// Labels are cloned so the X object and this row never share one set; a null set is
			// simply not sent.
			if (this.encLabel != null) {
				res.setEncLabel(this.encLabel.clone());
			}
			// The deleted flag sent comes from the base-class status, as in Allergies.x().
			res.setIsDeleted(this.isStatusDeleted());
			this.setTag();
			res.setTag(this.tag);
			res.modificationStatus.plain_set(ModificationStatus.valueOf(this.modificationStatus));
			return res;
		}

		@Override
		public XIntervention convertx() {
			return this.x();
		}
	}
	/**
	 * Life habit with a type and a frequency, a note and start and end dates; type and frequency
	 * are held as ints and turned into enums on the way out.
	 */
	public static final class LifeHabits extends CEditableDataObject implements Serializable {
		private static final long serialVersionUID = 1L;
		public static String[] fields = {
				"id", "idAnchor", "idProfessionnalAnchor", "version", "idNextModificationEntry", "entryDate", "note", "typeHabit", "frequency",
				"startDate", "endDate", "deleted", "encLabelInt" };
		/**
		 * Newest entryDateSD first, then descr[1], which is the frequency text here,
		 * alphabetically ignoring case.
		 */
		public static Comparator<LifeHabits> compare = new Comparator<LifeHabits>() {
			@Override
			public int compare(LifeHabits o1, LifeHabits o2) {
				int c = ObjectUtils.compare(o2.entryDateSD, o1.entryDateSD);
				return (c==0)?ObjectUtils.compare(o1.descr[1].toLowerCase(), o2.descr[1].toLowerCase()):c;
			}
		};
		public Integer id;
		public Integer idAnchor;	
		public Integer idProfessionnalAnchor;
		public Integer idNextModificationEntry;
		public Long entryDate;
		public String entryDateSD;
		public String note;
		public Integer typeHabit;
		public Integer frequency;
		public Long startDate;
		public String startDateSP;
		public Long endDate;
		public String endDateSP;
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
			idProfessionnalAnchor = i;
		}
		
		public Boolean isDeleted() {
			return deleted;
		}
		public void setDeleted(Boolean deleted) {
			this.deleted = deleted;
		}
		public Boolean deleted;
		/**
		 * Same label handling as Interventions: the set is the working form and the int mask is
		 * derived from it on demand.
		 */
		public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);
		public Integer encLabelInt;

		public LifeHabits() {
		}

		public LifeHabits(XLifeHabit c) {
			this.convertc(c);
		}
		public EnumSet<XEncounterLabel> getEncLabel() {
			return encLabel;
		}
		public void setEncLabel(EnumSet<XEncounterLabel> status) {
			this.encLabel = status;
		}
		public Integer getEncLabelInt() {
			return this.encLabel == null ? null : EnumWithValues.toSet(this.encLabel);
		}
		public void setEncLabelInt(Integer status) {
			if (status != null) {
				this.encLabel = EnumWithValues.fromSet(XEncounterLabel.class, status);
			} else {
				this.encLabel = EnumSet.noneOf(XEncounterLabel.class);
			}
		}
		public void removeXEncounterLabel(XEncounterLabel x) {
			this.encLabel.remove(x);
		}
		public void addXEncounterLabel(XEncounterLabel x) {
			this.encLabel.add(x);
		}

		public String title = "Habitus";
		public String[] descr;
		/**
		 * Headers for the five cells: type, frequency, note, start and end.
		 */
		public String[] descrTitle = { "Type", "Fréq", "Note", "Début", "Fin" };

		/**
		 * Builds five cells from the habit type. An unknown or null type blanks both the type and
		 * the frequency cells, since the frequency wording depends on the type; for a known type
		 * with a frequency, the text comes from XLifeHabitFrequency.toString(type).
		 */
		public void setDescriptionOfObject() {
			XLifeHabitType xLifeHabitType = XLifeHabitType.from(typeHabit);
			descr = new String[5];
			descr[0] = xLifeHabitType == null ? "" : xLifeHabitType.toString();
			descr[1] = xLifeHabitType == null || frequency == null ? "" : XLifeHabitFrequency.from(frequency).toString(xLifeHabitType);
			descr[2] = note;
			descr[3] = startDateSP == null ? "" : startDateSP;
			descr[4] = endDateSP == null ? "" : endDateSP;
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

		public final Integer getTypeHabit() {
			return typeHabit;
		}

		public final void setTypeHabit(Integer typeHabit) {
			this.typeHabit = typeHabit;
		}

		public final Integer getFrequency() {
			return frequency;
		}

		public final void setFrequency(Integer frequency) {
			this.frequency = frequency;
		}

		public final Long getStartDate() {
			return startDate;
		}

		public final void setStartDate(Long startDate) {
			this.startDate = startDate;
		}

		public final String getStartDateSP() {
			return startDateSP;
		}

		public final void setStartDateSP(String startDateS) {
			this.startDateSP = startDateS;
		}

		public final Long getEndDate() {
			return endDate;
		}

		public final void setEndDate(Long endDate) {
			this.endDate = endDate;
		}

		public final String getEndDateSP() {
			return endDateSP;
		}

		public final void setEndDateSP(String endDateS) {
			this.endDateSP = endDateS;
		}

		/**
		 * Loads from an XLifeHabit; type and frequency are stored as their int values, null when
		 * absent. The source's entry date and label set are dereferenced without a check.
		 */
		public void init(XLifeHabit x) {
			super.init(x);
			this.setId(x.getId());
			this.setIdAnchor(x.getIdAnchor());
			this.setIdNextModificationEntry(x.getIdNextModificationEntry());
			this.setTypeHabit(x.getType() == null ? null : x.getType().getValue());
			this.setFrequency(x.getFrequency() == null ? null : x.getFrequency().getValue());
			this.setNote(x.getNote());
			this.setEntryDateSD(x.getEntryDate().formatHyphen());
			// Start and end dates may be partial; milliseconds come from the absolute form, the
			// text keeps the partial form.
			if (x.getStartDate() != null) {
				this.setStartDate(x.getStartDate().toAbsoluteDate().toTimeInMillisUTC());
				this.setStartDateSP(x.getStartDate().formatHyphen());
			}
			if (x.getEndDate() != null) {
				this.setEndDate(x.getEndDate().toAbsoluteDate().toTimeInMillisUTC());
				this.setEndDateSP(x.getEndDate().formatHyphen());
			}
			this.deleted = x.getIsDeleted();
			// The source's labels are read straight from its field and cloned, so they must be
			// non-null.
			this.setEncLabel(x.encLabel.clone());
			this.setDescriptionOfObject();
		}

		@Override
		public <T> CEditableDataObject convertc(T type) {
			final XLifeHabit x = XLifeHabit.class.cast(type);
			this.init(x);
			return this;
		}

		/**
		 * Builds a new XLifeHabit. Unlike Allergies and Interventions there is no super.x call
		 * here; the tag and modification status are the base-class state carried over.
		 */
		public XLifeHabit x() {
			final XLifeHabit res = new XLifeHabit();
			res.setId(this.id);
			res.setIdAnchor(this.idAnchor);
			res.setIdNextModificationEntry(this.idNextModificationEntry);
			res.setType(XLifeHabitType.from(this.typeHabit));
			res.setFrequency(XLifeHabitFrequency.from(this.frequency));
			res.setNote(this.note);
			res.setIsDeleted(this.isStatusDeleted());
			// The entry date is rebuilt from the UTC milliseconds in entryDate.
			res.setEntryDate(LocalDate.fromTimeInMillisUTC(this.entryDate));
			// Text wins over milliseconds for both dates. The end-date fallback goes through
			// GenericDataMapping.getPartialDateFromLong while the start-date fallback uses
			// LocalDate.fromTimeInMillisLOCAL.
			if (StringUtils.isNotEmpty(this.startDateSP)) {
				res.setStartDate(MiscUtil.getPartialDate(this.startDateSP.trim()));
			} else if (this.startDate != null) {
				res.setStartDate(LocalDate.fromTimeInMillisLOCAL(this.startDate));
			}

			if (StringUtils.isNotEmpty(this.endDateSP)) {
				res.setEndDate(MiscUtil.getPartialDate(this.endDateSP.trim()));
			} else if (this.endDate != null) {
				res.setEndDate(GenericDataMapping.getPartialDateFromLong(this.endDate));
			}
			// encLabel must be non-null here, since it is cloned without a check.
			res.setEncLabel(encLabel.clone());
			this.setTag();
			res.setTag(this.tag);
			res.modificationStatus.plain_set(
					this.modificationStatus == null ? ModificationStatus.STATUS_NEUTRAL : ModificationStatus.valueOf(this.modificationStatus));
			return res;
		}
		@Override
		public XLifeHabit convertx() {
			return this.x();
		}
	}
	
	/**
	 * Preventive examination with a date, a type, a done state and labels. Type and done state are
	 * held both as ints (atype, isDone) and as enums (type, actionType); the int setters keep the
	 * enums in step, and x() sends the enums.
	 */
	public static final class Prevents extends CEditableDataObject implements Serializable {
		private static final long serialVersionUID = 1L;
		public static String[] fields = {
				"id", "idAnchor", "idProfessionnalAnchor", "version", "idNextModificationEntry", "entryDate", "note", "preventDate",
				"atype", "isDone", "deleted", "encLabelInt" };
		/**
		 * Newest first by entryDateS, then by descr[1], the type text, alphabetically ignoring
		 * case.
		 */
		public static Comparator<Prevents> compare = new Comparator<Prevents>() {
			@Override
			public int compare(Prevents o1, Prevents o2) {
				int c = ObjectUtils.compare(o2.entryDateS, o1.entryDateS);
				return (c==0)?ObjectUtils.compare(o1.descr[1].toLowerCase(), o2.descr[1].toLowerCase()):c;
			}
		};
		
		public Integer id;
		public Integer idAnchor;
		public Integer idProfessionnalAnchor;
		public Integer idNextModificationEntry;
		public Long entryDate;
		public String entryDateS;
		public String note;
		public Long preventDate;
		public String preventDateSP;
		public Integer atype;
		public XPreventType type;
		public Integer isDone;
		public Boolean deleted;
		public XPreventActionType actionType;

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
			idProfessionnalAnchor = i;
		}
		
		public Boolean isDeleted() {
			return deleted;
		}
		public void setDeleted(Boolean deleted) {
			this.deleted = deleted;
		}
		/**
		 * Same label pair as the other records: an EnumSet that is the working form and a bitmask
		 * derived on demand.
		 */
		public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);
		public Integer encLabelInt;

		public Prevents() {
		}

		public Prevents(XPrevent c) {
			this.convertc(c);
		}
		public EnumSet<XEncounterLabel> getEncLabel() {
			return encLabel;
		}
		public void setEncLabel(EnumSet<XEncounterLabel> status) {
			this.encLabel = status;
		}
		public Integer getEncLabelInt() {
			return this.encLabel == null ? null : EnumWithValues.toSet(this.encLabel);
		}
		public void setEncLabelInt(Integer status) {
			if (status != null) {
				this.encLabel = EnumWithValues.fromSet(XEncounterLabel.class, status);
			} else {
				this.encLabel = EnumSet.noneOf(XEncounterLabel.class);
			}
		}
		public void removeXEncounterLabel(XEncounterLabel x) {
			this.encLabel.remove(x);
		}
		public void addXEncounterLabel(XEncounterLabel x) {
			this.encLabel.add(x);
		}

		public String title = "Examens de prévention";
		public String[] descr;
		public String[] descrTitle = { "Date", "Type", "Note", "Fait" };

		/**
		 * Builds four cells. descr[3] reads "Oui" only when isDone equals 1, so 0 or null show
		 * "Non". XPreventType.from(atype) must return a value, since its toString is called
		 * directly.
		 */
		public void setDescriptionOfObject() {
			descr = new String[4];
			descr[0] = preventDateSP == null ? "" : preventDateSP;
			descr[1] = XPreventType.from(atype).toString();
			descr[2] = note;
			descr[3] = Integer.valueOf(1).equals(isDone) ? "Oui" : "Non";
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

		public final String getEntryDateS() {
			return entryDateS;
		}

		public final void setEntryDateS(String entryDateS) {
			this.entryDateS = entryDateS;
		}

		public final String getNote() {
			return note;
		}

		public final void setNote(String note) {
			this.note = note;
		}

		public final Long getPreventDate() {
			return preventDate;
		}

		public final void setPreventDate(Long preventDate) {
			this.preventDate = preventDate;
		}

		public final String getPreventDateSP() {
			return preventDateSP;
		}

		public final void setPreventDateSP(String preventDateS) {
			this.preventDateSP = preventDateS;
		}

		public final Integer getAtype() {
			return atype;
		}

		/**
		 * Setting the int also refreshes the enum sent by x(); setType alone changes what is sent
		 * but not atype or the descr cell.
		 */
		public final void setAtype(Integer atype) {
			this.atype = atype;
			this.type = XPreventType.from(atype);
		}

		public final Integer getIsDone() {
			return isDone;
		}

		/**
		 * Likewise keeps actionType, the value x() sends, in step with the int.
		 */
		public final void setIsDone(Integer isDone) {
			this.isDone = isDone;
			this.actionType = XPreventActionType.from(isDone);
		}
		public XPreventType getType() {
			return type;
		}
		public void setType(XPreventType type) {
			this.type = type;
		}
		public XPreventActionType getActionType() {
			return actionType;
		}
		public void setActionType(XPreventActionType actionType) {
			this.actionType = actionType;
		}

		/**
		 * Loads from an XPrevent; atype and isDone go through their setters so the enums are set
		 * too. Entry and prevention dates are copied only when present, and a missing label set
		 * becomes an empty one.
		 */
		public void init(XPrevent x) {
			super.init(x);
			this.setId(x.getId());
			this.setIdAnchor(x.getIdAnchor());
			this.deleted = x.getIsDeleted();
			this.setIdNextModificationEntry(x.getIdNextModificationEntry());
			this.setNote(x.getNote());
			this.setAtype(x.getType() == null ? null : x.getType().getValue());
			this.setIsDone(x.getActionType() == null ? null : x.getActionType().getValue());
			if (x.getEntryDate() != null) {
				this.setEntryDate(x.getEntryDate().toTimeInMillisUTC());
				this.setEntryDateS(x.getEntryDate().formatHyphen());
			}
			if (x.getDatePrevent() != null) {
				this.setPreventDate(x.getDatePrevent().toTimeInMillisUTC());
				this.setPreventDateSP(x.getDatePrevent().formatHyphen());
			}
			this.setEncLabel(x.getEncLabel() == null ? EnumSet.noneOf(XEncounterLabel.class) : x.getEncLabel().clone());
			this.setDescriptionOfObject();
		}

		@Override
		public <T> CEditableDataObject convertc(T type) {
			final XPrevent x = XPrevent.class.cast(type);
			this.init(x);
			return this;
		}

		/**
		 * Builds a new XPrevent from the enums and the millisecond dates; entryDateS and
		 * preventDateSP are not parsed back here, so a date edit must reach preventDate itself to
		 * be sent.
		 */
		public XPrevent x() {
			final XPrevent res = new XPrevent();
			res.setId(this.id);
			res.setIdAnchor(this.idAnchor);
			res.setIdNextModificationEntry(this.idNextModificationEntry);
			res.setNote(this.note);
			res.setIsDeleted(this.isStatusDeleted());
			// The enums are sent, so they must agree with atype and isDone; going through setAtype
			// and setIsDone keeps them so.
			res.setActionType(this.actionType);
			res.setType(type);
			// Both dates are rebuilt from their UTC milliseconds.
			res.setEntryDate(LocalDate.fromTimeInMillisUTC(this.entryDate));
			res.setDatePrevent(LocalDate.fromTimeInMillisUTC(this.preventDate));
			res.setEncLabel(encLabel.clone());
			this.setTag();
			res.setTag(this.tag);
			res.modificationStatus.plain_set(this.modificationStatus == null ? ModificationStatus.STATUS_NEUTRAL : 
				ModificationStatus.valueOf(this.modificationStatus));
			return res;
		}
		@Override
		public XPrevent convertx() {
			return this.x();
		}
	}

  /**
   * Clinical reminder with a date, a note and two resolution flags. On the X side the flags form a
   * set of XRappelResolvedStatus values; here they are the booleans isDone and isHisto, plus the
   * isResolve bit set named in the field list.
   */
  public static final class Rappels extends CEditableDataObject implements Serializable {

    private static final long serialVersionUID = 1L;
    public String title = "Rappels cliniques"; //$NON-NLS-1$
    public String[] descrTitle = { "Date", "Note" }; //$NON-NLS-1$//$NON-NLS-2$
    public static String[] fields = { "id", "idAnchor", "idProfessionnalAnchor", "version", "idNextModificationEntry", "entryDate", "note", "rappelDate", "isResolve", "deleted", "encLabelInt" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    /**
     * Newest entryDateSD first; on a tie, compares the reminder date text followed by the
     * lowercased note. Both items need descr built with a non-null note, since descr[1] is
     * lowercased.
     */
    public static Comparator<Rappels> compare = new Comparator<Rappels>() {
      @Override
      public int compare(Rappels o1,
                         Rappels o2) {
        int c = ObjectUtils.compare(o2.entryDateSD, o1.entryDateSD);
        if(c == 0) {
          String s1 = o1.descr[0] + o1.descr[1].toLowerCase();
          String s2 = o2.descr[0] + o2.descr[1].toLowerCase();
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
    /**
     * Done and historized flags; init derives them from the source's resolved-status set and x()
     * rebuilds the set from them.
     */
    public Boolean isDone;
    public Boolean isHisto;
    /**
     * Null-safe read: a null flag counts as false; isDone() below works the same way.
     */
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



    public String[] descr;

    /**
     * Two cells: reminder date text, empty when unset, and the note.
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

    /**
     * A null value is stored but leaves isDone and isHisto as they were.
     */
    public final void setIsResolve(Integer isResolve) {
      // isResolve is a bit set of XRappelResolvedStatus values
      if(isResolve != null) {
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

    /**
     * Loads from an XRappel; the entry date and the resolved-status set are dereferenced without a
     * check. Each flag is set from membership of its value in that set, and isResolve is not
     * touched.
     */
    public void init(XRappel x) {
      super.init(x);
      setId(x.getId());
      setIdAnchor(x.getIdAnchor());
      setIdNextModificationEntry(x.getIdNextModificationEntry());
      setEntryDate(x.getEntryDate().toTimeInMillisUTC());
      setEntryDateSD(x.getEntryDate().formatHyphen());
      setNote(x.getNote());
      if(x.getDateRappel() != null) {
        setRappelDate(x.getDateRappel().toAbsoluteDate().toTimeInMillisUTC());
        setRappelDateSP(x.getDateRappel().formatHyphen());
      }
      deleted = x.getIsDeleted();
      setIsDone(x.getResolvedStatus().contains(XRappelResolvedStatus.REGLE));
      setIsHisto(x.getResolvedStatus().contains(XRappelResolvedStatus.HISTORIQUE));
      setEncLabel(x.encLabel.clone());

      setDescriptionOfObject();
    }
    @Override
    public <T> CEditableDataObject convertc(T type) {
      XRappel x = XRappel.class.cast(type);
      init(x);
      return this;
    }
    /**
     * Builds a new XRappel. The resolved-status set is rebuilt from the two booleans; only TRUE
     * adds a value, so null and false both leave it out, and isResolve is not sent.
     */
    public XRappel x() {
      XRappel res = new XRappel();
      res.setId(id);
      res.setIdAnchor(idAnchor);
      res.setIdNextModificationEntry(idNextModificationEntry);
      res.setNote(note);
      res.setIsDeleted(isStatusDeleted());
      EnumSet<XRappelResolvedStatus> resolved = EnumSet.noneOf(XRappelResolvedStatus.class);
      if(Boolean.TRUE.equals(getIsDone())) {
        resolved.add(XRappelResolvedStatus.REGLE);
      }
      if(Boolean.TRUE.equals(getIsHisto())) {
        resolved.add(XRappelResolvedStatus.HISTORIQUE);
      }
      res.setResolvedStatus(resolved);
      // Reminder date text wins over milliseconds, parsed as a partial date after trimming.
      if(StringUtils.isNotEmpty(rappelDateSP)) {
        res.setDateRappel(MiscUtil.getPartialDate(rappelDateSP.trim()));
      } else if(rappelDate != null) {
        res.setDateRappel(LocalDate.fromTimeInMillisLOCAL(rappelDate));
      }
      // The entry date is rebuilt from the UTC milliseconds.
      res.setEntryDate(LocalDate.fromTimeInMillisUTC(entryDate));
      res.setEncLabel(encLabel.clone());
      setTag();
      res.setTag(tag);
      res.modificationStatus.plain_set(modificationStatus == null ? ModificationStatus.STATUS_NEUTRAL : ModificationStatus.valueOf(modificationStatus));
      return res;
    }
    @Override
    public XRappel convertx() {
      return x();
    }
  }

  /**
   * Link from the encounter to a stored document: type, document id and description. It has no
   * idAnchor and no labels.
   */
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

    /**
     * Two cells: the document type text and the description; XDocumentType.from(atype) must give a
     * value since its toString is called.
     */
    public void setDescriptionOfObject() {
      descr = new String[2];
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

    /**
     * Loads from an XDocuments; the entry date and type are dereferenced without a check.
     */
    public void init(XDocuments x) {
      super.init(x);
      setId(x.getId());
      deleted = x.getIsDeleted();
      setEntryDate(x.getEntryDate().toTimeInMillisUTC());
      setEntryDateS(x.getEntryDate().formatHyphen());
      setDescription(x.getDescription());
      setIdDocument(x.getIdDocument());
      setAtype(x.getType().getValue());
      setDescriptionOfObject();
    }

    @Override
    public <T> CEditableDataObject convertc(T type) {
      XDocuments x = XDocuments.class.cast(type);
      init(x);
      return this;
    }

    /**
     * Builds a new XDocuments; the entry date is rebuilt from the UTC milliseconds, so entryDateS
     * edits are not sent.
     */
    public XDocuments x() {
      XDocuments res = new XDocuments();
      res.setId(id);
      res.setType(XDocumentType.from(atype));
      res.setDescription(description);
      res.setIdDocument(idDocument);
      res.setIsDeleted(isStatusDeleted());
      res.setEntryDate(LocalDate.fromTimeInMillisUTC(entryDate));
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

  /**
   * Immunization: vaccine name, optional coded vaccine, vaccination date, refusal flag and
   * patient-summary visibility.
   */
  public static final class Immunizations extends CEditableDataObject implements Serializable {

    private static final long serialVersionUID = 1L;
    public String title = "Immunisations"; //$NON-NLS-1$
    public String[] descr;
    public String[] descrTitle = { "Date", DETAILS, "État" }; //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    public static String[] fields = { "id", "idAnchor", "idProfessionnalAnchor", "version", "idNextModificationEntry", "entryDate", "note", "code", "vaccineName", "vaccinationDate", "refused", "codeId", "descrShort", "descrLong", "showInPatientSummary", "deleted", "encLabelInt" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
    /**
     * Newest entryDateSD first, then descr[1], the details text, alphabetically ignoring case.
     */
    public static Comparator<Immunizations> compare = new Comparator<Immunizations>() {
      @Override
      public int compare(Immunizations o1,
                         Immunizations o2) {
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
    /**
     * Read from and written to the X object unchanged; it plays no part in the display row.
     */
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




    /**
     * Builds display cells in a four-slot array; only the first three are filled. descr[1] joins
     * the non-empty short description, vaccine name and note with ", ", and descr[2] shows the
     * refused message when refused is TRUE and the done message otherwise, including when it is
     * null.
     */
    public void setDescriptionOfObject() {
      descr = new String[4];
      descr[0] = vaccinationDateSP == null ? "" : vaccinationDateSP;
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
      descr[2] = Boolean.TRUE.equals(refused) ? Messages.getString("preventactiontype.REFUSE") : Messages.getString("preventactiontype.DONE");
    }

    public Immunizations() {}

    public Immunizations(XImmunization c) {
      convertc(c);
    }
    /**
     * Saved rows, with a non-null id, are equal when their hash codes match, which depends only on
     * the id; unsaved rows fall back to the base-class equality.
     */
    @Override
    public boolean equals(Object obj) {
      boolean equals = false;
      if(obj instanceof Immunizations) {
        if (getId() == null) {
          equals = super.equals(obj);
        } else {
          equals = hashCode() == obj.hashCode();
        }
      }
      return equals;
    }
    /**
     * With an id the hash is that of the text "Immunizations" followed by the id's hash: id 42
     * hashes the string "Immunizations42". Without an id the base-class hash is used, so a row's
     * hash changes once it receives an id.
     */
    @Override
    public int hashCode() {
      int hashCode = 0;
      if (getId() == null) {
        hashCode = super.hashCode();
      } else {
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

    /**
     * Loads from an XImmunization; the entry date and label set must be non-null. The code fields
     * change only when the source has a code.
     */
    public void init(XImmunization x) {
      super.init(x);
      setId(x.getId());
      setIdAnchor(x.getIdAnchor());
      setIdNextModificationEntry(x.getIdNextModificationEntry());
      setShowInPatientSummary(x.getShowInPatientSummary());
      setEntryDate(x.getEntryDate().toTimeInMillisUTC());
      setEntryDateSD(x.getEntryDate().formatHyphen());
      // The vaccination date may be partial: milliseconds come from its absolute form and the text
      // keeps the partial form.
      if(x.getVaccinationDate() != null) {
        setVaccinationDate(x.getVaccinationDate().toAbsoluteDate().toTimeInMillisUTC());
        setVaccinationDateSP(x.getVaccinationDate().formatHyphen());
      }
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

      setEncLabel(x.getEncLabel().clone());
      setDescriptionOfObject();
    }
    @Override
    public <T> CEditableDataObject convertc(T type) {
      XImmunization x = XImmunization.class.cast(type);
      init(x);
      return this;
    }
    /**
     * Builds a new XImmunization. A code is rebuilt with the IMMUNIZATION classification only when
     * codeId is set; otherwise it is cleared.
     */
    public XImmunization x() {
      XImmunization res = new XImmunization();
      res.setId(id);
      res.setIdAnchor(idAnchor);
      res.setIdNextModificationEntry(idNextModificationEntry);
      res.setShowInPatientSummary(showInPatientSummary);
      res.setVaccineName(vaccineName);
      // Vaccination date text wins over milliseconds.
      if(StringUtils.isNotEmpty(vaccinationDateSP)) {
        res.setVaccinationDate(MiscUtil.getPartialDate(vaccinationDateSP.trim()));
      } else if(vaccinationDate != null) {
        res.setVaccinationDate(LocalDate.fromTimeInMillisLOCAL(vaccinationDate));
      }
      res.setNote(note);
      res.setIsDeleted(isStatusDeleted());
      res.setEntryDate(LocalDate.fromTimeInMillisUTC(entryDate));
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
      // encLabel must be non-null, since it is cloned without a check.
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

	
	/**
	 * Blood-pressure reading: systolic and diastolic pressures, pulse and oxygen saturation, each
	 * optional, with the time of measurement.
	 */
	public static final class BloodPres extends CEditableDataObject implements Serializable {

		private static final long serialVersionUID = 1L;
	public static String fields[]= {
		"id",
		"idAnchor",
		"idProfessionnalAnchor",
		"version",
		"idNextModificationEntry",
		"entryDate",
		"note",
		"systolic",
		"diastolic",
		"pulse",
		"saturation",
		"timeVitalSign",
		"encLabelInt"
	};			
		public Integer id; 
		public Integer idAnchor; 
		public Integer idProfessionnalAnchor;
		public Integer idNextModificationEntry; 
		public Long entryDate; 
		public String entryDateS;
		public String note;
		public Integer systolic;
		public Integer diastolic;
		public Integer pulse;
		public Integer saturation;
		public Boolean deleted;
		public Long timeVitalSign;
		public String timeVitalSignS;
		public Integer encLabelInt;
		
		public Integer getIdProfessionnalAnchor() {
			return this.idProfessionnalAnchor;
		}

		public void setIdProfessionnalAnchor(Integer i) {
			this.idProfessionnalAnchor = i;
		}
		
		public Integer getIdAnchor() {
			return this.idAnchor;
		}

		public void setIdAnchor(Integer idAnchor) {
			this.idAnchor = idAnchor;
		}

		/**
		 * Labels as an EnumSet; the int mask comes from getEncLabelInt, not from the encLabelInt
		 * field declared above.
		 */
		public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);

		public BloodPres() {
		}
		
		
		public BloodPres(XBloodPressure c) {
			convertc(c);
		}

		public EnumSet<XEncounterLabel> getEncLabel() {
			return this.encLabel;
		}
		

		public void setEncLabel(EnumSet<XEncounterLabel> status) {
			this.encLabel = status;
		}

		public Integer getEncLabelInt() {
			return encLabel==null ? null : EnumWithValues.toSet(encLabel);
		}
		
		public void setEncLabelInt(Integer status) {
			if (status!=null) 
				encLabel = EnumWithValues.fromSet(XEncounterLabel.class, status);
			else 
				encLabel = EnumSet.noneOf(XEncounterLabel.class);
		}

		public void removeXEncounterLabel(XEncounterLabel x) {
			this.encLabel.remove(x);
		}

		public void addXEncounterLabel(XEncounterLabel x) {
			this.encLabel.add(x);
		}

		
		public String title = Messages.getString("TENSION_ARTERIELLES");
		public String descr[] ;
		public String descrTitle[] = {"Date", Messages.getString("TAS")+"/"+Messages.getString("TAD"),
									  Messages.getString("POULS"), "Saturation", "Note"
									  };
		/**
		 * Five cells; missing values show "-". Systolic 120 with no diastolic gives "120/-", pulse
		 * 72 gives "72/min" and saturation 98 gives "98%".
		 */
		public void setDescriptionOfObject() {
			descr = new String[5];
			descr[0]=timeVitalSignS==null ? "":timeVitalSignS; 
			descr[1]=(systolic==null?"-":systolic)+"/"+(diastolic==null?"-":diastolic); 
			descr[2]=pulse==null ? "-":pulse.toString()+"/min";
			descr[3]=saturation==null ? "-":saturation.toString()+"%";
			descr[4]=note;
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

		/**
		 * Also refreshes the display text from the milliseconds, so a null value clears it.
		 */
		public final void setEntryDate(Long entryDate) {
			this.entryDate = entryDate;
 			this.entryDateS = getStringDateTimeFromLong(entryDate);
		}

		/**
		 * Fills the text lazily when only the milliseconds are known; the text may also have been
		 * set directly through setEntryDateS.
		 */
		public final String getEntryDateS() {
			if (this.entryDateS==null && this.entryDate!=null)
				this.entryDateS = getStringDateTimeFromLong(entryDate);
			return entryDateS;
		}

		public final void setEntryDateS(String entryDateS) {
			this.entryDateS = entryDateS;
		}

		public final String getNote() {
			return note;
		}

		public final void setNote(String note) {
			this.note = note;
		}

		public final Integer getSystolic() {
			return systolic;
		}

		public final void setSystolic(Integer systolic) {
			this.systolic = systolic;
		}

		public final Integer getDiastolic() {
			return diastolic;
		}

		public final void setDiastolic(Integer diastolic) {
			this.diastolic = diastolic;
		}

		public final Integer getPulse() {
			return pulse;
		}

		public final void setPulse(Integer pulse) {
			this.pulse = pulse;
		}
		
		public Integer getSaturation() {
			return saturation;
		}

		public void setSaturation(Integer saturation) {
			this.saturation = saturation;
		}

		public final Long getTimeVitalSign() {
			return timeVitalSign;
		}

		/**
		 * Keeps timeVitalSignS in step with the milliseconds, as setEntryDate does for the entry
		 * date.
		 */
		public final void setTimeVitalSign(Long timeVitalSign) {
			this.timeVitalSign = timeVitalSign;
			this.timeVitalSignS = getStringDateTimeFromLong(timeVitalSign);
		}

		/**
		 * Lazy fill, as in getEntryDateS.
		 */
		public final String getTimeVitalSignS() {
			if (this.timeVitalSignS==null && this.timeVitalSign!=null)
				this.timeVitalSignS = getStringDateTimeFromLong(this.timeVitalSign);
			return this.timeVitalSignS;
		}

		public final void setTimeVitalSignS(String timeVitalSignS) {
			this.timeVitalSignS = timeVitalSignS;
		}
		

		
		/**
		 * Loads from an XBloodPressure; the label set must be non-null. The text setter after each
		 * millisecond setter stores the same formatted value again.
		 */
		public void init(XBloodPressure x) {
			super.init(x);
			this.setId(x.getId());
			this.setIdAnchor(x.getIdAnchor());
			this.deleted = x.getIsDeleted();
			this.setIdNextModificationEntry(x.getIdNextModificationEntry());
			this.setEntryDate(x.getEntryDatetime());
			this.setEntryDateS(getStringDateTimeFromLong(x.getEntryDatetime()));
			this.setTimeVitalSign(x.getTimeVitalSign());
			this.setTimeVitalSignS(getStringDateTimeFromLong(x.getTimeVitalSign()));
			this.setSystolic(x.getSystolic());
			this.setDiastolic(x.getDiastolic());
			this.setPulse(x.getPulse());
			this.setSaturation(x.getSaturation());
			this.setNote(x.getNote());
			this.setEncLabel(x.getEncLabel().clone());
			this.setDescriptionOfObject();
		}

		@Override
		public <T> CEditableDataObject convertc(T x) {
			this.init(XBloodPressure.class.cast(x));
			return this;
		}

		/**
		 * Builds a new XBloodPressure; both times are taken from their display text, not from the
		 * milliseconds.
		 */
		public XBloodPressure x() {
			XBloodPressure res = new XBloodPressure();
			res.setId(this.id);
			res.setIdAnchor(this.idAnchor);
			res.setIdNextModificationEntry(this.idNextModificationEntry);
			res.setPulse(this.pulse);
			res.setSaturation(this.saturation);
			res.setSystolic(this.systolic);
			res.setDiastolic(this.diastolic);
			if (StringUtils.isNotEmpty(this.timeVitalSignS)) {
				// Strips slashes, spaces, colons and hyphens before parsing, so text laid out as
				// "yyyy-MM-dd HH:mm" becomes the digits "yyyyMMddHHmm". The text carries no
				// seconds, so none survive the round trip, and a null Calendar from the parser
				// gives a null time.
				Calendar c = DateUtil.dataStringToCalendar(this.timeVitalSignS.replaceAll("[// /:/-]",""));
				res.setTimeVitalSign(c==null ? null : c.getTimeInMillis());
			}
			// Same parsing for the entry date; empty text leaves it unset on the X object.
			if (StringUtils.isNotEmpty(this.entryDateS)) {
				Calendar c = DateUtil.dataStringToCalendar(this.entryDateS.replaceAll("[// /:/-]",""));
				res.setEntryDatetime(c==null ? null : c.getTimeInMillis());
			}
			res.setNote(this.note);
			res.setIsDeleted(isStatusDeleted());
			// The label set is cloned, so it must be non-null.
			res.setEncLabel(this.encLabel.clone());
			this.setTag();
			res.setTag(this.tag);
			res.modificationStatus.plain_set( modificationStatus==null ? ModificationStatus.STATUS_NEUTRAL : ModificationStatus.valueOf(modificationStatus));
			return res;
		}
		
		@Override
		public XBloodPressure convertx() {
			return this.x();
		}


	}

	/**
	 * Body temperature reading with its measurement type and time. Unlike BloodPres, the setters
	 * here do not derive the display text, so init sets both forms itself.
	 */
	public static final class BodyTemp extends CEditableDataObject implements Serializable {

		private static final long serialVersionUID = 1L;
	public static String fields[]= {
		"id",
		"idAnchor",
		"idProfessionnalAnchor",
		"version",
		"idNextModificationEntry",
		"entryDate",
		"note",
		"bodyTemperature",
		"bodyTemperatureType",
		"timeVitalSign",
		"encLabelInt"
	};			
		public Integer id; 
		public Integer idAnchor; 
		public Integer idProfessionnalAnchor;
		public Integer idNextModificationEntry; 
		public Boolean deleted;
		public Long entryDate; 
		public String entryDateS;
		public String note;
		public Double bodyTemperature;
		public Integer bodyTemperatureType;
		public Long timeVitalSign;
		public String timeVitalSignS;
		public Integer encLabelInt;
		
		public Integer getIdProfessionnalAnchor() {
			return this.idProfessionnalAnchor;
		}

		public void setIdProfessionnalAnchor(Integer i) {
			this.idProfessionnalAnchor = i;
		}
		
		public Integer getIdAnchor() {
			return this.idAnchor;
		}

		public void setIdAnchor(Integer idAnchor) {
			this.idAnchor = idAnchor;
		}

		
		public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);

		public BodyTemp() {
		}
		
		
		public BodyTemp(XBodyTemperature c) {
			convertc(c);
		}

		public EnumSet<XEncounterLabel> getEncLabel() {
			return this.encLabel;
		}
		

		public void setEncLabel(EnumSet<XEncounterLabel> status) {
			this.encLabel = status;
		}

		public Integer getEncLabelInt() {
			return encLabel==null ? null : EnumWithValues.toSet(encLabel);
		}
		
		public void setEncLabelInt(Integer status) {
			if (status!=null) 
				encLabel = EnumWithValues.fromSet(XEncounterLabel.class, status);
			else 
				encLabel = EnumSet.noneOf(XEncounterLabel.class);
		}

		public void removeXEncounterLabel(XEncounterLabel x) {
			this.encLabel.remove(x);
		}

		public void addXEncounterLabel(XEncounterLabel x) {
			this.encLabel.add(x);
		}
		
		public String title = Messages.getString("TEMPERATURE");
		public String descr[] ;
		public String descrTitle[] = {"Date", "Temp", "Type", "Note"};
		/**
		 * Four cells; XBodyTemperatureType.from(bodyTemperatureType) must give a value since its
		 * toString is called, and a null temperature shows as an empty cell.
		 */
		public void setDescriptionOfObject() {
			descr = new String[4];
			descr[0]=timeVitalSignS==null ? "":timeVitalSignS; 
			descr[1]=bodyTemperature==null ? "" : bodyTemperature.toString();
			descr[2]=(XBodyTemperatureType.from(bodyTemperatureType)).toString();
			descr[3]=note;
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

		public final String getEntryDateS() {
			return entryDateS;
		}

		public final void setEntryDateS(String entryDateS) {
			this.entryDateS = entryDateS;
		}

		public final String getNote() {
			return note;
		}

		public final void setNote(String note) {
			this.note = note;
		}

		public final Double getBodyTemperature() {
			return bodyTemperature;
		}

		public final void setBodyTemperature(Double bodyTemperature) {
			this.bodyTemperature = bodyTemperature;
		}

		public final Integer getBodyTemperatureType() {
			return bodyTemperatureType;
		}

		public final void setBodyTemperatureType(Integer bodyTemperatureType) {
			this.bodyTemperatureType = bodyTemperatureType;
		}

		public final Long getTimeVitalSign() {
			return timeVitalSign;
		}

		public final void setTimeVitalSign(Long timeVitalSign) {
			this.timeVitalSign = timeVitalSign;
		}

		public final String getTimeVitalSignS() {
			return timeVitalSignS;
		}

		public final void setTimeVitalSignS(String timeVitalSignS) {
			this.timeVitalSignS = timeVitalSignS;
		}
		

		
		/**
		 * Loads from an XBodyTemperature; the temperature type and label set are dereferenced
		 * without a check.
		 */
		public void init(XBodyTemperature x) {
			super.init(x);
			this.setId(x.getId());
			this.setIdAnchor(x.getIdAnchor());
			this.deleted = x.getIsDeleted();
			this.setIdNextModificationEntry(x.getIdNextModificationEntry());
			this.setEntryDate(x.getEntryDatetime());
			this.setEntryDateS(getStringDateTimeFromLong(x.getEntryDatetime()));
			this.setTimeVitalSign(x.getTimeVitalSign());
			this.setTimeVitalSignS(getStringDateTimeFromLong(x.getTimeVitalSign()));
			this.setBodyTemperature(x.getBodyTemperature());
			this.setBodyTemperatureType(x.getBodyTemperatureType().getValue());
			this.setNote(x.getNote());
			this.setEncLabel(x.getEncLabel().clone());
			this.setDescriptionOfObject();
		}

		@Override
		public <T> CEditableDataObject convertc(T x) {
			this.init(XBodyTemperature.class.cast(x));
			return this;
		}

		/**
		 * Builds a new XBodyTemperature; the temperature type goes back to its enum.
		 */
		public XBodyTemperature x() {
			XBodyTemperature res = new XBodyTemperature();
			res.setId(this.id);
			res.setIdAnchor(this.idAnchor);
			res.setIdNextModificationEntry(this.idNextModificationEntry);
			res.setBodyTemperature(this.bodyTemperature);
			res.setBodyTemperatureType(XBodyTemperatureType.from(this.bodyTemperatureType));
			// Same text-first time handling as BloodPres.x(): separators stripped, then parsed;
			// empty text leaves the time unset on the X object.
			if (StringUtils.isNotEmpty(this.timeVitalSignS)) {
				Calendar c = DateUtil.dataStringToCalendar(this.timeVitalSignS.replaceAll("[// /:/-]",""));
				res.setTimeVitalSign(c==null ? null : c.getTimeInMillis());
			}
			if (StringUtils.isNotEmpty(this.entryDateS)) {
				Calendar c = DateUtil.dataStringToCalendar(this.entryDateS.replaceAll("[// /:/-]",""));
				res.setEntryDatetime(c==null ? null : c.getTimeInMillis());
			}
			res.setNote(this.note);
			res.setIsDeleted(isStatusDeleted());
			res.setEncLabel(this.encLabel.clone());
			this.setTag();
			res.setTag(this.tag);
			res.modificationStatus.plain_set( modificationStatus==null ? ModificationStatus.STATUS_NEUTRAL : ModificationStatus.valueOf(modificationStatus));
			return res;
		}
		
		@Override
		public XBodyTemperature convertx() {
			return this.x();
		}


	}
	
	/**
	 * Respiratory-rate reading with its time; same date and label handling as BodyTemp.
	 */
	public static final class Freq extends CEditableDataObject implements Serializable {

		private static final long serialVersionUID = 1L;
	public static String fields[]= {
		"id",
		"idAnchor",
		"idProfessionnalAnchor",
		"version",
		"idNextModificationEntry",
		"entryDate",
		"note",
		"respiration",
		"timeVitalSign",
		"encLabelInt"
	};			
		public Integer id; 
		public Integer idAnchor; 
		public Integer idProfessionnalAnchor;
		public Boolean deleted;
		public Integer idNextModificationEntry; 
		public Long entryDate; 
		public String entryDateS;
		public String note;
		public Integer respiration;
		public Long timeVitalSign;
		public String timeVitalSignS;		
		public Integer encLabelInt;
		
		public Integer getIdProfessionnalAnchor() {
			return this.idProfessionnalAnchor;
		}

		public void setIdProfessionnalAnchor(Integer i) {
			this.idProfessionnalAnchor = i;
		}
		
		public Integer getIdAnchor() {
			return this.idAnchor;
		}

		public void setIdAnchor(Integer idAnchor) {
			this.idAnchor = idAnchor;
		}

		
		
		public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);
		
		public Freq() {
		}
		
		
		public Freq(XFrequency c) {
			convertc(c);
		}

		public EnumSet<XEncounterLabel> getEncLabel() {
			return this.encLabel;
		}
		

		public void setEncLabel(EnumSet<XEncounterLabel> status) {
			this.encLabel = status;
		}

		public void removeXEncounterLabel(XEncounterLabel x) {
			this.encLabel.remove(x);
		}

		public Integer getEncLabelInt() {
			return encLabel==null ? null : EnumWithValues.toSet(encLabel);
		}
		
		public void setEncLabelInt(Integer status) {
			if (status!=null) 
				encLabel = EnumWithValues.fromSet(XEncounterLabel.class, status);
			else 
				encLabel = EnumSet.noneOf(XEncounterLabel.class);
		}

		public void addXEncounterLabel(XEncounterLabel x) {
			this.encLabel.add(x);
		}

		public String title = Messages.getString("FREQUENCES_RESPIRATOIRES");
		public String descr[] ;
		public String descrTitle[] = {"Date", "Freq", "Note"};
		/**
		 * Three cells: time text, rate (empty when null) and note.
		 */
		public void setDescriptionOfObject() {
			descr = new String[3];
			descr[0]=timeVitalSignS==null ? "":timeVitalSignS; 
			descr[1]=respiration==null ? "":respiration.toString();
			descr[2]=note;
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

		public final String getEntryDateS() {
			return entryDateS;
		}

		public final void setEntryDateS(String entryDateS) {
			this.entryDateS = entryDateS;
		}

		public final String getNote() {
			return note;
		}

		public final void setNote(String note) {
			this.note = note;
		}

		public final Integer getRespiration() {
			return respiration;
		}

		public final void setRespiration(Integer respiration) {
			this.respiration = respiration;
		}

		public final Long getTimeVitalSign() {
			return timeVitalSign;
		}

		public final void setTimeVitalSign(Long timeVitalSign) {
			this.timeVitalSign = timeVitalSign;
		}

		public final String getTimeVitalSignS() {
			return timeVitalSignS;
		}

		public final void setTimeVitalSignS(String timeVitalSignS) {
			this.timeVitalSignS = timeVitalSignS;
		}
		

		
		/**
		 * Loads from an XFrequency; the label set must be non-null.
		 */
		public void init(XFrequency x) {
			super.init(x);
			this.setId(x.getId());
			this.setIdAnchor(x.getIdAnchor());
			this.deleted = x.getIsDeleted();
			this.setIdNextModificationEntry(x.getIdNextModificationEntry());
			this.setEntryDate(x.getEntryDatetime());
			this.setEntryDateS(getStringDateTimeFromLong(x.getEntryDatetime()));
			this.setTimeVitalSign(x.getTimeVitalSign());
			this.setTimeVitalSignS(getStringDateTimeFromLong(x.getTimeVitalSign()));
			this.setRespiration(x.getRespiration());
			this.setNote(x.getNote());
			this.setEncLabel(x.getEncLabel().clone());
			this.setDescriptionOfObject();
		}

		@Override
		public <T> CEditableDataObject convertc(T x) {
			this.init(XFrequency.class.cast(x));
			return this;
		}

		/**
		 * Builds a new XFrequency; times come from the display text, parsed as in BloodPres.x().
		 */
		public XFrequency x() {
			XFrequency res = new XFrequency();
			res.setId(this.id);
			res.setIdAnchor(this.idAnchor);
			res.setIdNextModificationEntry(this.idNextModificationEntry);
			res.setRespiration(this.respiration);
			if (StringUtils.isNotEmpty(this.timeVitalSignS)) {
				Calendar c = DateUtil.dataStringToCalendar(this.timeVitalSignS.replaceAll("[// /:/-]",""));
				res.setTimeVitalSign(c==null ? null : c.getTimeInMillis());
			}
			if (StringUtils.isNotEmpty(this.entryDateS)) {
				Calendar c = DateUtil.dataStringToCalendar(this.entryDateS.replaceAll("[// /:/-]",""));
				res.setEntryDatetime(c==null ? null : c.getTimeInMillis());
			}
			res.setNote(this.note);
			res.setIsDeleted(isStatusDeleted());
			res.setEncLabel(this.encLabel.clone());
			this.setTag();
			res.setTag(this.tag);
			res.modificationStatus.plain_set( modificationStatus==null ? ModificationStatus.STATUS_NEUTRAL : ModificationStatus.valueOf(modificationStatus));
			return res;
		}
		
		@Override
		public XFrequency convertx() {
			return this.x();
		}


	}
	/**
	 * Free-text note of the encounter with a note type and the author's professional id; profNom
	 * is filled by map() through the name resolver. A note with a user anchor is marked private.
	 */
	public static final class EncounterNote extends CEditableDataObject implements Serializable {
		private static final long serialVersionUID = 1L;
		public static String[] fields = new String[]{"id", "version", "idNextModificationEntry", "entryDate", "note", "idProfessionnalAnchor", "noteType", "deleted", "idUserAnchor", "encLabelInt"};	
		public Integer id;
		public Integer idNextModificationEntry;
		public Integer idProfessionnalAnchor;
		public String profNom;
		public Long entryDate;
		public String entryDateS;
		public String note;
		public Integer noteType;
		public String title = "Note de rencontre";
		public Boolean deleted;
		public Integer idUserAnchor;
		public Boolean isPrivate;
		/**
		 * Defaults to FALSE and is not set by init or convertx.
		 */
		public Boolean isReadOnly = Boolean.FALSE;
		public Integer encLabelInt;

		public Boolean isDeleted() {
			return deleted;
		}
		public void setDeleted(Boolean deleted) {
			this.deleted = deleted;
		}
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
			if ( status != null ) {
				encLabel = EnumWithValues.fromSet(XEncounterLabel.class, status);
			} else {
				encLabel = EnumSet.noneOf(XEncounterLabel.class);
			}
		}	
		public void removeXEncounterLabel(XEncounterLabel x) {
			encLabel.remove(x);
		}
		public void addXEncounterLabel(XEncounterLabel x) {
			encLabel.add(x);
		}						
		public String[] descr;
		public String[] descrTitle = new String[] {"Type", "Prof", "Note"};
		/**
		 * Three cells: note type text (empty when the type is unknown), author name and note text.
		 * setProfNom calls this so the author cell is refreshed after name resolution.
		 */
		public void setDescriptionOfObject() {
			XNoteType xt = XNoteType.from(this.noteType);
			this.descr = new String[3];
			this.descr[0] = (xt == null ? "" : xt.toString());
			this.descr[1] = this.profNom;
			this.descr[2] = this.note;
		}
		


		public EncounterNote() {
			super();   
		}
		public EncounterNote(XEncounterNote n) {
			super();
			this.convertc(n);
		}
		public final Integer getId() {
			return id;
		}
		public final void setId(Integer id) {
			this.id = id;
		}
		public final Integer getIdProfessionnalAnchor() {
			return idProfessionnalAnchor;
		}
		public final void setIdProfessionnalAnchor(Integer id) {
			this.idProfessionnalAnchor = id;
		}
		public String getProfNom() {
			return profNom;
		}
		/**
		 * Called by map() once the author's name is resolved; rebuilds descr.
		 */
		public void setProfNom(String profNom) {
			this.profNom = profNom;
			this.setDescriptionOfObject();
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
		public final String getEntryDateS() {
			return entryDateS;
		}
		public final void setEntryDateS(String entryDateS) {
			this.entryDateS = entryDateS;
		}
		public final String getNote() {
			return note;
		}
		public final void setNote(String note) {
			this.note = note;
		}
		public Integer getNoteType() {
			return noteType;
		}
		public void setNoteType(Integer noteType) {
			this.noteType = noteType;
		}
		public Integer getIdUserAnchor() {
			return idUserAnchor;
		}
		public void setIdUserAnchor(Integer idUserAnchor) {
			this.idUserAnchor = idUserAnchor;
		}
		/**
		 * Loads from an XEncounterNote. The deleted flag is normalized so a null source value
		 * becomes false, and isPrivate is TRUE exactly when the source has a user anchor. The note
		 * type and label set must be non-null.
		 */
		public void init(XEncounterNote x) {
			super.init(x);
			this.setId(x.getId());
			this.setDeleted(Boolean.TRUE.equals(x.getIsDeleted()));
			this.setIdNextModificationEntry(x.getIdNextModificationEntry());
			this.setEntryDate(x.getEntryDatetime());
			this.setEntryDateS(getStringDateTimeFromLong(x.getEntryDatetime()));
			// The source's type must be non-null; its int value is stored.
			this.setNoteType(x.getType().getValue());
			this.setNote(x.getNote());
			this.setIdProfessionnalAnchor(x.getProfessionnal());
			this.setEncLabel(x.getEncLabel().clone());
			this.setDescriptionOfObject();
			this.idUserAnchor = x.getIdUserAnchor();
			this.isPrivate = (this.idUserAnchor != null) ? Boolean.TRUE : Boolean.FALSE;
		}
	    @Override
		public <T> CEditableDataObject convertc(T type) {
	    	XEncounterNote x = XEncounterNote.class.cast(type);
	    	init(x);
	    	return this;
		}

		/**
		 * Writes the note back directly rather than through an x() method; the entry date is sent
		 * as milliseconds, so entryDateS edits are not carried over.
		 */
		@Override
		public XEncounterNote convertx() {
			XEncounterNote x = new XEncounterNote();
			x.setId(this.getId());
			x.setIdNextModificationEntry(this.getIdNextModificationEntry());
			x.setEntryDatetime(this.getEntryDate());
			x.setType(XNoteType.from(this.getNoteType()));
			x.setNote(this.getNote());
			x.setIsDeleted(this.isStatusDeleted());
			x.setIdUserAnchor(this.getIdUserAnchor());
			x.setProfessionnal(this.getIdProfessionnalAnchor());
			// getEncLabel() must be non-null here, since it is cloned without a check.
			x.setEncLabel(this.getEncLabel().clone());
			this.setTag();
			x.setTag(this.tag);
			x.modificationStatus.plain_set(this.modificationStatus == null ? ModificationStatus.STATUS_NEUTRAL: ModificationStatus.valueOf(this.modificationStatus));
			return x;
		}
			
	}
			
	/**
	 * Free-text physical-examination entry with its time; the time setters keep the display text
	 * in step, as in BloodPres.
	 */
	public static final class PhysicalExam extends CEditableDataObject implements Serializable {
		private static final long serialVersionUID = 1L;
		public static String[] fields = new String[]{"id", "idAnchor", "idProfessionnalAnchor", "version", "idNextModificationEntry", "entryDate", "note", "timeVitalSign", "encLabelInt"};	
		public Integer id;
		public Integer idAnchor;
		public Boolean deleted;
		public Integer idProfessionnalAnchor;
		public Integer idNextModificationEntry;
		public Long entryDate;
		public String entryDateS;
		public String note;
		public Long timeVitalSign;
		public String timeVitalSignS;
		public Integer encLabelInt;

		public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);
	
		public Integer getIdProfessionnalAnchor() {
			return idProfessionnalAnchor;
		}
		public void setIdProfessionnalAnchor(Integer idProfessionnalAnchor) {
			this.idProfessionnalAnchor = idProfessionnalAnchor;
		}
		public Integer getIdAnchor() {
			return idAnchor;
		}
		public void setIdAnchor(Integer idAnchor) {
			this.idAnchor = idAnchor;
		}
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
			if ( status != null ) {
				encLabel = EnumWithValues.fromSet(XEncounterLabel.class, status);
			} else {
				encLabel = EnumSet.noneOf(XEncounterLabel.class);
			}
		}	
		public void removeXEncounterLabel(XEncounterLabel x) {
			encLabel.remove(x);
		}
		public void addXEncounterLabel(XEncounterLabel x) {
			encLabel.add(x);
		}			
		public String title = "Autres mesures de l'examen physique";
		public String[] descr;
		public String[] descrTitle = new String[] {"Date", "Note"};
		/**
		 * Two cells: the time text, empty when unset, and the note.
		 */
		public void setDescriptionOfObject() {
			this.descr = new String[2];
			this.descr[0] = (this.timeVitalSignS == null ? "" : this.timeVitalSignS);
			this.descr[1] = this.note;
		}
		
		public PhysicalExam() {
			super();   
		}
		public PhysicalExam(XPhysicalExamination c) {
			super();
			this.convertc(c);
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
		public final String getEntryDateS() {
			return entryDateS;
		}
		public final void setEntryDateS(String entryDateS) {
			this.entryDateS = entryDateS;
		}
		public final Long getTimeVitalSign() {
			return timeVitalSign;
		}
		/**
		 * Keeps the text in step with the milliseconds; null clears it.
		 */
		public final void setTimeVitalSign(Long timeVitalSign) {
			this.timeVitalSign = timeVitalSign;
			this.timeVitalSignS = CEncounter.getStringDateTimeFromLong(timeVitalSign);
		}
		/**
		 * Fills the text lazily when only the milliseconds are known.
		 */
		public final String getTimeVitalSignS() {
			if ( timeVitalSignS == null && timeVitalSign != null ) {
				this.timeVitalSignS = CEncounter.getStringDateTimeFromLong(timeVitalSign);
			}
			return timeVitalSignS;
		}
		public final void setTimeVitalSignS(String timeVitalSignS) {
			this.timeVitalSignS = timeVitalSignS;
		}
		public final String getNote() {
			return note;
		}
		public final void setNote(String note) {
			this.note = note;
		}
		/**
		 * Loads from an XPhysicalExamination; the label set must be non-null.
		 */
		public void init(XPhysicalExamination x) {
			super.init(x);
			this.setId(x.getId());
			this.setIdAnchor(x.getIdAnchor());
			this.setIdNextModificationEntry(x.getIdNextModificationEntry());
			this.deleted = x.getIsDeleted();
			this.setEntryDate(x.getEntryDatetime());
			this.setEntryDateS(CEncounter.getStringDateTimeFromLong(x.getEntryDatetime()));
			this.setTimeVitalSign(x.getTimeVitalSign());
			this.setTimeVitalSignS(CEncounter.getStringDateTimeFromLong(x.getTimeVitalSign()));
			this.setNote(x.getNote());
			this.setEncLabel(x.getEncLabel().clone());
			this.setDescriptionOfObject();
		}
	    @Override
		public <T> CEditableDataObject convertc(T type) {
	    	XPhysicalExamination x = XPhysicalExamination.class.cast(type);
	    	init(x);
	    	return this;
		}


		/**
		 * Builds a new XPhysicalExamination; both times are parsed back from their display text as
		 * in BloodPres.x().
		 */
		public XPhysicalExamination x() {
			XPhysicalExamination res = new XPhysicalExamination();
			res.setId(this.id);
			res.setIdAnchor(this.idAnchor);
			res.setIdNextModificationEntry(this.idNextModificationEntry);
			res.setNote(this.note);
			
			res.setIsDeleted(this.isStatusDeleted());
			if ( StringUtils.isNotEmpty(this.timeVitalSignS) ) {
	        	Calendar c = DateUtil.dataStringToCalendar(this.timeVitalSignS.replaceAll("[// /:/-]",""));
	        	res.setTimeVitalSign( c == null ? null : c.getTimeInMillis());
	        }
	        if ( StringUtils.isNotEmpty(this.entryDateS) ) {
	        	Calendar c = DateUtil.dataStringToCalendar(this.entryDateS.replaceAll("[// /:/-]",""));
	        	res.setEntryDatetime( c == null ? null : c.getTimeInMillis());
	        }
			res.setEncLabel(this.encLabel.clone());
			
			this.setTag();
			res.setTag(this.tag);
			res.modificationStatus.plain_set(this.modificationStatus == null ? ModificationStatus.STATUS_NEUTRAL: ModificationStatus.valueOf(this.modificationStatus));
			return res;
		}
		@Override
		public XPhysicalExamination convertx() {
			return x();
		}
	}

	/**
	 * Body measurements: height, weight, waist and head circumference plus days of prematurity.
	 * Each size is kept as a Double and as formatted text, and the text is what x() sends.
	 */
	public static final class Measurement extends CEditableDataObject implements Serializable {
		private static final long serialVersionUID = 1L;
		public static String[] fields = new String[]{"id", "idAnchor", "idProfessionnalAnchor", "version", "idNextModificationEntry", "entryDate", "note", "height", "weight", "waistMeasurement", "headCirc", "nbJrsPremature", "timeVitalSign", "encLabelInt"};	
		public Integer id;
		public Boolean deleted;
		public Integer idAnchor;
		public Integer idProfessionnalAnchor;
		public Integer idNextModificationEntry;
		public Long entryDate;
		public String entryDateS;
		public String note;
		public Double height;
		public Double weight;
		public Double waistMeasurement;
		public Double headCirc;
		/**
		 * Text forms of the sizes, filled by init: height, waist and head circumference with one
		 * decimal, weight with two.
		 */
		public String heightS1;
		public String weightS2;
		public String waistMeasurementS1;
		public String headCircS1;
		public Integer nbJrsPremature;
		public Long timeVitalSign;
		public String timeVitalSignS;
		/**
		 * Body-mass index computed by setDescriptionOfObject from weight and height; it is not
		 * sent by x().
		 */
		public Double IMC;
		public Integer encLabelInt;

	
		public Integer getIdAnchor() {
			return idAnchor;
		}
		public void setIdAnchor(Integer idAnchor) {
			this.idAnchor = idAnchor;
		}
		public Integer getIdProfessionnalAnchor() {
			return idProfessionnalAnchor;
		}
		public void setIdProfessionnalAnchor(Integer idProfessionnalAnchor) {
			this.idProfessionnalAnchor = idProfessionnalAnchor;
		}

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
			if ( status != null ) {
				encLabel = EnumWithValues.fromSet(XEncounterLabel.class, status);
			} else {
				encLabel = EnumSet.noneOf(XEncounterLabel.class);
			}
		}	
		public void removeXEncounterLabel(XEncounterLabel x) {
			encLabel.remove(x);
		}
		public void addXEncounterLabel(XEncounterLabel x) {
			encLabel.add(x);
		}			
		public String title = Messages.getString("EncounterModificationRequestDAO.MESURES_CORPORELLES"); 
		public String[] descr;
		public String[] descrTitle = new String[] {"Date", 
				Messages.getString("Measurement.POIDS"), 
				Messages.getString("Measurement.TAILLE"), 
				Messages.getString("Measurement.TOUR_DE_TAILLE"), 
				Messages.getString("Measurement.PER_CR"), 
				Messages.getString("Measurement.JRS_PREM"), 
				Messages.getString("IMC"), 
				"Note"};
		/**
		 * Eight cells. Each size shows its text plus a converted value: weight times 2.204622622
		 * in pounds, lengths times 0.3937007874 in inches. With a dot decimal separator, weight 70
		 * with weightS2 "70.00" gives "70.00 kg (154.3 lbs)" and height 175 gives "175.0 cm (68.9
		 * pce)". Each Double must be non-null whenever its text is.
		 */
		public void setDescriptionOfObject() {
			this.descr = new String[8];
			this.descr[0] = (this.timeVitalSignS == null ? "" : this.timeVitalSignS);
			this.descr[1] = ( weightS2 == null ? "" : weightS2 + " kg (" + String.format("%.1f", (weight * 2.204622622)) + " lbs)");
			this.descr[2] = ( heightS1 == null ? "" : heightS1 + " cm (" + String.format("%.1f", (height * 0.3937007874)) + " pce)");
			this.descr[3] = ( waistMeasurementS1 == null ? "" : waistMeasurementS1 + " cm (" + String.format("%.1f", (waistMeasurement * 0.3937007874)) + " pce)");
			this.descr[4] = ( headCircS1 == null ? "" : headCircS1 + " cm (" + String.format("%.1f", (headCirc * 0.3937007874)) + " pce)");
			this.descr[5] = (this.nbJrsPremature == null ? "" : this.nbJrsPremature.toString());
			// The index needs both weight and height; with either missing the cell is empty,
			// otherwise MedCalc.IMC computes it from float values and it is shown with one
			// decimal.
			if ( this.weight == null || this.height == null ) { 
				this.descr[6] = "";
			} else {
				IMC = MedCalc.IMC(weight.floatValue(), height.floatValue());
				this.descr[6] = (this.IMC == null ? "" : String.format("%.1f", this.IMC));	
			}
			this.descr[7] = this.note;
		}
		public Measurement() {
			super();   
		}
		public Measurement(XMeasurement c) {
			super();
			this.convertc(c);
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
		public final String getEntryDateS() {
			return entryDateS;
		}
		public final void setEntryDateS(String entryDateS) {
			this.entryDateS = entryDateS;
		}
		public final Long getTimeVitalSign() {
			return timeVitalSign;
		}
		/**
		 * Also rebuilds the time text from the milliseconds; null clears it.
		 */
		public final void setTimeVitalSign(Long timeVitalSign) {
			this.timeVitalSign = timeVitalSign;
			this.timeVitalSignS = CEncounter.getStringDateTimeFromLong(timeVitalSign);
		}
		public final String getTimeVitalSignS() {
			if ( timeVitalSignS == null && timeVitalSign != null ) {
				this.timeVitalSignS = CEncounter.getStringDateTimeFromLong(timeVitalSign);
			}
			return timeVitalSignS;
		}
		public final void setTimeVitalSignS(String timeVitalSignS) {
			this.timeVitalSignS = timeVitalSignS;
		}
		public final String getNote() {
			return note;
		}
		public final void setNote(String note) {
			this.note = note;
		}
		public final Double getHeight() {
			return height;
		}
		public final void setHeight(Double height) {
			this.height = height;
		}
		public final Double getWeight() {
			return weight;
		}
		public final void setWeight(Double weight) {
			this.weight = weight;
		}
		public final Double getWaistMeasurement() {
			return waistMeasurement;
		}
		public final void setWaistMeasurement(Double waistMeasurement) {
			this.waistMeasurement = waistMeasurement;
		}
		public String getHeightS1() {
			return heightS1;
		}
		public void setHeightS1(String heightS1) {
			this.heightS1 = heightS1;
		}
		public String getWeightS2() {
			return weightS2;
		}
		public void setWeightS2(String weightS2) {
			this.weightS2 = weightS2;
		}
		public String getWaistMeasurementS1() {
			return waistMeasurementS1;
		}
		public void setWaistMeasurementS1(String waistMeasurementS1) {
			this.waistMeasurementS1 = waistMeasurementS1;
		}
		public String getHeadCircS1() {
			return headCircS1;
		}
		public void setHeadCircS1(String headCircS1) {
			this.headCircS1 = headCircS1;
		}
		public final Double getHeadCirc() {
			return headCirc;
		}
		public final void setHeadCirc(Double headCirc) {
			this.headCirc = headCirc;
		}
		public final Integer getNbJrsPremature() {
			return nbJrsPremature;
		}
		public final void setNbJrsPremature(Integer nbJrsPremature) {
			this.nbJrsPremature = nbJrsPremature;
		}

		/**
		 * Loads from an XMeasurement. Each size is widened to a Double and, when present,
		 * formatted into its text field; String.format uses the default locale, so the text may
		 * carry a comma as decimal separator.
		 */
		public void init(XMeasurement x) {
			super.init(x);
			this.setId(x.getId());
			this.setIdAnchor(x.getIdAnchor());
			this.setIdNextModificationEntry(x.getIdNextModificationEntry());
			this.deleted = x.getIsDeleted();
			this.setEntryDate(x.getEntryDatetime());
			this.setEntryDateS(CEncounter.getStringDateTimeFromLong(x.getEntryDatetime()));
			this.setTimeVitalSign(x.getTimeVitalSign());
			this.setTimeVitalSignS(CEncounter.getStringDateTimeFromLong(x.getTimeVitalSign()));
			
			// Height 175 gives heightS1 "175.0"; a missing height leaves heightS1 as it was.
			Double d = ( x.getHeight() == null ? null : new Double(x.getHeight().doubleValue()));
			this.setHeight(d);
	      	if ( d != null ) {
	      		this.setHeightS1(String.format("%.1f", d)); 
	      	}
			d = ( x.getWeight() == null ? null : new Double(x.getWeight().doubleValue()));
			this.setWeight(d);
	      	if (  d != null  ) {
	      		// Weight keeps two decimals: 70 gives "70.00".
	      		this.setWeightS2(String.format("%.2f", d)); 
	      	}
			d = ( x.getWaistMeasurement() == null ? null : new Double(x.getWaistMeasurement().doubleValue()));
			this.setWaistMeasurement(d);
	      	if ( d != null  ) {
	      		this.setWaistMeasurementS1(String.format("%.1f", d)); 
	      	}
			d = ( x.getHeadCirc() == null ? null : new Double(x.getHeadCirc().doubleValue()));
			this.setHeadCirc(d);
	      	if ( d != null  ) {
	      		this.setHeadCircS1(String.format("%.1f", d)); 
	      	}
			this.setNbJrsPremature(x.getNbJrsPremature());
			this.setNote(x.getNote());
			this.setEncLabel(x.getEncLabel().clone());
			this.setDescriptionOfObject();
		}

	    @Override
		public <T> CEditableDataObject convertc(T type) {
	    	XMeasurement x = XMeasurement.class.cast(type);
	    	init(x);
	    	return this;
		}

		/**
		 * Builds a new XMeasurement from the text fields, not the Doubles, so an edited size must
		 * be written to its text field to be sent.
		 */
		public XMeasurement x() {
			XMeasurement x = new XMeasurement();
			x.id = this.id;
			x.setIdAnchor(this.idAnchor);
			x.setIdNextModificationEntry(this.idNextModificationEntry);
			// Commas become dots before parsing, so text formatted with a comma decimal separator
			// still parses; text that is still not a number makes new Float throw
			// NumberFormatException.
			if ( StringUtils.isNotEmpty(this.heightS1) ) x.height = new Float(this.heightS1.replace(',', '.'));
			if ( StringUtils.isNotEmpty(this.weightS2) ) x.weight = new Float(this.weightS2.replace(',', '.'));
			if ( StringUtils.isNotEmpty(this.waistMeasurementS1) ) x.waistMeasurement = new Float(this.waistMeasurementS1.replace(',', '.'));
			if ( StringUtils.isNotEmpty(this.headCircS1) ) x.headCirc = new Float(this.headCircS1.replace(',', '.'));
			// Times are parsed back from their display text, as in BloodPres.x().
			if ( StringUtils.isNotEmpty(this.timeVitalSignS) ) {
	        	Calendar c = DateUtil.dataStringToCalendar(this.timeVitalSignS.replaceAll("[// /:/-]",""));
	        	x.setTimeVitalSign( c == null ? null : c.getTimeInMillis());
	        }
	        if ( StringUtils.isNotEmpty(this.entryDateS) ) {
	        	Calendar c = DateUtil.dataStringToCalendar(this.entryDateS.replaceAll("[// /:/-]",""));
	        	x.setEntryDatetime( c == null ? null : c.getTimeInMillis());
	        }
			x.setIsDeleted(this.isStatusDeleted());
			// This assignment comes after the parsed entryDateS above and replaces it with the raw
			// entryDate milliseconds, null included.
			x.entryDatetime = this.entryDate;
			
			x.note = this.note;
			x.nbJrsPremature = this.nbJrsPremature;			
			x.setEncLabel(this.encLabel.clone());
			
			this.setTag();
			x.setTag(this.tag);			
			x.modificationStatus.plain_set(this.modificationStatus == null ? ModificationStatus.STATUS_NEUTRAL: ModificationStatus.valueOf(this.modificationStatus));
			return x;
		}
		@Override
		public XMeasurement convertx() {
			return x();
		}
	}

    /**
     * Billing line for the encounter: a diagnosis code, the billing time and up to three billing
     * codes, each with an optional context.
     */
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
         * Three cells: billing time text, the codes and the note. Each non-empty code is joined to
         * its non-empty context with ";", and the entries are joined by a JoinList built with "/":
         * cod1 "A" with ctx1 "1" plus cod2 "B" gives "A;1/B". A context whose code is empty is
         * dropped.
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

            // The billing time text is shown as given and may be null.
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

        /**
         * Loads from an XEncounterBilling; a null deleted flag becomes false, and both dates are
         * turned into "yyyy-MM-dd HH:mm" text.
         */
        public void init(XEncounterBilling x) {
            super.init(x);
            this.setId(x.getId());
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
            this.setDescriptionOfObject();
        }

        @Override
        public <T> CEditableDataObject convertc(T type) {
            XEncounterBilling x = XEncounterBilling.class.cast(type);
            this.init(x);
            return this;
        }

        /**
         * Writes the billing line back directly; both dates are parsed back from their text, so
         * empty text leaves that date unset on the X object.
         */
        @Override
        public XEncounterBilling convertx() {
            XEncounterBilling x = new XEncounterBilling();
            x.setId(this.getId());
            x.setDxcode(this.getDxcode());
            // Separators are stripped before parsing, as in the vital-sign records.
            if (StringUtils.isNotEmpty(this.entryDateS)) {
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

            x.setIsDeleted(this.isStatusDeleted());

            this.setTag();
            x.setTag(this.tag);
            x.modificationStatus.plain_set((this.modificationStatus == null) ? ModificationStatus.STATUS_NEUTRAL : ModificationStatus.valueOf(this.modificationStatus));

            return x;
        }
    }

    /**
     * Reason for the encounter, either free text or a coded visit reason in one of four
     * classifications (CCI, CIM10, CIM9, ICPC2). The per-classification fields are transient, so
     * Java serialization skips them, and the XCode in visitReason is kept in step by
     * setVisitReasonFromValues.
     */
    public static final class EncounterRaison extends CEditableDataObject implements Serializable, IEncounterRaison {
        private static final long serialVersionUID = 1L;

        public static String[] fields = new String[] {"id", "version", "reason", "idVisitReason", "classificationVisitReason", "cciCode", "cciDescrShort", "cciDescrLong", "cim10Code", "cim10DescrShort", "cim10DescrLong", "cim9Code", "cim9DescrShort", "cim9DescrLong", "icpc2Code", "icpc2DescrShort", "icpc2DescrLong"};
        public Integer id;
        public Boolean deleted;
        public String reason;
        /**
         * Starts as an empty XCode so setVisitReasonFromValues has an object to fill.
         */
        public XCode visitReason = new XCode();
        public Integer idVisitReason;
        public String classificationVisitReason;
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

            // Free text wins when not blank; otherwise the visit reason's short description is
            // shown, but only when that XCode has a code value, and the cell is empty in every
            // other case.
            descr[0] = StringUtils.isBlank(reason)?(visitReason != null && visitReason.getCode() != null?visitReason.getDescriptionShort():""):reason;
        }

        /**
         * Rebuilds the visit-reason XCode from the flat fields. It acts only when both the id and
         * the classification are set, creates the XCode if missing, and copies the code and
         * descriptions of the matching classification. Every code and description setter calls it,
         * so the id and classification must be set before those fields for the XCode to pick them
         * up; an unrecognized classification leaves the code values as they were.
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

                // Classification ids are compared as strings; the matching group supplies code and
                // descriptions.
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
         * Returns the first non-empty short description in the order CCI, CIM10, CIM9, ICPC2. A
         * CIM9 description with code "0000" produces an empty string rather than falling through
         * to ICPC2.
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

        /**
         * Replacing the code refreshes descr, which may show its short description.
         */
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
         * Each code and description setter stores its value, then refreshes visitReason through
         * setVisitReasonFromValues.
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

        /**
         * Loads from an XEncounterRaison; the source's XCode is kept as is rather than copied. The
         * classification picks which group of flat fields receives the code and descriptions; they
         * are assigned directly, so no setter side effect runs here.
         */
        public void init(XEncounterRaison x) {
            super.init(x);
            this.setId(x.getId());
            this.deleted = x.getIsDeleted();
            this.setReason(x.getReason());
            if (x.getVisitReason() != null) {
                XCode vr = x.getVisitReason();
                this.setVisitReason(vr);
                this.setIdVisitReason(vr.getId());
                String cf = x.getClassificationVisitReason();
                this.setClassificationVisitReason(cf);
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

        /**
         * Sends only the free-text reason and the visitReason XCode; the flat per-classification
         * fields reach the X object only through that XCode.
         */
        public XEncounterRaison x() {
            XEncounterRaison x = new XEncounterRaison();
            x.setId(this.getId());
            x.setReason(this.getReason());
            x.setVisitReason(visitReason);

            x.setIsDeleted(this.isStatusDeleted());

            // descr is refreshed before sending, since the code may have changed through the flat
            // setters.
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

    /**
     * Marks the encounter for revision by a supervisor; the supervisor's name is resolved by map()
     * and shown as the only cell.
     */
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

            // Empty when the supervisor's name has not been resolved.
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
         * Storing the name also rebuilds descr.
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
            // Only the supervisor's id is read here; the name arrives later through
            // setSupervisorName in map().
            this.setSupervisor(x.getSupervisor());
            this.setDescriptionOfObject();
        }

        @Override
        public <T> CEditableDataObject convertc(T type) {
            XEncounterToBeRevised x = XEncounterToBeRevised.class.cast(type);
            this.init(x);
            return this;
        }

        /**
         * Returns null for a row that was never saved (no id) and is flagged deleted, since there
         * is nothing to send; otherwise the whole row is written back.
         */
        public XEncounterToBeRevised x() {
            XEncounterToBeRevised x = null;
            if (getId() != null || !Boolean.TRUE.equals(isDeleted())) {
                x = new XEncounterToBeRevised();
                x.setId(this.getId());
                x.setIdNextModificationEntry(this.getIdNextModificationEntry());
                x.setSupervisor(this.supervisor);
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

    /**
     * Marks the encounter as to be completed; its single display cell is a fixed "X".
     */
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

        /**
         * Same rule as EncounterToBeRevised.x(): a row without id that is flagged deleted yields
         * null.
         */
        public XEncounterToBeCompleted x() {
            XEncounterToBeCompleted x = null;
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

   /**
    * User-defined measurement: a value plus its lab type (id, code, name, unit, interval), flags
    * and time. The lab type is flattened into type fields and rebuilt in x().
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

      /**
       * Six cells in descrTitle order: time text, type name, value, unit, interval and note.
       */
      public void setDescriptionOfObject()
      {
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

      /**
       * Also rebuilds the time text from the milliseconds.
       */
      public final void setTimeVitalSign(Long timeVitalSign)
      {
         this.timeVitalSign = timeVitalSign;
         timeVitalSignS = getStringDateTimeFromLong(timeVitalSign);
      }

      /**
       * Fills the text lazily when only the milliseconds are known.
       */
      public final String getTimeVitalSignS()
      {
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

      /**
       * Loads from an XCustomMeasure; the lab type is dereferenced without a check, so the source
       * must carry one.
       */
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
         setTypeId(x.getLabType().getId());
         setTypeCode(x.getLabType().getCode());
         setTypeName(x.getLabType().getName());
         setTypeUnit(x.getLabType().getUnit());
         setTypeInterval(x.getLabType().getInterval());
         setAvalue(x.getValue());
         setFlags(x.getFlags());
         setNote(x.getNote());

         setDescriptionOfObject();
      }

      @Override
      public <T> CEditableDataObject convertc(T type)
      {
         XCustomMeasure x = XCustomMeasure.class.cast(type);
         init(x);
         return this;
      }

      /**
       * Builds a new XCustomMeasure; both times are parsed back from their text, and a fresh
       * XLabType is built from the flattened type fields.
       */
      public XCustomMeasure x()
      {
         XCustomMeasure res = new XCustomMeasure();
         res.setId(id);
         res.setIdAnchor(idAnchor);
         res.setIdNextModificationEntry(idNextModificationEntry);

         if ( StringUtils.isNotEmpty(entryDateS) )
         {
            final Calendar dataStringToCalendar = DateUtil.dataStringToCalendar(entryDateS.replaceAll("[// /:/-]", ""));
            res.setEntryDatetime(dataStringToCalendar == null ? null : dataStringToCalendar.getTimeInMillis());
         }

         if ( StringUtils.isNotEmpty(timeVitalSignS) )
         {
            final Calendar dataStringToCalendar = DateUtil.dataStringToCalendar(timeVitalSignS.replaceAll("[// /:/-]", ""));
            res.setTimeVitalSign(dataStringToCalendar == null ? null : dataStringToCalendar.getTimeInMillis());
         }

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

         res.setIsDeleted(isStatusDeleted());
         setTag();
         res.setTag(tag);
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
    * Diagnosis recorded for this encounter, coded in one of four classifications. Code and
    * descriptions exist in two forms: generic fields (code, descrShort, descrLong) used for
    * display and sending, and one group per classification filled from the XCode.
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

      /**
       * Last code given to setDxCode.
       */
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
       * Newest entryDateSD first, then descr[0] alphabetically ignoring case.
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

      /**
       * First copies the current classification's code group into the generic fields, then builds
       * the single cell. For CIM9 with code "0000", and when no classification is set, the generic
       * fields keep their previous values. The cell joins the short description and the note with
       * " - ": "Otite" and "droite" give "Otite - droite".
       */
      public void setDescriptionOfObject()
      {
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

         final StringBuilder s = new StringBuilder();
         if ( descrShort != null ) s.append(descrShort);
         if ( StringUtils.isNotEmpty(note) ) s.append(s.length() > 0 ? " - " : "").append(note);

         descr = new String[1];
         descr[0] = s.toString();
      }

      /**
       * First non-empty short description in the order CCI, CIM10, CIM9, ICPC2; a CIM9 entry with
       * code "0000" yields an empty string.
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

      /**
       * Blank input is stored as null, so emptiness checks elsewhere see a single value for "no
       * code"; the other short-form setters do the same.
       */
      public final void setCciCode(String s)
      {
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
       * Stores the code and copies its code and short description into the matching classification
       * group; the long description is not copied here. c must be non-null, and a code without
       * classification only replaces dxCode.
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

      /**
       * Loads from an XDiagnosticEnc. The code is copied into a new XCode before setDxCode, then
       * the generic fields are filled from that copy; its classification must be non-null. The
       * entry date and status are read without a check.
       */
      public void init(XDiagnosticEnc x)
      {
         super.init(x);

         setId(x.getId());
         setIdNextModificationEntry(x.getIdNextModificationEntry());
         setEntryDate(x.getEntryDate().toTimeInMillisUTC());
         setEntryDateSD(x.getEntryDate().formatHyphen());
         // The professional comes from the source's encounter, null when it has none.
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
            setDxCode(dxCode);

            // Filling the generic fields here means code, descrShort and descrLong reflect the
            // source code even before setDescriptionOfObject runs.
            codeId = dxCode.getId();
            classificationDiagnostic = dxCode.getClassification().id;
            code = dxCode.getCode();
            descrShort = dxCode.getDescriptionShort();
            descrLong = dxCode.getDescriptionLong();
         }

         deleted = x.getIsDeleted();
         setStatus((x.getStatus().getValue()));
         setDescriptionOfObject();
      }

      @Override
      public <T> CEditableDataObject convertc(T type)
      {
         XDiagnosticEnc x = XDiagnosticEnc.class.cast(type);
         init(x);
         return this;
      }

      /**
       * Builds a new XDiagnosticEnc. The code is rebuilt only when both codeId and the
       * classification are set; the classification id is lowercased before
       * XCodeClassification.from.
       */
      public XDiagnosticEnc x()
      {
         XDiagnosticEnc res = new XDiagnosticEnc();
         res.setId(id);
         res.setIdNextModificationEntry(idNextModificationEntry);
         res.setEntryDate(LocalDate.fromTimeInMillisUTC(entryDate));
         res.setNote(note);
         res.setIsDeleted(isStatusDeleted());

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

         setTag();
         res.setTag(tag);
         // Uses ModificationStatus.from here, where most other records use valueOf.
         res.modificationStatus.plain_set(modificationStatus == null ? ModificationStatus.STATUS_NEUTRAL : ModificationStatus.from(modificationStatus));

         return res;
      }

      @Override
      public XDiagnosticEnc convertx()
      {
         return x();
      }

   }

  /**
   * Diagnosis kept in the patient summary, with since and solved dates, importance and labels;
   * same code handling as DxEnc. Prob extends it for the problem list.
   */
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
    /**
     * Highest importance first, then newest entryDateSD, then descr[1] alphabetically ignoring
     * case.
     */
    public static Comparator<Dx> compare = new Comparator<Dx>() {

      @Override
      public int compare(Dx o1, Dx o2) {
        int c = ObjectUtils.compare(o2.importance, o1.importance);
        c = c == 0 ? ObjectUtils.compare(o2.entryDateSD, o1.entryDateSD) : c;
        return c == 0 ? ObjectUtils.compare(o1.descr[1].toLowerCase(), o2.descr[1].toLowerCase()) : c;
      }
    };
    public Boolean deleted;
    public Integer encLabelInt;

    /**
     * Labels as an EnumSet, with the bitmask derived on demand as in the other records.
     */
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

      return encLabel == null ? null : EnumWithValues.toSet(encLabel);
    }

    public void setEncLabelInt(Integer status) {

      if (status != null) {
        this.encLabel = EnumWithValues.fromSet(XEncounterLabel.class, status);
      } else {
        this.encLabel = EnumSet.noneOf(XEncounterLabel.class);
      }
    }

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

    /**
     * importanceTemp is set to the same value.
     */
    public void setImportance(Integer importance) {
      this.importance = importance;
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
     * Same copy rules as DxEnc.setDxCode: code and short description go to the matching group, the
     * long description does not.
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

    /**
     * Same code selection as DxEnc.setDescriptionOfObject, but with two cells: the since date
     * text, empty when unset, and the description joined with the note.
     */
    public void setDescriptionOfObject() {
      // Code ET description si le code n'est pas nul
      if (getClassificationDiagnostic() != null) {
        if (XCodeClassification.CCI.id.equals(getClassificationDiagnostic())) {
          code = getCciCode();
          descrShort = getCciDescrShort();
          descrLong = getCciDescrLong();
        } else if (XCodeClassification.CIM9.id.equals(getClassificationDiagnostic())) {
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
      StringBuilder s = new StringBuilder();
      if (descrShort != null) {
        s.append(descrShort);
      }
      if (StringUtils.isNotEmpty(note)) {
        s.append(s.length() > 0 ? " - " : "").append(note);
      }
      this.descr = new String[2];
      descr[0] = this.sinceDateSP != null ? this.sinceDateSP : "";
      descr[1] = s.toString();
    }

    /**
     * Same priority as DxEnc.formatCode().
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
      // Loads from an XDiagnostic; entry date, code classification and status are read without a
      // check. Since and solved dates keep their partial text and store absolute UTC milliseconds.
      super.init(x);
      setId(x.getId());
      setIdAnchor(x.getIdAnchor());
      setIdNextModificationEntry(x.getIdNextModificationEntry());
      setEntryDate(x.getEntryDate().toTimeInMillisUTC());
      setEntryDateSD(x.getEntryDate().formatHyphen());
      setIdProfessionnalAnchor(x.getEncounter() != null ? x.getEncounter().getProfessionnal() : null);
      // Goes through the setter so importanceTemp is filled too.
      setImportance(x.getImportance());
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

        setDxCode(dxCode);
        codeId = dxCode.getId();
        classificationDiagnostic = dxCode.getClassification().id;
        code = dxCode.getCode();
        descrShort = dxCode.getDescriptionShort();
        descrLong = dxCode.getDescriptionLong();
      }
      deleted = x.getIsDeleted();
      setStatus(x.getStatus().getValue());
      // The labels pass through a bitmask, so this row gets its own EnumSet rebuilt from the
      // source's set.
      setEncLabelInt(EnumWithValues.toSet(x.getEncLabel()));

      setDescriptionOfObject();
    }

    /**
     * Builds a new XDiagnostic. isSolved is true whenever solvedDate is non-null, unlike
     * Allergies, which also needs a positive value; isProblem is false here and Prob.x() turns it
     * on.
     */
    public XDiagnostic x() {
      XDiagnostic res = new XDiagnostic();
      res.setId(this.id);
      res.setIdAnchor(this.idAnchor);
      res.setIdNextModificationEntry(this.idNextModificationEntry);
      res.setEntryDate(LocalDate.fromTimeInMillisUTC(this.entryDate));

      // Date text wins over milliseconds for both dates, parsed as partial dates after trimming.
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
      res.setIsSolved(this.solvedDate != null);
      res.setNote(this.note);
      res.setIsDeleted(this.isStatusDeleted());
      res.setIsProblem(false);
      res.setImportance(importance);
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
      // getEncLabel() must be non-null, since it is cloned without a check.
      res.setEncLabel(getEncLabel().clone());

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
      XDiagnostic x = XDiagnostic.class.cast(type);
      init(x);
      return this;

    }


  }

  /**
   * Arguments for map(): profNameResolver turns a professional id into a display name; it must be
   * non-null whenever map() has professional ids to resolve.
   */
  public static final class CEncounterMapArg {
    public ProviderAR<Integer, String> profNameResolver;
  }

	/**
	 * Shared base of prescriptions and devices: ordering data, dates, renewal count and status, a
	 * DSQ status and labels. Subclasses supply the display row, the drug format and the favourite
	 * hash; x(XPrescription) and init(XPrescription) handle the fields common to both.
	 */
	public abstract static class DevicePrescription extends CEditableDataObject {
		private static final long serialVersionUID = 1L;

		/**
		 * Orders by start date text, newest first, then descr[1], the product, alphabetically
		 * ignoring case.
		 */
		public static Comparator<CEncounter.DevicePrescription> compare = new Comparator<CEncounter.DevicePrescription>() {
			
			@Override
			public int compare(DevicePrescription o1, DevicePrescription o2) {
				int c = ObjectUtils.compare(o2.startDateSD, o1.startDateSD);

				return  c == 0 ? ObjectUtils.compare(o1.descr[1].toLowerCase(),o2.descr[1].toLowerCase() ): c;
			}
		};

		public Integer id;
		public Integer idAnchor;

		public Integer idNextModificationEntry;

		public Integer idProfessionnalAnchor;
		public String profNom;

		public Long entryDate;
		public String entryDateSD;

		public String note;

		/**
		 * Drug data
		 */
		
		public Integer quantity;
		public String name;
		public Integer baseDrugType;
		public String frequency;
		public String posology;
		
		public Integer rx;

		public Long startDate;
		public String startDateSD;

		public Long stopDate;
		public String stopDateSD;

		public Long endDate;
		public String endDateSD;

		public String stopReason;
		public Integer idEncounter;
		public Integer idStopEncounter;

		public String dsqIt1;
		public String dsqIt2;
		public String dsqIt3;
		public String dsqIt4;
		public String dsqIt5;

		public Integer fromProfExterne;
		public Boolean fromProfExterneB;

		public Integer treatmentDuration;

		public Integer toReprescribe;
		public Boolean toReprescribeB;
		public Integer idPrevPrescription;

		/**
		 * Gets the name.
		 * 
		 * @return the name
		 */
		public final String getName() {
			return this.name;
		}

		/**
		 * Sets the name.
		 * 
		 * @param pname
		 *            the name to set
		 */
		public final void setName(final String pname) {
			this.name = pname;
		}

		public Integer getIdAnchor() {
			return idAnchor;
		}

		public void setIdAnchor(Integer idAnchor) {
			this.idAnchor = idAnchor;
		}

		/**
		 * Expiry status written by setExpiredDateAndStatus; starts at 0 and is recomputed each
		 * time a subclass rebuilds descr.
		 */
		public Integer expiredStatus = new Integer(0);
		public String expiredDateSD;


		public Integer encLabelInt;
		public Boolean deleted;
		
		
		public Integer dsqStatus;
		public String dsqStatusStr = "";
		
		public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);


		/**
		 * DSQ status codes; each is an index into dsqStatusText.
		 */
		public final static Integer DSQ_IMPORTED = 1;
		
		public final static Integer DSQ_A_PENDING = 2;
		
		public final static Integer DSQ_EXPORTED = 3;
		
		public final static Integer DSQ_XPORTED_NO_NIU = 4;

		/**
		 * Display label for each DSQ status code, indexed by the code; index 0 is the empty label.
		 */
		public final static String[] dsqStatusText = {"","[I.dsq] ","[A.dsq] ","[E.dsq] ","[X.dsq] "};
		
		
		/**
		 * Label for a DSQ status code; null gives the empty string, and a code outside 0 to 4
		 * throws ArrayIndexOutOfBoundsException.
		 */
		public String getDsqStatus(Integer i) {
			return i == null ? "" : dsqStatusText[i];
		}
 
		
		
		public abstract void setDescriptionOfObject();
		public abstract Integer getFormat();
		public abstract int getHashForFav();
		
		/**
		 * RX data lines copied from the source by init, appended to this list.
		 */
		public List<XPrescription.RxData> lstRxData = new ArrayList<XPrescription.RxData>();
		
		public String[] descr;

		/**
		 * Five headers matching the cells both subclasses build.
		 */
		public String[] descrTitle = {"Date","Produit/Product","Sig","X","Note"};
		
		/**
		 * Favourite hash from getHashForFav, refreshed each time a subclass rebuilds descr.
		 */
		public int hash;

		/**
		 * Computes the expiry date text and status (0 = valid, 1 = expired, 2 = expired for over six months).
		 */
		public static void setExpiredDateAndStatus(DevicePrescription p) {
			LocalDate today = LocalDate.today();
			LocalDate presumedDateToRenvew = null;
			LocalDate start = null;
			if (p.getStartDate() != null) {
				start = LocalDate.fromTimeInMillisLOCAL(p.getStartDate());
			}
			// A renewal estimate from getPresumedDateToRenew is used only for items to be
			// re-prescribed; the end date then replaces it when it is earlier or when there is no
			// estimate.
			if (Boolean.TRUE.equals( p.getToReprescribeB())) {
				presumedDateToRenvew = p.getPresumedDateToRenew();
			}
			LocalDate endDate = null;
			if (p.getEndDate() != null) {
				endDate = LocalDate.fromTimeInMillisLOCAL(p.getEndDate());
				if (presumedDateToRenvew == null || endDate.before(presumedDateToRenvew))
					presumedDateToRenvew = endDate;
			}
			// With neither an estimate nor an end date, the renewal falls two years after the
			// start.
			if (start != null && presumedDateToRenvew == null) presumedDateToRenvew = start.plusYear(2);
			if (presumedDateToRenvew != null) {
				// A leading "~" marks an estimated date; it is left out only when the date is the
				// end date itself.
				p.expiredDateSD = (presumedDateToRenvew.equals(endDate) ? "" : "~") + presumedDateToRenvew.formatHyphen();
				// Expired means not stopped and a renewal date on or before today; more than six
				// months before today raises it to 2. Example: a start date with no end, no stop
				// and no re-prescription gives start plus two years, shown with "~"; seven months
				// after that date the status is 2.
				if (p.getStopDate() == null && today.plusDay(1).after(presumedDateToRenvew)) {
					p.expiredStatus = 1;
					if (today.plusMonth(-6).after(presumedDateToRenvew)) {
						p.expiredStatus = 2;
					}
				} else {
					p.expiredStatus= 0;
				}
			}
			else {
				// No start, end or estimate: placeholder text and status 0.
				p.expiredDateSD = "????-??-??";
				p.expiredStatus = 0;
			}
		}

		public Boolean isDeleted() {
			return deleted;
		}

		public void setDeleted(Boolean deleted) {
			this.deleted = deleted;
		}

		public Integer getDsqStatus() {
			return dsqStatus;
		}

		/**
		 * Also refreshes the label text; see getDsqStatus for the accepted range.
		 */
		public void setDsqStatus(Integer dsqStatus) {
			this.dsqStatus = dsqStatus;
			this.dsqStatusStr = getDsqStatus(dsqStatus);
		}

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
			if (status != null) {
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
		
		public final Integer getId() {
			return id;
		}

		public final void setId(Integer pId) {
			this.id = pId;
		}


		public final Integer getIdNextModificationEntry() {
			return idNextModificationEntry;
		}

		public final void setIdNextModificationEntry(Integer pIdNextModificationEntry) {
			this.idNextModificationEntry = pIdNextModificationEntry;
		}
		
		

		public Integer getIdProfessionnalAnchor() {
			return idProfessionnalAnchor;
		}

		public void setIdProfessionnalAnchor(Integer idProfessionnalAnchor) {
			this.idProfessionnalAnchor = idProfessionnalAnchor;
		}
		
		

		public String getProfNom() {
			return profNom;
		}

		/**
		 * Storing the name rebuilds descr through the subclass.
		 */
		public void setProfNom(String profNom) {
			this.profNom = profNom;
			setDescriptionOfObject();
		}

		public final Long getEntryDate() {
			return entryDate;
		}

		public final void setEntryDate(Long pEntryDate) {
			this.entryDate = pEntryDate;
		}

		public final String getEntryDateSD() {
			return entryDateSD;
		}

		public final void setEntryDateSD(String pEntryDateS) {
			this.entryDateSD = pEntryDateS;
		}

		public final String getNote() {
			return note;
		}

		public final void setNote(String pNote) {
			this.note = pNote;
		}

		public Integer getBaseDrugType() {
			return baseDrugType;
		}

		public void setBaseDrugType(Integer baseDrugType) {
			this.baseDrugType = baseDrugType;
		}

		public final Integer getQuantity() {
			return quantity;
		}

		public final void setQuantity(Integer pQuantity) {
			this.quantity = pQuantity;
		}

		public final String getFrequency() {
			return frequency;
		}

		public final void setFrequency(String pFrequency) {
			this.frequency = pFrequency;
		}

		public final String getPosology() {
			return posology;
		}

		public final void setPosology(String pPosology) {
			this.posology = pPosology;
		}

		public final Integer getRx() {
			return rx;
		}

		public final void setRx(Integer pRx) {
			this.rx = pRx;
		}

		
		public final Long getStartDate() {
			return startDate;
		}

		public final void setStartDate(Long pStartDate) {
			this.startDate = pStartDate;
		}

		public final String getStartDateSD() {
			return startDateSD;
		}

		public final void setStartDateSD(String pStartDateS) {
			this.startDateSD = pStartDateS;
		}

		public final Long getStopDate() {
			return stopDate;
		}

		public final void setStopDate(Long pStopDate) {
			this.stopDate = pStopDate;
		}

		public final String getStopDateSD() {
			return stopDateSD;
		}

		public final void setStopDateSD(String pStopDateS) {
			this.stopDateSD = pStopDateS;
		}

		public final Long getEndDate() {
			return endDate;
		}

		public final void setEndDate(Long pEndDate) {
			this.endDate = pEndDate;
		}

		public final String getEndDateSD() {
			return endDateSD;
		}

		public final void setEndDateSD(String pEndDateS) {
			this.endDateSD = pEndDateS;
		}

		public final String getStopReason() {
			return stopReason;
		}

		public final void setStopReason(String pStopReason) {
			this.stopReason = pStopReason;
		}

		public final String getDsqIt1() {
			return dsqIt1;
		}

		public final void setDsqIt1(String pDsqIt1) {
			this.dsqIt1 = pDsqIt1;
		}

		public final String getDsqIt2() {
			return dsqIt2;
		}

		public final void setDsqIt2(String pDsqIt2) {
			this.dsqIt2 = pDsqIt2;
		}

		public final String getDsqIt3() {
			return dsqIt3;
		}

		public final void setDsqIt3(String pDsqIt3) {
			this.dsqIt3 = pDsqIt3;
		}

		public final String getDsqIt4() {
			return dsqIt4;
		}

		public final void setDsqIt4(String pDsqIt4) {
			this.dsqIt4 = pDsqIt4;
		}

		public final String getDsqIt5() {
			return dsqIt5;
		}

		public final void setDsqIt5(String pDsqIt5) {
			this.dsqIt5 = pDsqIt5;
		}

		public Integer getFromProfExterne() {
			return fromProfExterne;
		}

		public void setFromProfExterne(Integer fromProfExterne) {
			this.fromProfExterne = fromProfExterne;
		}
		public Boolean getFromProfExterneB() {
			return fromProfExterneB;
		}
		public void setFromProfExterneB(Boolean fromProfExterneB) {
			this.fromProfExterneB = fromProfExterneB;
		}

		public Integer getTreatmentDuration() {
			return treatmentDuration;
		}

		public void setTreatmentDuration(Integer treatmentDuration) {
			this.treatmentDuration = treatmentDuration;
		}

		public Integer getToReprescribe() {
			return toReprescribe;
		}

		public void setToReprescribe(Integer toReprescribe) {
			this.toReprescribe = toReprescribe;
		}
		

		public Boolean getToReprescribeB() {
			return toReprescribeB;
		}
		public void setToReprescribeB(Boolean toReprescribeB) {
			this.toReprescribeB = toReprescribeB;
		}
		

		public Integer getIdPrevPrescription() {
			return idPrevPrescription;
		}

		public void setIdPrevPrescription(Integer idPrevPrescription) {
			this.idPrevPrescription = idPrevPrescription;
		}

		public Integer getIdEncounter() {
			return idEncounter;
		}

		public void setIdEncounter(Integer idEncounter) {
			this.idEncounter = idEncounter;
		}

		public Integer getIdStopEncounter() {
			return idStopEncounter;
		}

		public void setIdStopEncounter(Integer idStopEncounter) {
			this.idStopEncounter = idStopEncounter;
		}

		public Integer getExpiredStatus() {
			return expiredStatus;
		}

		public void setExpiredStatus(Integer expiredStatus) {
			this.expiredStatus = expiredStatus;
		}

		public String getExpiredDateSD() {
			return expiredDateSD;
		}

		public void setExpiredDateSD(String expiredDateSD) {
			this.expiredDateSD = expiredDateSD;
		}

		/**
		 * Estimates the renewal date from the treatment duration or the quantity and frequency,
		 * bounded by the end/stop date and by two years after the start date.
		 */
		public LocalDate getPresumedDateToRenew() {
			LocalDate ld = null;
			LocalDate start=null;
			LocalDate stop = null;
			LocalDate end = null;
			LocalDate realEnd = null;
			Integer nbJr = null;
			int nbRx =1;
			int qte = 0;
			if (this.getStartDate() != null) {
				start = LocalDate.fromTimeInMillisLOCAL(this.getStartDate());
			}
			// Without a start date nothing is estimated and null is returned.
			if (start != null) {
				LocalDate max2y = start.plusYear(2);
				if (this.getStopDate() != null) {
					stop = LocalDate.fromTimeInMillisLOCAL(this.getStopDate());
				}
				if (this.getEndDate() != null) {
					end = LocalDate.fromTimeInMillisLOCAL(this.getEndDate());
				}
				// realEnd is the earlier of the end and stop dates, or whichever of them is set.
				if (stop == null) {
					realEnd = end;
				} else if (end == null) {
					realEnd = stop;
				} else {
					if (end.before(stop)) {
						realEnd = end;
					} else {
						realEnd = stop;
					}
				}
				if (this.getTreatmentDuration() != null && this.getTreatmentDuration() > 0) {
					nbJr = this.getTreatmentDuration();
				}
				// rx counts renewals, so the number of fills is rx plus one: rx 2 gives 3 fills,
				// and quantity 30 then gives qte 90.
				if (this.getRx() != null && this.getRx() > 0) {
					nbRx = this.getRx()+1;
				}
				if (this.getQuantity() != null && this.getQuantity() > 0) {
					qte = this.getQuantity()*nbRx;
				}
				// Countable forms are those in XMyOrderableDrugForm.setFormatComptable; a null
				// format counts as not countable.
				boolean isComptable = this.getFormat()!= null && XMyOrderableDrugForm.setFormatComptable.contains(this.getFormat());
				// A positive treatment duration wins and covers every fill: 30 days with rx 2
				// gives start plus 90 days. Otherwise a form that is not countable gets two years.
				if (nbJr != null) {
					ld = start.plusDay(nbJr * nbRx);
				}
				else if (!isComptable) {
					ld = start.plusYear(2);
				}
				else {
					// For countable forms the duration is the total quantity divided by doses per
					// day (from the frequency text) times quantity per dose (from the posology
					// text), truncated: qte 30 with two doses a day of one unit gives 15 days.
					// Zero doses per day gives two years, and with no quantity or frequency the
					// estimate stays null.
					if (qte > 0 && this.getFrequency() != null && this.getFrequency()!=null ) {
						Double nbPerDay = RxUtil.findNPerDay(this.getFrequency(),false);
						double quantityText = RxUtil.getDoubleQuantityFromQuantityText(this.getPosology());
						if (nbPerDay.equals(0d)) {
							ld = start.plusYear(2);
						} else {
							int duree = (int)(qte / (nbPerDay * quantityText));
							ld = start.plusDay(duree);
						}
					}
				}

				// The estimate moves earlier to realEnd when that comes first, then never beyond
				// max2y: an estimate of start plus 400 days with a stop at start plus 100 days
				// gives the stop date.
				if (ld != null && realEnd != null && realEnd.before(ld)) ld = realEnd;
				if (ld !=null && ld.after(max2y)) ld = max2y;
				
			}
			return ld;
		}
		/**
		 * Copies the fields shared by prescriptions and devices into x and returns it; the
		 * subclass adds its product data and the modification status. The deleted flag is set when
		 * either the base status or the local flag says so.
		 */
		public XPrescription x(XPrescription x) {
			x.id = this.getId();
			x.idAnchor = this.getIdAnchor();
			x.isDeleted = isStatusDeleted() || Boolean.TRUE.equals(isDeleted());
			// Stub encounter carrying only the id and prescriber. It is attached only when
			// idEncounter is set, but it also serves as the stop encounter below when a stop date
			// is present without one.
			XBaseEncounter xBaseEncounter = new XBaseEncounter();
			xBaseEncounter.setId(this.getIdEncounter());
			xBaseEncounter.setProfessionnal(this.getIdProfessionnalAnchor());
			xBaseEncounter.setNeutral();
			if (this.getIdEncounter() != null) {
				x.encounter = xBaseEncounter;
			}
			if (this.getIdStopEncounter() != null) {
				XBaseEncounter xStopBaseEncounter = new XBaseEncounter();
				xStopBaseEncounter.setId(this.getIdStopEncounter());
				xStopBaseEncounter.setNeutral();
				x.stopEncounter = xStopBaseEncounter;
			}
			x.prevPrescriptionId = this.getIdPrevPrescription();
			// Null Boolean flags are sent as false.
			x.toReprescribe = Boolean.TRUE.equals(this.getToReprescribeB());
			x.treatmentDuration = this.getTreatmentDuration();
			x.quantity = this.getQuantity();
			// A null renewal count is sent as 0.
			x.rx = this.getRx() == null ? new Integer(0) : this.getRx();
			x.posology = this.getPosology();
			x.frequency =this.getFrequency();
			// Labels are cloned; a null set is sent as an empty one.
			x.encLabel=  this.getEncLabel() != null ? this.getEncLabel().clone() :   EnumSet.noneOf(XEncounterLabel.class);
			x.note = this.getNote();
			x.fromProfExterne = Boolean.TRUE.equals(this.getFromProfExterneB());
			// Dates are parsed from "yyyy-MM-dd" text; a parse failure is logged as severe and the
			// field on x is left as it was.
			if (StringUtils.isNotEmpty(this.getStartDateSD())) {
				try {
					LocalDate localDate = LocalDateFormat.parse(this.getStartDateSD().trim(),"yyyy-MM-dd");
					x.startDate = localDate;
				} catch (ParseException e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
			// A missing or unparseable start date becomes today.
			if (x.startDate == null )
				x.startDate = LocalDate.today();

			x.entryDate = this.entryDate;
			
			if (StringUtils.isNotEmpty(this.getEndDateSD())) {
				try {
					LocalDate localDate = LocalDateFormat.parse(this.getEndDateSD().trim(),"yyyy-MM-dd");
					x.endDate = localDate;
				} catch (ParseException e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
			
			
			if (StringUtils.isNotEmpty(this.getStopDateSD())) {
				try {
					LocalDate localDate = LocalDateFormat.parse(this.getStopDateSD().trim(),"yyyy-MM-dd");
					x.stopDate = localDate;
					if (x.stopEncounter == null) {
						x.stopEncounter = xBaseEncounter;
					}
				} catch (ParseException e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}

			x.dsqIt1 = this.getDsqIt1();
			x.dsqIt2 = this.getDsqIt2();
			x.dsqIt3 = this.getDsqIt3();
			x.dsqIt4 = this.getDsqIt4();
			x.dsqIt5 = this.getDsqIt5();
			// A null or zero DSQ status sends null; otherwise its label text is sent.
			x.dsqPrescriptionId = this.getDsqStatus()!=null && this.getDsqStatus() != 0 ? getDsqStatus(this.getDsqStatus()) : null;
			
			setTag();
			x.setTag(tag);
			return x;
		}
		
		/**
		 * Loads the shared fields from an XPrescription; the source's label set is dereferenced
		 * without a check.
		 */
		public void init(XPrescription x) {
			super.init(x);
			this.setId(x.getId());
			this.setIdAnchor(x.getIdAnchor());
			// Encounter id and prescriber come from the source's encounter when it has one.
			if (x.getEncounter() != null) {
				this.setIdEncounter(x.getEncounter().getId());
				this.setIdProfessionnalAnchor(x.getEncounter().getProfessionnal());
				if (this.getIdProfessionnalAnchor() != null) {
				}
			}
			if (x.getStopEncounter() != null) {
				this.setIdStopEncounter(x.getStopEncounter().getId());
			}
			this.setIdPrevPrescription(x.getPrevPrescriptionId());
			this.setTreatmentDuration(x.getTreatmentDuration());
			this.setQuantity(x.getQuantity());
			this.setRx(x.getRx());
			this.setPosology(x.getPosology());
			this.setFrequency(x.getFrequency());
			this.setEncLabel(x.getEncLabel().clone());
			// This replaces the cloned set assigned just above with a set rebuilt from the bitmask
			// of the source's labels.
			this.setEncLabelInt(EnumWithValues.toSet(x.getEncLabel()));
			this.setNote(x.getNote());
			// External origin is kept both as 1 or 0 and as a Boolean; null counts as false.
			this.setFromProfExterne(Boolean.TRUE.equals(x.getFromProfExterne()) ? new Integer(1) :new Integer(0));
			this.setFromProfExterneB(Boolean.TRUE.equals(x.getFromProfExterne()) );
			// Dates are stored as UTC milliseconds plus hyphenated text; an absent date leaves
			// both forms untouched.
			if (x.getStartDate() != null) {
				this.setStartDate(x.getStartDate().toTimeInMillisUTC());
				this.setStartDateSD(x.getStartDate().formatHyphen());
			}
			if (x.getEndDate() != null) {
				this.setEndDate(x.getEndDate().toTimeInMillisUTC());
				this.setEndDateSD(x.getEndDate().formatHyphen());
			}
			if (x.getStopDate() != null) {
				this.setStopDate(x.getStopDate().toTimeInMillisUTC());
				this.setStopDateSD(x.getStopDate().formatHyphen());
			}

			if (x.getEntryDate() != null) {
				this.setEntryDate(x.getEntryDate());
				// The entry date arrives as milliseconds, so its text goes through a Calendar.
				this.setEntryDateSD(DateUtil.calendarToFormatedStringDate(DateUtil.getCalendarFromLong(x.getEntryDate())));
			}
			this.setStopReason(x.getStopReason());
			this.setToReprescribeB(Boolean.TRUE.equals(x.getToReprescribe()));

			// Computed before the subclass has loaded its own fields, so getFormat() may not be
			// known yet; Prescription.init and Device.setDescriptionOfObject repeat this call.
			setExpiredDateAndStatus(this);
			this.setDsqIt1(x.getDsqIt1());
			this.setDsqIt2(x.getDsqIt2());
			this.setDsqIt3(x.getDsqIt3());
			this.setDsqIt4(x.getDsqIt4());
			this.setDsqIt5(x.getDsqIt5());
			this.deleted = x.getIsDeleted();
			// Appends to the existing list rather than replacing it.
			if (x.lstRxData != null)
				lstRxData.addAll(x.lstRxData);
		}
	}

	/**
	 * All - Devices
	 */
	public static final class Device extends DevicePrescription {
		

		private static final long	serialVersionUID	= 1L;




		//devices
		public static String[] fields = {"id","idAnchor","idDevice","version","idNextModificationEntry","idProfessionnalAnchor","entryDate","note","name","quantity",
				"posology","rx","startDate","stopDate","endDate","stopReason","dsqIt1","dsqIt2","dsqIt3","dsqIt4","dsqIt5","fromProfExterne","treatmentDuration",
				"toReprescribe","idPrevPrescription","idEncounter","idStopEncounter","deleted","dsqStatus","encLabelInt"};


		/**
		 * Id of the XDevice; x() sends the device as new when this is null.
		 */
		public  Integer idDevice;
		public String title = Messages.getString("FOURNITURES");


		public Device() {

		}
		public Device(XPrescription c) {
			this.convertc(c);
		}

		/**
		 * Five cells: entry date text, device name, posology, renewal text and note. rx 3 gives
		 * "Ren x 3", while null or 0 gives "NR". Also refreshes the expiry state and favourite
		 * hash, and sets baseDrugType to 3.
		 */
		@Override
		public void setDescriptionOfObject() {
			descr = new String[5];
			String ren = getRx()!=null && getRx()!=0?"Ren x "+getRx():"NR";
			descr[0] = this.entryDateSD;

			descr[1] = this.name;
			descr[2] = this.getPosology();
			descr[3] = ren;
			descr[4] = (note==null)?"":note; //notes
			this.setExpiredDateAndStatus(this);
			this.hash=this.getHashForFav();

			this.baseDrugType = new Integer(3);
		}

		/**
		 * Hashes a text summary of the fields that define a favourite; nulls become 0 or the empty
		 * string, except name and posology, which print as "null". Two devices with the same name,
		 * quantity, duration, renewals, posology, frequency and re-prescription flag get the same
		 * hash.
		 */
		@Override
		public int getHashForFav() {

			String h = String.format("FavDev [n=%s, qty=%s, dur=%s, rx=%s, pos=%s, frq=%s, tor=%s]",
					name,
					quantity==null?0:quantity,
						treatmentDuration==null?0:treatmentDuration,
							rx==null?0:rx,
								posology,
								frequency==null?"":frequency,
										Boolean.TRUE.equals(toReprescribeB)?1:0);

			return h.hashCode();
		}



		/**
		 * Devices have no drug form, so getPresumedDateToRenew treats them as not countable:
		 * without a treatment duration the estimate is two years after the start.
		 */
		@Override
		public Integer getFormat() {
			return null;
		}



		public Integer getIdDevice() {
			return idDevice;
		}
		public void setIdDevice(Integer idDevice) {
			this.idDevice = idDevice;
		}



		// ===========================================================================
		// converting ctox, xtoc

		@Override
		public <T> CEditableDataObject convertc(T type) {
			XPrescription x = XPrescription.class.cast(type);


			this.init(x);


			return this;
		}



		/**
		 * Device fields are filled only when the source has a device, and descr is built at that
		 * point.
		 */
		@Override
		public void init(XPrescription x) {
			super.init(x);

			if (x.getDevice()!=null) {
				this.setName(x.getDevice().getName());
				this.setIdDevice(x.getDevice().getId());

				this.setDescriptionOfObject();

				this.setBaseDrugType(new Integer(3));

			}

		}


		/**
		 * Builds a new XPrescription carrying an XDevice. Device and prescription are marked new
		 * when they have no id; otherwise the device is neutral and the prescription takes this
		 * row's status.
		 */
		public XPrescription x() {
			XPrescription x = new XPrescription();
			super.x(x);

			XDevice d = new XDevice();
			d.setId(this.getIdDevice());
			d.setName(this.getName());
			if (this.getIdDevice()==null) d.setNew();
			else d.setNeutral();


			x.setDevice(d);


			if (x.getId()==null) x.setNew();
			else x.setModificationStatus(ModificationStatus.from(modificationStatus));

			return x;
		}

		@Override
		public XPrescription convertx() {
			return x();
		}

	} //- Devices






	/**
	 * All - Prescription
	 *
	 */
	public static final class Prescription extends DevicePrescription {


		private static final long serialVersionUID = 1L;

		//prescriptions
		public static String fields[] = {"id","idAnchor","idStrength","version","idNextModificationEntry","idProfessionnalAnchor","entryDate","note",
				"name","baseDrugName","baseDrugType","quantity", "strength","route",
				"format","site","frequency","posology","rx","startDate","stopDate","endDate","stopReason","dsqIt1",
				"dsqIt2","dsqIt3","dsqIt4","dsqIt5","fromProfExterne","treatmentDuration","toReprescribe","idPrevPrescription","din",
				"dosageChange","idEncounter","idStopEncounter","severity","allergy", "deleted", "dsqStatus","encLabelInt"};


		public  Integer idStrength;
		public  Integer idDevice;
		public  String baseDrugName;
		public  String strength;
		public  Integer din;
		public  Integer route;
		public  String routeString;
		public  Integer format;
		public  String formatString;
		public  Integer site;
		public  String siteString;
		public  Integer dosageChange;
		public  String dosageChangeString;
		public  Integer severity;
		public  String severityString;
		public  Integer allergy;
		public  String allergyString;
		public  List<Prescription> lstInactiveRx;


		public Prescription() {

		}

		public Prescription(XPrescription c) {
			this.convertc(c);
		}


		public String title = "Prescriptions";

		/**
		 * Saved rows, with a non-null id, are equal when hash codes match; the hash is that of
		 * "Prescr" followed by the id's hash, so id 7 hashes "Prescr7". Unsaved rows use the
		 * base-class equality and hash.
		 */
		@Override
		public boolean equals(java.lang.Object obj) {
            boolean equals = false;
            if (obj instanceof Prescription) {
            	if (this.getId()==null) equals = super.equals(obj);
            	else equals = this.hashCode()==obj.hashCode();
			}

			return equals;
		}

		@Override
		public int hashCode() {
			int hashCode = 0;
        	if (this.getId()==null) hashCode=super.hashCode();
        	else hashCode=("Prescr"+ this.getId().hashCode()).hashCode();

			return hashCode;
		}



		/**
		 * Five cells: entry date text, product (with "[STOP] " in front when a stop date is set),
		 * sig, renewal text and note. The sig concatenates posology, form text and frequency, each
		 * followed by a space when not blank: "1", "co" and "BID" give "sig : 1 co BID ".
		 */
		@Override
		public void setDescriptionOfObject() {


			String poso = StringUtils.isNotBlank(this.posology)?this.posology+" ":"";
			String format = StringUtils.isNotBlank(this.formatString)?this.formatString+" ":"";
			String freq = StringUtils.isNotBlank(this.frequency)?this.frequency + " ":"";
			String sig = "sig : " + poso + format + freq ;
			String ren = (getRx()!=null && getRx()!=0)?"Ren x "+getRx():"NR";



			descr = new String[5];



			String stop = StringUtils.isNotEmpty(this.getStopDateSD())?"[STOP] ":"";
			// Drug name and format text come from CPrescriptionFormatter.
			String drugName = CPrescriptionFormatter.formatDrugNameWithBrackets(this);
			String drugFormat = CPrescriptionFormatter.format(this, CPrescriptionFormatter.ShowMedFileDetail.SUPERIEUR);
			descr[0] = this.entryDateSD; //date
			descr[1] = stop + drugName+ " " + drugFormat;
			descr[2] = sig; //sig
			descr[3] = ren; //ren
			descr[4] = (note==null)?"":note; //notes

			// The sig cell may gain extra lines joined with "<br>": the allergy text when allergy
			// is positive, then the stop reason.
			if (this.getAllergy()!=null && this.getAllergy()>0) {
				descr[2] += "<br>" + this.getAllergyS();
			}

			if (StringUtils.isNotEmpty(this.getStopReason())) {
				descr[2] += "<br>"+Messages.getString("RAISON_DARRET")+": " + this.getStopReason();
			}
			// Expiry and favourite hash are refreshed each time the row is rebuilt.
			this.setExpiredDateAndStatus(this);
			this.hash=this.getHashForFav();

		}

		/**
		 * Like Device.getHashForFav, with the DIN (or "d0"), route, form, site and strength added.
		 */
		@Override
		public int getHashForFav() {
			String h = String.format("FavRx [din=%s, n=%s, qty=%s, dur=%s, rte=%s, frm=%s, st=%s, rx=%s, pos=%s, str=%s, frq=%s, tor=%s]",
					din==null?"d0":din,
						name,
						quantity==null?0:quantity,
							treatmentDuration==null?0:treatmentDuration,
									route==null?0:route,
										format==null?0:format,
												site==null?0:site,
														rx==null?0:rx,
																posology,
																strength,
																frequency==null?"":frequency,
																		Boolean.TRUE.equals(toReprescribeB)?1:0);
			return h.hashCode();
		}




		public Integer getIdStrength() {
			return idStrength;
		}



		public void setIdStrength(Integer idStrength) {
			this.idStrength = idStrength;
		}



		public final String getBaseDrugName() {
			return baseDrugName;
		}


		public final void setBaseDrugName(String baseDrugName) {
			this.baseDrugName = baseDrugName;
		}


		public final String getStrength() {
			return strength;
		}


		public final void setStrength(String strength) {
			this.strength = strength;
		}


		public Integer getIdDevice() {
			return idDevice;
		}


		public void setIdDevice(Integer idDevice) {
			this.idDevice = idDevice;
		}







		public final Integer getRoute() {
			return route;
		}


		/**
		 * The display text is looked up before the id is stored; getRoute must return a value for
		 * this id, since toString is called on it.
		 */
		public final void setRoute(Integer route) {
			this.routeString = XMyRouteOfAdministration.getRoute(route).toString();
			this.route = route;

		}

		@Override
		public final Integer getFormat() {
			return format;
		}


		/**
		 * Same pattern for the drug form: text first, then the id.
		 */
		public final void setFormat(Integer format) {
            this.formatString = XMyOrderableDrugForm.getDrugForm(format).toString();
			this.format = format;
		}

		public String getRouteS() {
			return routeString;
		}

		public void setRouteS(String routeS) {
			this.routeString = routeS;
		}

		public Integer getSite() {
			return site;
		}

		/**
		 * Same pattern for the administration site.
		 */
		public void setSite(Integer site) {
			this.siteString = XMyHumanSubstanceAdministrationSite.getSite(site).toString();
			this.site = site;
		}

		public String getSiteS() {
			return siteString;
		}

		public void setSiteS(String siteS) {
			this.siteString = siteS;
		}

		public String getFormatS() {
			return formatString;
		}

		public void setFormatS(String formatS) {
			this.formatString = formatS;
		}

		public Integer getDin() {
			return din;
		}

		public void setDin(Integer din) {
			this.din = din;
		}



		public Integer getDosageChange() {
			return dosageChange;
		}



		/**
		 * Same pattern: display text from XChangeDose before storing the value.
		 */
		public void setDosageChange(Integer dosageChange) {
			this.dosageChangeString = XChangeDose.from(dosageChange).toString();
			this.dosageChange = dosageChange;
		}

		public String getDosageChangeS() {
			return dosageChangeString;
		}

		public void setDosageChangeS(String dosageChangeS) {
			this.dosageChangeString = dosageChangeS;
		}

		public Integer getSeverity() {
			return severity;
		}

		/**
		 * Same pattern with XAllergySeverity.
		 */
		public void setSeverity(Integer severity) {
			this.severityString = XAllergySeverity.from(severity).toString();
			this.severity = severity;
		}


		public String getSeverityS() {
			return severityString;
		}

		public void setSeverityS(String severityS) {
			this.severityString = severityS;
		}

		public Integer getAllergy() {
			return allergy;
		}


		/**
		 * Same pattern with XAllergyProbability.
		 */
		public void setAllergy(Integer allergy) {
			this.allergyString = XAllergyProbability.from(allergy).toString();
			this.allergy = allergy;
		}

		public String getAllergyS() {
			return allergyString;
		}

		public void setAllergyS(String allergyS) {
			this.allergyString = allergyS;
		}

		// ===========================================================================
		// converting ctox, xtoc

		@Override
		public <T> CEditableDataObject convertc(T type) {
			XPrescription x = XPrescription.class.cast(type);

			this.init(x);


			return this;
		}



		/**
		 * Fills the shared fields through DevicePrescription.x, then the drug-specific ones. The
		 * form comes from its id when set, otherwise from its text.
		 */
		public XPrescription x() {
			XPrescription x = new XPrescription();
			x(x);
			if (this.getDosageChange()!=null) x.dosageChange = XChangeDose.from(this.getDosageChange());

			if (this.getFormat()!=null) x.format = XMyOrderableDrugForm.getDrugForm(this.getFormat());
			else if (StringUtils.isNotBlank(getFormatS())) x.format = XMyOrderableDrugForm.getDrugForm(getFormatS());


			if (this.getRoute()!=null) x.route = XMyRouteOfAdministration.getRoute(this.getRoute());
			if (this.getSite()!=null) x.site = XMyHumanSubstanceAdministrationSite.getSite(this.getSite());
			// The strength is rebuilt from the flat fields; it is marked new without idStrength
			// and neutral otherwise. The DIN is set on both the strength and the prescription.
			XDrugStrength ds = new XDrugStrength();
			ds.setId(this.getIdStrength());
			ds.setStrength(this.getStrength());
			ds.setDin(this.getDin());
			x.setDin(this.getDin());
			ds.setName(this.getName());
			ds.setBaseName(this.getBaseDrugName());
			ds.setDrugType(XDrugType.from(this.getBaseDrugType()));
			if (this.getIdStrength()==null) ds.setNew();
			else ds.setNeutral();
			x.strength =ds;

			x.stopReason=getStopReason();

			if (this.allergy!=null) x.allergy = XAllergyProbability.from(this.allergy);
			if (this.severity!=null) x.severity = XAllergySeverity.from(this.severity);


			// A prescription without id is new; otherwise it takes this row's status through
			// ModificationStatus.from.
			if (x.getId()==null) x.setNew();
			else x.setModificationStatus(ModificationStatus.from(modificationStatus));
			return x;
		}

		/**
		 * Converts each element with x(), keeping the order.
		 */
		public static List<XPrescription> ctoxList(ArrayList<Prescription> c) {
			ArrayList<XPrescription> x = new ArrayList<XPrescription>();
			for(int i=0;i<c.size();i++) {
				x.add(c.get(i).x());
			}
			return x;
		}



		/**
		 * Loads the shared fields, then the drug data. Dosage change, form, route and site are set
		 * through their setters and then their text is replaced by the source's description. A
		 * device on the source sets baseDrugType to 3 and takes the device name.
		 */
		@Override
		public void init(XPrescription x) {
			super.init(x);
			// The dosage change is stored as its enum's ordinal.
			if (x.getDosageChange()!=null) {
				this.setDosageChange(x.getDosageChange().ordinal());
				this.setDosageChangeS(x.getDosageChange().toString());
			}
			if (x.getFormat()!=null) {
				this.setFormat(x.getFormat().getId());
				this.setFormatS(x.getFormat().description());
			}
			if (x.getRoute()!=null) {
				this.setRoute(x.getRoute().getId());
				this.setRouteS(x.getRoute().description());
			}
			if (x.getSite()!=null) {
				this.setSite(x.getSite().getId());
				this.setSiteS(x.getSite().description());
			}
			if (x.getStrength()!=null) {
				this.setIdStrength(x.getStrength().getId());
				this.setDin(x.getStrength().getDin());
				this.setBaseDrugName(x.getStrength().getBaseName());
				this.setName(x.getStrength().getName());
				this.setStrength(x.getStrength().getStrength());
				if (x.getStrength().getDrugType()!=null) this.setBaseDrugType(x.getStrength().getDrugType().getValue());
			}

			if (x.getDevice()!=null) {
				this.setIdDevice(x.getDevice().getId());
				this.setName(x.getDevice().getName());
				this.setBaseDrugType(new Integer(3));

			}
			if (x.getAllergy()!=null) {
				this.setAllergy(x.getAllergy().value);
			}
			if (x.getSeverity()!=null) {
				this.setSeverity(x.getSeverity().getValue());
			}
			// Repeated now that the form is known, so the countable-form rule applies; descr is
			// rebuilt last.
			this.setExpiredDateAndStatus(this);
			this.hash = this.getHashForFav();
			this.setDescriptionOfObject();
		}



		@Override
		public XPrescription convertx() {
			return x();
		}



	} //- Prescriptions


	/**
	 * All - Consultation
	 *
	 */
	public static final class Consult extends CEditableDataObject implements Serializable {

		private static final long	serialVersionUID	= 1L;

		/**
		 * Consultation request. Conversion is a no-op: convertc ignores its argument and convertx
		 * returns null, so Consult(XConsultationRequest) leaves every field unset.
		 */
		public static String[] fields = {"id","note", "idReferralProfessionnalAnchor", "destination","severity","speciality"};

		public Integer							id;
		public String							note;
		public Integer							idReferralProfessionnalAnchor;
		public String							destination;
		public Integer							severity;
		public Integer							speciality;


		public String title = "Demande(s) de consultation";
		public String[] descr;
		public String[] descrTitle = {"Date",DETAILS ,"Urgence","Note"};


		public Consult() {

		}

		public Consult(XConsultationRequest c) {
			this.convertc(c);
		}



		/**
		 * Four cells; the date cell is always empty. descr[1] is the destination followed by " - "
		 * and the speciality, and XConsultationSeverity.from(severity) must give a value since its
		 * toString is called.
		 */
		public void setDescriptionOfObject() {

			descr = new String[4];

			descr[0] = ""; //date


			String srcVirgule = StringUtils.isBlank(destination)?"":destination  + " - ";
			descr[1] = srcVirgule + ( this.speciality==null?"":XProfessionnalSpeciality.valueOf(this.speciality));

			descr[2] = XConsultationSeverity.from(this.severity).toString();

			descr[3] = this.note; //note

		}

		// ============================================================================================
		public final Integer getId() {
			return id;
		}

		public final void setId(Integer id) {
			this.id = id;
		}

		public final String getNote() {
			return note;
		}

		public final void setNote(String note) {
			this.note = note;
		}

		public final Integer getIdReferralProfessionnalAnchor() {
			return idReferralProfessionnalAnchor;
		}

		public final void setIdReferralProfessionnalAnchor(Integer idReferralProfessionnalAnchor) {
			this.idReferralProfessionnalAnchor = idReferralProfessionnalAnchor;
		}

		public final String getDestination() {
			return destination;
		}

		public final void setDestination(String destination) {
			this.destination = destination;
		}

		public final Integer getSeverity() {
			return severity;
		}

		public final void setSeverity(Integer severity) {
			this.severity = severity;
		}

		public final Integer getSpeciality() {
			return speciality;
		}

		public final void setSpeciality(Integer speciality) {
			this.speciality = speciality;
		}






		// ===========================================================================
		// converting ctox, xtoc

		@Override
		public <T> CEditableDataObject convertc(T type) {
			return this;
		}

		@Override
		public <T> T convertx() {


			return null;
		}


	} //- Consults
	
	/**
	 * Used by DevicePrescription.x to log date parse failures.
	 */
	private final static Logger logger = Logger.getLogger(CEncounter.class.getName());
	private static final long serialVersionUID = 189796544L;
	/**
	 * Localized header text reused in several descrTitle arrays.
	 */
	public static final String DETAILS = Messages.getString("DETAILS");

	/**
	 * Formats epoch milliseconds as "yyyy-MM-dd HH:mm" in the configured time zone and locale;
	 * null gives null. The vital-sign x() methods strip separators from this text and parse it
	 * back.
	 */
	public static String getStringDateTimeFromLong(Long l) {
		if (l == null) return null;
		return FastDateFormat.getInstance("yyyy-MM-dd HH:mm", TimeZoneProvider.getTimeZone(), LocaleProvider.getLocale()).format(new Date(l.longValue()));
	}
	
	public String className = CEncounter.class.getSimpleName();
	public int uid;
	
	private Integer id;
	private Integer idAnchor;
	/**
	 * Kryo's FieldSerializer is told these three fields are never null, so they need a value
	 * whenever the object is serialized with it.
	 */
	@FieldSerializer.NotNull private Integer idSite;
	@FieldSerializer.NotNull private Integer idProfAnchor;
	@FieldSerializer.NotNull private Integer idPatientAnchor;
	
	private Boolean isSigned;
	private Integer encounterType;
	private String encounterTypeS;
	private Long datetime;
	private String datetimeS;
	
	/**
	 * Copy of datetimeS kept by setDatetimeS.
	 */
	public String date;
		
	/**
	 * Patient held both as XPatient and as an untyped object; neither is set by init.
	 */
	private XPatient xpatient;
	private Object patient;

	/**
	 * Defaults to FALSE; nothing in this class changes it.
	 */
	public Boolean fromSearch = Boolean.FALSE;

	/**
	 * Serialized billing items waiting for map(); every String[] field below follows the same
	 * pattern with its matching list, map() expanding the array into the list and then setting the
	 * array to null.
	 */
	private String[] billings;
	private List<EncounterBilling> lstBilling;

	private String[] notes;
	private List<EncounterNote> lstNote;
	private String[] notesDate;

	private String[] raisons;
	private List<EncounterRaison> lstRaison;
	
	/**
	 * Serialized completion and revision markers; map() turns each into tbcObj and tbrObj.
	 */
	private String tbc;
	private EncounterToBeCompleted tbcObj;
	private String tbr;
	private EncounterToBeRevised tbrObj;

	public Integer removeSupervisor;

	private String[] familyHistoryObjArr;
	/**
	 * Single notes for each history section, expanded by map() when their array yields exactly one
	 * note.
	 */
	public EncounterNote familyHistoryObj;

	private String[] medicalHistoryObjArr;
	public EncounterNote medicalHistoryObj;

	private String[] socialHistoryObjArr; 
	public EncounterNote socialHistoryObj;

	private String[] ongoingConcernsObjArr; 
	public EncounterNote ongoingConcernsObj;

	private String[] otherMedicationsObjArr;
	public EncounterNote otherMedicationsObj;

	private Integer encounterLanguage;

	private String[] profs;
	private String[] allergies;
	private String[] intolerances;
	private String[] interventions;
	private String[] lifeHabits;
	private String[] prevents;
	private String[] rappels;
	private String[] docs;
	private String[] immunizations;
	private String[] bps;
	private String[] bts;
	private String[] fqs;
	private String[] mss;
	private String[] pes;
	private String[] prescriptions;
	private String[] devices;
	private String[] consults;
	private String[] custMeasures;
	private String[] dxsEnc;
	private String[] dxs;
	private String[] probs;
	
	private List<Profs> lstProf;
	private List<Allergies> lstAllergy;
	private List<Intolerances> lstIntolerance;
	private List<Interventions> lstIntervention;
	private List<LifeHabits> lstLifeHabit;
	private List<Prevents> lstPrevent;
	private List<Rappels> lstRappel;
	private List<Docs> lstDoc;
	private List<Immunizations> lstImmunization;
	private List<BloodPres> lstBloodPres;
	private List<BodyTemp> lstBodyTemp;
	private List<Freq> lstFreq;
	private List<Measurement> lstMeasurement;
	private List<PhysicalExam> lstPhysicalExam;
	private List<Prescription> lstPrescription;
	private List<Device> lstDevice;

	private List<Consult> lstConsult;
	
	private List<CustMeasure> lstCustMeasure;
	
	private List<DxEnc> lstDxEnc;
	private List<Dx> lstDx;
	private List<Prob> lstProb;
	
	
	
	/**
	 * Label bitmask sent by x(); it is set by init and by setEncLabelInt(List), but not by
	 * setEncLabelInt(Integer) or the add and remove methods, which only change encLabel.
	 */
	public Integer encLabelInt;
	public List<Integer> lstEncLabel;
	
	/**
	 * Appends a label value, creating the list on first use, and returns the list.
	 */
	public List<Integer> addToLstEncLabel(Integer label) {
		if (this.lstEncLabel == null) {
			this.lstEncLabel = new ArrayList<>();
		}
		this.lstEncLabel.add(label);
		return this.lstEncLabel;
	}
	/**
	 * ORs every value into encLabelInt: values 1 and 4 give 5. A null list gives 0.
	 */
	public void setEncLabelInt(List<Integer> lstInt) {
		this.encLabelInt = new Integer(0);
		if (lstInt != null)
			for (Integer i : lstInt) {
				this.encLabelInt |= i;
			}
	}
	

	/**
	 * Transient, so Java serialization skips it; encLabelInt carries the labels instead.
	 */
	public transient EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);
	
	public EnumSet<XEncounterLabel> getEncLabel() {
		return encLabel;
	}

	public void setEncLabel(EnumSet<XEncounterLabel> status) {
		this.encLabel = status;
	}

	public Integer getEncLabelInt() {
		return encLabel == null ? null : EnumWithValues.toSet(encLabel);
	}

	/**
	 * Rebuilds encLabel from a bitmask; null gives an empty set. The encLabelInt field is not
	 * changed.
	 */
	public void setEncLabelInt(Integer status) {
		if (status != null) {
			encLabel = EnumWithValues.fromSet(XEncounterLabel.class, status);
		} else {
			encLabel = EnumSet.noneOf(XEncounterLabel.class);
		}
	}
	
	public void removeXEncounterLabel(XEncounterLabel x) {
		this.encLabel.remove(x);
	}
	public void addXEncounterLabel(XEncounterLabel x) {
		this.encLabel.add(x);
	}
	
	public CEncounter() {
		super();
	}


	/**
	 * Builds from an XEncounter; the encounter is passed to the base constructor, then init copies
	 * the encounter fields.
	 */
	public CEncounter(XEncounter encounter) {
		super(encounter);
		init(encounter);
	}
	
	/**
	 * Builds from a modification request: the encounter itself, then each kind of record the
	 * request carries, each wrapped in its C type and added to the matching list.
	 */
	public CEncounter(XEncounterModificationRequest req) {		
		super(req.getEncounter());
		init(req.getEncounter());
		
		
		// Only dirty allergies are taken; the ALLERGY data type goes to the allergy list and every
		// other type to the intolerances.
		if (req.getAllergies() != null) {
			for (XAllergy c : req.getAllergies() ) {
				if (XAllergyType.ALLERGY.equals(c.getDataType())) {
					if (c.isDirty()) this.addToLst(new CEncounter.Allergies(c));
				} else {
					if (c.isDirty()) this.addToLst(new CEncounter.Intolerances(c));			
				}
			}
		}
		if (req.getRappels() != null) {
			for (XRappel c : req.getRappels() ) {
				this.addToLst(new CEncounter.Rappels(c));
			}
		}
		if (req.getImmunizations() != null) {
			for (XImmunization c : req.getImmunizations() ) {
				this.addToLst(new CEncounter.Immunizations(c));
			}
		}
		if (req.getInterventions() != null) {
			for (XIntervention c : req.getInterventions() ) {
				this.addToLst(new CEncounter.Interventions(c));
			}
		}
		if (req.getLifeHabits() != null) {
			for (XLifeHabit c : req.getLifeHabits() ) {
				this.addToLst(new CEncounter.LifeHabits(c));
			}
		}
		// A prescription with a strength becomes a Prescription, one with only a device becomes a
		// Device, and one with neither is skipped.
		if (req.getPrescriptions() != null) {
			for (XPrescription c : req.getPrescriptions() ) {
				if (c.getStrength() != null)
					this.addToLst(new CEncounter.Prescription(c));
				else if (c.getDevice() != null) {
					this.addToLst(new CEncounter.Device(c));
				}
			}
		}
		if (req.getPrevents() != null) {
			for (XPrevent c : req.getPrevents() ) {
				this.addToLst(new CEncounter.Prevents(c));
			}
		}
		if (req.getDiagnosticEncs() != null) {
			for (XDiagnosticEnc c : req.getDiagnosticEncs() ) {
				this.addToLst(new CEncounter.DxEnc(c));
			}
		}
		if (req.getDiagnostics() != null) {
			for (XDiagnostic c : req.getDiagnostics() ) {
				// Diagnostics flagged as problems go to the problem list; null or false flags go
				// to the diagnoses.
				if (Boolean.TRUE.equals(c.getIsProblem())) this.addToLst(new CEncounter.Prob(c));
				else this.addToLst(new CEncounter.Dx(c));
			}
		}
		// History notes are single objects, wrapped only when present, not list entries.
		if (req.familyHistoryObj != null) this.familyHistoryObj = new CEncounter.EncounterNote(req.familyHistoryObj);
		if (req.medicalHistoryObj != null) this.medicalHistoryObj = new CEncounter.EncounterNote(req.medicalHistoryObj);
		if (req.ongoingConcernsObj != null) this.ongoingConcernsObj = new CEncounter.EncounterNote(req.ongoingConcernsObj);
		if (req.otherMedicationsObj != null) this.otherMedicationsObj = new CEncounter.EncounterNote(req.otherMedicationsObj);
		if (req.socialHistoryObj != null) this.socialHistoryObj = new CEncounter.EncounterNote(req.socialHistoryObj);
		if (req.getDocuments() != null) {
			for (XDocuments c : req.getDocuments() ) {
				this.addToLst(new CEncounter.Docs(c));
			}
		}
		if (req.getBloodPressures() != null) {
			for (XBloodPressure c : req.getBloodPressures() ) {
				this.addToLst(new CEncounter.BloodPres(c));
			}
		}
		if (req.getBodyTemperatures() != null) {
			for (XBodyTemperature c : req.getBodyTemperatures() ) {
				this.addToLst(new CEncounter.BodyTemp(c));
			}
		}
		if (req.getFrequencies() != null) {
			for (XFrequency c : req.getFrequencies() ) {
				this.addToLst(new CEncounter.Freq(c));
			}
		}
		if (req.getMeasurements() != null) {
			for (XMeasurement c : req.getMeasurements() ) {
				this.addToLst(new CEncounter.Measurement(c));
			}
		}
		if (req.getPhysicalExaminations() != null) {
			for (XPhysicalExamination c : req.getPhysicalExaminations() ) {
				this.addToLst(new CEncounter.PhysicalExam(c));
			}
		}
		if (req.getBillings() != null) {
			for (XEncounterBilling c : req.getBillings() ) {
				this.addToLst(new CEncounter.EncounterBilling(c));
			}
		}
		if (req.getNotes() != null) {
			for (XEncounterNote c : req.getNotes() ) {
				this.addToLst(new CEncounter.EncounterNote(c));
			}
		}
		if (req.getConsultations() != null) {
			for (XConsultationRequest c : req.getConsultations() ) {
				this.addToLst(new CEncounter.Consult(c));
			}
		}
		if (req.getCustomMeasures() != null) {
			for (XCustomMeasure c : req.getCustomMeasures() ) {
				this.addToLst(new CEncounter.CustMeasure(c));
			}
		}
		
		if (req.getRaisons() != null) {
			for (XEncounterRaison c : req.getRaisons() ) {
				this.addToLst(new CEncounter.EncounterRaison(c));
			}
		}
		// Completion and revision markers are wrapped when present.
		if ( req.encounterToBeCompleted != null) this.setTbcObj(new EncounterToBeCompleted(req.encounterToBeCompleted));
		if ( req.encounterToBeRevised != null) this.setTbrObj(new EncounterToBeRevised(req.encounterToBeRevised));

	}

	/**
	 * Adds one record, creating the list on first use; the other addToLst overloads follow the
	 * same pattern, some of them also returning the list.
	 */
	public void addToLst(EncounterRaison item) {
		if (this.lstRaison == null) this.lstRaison = new ArrayList<CEncounter.EncounterRaison>();
		this.lstRaison.add(item);
		
	}
	public void addToLst(Allergies item) {
		if (this.lstAllergy == null) this.lstAllergy = new ArrayList<CEncounter.Allergies>();
		this.lstAllergy.add(item);
	}
	public void addToLst(Intolerances item) {
		if (this.lstIntolerance == null) this.lstIntolerance = new ArrayList<CEncounter.Intolerances>();
		this.lstIntolerance.add(item);
	}
	public void addToLst(Interventions item) {
		if (this.lstIntervention == null) this.lstIntervention = new ArrayList<CEncounter.Interventions>();
		this.lstIntervention.add(item);
	}
	public void addToLst(LifeHabits item) {
		if (this.lstLifeHabit == null) this.lstLifeHabit = new ArrayList<CEncounter.LifeHabits>();
		this.lstLifeHabit.add(item);
	}
	public void addToLst(Prevents item) {
		if (this.lstPrevent == null) this.lstPrevent = new ArrayList<CEncounter.Prevents>();
		this.lstPrevent.add(item);
	}
	public void addToLst(Rappels item) {
		if (this.lstRappel == null) this.lstRappel = new ArrayList<CEncounter.Rappels>();
		this.lstRappel.add(item);
	}
	public void addToLst(Immunizations item) {
		if (this.lstImmunization == null) this.lstImmunization = new ArrayList<CEncounter.Immunizations>();
		this.lstImmunization.add(item);
	}
	public void addToLst(Prescription item) {
		if (this.lstPrescription == null) this.lstPrescription = new ArrayList<CEncounter.Prescription>();
		this.lstPrescription.add(item);
	}
	public void addToLst(DxEnc item) {
		if (this.lstDxEnc == null) this.lstDxEnc = new ArrayList<CEncounter.DxEnc>();
		this.lstDxEnc.add(item);
	}
	public void addToLst(Dx item) {
		if (this.lstDx == null) this.lstDx = new ArrayList<CEncounter.Dx>();
		this.lstDx.add(item);
	}
	public void addToLst(Prob item) {
		if (this.lstProb == null) this.lstProb = new ArrayList<CEncounter.Prob>();
		this.lstProb.add(item);
	}
	

	
	public void setEncounterLanguage(Integer integer) {
		this.encounterLanguage = integer;
	}
	
	public Integer getEncounterLanguage() {
		return encounterLanguage;
	}
	
	public void setIdPatientAnchor(Integer integer) {
		this.idPatientAnchor = integer;
	}
	public Integer getIdPatientAnchor() {
		return idPatientAnchor;
	}
	
	public Integer getIdAnchor() {
		return idAnchor;
	}


	public void setIdAnchor(Integer idAnchor) {
		this.idAnchor = idAnchor;
	}


	public Integer getId() {
		return id;
	}


	public void setId(Integer id) {
		this.id = id;
	}






	/**
	 * The professional's id is stored in idProfAnchor.
	 */
	public Integer getProfessionnal() {
		return idProfAnchor;
	}


	public void setProfessionnal(Integer professionnal) {
		this.idProfAnchor = professionnal;
	}




	public Boolean getIsSigned() {
		return isSigned;
	}


	public void setIsSigned(Boolean isSigned) {
		this.isSigned = isSigned;
	}


	public Integer getEncounterType() {
		return encounterType;
	}


	/**
	 * Also refreshes the display text; an unknown type gives the empty string.
	 */
	public void setEncounterType(Integer encounterType) {
		this.encounterType = encounterType;
		XEncounterType type = XEncounterType.from(encounterType);
		this.encounterTypeS = type == null? "" : type.toString();
	}


	public String getEncounterTypeS() {
		return encounterTypeS;
	}


	public void setEncounterTypeS(String encounterTypeS) {
		this.encounterTypeS = encounterTypeS;
	}





	public Long getDatetime() {
		return datetime;
	}


	public void setDatetime(Long datetime) {
		this.datetime = datetime;
	}


	public String getDatetimeS() {
		return datetimeS;
	}


	/**
	 * Also copies the text into the public date field.
	 */
	public void setDatetimeS(String datetimeS) {
		this.datetimeS = datetimeS;
		this.date = this.datetimeS;
	}


	public String[] getBillings() {
		return billings;
	}


	public void setBillings(String[] billings) {
		this.billings = billings;
	}


	public List<EncounterBilling> getLstBilling() {
		return lstBilling;
	}


	public void setLstBilling(List<EncounterBilling> lstBilling) {
		this.lstBilling = lstBilling;
	}


	public String[] getNotes() {
		return notes;
	}


	public void setNotes(String[] notes) {
		this.notes = notes;
	}


	public List<EncounterNote> getLstNote() {
		return lstNote;
	}


	public void setLstNote(List<EncounterNote> lstNote) {
		this.lstNote = lstNote;
	}


	public String[] getNotesDate() {
		return notesDate;
	}


	public void setNotesDate(String[] notesDate) {
		this.notesDate = notesDate;
	}


	public String[] getRaisons() {
		return raisons;
	}


	public void setRaisons(String[] raisons) {
		this.raisons = raisons;
	}


	public List<EncounterRaison> getLstRaison() {
		return lstRaison;
	}


	public void setLstRaison(List<EncounterRaison> lstRaison) {
		this.lstRaison = lstRaison;
	}


	public String getTbc() {
		return this.tbc;
	}


	public void setTbc(String tbs) {
		this.tbc = tbs;
	}
	public EncounterToBeCompleted getTbcObj() {
		return this.tbcObj;
	}


	public void setTbcObj(EncounterToBeCompleted tbcO) {
		this.tbcObj = tbcO;
	}


	public String getTbr() {
		return this.tbr;
	}


	public void setTbr(String tbs) {
		this.tbr = tbs;
	}
	public EncounterToBeRevised getTbrObj() {
		return this.tbrObj;
	}


	public void setTbrObj(EncounterToBeRevised tbrO) {
		this.tbrObj = tbrO;
	}

	public String[] getSocialHistoryObjArr() {
		return socialHistoryObjArr;
	}


	public void setSocialHistoryObjArr(String[] socialHistoryObjArr) {
		this.socialHistoryObjArr = socialHistoryObjArr;
	}


	public String[] getFamilyHistoryObjArr() {
		return familyHistoryObjArr;
	}


	public void setFamilyHistoryObjArr(String[] familyHistoryObjArr) {
		this.familyHistoryObjArr = familyHistoryObjArr;
	}


	public String[] getMedicalHistoryObjArr() {
		return medicalHistoryObjArr;
	}


	public void setMedicalHistoryObjArr(String[] medicalHistoryObjArr) {
		this.medicalHistoryObjArr = medicalHistoryObjArr;
	}


	public String[] getOngoingConcernsObjArr() {
		return ongoingConcernsObjArr;
	}


	public void setOngoingConcernsObjArr(String[] ongoingConcernsObjArr) {
		this.ongoingConcernsObjArr = ongoingConcernsObjArr;
	}


	public String[] getOtherMedicationsObjArr() {
		return otherMedicationsObjArr;
	}


	public void setOtherMedicationsObjArr(String[] otherMedicationsObjArr) {
		this.otherMedicationsObjArr = otherMedicationsObjArr;
	}


	/**
	 * With an id, combines "CEncounter", id and idAnchor with the usual 31 multiplier, so two
	 * encounters with the same id and idAnchor hash alike. Without an id the identity hash is
	 * used, so the hash changes once an id is assigned.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		if (this.id != null) {
			result = prime * result + "CEncounter".hashCode();
			result = prime * result + (this.id == null ? 0 : this.id.hashCode());
			result = prime * result + (this.idAnchor == null ? 0 : this.idAnchor.hashCode());
		} else {
			result = System.identityHashCode(this);
		}
		return result;
	}

	/**
	 * Equality compares hash codes only, which follow id and idAnchor for saved encounters and
	 * identity otherwise.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if ( ! (obj  instanceof CEncounter ))
			return false;
			CEncounter other = (CEncounter)obj;
		return other.hashCode() == this.hashCode();
	}


	
	
	/**
	 * The site id is stored in idSite.
	 */
	public Integer getSite() {
		return idSite;
	}


	public void setSite(Integer site) {
		this.idSite = site;
	}
	@Override
	public String toString() {
		return super.toString();
	}


	public String[] getProfs() {
		return profs;
	}


	public void setProfs(String[] profs) {
		this.profs = profs;
	}


	public String[] getAllergies() {
		return allergies;
	}


	public void setAllergies(String[] allergies) {
		this.allergies = allergies;
	}


	public String[] getIntolerances() {
		return intolerances;
	}


	public void setIntolerances(String[] intolerances) {
		this.intolerances = intolerances;
	}


	public String[] getInterventions() {
		return interventions;
	}


	public void setInterventions(String[] interventions) {
		this.interventions = interventions;
	}


	public String[] getLifeHabits() {
		return lifeHabits;
	}


	public void setLifeHabits(String[] lifeHabits) {
		this.lifeHabits = lifeHabits;
	}


	public String[] getPrevents() {
		return prevents;
	}


	public void setPrevents(String[] prevents) {
		this.prevents = prevents;
	}


	public String[] getRappels() {
		return rappels;
	}


	public void setRappels(String[] rappels) {
		this.rappels = rappels;
	}


	public String[] getDocs() {
		return docs;
	}


	public void setDocs(String[] docs) {
		this.docs = docs;
	}


	public String[] getImmunizations() {
		return immunizations;
	}


	public void setImmunizations(String[] immunizations) {
		this.immunizations = immunizations;
	}


	public String[] getBps() {
		return bps;
	}


	public void setBps(String[] bps) {
		this.bps = bps;
	}


	public String[] getBts() {
		return bts;
	}


	public void setBts(String[] bts) {
		this.bts = bts;
	}


	public String[] getFqs() {
		return fqs;
	}


	public void setFqs(String[] fqs) {
		this.fqs = fqs;
	}


	public String[] getMss() {
		return mss;
	}


	public void setMss(String[] mss) {
		this.mss = mss;
	}


	public String[] getPes() {
		return pes;
	}


	public void setPes(String[] pes) {
		this.pes = pes;
	}


	public String[] getPrescriptions() {
		return prescriptions;
	}
	public String[] getDevices() {
		return devices;
	}


	public void setDevices(String[] devices) {
		this.devices = devices;
	}


	public void setPrescriptions(String[] prescriptions) {
		this.prescriptions = prescriptions;
	}


	public String[] getConsults() {
		return consults;
	}


	public void setConsults(String[] consults) {
		this.consults = consults;
	}


	public String[] getCustMeasures() {
		return custMeasures;
	}


	public void setCustMeasures(String[] custMeasures) {
		this.custMeasures = custMeasures;
	}


	public String[] getDxsEnc() {
		return dxsEnc;
	}


	public void setDxsEnc(String[] dxsEnc) {
		this.dxsEnc = dxsEnc;
	}


	public String[] getDxs() {
		return dxs;
	}


	public void setDxs(String[] dxs) {
		this.dxs = dxs;
	}


	public String[] getProbs() {
		return probs;
	}


	public void setProbs(String[] probs) {
		this.probs = probs;
	}


	public List<Profs> getLstProf() {
		return lstProf;
	}


	public void setLstProf(List<Profs> lstProf) {
		this.lstProf = lstProf;
	}


	public List<Allergies> getLstAllergy() {
		return lstAllergy;
	}


	public void setLstAllergy(List<Allergies> lstAllergy) {
		this.lstAllergy = lstAllergy;
	}


	public List<Intolerances> getLstIntolerance() {
		return lstIntolerance;
	}


	public void setLstIntolerance(List<Intolerances> lstIntolerance) {
		this.lstIntolerance = lstIntolerance;
	}


	public List<Interventions> getLstIntervention() {
		return lstIntervention;
	}


	public void setLstIntervention(List<Interventions> lstIntervention) {
		this.lstIntervention = lstIntervention;
	}


	public List<LifeHabits> getLstLifeHabit() {
		return lstLifeHabit;
	}


	public void setLstLifeHabit(List<LifeHabits> lstLifeHabit) {
		this.lstLifeHabit = lstLifeHabit;
	}


	public List<Prevents> getLstPrevent() {
		return lstPrevent;
	}


	public void setLstPrevent(List<Prevents> lstPrevent) {
		this.lstPrevent = lstPrevent;
	}


	public List<Rappels> getLstRappel() {
		return lstRappel;
	}


	public void setLstRappel(List<Rappels> lstRappel) {
		this.lstRappel = lstRappel;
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
     * Adds a device, creating the list on first use.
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
    public XPatient getXPatient() {
        return xpatient;
    }
    public void setXPatient( final XPatient patient) {
        this.xpatient = patient;
    }
    public java.lang.Object getPatient() {
        return patient;
    }
    public void setPatient( final java.lang.Object patient) {
        this.patient = patient;
    }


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

	// Expands the serialized string arrays into typed lists and resolves professional names.
	public void map(final CEncounterMapArg arg) {
		// Each section below runs only when its array is non-empty: it sizes a new list to the
		// array, lets GenericDataMapping fill it from the strings, sets the list to null when
		// nothing came out, and clears the array so a second call does not parse it again.
		// Sections that resolve professional names need arg.profNameResolver.
		GenericDataMapping gdm = new GenericDataMapping();

		// Display text of the encounter time, also copied into date.
		setDatetimeS(getStringDateTimeFromLong(getDatetime()));

		if (getProfs() != null && getProfs().length > 0) {
			setLstProf(new ArrayList<Profs>(getProfs().length));
			gdm.setList(getLstProf(), Profs.class, null, getProfs());
			for(final Profs prof: getLstProf()) {
				if (prof.idProfessionnalAnchor != null) prof.setProfNom(arg.profNameResolver.get(prof.idProfessionnalAnchor));
			}
			// Professionals are sorted by entry date text in ascending order, and every row needs
			// non-null entryDateS. Unlike the list sections below, an empty result list is kept
			// rather than set to null.
			Collections.sort(getLstProf(), new Comparator<Profs>() {

				@Override
				public int compare(final Profs o1, final Profs o2) {
					return o1.entryDateS.compareTo(o2.entryDateS);
				}
			});
			setProfs(null);
		}

		if (getRaisons() != null && getRaisons().length > 0) {
			setLstRaison(new ArrayList<EncounterRaison>(getRaisons().length));
			gdm.setList(getLstRaison(), EncounterRaison.class, null, getRaisons());
			if (getLstRaison().size() == 0) {
				setLstRaison(null);
			}
			setRaisons(null);
		}

		// The completion marker is a single string parsed into a one-element list; it is taken
		// only when exactly one object comes out.
		if (StringUtils.isNotBlank(getTbc())) {
			List<EncounterToBeCompleted> lst = new ArrayList<EncounterToBeCompleted>(1);
			gdm.setList(lst, EncounterToBeCompleted.class, null, new String[] {getTbc()});
			if(lst.size() == 1) {
				setTbcObj(lst.get(0));
			}
			setTbc(null);
		}
		
		// Same for the revision marker, whose supervisor's name is resolved first.
		if (StringUtils.isNotBlank(getTbr())) {
			List<EncounterToBeRevised> lst = new ArrayList<EncounterToBeRevised>(1);
			gdm.setList(lst, EncounterToBeRevised.class, null, new String[] {getTbr()});
			for (final EncounterToBeRevised en: lst) {
				if (en.getSupervisor() != null) en.setSupervisorName(arg.profNameResolver.get(en.getSupervisor()));
			}
			if(lst.size() == 1) {
				setTbrObj(lst.get(0));
			}
			setTbr(null);
		}

		if (getBillings() != null && getBillings().length > 0) {
			setLstBilling(new ArrayList<EncounterBilling>(getBillings().length));
			gdm.setList(getLstBilling(), EncounterBilling.class, null, getBillings());
			if (getLstBilling().size() == 0) {
				setLstBilling(null);
			}
			setBillings(null);
		}

		if (getNotes() != null && getNotes().length > 0) {
			setLstNote(new ArrayList<EncounterNote>(getNotes().length));
			gdm.setList(getLstNote(), EncounterNote.class, null, getNotes());
			// Note authors are resolved after parsing, which rebuilds each note's descr.
			for (final EncounterNote en: getLstNote()) if (en.idProfessionnalAnchor != null) en.setProfNom(arg.profNameResolver.get(en.idProfessionnalAnchor));
			if (getLstNote().size() == 0) {
				setLstNote(null);
			}
			setNotes(null);
		}

		if (getAllergies() != null && getAllergies().length > 0) {
			setLstAllergy(new ArrayList<Allergies>(getAllergies().length));
			gdm.setList(getLstAllergy(), Allergies.class, null, getAllergies());
			if (getLstAllergy().size() == 0) {
				setLstAllergy(null);
			}
			setAllergies(null);
		}

		if (getIntolerances() != null && getIntolerances().length > 0) {
			setLstIntolerance(new ArrayList<Intolerances>(getIntolerances().length));
			gdm.setList(getLstIntolerance(), Intolerances.class, null, getIntolerances());
			if (getLstIntolerance().size() == 0) {
				setLstIntolerance(null);
			}
			setIntolerances(null);
		}

		if (getInterventions() != null && getInterventions().length > 0) {
			setLstIntervention(new ArrayList<Interventions>(getInterventions().length));
			gdm.setList(getLstIntervention(), Interventions.class, null, getInterventions());
			if (getLstIntervention().size() == 0) {
				setLstIntervention(null);
			}
			setInterventions(null);
		}

		if (getLifeHabits() != null && getLifeHabits().length > 0) {
			setLstLifeHabit(new ArrayList<LifeHabits>(getLifeHabits().length));
			gdm.setList(getLstLifeHabit(), LifeHabits.class, null, getLifeHabits());
			if (getLstLifeHabit().size() == 0) {
				setLstLifeHabit(null);
			}
			setLifeHabits(null);
		}

		if (getPrevents() != null && getPrevents().length > 0) {
			setLstPrevent(new ArrayList<Prevents>(getPrevents().length));
			gdm.setList(getLstPrevent(), Prevents.class, null, getPrevents());
			if (getLstPrevent().size() == 0) {
				setLstPrevent(null);
			}
			setPrevents(null);
		}

		if (getRappels() != null && getRappels().length > 0) {
			setLstRappel(new ArrayList<Rappels>(getRappels().length));
			gdm.setList(getLstRappel(), Rappels.class, null, getRappels());
			if (getLstRappel().size() == 0) {
				setLstRappel(null);
			}
			setRappels(null);
		}

		if (getDocs() != null && getDocs().length > 0) {
			setLstDoc(new ArrayList<Docs>(getDocs().length));
			gdm.setList(getLstDoc(), Docs.class, null, getDocs());
			if (getLstDoc().size() == 0) {
				setLstDoc(null);
			}
			setDocs(null);
		}

		if (getImmunizations() != null && getImmunizations().length > 0) {
			setLstImmunization(new ArrayList<Immunizations>(getImmunizations().length));
			gdm.setList(getLstImmunization(), Immunizations.class, null, getImmunizations());
			if (getLstImmunization().size() == 0) {
				setLstImmunization(null);
			}
			setImmunizations(null);
		}
		
		if (getBps() != null && getBps().length > 0) {
			setLstBloodPres(new ArrayList<BloodPres>(getBps().length));
			gdm.setList(getLstBloodPres(), BloodPres.class, null, getBps());
			if (getLstBloodPres().size() == 0) {
				setLstBloodPres(null);
			}
			setBps(null);
		}

		if (getBts() != null && getBts().length > 0) {
			setLstBodyTemp(new ArrayList<BodyTemp>(getBts().length));
			gdm.setList(getLstBodyTemp(), BodyTemp.class, null, getBts());
			if (getLstBodyTemp().size() == 0) {
				setLstBodyTemp(null);
			}
			setBts(null);
		}

		if (getFqs() != null && getFqs().length > 0) {
			setLstFreq(new ArrayList<Freq>(getFqs().length));
			gdm.setList(getLstFreq(), Freq.class, null, getFqs());
			if (getLstFreq().size() == 0) {
				setLstFreq(null);
			}
			setFqs(null);
		}

		if (getMss() != null && getMss().length > 0) {
			setLstMeasurement(new ArrayList<Measurement>(getMss().length));
			gdm.setList(getLstMeasurement(), Measurement.class, null, getMss());
			if (getLstMeasurement().size() == 0) {
				setLstMeasurement(null);
			}
			setMss(null);
		}

		if (getPes() != null && getPes().length > 0) {
			setLstPhysicalExam(new ArrayList<PhysicalExam>(getPes().length));
			gdm.setList(getLstPhysicalExam(), PhysicalExam.class, null, getPes());
			if (getLstPhysicalExam().size() == 0) {
				setLstPhysicalExam(null);
			}
			setPes(null);
		}

		if (getNotes() != null && getNotes().length > 0) {
			setLstNote(new ArrayList<EncounterNote>(getNotes().length));
			gdm.setList(getLstNote(), EncounterNote.class, null, getNotes());
			if (getLstNote().size() == 0) {
				setLstNote(null);
			}
			setNotes(null);
		}

		if (getPrescriptions() != null && getPrescriptions().length > 0) {
			setLstPrescription(new ArrayList<Prescription>(getPrescriptions().length));
			gdm.setList(getLstPrescription(), Prescription.class, null, getPrescriptions());
			// Prescriber names are resolved, which rebuilds each row's descr.
			for (final Prescription prescr: getLstPrescription()) {
				if (prescr.idProfessionnalAnchor != null) prescr.setProfNom(arg.profNameResolver.get(prescr.idProfessionnalAnchor));
			}
			if (getLstPrescription().size() == 0) {
				setLstPrescription(null);
			}
			setPrescriptions(null);
		}

		if (getDevices() != null && getDevices().length > 0) {
			setLstDevice(new ArrayList<Device>(getDevices().length));
			gdm.setList(getLstDevice(), Device.class, null, getDevices());
			// Same name resolution for devices.
			for (final Device prescr: getLstDevice()) {
				if (prescr.idProfessionnalAnchor != null) prescr.setProfNom(arg.profNameResolver.get(prescr.idProfessionnalAnchor));
			}
			if (getLstDevice().size() == 0) {
				setLstDevice(null);
			}
			setDevices(null);
		}

		if (getConsults() != null && getConsults().length > 0) {
			setLstConsult(new ArrayList<Consult>(getConsults().length));
			gdm.setList(getLstConsult(), Consult.class, null, getConsults());
			if (getLstConsult().size() == 0) {
				setLstConsult(null);
			}
			setConsults(null);
		}

		if (getCustMeasures() != null && getCustMeasures().length > 0) {
			setLstCustMeasure(new ArrayList<CustMeasure>(getCustMeasures().length));
			gdm.setList(getLstCustMeasure(), CustMeasure.class, null, getCustMeasures());
			if (getLstCustMeasure().size() == 0) {
				setLstCustMeasure(null);
			}
			setCustMeasures(null);
		}
		
		if (getDxsEnc() != null && getDxsEnc().length > 0) {
			setLstDxEnc(new ArrayList<DxEnc>(getDxsEnc().length));
			gdm.setList(getLstDxEnc(), DxEnc.class, null, getDxsEnc());
			if (getLstDxEnc().size() == 0) {
				setLstDxEnc(null);
			}
			setDxsEnc(null);
		}

		if (getDxs() != null && getDxs().length > 0) {
			setLstDx(new ArrayList<Dx>(getDxs().length));
			gdm.setList(getLstDx(), Dx.class, null, getDxs());
			if (getLstDx().size() == 0) {
				setLstDx(null);
			}
			setDxs(null);
		}

		if (getProbs() != null && getProbs().length > 0) {
			setLstProb(new ArrayList<Prob>(getProbs().length));
			gdm.setList(getLstProb(), Prob.class, null, getProbs());
			if (getLstProb().size() == 0) {
				setLstProb(null);
			}
			setProbs(null);
		}

		// Each history section holds at most one note; it is taken only when parsing gives exactly
		// one, and its author is then resolved.
		if (getMedicalHistoryObjArr() != null && getMedicalHistoryObjArr().length > 0) {
			List<EncounterNote> lst = new ArrayList<EncounterNote>();
			gdm.setList(lst, EncounterNote.class, null, getMedicalHistoryObjArr());
			if(lst.size() == 1) {
				medicalHistoryObj = lst.get(0);
				if (medicalHistoryObj.idProfessionnalAnchor != null) medicalHistoryObj.setProfNom(arg.profNameResolver.get(medicalHistoryObj.idProfessionnalAnchor));
			}
			setMedicalHistoryObjArr(null);
		}

		if (getSocialHistoryObjArr() != null && getSocialHistoryObjArr().length > 0) {
			List<EncounterNote> lst = new ArrayList<EncounterNote>();
			gdm.setList(lst, EncounterNote.class, null, getSocialHistoryObjArr());
			if(lst.size() == 1) {
				socialHistoryObj = lst.get(0);
				if (socialHistoryObj.idProfessionnalAnchor != null) socialHistoryObj.setProfNom(arg.profNameResolver.get(socialHistoryObj.idProfessionnalAnchor));
			}
			setSocialHistoryObjArr(null);
		}
		
		if (getFamilyHistoryObjArr() != null && getFamilyHistoryObjArr().length > 0) {
			List<EncounterNote> lst = new ArrayList<EncounterNote>();
			gdm.setList(lst, EncounterNote.class, null, getFamilyHistoryObjArr());
			if(lst.size() == 1) {
				familyHistoryObj = lst.get(0);
				if (familyHistoryObj.idProfessionnalAnchor != null) familyHistoryObj.setProfNom(arg.profNameResolver.get(familyHistoryObj.idProfessionnalAnchor));
			}
			setFamilyHistoryObjArr(null);
		}
		
		if (getOtherMedicationsObjArr() != null && getOtherMedicationsObjArr().length > 0) {
			List<EncounterNote> lst = new ArrayList<EncounterNote>();
			gdm.setList(lst, EncounterNote.class, null, getOtherMedicationsObjArr());
			if(lst.size() == 1) {
				otherMedicationsObj = lst.get(0);
				if (otherMedicationsObj.idProfessionnalAnchor != null) otherMedicationsObj.setProfNom(arg.profNameResolver.get(otherMedicationsObj.idProfessionnalAnchor));
			}
			setOtherMedicationsObjArr(null);
		}
		
		if (getOngoingConcernsObjArr() != null && getOngoingConcernsObjArr().length > 0) {
			List<EncounterNote> lst = new ArrayList<EncounterNote>();
			gdm.setList(lst, EncounterNote.class, null, getOngoingConcernsObjArr());
			if(lst.size() == 1) {
				ongoingConcernsObj = lst.get(0);
				if (ongoingConcernsObj.idProfessionnalAnchor != null) ongoingConcernsObj.setProfNom(arg.profNameResolver.get(ongoingConcernsObj.idProfessionnalAnchor));
			}
			setOngoingConcernsObjArr(null);
		}
	}
	
	/**
	 * Copies the encounter fields; a missing encounter type becomes NO_RAISON. Both encLabelInt
	 * and encLabel are set from the source's labels, so the two forms agree after init; the
	 * source's label set must be non-null.
	 */
	public void init(final XEncounter enc) {
		super.init(enc);
		className = CEncounter.class.getSimpleName();
		setId(enc.getId());
		setIdAnchor(enc.getIdAnchor());
		setSite(enc.getSite());
		setProfessionnal(enc.getProfessionnal());
		setIdPatientAnchor(enc.idPatient);
		setEncounterType(enc.getEncounterType() == null ? XEncounterType.NO_RAISON.getValue() : enc.getEncounterType().getValue());
		setDatetime(enc.getDatetime());
		this.encLabelInt = EnumWithValues.toSet(enc.getEncLabel());
		setEncLabel(enc.getEncLabel().clone());
	}
	
	/**
	 * Null-safe factory: null gives null.
	 */
	public static CEncounter c(XEncounter x) {
		return x == null ? null : new CEncounter(x);
	}
	
	@Override
	public <T> CEditableDataObject convertc(T type) {
		XEncounter x = XEncounter.class.cast(type);
		init(x);
	  return this;
	}

	/**
	 * Builds a new XEncounter; labels are rebuilt from encLabelInt, so changes made only to
	 * encLabel are not sent, and a missing type becomes NO_RAISON.
	 */
	public XEncounter x() {
		final XEncounter res = new XEncounter();
		super.x(res);
		res.setId(id);
		res.setIdAnchor(idAnchor);
		res.setSite(idSite);
		res.setEncounterType(encounterType == null ? XEncounterType.NO_RAISON : XEncounterType.from(encounterType));
		res.setProfessionnal(idProfAnchor);
		res.idPatient = idPatientAnchor;
		res.setDatetime(datetime);
		res.setEncLabel(EnumWithValues.fromSet(XEncounterLabel.class, encLabelInt));
		res.modificationStatus.plain_set(modificationStatus == null ? ModificationStatus.STATUS_NEUTRAL : ModificationStatus.from(modificationStatus));
		return res;
	}

	@Override
	public XEncounter convertx() {
		return x();
	}
	/**
	 * Replaces the dirty items of this encounter with their saved counterparts and removes the deleted ones.
	 * @param saved the saved copy of this encounter
	 */
	public void replaceSavedObjectsInSource(CEncounter saved){
		// For each list, every dirty item is looked up in the saved encounter's list by tag: a
		// match replaces it, or removes it when deleted. If saved or its list is null, dirty items
		// are removed. Dirty items with no matching tag stay as they are, and clean items are not
		// touched.
		if (this.lstDevice != null){
			// Both collections hold indices into this list: positions to overwrite and positions
			// to drop.
			Map<Integer, Device> mapItemsToReplace = new HashMap<Integer, Device>(0);
			List<Integer> itemsToRemove = new ArrayList<Integer>(0);
			for (int i = 0; i < this.getLstDevice().size(); i++){
				Device c = this.getLstDevice().get(i);
				if (c.isDirty()){
					if (saved != null && saved.getLstDevice() != null){
						for (Device d : saved.getLstDevice()){
							// For devices, prescriptions and immunizations the deletion test reads
							// this side's status; the other lists below test the saved item's
							// deleted flag.
							if (c.tag.equals(d.tag)){
								if (c.isStatusDeleted()){
									itemsToRemove.add(i);
								} else
									mapItemsToReplace.put(i, d);
							}
						}
					} else {
						// No saved list to compare with, so the dirty item is dropped.
						itemsToRemove.add(i);
					}
				}
			}
			// Replacements are applied after the scan, by index, so the list is not changed while
			// it is being walked.
			for (Entry<Integer, Device> mi : mapItemsToReplace.entrySet())
				this.getLstDevice().set(mi.getKey(), mi.getValue());
			// Removal runs from the highest index down so the indices still waiting stay valid:
			// removing 5 before 2 leaves index 2 pointing at the same item.
			for (int i = itemsToRemove.size() - 1; i >= 0; i--)
				this.getLstDevice().remove((int)itemsToRemove.get(i));
		}
		if (this.lstPrescription != null){
			Map<Integer, Prescription> mapItemsToReplace = new HashMap<Integer, Prescription>(0);
			List<Integer> itemsToRemove = new ArrayList<Integer>(0);
			for (int i = 0; i < this.getLstPrescription().size(); i++){
				Prescription c = this.getLstPrescription().get(i);
				if (c.isDirty()){
					if (saved != null && saved.getLstPrescription() != null){
						for (Prescription d : saved.getLstPrescription()){
							if (c.tag.equals(d.tag)){
								if (c.isStatusDeleted()){
									itemsToRemove.add(i);
								} else
									mapItemsToReplace.put(i, d);
							}
						}
					} else {
						itemsToRemove.add(i);
					}
				}
			}
			for (Entry<Integer, Prescription> mi : mapItemsToReplace.entrySet())
				this.getLstPrescription().set(mi.getKey(), mi.getValue());
			for (int i = itemsToRemove.size() - 1; i >= 0; i--)
				this.getLstPrescription().remove((int)itemsToRemove.get(i));
		}
		if (this.getLstImmunization() != null){
			Map<Integer, Immunizations> mapItemsToReplace = new HashMap<Integer, Immunizations>(0);
			List<Integer> itemsToRemove = new ArrayList<Integer>(0);
			for (int i = 0; i < this.getLstImmunization().size(); i++){
				Immunizations c = this.getLstImmunization().get(i);
				if (c.isDirty()){
					if (saved != null && saved.getLstImmunization() != null){
						for (Immunizations d : saved.getLstImmunization()){
							if (c.tag.equals(d.tag)){
								if (c.isStatusDeleted()){
									itemsToRemove.add(i);
								} else
									mapItemsToReplace.put(i, d);
							}
						}
					} else {
						itemsToRemove.add(i);
					}
				}
			}
			for (Entry<Integer, Immunizations> mi : mapItemsToReplace.entrySet())
				this.getLstImmunization().set(mi.getKey(), mi.getValue());
			for (int i = itemsToRemove.size() - 1; i >= 0; i--)
				this.getLstImmunization().remove((int)itemsToRemove.get(i));
		}
		if (this.lstBilling != null){
			Map<Integer, EncounterBilling> mapItemsToReplace = new HashMap<Integer, EncounterBilling>(0);
			List<Integer> itemsToRemove = new ArrayList<Integer>(0);
			for (int i = 0; i < this.getLstBilling().size(); i++){
				EncounterBilling c = this.getLstBilling().get(i);
				if (c.isDirty()){
					if (saved != null && saved.getLstBilling() != null){
						for (EncounterBilling d : saved.getLstBilling()){
							if (c.tag.equals(d.tag)){
								// Here the saved item's deleted flag decides, not this item's
								// status.
								if (Boolean.TRUE.equals(d.deleted)){
									itemsToRemove.add(i);
								} else
									mapItemsToReplace.put(i, d);
							}
						}
					} else {
						itemsToRemove.add(i);
					}
				}
			}
			for (Entry<Integer, EncounterBilling> mi : mapItemsToReplace.entrySet())
				this.getLstBilling().set(mi.getKey(), mi.getValue());
			for (int i = itemsToRemove.size() - 1; i >= 0; i--)
				this.getLstBilling().remove((int)itemsToRemove.get(i));
		}
		if (this.lstNote != null){
			Map<Integer, EncounterNote> mapItemsToReplace = new HashMap<Integer, EncounterNote>(0);
			List<Integer> itemsToRemove = new ArrayList<Integer>(0);
			for (int i = 0; i < this.getLstNote().size(); i++){
				EncounterNote c = this.getLstNote().get(i);
				if (c.isDirty()){
					if (saved != null && saved.getLstNote() != null){
						for (EncounterNote d : saved.getLstNote()){
							if (c.tag.equals(d.tag)){
								if (Boolean.TRUE.equals(d.deleted)){
									itemsToRemove.add(i);
								} else
									mapItemsToReplace.put(i, d);
							}
						}
					} else {
						itemsToRemove.add(i);
					}
				}
			}
			for (Entry<Integer, EncounterNote> mi : mapItemsToReplace.entrySet())
				this.getLstNote().set(mi.getKey(), mi.getValue());
			for (int i = itemsToRemove.size() - 1; i >= 0; i--)
				this.getLstNote().remove((int)itemsToRemove.get(i));
		}
		if (this.lstRaison != null){
			Map<Integer, EncounterRaison> mapItemsToReplace = new HashMap<Integer, EncounterRaison>(0);
			List<Integer> itemsToRemove = new ArrayList<Integer>(0);
			for (int i = 0; i < this.getLstRaison().size(); i++){
				EncounterRaison c = this.getLstRaison().get(i);
				if (c.isDirty()){
					if (saved != null && saved.getLstRaison() != null){
						for (EncounterRaison d : saved.getLstRaison()){
							if (c.tag.equals(d.tag)){
								if (Boolean.TRUE.equals(d.deleted)){
									itemsToRemove.add(i);
								} else
									mapItemsToReplace.put(i, d);
							}
						}
					} else {
						itemsToRemove.add(i);
					}
				}
			}
			for (Entry<Integer, EncounterRaison> mi : mapItemsToReplace.entrySet())
				this.getLstRaison().set(mi.getKey(), mi.getValue());
			for (int i = itemsToRemove.size() - 1; i >= 0; i--)
				this.getLstRaison().remove((int)itemsToRemove.get(i));
		}
		// Single markers are replaced by the saved copy when dirty; saved must be non-null here,
		// since it is read without a check.
		if (this.getTbcObj() != null && this.getTbcObj().isDirty()){
			this.tbcObj = saved.getTbcObj();
		}
		if (this.getTbrObj() != null && this.getTbrObj().isDirty()){
			this.tbrObj = saved.getTbrObj();
		}
		if (this.lstDoc != null){
			Map<Integer, Docs> mapItemsToReplace = new HashMap<Integer, Docs>(0);
			List<Integer> itemsToRemove = new ArrayList<Integer>(0);
			for (int i = 0; i < this.getLstDoc().size(); i++){
				Docs c = this.getLstDoc().get(i);
				if (c.isDirty()){
					if (saved != null && saved.getLstDoc() != null){
						for (Docs d : saved.getLstDoc()){
							if (c.tag.equals(d.tag)){
								if (Boolean.TRUE.equals(d.deleted)){
									itemsToRemove.add(i);
								} else
									mapItemsToReplace.put(i, d);
							}
						}
					} else {
						itemsToRemove.add(i);
					}
				}
			}
			for (Entry<Integer, Docs> mi : mapItemsToReplace.entrySet())
				this.getLstDoc().set(mi.getKey(), mi.getValue());
			for (int i = itemsToRemove.size() - 1; i >= 0; i--)
				this.getLstDoc().remove((int)itemsToRemove.get(i));
		}
		if (this.lstPhysicalExam != null){
			Map<Integer, PhysicalExam> mapItemsToReplace = new HashMap<Integer, PhysicalExam>(0);
			List<Integer> itemsToRemove = new ArrayList<Integer>(0);
			for (int i = 0; i < this.getLstPhysicalExam().size(); i++){
				PhysicalExam c = this.getLstPhysicalExam().get(i);
				if (c.isDirty()){
					if (saved != null && saved.getLstPhysicalExam() != null){
						for (PhysicalExam d : saved.getLstPhysicalExam()){
							if (c.tag.equals(d.tag)){
								if (Boolean.TRUE.equals(d.deleted)){
									itemsToRemove.add(i);
								} else
									mapItemsToReplace.put(i, d);
							}
						}
					} else {
						itemsToRemove.add(i);
					}
				}
			}
			for (Entry<Integer, PhysicalExam> mi : mapItemsToReplace.entrySet())
				this.getLstPhysicalExam().set(mi.getKey(), mi.getValue());
			for (int i = itemsToRemove.size() - 1; i >= 0; i--)
				this.getLstPhysicalExam().remove((int)itemsToRemove.get(i));
		}
		if (this.lstMeasurement != null){
			Map<Integer, Measurement> mapItemsToReplace = new HashMap<Integer, Measurement>(0);
			List<Integer> itemsToRemove = new ArrayList<Integer>(0);
			for (int i = 0; i < this.getLstMeasurement().size(); i++){
				Measurement c = this.getLstMeasurement().get(i);
				if (c.isDirty()){
					if (saved != null && saved.getLstMeasurement() != null){
						for (Measurement d : saved.getLstMeasurement()){
							if (c.tag.equals(d.tag)){
								if (Boolean.TRUE.equals(d.deleted)){
									itemsToRemove.add(i);
								} else
									mapItemsToReplace.put(i, d);
							}
						}
					} else {
						itemsToRemove.add(i);
					}
				}
			}
			for (Entry<Integer, Measurement> mi : mapItemsToReplace.entrySet())
				this.getLstMeasurement().set(mi.getKey(), mi.getValue());
			for (int i = itemsToRemove.size() - 1; i >= 0; i--)
				this.getLstMeasurement().remove((int)itemsToRemove.get(i));
		}
		if (this.lstFreq != null){
			Map<Integer, Freq> mapItemsToReplace = new HashMap<Integer, Freq>(0);
			List<Integer> itemsToRemove = new ArrayList<Integer>(0);
			for (int i = 0; i < this.getLstFreq().size(); i++){
				Freq c = this.getLstFreq().get(i);
				if (c.isDirty()){
					if (saved != null && saved.getLstFreq() != null){
						for (Freq d : saved.getLstFreq()){
							if (c.tag.equals(d.tag)){
								if (Boolean.TRUE.equals(d.deleted)){
									itemsToRemove.add(i);
								} else
									mapItemsToReplace.put(i, d);
							}
						}
					} else {
						itemsToRemove.add(i);
					}
				}
			}
			for (Entry<Integer, Freq> mi : mapItemsToReplace.entrySet())
				this.getLstFreq().set(mi.getKey(), mi.getValue());
			for (int i = itemsToRemove.size() - 1; i >= 0; i--)
				this.getLstFreq().remove((int)itemsToRemove.get(i));
		}
		if (this.lstBodyTemp != null){
			Map<Integer, BodyTemp> mapItemsToReplace = new HashMap<Integer, BodyTemp>(0);
			List<Integer> itemsToRemove = new ArrayList<Integer>(0);
			for (int i = 0; i < this.getLstBodyTemp().size(); i++){
				BodyTemp c = this.getLstBodyTemp().get(i);
				if (c.isDirty()){
					if (saved != null && saved.getLstBodyTemp() != null){
						for (BodyTemp d : saved.getLstBodyTemp()){
							if (c.tag.equals(d.tag)){
								if (Boolean.TRUE.equals(d.deleted)){
									itemsToRemove.add(i);
								} else
									mapItemsToReplace.put(i, d);
							}
						}
					} else {
						itemsToRemove.add(i);
					}
				}
			}
			for (Entry<Integer, BodyTemp> mi : mapItemsToReplace.entrySet())
				this.getLstBodyTemp().set(mi.getKey(), mi.getValue());
			for (int i = itemsToRemove.size() - 1; i >= 0; i--)
				this.getLstBodyTemp().remove((int)itemsToRemove.get(i));
		}
		if (this.lstBloodPres != null){
			Map<Integer, BloodPres> mapItemsToReplace = new HashMap<Integer, BloodPres>(0);
			List<Integer> itemsToRemove = new ArrayList<Integer>(0);
			for (int i = 0; i < this.getLstBloodPres().size(); i++){
				BloodPres c = this.getLstBloodPres().get(i);
				if (c.isDirty()){
					if (saved != null && saved.getLstBloodPres() != null){
						for (BloodPres d : saved.getLstBloodPres()){
							if (c.tag.equals(d.tag)){
								if (Boolean.TRUE.equals(d.deleted)){
									itemsToRemove.add(i);
								} else
									mapItemsToReplace.put(i, d);
							}
						}
					} else {
						itemsToRemove.add(i);
					}
				}
			}
			for (Entry<Integer, BloodPres> mi : mapItemsToReplace.entrySet())
				this.getLstBloodPres().set(mi.getKey(), mi.getValue());
			for (int i = itemsToRemove.size() - 1; i >= 0; i--)
				this.getLstBloodPres().remove((int)itemsToRemove.get(i));
		}
		if (this.lstCustMeasure != null){
			Map<Integer, CustMeasure> mapItemsToReplace = new HashMap<Integer, CustMeasure>(0);
			List<Integer> itemsToRemove = new ArrayList<Integer>(0);
			for (int i = 0; i < this.getLstCustMeasure().size(); i++){
				CustMeasure c = this.getLstCustMeasure().get(i);
				if (c.isDirty()){
					if (saved != null && saved.getLstCustMeasure() != null){
						for (CustMeasure d : saved.getLstCustMeasure()){
							if (c.tag.equals(d.tag)){
								if (Boolean.TRUE.equals(d.deleted)){
									itemsToRemove.add(i);
								} else
									mapItemsToReplace.put(i, d);
							}
						}
					} else {
						itemsToRemove.add(i);
					}
				}
			}
			for (Entry<Integer, CustMeasure> mi : mapItemsToReplace.entrySet())
				this.getLstCustMeasure().set(mi.getKey(), mi.getValue());
			for (int i = itemsToRemove.size() - 1; i >= 0; i--)
				this.getLstCustMeasure().remove((int)itemsToRemove.get(i));
		}
		if (this.lstDxEnc != null){
			Map<Integer, DxEnc> mapItemsToReplace = new HashMap<Integer, DxEnc>(0);
			List<Integer> itemsToRemove = new ArrayList<Integer>(0);
			for (int i = 0; i < this.getLstDxEnc().size(); i++){
				DxEnc c = this.getLstDxEnc().get(i);
				if (c.isDirty()){
					if (saved != null && saved.getLstDxEnc() != null){
						for (DxEnc d : saved.getLstDxEnc()){
							if (c.tag.equals(d.tag)){
								if (Boolean.TRUE.equals(d.deleted)){
									itemsToRemove.add(i);
								} else
									mapItemsToReplace.put(i, d);
							}
						}
					} else {
						itemsToRemove.add(i);
					}
				}
			}
			for (Entry<Integer, DxEnc> mi : mapItemsToReplace.entrySet())
				this.getLstDxEnc().set(mi.getKey(), mi.getValue());
			for (int i = itemsToRemove.size() - 1; i >= 0; i--)
				this.getLstDxEnc().remove((int)itemsToRemove.get(i));
		}
		if (this.lstDx != null){
			Map<Integer, Dx> mapItemsToReplace = new HashMap<Integer, Dx>(0);
			List<Integer> itemsToRemove = new ArrayList<Integer>(0);
			for (int i = 0; i < this.getLstDx().size(); i++){
				Dx c = this.getLstDx().get(i);
				if (c.isDirty()){
					if (saved != null && saved.getLstDx() != null){
						for (Dx d : saved.getLstDx()){
							if (c.tag.equals(d.tag)){
								if (Boolean.TRUE.equals(d.deleted)){
									itemsToRemove.add(i);
								} else
									mapItemsToReplace.put(i, d);
							}
						}
					} else {
						itemsToRemove.add(i);
					}
				}
			}
			for (Entry<Integer, Dx> mi : mapItemsToReplace.entrySet())
				this.getLstDx().set(mi.getKey(), mi.getValue());
			for (int i = itemsToRemove.size() - 1; i >= 0; i--)
				this.getLstDx().remove((int)itemsToRemove.get(i));
		}
		if (this.lstProb != null){
			Map<Integer, Prob> mapItemsToReplace = new HashMap<Integer, Prob>(0);
			List<Integer> itemsToRemove = new ArrayList<Integer>(0);
			for (int i = 0; i < this.getLstProb().size(); i++){
				Prob c = this.getLstProb().get(i);
				if (c.isDirty()){
					if (saved != null && saved.getLstProb() != null){
						for (Prob d : saved.getLstProb()){
							if (c.tag.equals(d.tag)){
								if (Boolean.TRUE.equals(d.deleted)){
									itemsToRemove.add(i);
								} else
									mapItemsToReplace.put(i, d);
							}
						}
					} else {
						itemsToRemove.add(i);
					}
				}
			}
			for (Entry<Integer, Prob> mi : mapItemsToReplace.entrySet())
				this.getLstProb().set(mi.getKey(), mi.getValue());
			for (int i = itemsToRemove.size() - 1; i >= 0; i--)
				this.getLstProb().remove((int)itemsToRemove.get(i));
		}
		// Clears the base-class guid and edit mode once the merge is done.
		this.guid = null;
		this.editMode = null;
	}



	
}

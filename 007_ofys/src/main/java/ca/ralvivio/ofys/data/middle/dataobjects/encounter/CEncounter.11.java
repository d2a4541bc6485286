package ca.ralvivio.ofys.data.middle.dataobjects.encounter;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.RxUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XMyOrderableDrugForm;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.ofys.util.EnumWithValues;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ObjectUtils;

public final class CEncounter extends CEditableDataObject implements Serializable {
	private Integer id;
	private Integer idAnchor;

	/**
	 * The field is transient, so it is not serialized, and after deserialization it is null rather
	 * than an empty set.
	 */
	public transient EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);

	/** The Constant logger. */
	private static final Logger	logger = Logger.getLogger(CEncounter.class.getName());

	public abstract static class DevicePrescription extends CEditableDataObject {
		private static final long serialVersionUID = 1L;

		public static Comparator<CEncounter.DevicePrescription> compare = new Comparator<CEncounter.DevicePrescription>() {
			
			@Override
			public int compare(DevicePrescription o1, DevicePrescription o2) {
				// Sorts by start date text, newest first. The yyyy-MM-dd text orders the same way
				// as the dates, and entries with no start date sort last. Ties are broken by
				// descr[1], ignoring case, so descr must hold at least two entries with a non-null
				// second one.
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

		public Integer expiredStatus = new Integer(0);
		public String expiredDateSD;


		public Integer encLabelInt;
		public Boolean deleted;
		
		
		public Integer dsqStatus;
		public String dsqStatusStr = "";
		
		public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);


		public final static Integer DSQ_IMPORTED = 1;
		
		public final static Integer DSQ_A_PENDING = 2;
		
		public final static Integer DSQ_EXPORTED = 3;
		
		public final static Integer DSQ_XPORTED_NO_NIU = 4;

		/**
		 * Indexes match the DSQ_* constants, and index 0 means no status.
		 */
		public final static String[] dsqStatusText = {"","[I.dsq] ","[A.dsq] ","[E.dsq] ","[X.dsq] "};
		
		
		public String getDsqStatus(Integer i) {
			// The status must be null or an index from 0 to 4 into dsqStatusText. 0 and null both
			// give an empty label.
			return i == null ? "" : dsqStatusText[i];
		}
 
		
		
		public abstract void setDescriptionOfObject();
		public abstract Integer getFormat();
		public abstract int getHashForFav();
		
		public List<XPrescription.RxData> lstRxData = new ArrayList<XPrescription.RxData>();
		
		public String[] descr;

		public String[] descrTitle = {"Date","Produit/Product","Sig","X","Note"};
		
		public int hash;

		/**
		 * Computes the expiry date text and status (0 = valid, 1 = expired, 2 = expired for over six months).
		 */
		public static void setExpiredDateAndStatus(DevicePrescription p) {
			// Expiry status is 0 for valid, 1 for expired and 2 for expired over six months ago. A
			// stopped prescription always gets 0.
			LocalDate today = LocalDate.today();
			LocalDate presumedDateToRenvew = null;
			LocalDate start = null;
			if (p.getStartDate() != null) {
				start = LocalDate.fromTimeInMillisLOCAL(p.getStartDate());
			}
			// The computed renewal estimate is used only when the prescription is marked for
			// re-prescribing. Otherwise only the end date or the two-year fallback applies.
			if (Boolean.TRUE.equals( p.getToReprescribeB())) {
				presumedDateToRenvew = p.getPresumedDateToRenew();
			}
			LocalDate endDate = null;
			if (p.getEndDate() != null) {
				endDate = LocalDate.fromTimeInMillisLOCAL(p.getEndDate());
				// Keeps whichever of the renewal estimate and the end date comes first.
				if (presumedDateToRenvew == null || endDate.before(presumedDateToRenvew))
					presumedDateToRenvew = endDate;
			}
			if (start != null && presumedDateToRenvew == null) presumedDateToRenvew = start.plusYear(2);
			if (presumedDateToRenvew != null) {
				// A leading "~" marks the date as an estimate. It is left off only when the date
				// is the actual end date.
				p.expiredDateSD = (presumedDateToRenvew.equals(endDate) ? "" : "~") + presumedDateToRenvew.formatHyphen();
				// today + 1 after the date means the date is today or earlier. A prescription due
				// today therefore already counts as expired.
				if (p.getStopDate() == null && today.plusDay(1).after(presumedDateToRenvew)) {
					p.expiredStatus = 1;
					// For example, a renewal date seven months ago gives status 2, and one two
					// months ago gives status 1.
					if (today.plusMonth(-6).after(presumedDateToRenvew)) {
						p.expiredStatus = 2;
					}
				} else {
					p.expiredStatus= 0;
				}
			}
			else {
				// With no start date, no end date and no renewal estimate, the text is a
				// placeholder and the status stays valid.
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

		public void setDsqStatus(Integer dsqStatus) {
			this.dsqStatus = dsqStatus;
			// Keeps the display label in step with the numeric status.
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
				// A null value gives an empty set, so encLabel is never left null here.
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

		public void setProfNom(String profNom) {
			this.profNom = profNom;
			// Each new professional name makes the subclass rebuild its description.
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
			if (start != null) {
				LocalDate max2y = start.plusYear(2);
				if (this.getStopDate() != null) {
					stop = LocalDate.fromTimeInMillisLOCAL(this.getStopDate());
				}
				if (this.getEndDate() != null) {
					end = LocalDate.fromTimeInMillisLOCAL(this.getEndDate());
				}
				// realEnd is the earlier of the stop date and the end date, or whichever one
				// exists.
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
				if (this.getRx() != null && this.getRx() > 0) {
					// rx counts renewals, so the original fill is added. For example, rx 2 gives 3
					// fills.
					nbRx = this.getRx()+1;
				}
				if (this.getQuantity() != null && this.getQuantity() > 0) {
					qte = this.getQuantity()*nbRx;
				}
				boolean isComptable = this.getFormat()!= null && XMyOrderableDrugForm.setFormatComptable.contains(this.getFormat());
				if (nbJr != null) {
					// A treatment duration takes priority. For example, 30 days with rx 2 gives
					// start + 90 days.
					ld = start.plusDay(nbJr * nbRx);
				}
				else if (!isComptable) {
					// Forms that are not countable get a flat two-year estimate.
					ld = start.plusYear(2);
				}
				else {
					// A countable form with no quantity or no frequency leaves ld null, so no
					// estimate is made.
					if (qte > 0 && this.getFrequency() != null && this.getFrequency()!=null ) {
						Double nbPerDay = RxUtil.findNPerDay(this.getFrequency(),false);
						double quantityText = RxUtil.getDoubleQuantityFromQuantityText(this.getPosology());
						if (nbPerDay.equals(0d)) {
							ld = start.plusYear(2);
						} else {
							// Days of supply is the total units divided by the units used per day,
							// truncated. For example, quantity 60 with rx 1 gives 120 units. At 2
							// doses a day of 1 unit each, that is start + 60 days.
							int duree = (int)(qte / (nbPerDay * quantityText));
							ld = start.plusDay(duree);
						}
					}
				}

				// The estimate never goes past the real end and never beyond two years from the
				// start.
				if (ld != null && realEnd != null && realEnd.before(ld)) ld = realEnd;
				if (ld !=null && ld.after(max2y)) ld = max2y;
				
			}
			// Returns null when there is no start date or no rule applies.
			return ld;
		}
		/**
		 * Copies this row into the given XPrescription and returns it. Dates come from the
		 * yyyy-MM-dd text fields, not the millisecond fields.
		 */
		public XPrescription x(XPrescription x) {
			x.id = this.getId();
			x.idAnchor = this.getIdAnchor();
			// The prescription counts as deleted when either the edit status or the deleted flag
			// says so.
			x.isDeleted = isStatusDeleted() || Boolean.TRUE.equals(isDeleted());
			// This encounter is built even without an encounter id, because it is reused as the
			// stop encounter below.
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
			x.toReprescribe = Boolean.TRUE.equals(this.getToReprescribeB());
			x.treatmentDuration = this.getTreatmentDuration();
			x.quantity = this.getQuantity();
			// A null renewal count is sent as 0.
			x.rx = this.getRx() == null ? new Integer(0) : this.getRx();
			x.posology = this.getPosology();
			x.frequency =this.getFrequency();
			// Cloning keeps the XPrescription from sharing this row's label set.
			x.encLabel=  this.getEncLabel() != null ? this.getEncLabel().clone() :   EnumSet.noneOf(XEncounterLabel.class);
			x.note = this.getNote();
			x.fromProfExterne = Boolean.TRUE.equals(this.getFromProfExterneB());
			if (StringUtils.isNotEmpty(this.getStartDateSD())) {
				try {
					LocalDate localDate = LocalDateFormat.parse(this.getStartDateSD().trim(),"yyyy-MM-dd");
					x.startDate = localDate;
				} catch (ParseException e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
			// A missing or unparseable start date defaults to today.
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
					// A parsed stop date with no stop encounter id falls back to the prescribing
					// encounter.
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
			// dsqPrescriptionId receives the status label, or null when there is no status or the
			// status is 0.
			x.dsqPrescriptionId = this.getDsqStatus()!=null && this.getDsqStatus() != 0 ? getDsqStatus(this.getDsqStatus()) : null;
			
			// The tag must be refreshed before it is copied.
			setTag();
			x.setTag(tag);
			return x;
		}
		
		/**
		 * Fills this row from an XPrescription and then derives the expiry date and status.
		 */
		public void init(XPrescription x) {
			super.init(x);
			this.setId(x.getId());
			this.setIdAnchor(x.getIdAnchor());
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
			// x.getEncLabel() must not be null here. The next line replaces this clone with a set
			// rebuilt from its integer form.
			this.setEncLabel(x.getEncLabel().clone());
			this.setEncLabelInt(EnumWithValues.toSet(x.getEncLabel()));
			this.setNote(x.getNote());
			// The external-professional flag is kept both as 1/0 and as a Boolean.
			this.setFromProfExterne(Boolean.TRUE.equals(x.getFromProfExterne()) ? new Integer(1) :new Integer(0));
			this.setFromProfExterneB(Boolean.TRUE.equals(x.getFromProfExterne()) );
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
				this.setEntryDateSD(DateUtil.calendarToFormatedStringDate(DateUtil.getCalendarFromLong(x.getEntryDate())));
			}
			this.setStopReason(x.getStopReason());
			// This and all date, quantity, frequency and duration fields must be set before
			// setExpiredDateAndStatus, which reads them.
			this.setToReprescribeB(Boolean.TRUE.equals(x.getToReprescribe()));

			setExpiredDateAndStatus(this);
			this.setDsqIt1(x.getDsqIt1());
			this.setDsqIt2(x.getDsqIt2());
			this.setDsqIt3(x.getDsqIt3());
			this.setDsqIt4(x.getDsqIt4());
			this.setDsqIt5(x.getDsqIt5());
			this.deleted = x.getIsDeleted();
			// Appends to the existing list rather than replacing it, so each call to init adds the
			// entries again.
			if (x.lstRxData != null)
				lstRxData.addAll(x.lstRxData);
		}
	}
}

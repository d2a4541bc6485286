package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnalSpeciality;
import ca.ralvivio.ofys.data.middle.dataobjects.consultation.XConsultationRequest;
import ca.ralvivio.ofys.data.middle.dataobjects.consultation.XConsultationSeverity;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XChangeDose;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XDevice;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XDrugStrength;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XDrugType;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XMyHumanSubstanceAdministrationSite;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XMyOrderableDrugForm;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XMyRouteOfAdministration;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.util1.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Encounter data object. Holds the nested device, prescription and consultation
 * types, with their field lists, descriptions, favourite hashes, and conversions
 * to and from the X-model objects.
 */
public final class CEncounter extends CEditableDataObject implements Serializable {

	/**
	 * This is resolved once when the class loads and shared by every Consult's column titles.
	 */
	public static final String								DETAILS	=	Messages.getString("DETAILS");

	private Integer id;

	/**
	 * All - Devices
	 */
	public static final class Device extends DevicePrescription {
		

		private static final long	serialVersionUID	= 1L;




		//devices
		public static String[] fields = {"id","idAnchor","idDevice","version","idNextModificationEntry","idProfessionnalAnchor","entryDate","note","name","quantity",
				"posology","rx","startDate","stopDate","endDate","stopReason","dsqIt1","dsqIt2","dsqIt3","dsqIt4","dsqIt5","fromProfExterne","treatmentDuration",
				"toReprescribe","idPrevPrescription","idEncounter","idStopEncounter","deleted","dsqStatus","encLabelInt"};


		public  Integer idDevice;
		public String title = Messages.getString("FOURNITURES");


		public Device() {

		}
		public Device(XPrescription c) {
			this.convertc(c);
		}

		@Override
		public void setDescriptionOfObject() {
			// The five cells are date, name, posology, renewals and note. A null note becomes an
			// empty string.
			descr = new String[5];
			// Renewal label: rx 2 gives "Ren x 2", while a null or 0 rx gives "NR".
			String ren = getRx()!=null && getRx()!=0?"Ren x "+getRx():"NR";
			descr[0] = this.entryDateSD;

			descr[1] = this.name;
			descr[2] = this.getPosology();
			descr[3] = ren;
			descr[4] = (note==null)?"":note; //notes
			this.setExpiredDateAndStatus(this);
			this.hash=this.getHashForFav();

			// Devices always carry base drug type 3. It is set after the hash, which does not
			// include it.
			this.baseDrugType = new Integer(3);
		}

		@Override
		public int getHashForFav() {

			// The device favourite hash uses the same rules as the prescription one. A null
			// quantity, duration or rx equals 0, and toReprescribe counts as 1 only when it is
			// exactly Boolean.TRUE.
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



		@Override
		public void init(XPrescription x) {
			super.init(x);

			// Name, id, description and type are filled only when a device is attached. Without
			// one, only the inherited fields are loaded.
			if (x.getDevice()!=null) {
				this.setName(x.getDevice().getName());
				this.setIdDevice(x.getDevice().getId());

				this.setDescriptionOfObject();

				this.setBaseDrugType(new Integer(3));

			}

		}


		public XPrescription x() {
			XPrescription x = new XPrescription();
			super.x(x);

			XDevice d = new XDevice();
			d.setId(this.getIdDevice());
			d.setName(this.getName());
			// A device without an id is marked new so it gets created. One with an id is left
			// neutral, because only the prescription's own status changes.
			if (this.getIdDevice()==null) d.setNew();
			else d.setNeutral();


			x.setDevice(d);


			// A prescription without an id is always new. Otherwise its status comes from the
			// tracked modificationStatus.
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

		@Override
		public boolean equals(java.lang.Object obj) {
            boolean equals = false;
            // Equality depends on whether the id is set. Without an id it falls back to the
            // superclass. With an id, two prescriptions with the same id compare equal even if
            // every other field differs.
            if (obj instanceof Prescription) {
            	if (this.getId()==null) equals = super.equals(obj);
            	else equals = this.hashCode()==obj.hashCode();
			}

			return equals;
		}

		@Override
		public int hashCode() {
			int hashCode = 0;
        	// Persisted rows hash on their id alone, keeping this consistent with equals. For
        	// example, id 42 hashes as "Prescr42".hashCode().
        	if (this.getId()==null) hashCode=super.hashCode();
        	else hashCode=("Prescr"+ this.getId().hashCode()).hashCode();

			return hashCode;
		}



		@Override
		public void setDescriptionOfObject() {


			String poso = StringUtils.isNotBlank(this.posology)?this.posology+" ":"";
			String format = StringUtils.isNotBlank(this.formatString)?this.formatString+" ":"";
			String freq = StringUtils.isNotBlank(this.frequency)?this.frequency + " ":"";
			// Blank parts are skipped, and each kept part carries a trailing space. Posology "1",
			// format "tab" and frequency "BID" give "sig : 1 tab BID ".
			String sig = "sig : " + poso + format + freq ;
			String ren = (getRx()!=null && getRx()!=0)?"Ren x "+getRx():"NR";



			descr = new String[5];



			// Any non-empty stop date string prefixes the drug line with "[STOP] ".
			String stop = StringUtils.isNotEmpty(this.getStopDateSD())?"[STOP] ":"";
			String drugName = CPrescriptionFormatter.formatDrugNameWithBrackets(this);
			String drugFormat = CPrescriptionFormatter.format(this, CPrescriptionFormatter.ShowMedFileDetail.SUPERIEUR);
			descr[0] = this.entryDateSD; //date
			descr[1] = stop + drugName+ " " + drugFormat;
			descr[2] = sig; //sig
			descr[3] = ren; //ren
			descr[4] = (note==null)?"":note; //notes

			// The cells are shown as HTML, so extra lines are joined with "<br>". The allergy
			// label is added only for positive allergy codes.
			if (this.getAllergy()!=null && this.getAllergy()>0) {
				descr[2] += "<br>" + this.getAllergyS();
			}

			if (StringUtils.isNotEmpty(this.getStopReason())) {
				descr[2] += "<br>"+Messages.getString("RAISON_DARRET")+": " + this.getStopReason();
			}
			this.setExpiredDateAndStatus(this);
			this.hash=this.getHashForFav();

		}

		@Override
		public int getHashForFav() {
			// The favourite hash covers only the prescribing fields, so identical prescriptions
			// from different dates share one hash. A null quantity, duration, route, format, site
			// or rx prints as 0, the same as an explicit 0. A null din prints as "d0", which stays
			// distinct from din 0. A null name, posology or strength prints as "null".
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


		public final void setRoute(Integer route) {
			// Each coded setter also refreshes its display label from the code. Calling the
			// matching ...S setter afterwards replaces that label.
			this.routeString = XMyRouteOfAdministration.getRoute(route).toString();
			this.route = route;

		}

		@Override
		public final Integer getFormat() {
			return format;
		}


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



		public XPrescription x() {
			XPrescription x = new XPrescription();
			x(x);
			if (this.getDosageChange()!=null) x.dosageChange = XChangeDose.from(this.getDosageChange());

			// The numeric format code takes precedence. The label is used for the lookup only when
			// there is no code and the label is not blank.
			if (this.getFormat()!=null) x.format = XMyOrderableDrugForm.getDrugForm(this.getFormat());
			else if (StringUtils.isNotBlank(getFormatS())) x.format = XMyOrderableDrugForm.getDrugForm(getFormatS());


			if (this.getRoute()!=null) x.route = XMyRouteOfAdministration.getRoute(this.getRoute());
			if (this.getSite()!=null) x.site = XMyHumanSubstanceAdministrationSite.getSite(this.getSite());
			XDrugStrength ds = new XDrugStrength();
			ds.setId(this.getIdStrength());
			ds.setStrength(this.getStrength());
			ds.setDin(this.getDin());
			// The din is written both on the strength and on the prescription itself.
			x.setDin(this.getDin());
			ds.setName(this.getName());
			ds.setBaseName(this.getBaseDrugName());
			ds.setDrugType(XDrugType.from(this.getBaseDrugType()));
			// A strength without an id is marked new, the same as devices.
			if (this.getIdStrength()==null) ds.setNew();
			else ds.setNeutral();
			x.strength =ds;

			x.stopReason=getStopReason();

			if (this.allergy!=null) x.allergy = XAllergyProbability.from(this.allergy);
			if (this.severity!=null) x.severity = XAllergySeverity.from(this.severity);


			if (x.getId()==null) x.setNew();
			else x.setModificationStatus(ModificationStatus.from(modificationStatus));
			return x;
		}

		public static List<XPrescription> ctoxList(ArrayList<Prescription> c) {
			ArrayList<XPrescription> x = new ArrayList<XPrescription>();
			// Order is kept, one x() call per element. An empty list gives an empty list, and a
			// null list throws.
			for(int i=0;i<c.size();i++) {
				x.add(c.get(i).x());
			}
			return x;
		}



		@Override
		public void init(XPrescription x) {
			super.init(x);
			if (x.getDosageChange()!=null) {
				this.setDosageChange(x.getDosageChange().ordinal());
				// The label is set after the code, so the X object's own text overwrites the label
				// looked up by setDosageChange. The same order is used for format, route and site
				// below.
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
				// The base drug type is only overwritten when the strength carries one, so an
				// existing value survives a null type.
				if (x.getStrength().getDrugType()!=null) this.setBaseDrugType(x.getStrength().getDrugType().getValue());
			}

			// This runs after the strength block. When both are present, the device name and type
			// 3 replace the strength values.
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
			// Expiry status and hash are computed before the description, which computes them
			// again for the final state.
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

		public static String[] fields = {"id","note", "idReferralProfessionnalAnchor", "destination","severity","speciality"};

		public Integer							id;
		public String							note;
		public Integer							idReferralProfessionnalAnchor;
		public String							destination;
		public Integer							severity;
		public Integer							speciality;


		public String title = "Demande(s) de consultation";
		public String[] descr;
		/**
		 * The labels line up with the four cells of descr, in the same order.
		 */
		public String[] descrTitle = {"Date",DETAILS ,"Urgence","Note"};


		public Consult() {

		}

		public Consult(XConsultationRequest c) {
			this.convertc(c);
		}



		public void setDescriptionOfObject() {

			descr = new String[4];

			// Consultations show no date.
			descr[0] = ""; //date


			// The " - " separator appears only when there is a destination. A null speciality
			// leaves just the destination part.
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


}

/*
 * Collects, for one save, the changed parts of an encounter and of a patient summary as transfer
 * objects: an XEncounter header, lists of billings, notes, measurements, prescriptions,
 * immunizations, allergies and other records, and up to five history notes. One constructor reads
 * a CSummary and another reads a CEncounter. Each first runs the no-arg constructor so that every
 * list exists, then converts through convertx() only the entries whose isDirty() is true.
 * isDirty() reports whether anything held is still modified, and clone() deep-copies the held
 * lists. The identity, tag and status methods of IMinimalEditableDataObject do nothing here,
 * because the request is a container rather than a stored record.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.consultation.XConsultationRequest;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.date.DateUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unused")
public final class XEncounterModificationRequest implements IMinimalEditableDataObject
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * Header of the encounter being saved. The summary constructor creates it fresh and marks it
	 * new; the encounter constructor converts it from the client encounter.
	 */
	private XEncounter			encounter;

	/**
	 * The five history notes stay null unless the summary constructor finds the matching summary
	 * note dirty, so a null field means that history was not changed.
	 */
	public XEncounterNote		socialHistoryObj;
	public XEncounterNote		familyHistoryObj;
	public XEncounterNote		medicalHistoryObj;
	public XEncounterNote		ongoingConcernsObj;
	public XEncounterNote		otherMedicationsObj;

	/**
	 * Lists set here exist on every construction path. The other lists are created in the no-arg
	 * constructor, which both data constructors call first.
	 */
	private List<XEncounterBilling>			billings		= new ArrayList<>();
	private List<XEncounterNote>			notes			= new ArrayList<>();
	private List<XEncounterRaison>			raisons			= new ArrayList<>();
	public XEncounterToBeCompleted			encounterToBeCompleted;
	public XEncounterToBeRevised			encounterToBeRevised;
	private List<XLifeHabit>				lifeHabits;
	private List<XDocuments>				documents		= new ArrayList<>();
	private List<XPrevent>					prevents;
	private List<XRappel>					rappels;
	private List<XImmunization>				immunizations;
	private List<XAllergy>					allergies;
	private List<XConsultationRequest>		consultations;
	private List<XPhysicalExamination>		physicalExaminations	= new ArrayList<>();
	private List<XMeasurement>				measurements			= new ArrayList<>();
	private List<XFrequency>				frequencies				= new ArrayList<>();
	private List<XBodyTemperature>			bodyTemperatures		= new ArrayList<>();
	private List<XBloodPressure>			bloodPressures			= new ArrayList<>();
	private List<XPrescription>				prescriptions			= new ArrayList<>();
	private List<XDiagnosticEnc>			diagnosticEncs;
	private List<XDiagnostic>				diagnostics;
	private List<XIntervention>				interventions;
	private List<XCustomMeasure>			customMeasures = new ArrayList<>();
	private IPatient						patient;
	/**
	 * Set from the anchor patient id by both data constructors. It is kept apart from patient,
	 * which only setPatient fills.
	 */
	private Integer							idPatient;

	/**
	 * Builds a request for a new encounter of the given type, tied to the summary's professional,
	 * patient and site, and carrying only the dirty summary entries. The summary itself is
	 * changed: tags and modification status are copied onto complete-list entries, and new
	 * immunizations and prescriptions are added to its complete lists.
	 */
	public XEncounterModificationRequest(CSummary sum, XEncounterType type)
	{
		this();
		encounter = new XEncounter();
		encounter.setEncounterType(type);
		encounter.setProfessionnal(sum.getIdProfAnchor());
		encounter.idPatient = sum.getIdPatientAnchor();
		encounter.setSite(sum.getIdSite());
		encounter.setNew();
		idPatient = sum.getIdPatientAnchor();

		// Allergies and intolerances share one list. The data type is set on the client entry
		// before convertx(), so the converted object keeps the distinction.
		if (sum.getLstAllergy() != null)
		{
			for (CEncounter.Allergies c : sum.getLstAllergy())
			{
				if (c.isDirty())
				{
					c.setDataType(XAllergyType.ALLERGY.value);
					XAllergy allergy = c.convertx();
					getAllergies().add(allergy);
				}
			}
		}
		if (sum.getLstIntolerance() != null)
		{
			for (CEncounter.Intolerances c : sum.getLstIntolerance())
			{
				if (c.isDirty())
				{
					c.setDataType(XAllergyType.INTOLERANCE.value);
					XAllergy intolerance = c.convertx();
					getAllergies().add(intolerance);
				}
			}
		}
		if (sum.getLstRappel() != null)
		{
			for (CEncounter.Rappels c : sum.getLstRappel())
			{
				if (c.isDirty())
				{
					getRappels().add(c.convertx());
				}
			}
		}

		// Dirty entries of the displayed list are matched against the complete list;
		// entries without an id are new and get appended to the complete list.
		List<CEncounter.Immunizations> lstDirtyImmun = new ArrayList<>();
		if (sum.getLstImmunization() != null)
		{
			for (CEncounter.Immunizations c : sum.getLstImmunization())
			{
				if (c.isDirty())
				{
					lstDirtyImmun.add(c);
				}
			}
		}
		// Example: the displayed list holds dirty A (id 5) and dirty B (no id), and the complete
		// list holds A2, which equals A and is clean, plus dirty C. C is converted directly. A2
		// matches A, so A is converted and its tag and status are copied onto A2. Then B, which
		// has no id, is converted and appended to the summary's complete list. The whole merge,
		// new entries included, runs only when the complete list is non-null.
		if (sum.getLstAllImmunization() != null)
		{
			for (CEncounter.Immunizations c : sum.getLstAllImmunization())
			{
				// A dirty complete-list entry is converted itself, and continue skips matching it
				// against the displayed dirty entries.
				if (c.isDirty())
				{
					getImmunizations().add(c.convertx());
					continue;
				}
				for (CEncounter.Immunizations ii : lstDirtyImmun)
				{
					if (ii.equals(c))
					{
						XImmunization xImmunization = ii.convertx();
						// Copying the tag and status keeps the complete-list entry in step with
						// the edited displayed entry it was matched to.
						c.tag = ii.tag;
						c.modificationStatus = ii.modificationStatus;
						getImmunizations().add(xImmunization);
					}
				}
			}
			// Entries without an id have no counterpart in the complete list, so they are
			// converted here and registered with the summary through addToLstAll.
			for (CEncounter.Immunizations ii : lstDirtyImmun)
			{
				if (ii.getId() == null)
				{
					XImmunization convertx = ii.convertx();
					getImmunizations().add(convertx);
					sum.addToLstAll(ii);
				}
			}
		}

		List<CEncounter.Prescription> lstDirtyPrescr = new ArrayList<>();
		if (sum.getLstPrescription() != null)
		{
			for (CEncounter.Prescription c : sum.getLstPrescription())
			{
				if (c.isDirty())
				{
					lstDirtyPrescr.add(c);
				}
			}
		}
		// For an IMP_RX encounter, new prescriptions are still collected when there is no complete
		// list. Otherwise this block follows the immunization merge above.
		if (sum.getLstAllPrescription() != null || XEncounterType.IMP_RX.equals(type))
		{
			if (sum.getLstAllPrescription() != null)
			{
				for (CEncounter.Prescription c : sum.getLstAllPrescription())
				{
					if (c.isDirty())
					{
						getPrescriptions().add(c.convertx());
						continue;
					}
					for (CEncounter.Prescription ii : lstDirtyPrescr)
					{
						if (ii.equals(c))
						{
							XPrescription x = ii.convertx();
							c.tag = ii.tag;
							c.modificationStatus = ii.modificationStatus;
							getPrescriptions().add(x);
						}
					}
				}
			}
			for (CEncounter.Prescription ii : lstDirtyPrescr)
			{
				if (ii.getId() == null)
				{
					XPrescription convertx = ii.convertx();
					getPrescriptions().add(convertx);
					sum.addToLstAll(ii);
				}
			}
		}

		// Devices are converted into the prescriptions list; there is no separate device list.
		if (sum.getLstDevice() != null)
		{
			for (CEncounter.Device c : sum.getLstDevice())
			{
				if (c.isDirty())
				{
					getPrescriptions().add(c.convertx());
				}
			}
		}
		if (sum.getLstIntervention() != null)
		{
			for (CEncounter.Interventions c : sum.getLstIntervention())
			{
				if (c.isDirty())
				{
					getInterventions().add(c.convertx());
				}
			}
		}
		if (sum.getLstLifeHabit() != null)
		{
			for (CEncounter.LifeHabits c : sum.getLstLifeHabit())
			{
				if (c.isDirty())
				{
					getLifeHabits().add(c.convertx());
				}
			}
		}
		if (sum.getLstPrevent() != null)
		{
			for (CEncounter.Prevents c : sum.getLstPrevent())
			{
				if (c.isDirty())
				{
					getPrevents().add(c.convertx());
				}
			}
		}
		// Diagnoses and problems both go into the diagnostics list, Dx entries first.
		if (sum.getLstDx() != null)
		{
			for (CEncounter.Dx c : sum.getLstDx())
			{
				if (c.isDirty())
				{
					getDiagnostics().add(c.convertx());
				}
			}
		}
		if (sum.getLstProb() != null)
		{
			for (CEncounter.Prob c : sum.getLstProb())
			{
				if (c.isDirty())
				{
					getDiagnostics().add(c.convertx());
				}
			}
		}

		// Each dirty history note is converted and stamped with the current time from
		// DateUtil.now(). A clean or absent note leaves its field null.
		if (sum.familyHistoryObj != null && sum.familyHistoryObj.isDirty())
		{
			familyHistoryObj = sum.familyHistoryObj.convertx();
			familyHistoryObj.setEntryDatetime(DateUtil.now());
		}
		if (sum.medicalHistoryObj != null && sum.medicalHistoryObj.isDirty())
		{
			medicalHistoryObj = sum.medicalHistoryObj.convertx();
			medicalHistoryObj.setEntryDatetime(DateUtil.now());
		}
		if (sum.ongoingConcernsObj != null && sum.ongoingConcernsObj.isDirty())
		{
			ongoingConcernsObj = sum.ongoingConcernsObj.convertx();
			ongoingConcernsObj.setEntryDatetime(DateUtil.now());
		}
		if (sum.otherMedicationsObj != null && sum.otherMedicationsObj.isDirty())
		{
			otherMedicationsObj = sum.otherMedicationsObj.convertx();
			otherMedicationsObj.setEntryDatetime(DateUtil.now());
		}
		if (sum.socialHistoryObj != null && sum.socialHistoryObj.isDirty())
		{
			socialHistoryObj = sum.socialHistoryObj.convertx();
			socialHistoryObj.setEntryDatetime(DateUtil.now());
		}
	}

	/**
	 * Builds a request from a client encounter. The encounter header is always converted, and its
	 * child lists contribute only dirty entries, in the order written below. Unlike the summary
	 * constructor, this one fills no allergy, rappel or history fields and changes no summary
	 * state.
	 */
	public XEncounterModificationRequest(CEncounter enc)
	{
		this();
		encounter = enc.convertx();
		idPatient = enc.getIdPatientAnchor();

		if (enc.getLstBilling() != null)
		{
			for (CEncounter.EncounterBilling c : enc.getLstBilling())
			{
				if (c.isDirty())
				{
					getBillings().add(c.convertx());
				}
			}
		}
		if (enc.getLstNote() != null)
		{
			for (CEncounter.EncounterNote c : enc.getLstNote())
			{
				if (c.isDirty())
				{
					getNotes().add(c.convertx());
				}
			}
		}
		if (enc.getLstRaison() != null)
		{
			for (CEncounter.EncounterRaison c : enc.getLstRaison())
			{
				if (c.isDirty())
				{
					getRaisons().add(c.convertx());
				}
			}
		}
		// The to-be-completed and to-be-revised objects are converted whenever present, with no
		// dirty check.
		if (enc.getTbcObj() != null)
		{
			encounterToBeCompleted = enc.getTbcObj().convertx();
		}
		if (enc.getTbrObj() != null)
		{
			encounterToBeRevised = enc.getTbrObj().convertx();
		}
		if (enc.getLstDoc() != null)
		{
			for (CEncounter.Docs c : enc.getLstDoc())
			{
				if (c.isDirty())
				{
					getDocuments().add(c.convertx());
				}
			}
		}
		if (enc.getLstPhysicalExam() != null)
		{
			for (CEncounter.PhysicalExam c : enc.getLstPhysicalExam())
			{
				if (c.isDirty())
				{
					getPhysicalExaminations().add(c.convertx());
				}
			}
		}
		if (enc.getLstMeasurement() != null)
		{
			for (CEncounter.Measurement c : enc.getLstMeasurement())
			{
				if (c.isDirty())
				{
					getMeasurements().add(c.convertx());
				}
			}
		}
		if (enc.getLstFreq() != null)
		{
			for (CEncounter.Freq c : enc.getLstFreq())
			{
				if (c.isDirty())
				{
					getFrequencies().add(c.convertx());
				}
			}
		}
		if (enc.getLstBodyTemp() != null)
		{
			for (CEncounter.BodyTemp c : enc.getLstBodyTemp())
			{
				if (c.isDirty())
				{
					getBodyTemperatures().add(c.convertx());
				}
			}
		}
		if (enc.getLstBloodPres() != null)
		{
			for (CEncounter.BloodPres c : enc.getLstBloodPres())
			{
				if (c.isDirty())
				{
					getBloodPressures().add(c.convertx());
				}
			}
		}
		if (enc.getLstCustMeasure() != null)
		{
			for (CEncounter.CustMeasure c : enc.getLstCustMeasure())
			{
				if (c.isDirty())
				{
					getCustomMeasures().add(c.convertx());
				}
			}
		}
		if (enc.getLstDxEnc() != null)
		{
			for (CEncounter.DxEnc c : enc.getLstDxEnc())
			{
				if (c.isDirty())
				{
					getDiagnosticEncs().add(c.convertx());
				}
			}
		}
		if (enc.getLstDx() != null)
		{
			for (CEncounter.Dx c : enc.getLstDx())
			{
				if (c.isDirty())
				{
					getDiagnostics().add(c.convertx());
				}
			}
		}
		if (enc.getLstProb() != null)
		{
			for (CEncounter.Prob c : enc.getLstProb())
			{
				if (c.isDirty())
				{
					getDiagnostics().add(c.convertx());
				}
			}
		}
		if (enc.getLstPrescription() != null)
		{
			for (CEncounter.Prescription c : enc.getLstPrescription())
			{
				if (c.isDirty())
				{
					getPrescriptions().add(c.convertx());
				}
			}
		}
		if (enc.getLstDevice() != null)
		{
			for (CEncounter.Device c : enc.getLstDevice())
			{
				if (c.isDirty())
				{
					getPrescriptions().add(c.convertx());
				}
			}
		}
		if (enc.getLstImmunization() != null)
		{
			for (CEncounter.Immunizations c : enc.getLstImmunization())
			{
				if (c.isDirty())
				{
					getImmunizations().add(c.convertx());
				}
			}
		}
	}

	/**
	 * Creates the lists that are not initialized at declaration, so every getter returns a
	 * non-null list before any entries are added. Without this call, the adds in the other
	 * constructors would throw NullPointerException.
	 */
	public XEncounterModificationRequest()
	{
		consultations = new ArrayList<>();
		allergies = new ArrayList<>();
		lifeHabits = new ArrayList<>();
		prevents = new ArrayList<>();
		rappels = new ArrayList<>();
		immunizations = new ArrayList<>();
		diagnosticEncs = new ArrayList<>();
		diagnostics = new ArrayList<>();
		interventions = new ArrayList<>();
	}

	public List<XDiagnosticEnc> getDiagnosticEncs()
	{
		return diagnosticEncs;
	}

	public List<XDiagnostic> getDiagnostics()
	{
		return diagnostics;
	}

	public List<XIntervention> getInterventions()
	{
		return interventions;
	}

	public XEncounter getEncounter()
	{
		return encounter;
	}

	public void setEncounter(XEncounter encounter)
	{
		this.encounter = encounter;
	}

	public List<XEncounterBilling> getBillings()
	{
		return billings;
	}

	public void setBillings(List<XEncounterBilling> billings)
	{
		this.billings = billings;
	}

	public List<XEncounterNote> getNotes()
	{
		return notes;
	}

	public List<XEncounterRaison> getRaisons()
	{
		return raisons;
	}

	public XEncounterToBeCompleted getEncounterToBeCompleted()
	{
		return encounterToBeCompleted;
	}

	public XEncounterToBeRevised getEncounterToBeRevised()
	{
		return encounterToBeRevised;
	}

	/**
	 * True when the encounter or any held child object is dirty. Each step short-circuits once
	 * dirty is true, so later lists are not scanned. A null encounter counts as clean. Each list
	 * checked must be non-null, or the helper throws NullPointerException.
	 */
	@Override
	public boolean isDirty()
	{
		boolean dirty = encounter == null ? false : encounter.isDirty();
		dirty = dirty || isDirty(notes);
		dirty = dirty || isDirty(raisons);
		dirty = dirty || (encounterToBeCompleted != null && encounterToBeCompleted.isDirty());
		dirty = dirty || (encounterToBeRevised != null && encounterToBeRevised.isDirty());
		dirty = dirty || isDirty(lifeHabits);
		dirty = dirty || isDirty(prevents);
		dirty = dirty || isDirty(documents);
		dirty = dirty || isDirty(rappels);
		dirty = dirty || isDirty(immunizations);
		dirty = dirty || isDirty(allergies);
		dirty = dirty || isDirty(consultations);
		dirty = dirty || isDirty(physicalExaminations);
		dirty = dirty || isDirty(measurements);
		dirty = dirty || isDirty(frequencies);
		dirty = dirty || isDirty(bodyTemperatures);
		dirty = dirty || isDirty(bloodPressures);
		dirty = dirty || isDirty(prescriptions);
		dirty = dirty || isDirty(diagnostics);
		dirty = dirty || isDirty(interventions);
		dirty = dirty || isDirty(customMeasures);

		return dirty;
	}

	/**
	 * Scans until the first dirty element and stops there; an empty collection gives false.
	 */
	private static boolean isDirty(Collection<? extends IMinimalEditableDataObject> c)
	{
		boolean dirty = false;
		for (Iterator<? extends IMinimalEditableDataObject> iterator = c.iterator(); !dirty
				&& iterator.hasNext(); )
		{
			dirty = iterator.next().isDirty();
		}

		return dirty;
	}

	public List<XLifeHabit> getLifeHabits()
	{
		return lifeHabits;
	}

	public List<XPrevent> getPrevents()
	{
		return prevents;
	}

	public List<XRappel> getRappels()
	{
		return rappels;
	}

	public List<XDocuments> getDocuments()
	{
		return documents;
	}

	public List<XImmunization> getImmunizations()
	{
		return immunizations;
	}

	public List<XAllergy> getAllergies()
	{
		return allergies;
	}

	public List<XConsultationRequest> getConsultations()
	{
		return consultations;
	}

	/**
	 * The request has no identity of its own: getId returns null and setId stores nothing.
	 */
	@Override
	@Deprecated
	public Integer getId()
	{
		return null;
	}

	@Override
	@Deprecated
	public void setId(Integer id)
	{
	}

	@Override
	@Deprecated
	public void initialize()
	{
	}




	/**
	 * Starts from Object's shallow copy, then replaces the child lists with deep clones from
	 * MiscUtil and clones the to-be objects, the patient and the encounter. Editing those entries
	 * in the copy therefore leaves this request unchanged.
	 */
	@Override
	public XEncounterModificationRequest clone()
	{
		try
		{
			XEncounterModificationRequest c = (XEncounterModificationRequest) super.clone();

			c.notes = MiscUtil.deepClone(notes);
			c.raisons = MiscUtil.deepClone(raisons);

			c.encounterToBeCompleted = encounterToBeCompleted == null ? null : encounterToBeCompleted.clone();
			c.encounterToBeRevised = encounterToBeRevised == null ? null : encounterToBeRevised.clone();

			c.allergies = MiscUtil.deepClone(allergies);
			c.lifeHabits = MiscUtil.deepClone(lifeHabits);
			c.prevents = MiscUtil.deepClone(prevents);
			c.documents = MiscUtil.deepClone(documents);
			c.rappels = MiscUtil.deepClone(rappels);
			c.immunizations = MiscUtil.deepClone(immunizations);

			c.consultations = MiscUtil.deepClone(consultations);
			c.physicalExaminations = MiscUtil.deepClone(physicalExaminations);
			c.measurements = MiscUtil.deepClone(measurements);
			c.frequencies = MiscUtil.deepClone(frequencies);
			c.bodyTemperatures = MiscUtil.deepClone(bodyTemperatures);
			c.bloodPressures = MiscUtil.deepClone(bloodPressures);
			c.prescriptions = MiscUtil.deepClone(prescriptions);

			c.diagnostics = MiscUtil.deepClone(diagnostics);

			c.interventions = MiscUtil.deepClone(interventions);
			c.customMeasures = MiscUtil.deepClone(customMeasures);

			c.patient = patient == null ? null : patient.clone();
			c.encounter = encounter == null ? null : encounter.clone();

			return c;
		}
		catch (CloneNotSupportedException e)
		{
			// CloneNotSupportedException is rethrown as InternalError, so callers need no
			// checked-exception handling.
			throw new InternalError(e.getMessage());
		}
	}

	/**
	 * The status and tag methods are inert: setters store nothing and getters return null, so the
	 * request itself cannot be tracked by tag or modification status.
	 */
	@Override
	public void setModificationStatus(ModificationStatus newStatus)
	{
	}

	@Override
	public ModificationStatus getModificationStatus()
	{
		return null;
	}

	/**
	 * valid() and validQuestion() both return Status.OK_STATUS without inspecting the held
	 * objects.
	 */
	@Override
	public IStatus valid()
	{
		return Status.OK_STATUS;
	}

	@Override
	public IStatus validQuestion()
	{
		return Status.OK_STATUS;
	}

	@Override
	public Integer getTag()
	{
		return null;
	}

	@Override
	public void setTag()
	{
	}

	@Override
	public void setTag(Integer tag)
	{

	}

	/**
	 * Returns false for any argument, so no request ever matches another by tag.
	 */
	@Override
	public boolean equalsByTag(IMinimalEditableDataObject other)
	{
		return false;
	}

	public IPatient getPatient()
	{
		return patient;
	}

	public void setPatient(IPatient patient)
	{
		this.patient = patient;
	}

	public Integer getIdPatient()
	{
		return idPatient;
	}

	public void setIdPatient(Integer patient)
	{
		this.idPatient = patient;
	}

	public List<XPhysicalExamination> getPhysicalExaminations()
	{
		return physicalExaminations;
	}

	public List<XMeasurement> getMeasurements()
	{
		return measurements;
	}

	public List<XFrequency> getFrequencies()
	{
		return frequencies;
	}

	public List<XBodyTemperature> getBodyTemperatures()
	{
		return bodyTemperatures;
	}

	public List<XBloodPressure> getBloodPressures()
	{
		return bloodPressures;
	}

	public List<XPrescription> getPrescriptions()
	{
		return prescriptions;
	}

	@Override
	public String toString()
	{
		return String.format(
				"XEncounterModificationRequest [encounter=%s, encounterNotes=%s"
				+ ", encounterRaisons=%s, encounterToBeCompleted=%s, encounterToBeRevised=%s, lifeHabits=%s"
				+ ", prevents=%s, documents=%s, rappels=%s, immunizations=%s"
				+ ", allergies=%s, consultations=%s, physicalExaminations=%s, measurements=%s"
				+ ", frequencies=%s, bodyTemperatures=%s, bloodPressures=%s, prescriptions=%s"
				+ ", diagnostics=%s, interventions=%s, patient=%s]",
				encounter, notes, raisons, encounterToBeCompleted, encounterToBeRevised, lifeHabits, prevents,
				documents, rappels, immunizations, allergies, consultations,
				physicalExaminations, measurements, frequencies, bodyTemperatures, bloodPressures, prescriptions,
				diagnostics, interventions, patient);
	}

	public List<XCustomMeasure> getCustomMeasures()
	{
		return customMeasures;
	}
	
	/**
	 * Returns a clone. setId does nothing here, so the result is the same as calling clone().
	 */
	@Override
	public Object cloneSetIdNull()
	{
		XEncounterModificationRequest c = this.clone();
		c.setId(null);
		return c;
	}
}

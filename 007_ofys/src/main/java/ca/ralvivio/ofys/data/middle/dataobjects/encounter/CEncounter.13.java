package ca.ralvivio.ofys.data.middle.dataobjects.encounter;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Encounter data object holding its child items in separate lists plus two single objects. Any
 * list may be null, and replaceSavedObjectsInSource skips the null ones.
 */
public final class CEncounter extends CEditableDataObject implements Serializable {

	private List<EncounterBilling> lstBilling;
	private List<EncounterNote> lstNote;
	private List<EncounterRaison> lstRaison;
	private EncounterToBeCompleted tbcObj;
	private EncounterToBeRevised tbrObj;
	private List<Docs> lstDoc;
	private List<BloodPres> lstBloodPres;
	private List<BodyTemp> lstBodyTemp;
	private List<Freq> lstFreq;
	private List<Measurement> lstMeasurement;
	private List<PhysicalExam> lstPhysicalExam;
	private List<Prescription> lstPrescription;
	private List<Device> lstDevice;
	private List<CustMeasure> lstCustMeasure;
	private List<DxEnc> lstDxEnc;
	private List<Dx> lstDx;
	private List<Prob> lstProb;
	
	/**
	 * Prob shares Dx's fields and conversion but is kept in its own list, lstProb, and is merged
	 * separately from lstDx.
	 */
	public static final class Prob extends Dx{
		private static final long serialVersionUID = 1L;
		
		public Prob(){}
		
		public Prob(XDiagnostic c){
			this.convertc(c);
		}
		
		@Override
		public XDiagnostic x(){
			XDiagnostic x = super.x();
			x.setIsProblem(true);
			return x;
		}
	}
	/**
	 * Replaces the dirty items of this encounter with their saved counterparts and removes the deleted ones.
	 * @param saved the saved copy of this encounter
	 */
	public void replaceSavedObjectsInSource(CEncounter saved){
		// Every list below follows the same pattern. Only dirty items are touched, and they are
		// matched to saved items by tag. A dirty item with no tag match stays as it is. Changes
		// are only recorded during the scan, so the list is not altered while it is being indexed.
		if (this.lstDevice != null){
			Map<Integer, Device> mapItemsToReplace = new HashMap<Integer, Device>(0);
			List<Integer> itemsToRemove = new ArrayList<Integer>(0);
			// Dirty items are expected to carry a non-null tag, since equals is called on it.
			for (int i = 0; i < this.getLstDevice().size(); i++){
				Device c = this.getLstDevice().get(i);
				if (c.isDirty()){
					// With no saved copy or no saved list, every dirty item in this list is
					// dropped, including items that were never written back.
					if (saved != null && saved.getLstDevice() != null){
						for (Device d : saved.getLstDevice()){
							// If several saved items share the tag, the last match found is the
							// one kept in the map.
							if (c.tag.equals(d.tag)){
								// For devices, prescriptions and immunizations, deletion is
								// decided by the local item's status. The other lists use the
								// deleted flag of the matching saved item instead.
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
			// Replacements run before removals. set keeps every position, so the recorded indices
			// still point at the right items; removing first would shift them.
			for (Entry<Integer, Device> mi : mapItemsToReplace.entrySet())
				this.getLstDevice().set(mi.getKey(), mi.getValue());
			// Indices were collected in ascending order, so removing from the end keeps the lower
			// ones valid. For example, removing indices 1 and 3 from [a, b, c, d]: removing 3
			// gives [a, b, c], then removing 1 gives [a, c].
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
		// Immunizations are reached only through the getter, both on this encounter and on the
		// saved copy.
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
								// Only Boolean.TRUE counts as deleted here. A null or false flag
								// on the saved item means the saved item replaces the local one.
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
		// Unlike the lists, saved is dereferenced here without a null check, so saved must be
		// non-null whenever either object is dirty. The saved object, which may itself be null,
		// replaces the local one as a whole.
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
		// These are cleared only after every list and object has been merged; the merge above does
		// not read them.
		this.guid = null;
		this.editMode = null;
	}
}

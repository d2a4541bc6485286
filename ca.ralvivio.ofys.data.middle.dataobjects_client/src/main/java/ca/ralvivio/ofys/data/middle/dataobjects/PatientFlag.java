/*
 * Lists patient flags. Each has a distinct power-of-two value from 1 to 256, so every flag
 * occupies its own bit, and a toString that fetches a localized label from Messages. Labels are
 * looked up on each toString call, so they follow the locale current at that time.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.util.EnumWithValue;

public enum PatientFlag implements EnumWithValue<PatientFlag>
{
    ALLERGIE(1)
	{
		@Override
		public String toString() {
			return Messages.getString("PatientFlag.allergie"); //$NON-NLS-1$
		}		
	},
		PAST_RECALL(2){
    	
    	@Override
		public String toString() {
		
			return Messages.getString("PatientFlag.past_recall"); //$NON-NLS-1$
		}
    },
    
	NEXT_RDV_IN_NEXT_MONTH(4) {
		
		@Override
		public String toString() {
			return Messages.getString("PatientFlag.next_rdv_a_venir"); //$NON-NLS-1$
		}
	},
	ENCOUNTER_TO_REVIEW(8) {
		
		@Override
		public String toString() {
			return Messages.getString("PatientFlag.encounter_to_review");
		}
	},
	RDV_LATE(16) {
		
		@Override
		public String toString() {
			return Messages.getString("PatientFlag.rdv_late"); //$NON-NLS-1$
		}
	},
	
	CLINICAL_REMINDERS(32) {
		@Override
		public String toString() {
			return Messages.getString("PatientFlag.clinical_reminders");
		}
	}, 
	
	CREAT_CLEARANCE(64){
          
		@Override
		public String toString() {
		    
			return Messages.getString("CLAIRANCE_CREATININE"); //$NON-NLS-1$
		}
	},
	
	NO_KNOWN_ALLERGY(128)
	{
		@Override
		public String toString() {
		return Messages.getString("PatientFlag.noallergie"); //$NON-NLS-1$
	}		
},
	ENCOUNTER_TO_COMPLETE(256) {
		@Override
		public String toString() {
			return Messages.getString("PatientFlag.encounter_to_complete");
		}
	}
	
	;
	
    
    /**
     * Public and final, so callers can read the bit directly without calling getValue.
     */
    public final int value;
    
    private PatientFlag(int value)
    {
        this.value = value;
    }
    

    
    @Override
	public int getValue()
    {			
		return this.value;
	}



	
	/**
	 * Matches a single flag value only; null, an unknown value, or a sum of several flags such as
	 * 3 returns null, unlike IA_QUALITY_STATUS.from, which falls back to a constant.
	 */
	public static PatientFlag from(Integer i) {
        if(i==null)
            return null;
        for (PatientFlag pf : PatientFlag.values()) {
            if(pf.value == i.intValue())
                return pf;
        }
        return null;
    }
    
    @Override
	public PatientFlag fromValue(Integer id) {
		return from(id);
	}
}

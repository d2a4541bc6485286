/*
 * Wraps a patient image professional together with a role (treating, on call or other), whose
 * display text comes from Messages keys. Equality and hashing use only the wrapped professional,
 * so two items for the same professional with different roles are equal.
 */
package ca.ralvivio.ofys.ui.scan.scan;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnal;

public class ProfItem  {
	public enum AS {
		TREATING("TRAITANT"),
		ON_CALL("DE_GARDE"),
		
		OTHER("AUTRE")
		;
		
		private String text;
		
		private AS(String text) {
			this.text = text;
		}
		@Override
		public String toString() {
			return Messages.getString(text);
		}
	};
	
	public XPatientImageProfessionnal imageProfessionnal;
	
	public AS as;
	
	public ProfItem(XPatientImageProfessionnal imageProfessionnal) {
		this(imageProfessionnal, AS.OTHER);
	}
	
	public ProfItem(XPatientImageProfessionnal imageProfessionnal, AS as) {
		this.imageProfessionnal = imageProfessionnal;
		// A null role falls back to OTHER, so the role field is never null.
		this.as = (as == null ? AS.OTHER : as);
	}
	
	
	
	@Override
	public int hashCode() {
		// Needs a non-null imageProfessionnal with a non-null professional, or this throws a
		// NullPointerException.
		return imageProfessionnal.getProfessionnal().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ProfItem other = (ProfItem) obj;
		
		if (imageProfessionnal == null && other.imageProfessionnal != null) {
			return false;
		}

		// The role is not compared, matching hashCode, which uses only the professional.
		return imageProfessionnal.getProfessionnal().equals(other.imageProfessionnal.getProfessionnal());
	}
	
}

/*
 * Enumerates link types, each with a numeric id and a display text. Several texts come from
 * Messages.getString, which runs once when the enum is initialized. from searches the constants
 * linearly and falls back to S_O for a null or unknown id, so from(42) gives S_O. getValue and
 * fromValue expose the same id mapping through EnumWithValue, and fromValue ignores the constant
 * it is called on.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.util.EnumWithValue;

public enum IA_LINK_TYPE implements EnumWithValue<IA_LINK_TYPE> {
						S_O(0,"-")
						, PATIENT_SUM(1, Messages.getString("LogTypeData.CLIENT"))
						, LABO_SUM_PROF(2, Messages.getString("LogTypeData.RESULTATS_DE_LABORATOIRE")+" - Prof.")
						, LABO_SUM_PAT(3, Messages.getString("LogTypeData.RESULTATS_DE_LABORATOIRE")+" - Patient")
						, DOC_SUM_PROF(4, Messages.getString("LogTypeData.DOCUMENT_NUMERISE")+" - Prof.")
						, DOC_SUM_PAT(5, Messages.getString("LogTypeData.DOCUMENT_NUMERISE")+" - Patient")
						, RENCONTRE(6, Messages.getString("LogTypeData.RENCONTRE"))
						, FORM(7, Messages.getString("LogTypeData.FORMULAIRE"))
						, RENCONTRE3Y(8, Messages.getString("LogTypeData.RENCONTRE3Y"))
						, PROF_SCHEDULE(9, Messages.getString("LogTypeData.PROF_SCHEDULE"))
						, PROF_TODAY(10, Messages.getString("LogTypeData.PROF_TODAY"))
						, CONSENT_RECORDING(11, "CONSENT_RECORDING")
						, NO_CONSENT_RECORDING(12, "NO_CONSENT_RECORDING")
						, CONSENT_RECORDING_UNCLEAR(13, "CONSENT_RECORDING_UNCLEAR")
						, DOC_TEXT(14, "Texte du document (soit intégré, soit OCR)")
						, LABO_TEXT(15, "Texte du document pdf de labo (soit intégré, soit OCR)")
		
		;
		
	private final Integer id; 
	private final String text;
	
	IA_LINK_TYPE(final Integer id, final String text){
		this.id=id;
		this.text=text;
	}
	
	public String getTexte() {
		return this.text;
	}
	
	public Integer getId() {
		return this.id;
	}
	
	public static IA_LINK_TYPE from(final Integer id){
		if(id !=null){
			for(final IA_LINK_TYPE lt: values()){
				if(lt.id.equals(id))
					return lt;
			}
		}
		return IA_LINK_TYPE.S_O;
	}

	@Override
	public int getValue() {
		return this.getId();
	}

	@Override
	public IA_LINK_TYPE fromValue(final Integer id) {
		return IA_LINK_TYPE.from(id);
	}
		
}

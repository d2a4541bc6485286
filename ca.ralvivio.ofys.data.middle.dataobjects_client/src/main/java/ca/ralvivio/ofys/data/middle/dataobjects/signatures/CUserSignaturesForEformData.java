/*
 * Writes a professional's signature id and label into an eform's Properties, in the signature1
 * keys for non-MD signers and in the signatureMd keys for MD signers. signEformData is the entry
 * point. It acts only when the enabled key is present, and it clears every signature when there is
 * no professional or the data is a template. It then passes control to the MD path or the general
 * path; the MD path reads signature1 to choose between full and initial. The image keys are only
 * removed here, never set.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.signatures;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformData;
import ca.ralvivio.util1.StringUtils;

import java.util.Properties;

public class CUserSignaturesForEformData {
	
	public static final String SIGNATURE_ENABLED = "signature_enabled";
	
	public static final String SIGNATURE1_ID = "signature1_id";
	public static final String SIGNATURE1_LABEL = "signature1_label";
	public static final String SIGNATURE1_IMAGE = "signature1_image";
	
	public static final String SIGNATUREMD_ID = "signatureMd_id";
	public static final String SIGNATUREMD_LABEL = "signatureMd_label";
	public static final String SIGNATUREMD_IMAGE = "signatureMd_image";
	
	
	private CUserSignaturesForEformData() {
	}
	
	public static void signEformData(XBaseProfessionnal sessionProfessionnal, CUserSignatures signatures, XEformData data, Properties properties) {
		if (signatureEnabled(properties)) {
			if (sessionProfessionnal == null) {
				removeAllSignatures(properties);
			} else {
				// data must be non-null here. This clearing happens before the switch below, which
				// still applies the current professional's signature.
				if(data.getIdAnchor() == null) 
				{
					//on enleve les signatures car on modifie un template (data.idAnchor = null) 
					//et qu'aucun eform data est présent (sinon on serait dans le cas data.idAnchor != null)
					removeAllSignatures(properties);
				}
				
				CUserSignatureType type = getProfessionnalType(sessionProfessionnal);
				// getProfessionnalType never returns null, so the switch always reaches a branch.
				switch (type) {
				case MD:
					applyMDSignature(signatures, properties);
					break;
				default: // INF, RES or EXT
					applySignature(signatures, properties);
					break;
				}
				
				
			}
		}
		
	}
	
	public static boolean signatureEnabled(Properties properties) {
		// The presence of the key alone enables signing; its value is not read.
		return properties.containsKey(SIGNATURE_ENABLED);
	}
	
	/**
	 * Clears both slots, so a non-MD signing also drops any MD signature. It then stores the full
	 * signature in signature1 or, failing that, the initial.
	 */
	private static void applySignature(CUserSignatures signatures, Properties properties) {
		removeSignatureMD(properties);
		removeSignature1(properties);

		if (signatures != null) {
			if (signatures.full != null) {
				applySignature1(signatures.full, properties);
			} else if (signatures.initial != null) {
				applySignature1(signatures.initial, properties);
			}
		}
	}

	private static void applySignature1(CUserSignature signature, Properties properties) {
		properties.setProperty(SIGNATURE1_ID, String.valueOf(signature.id));
		// Properties rejects null values, so the signature's label must be set.
		properties.setProperty(SIGNATURE1_LABEL, signature.label);

	}

	public static void removeSignature1(Properties properties) {
		properties.remove(SIGNATURE1_ID);
		properties.remove(SIGNATURE1_LABEL);
		properties.remove(SIGNATURE1_IMAGE);
	}

	/**
	 * Only the MD slot is cleared, so an existing signature1 is kept. When signature1 is filled
	 * and an initial exists, the initial is used; otherwise full is preferred over initial. For
	 * example, a form that already holds a nurse's signature gets the MD's initial, while a blank
	 * form gets the MD's full signature. With no signatures, the MD slot stays empty.
	 */
	private static void applyMDSignature(CUserSignatures signatures, Properties properties) {
		removeSignatureMD(properties);

		if (signatures == null || (signatures.full == null && signatures.initial == null)) {
			// no change
		} else {
			if (hasSignature1(properties) && signatures.initial != null) {
				applySignatureMD(signatures.initial, properties);
			} else if (signatures.full != null) {
				applySignatureMD(signatures.full, properties);
			} else if (signatures.initial != null) {
				applySignatureMD(signatures.initial, properties);
			}
		}
	}

	private static void applySignatureMD(CUserSignature signature, Properties properties) {
		properties.setProperty(SIGNATUREMD_ID, String.valueOf(signature.id));
		properties.setProperty(SIGNATUREMD_LABEL, signature.label);

	}
	
	private static boolean hasSignature1(Properties properties) {
		return StringUtils.isNotBlank(properties.getProperty(SIGNATURE1_ID));
	}
	
	public static  Integer getIdSignature1(Properties properties) {
		String value = properties.getProperty(SIGNATURE1_ID);
		if (StringUtils.isBlank(value)) {
			return null;
		} else {
			// Integer.parseInt throws NumberFormatException if the stored id is not a number.
			return Integer.parseInt(value);
		}
	}
	
	public static  Integer getIdSignatureMD(Properties properties) {
		String value = properties.getProperty(SIGNATUREMD_ID);
		if (StringUtils.isBlank(value)) {
			return null;
		} else {
			return Integer.parseInt(value);
		}
	}
	
	public static void removeSignatureMD(Properties properties) {
		properties.remove(SIGNATUREMD_ID);
		properties.remove(SIGNATUREMD_LABEL);
		properties.remove(SIGNATUREMD_IMAGE);
	}
	
	private static CUserSignatureType getProfessionnalType(XBaseProfessionnal prof) {
		CUserSignatureType result = null;
		// The listed types map directly. Any other type, or no type at all, becomes RES for a
		// stagiaire and MD otherwise, so a result is always assigned.
		if (prof.getProfessionalType() != null) {
			switch (prof.getProfessionalType()) {
			case INFIRMIERE:
			case INFIRMIERE_PRATICIENNE:
				result = CUserSignatureType.INF;
				break;
			case RESIDENT:
			case STAGIAIRE_CMQ:
				result = CUserSignatureType.RES;
				break;
			case EXTERNE:
				result = CUserSignatureType.EXT;
				break;
			default:
				if (prof.isStagiaire()) {
					result = CUserSignatureType.RES;
				} else {
					result = CUserSignatureType.MD;
				}
			}
		} else {
			if (prof.isStagiaire()) {
				result = CUserSignatureType.RES;
			} else {
				result = CUserSignatureType.MD;
			}
		}

		return result;
	}
	
	private static void removeAllSignatures(Properties properties) {
		removeSignature1(properties);
		removeSignatureMD(properties);
	}
	

}

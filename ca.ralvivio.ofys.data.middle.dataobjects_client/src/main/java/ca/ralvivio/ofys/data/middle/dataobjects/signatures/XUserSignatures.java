package ca.ralvivio.ofys.data.middle.dataobjects.signatures;

import java.io.Serializable;

/**
 * Regroupe les signatures pour un utilisateur, 
 * peu importe sa profession.
 */
public final class XUserSignatures implements Serializable
{
	
	private static final long serialVersionUID = 1L;

	/**
	 * idUser is a primitive int and reads 0 when never set.
	 */
	public int idUser;
    public XUserSignature full;
    public XUserSignature initial;

	
}

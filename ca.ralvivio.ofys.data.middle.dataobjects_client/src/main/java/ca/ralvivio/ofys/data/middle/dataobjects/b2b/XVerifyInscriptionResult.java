/*
 * Serializable holder for an inscription check result: a category, an admission flag, and identity
 * fields kept as plain strings. datNaiss stays a string and is not parsed into a date.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.b2b;

import java.io.Serializable;

public class XVerifyInscriptionResult implements Serializable  {

    private static final long serialVersionUID = 1L;

    public XInscriptionCategory category;
    public Boolean indAdmisRefre;
    public String nam;
    public String nom;
    public String prenom;
    public String datNaiss;
    public String codSexe;
    
    @Override
    public String toString() {
        return "XVerifyInscriptionResult [category=" + category + ", indAdmisRefre=" + indAdmisRefre + ", nam=" + nam + ", nom=" + nom + ", prenom=" + prenom + ", datNaiss=" + datNaiss + ", codSexe=" + codSexe + "]";
    }
}

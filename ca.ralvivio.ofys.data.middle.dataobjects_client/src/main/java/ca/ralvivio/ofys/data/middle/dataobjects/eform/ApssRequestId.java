/*
 * Carries one request record as flat text fields: the request id and type, creation, modification
 * and closing timestamps, date and time pairs for transmission, retransmission and reception,
 * state and sub-state codes with their texts, creator fields, form name, code and prerequisite
 * fields, identity fields, and the Ref-suffixed name and permit fields. Every field is a public
 * String, including dates, times and flags, so the class does no parsing, validation or
 * conversion. Each getter and setter reads or writes its field directly, with no side effects, so
 * direct field access and accessor calls reach the same state.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.eform;

import java.io.Serializable;

public final class ApssRequestId implements Serializable {
	/**
	 * The fixed serialVersionUID keeps older serialized forms readable after fields are added; a
	 * renamed or removed field just loses its value on deserialization, so rename fields with
	 * care.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * No field has a default value, so a null in any of them means it was never set; ids,
	 * timestamps and states stay as the text they arrived as.
	 */
	public String ReqReg_Id;// "REERO_ExaHdgeR100001112"
	public String ReqReg_IdType;// "ID"
	public String ReqReg_DateCreation;// "2016-11-18 10:46:51.0"
	public String ReqReg_DateModification;// "2016-11-18 10:46:51.0"
	public String ReqReg_DateFermeture;// "2016-11-18 10:46:51.0"
	
	/**
	 * Transmission, retransmission and reception each keep a date field and a separate time field;
	 * they are never combined or checked against each other here, so a caller needing both must
	 * read the pair.
	 */
	public String dateTransmissionCRDS;//"2017-09-29 10:02:08.0"
	public String heureTransmissionCRDS;// "2018-09-14 11:34:54.0"
	
	public String dateRetransmissionCRDS;//"2017-09-29 10:02:08.0"
	public String heureRetransmissionCRDS;// "2018-09-14 11:34:54.0"
	
	public String dateReceptionCRDS;//"2017-09-29 10:02:10.0"
	public String heureReceptionCRDS;// "2018-09-14 11:34:59.0"
	
    /**
     * Unlike etat_code, ReqReg_Etat has its own non-final accessors; nothing in this class keeps
     * the two in step.
     */
    public String ReqReg_Etat;//"XF" // To review
    
    public String flag_fermetureEpuration; // Null
	/**
	 * Flag fields hold text rather than boolean, so a reader must compare the string itself; null,
	 * empty and any other spelling are kept as given.
	 */
	public String flag_reouverture;// boolean
	public String sousEtat_code;// "XFF"
	public String sousEtat_texte;// "File inconnue"
	public String ReqReg_DateChangementEtat;// "2021-06-02 10:51:12.0"
	public String etat_code;// "XF"
	public String etat_texte;// "To review"
	/**
	 * flag_reouvertur is a separate field from flag_reouverture with its own accessors; setting
	 * one leaves the other unchanged.
	 */
	public String flag_reouvertur;// "false"
	
    public String ReqReg_CipCreateur;
    public String ReqReg_NomCreateur;
    public String ReqReg_EtablissementCreateur;
    public String nomFormulaire;// "FGP Demande de participation en ergonomie" OR "Ergoscan"
    public String nomFormulaireLongue;// "FGP Demande de participation en ergonomie" OR "Ergoscan"
    public String codeFormulaire;// "CodeFormulaire"
    /**
     * The prerequisite fields are plain strings; splitting lstPrerequis or lstPrerequisManquant is
     * left to the caller, and nothing checks that prerequisManquant agrees with them.
     */
    public String prerequisManquant;// "false" prerequisManquant (possible values : 'true','false')
    public String lstPrerequis;// ""
    public String lstPrerequisManquant;// ""
    

	/**
	 * Identity fields such as NAM, nom and DDN are left out of toString, so logging an instance
	 * prints only ReqReg_Id.
	 */
	public String NAM;
	public String prenom;
	public String nom;
	public String DDN;// "1996-06-27"
	public String Sexe;// "M"
	
	public String nomRef;
	public String prenomRef;
	public String noPermisRef;
	
	
	// getters and setters
	public String getReqReg_Id() {
		// Accessors hand back the stored reference as is; since String is immutable, a caller
		// cannot alter the field through the returned value.
		return ReqReg_Id;
	}
	public void setReqReg_Id(String reqReg_Id) {
		ReqReg_Id = reqReg_Id;
	}
	public String getReqReg_IdType() {
		return ReqReg_IdType;
	}
	public void setReqReg_IdType(String reqReg_IdType) {
		ReqReg_IdType = reqReg_IdType;
	}
	public String getReqReg_DateCreation() {
		return ReqReg_DateCreation;
	}
	public void setReqReg_DateCreation(String reqReg_DateCreation) {
		ReqReg_DateCreation = reqReg_DateCreation;
	}
	public String getReqReg_DateModification() {
		return ReqReg_DateModification;
	}
	public void setReqReg_DateModification(String reqReg_DateModification) {
		ReqReg_DateModification = reqReg_DateModification;
	}
	
	public String getReqReg_DateFermeture() {
		return ReqReg_DateFermeture;
	}
	public void setReqReg_DateFermeture(String reqReg_DateFermeture) {
		ReqReg_DateFermeture = reqReg_DateFermeture;
	}
	
	
	
	public String getDateTransmissionCRDS() {
		return dateTransmissionCRDS;
	}
	public void setDateTransmissionCRDS(String dateTransmissionCRDS) {
		this.dateTransmissionCRDS = dateTransmissionCRDS;
	}
	public String getHeureTransmissionCRDS() {
		return heureTransmissionCRDS;
	}
	public void setHeureTransmissionCRDS(String heureTransmissionCRDS) {
		this.heureTransmissionCRDS = heureTransmissionCRDS;
	}
	public String getDateRetransmissionCRDS() {
		return dateRetransmissionCRDS;
	}
	public void setDateRetransmissionCRDS(String dateRetransmissionCRDS) {
		this.dateRetransmissionCRDS = dateRetransmissionCRDS;
	}
	public String getHeureRetransmissionCRDS() {
		return heureRetransmissionCRDS;
	}
	public void setHeureRetransmissionCRDS(String heureRetransmissionCRDS) {
		this.heureRetransmissionCRDS = heureRetransmissionCRDS;
	}
	public String getDateReceptionCRDS() {
		return dateReceptionCRDS;
	}
	public void setDateReceptionCRDS(String dateReceptionCRDS) {
		this.dateReceptionCRDS = dateReceptionCRDS;
	}
	public String getHeureReceptionCRDS() {
		return heureReceptionCRDS;
	}
	public void setHeureReceptionCRDS(String heureReceptionCRDS) {
		this.heureReceptionCRDS = heureReceptionCRDS;
	}
	
	
	
	/**
	 * This block of accessors is declared final, but the class itself is final, so the modifier
	 * adds no restriction and they behave like the others.
	 */
	public final String getFlag_fermetureEpuration() {
		return flag_fermetureEpuration;
	}
	public final void setFlag_fermetureEpuration(String flag_fermetureEpuration) {
		this.flag_fermetureEpuration = flag_fermetureEpuration;
	}
	public final String getFlag_reouverture() {
		return flag_reouverture;
	}
	public final void setFlag_reouverture(String flag_reouverture) {
		this.flag_reouverture = flag_reouverture;
	}
	public final String getSousEtat_code() {
		return sousEtat_code;
	}
	public final void setSousEtat_code(String sousEtat_code) {
		this.sousEtat_code = sousEtat_code;
	}
	public final String getSousEtat_texte() {
		return sousEtat_texte;
	}
	public final void setSousEtat_texte(String sousEtat_texte) {
		this.sousEtat_texte = sousEtat_texte;
	}
	public final String getReqReg_DateChangementEtat() {
		return ReqReg_DateChangementEtat;
	}
	public final void setReqReg_DateChangementEtat(String reqReg_DateChangementEtat) {
		ReqReg_DateChangementEtat = reqReg_DateChangementEtat;
	}
	public final String getEtat_code() {
		return etat_code;
	}
	public final void setEtat_code(String etat_code) {
		this.etat_code = etat_code;
	}
	public final String getEtat_texte() {
		return etat_texte;
	}
	public final void setEtat_texte(String etat_texte) {
		this.etat_texte = etat_texte;
	}
	public final String getFlag_reouvertur() {
		return flag_reouvertur;
	}
	public final void setFlag_reouvertur(String flag_reouvertur) {
		this.flag_reouvertur = flag_reouvertur;
	}

	
	
	
	
	
	public String getReqReg_Etat() {
		return ReqReg_Etat;
	}
	public void setReqReg_Etat(String reqReg_Etat) {
		ReqReg_Etat = reqReg_Etat;
	}
	
	
	
	public final String getDDN() {
		return DDN;
	}
	public final void setDDN(String dDN) {
		DDN = dDN;
	}
	public final String getSexe() {
		return Sexe;
	}
	public final void setSexe(String sexe) {
		Sexe = sexe;
	}
	public String getReqReg_CipCreateur() {
		return ReqReg_CipCreateur;
	}
	public void setReqReg_CipCreateur(String reqReg_CipCreateur) {
		ReqReg_CipCreateur = reqReg_CipCreateur;
	}
	public String getReqReg_NomCreateur() {
		return ReqReg_NomCreateur;
	}
	public void setReqReg_NomCreateur(String reqReg_NomCreateur) {
		ReqReg_NomCreateur = reqReg_NomCreateur;
	}
	public String getReqReg_EtablissementCreateur() {
		return ReqReg_EtablissementCreateur;
	}
	public void setReqReg_EtablissementCreateur(String reqReg_EtablissementCreateur) {
		ReqReg_EtablissementCreateur = reqReg_EtablissementCreateur;
	}
	public String getNomFormulaire() {
		return nomFormulaire;
	}
	public void setNomFormulaire(String nomFormulaire) {
		this.nomFormulaire = nomFormulaire;
	}
	
	public String getNomFormulaireLongue() {
		return nomFormulaireLongue;
	}
	public void setNomFormulaireLongue(String nomFormulaireLongue) {
		this.nomFormulaireLongue = nomFormulaireLongue;
	}
	public String getCodeFormulaire() {
		return codeFormulaire;
	}
	public void setCodeFormulaire(String codeFormulaire) {
		this.codeFormulaire = codeFormulaire;
	}
	public String getPrerequisManquant() {
		return prerequisManquant;
	}
	public void setPrerequisManquant(String prerequisManquant) {
		this.prerequisManquant = prerequisManquant;
	}
	public String getLstPrerequis() {
		return lstPrerequis;
	}
	public void setLstPrerequis(String lstPrerequis) {
		this.lstPrerequis = lstPrerequis;
	}
	public String getLstPrerequisManquant() {
		return lstPrerequisManquant;
	}
	public void setLstPrerequisManquant(String lstPrerequisManquant) {
		this.lstPrerequisManquant = lstPrerequisManquant;
	}
	public String getNAM() {
		return NAM;
	}
	public void setNAM(String nAM) {
		NAM = nAM;
	}
	public String getPrenom() {
		return prenom;
	}
	public void setPrenom(String prenom) {
		this.prenom = prenom;
	}
	public String getNom() {
		return nom;
	}
	public void setNom(String nom) {
		this.nom  = nom;
	}
	
	public String getNomRef() {
		return nomRef;
	}
	public void setNomRef(String nomRef) {
		this.nomRef = nomRef;
	}
	/**
	 * getPrenonRef and setPrenonRef read and write the same prenomRef field as getPrenomRef and
	 * setPrenomRef below, so either pair sees the other's change; a tool that derives property
	 * names from getters would see two names, prenonRef and prenomRef, over that one field.
	 */
	public String getPrenonRef() {
		return prenomRef;
	}
	public void setPrenonRef(String prenonRef) {
		this.prenomRef = prenonRef;
	}
	public String getNoPermisRef() {
		return noPermisRef;
	}
	public void setNoPermisRef(String noPermisRef) {
		this.noPermisRef = noPermisRef;
	}
	/**
	 * Same storage as getPrenonRef above; keep both pairs pointing at prenomRef if the field is
	 * renamed.
	 */
	public String getPrenomRef() {
		return prenomRef;
	}
	public void setPrenomRef(String prenomRef) {
		this.prenomRef = prenomRef;
	}
	/**
	 * Prints only the request id, giving a short key for logs with no timestamps, states or
	 * identity fields.
	 */
	@Override
	public String toString() {
		return "ApssRequestId [ReqReg_Id=" + ReqReg_Id + "]";
	}
	
	
	
	
	
}

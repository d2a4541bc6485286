/*
 * Carries one drug record as a mutable, serializable bean whose only logic is storage and a debug
 * string. Each scalar attribute is a nullable wrapper or String field. It stays null until its
 * setter runs, and each setter only assigns, so any mix of values, null included, can be stored.
 * The two lists of form and strength items are different: they are created empty with the object,
 * have no setters, and are filled by changing the list their getter returns. toString reads every
 * field, so it shows the list contents at the moment it is called.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.sxapi;

import ca.ralvivio.ofys.data.middle.dataobjects.medication.XDrugType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class XDrugItem
implements Serializable {
    /**
     * Fixed at 1L, so Java serialization still reads streams written before fields were added or
     * removed; changing a field's type can make reading such older streams fail.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Builds a one-line dump with String.format, where 38 %s placeholders are matched to 38
     * arguments by position. A new field needs a placeholder and an argument in the same slot: a
     * placeholder with no argument throws MissingFormatArgumentException, while an extra argument
     * is silently dropped. Null fields print as null, and the lists print through their own
     * toString, for example [] when empty, so the element classes decide how forms and strengths
     * appear.
     */
    public String toString() {
        return String.format("XDrugItem [drugForm=%s, drugStrength=%s, id=%s, commercialName=%s, genericName=%s, therapeuticClasse=%s, drugType=%s, codeFacturation=%s, dateDebutEffectivite=%s, dateFinEffectivite=%s, dateMiseProduction=%s, ancienCodeDin=%s, classeAhf1=%s, classeAhf2=%s, codeDenominationCommune=%s, codeForme=%s, denominationCommune=%s, forme=%s, teneur=%s, marqueCommerce=%s, fabricant=%s, categorieMedicament=%s, natureMedicament=%s, indicateurProduitUnique=%s, categorieBeneficiaire=%s, codeSexe=%s, codeProgramme=%s, ecartPrixVente=%s, codeTeneur=%s, codeRaisonAssurabilite=%s, codeStatusAssurabilite=%s, formatAcquisition=%s, indivisible=%s, margeBeneficiaireMaximum=%s, ppbUnitaire=%s, prixFormat=%s, prixUnitaire=%s, quantiteFormat=%s]", this.drugForm, this.drugStrength, this.id, this.commercialName, this.genericName, this.therapeuticClasse, this.drugType, this.codeFacturation, this.dateDebutEffectivite, this.dateFinEffectivite, this.dateMiseProduction, this.ancienCodeDin, this.classeAhf1, this.classeAhf2, this.codeDenominationCommune, this.codeForme, this.denominationCommune, this.forme, this.teneur, this.marqueCommerce, this.fabricant, this.categorieMedicament, this.natureMedicament, this.indicateurProduitUnique, this.categorieBeneficiaire, this.codeSexe, this.codeProgramme, this.ecartPrixVente, this.codeTeneur, this.codeRaisonAssurabilite, this.codeStatusAssurabilite, this.formatAcquisition, this.indivisible, this.margeBeneficiaireMaximum, this.ppbUnitaire, this.prixFormat, this.prixUnitaire, this.quantiteFormat);
    }

    /**
     * Final and created empty with each item, so it is never null; only the reference is fixed,
     * and callers add forms through getDrugForm. Serializing the item needs every element to be
     * Serializable, or writing throws NotSerializableException.
     */
    private final List<XDrugFormItem> drugForm = new ArrayList<XDrugFormItem>();

    /**
     * Follows the same rules as drugForm: never null, and filled only through the list that
     * getDrugStrength returns.
     */
    private final List<XDrugStrengthItem> drugStrength = new ArrayList<XDrugStrengthItem>();

    /**
     * A wrapper type, so null means no id has been assigned yet; unboxing it to an int before
     * setId has run throws NullPointerException.
     */
    private Integer id;

    private String commercialName;

    private String genericName;

    private String therapeuticClasse;

    /**
     * The only field of type XDrugType, since the rest are String, Integer, Long or Double values
     * or the two lists; a non-null value must itself be serializable for the item to be written.
     */
    private XDrugType drugType;

    private String codeFacturation;

    /**
     * The three date fields are nullable Long values with no conversion here, and nothing checks
     * that dateDebutEffectivite comes before dateFinEffectivite, so any pair, or nulls, can be
     * stored.
     */
    private Long dateDebutEffectivite;

    private Long dateFinEffectivite;

    private Long dateMiseProduction;

    private String ancienCodeDin;

    private String classeAhf1;

    private String classeAhf2;

    private String codeDenominationCommune;

    private String codeForme;

    private String denominationCommune;

    private String forme;

    private String teneur;

    private String marqueCommerce;

    private String fabricant;

    private String categorieMedicament;

    private String natureMedicament;

    private String indicateurProduitUnique;

    private String categorieBeneficiaire;

    private String codeSexe;

    private String codeProgramme;

    /**
     * A nullable Double, while margeBeneficiaireMaximum below is a String, so that value has to be
     * parsed before it can be used in any arithmetic with this one.
     */
    private Double ecartPrixVente;

    private String codeTeneur;

    private String codeRaisonAssurabilite;

    private String codeStatusAssurabilite;

    private String formatAcquisition;

    /**
     * Kept as a String, not a boolean, so any text or null can be stored and readers decide how to
     * interpret it.
     */
    private String indivisible;

    private String margeBeneficiaireMaximum;

    /**
     * ppbUnitaire, prixFormat, prixUnitaire and quantiteFormat are independent Double fields.
     * Their setters only assign, so setting prixFormat or quantiteFormat never recomputes
     * prixUnitaire, and keeping the values consistent is left to whoever fills the item.
     */
    private Double ppbUnitaire;

    private Double prixFormat;

    private Double prixUnitaire;

    private Double quantiteFormat;

    public Integer getId() {
        return this.id;
    }

    /**
     * Like every setter here, it stores the argument as given, null included, with no validation.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public String getCommercialName() {
        return this.commercialName;
    }

    public void setCommercialName(String commercialName) {
        this.commercialName = commercialName;
    }

    public String getGenericName() {
        return this.genericName;
    }

    public void setGenericName(String genericName) {
        this.genericName = genericName;
    }

    public String getTherapeuticClasse() {
        return this.therapeuticClasse;
    }

    public void setTherapeuticClasse(String therapeuticClasse) {
        this.therapeuticClasse = therapeuticClasse;
    }

    public XDrugType getDrugType() {
        return this.drugType;
    }

    public void setDrugType(XDrugType drugType) {
        this.drugType = drugType;
    }

    public String getCodeFacturation() {
        return this.codeFacturation;
    }

    public void setCodeFacturation(String codeFacturation) {
        this.codeFacturation = codeFacturation;
    }

    public Long getDateDebutEffectivite() {
        return this.dateDebutEffectivite;
    }

    public void setDateDebutEffectivite(Long dateDebutEffectivite) {
        this.dateDebutEffectivite = dateDebutEffectivite;
    }

    public Long getDateFinEffectivite() {
        return this.dateFinEffectivite;
    }

    public void setDateFinEffectivite(Long dateFinEffectivite) {
        this.dateFinEffectivite = dateFinEffectivite;
    }

    public Long getDateMiseProduction() {
        return this.dateMiseProduction;
    }

    public void setDateMiseProduction(Long dateMiseProduction) {
        this.dateMiseProduction = dateMiseProduction;
    }

    public String getAncienCodeDin() {
        return this.ancienCodeDin;
    }

    public void setAncienCodeDin(String ancienCodeDin) {
        this.ancienCodeDin = ancienCodeDin;
    }

    public String getClasseAhf1() {
        return this.classeAhf1;
    }

    public void setClasseAhf1(String classeAhf1) {
        this.classeAhf1 = classeAhf1;
    }

    public String getClasseAhf2() {
        return this.classeAhf2;
    }

    public void setClasseAhf2(String classeAhf2) {
        this.classeAhf2 = classeAhf2;
    }

    public String getCodeDenominationCommune() {
        return this.codeDenominationCommune;
    }

    public void setCodeDenominationCommune(String codeDenominationCommune) {
        this.codeDenominationCommune = codeDenominationCommune;
    }

    public String getCodeForme() {
        return this.codeForme;
    }

    public void setCodeForme(String codeForme) {
        this.codeForme = codeForme;
    }

    public String getDenominationCommune() {
        return this.denominationCommune;
    }

    public void setDenominationCommune(String denominationCommune) {
        this.denominationCommune = denominationCommune;
    }

    public String getForme() {
        return this.forme;
    }

    public void setForme(String forme) {
        this.forme = forme;
    }

    public String getTeneur() {
        return this.teneur;
    }

    public void setTeneur(String teneur) {
        this.teneur = teneur;
    }

    public String getMarqueCommerce() {
        return this.marqueCommerce;
    }

    public void setMarqueCommerce(String marqueCommerce) {
        this.marqueCommerce = marqueCommerce;
    }

    public String getFabricant() {
        return this.fabricant;
    }

    public void setFabricant(String fabricant) {
        this.fabricant = fabricant;
    }

    public String getCategorieMedicament() {
        return this.categorieMedicament;
    }

    public void setCategorieMedicament(String categorieMedicament) {
        this.categorieMedicament = categorieMedicament;
    }

    public String getNatureMedicament() {
        return this.natureMedicament;
    }

    public void setNatureMedicament(String natureMedicament) {
        this.natureMedicament = natureMedicament;
    }

    public String getIndicateurProduitUnique() {
        return this.indicateurProduitUnique;
    }

    public void setIndicateurProduitUnique(String indicateurProduitUnique) {
        this.indicateurProduitUnique = indicateurProduitUnique;
    }

    public String getCategorieBeneficiaire() {
        return this.categorieBeneficiaire;
    }

    public void setCategorieBeneficiaire(String categorieBeneficiaire) {
        this.categorieBeneficiaire = categorieBeneficiaire;
    }

    public String getCodeSexe() {
        return this.codeSexe;
    }

    public void setCodeSexe(String codeSexe) {
        this.codeSexe = codeSexe;
    }

    public String getCodeProgramme() {
        return this.codeProgramme;
    }

    public void setCodeProgramme(String codeProgramme) {
        this.codeProgramme = codeProgramme;
    }

    public Double getEcartPrixVente() {
        return this.ecartPrixVente;
    }

    public void setEcartPrixVente(Double ecartPrixVente) {
        this.ecartPrixVente = ecartPrixVente;
    }

    public String getCodeTeneur() {
        return this.codeTeneur;
    }

    public void setCodeTeneur(String codeTeneur) {
        this.codeTeneur = codeTeneur;
    }

    public String getCodeRaisonAssurabilite() {
        return this.codeRaisonAssurabilite;
    }

    public void setCodeRaisonAssurabilite(String codeRaisonAssurabilite) {
        this.codeRaisonAssurabilite = codeRaisonAssurabilite;
    }

    public String getCodeStatusAssurabilite() {
        return this.codeStatusAssurabilite;
    }

    public void setCodeStatusAssurabilite(String codeStatusAssurabilite) {
        this.codeStatusAssurabilite = codeStatusAssurabilite;
    }

    public String getFormatAcquisition() {
        return this.formatAcquisition;
    }

    public void setFormatAcquisition(String formatAcquisition) {
        this.formatAcquisition = formatAcquisition;
    }

    public String getIndivisible() {
        return this.indivisible;
    }

    public void setIndivisible(String indivisible) {
        this.indivisible = indivisible;
    }

    public String getMargeBeneficiaireMaximum() {
        return this.margeBeneficiaireMaximum;
    }

    public void setMargeBeneficiaireMaximum(String margeBeneficiaireMaximum) {
        this.margeBeneficiaireMaximum = margeBeneficiaireMaximum;
    }

    public Double getPpbUnitaire() {
        return this.ppbUnitaire;
    }

    public void setPpbUnitaire(Double ppbUnitaire) {
        this.ppbUnitaire = ppbUnitaire;
    }

    public Double getPrixFormat() {
        return this.prixFormat;
    }

    public void setPrixFormat(Double prixFormat) {
        this.prixFormat = prixFormat;
    }

    public Double getPrixUnitaire() {
        return this.prixUnitaire;
    }

    public void setPrixUnitaire(Double prixUnitaire) {
        this.prixUnitaire = prixUnitaire;
    }

    public Double getQuantiteFormat() {
        return this.quantiteFormat;
    }

    public void setQuantiteFormat(Double quantiteFormat) {
        this.quantiteFormat = quantiteFormat;
    }

    /**
     * Returns the backing list itself rather than a copy, so adds and removes through it change
     * this item, its toString output and what gets serialized.
     */
    public List<XDrugFormItem> getDrugForm() {
        return this.drugForm;
    }

    /**
     * Also returns the backing list, never null because the field is final and set at
     * construction.
     */
    public List<XDrugStrengthItem> getDrugStrength() {
        return this.drugStrength;
    }
}

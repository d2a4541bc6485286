/*
 * Carries one product line for a report: a quantity, French and English names, a price and a
 * discount stored as Double, read and written only through plain getters and setters. It
 * implements Serializable, and no field has an initializer, so each starts as null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.service;

import java.io.Serializable;

public class XReportProduct implements Serializable {

    private static final long serialVersionUID = 1L;
    private Integer quantity;
    private String nameFr;
    private String nameEn;
    private Double prix;
    private Double escompte;

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(final Integer quantity) {
        this.quantity = quantity;
    }

    public String getNameFr() {
        return nameFr;
    }

    public void setNameFr(final String nameFr) {
        this.nameFr = nameFr;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(final String nameEn) {
        this.nameEn = nameEn;
    }

    public Double getPrix() {
        return prix;
    }

    public void setPrix(final Double prix) {
        this.prix = prix;
    }

    public Double getEscompte() {
        return escompte;
    }

    public void setEscompte(final Double escompte) {
        this.escompte = escompte;
    }

}

/*
 * Billing-related settings for a professional as a plain get/set contract. Numeric factors and
 * charges are Double, several codes and switches are Integer, and group, billing and agency
 * numbers are String. Every property has both a getter and a setter.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

public interface IProfessionnalFacturation {
	public Integer getId() ;
	public void setId(final Integer value) ;
	/**
	 * The multiplication factor and both charges are boxed Double, so each may be null.
	 */
	public Double getMultiplicationFactor() ;
	public void setMultiplicationFactor(final Double value);
	public Integer getRemunerationType();
	public void setRemunerationType(final Integer value);
	public String getSpecialTreatment();
	public void setSpecialTreatment(final String value);
	public String getParticularSituation();
	public void setParticularSituation(final String value);
	public Double getProfessionnalCharge();
	public void setProfessionnalCharge(final Double value);
	public Double getAdditionnalCharge();
	public void setAdditionnalCharge(final Double value);
	/**
	 * Switch-like settings such as the weekend modifier, mandatory diagnostic and always-use-group
	 * are Integer rather than Boolean.
	 */
	public Integer getAutomaticInputWeekendModifier();
	public void setAutomaticInputWeekendModifier(final Integer value);
	public String getAutomaticCode();
	public void setAutomaticCode(final String value);
	public String getAutomaticModifier();
	public void setAutomaticModifier(final String value);
	public Integer getMandatoryDiagnostic();
	public void setMandatoryDiagnostic(final Integer value);
	/**
	 * The group and billing numbers are strings. NB and out-of-province NB variants are kept as
	 * distinct properties.
	 */
	public String getNoGroup();
	public void setNoGroup(final String value);
	public Integer getAlwaysUseGroup() ;
	public void setAlwaysUseGroup(final Integer value) ;
	public String getNoGroupNB();
	public void setNoGroupNB(final String value);
	public String getNoBillingNB();
	public void setNoBillingNB(final String value);
	public String getNoBillingNBOutOfProvince();
	public void setNoBillingNBOutOfProvince(final String value);
	public String getNoAgenceRamq();
	public void setNoAgenceRamq(final String value);
}

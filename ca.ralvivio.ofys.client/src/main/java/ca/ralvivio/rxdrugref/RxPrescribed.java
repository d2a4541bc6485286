/*
 * Serializable record of one prescription: DIN, date, dosage text, frequency, days, quantity and
 * repeat count. Its Object-based constructor fills the fields from loosely typed values and keeps
 * only those of the expected type. toString joins the fields that are present into a short
 * summary.
 */
package ca.ralvivio.rxdrugref;

import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class RxPrescribed implements Serializable {
	private static final long serialVersionUID = 1L;
	Integer din;
	Date datetime;
	String posologie;
	String frequence;
	Integer jrs;
	Integer qte;
	Integer repetator;

	public RxPrescribed() {
	}

	public RxPrescribed(Integer din, Date datetime, String posologie, String frequence, Integer jrs, Integer qte, Integer repetator) {
		this.din = din;
		this.datetime = datetime;
		this.posologie = posologie;
		this.frequence = frequence;
		this.jrs = jrs;
		this.qte = qte;
		this.repetator = repetator;
	}

	/**
	 * Each argument is used only when it is non-null and of the expected type, otherwise that
	 * field stays null; this constructor never sets din.
	 */
	public RxPrescribed(Object oDate, Object oQte, Object oJrs, Object oRep, Object oPosologie, Object oFreq) {
		if (null != oDate && oDate instanceof Integer) {
			Integer l = (Integer) oDate;
			// The integer counts days since the epoch: 1 becomes 86,400,000 ms, midnight UTC on
			// the second day.
			setDatetime(new Date(TimeUnit.DAYS.toMillis((long) l.intValue())));
		}
		if (null != oQte && oQte instanceof Integer)
			qte = (Integer) oQte;
		if (null != oJrs && oJrs instanceof Integer)
			jrs = (Integer) oJrs;
		if (null != oRep && oRep instanceof Integer)
			repetator = (Integer) oRep;
		if (null != oPosologie && oPosologie instanceof String)
			posologie = (String) oPosologie;
		if (null != oFreq && oFreq instanceof String)
			frequence = (String) oFreq;
	}

	public Date getDatetime() {
		return datetime;
	}
	
	public void setDatetime(Date datetime) {
		this.datetime = datetime;
	}
	
	public Integer getDin() {
		return din;
	}

	public void setDin(Integer din) {
		this.din = din;
	}

	public String getFrequence() {
		return frequence;
	}

	public void setFrequence(String frequence) {
		this.frequence = frequence;
	}

	public Integer getJrs() {
		return jrs;
	}

	public void setJrs(Integer jrs) {
		this.jrs = jrs;
	}

	public String getPosologie() {
		return posologie;
	}

	public void setPosologie(String posologie) {
		this.posologie = posologie;
	}

	public Integer getQte() {
		return qte;
	}

	public void setQte(Integer qte) {
		this.qte = qte;
	}

	public Integer getRepetator() {
		return repetator;
	}

	public void setRepetator(Integer repetator) {
		this.repetator = repetator;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(50);
		if (getPosologie() != null)
			sb.append(getPosologie()).append(" ");
		if (getJrs() != null)
			sb.append(getJrs().toString()).append("j").append(" ");
		if (getQte() != null)
			sb.append(getQte().toString()).append("u").append(" ");
		if (getFrequence() != null)
			sb.append(getFrequence()).append(" ");
		if (getRepetator() != null)
			sb.append(getRepetator().toString()).append("x");
		return sb.toString();
	}
}

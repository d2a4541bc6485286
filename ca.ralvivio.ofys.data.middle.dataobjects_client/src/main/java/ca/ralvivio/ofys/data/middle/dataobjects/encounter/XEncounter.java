/*
 * Represents an encounter with a referring professional and the request it answers. Once saved,
 * its hash is built from its id and anchor id; before that, from object identity.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.request.XProfessionnalRequest;

public final class XEncounter extends XBaseEncounter
{
	private static final long serialVersionUID = 1L;
	private Integer differentiatorFlag;
	private Integer referralProfessionnal;
	private XProfessionnalRequest consultationResponseTo;

	public void setReferralProfessionnal(final Integer professionnal)
	{
		this.referralProfessionnal = professionnal;
		super.setUpdated();
	}

	public Integer getReferralProfessionnal()
	{
		return this.referralProfessionnal;
	}
	
	@Override
	public XEncounter clone()
	{
		return (XEncounter) super.clone();
	}
	
	@Override
	public String toString()
	{
		return super.toString();
	}

	public XProfessionnalRequest getConsultationResponseTo()
	{
		return this.consultationResponseTo;
	}

	public void setConsultationResponseTo(final XProfessionnalRequest consultationResponseTo)
	{
		this.consultationResponseTo = consultationResponseTo;
		super.setUpdated();
	}

	/**
	 * Stores this instance's identity hash, so after either object calls it, two objects with the
	 * same id and anchor id stop hashing alike.
	 */
	public void setDifferentiatorFlag()
	{
		differentiatorFlag = System.identityHashCode(this);
	}
	
	@Override
	public int hashCode()
	{
		@SuppressWarnings("hiding") final Integer id = this.getId();
		final Integer idAnchor = this.getIdAnchor();
		final int prime = 31;
		int result = 1;
		if (id != null)
		{
			// With id 7, no anchor and no flag, the result is 31 × (31 × (31 + hash of
			// "XEncounter") + 7) + 0.
			result = prime * result + ("XEncounter".hashCode());
			result = prime * result + id.hashCode();
			result = prime * result + (idAnchor == null ? 0 : idAnchor.hashCode());
			if(differentiatorFlag!=null)
			{
				result = prime * result + differentiatorFlag.hashCode();
			}
		}
		else
		{
			// Without an id, the hash comes from object identity, so unsaved copies do not hash by
			// their content.
			result = System.identityHashCode(this);
		}
		return result;
	}
}

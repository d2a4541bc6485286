package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

/**
 * interface that would be shared by XEncounterCode and XVisitReason
 * no need to share ICode (even if this is very close to that semantically)
 * as these reasons can go further than the raisons for visit...
 */
public interface IEncounterRaison {

	/**
	 * Each coding system below (CCI, CIM-10, CIM-9, ICPC-2) offers a code plus a short and a long
	 * description.
	 */
	public abstract String getClassificationVisitReason();

	public abstract Integer getIdVisitReason();

	public abstract String getCciCode();

	public abstract String getCciDescrShort();

	public abstract String getCciDescrLong();

	public abstract String getCim10Code();

	public abstract String getCim10DescrShort();

	public abstract String getCim10DescrLong();

	public abstract String getCim9Code();

	public abstract String getCim9DescrShort();

	public abstract String getCim9DescrLong();

	public abstract String getIcpc2Code();

	public abstract String getIcpc2DescrShort();

	public abstract String getIcpc2DescrLong();
	
	/**
	 * The visit reason is the only value this interface lets callers set.
	 */
	public abstract void setVisitReason(XCode visitReason);
	
	public abstract XCode getVisitReason();

}

/*
 * Patient cache keyed by integer id, with put, get, remove and a dispose step.
 */
package ca.ralvivio.ofys.client.cache;

import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;

public interface IPatientCache {

	public void put(Integer key, XPatient value);

	public XPatient get(Integer id);

	public void remove(Integer id);

	public void dispose();

}

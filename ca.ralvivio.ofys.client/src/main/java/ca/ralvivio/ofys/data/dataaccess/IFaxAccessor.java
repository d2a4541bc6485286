/*
 * Adds fax lookups by patient, by Integer or Long id, by container and by a batch of ids to the
 * shared save and delete contracts, plus a number fetch driven by a container.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.communication.XFaxSendContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.communication.XFaxSendNumberContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

public interface IFaxAccessor extends ISaveAccessor, IDeleteAccessor  {

	public ReturnObject findFaxByPatient(Integer i_patientId);
	public ReturnObject getFaxDocumentById(Integer i_id);
	/**
	 * The only Long id here; getFaxDocumentById takes an Integer.
	 */
	public ReturnObject getFaxDocumentByFaxId(Long i_id);
	public ReturnObject findFax(XFaxSendContainer i_container);
	public ReturnObject byIds(Integer [] i_ids, Boolean i_fillPatient);
	public ReturnObject getNumber(XFaxSendNumberContainer i_container);

}

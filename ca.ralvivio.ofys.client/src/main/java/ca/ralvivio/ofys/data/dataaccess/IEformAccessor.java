/*
 * Declares form-data operations that each return ReturnObject. These cover listings by person,
 * patient or XEformDataCriteria, fetches by id, version or code, saving with an askQuestion flag,
 * favorites, delete, undelete and active-state changes, and XAttenteResultats upkeep.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.eform.XAttenteResultats;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformDataCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

public interface IEformAccessor {
	ReturnObject listByPerson(Integer personId, Boolean withRevision);
	ReturnObject listByPatient(Integer idPatient, Boolean withRevision);
	ReturnObject listData(XEformDataCriteria criteria);
	/**
	 * byIds and dataByIdAnchors both take an Integer array and a Boolean fillPatient;
	 * dataByIdAnchors adds withRevision.
	 */
	ReturnObject byIds(Integer[] ids, Boolean fillPatient);
	
	ReturnObject getData(Integer id);
	
	ReturnObject getDomainValues();
	ReturnObject saveData(XEformData d, boolean askQuestion);
	ReturnObject list(boolean filterOnClient);
	ReturnObject dataByIdAnchors(Integer[] ids, Boolean fillPatient, Boolean withRevision);
	ReturnObject get(Integer id, Integer versionId);
	ReturnObject getByCode(String code);
	ReturnObject listFavorites();
	ReturnObject addAsFavorite(Integer id);
	ReturnObject removeAsFavorite(Integer id);
	ReturnObject deleteFormData(Integer id);
	ReturnObject unDeleteFormData(Integer id);
	/**
	 * Takes a primitive int array, unlike the Integer arrays of byIds and dataByIdAnchors, so no
	 * element can be null.
	 */
	ReturnObject setInactiveList(int [] idList);
	ReturnObject setActiveList(int [] idList);
	
	ReturnObject saveAttenteResultats(XAttenteResultats attente);
	ReturnObject delAttenteResultats(Integer id);
	
}

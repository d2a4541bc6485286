package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.chat.XCourrielTexteCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import it.unimi.dsi.fastutil.ints.IntList;

/**
 * Ids are passed as fastutil IntList, a list of primitive ints, rather than boxed Integers.
 */
public interface ICourrielAccessor extends ISaveAccessor {
	
    public ReturnObject listByPatient(Integer patientId);
    public ReturnObject listFromAndToPatient(Integer patientId);
    public ReturnObject byIds(IntList ids, Boolean fillPatient);
    public ReturnObject byIdsPerFolder(int idPerson, int folderId);
    public ReturnObject moveTo(IntList ids, Integer folderId);
    /**
     * The read status is an int, not a boolean.
     */
    public ReturnObject setReadStatus(IntList ids, int isRead);
    /**
     * The object arrives as raw JSON bytes.
     */
    public ReturnObject save(byte[] jsonData, boolean onlyFolder);

    public ReturnObject getCourrielWithLimitOffset(XCourrielTexteCriteria criteria);

    /**
     * polIdOri and importance are primitive ints; the ids of the persons are an IntList.
     */
    public ReturnObject respondTo(int polIdOri, String msg, int importance, IntList idsToPerson);

    public ReturnObject findIds(XCourrielTexteCriteria criteriaObj);
    public ReturnObject listResponse(Integer polId);
    public ReturnObject listPrevious(Integer polId);
    
    /**
     * Archive the courriel.
     * @param ids the list of courriel ids.
     */
    public ReturnObject archive(IntList ids);
    
    /**
     * Make the courriel to come back in inbox.
     * @param ids the list of courriel ids.
     */
    public ReturnObject unArchive(IntList ids);
}

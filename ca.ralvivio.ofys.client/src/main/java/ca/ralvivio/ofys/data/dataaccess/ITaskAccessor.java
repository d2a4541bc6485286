/*
 * Finds tasks or their ids by XTaskCriteria, or reads tasks by id, id array or patient; save is
 * inherited.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTaskCriteria;

public interface ITaskAccessor extends ISaveAccessor {

    ReturnObject findTask(XTaskCriteria criteria);

    ReturnObject findTaskIds(XTaskCriteria criteria);

    ReturnObject getById(int id);

    ReturnObject byIds(Integer[] ids, Boolean fillPatient);

    ReturnObject listByPatient(Integer idPatient);

}

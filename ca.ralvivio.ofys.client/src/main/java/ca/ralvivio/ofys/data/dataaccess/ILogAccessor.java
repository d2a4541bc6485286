/*
 * Declares log access: find entries by criteria, load them by a list of ids, or log a new entry,
 * each answered with a ReturnObject. checkJms returns nothing.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.log.XNewLog;
import ca.ralvivio.ofys.data.middle.dataobjects.log.XSearchLogCriteria;

import java.util.List;

public interface ILogAccessor {

    public ReturnObject find(XSearchLogCriteria xCriteria);

    public ReturnObject load(List<Integer> requestedIds);

    public void checkJms();

    public ReturnObject log(XNewLog xNewLog);

}

/*
 * Runs a search from any Serializable criterion; getPage reads results by String search id, page
 * and size.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.io.Serializable;

public interface ISearchAccessor {

    public ReturnObject search(final Serializable criterion);

    public ReturnObject getPage(String searchId, int page, int size);

}

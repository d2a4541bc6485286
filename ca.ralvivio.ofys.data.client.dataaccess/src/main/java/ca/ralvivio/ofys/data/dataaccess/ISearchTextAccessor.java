/*
 * Contract for searches that deliver their results through an ICallback, either by free text with
 * a control code or by a known id.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.XSession;

public interface ISearchTextAccessor{
	public void findFromSearchText(final int uniqueNumber, final XSession session, final ICallback callback, int controlCode, final String strSearch);
	public void findFromId(final int uniqueNumber, final XSession session, final ICallback callback, int idFound);
}

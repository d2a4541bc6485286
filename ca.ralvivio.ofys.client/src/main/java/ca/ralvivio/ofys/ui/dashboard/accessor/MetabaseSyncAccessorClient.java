/*
 * Forwards Metabase token and question requests to the login accessor and returns the accessor's
 * ReturnObject unchanged. The accessor is looked up through Application.get() on every call
 * instead of being kept in a field.
 */
package ca.ralvivio.ofys.ui.dashboard.accessor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

public class MetabaseSyncAccessorClient extends AbstractDashboardAccessorClient {

	/**
	 * @see ca.ralvivio.ofys.data.dataaccess.ILoginAccessor#newMetabaseToken(Integer)
	 */
    public ReturnObject newMetabaseToken(Integer metabaseQuestionId) {
        return Application.get().getDataAccessors().getLoginAccessor().newMetabaseToken(metabaseQuestionId);
    }

	/**
	 * @see ca.ralvivio.ofys.data.dataaccess.ILoginAccessor#metabaseQuestion()
	 */
    public ReturnObject metabaseQuestion() {
        return Application.get().getDataAccessors().getLoginAccessor().metabaseQuestion();
    }
    
}

/*
 * Completion combo criterion for the other-provider field whose choices come from the server. fill
 * asks the professional accessor for all other providers, passing a callback along with this
 * object's hash code and the session. When the response arrives, the callback hands the returned
 * list to the inherited fill on the SWT display thread.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.ProfessionnalAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;

import java.util.Collection;
import java.util.List;

import org.eclipse.swt.widgets.Display;

public class OtherProvidersCriteria extends AbstractCompletionComboCriteria {

	public OtherProvidersCriteria() {
		super(CID.OTHER_PROVIDER, XBaseProfessionnal.class.getName());
	}

	@Override
	protected void fill(String competionType) {
		try {
			@SuppressWarnings("serial")
			final JobCallback callback = new JobCallback(Messages.getString("RECHERCHE")) {
				@Override
				public void responseReceived(final ReturnObject response) {
					// The list is applied through Display.asyncExec because SWT widgets may only
					// be touched from the UI thread.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							final Object oo = response.getObj();
							// A null or non-list response leaves the choices unchanged.
							if (oo != null && oo instanceof List) {
								@SuppressWarnings("unchecked")
								final List<XBaseProfessionnal> list = (List<XBaseProfessionnal>) oo;
								OtherProvidersCriteria.this.fill((Collection) list);
							}
						}
					});
				}
			};
			ProfessionnalAccessorClient.getInstance().findAllOtherProviders(hashCode(),
					Application.get().getGlobalInstances().getSession(), callback);
		} catch (final RuntimeException e) {
			throw e;
		} catch (final CannotConnectToServerException e) {
			e.printStackTrace();
		}
	}

}

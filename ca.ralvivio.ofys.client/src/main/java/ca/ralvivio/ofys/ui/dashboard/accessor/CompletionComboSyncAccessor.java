/*
 * Fetches completion combo entries of one type through the completion combo accessor, which is
 * looked up once in the constructor.
 */
package ca.ralvivio.ofys.ui.dashboard.accessor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.ICompletionComboAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.util.LZMAClientSerialiser;

import java.util.List;

public class CompletionComboSyncAccessor extends AbstractDashboardAccessorClient {
  private ICompletionComboAccessor accessor;

  public CompletionComboSyncAccessor() {
    accessor = Application.get().getDataAccessors().getCompletionComboAccessor();
  }

  @SuppressWarnings("unchecked")
  public List<?> findAllCompletionComboType(final String type) {
    ReturnObject response = accessor.findAllCompletionComboType(type);
    Object o = response.getObj();
    List<?> list;
    // The payload may come as a byte array, which LZMAClientSerialiser turns back into the list;
    // any other payload is cast to a list directly.
    if (o instanceof byte[]) {
      list = (List<?>) LZMAClientSerialiser.deserialize((byte[]) o, true);
    } else {
      list = (List<?>) response.getObj();
    }
    return list;
  }
}

/*
 * Wraps the common accessor, looked up once in the constructor, for label definitions and
 * modification entries. Label lookups pack their arguments into a parameter map under the keys
 * "type" and "all" and return the result sorted with XLabelDef.sortLabels.
 */
package ca.ralvivio.ofys.ui.dashboard.accessor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.ICommonAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XModificationEntry;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelResType;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CommonSyncAccessorClient extends AbstractDashboardAccessorClient {
  private ICommonAccessor accessor;

  public CommonSyncAccessorClient() {
    accessor = Application.get().getDataAccessors().getCommonAccessor();
  }

  /**
   * Returns null when the accessor gives no ReturnObject or a null payload; otherwise the payload
   * list is sorted in place and returned.
   */
  public List<XLabelDef> findLabelDef(XLabelResType type, boolean all) {
    List<XLabelDef> labels = null;

    HashMap<String, Object> parameters = new HashMap<>();
    parameters.put("type", type);
    parameters.put("all", all);

    ReturnObject ret = accessor.findLabelDef(parameters);

    if (ret != null && ret.getObj() != null) {
      labels = (List<XLabelDef>) ret.getObj();
      Collections.sort(labels, XLabelDef.sortLabels);
    }

    return labels;

  }

  /**
   * Shortcut that always passes true for all.
   */
  public List<XLabelDef> findLabelDef(XLabelResType type) {
    return findLabelDef(type, true);
  }

  /**
   * Returns the payload cast to a list of entries for the given type and id.
   */
  public List<XModificationEntry> findModificationEntries(String type, Integer id) {
    ReturnObject ret = accessor.findModificationEntries(type, id);
    return (List<XModificationEntry>) ret.getObj();
  }

}

/*
 * Declares shared lookups: modification entries by table and row, label definitions, and search
 * results and orders, plus export of search results. Save and delete are inherited.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.export.XExportOrder;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.HashMap;

public interface ICommonAccessor extends ISaveAccessor, IDeleteAccessor{
	public ReturnObject findModificationEntries(String tableName, Integer rowId);
	
	/**
	 * Criteria arrive as a loose name-to-value map, so the keys and value types are not checked by
	 * the compiler.
	 */
	public ReturnObject findLabelDef(HashMap<String, Object> criteriasMap);
	
	public ReturnObject getSearchResultIds(int sraId);
	public ReturnObject findSearchResult();
	public ReturnObject findSearchOrder();
	public ReturnObject exportSearchResult(XExportOrder exportOrder);
}

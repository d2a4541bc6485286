/*
 * Declares a preferences contract that combines single-key lookup, user and global property maps
 * that take a String array argument, string and Integer writes, separate add, get and remove calls
 * for user and global properties, and label lookups that return XLabelDef objects.
 */
package ca.ralvivio.ofys.client.modules.preferences;

import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelResType;
import ca.ralvivio.util1.IPair;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public interface IPreferencesPluginController
{

  public Object get(String key);

  public Map<String, Object> getUser(String[] startByOrRegex);

  public Map<String, Object> getGlobal(String[] startByOrRegex);

  public void put(String propName, String value);

  /**
   * Takes an Iterator of string pairs, which can be walked only once, so a caller needs a fresh
   * iterator for each call.
   */
  public void put(Iterator<IPair<String, String>> listOfProp);

  public void put(String propName, Integer value);

  public Object getUserProp(String key);

  public void removeUserProp(String key);

  public void addUserProp(String key, Object value);

  public Object getGlobalProp(String key);

  public void removeGlobalProp(String key);

  public void addGlobalProp(String key, Object value);

  public int getNB_RESULT_BY_PAGE();

  public void dispose();

  public XLabelDef getLabel(Integer idLabel);

  public List<XLabelDef> findLabel(XLabelResType labelResType);

  public XLabelDef getLabelOrItsReplacement(Integer labelId);

  public XLabelDef getLabelReplacement(XLabelDef label);

}

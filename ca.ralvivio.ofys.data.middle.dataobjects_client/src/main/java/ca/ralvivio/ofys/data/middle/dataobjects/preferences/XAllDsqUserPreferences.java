/*
 * Serializable holder that maps each user to that user's XDsqUserPreferences. The setter stores
 * the given map object itself, so later changes made through either reference show up in the
 * other.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.preferences;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseUser;

import java.io.Serializable;
import java.util.Map;

public class XAllDsqUserPreferences implements Serializable {
  private static final long               serialVersionUID = 1L;
  private Map<XBaseUser, XDsqUserPreferences> userPreferencesMap;

  public Map<XBaseUser, XDsqUserPreferences> getUserPreferencesMap() {
    return userPreferencesMap;
  }

  public void setUserPreferencesMap(Map<XBaseUser, XDsqUserPreferences> userPreferencesMap) {
    this.userPreferencesMap = userPreferencesMap;
  }

  @Override
  public String toString() {
    return "XDsqAllUserPreferences [userPreferencesMap=" + userPreferencesMap + "]";
  }
}

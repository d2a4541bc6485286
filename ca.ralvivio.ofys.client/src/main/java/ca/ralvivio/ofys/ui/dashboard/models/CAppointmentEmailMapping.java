/*
 * Pairs a key with appointment details and flattens those details into a map of five entries keyed
 * by field name.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CAppointmentEmailMapping {
  public String key;
  public CAppointmentEmailMappingData data;

  /**
   * A non-static inner class, so each instance belongs to an enclosing CAppointmentEmailMapping.
   */
  class CAppointmentEmailMappingData {
    public String date;
    public String site;
    public Integer start;
    public Integer id;
    public String prof;
  }

  /**
   * Reads all five fields from data, so data has to be set before this is called; null field
   * values are stored as null entries.
   */
  public Map<String, Serializable> getDataMap(){
    Map<String, Serializable> map = new HashMap<String, Serializable>(5);
    map.put("date", this.data.date);
    map.put("site", this.data.site);
    map.put("start", this.data.start);
    map.put("id", this.data.id);
    map.put("prof", this.data.prof);
    return map;
  }
}

/*
 * Serializable holder of two lists of integer ids, rx and device, each starting empty rather than
 * null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties.report;

import java.io.Serializable;
import java.util.ArrayList;

public class RxDevicePrint implements Serializable {

  private static final long serialVersionUID = 1L;

  public ArrayList<Integer> rx = new ArrayList<Integer>();
  public ArrayList<Integer> device = new ArrayList<Integer>();

}

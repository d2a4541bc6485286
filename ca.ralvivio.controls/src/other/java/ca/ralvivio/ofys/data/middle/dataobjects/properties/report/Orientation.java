package ca.ralvivio.ofys.data.middle.dataobjects.properties.report;

import ca.ralvivio.controls.Messages;

/*
 * L'énumérateur Orientation contient les différentes orientations possibles d'un rapport.
 * Ces options sont le paysage et le portrait.
 * @see ca.ralvivio.ofys.data.middle.dataobjects.properties.report.OrientationProperty
 */
public enum Orientation {
  /**
   * toString gives a message text, not the constant name; use name() where a stable key is needed.
   */
  LANDSCAPE {
    @Override
    public String toString() { return Messages.getString("PAYSAGE"); }
  },
  PORTRAIT {
    @Override
    public String toString() { return Messages.getString("ETIQUETTES_EN_PORTRAIT"); }
  },
}

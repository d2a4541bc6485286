/*
 * Enumerates body-temperature measuring sites, each bound to a fixed int (1, 2, 4, 8 or 16) and
 * displayed through text looked up in Messages.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum                                     XBodyTemperatureType
                                                implements EnumWithValue<XBodyTemperatureType> {

  // Constantes

  BUCALE(1) {
        // Each constant's toString returns Messages.getString for its own BodyTemperature key, so
        // display text follows the loaded messages, not the constant name.
        @Override
        public String toString() { return Messages.getString("BodyTemperature.BUCALE"); } },

  RECTALE(2) {
        @Override
        public String toString() { return Messages.getString("BodyTemperature.RECTALE"); } },

  TYMPANIQUE(4) {
        @Override
        public String toString() { return Messages.getString("BodyTemperature.TYMPANIQUE"); } },

  AXILLAIRE(8) {
        @Override
        public String toString() { return Messages.getString("BodyTemperature.AXILLAIRE"); } },

  SANGUINE(16) {
        @Override
        public String toString() { return Messages.getString("BodyTemperature.SANGUINE"); } };

  private XBodyTemperatureType(final int  value) { this.value = value; }

  @Override
  public int                    getValue() { return this.value; }

  /**
   * Linear scan of values(): from(4) gives TYMPANIQUE, while null, 3 or any other unlisted number
   * gives null.
   */
  public static XBodyTemperatureType                    from (final Integer value) {
    if (value != null) {
        for (final XBodyTemperatureType e : values()) {
          if (e.value == value.intValue()) {
            return e;
          }
        }
      }

      return null;
    }

  // EnumWithValue

  @Override
  public XBodyTemperatureType           fromValue(final Integer id) {
    // Ignores the receiver and delegates to from, so AXILLAIRE.fromValue(16) returns SANGUINE.
    return from(id);
    }

  /*variables*/

  public final int              value;
}

/**
 * XBodyTemperatureType
 */

// =========================== <fin du fichier>

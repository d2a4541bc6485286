/*
 * Lists the data types a template field can carry. Each has a stored integer, written in tags as
 * typeDeDonnee=n, and a localized label from Messages returned by toString.
 */
package ca.ralvivio.ofys.client.modules.template;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum TypeDeDonnee implements EnumWithValue<TypeDeDonnee> {
  S_O(0) {
    @Override
    public String toString() {
      return Messages.getString("SO");
    }
  },
  DX(1) {
    @Override
    public String toString() {
      return Messages.getString("DIAGNOSTIC");
    }
  },
  DET_EP(2) {
    @Override
    public String toString() {
      return Messages.getString("DETAIL_A_EX_PHYS");
    }
  },
  ;

  public final int value;

  private TypeDeDonnee(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }

  /**
   * Searches the values in order; null or an unknown number such as 7 gives null, which DList and
   * DText parse store as is.
   */
  public static TypeDeDonnee from(Integer value) {
    if (value != null) {
      for (TypeDeDonnee e : values()) {
        if (e.value == value) {
          return e;
        }
      }
    }
    return null;
  }

  @Override
  public TypeDeDonnee fromValue(Integer id) {
    return from(id);
  }
}

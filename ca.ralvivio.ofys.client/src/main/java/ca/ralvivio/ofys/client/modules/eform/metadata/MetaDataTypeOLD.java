/*
 * Enum of two metadata type codes, each building an encounter-related object from a record's data
 * values. fromValue maps a code back to its constant, or to null when none matches.
 */
package ca.ralvivio.ofys.client.modules.eform.metadata;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.IEncounterRelated;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCustomMeasure;

public enum MetaDataTypeOLD
{
  LABO(0)
  {
    @Override
    public IEncounterRelated buildEncounterObject(final Object[] args) throws MetaDataFactory.DataTransformationException
    {
      // Code 0 builds nothing and always returns null.
      return null;
    }
  },

  /**
   * (Nb element, XMeta, id, type mesure, valeur mesure, unite Mesure, deviation mesure, notes, drapeaux)
   */
  CUSTOM_MEASURE(1)
  {
    @Override
    public IEncounterRelated buildEncounterObject(final Object[] args) throws MetaDataFactory.DataTransformationException
    {
      try
      {
        // Values are read by position. Code, name and value are required, and value goes through
        // toString, so a Double 2.5 becomes "2.5". Unit, interval, note and flags are optional and
        // stay null when the array is shorter.
        final String code = (String) args[0];
        final String name = (String) args[1];
        final String value = args[2].toString();
        String unit = null;
        String interval = null;
        String note = null;
        String flags = null;
        if (args.length > 3)
          unit = (String) args[3];
        if (args.length > 4)
          interval = (String) args[4];
        if (args.length > 5)
          note = (String) args[5];
        if (args.length > 6)
          flags = (String) args[6];

        final XCustomMeasure xcm = new XCustomMeasure();
        xcm.setTypeCode(code);
        xcm.setTypeName(name);
        xcm.setValue(value);
        xcm.setFlags(flags);
        xcm.setNote(note);
        xcm.setTypeInterval(interval);
        xcm.setTypeUnit(unit);

        return xcm;
      }
      catch (final Exception e)
      {
        // Any failure, such as a non-string entry or fewer than three values, is rethrown as
        // DataTransformationException.
        throw new MetaDataFactory.DataTransformationException("Type labo avec " + args);
      }
    }
  };

  private final int value;

  private MetaDataTypeOLD(int value)
  {
    this.value = value;
  }

  public int getValue()
  {
    return value;
  }

  public abstract IEncounterRelated buildEncounterObject(final Object[] args) throws MetaDataFactory.DataTransformationException;

  public static MetaDataTypeOLD fromValue(final int i)
  {
    for (final MetaDataTypeOLD mdt : values())
      if (mdt.getValue() == i)
        return mdt;
    return null;
  }
}

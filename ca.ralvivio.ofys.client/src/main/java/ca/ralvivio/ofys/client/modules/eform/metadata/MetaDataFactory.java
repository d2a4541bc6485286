/*
 * Reads a flat argument array into metadata containers and triggers the building of their
 * encounter objects. The array is a run of records, each laid out as count, type code, id, then
 * that many values. extractMetaDataFrom walks the array by taking each record's next start index
 * from extractMetaData.
 */
package ca.ralvivio.ofys.client.modules.eform.metadata;

import ca.ralvivio.util1.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MetaDataFactory
{
  public static class DataTypeException extends Exception
  {
  }

  public static class DataTransformerException extends Exception
  {
  }

  public static class DataTransformationException extends Exception
  {
    public DataTransformationException()
    {
      super("Impossible de faire la transformation de la MetaData");
    }

    public DataTransformationException(final String msg, final Throwable e)
    {
      super("Impossible de faire la transformation de la MetaData: " + msg, e);
    }

    public DataTransformationException(final String msg)
    {
      super("Impossible de faire la transformation de la MetaData: " + msg);
    }

  }

  public static Map<String, Object> filterAndGroupMetaData(final List<Pair<Object, Exception>> baseList)
  {
    return null;
  }

  public static List<MetaDataContainer> extractMetaDataFrom(final Object[] args)
  {
    // Null args yield an empty list; each record read, failed or not, adds one container.
    final List<MetaDataContainer> iers = new ArrayList<MetaDataContainer>();
    if (args != null)
      for (int i = 0; i < args.length;)
      {
        final Pair<Integer, MetaDataContainer> extractMetaData = extractMetaData(args, i);
        i = extractMetaData.getFirst();
        iers.add(extractMetaData.getSecond());
      }
    return iers;
  }

  /**
   * Building errors are recorded in each container rather than thrown, and null entries are
   * skipped.
   */
  public static void extractMetaDataObject(final List<MetaDataContainer> list)
  {
    for (final MetaDataContainer mdc : list)
      if (mdc != null)
        mdc.buildEncounterObject();
  }

  private static Pair<Integer, MetaDataContainer> extractMetaData(final Object[] args, final int startIndex)
  {
    final MetaDataContainer mdc = new MetaDataContainer();
    Integer endIndex = startIndex;
    IMetaDataType<?> dataType = null;

    try
    {
      // Count and type must be Double values; any other boxed type raises ClassCastException and
      // lands in the catch. Example: {2.0, 1.0, "m1", "a", "b", ...} gives id "m1" and datas
      // {"a","b"}, and the next record starts at index 5.
      final int nb = ((Double) args[startIndex]).intValue();
      final int type = ((Double) args[startIndex + 1]).intValue();
      final String id = (String) args[startIndex + 2];
      final Object[] datas = new Object[nb];
      // An unknown code gives null without an exception, so the record is kept with no handler and
      // MetaData.buildEncounterObject later skips it.
      dataType = MetaDataType.fromValue(type);

      for (int i = 0; i < nb; i++)
        datas[i] = args[startIndex + 3 + i];

      mdc.metaData = new MetaData();
      mdc.metaData.datas = datas;
      mdc.metaData.dataType = dataType;
      mdc.metaData.id = id;

      // Advanced only after every value is copied, so a too-short array fails inside the loop and
      // goes to the catch.
      endIndex = startIndex + 3 + nb;
    }
    catch (final Exception e)
    {
      // The catch picks DataTypeException when no handler was resolved before the failure,
      // otherwise DataTransformerException. The container keeps no MetaData either way, because it
      // is assigned only after the copy loop. Setting endIndex to args.length ends the caller's
      // loop.
      Exception exception;
      if (dataType == null)
      {
        e.printStackTrace();
        exception = new DataTypeException();
      }
      else
        exception = new DataTransformerException();
      mdc.exception = exception;

      // l'enregistrement a planté, je ne sais pas quoi faire
      endIndex = args.length; // je saute tout

    }
    return new Pair<Integer, MetaDataContainer>(endIndex, mdc);
  }
}

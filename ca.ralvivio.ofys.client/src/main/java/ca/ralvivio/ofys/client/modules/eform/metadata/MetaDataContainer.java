/*
 * Wraps a metadata record with its import state and converts lists of wrappers to and from a JSON
 * array. Each element has a "metadata" object (id, dataType code, datas) plus "extracted" and
 * "extractedDate". Each datas entry stores a value together with its class name, so
 * extractMetaDataFrom can restore strings, doubles and booleans. haveSomethingToImport parses a
 * stored string and reports whether any record is not yet extracted.
 */
package ca.ralvivio.ofys.client.modules.eform.metadata;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class MetaDataContainer
{
  private static final Logger logger = Logger.getLogger("ca.ralvivio.ofys.client.modules.eform.metadata.MetaDataContainer");

  public MetaData             metaData;
  public boolean              extracted     = false;
  public long                 extractedDate = 0;
  /**
   * Set by buildEncounterObject on a transformation failure, or by MetaDataFactory when a record
   * cannot be read from its arguments.
   */
  public Exception            exception;

  public MetaDataContainer()
  {
  }

  /**
   * Catches the transformation exception and stores it instead of throwing, so one bad record does
   * not stop a loop over many containers.
   */
  public void buildEncounterObject()
  {
    if (metaData != null)
      try
      {
        metaData.buildEncounterObject();
      }
      catch (MetaDataFactory.DataTransformationException e)
      {
        exception = e;
      }
  }

  @Override
  public String toString()
  {
    return metaData == null ? "no metadata" : metaData.id;
  }

  public JsonObject toJson()
  {
    final Gson gs = new Gson();

    final JsonObject jObjMain = new JsonObject();
    final JsonObject jObjMeta = new JsonObject();

    if (metaData != null)
    {
      if (metaData.id != null)
        jObjMeta.addProperty("id", metaData.id);

      if (metaData.dataType != null)
        jObjMeta.addProperty("dataType", metaData.dataType.getValue());

      if (metaData.datas != null)
      {
        final JsonArray ja = new JsonArray();

        for (final Object o : metaData.datas)
        {
          final JsonObject j = new JsonObject();
          // Non-string values are serialised by Gson and stored as a JSON string. For example,
          // Double 2.5 becomes "2.5" with class java.lang.Double, and the reader parses it back
          // with getAsDouble.
          if (o == null)
            j.add("value", JsonNull.INSTANCE);
          else if (o instanceof String)
            j.addProperty("value", (String) o);
          else
            j.addProperty("value", gs.toJson(o));

          // Null values get an empty class name; the reader checks for a JSON null value first, so
          // that name is never consulted.
          j.addProperty("class", o == null ? "" : o.getClass().getName());

          ja.add(j);
        }

        jObjMeta.add("datas", ja);
      }

    }

    jObjMain.add("metadata", jObjMeta);
    jObjMain.addProperty("extracted", extracted);
    jObjMain.addProperty("extractedDate", extractedDate);

    return jObjMain;
  }

  public static String toJsonString(final List<MetaDataContainer> list)
  {
    return toJsonString(list, null);
  }

  /**
   * New records come first and the old array's elements are appended after them. With a null list
   * the old array is returned alone, and with a null list and a blank old string the result is
   * null.
   */
  public static String toJsonString(final List<MetaDataContainer> list, final String oldMetaData)
  {
    JsonArray jarr = toJsonArr(list);
    if (StringUtils.isNotBlank(oldMetaData))
    {
      final JsonParser parser = new JsonParser();
      // Throws if oldMetaData does not parse to a JSON array.
      final JsonArray jold = parser.parse(oldMetaData).getAsJsonArray();
      if (jarr == null)
        jarr = jold;
      else
        for (final JsonElement o : jold)
          jarr.add(o);
    }
    if (jarr != null)
      return jarr.toString();
    return null;
  }

  private static JsonArray toJsonArr(final List<MetaDataContainer> list)
  {
    if (list != null)
    {
      final JsonArray jarr = new JsonArray();

      for (final MetaDataContainer mdc : list)
        if (mdc != null)
        {
          final JsonObject j = mdc.toJson();
          if (j != null)
            jarr.add(j);
        }
      return jarr;
    }
    return null;
  }

  public static String toJsonString(final MetaDataContainer obj)
  {
    if (obj != null)
    {
      final JsonObject j = obj.toJson();
      if (j != null)
        return j.toString();
    }
    return null;
  }

  /**
   * Expects every key written by toJson to be present. A missing key or non-array input makes the
   * Gson calls throw, and haveSomethingToImport catches that.
   */
  public static List<MetaDataContainer> extractMetaDataFrom(final String jsonString)
  {
    final List<MetaDataContainer> iers = new ArrayList<MetaDataContainer>();

    final JsonParser parser = new JsonParser();
    final JsonArray jarr = parser.parse(jsonString).getAsJsonArray();

    for (final JsonElement je : jarr)
    {
      final JsonObject jo = je.getAsJsonObject();

      final JsonObject mdata = jo.get("metadata").getAsJsonObject();
      final boolean extracted = jo.get("extracted").getAsBoolean();
      final long extractDate = jo.get("extractedDate").getAsLong();

      final JsonArray datasArr = mdata.get("datas").getAsJsonArray();

      final String id = mdata.get("id").getAsString();
      final int idType = mdata.get("dataType").getAsInt();

      final MetaData md = new MetaData();
      // Resolves a fresh handler for the stored code; an unknown code leaves dataType null.
      md.dataType = MetaDataType.fromValue(idType);
      md.id = id;

      final MetaDataContainer mdc = new MetaDataContainer();
      mdc.extracted = extracted;
      mdc.extractedDate = extractDate;
      mdc.metaData = md;

      // Values are placed by position, so the restored array keeps the order and length of the
      // stored datas.
      final Object[] objs = new Object[datasArr.size()];
      int i = 0;
      for (final JsonElement js : datasArr)
      {
        final JsonObject jso = js.getAsJsonObject();
        final String className = jso.get("class").getAsString();

        if (jso.get("value").isJsonNull())
          objs[i] = null;
        else if (String.class.getName().equals(className))
          objs[i] = jso.get("value").getAsString();
        else if (Double.class.getName().equals(className))
          objs[i] = jso.get("value").getAsDouble();
        else if (Boolean.class.getName().equals(className))
          objs[i] = jso.get("value").getAsBoolean();
        else
        {
          logger.log(Level.SEVERE, "Impossible de reconstituer l'objet datas de la metadata.  Type " + className + " indéfini.");
          objs[i] = jso.get("value").getAsString();
        }
        i++;
      }
      md.datas = objs;

      iers.add(mdc);
    }

    return iers;
  }

  /**
   * Returns true as soon as one record has extracted false. An empty array gives false, and so
   * does any parsing failure, which is logged as a warning.
   */
  public static boolean haveSomethingToImport(final String metadata)
  {
    try
    {
      final List<MetaDataContainer> list = extractMetaDataFrom(metadata);
      for (final MetaDataContainer mdc : list)
        if (!mdc.extracted)
          return true;
      return false;
    }
    catch (final Exception e)
    {
      logger.log(Level.WARNING, "unable to validate metadata :: " + metadata, e);
      return false;
    }
  }

}

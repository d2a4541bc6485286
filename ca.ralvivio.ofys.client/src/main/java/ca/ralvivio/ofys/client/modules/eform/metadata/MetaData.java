/*
 * Holds one metadata record's id, type handler and raw values. Building is skipped when the values
 * or the handler are null, and transformation errors propagate to the caller.
 */
package ca.ralvivio.ofys.client.modules.eform.metadata;

public class MetaData
{
  public Object[]        datas;
  public IMetaDataType<?> dataType;
  public String          id;

  public void buildEncounterObject() throws MetaDataFactory.DataTransformationException
  {
    if (datas != null && dataType != null)
      dataType.buildEncounterObjectWrapper(datas);
  }

}

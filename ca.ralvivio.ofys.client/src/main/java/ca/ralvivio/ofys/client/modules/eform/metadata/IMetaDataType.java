/*
 * Base for metadata type handlers keyed by an integer code. buildEncounterObjectWrapper turns raw
 * data values into an object of type A and keeps it. getBuildedObject returns that object, or null
 * until a build succeeds.
 */
package ca.ralvivio.ofys.client.modules.eform.metadata;

public abstract class IMetaDataType<A>
{
  protected int value;
  protected A   buildedObject;

  public IMetaDataType(int value)
  {
    this.value = value;
  }

  public int getValue()
  {
    return value;
  }

  public void buildEncounterObjectWrapper(final Object[] args) throws MetaDataFactory.DataTransformationException
  {
    buildedObject = buildEncounterObject(args);
  }

  protected abstract A buildEncounterObject(final Object[] args) throws MetaDataFactory.DataTransformationException;

  /**
   * MetaDataType.fromValue returns the result of this call, so each lookup can hold its own built
   * object.
   */
  public abstract IMetaDataType<A> getNewInstance();

  public A getBuildedObject()
  {
    return buildedObject;
  }

  @Override
  public String toString()
  {
    return this.getClass().getName() + "=[value=" + value + "]";
  }
}

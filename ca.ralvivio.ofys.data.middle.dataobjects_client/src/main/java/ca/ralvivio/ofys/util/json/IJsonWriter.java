/*
 * Contract for serializing any object into a JSON string.
 */
package ca.ralvivio.ofys.util.json;

public interface IJsonWriter {

    public String toJson(final Object object);

}

/*
 * Gson deserializer that first reads the JSON as a JsonAsMap through the context and then wraps
 * that map in a new CUidObject.
 */
package ca.ralvivio.ofys.client.gson.impl;

import ca.ralvivio.ofys.client.web.controller.EncounterController;
import ca.ralvivio.ofys.client.web.core.JsonAsMap;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * To map {@link JsonAsMap} to real CUidObject
 *
 */
public class CUidObjectTypeAdapter implements
        JsonDeserializer<EncounterController.CUidObject> {

    @Override
    public EncounterController.CUidObject deserialize(final JsonElement json, final Type typeOfT,
            final JsonDeserializationContext context) throws JsonParseException {

        final JsonAsMap map = context.deserialize(json, JsonAsMap.class);

        // A null JsonAsMap still yields a CUidObject, built with a null map, never a null result.
        return new EncounterController.CUidObject(map == null ? null : map.getMap());
    }

}

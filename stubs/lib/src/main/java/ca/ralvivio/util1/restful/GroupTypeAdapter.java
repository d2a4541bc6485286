/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.restful;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

import ca.ralvivio.ofys.data.middle.dataobjects.search.Group;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * Gson adapter for the search-criteria tree (Group and its subclasses AndGroup, OrGroup, NotGroup,
 * criteria ...): each node is written as its fields plus "@class", the class name, so the tree can be
 * rebuilt with the right subclasses. Field values go through the Gson given by setGson, so nested groups
 * come back here.
 */
public class GroupTypeAdapter implements JsonSerializer<Group>, JsonDeserializer<Group> {
	public static final String CLASS_PROPERTY = "@class";
	private Gson gson;

	public void setGson(final Gson gson) {
		this.gson = gson;
	}

	@Override
	public JsonElement serialize(final Group src, final Type typeOfSrc, final JsonSerializationContext context) {
		final JsonObject o = new JsonObject();
		o.addProperty(CLASS_PROPERTY, src.getClass().getName());
		try {
			for (Class<?> c = src.getClass(); c != Object.class; c = c.getSuperclass()) {
				for (final Field f : c.getDeclaredFields()) {
					if (skip(f) || o.has(f.getName())) {
						continue;
					}
					f.setAccessible(true);
					final Object value = f.get(src);
					if (value != null) {
						o.add(f.getName(), gson != null ? gson.toJsonTree(value, f.getGenericType())
								: context.serialize(value, f.getGenericType()));
					}
				}
			}
		} catch (final IllegalAccessException e) {
			throw new JsonParseException(e);
		}
		return o;
	}

	@Override
	public Group deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
		if (json == null || json.isJsonNull()) {
			return null;
		}
		final JsonObject o = json.getAsJsonObject();
		if (!o.has(CLASS_PROPERTY)) {
			throw new JsonParseException("group without " + CLASS_PROPERTY + ": " + json);
		}
		try {
			final Class<? extends Group> type = Class.forName(o.get(CLASS_PROPERTY).getAsString()).asSubclass(Group.class);
			final Constructor<? extends Group> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			final Group group = ctor.newInstance();
			for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
				for (final Field f : c.getDeclaredFields()) {
					if (skip(f) || !o.has(f.getName())) {
						continue;
					}
					f.setAccessible(true);
					final JsonElement e = o.get(f.getName());
					f.set(group, gson != null ? gson.fromJson(e, f.getGenericType()) : context.deserialize(e, f.getGenericType()));
				}
			}
			return group;
		} catch (final ReflectiveOperationException | ClassCastException e) {
			throw new JsonParseException("cannot rebuild group " + o.get(CLASS_PROPERTY), e);
		}
	}

	private static boolean skip(final Field f) {
		return Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()) || f.isSynthetic();
	}
}

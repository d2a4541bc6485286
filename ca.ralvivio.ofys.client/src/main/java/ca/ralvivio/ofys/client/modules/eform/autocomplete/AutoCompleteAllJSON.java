/*
 * Serializes the whole list from getList to JSON with Gson and returns it as the completion. It
 * matches only the exact name "JS" + name + "all", for example "JSxall".
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete;

import ca.ralvivio.ofys.data.middle.dataobjects.XBasePerson;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.util1.StringUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.List;

public abstract class AutoCompleteAllJSON<E> extends AutoCompleteAll<E> {
	
	public AutoCompleteAllJSON(String name, EFormAutoComplete eformAutoComplete) {
		super("JS" + name, eformAutoComplete);
	}

	/**
	 * Objects of XPerson, XBasePerson or any subtype are written only as {"toString": their
	 * toString()}, not field by field.
	 */
	private Gson gs = new GsonBuilder().
			registerTypeHierarchyAdapter(XPerson.class, 
				new BadObjectAdapter<XPerson>()
			).
			registerTypeHierarchyAdapter(XBasePerson.class, 
				new BadObjectAdapter<XBasePerson>()
			).
			create();
	
	@Override
	public String complete() {
		List<E> li = getList();
		// A null list, or JSON text that is blank or the literal "null", yields null.
		String st = null;
		if (li != null) {
			st = gs.toJson(li);
		}
		if (StringUtils.isBlank(st) || st.equals("null"))
			st = null;
		return st;
	}
	@Override
	public String getDescription() {
		return null;
	}
	
	@Override
	public String toString2() {
		String st = "";
		st += name + " - JSON";
		return st;
	}
	
	public class BadObjectAdapter<T> implements JsonSerializer<T> {

		@Override
		public JsonElement serialize(T src, Type type, JsonSerializationContext context) {
			JsonObject jo = new JsonObject();
			jo.addProperty("toString", src.toString());
			return jo;
		}
	}
}

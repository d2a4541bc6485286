/*
 * Gson-backed JSON processor that keeps two Gson instances: one whose builder callers can
 * reconfigure, and a plain one with only HTML escaping disabled. Each conversion tries the
 * configured instance first and falls back to the plain one. dispose clears all four fields, after
 * which conversions reach null fields.
 */
package ca.ralvivio.ofys.client.gson.impl;

import ca.ralvivio.ofys.client.gson.IGsonProcessor;
import ca.ralvivio.util1.ClosureA;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.commons.io.input.CharSequenceReader;

public class BrowserGson implements IGsonProcessor {
	
	
	private GsonBuilder vanillaGsonBuilder;
	private Gson vanillaGson;

	/**
	 * The builder is kept after construction, so each modifyGson call adds to the earlier changes
	 * instead of starting over.
	 */
	private GsonBuilder gsonBuilder = new GsonBuilder();

	private Gson gson;

	public BrowserGson() {
		
		// With HTML escaping off, characters such as < and & are written as-is rather than as
		// unicode escapes.
		gsonBuilder.disableHtmlEscaping();
		gson = gsonBuilder.create();

		vanillaGsonBuilder = new GsonBuilder();
		vanillaGsonBuilder.disableHtmlEscaping();
		vanillaGson = vanillaGsonBuilder.create();
	}

	/**
	 * Runs the callback on the shared builder and rebuilds gson from it; the plain instance is
	 * never touched, so it stays an unmodified fallback.
	 */
	@Override
	public synchronized void modifyGson(final ClosureA<GsonBuilder> closure) {		
		closure.execute(gsonBuilder);
		gson = gsonBuilder.create();
	}
	
	@Override
	public <T> T fromJson(final CharSequence json, final Class<T> classOfT) {
		T res;
		try {
			// A String goes to Gson's string overload; any other CharSequence is read through a
			// Reader.
			if (json instanceof String) {
				res = gson.fromJson((String)json, classOfT);
			} else {
				res = gson.fromJson(new CharSequenceReader(json), classOfT);	
			}
		} catch(RuntimeException e) {
			try {
				if (json instanceof String) {
					res = vanillaGson.fromJson((String)json, classOfT);
				} else {
					res = vanillaGson.fromJson(new CharSequenceReader(json), classOfT);	
				}				
			} catch (RuntimeException e2) {
				//error on custom gson have precedence
				throw e;
			}			
		}

		return res;
	}


	@Override
	public <T> T fromJson(final JsonElement json, final Class<T> classOfT) {
		T res;
		try {
			res = gson.fromJson(json, classOfT);	
		} catch(RuntimeException e) {
			try {
				res = vanillaGson.fromJson(json, classOfT);
			} catch (RuntimeException e2) {
				//error on custom gson have precedence
				throw e;
			}			
		}
		return res;
	}

	@Override
	public String toJson(final Object src) {
		String json;
		try {
			json = gson.toJson(src);
		} catch(RuntimeException e) {
			try {
				json = vanillaGson.toJson(src);
			} catch (Exception e2) {
				//error on custom gson have precedence
				throw e;
			}			
		}
		return json;
	}
	
	@Override
	public void dispose() {
		gson = null;
		gsonBuilder = null;
		
		vanillaGson = null;
		vanillaGsonBuilder = null;
	}

	/**
	 * Not part of IGsonProcessor; it takes a type token because a Class alone cannot carry the
	 * list's element type, and it uses the same fallback.
	 */
	public <T> List<T> fromJsonList(final CharSequence json, final TypeToken<List<T>> typeToken) {
		List<T> res;
		final Type type = typeToken.getType();
		try {
			if (json instanceof String) {
				res = gson.fromJson((String)json, type);
			} else {
				res = gson.fromJson(new CharSequenceReader(json), type);	
			}
		} catch(RuntimeException e) {
			try {
				if (json instanceof String) {
					res = vanillaGson.fromJson((String) json, type);
				} else {
					res = vanillaGson.fromJson(new CharSequenceReader(json), type);	
				}
			} catch (RuntimeException e2) {
				//error on custom gson have precedence
				throw e;
			}			
		}		

		return res;
	}

}

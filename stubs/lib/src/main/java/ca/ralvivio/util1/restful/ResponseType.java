/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.restful;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import com.sun.jersey.api.client.GenericType;

/**
 * The Jersey type of a Response whose struct holds elements of one class. ResponseReader reads struct as a
 * List of that class when the JSON holds an array, else as one instance. Without a class, struct is read
 * as a String.
 */
public class ResponseType<E> extends GenericType<Response<List<E>>> {
	private final Class<E> elementClass;

	@SuppressWarnings("unchecked")
	public ResponseType() {
		this((Class<E>) String.class);
	}

	public ResponseType(final Class<E> elementClass) {
		super(responseOf(elementClass));
		this.elementClass = elementClass;
	}

	public Class<E> getElementClass() {
		return elementClass;
	}

	/** Response&lt;elementClass&gt;, the type handed to ResponseReader. */
	static ParameterizedType responseOf(final Class<?> elementClass) {
		return new ParameterizedType() {
			@Override
			public Type[] getActualTypeArguments() {
				return new Type[] { elementClass };
			}

			@Override
			public Type getRawType() {
				return Response.class;
			}

			@Override
			public Type getOwnerType() {
				return null;
			}

			@Override
			public String toString() {
				return Response.class.getName() + "<" + elementClass.getName() + ">";
			}
		};
	}
}

package ca.ralvivio.ofys.client.web.core.routes;

/**
 * Routed handler: the function to call, its result type, and whether it is public.
 */
public interface Handler<T> {

	HandlerFunction<T> function();

	Class<T> returnType();
	
	boolean isPublic();
}

/*
 * Fluent builder: each call adds one predicate and returns the builder, and build joins them into
 * a single predicate.
 */
package ca.ralvivio.ofys.client.web.core.routes;

public interface RequestPredicateBuilder {

	RequestPredicate build();
	
	RequestPredicateBuilder path(String path);
	
	RequestPredicateBuilder get();
	
	RequestPredicateBuilder get(String path);
	
	RequestPredicateBuilder post();
	
	RequestPredicateBuilder post(String path);
	
	RequestPredicateBuilder ws();
	
	RequestPredicateBuilder ws(String path);
	
	
}

/*
 * Collects predicates from RequestPredicates in call order and joins them into one
 * DefaultRequestPredicate.
 */
package ca.ralvivio.ofys.client.web.core.routes;

import java.util.ArrayList;
import java.util.List;

public class DefaultRequestPredicateBuilder implements RequestPredicateBuilder {
	private List<RequestPredicate> list = new ArrayList<>();

	@Override
	public RequestPredicate build() {
		if(list.size() == 1)
			return new DefaultRequestPredicate(list.get(0));
		return new DefaultRequestPredicate(list);
	}

	@Override
	public RequestPredicateBuilder get() {
		list.add(RequestPredicates.get());
		return this;
	}

	/**
	 * Path steps chain through the shared offset: path("/api") then get("/list") matches a GET of
	 * "/api/list", because "/api" moves the offset to 4 and "/list" is then tested from there.
	 */
	@Override
	public RequestPredicateBuilder get(final String path) {
		list.add(RequestPredicates.get(path));
		return this;
	}

	@Override
	public RequestPredicateBuilder ws() {
		list.add(RequestPredicates.ws());
		return this;
	}

	@Override
	public RequestPredicateBuilder ws(final String path) {
		list.add(RequestPredicates.ws(path));
		return this;
	}

	@Override
	public RequestPredicateBuilder post() {
		list.add(RequestPredicates.post());
		return this;
	}

	@Override
	public RequestPredicateBuilder post(String path) {
		list.add(RequestPredicates.post(path));
		return this;
	}

	@Override
	public RequestPredicateBuilder path(String path) {
		list.add(RequestPredicates.path(path));
		return this;
	}
	
}

/*
 * Client for a dx REST service that queries with GET instead of posting a map. Description and
 * language travel as query parameters, while the application and client code travel as headers
 * together with a key derived from them. Both list methods build the same request except for the
 * asHtml flag, pass the response to processResponse, and only then read its fields. The path is a
 * fixed string rather than one built from contextRoot. The constructor turns on the gzip
 * content-encoding filter and creates the key generator that addHeader uses.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.dataaccess.dx.DxRespond;
import ca.ralvivio.ofys.data.dataaccess.dx.IDXAccessor;
import ca.ralvivio.util1.IPair;
import ca.ralvivio.util1.Pair;
import ca.ralvivio.util1.restful.KeyGenerator;
import ca.ralvivio.util1.restful.Response;
import ca.ralvivio.util1.restful.ResponseType;

import com.sun.jersey.api.client.WebResource;

import java.util.List;

public class DXAccessor extends BaseAccessor implements IDXAccessor {

	private final static String path = "/ca.ralvivio.services.war/jaxrs/dx";
	
	/**
	 * Created once in the constructor and reused by addHeader for every request this accessor
	 * makes.
	 */
	private KeyGenerator keyGenerator;

	public DXAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider,
			ISessionProvider sessionProvider) {
		super(restfulClient, connectionInfoProvider, sessionProvider);
		this.setUseGzipContentEncodingFilter(true);
		this.keyGenerator = new KeyGenerator();
	}

	@Override
	public List<DxRespond> list(String application, String codeClient, String description, String langue) {
		// Jersey's queryParam returns a new WebResource each time, so the parameters survive only
		// because the calls are chained into one expression whose result is kept.
		WebResource r = buildResource(getSecureURI(path))
				.queryParam("desc", description)
				.queryParam("lang", langue)
				.queryParam("asHtml", String.valueOf(false));
		WebResource.Builder builder = r.accept(javax.ws.rs.core.MediaType.APPLICATION_JSON);
		// The builder that addHeader returns is discarded. This still works because Jersey's
		// header calls add to this same builder and return it, so the headers are sent with the
		// get below.
		this.addHeader(builder, application, codeClient);
		Response<List<DxRespond>> response = builder.get(new ResponseType<DxRespond>(DxRespond.class));
		// processResponse runs before struct is read, so any checks it makes happen before the
		// list reaches the caller.
		this.processResponse(response);
		return response.struct;
	}

	@Override
	public IPair<String, List<DxRespond>> listAsHtml(String application, String codeClient, String description,
			String langue) {
		WebResource r = buildResource(getSecureURI(path))
				.queryParam("desc", description)
				.queryParam("lang", langue)
				.queryParam("asHtml", String.valueOf(true));
		WebResource.Builder builder = r.accept(javax.ws.rs.core.MediaType.APPLICATION_JSON);
		this.addHeader(builder, application, codeClient);
		Response<List<DxRespond>> response = builder.get(new ResponseType<DxRespond>(DxRespond.class));
		this.processResponse(response);
		// Only this variant returns the html field, paired with the same structured list that list
		// returns on its own.
		return Pair.newPair(response.html, response.struct);
	}

	private WebResource.Builder addHeader(WebResource.Builder builder, String application, String codeClient) {
		// The key is computed from the same application and client code sent beside it, so a
		// different pair sends a different key.
		String key = this.keyGenerator.generate(application, codeClient);
		return builder
				.header("client", codeClient)
				.header("application", application)
				.header("key", key);
	}

}

/*
 * Lists, reads, creates, updates and deletes directory records at a fixed sqldir path on the
 * services application. Every call builds the resource, passes it through preSetRessource with the
 * application and the client code, and exchanges JSON. Each call runs processResponse before
 * reading the response struct. The write calls return the server's integer answer, parsed from
 * text.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.dataaccess.sqldir.ISqlDirectoryAccessor;
import ca.ralvivio.ofys.data.dataaccess.sqldir.SqlDirectory;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.restful.Response;
import ca.ralvivio.util1.restful.ResponseType;

import com.sun.jersey.api.client.WebResource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;

public class SqlDirectoryAccessor extends AbstractSqlDirAccessor implements ISqlDirectoryAccessor {
	private static final String path = "/ca.ralvivio.services.war/jaxrs/sqldir";

	public SqlDirectoryAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
		super(restfulClient, connectionInfoProvider, sessionProvider);
	}

	@Override
	public List<SqlDirectory> list(String[] fields) {
		// list targets the collection path, while get and the write calls append the id, so id 42
		// targets the path ending in sqldir/42.
		WebResource r = buildResource(getSecureURI(path));
		r = preSetRessource(r, this.getApplication(), this.getCodeClient());
		// When fields is null or empty, no f parameter is sent. Otherwise the field names go into
		// f as one comma-separated string, so id and name become f=id,name.
		if (fields != null && fields.length > 0)
		{
			r = r.queryParam("f", new JoinList(",", (Object[])fields).toString());
		}
		WebResource.Builder builder = r.accept(MediaType.APPLICATION_JSON);
		Response<List<SqlDirectory>> response = (Response<List<SqlDirectory>>) builder.get(new ResponseType(SqlDirectory.class));
		processResponse(response);
		return response.struct;
	}

	@Override
	public SqlDirectory get(int id, String[] fields) {
		WebResource r = buildResource(getSecureURI(path + "/" + id));
		r = preSetRessource(r, this.getApplication(), this.getCodeClient());
		if (fields != null && fields.length > 0)
		{
			r = r.queryParam("f", new JoinList(",", (Object[])fields).toString());
		}
		WebResource.Builder builder = r.accept(MediaType.APPLICATION_JSON);
		Response<SqlDirectory> response = (Response<SqlDirectory>) builder.get(new ResponseType(SqlDirectory.class));
		processResponse(response);
		return response.struct;
	}

	@Override
	public int create(SqlDirectory sd) {
		Map<String,Object> posts = new HashMap<String, Object>();
		// create wraps the record under the key data, whereas update sends the record itself as
		// the body.
		posts.put("data", sd);
		Response<String> response = (Response<String>) preSetRessource(buildResource(getSecureURI(path)), this.getApplication(), this.getCodeClient())
        		.accept(MediaType.APPLICATION_JSON)
        		.type(MediaType.APPLICATION_JSON)
        		.post(new ResponseType(), posts);
		processResponse(response);
		// A null or non-numeric struct makes parseInt throw NumberFormatException, even though
		// processResponse has already accepted the response.
		return Integer.parseInt(response.struct);
	}

	@Override
	public int update(int id, SqlDirectory sd) {
		Response<String> response = (Response<String>) preSetRessource(buildResource(getSecureURI(path + "/" + id)), this.getApplication(), this.getCodeClient())
        		.accept(MediaType.APPLICATION_JSON)
        		.type(MediaType.APPLICATION_JSON)
        		.put(new ResponseType(), sd);
		processResponse(response);
		return Integer.parseInt(response.struct);
	}

	@Override
	public int delete(int id) {
		// delete sets a JSON content type although it sends no body, and its result is parsed the
		// same way as for create and update.
		Response<String> response = (Response<String>) preSetRessource(buildResource(getSecureURI(path + "/" + id)), this.getApplication(), this.getCodeClient())
        		.accept(MediaType.APPLICATION_JSON)
        		.type(MediaType.APPLICATION_JSON)
        		.delete(new ResponseType());
		processResponse(response);
		return Integer.parseInt(response.struct);
	}
}

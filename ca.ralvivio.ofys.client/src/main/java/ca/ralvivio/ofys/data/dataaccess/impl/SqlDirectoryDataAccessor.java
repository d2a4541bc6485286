/*
 * Client-side access to the sqldirdata REST resource, which lists, gets, creates, updates and
 * deletes SqlDirectoryData records over HTTP with Jersey. Each method builds a WebResource from
 * the secure URI of the shared path and passes it through preSetRessource with the application and
 * client code. It then adds its query parameters, sends the call, hands the Response to
 * processResponse and only then reads its struct field. The class declares no mutable state; the
 * client, connection info and session come through the AbstractSqlDirAccessor constructor.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.dataaccess.sqldir.ISqlDirectoryDataAccessor;
import ca.ralvivio.ofys.data.dataaccess.sqldir.SqlDirectoryData;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.restful.Response;
import ca.ralvivio.util1.restful.ResponseType;

import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.WebResource.Builder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqlDirectoryDataAccessor extends AbstractSqlDirAccessor implements ISqlDirectoryDataAccessor {

		/**
		 * Base path of the resource; single-record calls append "/" and the id, so id 42 targets
		 * .../sqldirdata/42.
		 */
		private final static String path = "/ca.ralvivio.services.war/jaxrs/sqldirdata";


		public SqlDirectoryDataAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
			super(restfulClient, connectionInfoProvider, sessionProvider);
		}

		@SuppressWarnings("unchecked")
		public List<SqlDirectoryData> list(List<Integer> idAuthors, Integer idAnchor, Boolean allVersions, String[] fields) {
			// Optional filters are added only when present: an empty or null author list, a null
			// anchor and a null or false allVersions each leave their parameter out of the query.
			WebResource r = preSetRessource(buildResource(getSecureURI(path)), getApplication(), getCodeClient());
			if (idAuthors != null && idAuthors.size() > 0)
				r = r.queryParam("authors", (new JoinList(",", idAuthors)).toString());
			if (idAnchor != null)
				r = r.queryParam("idAnchor", String.valueOf(idAnchor));
			if (Boolean.TRUE.equals(allVersions))
				r = r.queryParam("allVersions", "true");
			if (fields != null && fields.length > 0) {
				// The requested field names go as one f parameter, joined the same way; a null or
				// empty array sends no f parameter.
				r = r.queryParam("f", (new JoinList(",", (Object[])fields)).toString());
			}
			
			Builder builder = r.accept(new String[] {"application/json"});
			// The result is cast unchecked to a Response holding a list, which the method's
			// @SuppressWarnings covers.
			Response<List<SqlDirectoryData>> response = (Response<List<SqlDirectoryData>>) builder.get(new ResponseType(SqlDirectoryData.class));
			processResponse(response);
			
			return response.struct;
		}

		@SuppressWarnings("unchecked")
		public SqlDirectoryData get(int id, String[] fields) {
			WebResource r = preSetRessource(buildResource(getSecureURI(path + "/" + id)), getApplication(), getCodeClient());
			if (fields != null && fields.length > 0) {
				r = r.queryParam("f", (new JoinList(",", (Object[])fields)).toString());
			}
			Builder builder = r.accept(new String[] {"application/json"});
			Response<SqlDirectoryData> response = (Response<SqlDirectoryData>) builder.get(new ResponseType(SqlDirectoryData.class));
			processResponse(response);
			
			return response.struct;
		}

		@SuppressWarnings("unchecked")
		public int create(SqlDirectoryData sdd) {
			// The record is wrapped under the key data in a map, and that map is the JSON body of
			// the POST.
			Map<String, Object> posts = new HashMap<String, Object>();
			posts.put("data", sdd);
			
			WebResource r = preSetRessource(buildResource(getSecureURI(path)), getApplication(), getCodeClient());
			Builder builder = r.accept(new String[] {"application/json"}).type("application/json");
			Response<String> response = (Response<String>) builder.post(new ResponseType(), posts);

			processResponse(response);
			
			// The reply text is parsed as the new id; a null or non-numeric struct makes
			// Integer.parseInt throw NumberFormatException.
			return Integer.parseInt(response.struct);
		}
		
		@SuppressWarnings("unchecked")
		public int update(int id, SqlDirectoryData sdd, boolean historise) {
			
			WebResource r = preSetRessource(buildResource(getSecureURI(path + "/" + id)), getApplication(), getCodeClient());
			// historise is always sent, as true or false, unlike the optional filters of list.
			r = r.queryParam("historise", String.valueOf(historise));
			Builder builder = r.accept(new String[] {"application/json"}).type("application/json");
			// Unlike create, the record itself is the body, not wrapped in a data map.
			Response<String> response = (Response<String>) builder.put(new ResponseType(), sdd);
			
			processResponse(response);
			
			return Integer.parseInt(response.struct);
		}
		
		@SuppressWarnings("unchecked")
		public int delete(int id) {
			WebResource r = preSetRessource(buildResource(getSecureURI(path + "/" + id)), getApplication(), getCodeClient());
			Builder builder = r.accept(new String[] {"application/json"}).type("application/json");
			Response<String> response = (Response<String>) builder.delete(new ResponseType());
			
			processResponse(response);
			
			// As in create and update, the reply text must parse as an int.
			return Integer.parseInt(response.struct);
		}

}

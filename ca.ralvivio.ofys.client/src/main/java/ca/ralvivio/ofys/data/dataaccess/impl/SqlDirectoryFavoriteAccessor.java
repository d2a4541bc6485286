/*
 * Client-side access to the sqldirfavorite REST resource: lists the SqlDirectory entries for a
 * user and adds or removes a list as a favorite. Each call builds its WebResource through
 * preSetRessource with the application and client code and sends the request. It then passes the
 * Response to processResponse before any result is returned.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.dataaccess.sqldir.ISqlDirectoryFavoriteAccessor;
import ca.ralvivio.ofys.data.dataaccess.sqldir.SqlDirectory;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.restful.Response;
import ca.ralvivio.util1.restful.ResponseType;

import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.WebResource.Builder;

import java.util.List;

public class SqlDirectoryFavoriteAccessor extends AbstractSqlDirAccessor implements ISqlDirectoryFavoriteAccessor {

		private final static String path = "/ca.ralvivio.services.war/jaxrs/sqldirfavorite";


		public SqlDirectoryFavoriteAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
			super(restfulClient, connectionInfoProvider, sessionProvider);
		}

		@SuppressWarnings("unchecked")
		public List<SqlDirectory> listSqlDirectory(Integer idUser, String[] fields) {
			// Without an idUser no idUser parameter is sent, and a null or empty fields array
			// sends no f parameter.
			WebResource r = preSetRessource(buildResource(getSecureURI(path)), getApplication(), getCodeClient());
			if (idUser != null)
				r = r.queryParam("idUser", idUser.toString());
			if (fields != null && fields.length > 0) {
				// Field names are joined by JoinList with a comma separator into a single f value.
				r = r.queryParam("f", (new JoinList(",", (Object[])fields)).toString());
			}
			Builder builder = r.accept(new String[] {"application/json"});
			Response<List<SqlDirectory>> response = (Response<List<SqlDirectory>>) builder.get(new ResponseType(SqlDirectory.class));
			processResponse(response);
			// The list is read from struct only after processResponse has examined the response.
			return response.struct;
		}

		/**
		 * 
		 * @param idUser id de l'utilisateur qui a ajouté comme favori
		 * @param idSqldir id de la liste dans le sqldir
		 */
		@SuppressWarnings("unchecked")
		public void addAsFavorite(Integer idUser, Integer idSqldir) {
			// Both ids form the path, so user 5 and list 12 target .../sqldirfavorite/5/12; string
			// concatenation turns a null id into the text null in the path.
			WebResource r = preSetRessource(buildResource(getSecureURI(path + "/" + idUser + "/" + idSqldir)), getApplication(), getCodeClient());
			Builder builder = r.accept(new String[] {"application/json"}).type("application/json");
			// The POST carries no body; the ids travel only in the path.
			Response<Void> response = (Response<Void>) builder.post(new ResponseType());
			processResponse(response);
		}
		
		/**
		 * 
		 * @param idUser id de l'utilisateur qui a ajouté comme favori
		 * @param idSqldir id de la liste dans le sqldir
		 */
		@SuppressWarnings("unchecked")
		public void removeAsFavorite(Integer idUser, Integer idSqldir) {
			// Removal uses the same path as addAsFavorite and differs only in the HTTP method,
			// DELETE instead of POST.
			WebResource r = preSetRessource(buildResource(getSecureURI(path + "/" + idUser + "/" + idSqldir)), getApplication(), getCodeClient());
			Builder builder = r.accept(new String[] {"application/json"}).type("application/json");
			Response<Void> response = (Response<Void>) builder.delete(new ResponseType());
			processResponse(response);
		}

}

/*
 * Reads and changes autolog records through plain Jersey calls on the server's autolog REST
 * resource. Each method builds a WebResource from the fixed path and adds the sid, client, field
 * list or credentials as path segments, query parameters or headers. It then reads a Response
 * wrapper and returns its struct, parsed where needed. Most methods first pass the wrapper to
 * processResponse, which throws when the server flags an error.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.dataaccess.autolog.AutologConnexionRespond;
import ca.ralvivio.ofys.data.dataaccess.autolog.IAutologAccessor;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.restful.Response;
import ca.ralvivio.util1.restful.ResponseType;

import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;

import java.util.List;

import javax.ws.rs.core.MediaType;

public class AutologAccessor extends BaseAccessor implements IAutologAccessor {
  /**
   * Fixed, unlike the paths built from BaseAccessor.contextRoot, so the system property that
   * replaces the context root does not change it.
   */
  private final static String path = "/ca.ralvivio.services.war/jaxrs/autolog";

  public AutologAccessor(final RestfulClient restfulClient,
      final IConnectionInfoProvider connectionInfoProvider, final ISessionProvider sessionProvider) {
    super(restfulClient, connectionInfoProvider, sessionProvider);
  }

  @Override
  public List<AutologConnexionRespond> list(final String... fields) {
    WebResource resource = this.buildResource(this.getSecureURI(AutologAccessor.path));
    if ((fields != null) && (fields.length > 0)) {
      // Requested fields are joined with commas into one f parameter: fields "a" and "b" give
      // f=a,b. With no fields the parameter is left out.
      resource = resource.queryParam("f", new JoinList(",", (Object[]) fields).toString());
    }
    final WebResource.Builder builder = resource.accept(MediaType.APPLICATION_JSON);
    final Response<List<AutologConnexionRespond>> response = (Response) builder
        .get((GenericType) new ResponseType(AutologConnexionRespond.class));
    this.processResponse(response);
    return (List) response.struct;
  }

  @Override
  public AutologConnexionRespond get(final String sid, final String client) {
    // A null field array skips the f parameter entirely.
    return this.get(sid, client, (String[]) null);
  }

  @Override
  public String getPsw(final String sid, final String client) {
    final WebResource resource = this.buildResource(this.getSecureURI(AutologAccessor.path + "/psw"));
    // Here sid and client travel as request headers rather than in the path.
    final WebResource.Builder builder = resource.header("sid", sid);
    builder.accept(MediaType.APPLICATION_JSON);
    builder.header("client", client);
    final Response<String> response = (Response) builder.get((GenericType) new ResponseType(String.class));
    this.processResponse(response);
    return response.struct;
  }

  @Override
  public AutologConnexionRespond get(final String sid, final String client, final String... fields) {
    // The sid becomes a path segment of the URI.
    WebResource resource = this.buildResource(this.getSecureURI(AutologAccessor.path + "/" + sid));
    if ((fields != null) && (fields.length > 0)) {
      resource = resource.queryParam("f", new JoinList(",", (Object[]) fields).toString());
    }

    final WebResource.Builder builder = resource.accept(MediaType.APPLICATION_JSON)
        .header("client", client);

    final Response<AutologConnexionRespond> response = (Response) builder
        .get((GenericType) new ResponseType(AutologConnexionRespond.class));
    this.processResponse(response);
    return response.struct;
  }

  @Override
  public int create(final AutologConnexionRespond autolog) {
    // Creation sends an empty client header; the record itself goes as the map from toMap in a
    // JSON body.
    final WebResource.Builder builder = this.buildResource(this.getSecureURI(AutologAccessor.path))
        .header("client", "").accept(MediaType.APPLICATION_JSON).type(MediaType.APPLICATION_JSON);

    final Response<String> response = (Response) builder.post((GenericType) new ResponseType(),
        autolog.toMap());
    this.processResponse(response);
    // The reply text must be a decimal int; anything else makes parseInt throw
    // NumberFormatException.
    return Integer.parseInt(response.struct);
  }

  @Override
  public int delete(final String sid, final String client) {
    final WebResource.Builder builder = this
        .buildResource(this.getSecureURI(AutologAccessor.path + "/" + sid))
        .header("client", client).accept(MediaType.APPLICATION_JSON).type(MediaType.APPLICATION_JSON);

    final Response<String> response = (Response) builder.delete((GenericType) new ResponseType());

    // As in create, the reply text is parsed as an int.
    return Integer.parseInt(response.struct);
  }

  @Override
  public boolean validatePassword(final String username, final String password, final String client) {
    final WebResource resource = this.buildResource(this.getSecureURI(AutologAccessor.path + "/validate"));
    final WebResource.Builder builder = resource.accept(MediaType.APPLICATION_JSON)
        .header("client", client)
        .header("userName", username)
        .header("psw", password);
    final Response<String> response = (Response) builder.get((GenericType) new ResponseType(String.class));
    this.processResponse(response);
    // Boolean.valueOf gives true only for the text "true" in any letter case; any other reply,
    // null included, gives false.
    return Boolean.valueOf(response.struct);
  }
}

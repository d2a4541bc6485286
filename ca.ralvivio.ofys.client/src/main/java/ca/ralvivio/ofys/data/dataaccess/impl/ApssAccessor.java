/*
 * Sends patient form requests to the server's ApssAccessor REST resource and hands back the
 * server's reply. Each method except submit asks BaseAccessor for a session-bearing WebBuilder on
 * a URI built from the current server URL and context root. It then puts its arguments into a map
 * of named post fields, posts that map and returns the ReturnObject as received. submit instead
 * drives the shared Apache HTTP client itself: it copies the session parameters into a JSON body
 * by hand and returns the raw, still open response.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IApssAccessor;
import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.ApssFormId;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.ApssRequestOperation;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.dashboard.models.CSearchCRDSCriteria;
import ca.ralvivio.ofys.util.LZMAClientSerialiser;
import ca.ralvivio.util1.Pair;

import com.google.gson.Gson;
import com.sun.jersey.core.util.Base64;

import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;

public class ApssAccessor extends BaseAccessor implements IApssAccessor {
  /**
   * Turns the post map built in submit into the JSON request body, writing each map entry as an
   * object property.
   */
  private final Gson gson = new Gson();

  /**
   * Rebuilt on each call from the static contextRoot, so it follows whatever value the system
   * property set when the classes loaded.
   */
  private static String getPath() {
    return "/" + contextRoot + "/jaxrs/ApssAccessor";
  }

  public ApssAccessor(final RestfulClient restfulClient,
      final IConnectionInfoProvider connectionInfoProvider, final ISessionProvider sessionProvider) {
    super(restfulClient, connectionInfoProvider, sessionProvider);
  }

  @Override
  public ReturnObject listRequestByPatient(final Integer patientId) {
    final WebBuilder wb = this.buildWebBuilderWithSession(this
        .getSecureURI(ApssAccessor.getPath() + "/listRequestByPatient"),
        MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
    final Map<String, Object> post = new HashMap<String, Object>();
    // The patientId goes as a plain field; a null id is put as a null entry rather than left out.
    post.put("patientId", patientId);
    final ReturnObject response = wb.post(ReturnObject.class, post);
    return response;
  }

  @Override
  public ReturnObject listFormId() {
    final WebBuilder wb = super.buildWebBuilderWithSession(this
        .getSecureURI(ApssAccessor.getPath() + "/listFormId"), MediaType.APPLICATION_OCTET_STREAM,
        MediaType.APPLICATION_JSON);
    final Map<String, Object> post = new HashMap<String, Object>();
    final ReturnObject response = wb.post(ReturnObject.class, post);
    return response;
  }

  @Override
  public ReturnObject getForm(final ApssFormId formId) {
    final WebBuilder wb = this.buildWebBuilderWithSession(
        this.getSecureURI(ApssAccessor.getPath() + "/getForm"),
        MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
    final Map<String, Object> post = new HashMap<String, Object>();
    // serialize compresses only XPatientImageContainer instances and returns null for a null
    // formId, so a null formId is posted as a null dataObject.
    post.put("dataObject", this.serialize(formId));
    final ReturnObject response = wb.post(ReturnObject.class, post);

    return response;
  }

  @Override
  public ReturnObject getRequest(final Integer requestId) {
    final WebBuilder wb = this.buildWebBuilderWithSession(
        this.getSecureURI(ApssAccessor.getPath() + "/getRequest"),
        MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
    final Map<String, Object> post = new HashMap<String, Object>();
    post.put("requestId", requestId);
    final ReturnObject response = wb.post(ReturnObject.class, post);

    return response;
  }

  @Override
  public ReturnObject updateRequest(final String requestId,
      final ApssRequestOperation operation) {
    final WebBuilder wb = this.buildWebBuilderWithSession(
        this.getSecureURI(ApssAccessor.getPath() + "/updateRequest"),
        MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
    // Retry is turned off only on this builder, which is created fresh for each call, so other
    // requests keep the standard retry.
    wb.disableStandardRetry();
    final Map<String, Object> post = new HashMap<String, Object>();
    post.put("requestId", requestId);
    // The enum constant's name is sent as text, so the server side must know the same constant
    // names; a null operation throws NullPointerException here, before anything is posted.
    post.put("operation", operation.name());
    final ReturnObject response = wb.post(ReturnObject.class, post);
    return response;
  }

  @Override
  public ReturnObject findCrdsForms(final CSearchCRDSCriteria criteria) {
    final WebBuilder wb = this.buildWebBuilderWithSession(
        this.getSecureURI(ApssAccessor.getPath() + "/findCrdsForms"),
        MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
    wb.disableStandardRetry();
    final Map<String, Object> post = new HashMap<String, Object>();
    // id and title are always put, even when null, while each later field is added only when set,
    // so unset criteria are absent from the map rather than present with a null value.
    post.put("id", criteria.id);
    post.put("title", criteria.title);
    if (criteria.formId != null) {
      post.put("formId", criteria.formId);
    }
    if (criteria.idProf != null) {
      post.put("idProf", criteria.idProf);
    }
    if (criteria.stat != null) {
      post.put("stat", criteria.stat);
    }
    if (criteria.sStat != null) {
      post.put("sStat", criteria.sStat);
    }
    if (criteria.aStat != null) {
      post.put("aStat", criteria.aStat);
    }
    if (criteria.start != null) {
      post.put("start", criteria.start);
    }
    if (criteria.end != null) {
      post.put("end", criteria.end);
    }
    if (criteria.lastint != null) {
      post.put("lastint", criteria.lastint);
    }
    if (criteria.lastunit != null) {
      post.put("lastunit", criteria.lastunit);
    }
    if (criteria.deleted != null) {
      post.put("deleted", criteria.deleted);
    }

    final ReturnObject response = wb.post(ReturnObject.class, post);
    return response;
  }

  @Override
  public CloseableHttpResponse submit(final int idEformData, final String path,
      final List<Pair<String, String>> headers, final byte[] entity) throws Exception {
    final CloseableHttpClient client = this.getRestfulClient().getApacheClient();

    // Protocol, host and port come from the current server URL; the host is resolved to an address
    // first, so an unknown host fails here with UnknownHostException.
    final URL address = this.getConnectionInfoProvider().get().getServerUrl();
    final HttpHost target = new HttpHost(InetAddress.getByName(address.getHost()), address.getPort(),
        address.getProtocol());
    // The path is relative; the HttpHost target passed to execute supplies the scheme, host and
    // port.
    final HttpPost baseSubmit = new HttpPost(
        "/" + BaseAccessor.contextRoot + "/jaxrs/ApssAccessor/submit");
    final HttpPost request = (HttpPost) baseSubmit.clone();
    final Map<String, Object> post = new HashMap<String, Object>();
    // Session parameters go into the map first, so the puts that follow win if a key is shared.
    WebBuilderWithSession.addSessionParametersToPost(this.getSession(), post);

    post.put("idEformData", idEformData);
    post.put("path", path);

    // headers and entity are each serialized with compression, then Base64-encoded so the bytes
    // travel as text inside the JSON body; the headers go under the criteria key and the entity
    // under dataObject.
    final byte[] headersByte = LZMAClientSerialiser.serialize(headers, true);
    post.put("criteria", new String(Base64.encode(headersByte), StandardCharsets.UTF_8));
    final String encodedEntity = new String(
        Base64.encode(LZMAClientSerialiser.serialize(entity, true)),
        StandardCharsets.UTF_8);
    post.put("dataObject", encodedEntity);

    final String json = this.gson.toJson(post);
    // addHeader appends rather than replaces, so the request carries both Accept values.
    request.addHeader("Accept", "text/html");
    request.addHeader("Accept", "text/plain");
    request.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
    // The caller gets the response still open and must close it to release the connection.
    final CloseableHttpResponse r = client.execute(target, request);

    return r;
  }
}

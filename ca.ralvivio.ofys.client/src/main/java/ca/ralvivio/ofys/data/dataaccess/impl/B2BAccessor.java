/*
 * Forwards B2B patient operations to the server's B2BAccessorRs resource. Each method posts
 * through a session-bearing WebBuilder on a path under the current context root and returns the
 * server's ReturnObject unchanged. execute and save send a serialized data object under
 * dataObject, while verify and getInscriptionBasicInfos send only the nam string.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IB2BAccessor;
import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientB2bModif;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.MediaType;

public class B2BAccessor extends BaseAccessor implements IB2BAccessor {
  private static String getPath() {
    // Built on each call from the static contextRoot, so it uses the value in force when the
    // request is made.
    return "/" + BaseAccessor.contextRoot + "/jaxrs/B2BAccessorRs";
  }

  public B2BAccessor(final RestfulClient restfulClient,
      final IConnectionInfoProvider connectionInfoProvider, final ISessionProvider sessionProvider) {
    super(restfulClient, connectionInfoProvider, sessionProvider);
  }

  @Override
  public ReturnObject execute(final XPatientB2bModif modif) {
    final WebBuilder wb = this.buildWebBuilderWithSession(
        this.getSecureURI(B2BAccessor.getPath() + "/execute"), MediaType.APPLICATION_OCTET_STREAM,
        MediaType.APPLICATION_JSON);
    final Map<String, Object> post = new HashMap<String, Object>();
    // serialize returns null for a null modif and compresses only XPatientImageContainer
    // instances.
    post.put("dataObject", super.serialize(modif));

    final ReturnObject response = wb.post(ReturnObject.class, post);

    return response;
  }

  @Override
  public ReturnObject verify(final String nam) {
    final WebBuilder wb = this.buildWebBuilderWithSession(
        this.getSecureURI(B2BAccessor.getPath() + "/verify"), MediaType.APPLICATION_OCTET_STREAM,
        MediaType.APPLICATION_JSON);
    final Map<String, Object> post = new HashMap<String, Object>();
    // nam goes as a plain string field, not serialized.
    post.put("nam", nam);

    final ReturnObject response = wb.post(ReturnObject.class, post);

    return response;
  }

  @Override
  public ReturnObject getInscriptionBasicInfos(final String nam) {
    final WebBuilder wb = this.buildWebBuilderWithSession(
        this.getSecureURI(B2BAccessor.getPath() + "/getInscriptionBasicInfos"),
        MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
    final Map<String, Object> post = new HashMap<String, Object>();
    // Same single nam field as verify; only the endpoint differs.
    post.put("nam", nam);

    final ReturnObject response = wb.post(ReturnObject.class, post);

    return response;
  }

  @Override
  public ReturnObject save(final IDataObject dataObject, final boolean askQuestion) {
    final WebBuilder wb = this.buildWebBuilderWithSession(
        this.getSecureURI(B2BAccessor.getPath() + "/save"), MediaType.APPLICATION_OCTET_STREAM,
        MediaType.APPLICATION_JSON);
    final Map<String, Object> post = new HashMap<String, Object>();
    // Any IDataObject is serialized the same way as in execute and under the same key.
    post.put("dataObject", super.serialize(dataObject));

    final ReturnObject response = wb.post(ReturnObject.class, post);

    return response;
  }

}

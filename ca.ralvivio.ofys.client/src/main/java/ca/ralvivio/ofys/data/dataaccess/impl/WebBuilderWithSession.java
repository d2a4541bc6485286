/*
 * Request builder that attaches the caller's login to every POST. Each post overload first writes
 * the session's user name and id, encrypted password and client code into the body map, then sends
 * it through WebBuilder. Both get overloads always throw, since those fields can only travel in a
 * POST body map.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.util1.restful.Response;

import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;

import java.util.Map;

public class WebBuilderWithSession extends WebBuilder 
{
  private final XSession session;

  public WebBuilderWithSession(WebResource webSrc, String accept, String type, XSession session) 
  {
    super(webSrc, accept, type);
    this.session = session;
  }

  /**
   * Unlike the four-argument constructor, this one rejects a null session up front.
   */
  public WebBuilderWithSession(WebResource webSrc, XSession session) 
  {
    super(webSrc);
    if (session == null) {
      throw new NullPointerException("session");
    }
    this.session = session;
  }

  @Override
  public <E> Response<E> get(GenericType<Response<E>> gt) 
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public <E> E get(Class<E> c) 
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public <E> Response<E> post(GenericType<Response<E>> gt, Object requestEntity) 
  {
    addSessionParametersToPost(session, requestEntity);
    return super.post(gt, requestEntity);
  }

  @Override
  public <E> E post(Class<E> c, Object requestEntity) 
  {
    addSessionParametersToPost(session, requestEntity);
    return super.post(c, requestEntity);
  }
  
  @Override
  public void post(Object requestEntity) 
  {
    addSessionParametersToPost(session, requestEntity);
    super.post(requestEntity);
  }

  public static void addSessionParametersToPost(XSession session, Object requestEntity) 
  {
    if (requestEntity instanceof Map<?, ?>) {
      // The caller's map is changed in place, so the credentials remain in it after the call and
      // are overwritten if the same map is posted again.
      Map<String, Object> post = (Map<String, Object>) requestEntity;
      if (session != null) 
      {
        // The user name and session id are joined with a semicolon, so user name u with session id
        // 42 gives u;42. If the session returns a null user or client, these lines throw
        // NullPointerException.
        post.put("username", session.getUser().getName() + ";" + session.getId());
        post.put("password", session.getUser().getEncryptedPassword());
        post.put("code_client", session.getClient().getClientCode());
      }
      return;
    }
    throw new UnsupportedOperationException("Only Map entity is supported for WebBuilderWithSession");
  }

}

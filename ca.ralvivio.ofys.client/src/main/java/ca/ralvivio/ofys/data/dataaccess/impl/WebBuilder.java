/*
 * Thin wrapper over a Jersey WebResource.Builder. The settings methods (accept, type, header)
 * replace the stored builder with Jersey's result, so they must all run before get or post, which
 * send the request and return the body as the requested type. WebBuilderWithSession overrides the
 * send methods.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.util1.restful.Response;

import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;

import java.util.HashMap;

public class WebBuilder 
{
  private WebResource.Builder builder;
  
  public WebBuilder(WebResource webSrc)
  {
    this.builder = webSrc.getRequestBuilder();
  }
  
  public WebBuilder(WebResource webSrc, String accept, String type) 
  {
    this(webSrc);
    accept(accept);
    type(type);
  }
  
  public WebBuilder disableStandardRetry() 
  {
    header("disableStandardRetry", "true");
    return this;
  }

  public WebBuilder accept(String... types)
  {
    this.builder = builder.accept(types);
    return this;
  }
  
  public WebBuilder type(String type)
  {
    this.builder = builder.type(type);
    return this;
  }
  
  public void header(String name, String value)
  {
    this.builder = builder.header(name, value);
  }
  
  public <E> Response<E> get(GenericType<Response<E>> gt)
  {
    return builder.get(gt);
  }
  
  public <E> E get(Class<E> c)
  {
    return builder.get(c);
  }
  
  public <E> Response<E> post(GenericType<Response<E>> gt, Object requestEntity)
  {
    return builder.post(gt, requestEntity);
  }
  
  public <E> E post(Class<E> c, Object requestEntity)
  {
    return builder.post(c, requestEntity);
  }
  
  public void post(Object requestEntity)
  {
    builder.post(requestEntity);
  }
  
  /**
   * Use only when post does not return a result (void)
   */
  public void post()
  {
    // This sends a new mutable empty map rather than no entity, so a subclass that adds fields to
    // map bodies still works here.
    post(new HashMap<>());
  }
}

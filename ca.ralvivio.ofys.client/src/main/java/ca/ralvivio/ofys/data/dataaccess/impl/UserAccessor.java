/*
 * Client-side proxy for the server's user service. Each method asks for a session builder for one
 * endpoint under the UserAccessor path, packs its arguments into a new HashMap keyed by the names
 * that endpoint receives, posts it, and returns the reply deserialized as a ReturnObject. Every
 * call, including plain reads, is a POST with a mutable map body, because
 * WebBuilderWithSession.post writes login fields into that map and rejects any other kind of body.
 * The class adds no fields of its own, so the calls are independent and can be made in any order.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.dataaccess.IUserAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XResearchActivityCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.MediaType;

public class UserAccessor extends BaseAccessor implements IUserAccessor
{
  /**
   * Builds the service path from the inherited contextRoot: for a contextRoot of app it gives
   * /app/jaxrs/UserAccessor, and changePasswordUser then appends /changePasswordUser before
   * getSecureURI makes the request URI.
   */
  private static String getPath()
  {
    return "/" + contextRoot + "/jaxrs/UserAccessor";
  }
  
  public UserAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider)
  {
    super(restfulClient, connectionInfoProvider, sessionProvider);
  }
  
  @Override
  public ReturnObject changePasswordUser(String oldPassword, String newPassword)
  {
    // Both passwords go into the body as plain map entries under oldPassword and newPassword;
    // these key names are what the endpoint receives, so they cannot be renamed on one side only.
    WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/changePasswordUser"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
    
    // A new mutable map is needed on every call because the session builder's post puts username,
    // password and code_client into it. An immutable map would fail at that put, and an argument
    // stored under one of those three keys would be overwritten.
    Map<String, Object> post = new HashMap<String, Object>();
    post.put("oldPassword", oldPassword);
    post.put("newPassword", newPassword);
    // Posting with ReturnObject.class makes Jersey deserialize the reply body. A status of 300 or
    // more throws UniformInterfaceException instead, so callers see failures as exceptions rather
    // than a null result.
    ReturnObject response = wb.post(ReturnObject.class, post);
    
    return response;
  }
  
  @Override
  public ReturnObject unblockUser(int idUserAnchor)
  {
    WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/unblockUser"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
    
    Map<String, Object> post = new HashMap<String, Object>();
    post.put("id", idUserAnchor);
    ReturnObject response = wb.post(ReturnObject.class, post);
    
    return response;
  }
  
  @Override
  public ReturnObject getBaseUser(int idUserAnchor)
  {
    WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getBaseUser"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
    
    Map<String, Object> post = new HashMap<String, Object>();
    post.put("id", idUserAnchor);
    ReturnObject response = wb.post(ReturnObject.class, post);
    
    return response;
  }
  
  @Override
  public ReturnObject getBaseUserByIdPerson(int idPerson)
  {
    WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getBaseUserByIdPerson"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
    
    Map<String, Object> post = new HashMap<String, Object>();
    // This sends the same generic id key as unblockUser, getBaseUser and getUserSignatures; only
    // the endpoint path tells the server whether the number is a user-anchor id or a person id.
    post.put("id", idPerson);
    ReturnObject response = wb.post(ReturnObject.class, post);
    
    return response;
  }
  
  @Override
  public ReturnObject getUserSignatures(int idUserAnchor)
  {
    WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getUserSignatures"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
    
    Map<String, Object> post = new HashMap<String, Object>();
    post.put("id", idUserAnchor);
    ReturnObject response = wb.post(ReturnObject.class, post);
    
    return response;
  }
  
  @Override
  public ReturnObject delete(IDataObject dataObject, boolean askQuestion)
  {
    WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/delete"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
    
    Map<String, Object> post = new HashMap<String, Object>();
    // The map holds whatever serialize returns, not the object itself; askQuestion travels beside
    // it as a plain boolean.
    post.put("dataObject", serialize(dataObject));
    post.put("askQuestion", askQuestion);
    ReturnObject response = wb.post(ReturnObject.class, post);
    
    return response;
  }
  
  @Override
  public ReturnObject getBlockedUsers()
  {
    WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getBlockedUsers"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
    
    // The empty map is still sent because the session fields that post adds are what identify the
    // caller. The same holds for every other call here that takes no arguments.
    Map<String, Object> post = new HashMap<String, Object>();
    ReturnObject response = wb.post(ReturnObject.class, post);
    
    return response;
  }
  
  @Override
  public ReturnObject getActiveUsers()
  {
    WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getActiveUsers"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
    
    Map<String, Object> post = new HashMap<String, Object>();
    ReturnObject response = wb.post(ReturnObject.class, post);
    
    return response;
  }
  
  @Override
  public ReturnObject getAllUsers()
  {
    WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getAllUsers"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
    
    Map<String, Object> post = new HashMap<String, Object>();
    ReturnObject response = wb.post(ReturnObject.class, post);
    
    return response;
  }
  
  @Override
  public ReturnObject listUsersForSelection()
  {
    WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/listUsersForSelection"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
    
    Map<String, Object> post = new HashMap<String, Object>();
    ReturnObject response = wb.post(ReturnObject.class, post);
    
    return response;
  }
  
  @Override
  public ReturnObject save(IDataObject dataObject, boolean askQuestion)
  {
    WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/save"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
    // Only the two save overloads add the disableStandardRetry header; every other request in this
    // class goes without it.
    wb.disableStandardRetry();
    
    Map<String, Object> post = new HashMap<String, Object>();
    post.put("dataObject", serialize(dataObject));
    post.put("askQuestion", askQuestion);
    ReturnObject response = wb.post(ReturnObject.class, post);
    
    return response;
  }
  
  @Override
  public ReturnObject save(Serializable serializable, boolean askQuestion)
  {
    WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/save"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
    wb.disableStandardRetry();
    
    Map<String, Object> post = new HashMap<String, Object>();
    post.put("dataObject", serialize(serializable));
    post.put("askQuestion", askQuestion);
    ReturnObject response = wb.post(ReturnObject.class, post);
    
    return response;
  }
  
  @Override
  public ReturnObject getUserDashboardDocsLabosOnlyCounts(Integer idProf, Boolean excludeMySeen)
  {
    WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getUserDashboardDocsLabosOnlyCounts"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
    
    Map<String, Object> post = new HashMap<String, Object>();
    // idProf and excludeMySeen are boxed and may be null; HashMap stores a null value as it is, so
    // both keys are still sent. The key exclude_my_seen is snake_case, unlike the camelCase keys
    // elsewhere, and must keep that spelling.
    post.put("id", idProf);
    post.put("exclude_my_seen", excludeMySeen);
    ReturnObject response = wb.post(ReturnObject.class, post);
    
    return response;
  }
  
  @Override
  public ReturnObject getUserDashboardCountsTaskMsg()
  {
    WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getUserDashboardCountsTaskMsg"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
    
    Map<String, Object> post = new HashMap<String, Object>();
    ReturnObject response = wb.post(ReturnObject.class, post);
    
    return response;
  }
  
  @Override
  public ReturnObject getUserDashboardCountsAllButSafir(Integer idProf, Boolean excludeMySeen)
  {
    WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getUserDashboardCountsAllButSafir"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
    
    Map<String, Object> post = new HashMap<String, Object>();
    // This uses the same two parameters under the same keys as
    // getUserDashboardDocsLabosOnlyCounts; only the endpoint differs.
    post.put("id", idProf);
    post.put("exclude_my_seen", excludeMySeen);
    ReturnObject response = wb.post(ReturnObject.class, post);
    
    return response;
  }
  
  @Override
  public ReturnObject getUserDashboardCountsSafir()
  {
    WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getUserDashboardCountsSafir"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
    
    Map<String, Object> post = new HashMap<String, Object>();
    ReturnObject response = wb.post(ReturnObject.class, post);
    
    return response;
  }
  
  @Override
  public ReturnObject getResearchActivities(XResearchActivityCriteria criteria)
  {
    // This is the only endpoint segment that differs from its method name (researchActivities).
    // The criteria go through serialize under the dataObject key that save and delete also use.
    WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/researchActivities"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
    
    Map<String, Object> post = new HashMap<String, Object>();
    post.put("dataObject", serialize(criteria));
    ReturnObject response = wb.post(ReturnObject.class, post);
    
    return response;
  }
  
  @Override
  public ReturnObject configureTwoFactor()
  {
    // No arguments of its own are sent; the server can only identify the caller from the session
    // fields.
    WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/configureTwoFactor"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
    
    Map<String, Object> post = new HashMap<String, Object>();
    ReturnObject response = wb.post(ReturnObject.class, post);
    
    return response;
  }
  
  @Override
  public ReturnObject saveTwoFactorConfig(int userId, Integer code, String secret)
  {
    WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/saveTwoFactorConfig"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
    
    Map<String, Object> post = new HashMap<String, Object>();
    // The two-factor calls name the target user with userId rather than the id key the lookups
    // use. code is a boxed Integer, so a null code is stored as a null value.
    post.put("userId", userId);
    post.put("code", code);
    post.put("secret", secret);
    ReturnObject response = wb.post(ReturnObject.class, post);
    
    return response;
  }
  
  @Override
  public ReturnObject saveTwoFactorConfigEmail(int userId, Integer code, String email)
  {
    WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/saveTwoFactorConfigEmail"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
    
    Map<String, Object> post = new HashMap<String, Object>();
    // Same shape as saveTwoFactorConfig, with email under its own key in place of secret.
    post.put("userId", userId);
    post.put("code", code);
    post.put("email", email);
    ReturnObject response = wb.post(ReturnObject.class, post);
    
    return response;
  }
  
  @Override
  public ReturnObject sendTwoFactorCodeToEmail(int userId, String email, String lang)
  {
    WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/sendTwoFactorCodeToEmail"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
    
    Map<String, Object> post = new HashMap<String, Object>();
    // email and lang are passed through unchecked; nothing on this side validates them.
    post.put("userId", userId);
    post.put("email", email);
    post.put("lang", lang);
    ReturnObject response = wb.post(ReturnObject.class, post);
    
    return response;
  }
  
  @Override
  public ReturnObject deleteTwoFactor(int userId)
  {
    // deleteTwoFactor, suspendTwoFactor and restoreTwoFactorAuth each send the single userId field
    // and differ only in endpoint. No order among them is enforced here.
    WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/deleteTwoFactor"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
    
    Map<String, Object> post = new HashMap<String, Object>();
    post.put("userId", userId);
    ReturnObject response = wb.post(ReturnObject.class, post);
    
    return response;
  }
  
  @Override
  public ReturnObject suspendTwoFactor(int userId)
  {
    WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/suspendTwoFactor"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
    
    Map<String, Object> post = new HashMap<String, Object>();
    post.put("userId", userId);
    ReturnObject response = wb.post(ReturnObject.class, post);
    
    return response;
  }
  
  @Override
  public ReturnObject restoreTwoFactorAuth(int userId)
  {
    WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/restoreTwoFactorAuth"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
    
    Map<String, Object> post = new HashMap<String, Object>();
    post.put("userId", userId);
    ReturnObject response = wb.post(ReturnObject.class, post);
    
    return response;
  }
}

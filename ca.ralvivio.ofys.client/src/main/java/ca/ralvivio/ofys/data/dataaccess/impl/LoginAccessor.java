/*
 * Handles session lifecycle calls against the server: login, two-factor email setup, lock, unlock,
 * logout, session site and locale, and token requests. The login and two-factor methods build
 * their request with buildWebBuilder, without the session, and switch off standard retry. The
 * other methods use buildWebBuilderWithSession. Parameters go into a HashMap whose key names must
 * match the server's, and several of them differ from the Java parameter names. Replies are
 * returned unchanged where the method has a ReturnObject result.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.ILoginAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LoginAccessor extends BaseAccessor implements ILoginAccessor
{
	/**
	 * Prefix for every endpoint in this class, made from BaseAccessor.contextRoot and the fixed
	 * segment for this accessor.
	 */
	private static String getPath()
	{
		return "/" + BaseAccessor.contextRoot + "/jaxrs/LoginAccessor";
	}
	
	public LoginAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider)
	{
		super(restfulClient, connectionInfoProvider, sessionProvider);	
	}
	
	/**
	 * Uses the no-argument post, so no body and no result are exchanged.
	 */
	@Override
	public void lockSession()
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LoginAccessor.getPath() + "/lockSession"), "application/octet-stream", "application/json");
		wb.post();
	}
	
	/**
	 * Builds the request through super.buildWebBuilder rather than the session variant, and turns
	 * off standard retry. The map keys are fixed strings the server matches: userName is sent as
	 * "username" and clientCode as "code_client". Renaming a key breaks login without any compile
	 * error.
	 */
	@Override
	public ReturnObject logIn(String userName, String password, Integer twoFactorCode, String sid, Boolean autolog, String macAddress, String systemUser, String ip, String nl, String clientCode, Integer st)
	{
		WebBuilder wb = super.buildWebBuilder(this.getSecureURI(LoginAccessor.getPath() + "/logIn"), "application/octet-stream", "application/json");
		wb.disableStandardRetry();
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("username", userName);
		post.put("password", password);
		post.put("twoFactorCode", twoFactorCode);
		post.put("sid", sid);
		post.put("autolog", autolog);
		post.put("macAddress", macAddress);
		post.put("systemUser", systemUser);
		post.put("ip", ip);
		post.put("nl", nl);
		post.put("code_client", clientCode);
		post.put("st", st);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	@Override
	public void logOut(Integer idSession)
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LoginAccessor.getPath() + "/logOut"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", idSession);
		wb.post(post);
	}
	
	/**
	 * The primitive site is autoboxed under "site", and any reply is discarded.
	 */
	@Override
	public void setUserSessionSite(int site)
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LoginAccessor.getPath() + "/setUserSessionSite"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("site", site);
		wb.post(post);
	}
	
	/**
	 * Only the language part of the locale is sent: a Locale of French in Canada goes as "fr". A
	 * null locale throws NullPointerException before the request is posted.
	 */
	@Override
	public void setUserSessionLocale(Locale locale)
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LoginAccessor.getPath() + "/setUserSessionLocale"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("locale", locale.getLanguage());
		wb.post(post);
	}
	
	/**
	 * Also built without the session and without standard retry. The keys here are "userName" and
	 * "clientCode", unlike "username" and "code_client" in logIn.
	 */
	@Override
	public ReturnObject sendTwoFactorCodeToEmail(String userName, String password, String clientCode,
			String lang, String email)
	{
		WebBuilder wb = super.buildWebBuilder(this.getSecureURI(LoginAccessor.getPath() + "/sendTwoFactorCodeToEmail"), "application/octet-stream", "application/json");
		wb.disableStandardRetry();
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("userName", userName);
		post.put("password", password);
		post.put("clientCode", clientCode);
		post.put("email", email);
		post.put("lang", lang);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	/**
	 * Same request shape as sendTwoFactorCodeToEmail, except that the code entered by the user is
	 * sent under "code" in place of "lang".
	 */
	@Override
	public ReturnObject saveTwoFactorConfigEmail(String userName, String password, String clientCode,
			Integer code, String email)
	{
		WebBuilder wb = super.buildWebBuilder(this.getSecureURI(LoginAccessor.getPath() + "/saveTwoFactorConfigEmail"), "application/octet-stream", "application/json");
		wb.disableStandardRetry();
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("userName", userName);
		post.put("password", password);
		post.put("clientCode", clientCode);
		post.put("email", email);
		post.put("code", code);
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	/**
	 * Posts an empty map on the session builder and returns the server's ReturnObject.
	 */
	@Override
	public ReturnObject unlockSession()
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LoginAccessor.getPath() + "/unlockSession"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	
	@Override
	public ReturnObject findActiveSessions()
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LoginAccessor.getPath() + "/findActiveSessions"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	@Override
	public ReturnObject validateAiResponsabilities()
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LoginAccessor.getPath() + "/validateAiResponsabilities"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	/**
	 * The map is filled before the builder is made because the endpoint depends on q. With q = 5
	 * the call posts {"idQuestion": 5} to "/newMetabaseTokenQuestion". With q = null it posts an
	 * empty map to "/newMetabaseToken".
	 */
	@Override
	public ReturnObject newMetabaseToken(Integer q)
	{
		Map<String, Object> post = new HashMap<String, Object>();
		String method;
		if (q != null)
		{
			method = "/newMetabaseTokenQuestion";
			post.put("idQuestion", q);
		}
		else
		{
			method = "/newMetabaseToken"; 
		}
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LoginAccessor.getPath() + method), "application/octet-stream", "application/json");
		
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	@Override
	public ReturnObject metabaseQuestion()
	{
		Map<String, Object> post = new HashMap<String, Object>();
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LoginAccessor.getPath() + "/metabaseQuestion"), "application/octet-stream", "application/json");
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	/**
	 * Like findActiveSessions, it sends no parameters and returns the reply as it is.
	 */
	@Override
	public ReturnObject newRxVigilanceToken()
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LoginAccessor.getPath() + "/newRxVigilanceToken"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
}

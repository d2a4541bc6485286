/*
 * Runs an OAuth authorization flow with Ramq through the RTSS OAuth accessor. The dashboard asks
 * /dashboard/oauth/rtss/getAuthUrl for the authorization URL. The browser is sent there and comes
 * back to /AuthorizationCallback/Ramq with a code, which is exchanged for an access token. If that
 * exchange reports a missing or expired offline token, the browser goes through a second
 * authorization whose callback exchanges the new code. Both callbacks end on a status page for the
 * user, and redirect URIs are rebuilt from the public URL on each call.
 */
package ca.ralvivio.ofys.client.web.controller;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.web.core.ActionResult;
import ca.ralvivio.ofys.client.web.core.IServerRequest;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.client.web.core.WebApplication;
import ca.ralvivio.ofys.client.web.core.routes.RequestPredicates;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunctions;
import ca.ralvivio.ofys.data.dataaccess.IRTSSOAuthAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.Status;

import java.net.MalformedURLException;
import java.net.URL;

public class RTSSOAuthController extends AbstractWebController {
  
  /**
   * Fetched once when the controller is built, so the application's data accessors must already
   * exist at that point.
   */
  private final IRTSSOAuthAccessor accessor = Application.get().getDataAccessors().getRtssOAuthAccessor();
   
  private String getRedirectUri() {
    final URL publicURL = WebApplication.get().getPublicURL();
    try {
      final URL redirectURL = new URL(publicURL.getProtocol(), publicURL.getHost(), publicURL.getPort(), "/AuthorizationCallback/Ramq");
      return redirectURL.toString();
    } catch (MalformedURLException e) {
      // A malformed URL becomes an unchecked exception, so the request fails instead of sending a
      // wrong redirect URI.
      throw new RuntimeException("Failed to construct redirectUri from public url " + publicURL);
    }
  }
  
  private String getLogoutRedirectUri() {
    final URL publicURL = WebApplication.get().getPublicURL();
    try {
      final URL redirectURL = new URL(publicURL.getProtocol(), publicURL.getHost(), publicURL.getPort(), "/LogoutCallback/Ramq");
      return redirectURL.toString();
    } catch (MalformedURLException e) {
      throw new RuntimeException("Failed to construct redirectUri from public url " + publicURL);
    }
  }
  
  /**
   * Matches the path of the offline token callback route, which passes this same URI to the token
   * exchange.
   */
  private String getRedirectUriForOffLineToken() {
    final URL publicURL = WebApplication.get().getPublicURL();
    try {
      final URL redirectURL = new URL(publicURL.getProtocol(), publicURL.getHost(), publicURL.getPort(), "/AuthorizationCallback/Ramq/OfflineToken");
      return redirectURL.toString();
    } catch (MalformedURLException e) {
      throw new RuntimeException("Failed to construct redirectUri from public url " + publicURL);
    }
  }


  @Override
  public RouterFunction<?> getRoutes() {
    // The two callbacks are absolute GET routes because the authorization server sends the browser
    // to them; only getAuthUrl sits under the dashboard prefix.
    return RouterFunctions.routes(
      RouterFunctions.routeAction(RequestPredicates.get("/AuthorizationCallback/Ramq"), this::authorizationCallback),
      RouterFunctions.routeAction(RequestPredicates.get("/AuthorizationCallback/Ramq/OfflineToken"), this::authorizationCallbackOfflineToken),
      RouterFunctions.routes("/dashboard/oauth/rtss", 
        RouterFunctions.routeReturnObject("/getAuthUrl", this::getAuthUrl)));
  }
  
  private ReturnObject getAuthUrl(IServerRequest req) {
    final String redirectUri = getRedirectUri();
    return accessor.getAuthUrl(redirectUri);    
  }
  
  private ActionResult authorizationCallback(IServerRequest req) {
    // The code comes from the query string the authorization server appended to the callback.
    final String code = req.getQueryParam("code");

    final String redirectUri = getRedirectUri();
    // Uses the same redirect URI that getAuthUrl sent, since OAuth requires the two to match
    // during the code exchange.
    final ReturnObject r = this.accessor.obtainAccessTokenWithAuthCode(redirectUri, code);
    // Without a valid offline token, restart the authorization to obtain one
    if (r.getStatus().getStatus("rtss-oauth-noOfflineToken") != null || r.getStatus().getStatus("rtss-oauth-expiredOfflineToken") != null) {
      // The accessor's object is taken as the URL string the browser is redirected to.
      final String redirectLocation = (String) accessor.getAuthUrl(getRedirectUriForOffLineToken()).getObj();
      return ServerResponses.REDIRECT(redirectLocation);
    } else if (r.getStatus().isOkToProceed()){
      // The page shows the accessor's status followed by an info line telling the user to close
      // the page; the failure branch adds a retry hint instead.
      final MultiStatus status = new MultiStatus(); 
      status.add(r.getStatus());
      status.add(new Status(IStatus.Severity.INFO, "Vous pouvez fermer cette page"));
      return ServerResponses.statusPage("Ofys Pro - Obtenir un jeton d'accès", status);
    } else {
      final MultiStatus status = new MultiStatus(); 
      status.add(r.getStatus());
      status.add(new Status(IStatus.Severity.INFO, "Veuillez fermer cette page et ré-essayer."));
      return ServerResponses.statusPage("Ofys Pro - Obtenir un jeton d'accès", status);
    }
  }
  
  private ActionResult authorizationCallbackOfflineToken(IServerRequest req) {
    final String code = req.getQueryParam("code");
    // The redirect URI must be the offline token one here, because that URI is the one this
    // authorization was started with.
    final String redirectUri = getRedirectUriForOffLineToken();
    final ReturnObject r = this.accessor.obtainAccessTokenWithAuthCode(redirectUri, code);
    if (r.getStatus().isOkToProceed()){
      final MultiStatus status = new MultiStatus(); 
      status.add(r.getStatus());
      status.add(new Status(IStatus.Severity.INFO, "Vous pouvez fermer cette page"));
      return ServerResponses.statusPage("Ofys Pro - Obtenir un jeton d'accès", status);
    } else {
      final MultiStatus status = new MultiStatus(); 
      status.add(r.getStatus());
      status.add(new Status(IStatus.Severity.INFO, "Veuillez fermer cette page et ré-essayer."));
      return ServerResponses.statusPage("Ofys Pro - Obtenir un jeton d'accès", status);
    }
  }
  
  public ReturnObject signOut(IServerRequest req) {
    // Logs out through the accessor, passing the authorization redirect URI.
    return accessor.logOut(getRedirectUri());
  }
}

/*
 * Gets an authorization URL, exchanges an auth code for an access token, or logs out, each given
 * the redirect URI.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

public interface IRTSSOAuthAccessor {

    ReturnObject getAuthUrl(String redirectUri);

    ReturnObject obtainAccessTokenWithAuthCode(String redirectUri, String authCode);

    ReturnObject logOut(String redirectUri);

}

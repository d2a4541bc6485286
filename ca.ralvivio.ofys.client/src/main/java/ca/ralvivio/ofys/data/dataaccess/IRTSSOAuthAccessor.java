package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

public interface IRTSSOAuthAccessor {

    ReturnObject getAuthUrl(String rtsBackendRedirectUrl);

    /**
     * Takes the same kind of redirect URL as getAuthUrl, along with the authorization code.
     */
    ReturnObject obtainAccessTokenWithAuthCode(String string, String rtsBackendRedirectUrl);

    ReturnObject logOut(String rtsSecretKey);

}

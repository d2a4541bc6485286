/*
 * Login request data. toString shows a non-null password as "****" and leaves out twoFactorCode,
 * workSiteId and isFastLogin.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.client.Application;

public class CLogin {
	
    public String userName;
    
    public String password;
    
    public Integer twoFactorCode;
    
    public String sid = null;

    public Boolean autolog = false;
    
    public String clientCode;
    
    public Integer workSiteId;
    
    public Boolean isFastLogin;
    
    /**
     * Set at construction from the UI plugin: 6 on a Windows desktop, 7 otherwise.
     * Application.get() must be ready before any CLogin is created.
     */
    public Integer st = Application.get().getApplicationUiPlugin().isWindowsDesktop()?6:7;

	@Override
	public String toString() {
		return "CLogin [userName=" + userName + ", password=" + (password == null ? null : "****") + ", sid=" + sid + ", autolog=" + autolog
				+ ", clientCode=" + clientCode + ", st=" + st + "]";
	}
    
}

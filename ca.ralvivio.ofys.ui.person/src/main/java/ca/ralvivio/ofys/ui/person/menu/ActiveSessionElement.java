/*
 * A leaf tree node for one active session, shown under ListActiveSessionsElement. Its label and
 * tooltip combine the session's user, session type and last login and activity times, formatted in
 * the application's time zone and locale. Its context menu offers to close the session: it asks
 * the server to log out that session id, and once a response arrives, the node removes itself from
 * its parent's list on the UI thread. Equality rests only on hash values, which combine the
 * parent's hash with this object's identity hash.
 */
package ca.ralvivio.ofys.ui.person.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.ICallback;
import ca.ralvivio.ofys.data.dataaccess.LoginAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.middle.dataobjects.XActiveSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseUser;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocaleProvider;
import ca.ralvivio.util1.date.TimeZoneProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.time.FastDateFormat;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorInput;

public class ActiveSessionElement implements ITreeElements {

    private static final Logger logger = Logger.getLogger(ActiveSessionElement.class.getName());
    
    /**
     * The list node that owns this element and rebuilds its children when this element removes
     * itself.
     */
    private ListActiveSessionsElement parent;
    private XActiveSession activeSession;
    
    public ActiveSessionElement(ListActiveSessionsElement parent, XActiveSession activeSession) {
        this.parent = parent;
        this.activeSession = activeSession;
    }
    
    public Object[] getChildren() {
        return null;
    }

    public Object getParent() {
        return this.parent;
    }

    public boolean hasChildren() {
        return false;
    }

    public String getText() {
        // The user is looked up again on every call and is used without a null check, so the
        // session's user id must resolve to a user.
        XBaseUser user = PersonUiPlugin.getDefault().getUser(this.activeSession.userId);
        FastDateFormat fastDateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneProvider.getTimeZone(), LocaleProvider.getLocale());
        // A missing activity time shows as "inc" and a missing login time as an empty string.
        String lastActivityTime = this.activeSession.lastActivityTime == null ? "inc" : fastDateFormat.format(this.activeSession.lastActivityTime);
        String lastLoginTime = this.activeSession.lastLoginTime == null ? "" : fastDateFormat.format(this.activeSession.lastLoginTime);
        // Yields the person's name, then the user's text in parentheses when it is not empty, then
        // a comma, the session type, and both times in parentheses, separated by a dash.
        String text = String.format("%s %s, %s (%s - %s)", StringUtils.defaultString(user.getPersonName()) , (StringUtils.isEmpty(user.getText()) ? "" : "(" + user.getText() + ")") , this.activeSession.sessionType, lastLoginTime, lastActivityTime);
        return text;
    }

    public String getTooltipText() {
        XBaseUser user = PersonUiPlugin.getDefault().getUser(this.activeSession.userId);
        FastDateFormat fastDateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneProvider.getTimeZone(), LocaleProvider.getLocale());
        // Unlike the label, the tooltip shows "inconnue" for either missing time.
        String lastActivityTime = this.activeSession.lastActivityTime == null ? "inconnue" : fastDateFormat.format(this.activeSession.lastActivityTime);
        String lastLoginTime = this.activeSession.lastLoginTime == null ? "inconnue" : fastDateFormat.format(this.activeSession.lastLoginTime);
        // Four label and value pairs are added to a list built with a newline separator.
        JoinList list = new JoinList("\n");
        list.add("Utilisateur: ", user.getText());
        list.add("Dernière connexion: ", lastLoginTime);
        list.add("Personne: ", StringUtils.defaultString(user.getPersonName()));
        list.add("Dernière activitée: ", lastActivityTime);
        return list.toString();
    }

    public Image getImage() {
        return ResourceGetter.getImage("images/person_lock.gif");
    }

    public String getEditorClass() {
        return null;
    }

    public IEditorInput getEditorInput() {
        return null;
    }

    public void showContextMenu(final Control control) {
        Menu menu = control.getMenu();
        // Reuses the control's menu while it is alive, or else creates a new one and shows it.
        // Each call adds another close item to whichever menu is used.
        if (menu == null || menu.isDisposed()) {
            menu = new Menu(control);
            menu.setVisible(true);
        }
        MenuItem close = new MenuItem(menu, SWT.PUSH);
        close.setText("Fermer la session");
        close.addSelectionListener(new SelectionAdapter() {
            
            public void widgetSelected(SelectionEvent e) {
                try {
                    // Remove this element from the tree once the server has closed the session
                    ICallback callback = new Callback() {
                        public void responseReceived(ReturnObject response) {
                            // syncExec runs the removal on the display's UI thread and blocks the
                            // calling thread until it is done.
                            Display.getDefault().syncExec(new Runnable() {
                                public void run() {
                                    ActiveSessionElement.this.dispose();
                                }
                            });
                        }
                        
                        public void exception(Exception ex) {
                            // Only the default handling runs, and the element is not removed, so
                            // it stays in the tree after a failed logout.
                            super.exception(ex);
                        }
                    };
                    // Authenticates with the application's own session and passes the id of the
                    // session to be closed.
                    LoginAccessorClient.getInstance().logOut(Application.get().getGlobalInstances().getSession(), callback, ActiveSessionElement.this.activeSession.id);
                } catch (CannotConnectToServerException ex) {
                    // Connection failures are logged at INFO and other failures at SEVERE; in both
                    // cases the element stays in the list.
                    logger.log(Level.INFO, "Failed to logout " + ActiveSessionElement.this.activeSession, ex);
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Failed to logout " + ActiveSessionElement.this.activeSession, ex);
                }
            }
        });
    }

    protected void dispose() {
        this.parent.removeFromChildren(this);
    }
    
    public int hashCode() {
        // Uses the identity hash, so two elements wrapping the same session differ unless they are
        // the same object.
        return this.parent.hashCode() + super.hashCode();
    }

    public boolean equals(Object toCompare) {
        boolean ret = false;
        // Equality compares only hash values, so List.remove in the parent finds this element by
        // its own hash.
        if (toCompare instanceof ActiveSessionElement && toCompare.hashCode() == this.hashCode()) {
            ret = true;
        }
        return ret;
    }
    
    public void doKeyListener(Control control, KeyEvent ke) {
       
    }

    @Override
    public XImageDecorator getDecorators() {
        return null;
    }

    @Override
    public int getChildrenNumberForPastille() {
        return 0;
    }
}

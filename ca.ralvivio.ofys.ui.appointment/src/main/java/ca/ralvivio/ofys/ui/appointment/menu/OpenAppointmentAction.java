/*
 * Toolbar action with a drop-down menu that opens the appointment editor, either for one
 * professional or in the multi-professional view. The constructor filters the given professionals
 * down to active ones that use appointments, pairs them with sites and sorts them once. Both run()
 * and the lazily built drop-down read from that sorted list. A plain click picks a professional
 * from the session, the saved preferences or the head of the list, while each menu entry opens one
 * fixed professional. Both paths end in the two static open methods, which build an editor input
 * dated today and log failures instead of propagating them.
 */
package ca.ralvivio.ofys.ui.appointment.menu;

import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.appointment.control.IAppointmentMode;
import ca.ralvivio.ofys.ui.appointment.editor.AppointmentMainEditor;
import ca.ralvivio.ofys.ui.appointment.editor.AppointmentMainEditorInput;
import ca.ralvivio.ofys.ui.appointment.editor.multiprof.AppointmentMultiProfEditor;
import ca.ralvivio.ofys.ui.appointment.editor.multiprof.MultiProfInput;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.util.PreferencesSettings;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionalBySiteCombo;
import ca.ralvivio.ofys.ui.site.SitePlugin;
import ca.ralvivio.util1.IPair;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Acts as its own menu creator, so one instance supplies the drop-down and must be disposed to
 * release its icon and menu.
 */
public class OpenAppointmentAction extends Action implements IMenuCreator {
    private static final Logger logger = Logger.getLogger(OpenAppointmentAction.class.getName());

    private static final String OUVRE_LA_VUE_DE_RENDEZVOUS = Messages.getString("AppointmentPerspective.OUVRE_LA_VUE_DE_RENDEZVOUS"); //$NON-NLS-1$

    private static final String OPEN_MULTI_PROF_RV = Messages.getString("AppointmentPerspective.OPEN_MULTI_PROF_RV"); //$NON-NLS-1$

    /**
     * Preference key for the kind of editor opened last; run() treats null or "single-prof" as
     * single and "multi-prof" as multi.
     */
    private static final String APPOINTMENT_LAST_OPENED_EDITOR_TYPE = "appointment/last-opened-editor-type"; //$NON-NLS-1$

    /**
     * Preference key holding a semicolon-separated list of professional ids for the
     * single-professional case; only one match from it is ever opened.
     */
    private static final String APPOINTMENT_SINGLE_PROF_INPUT = "appointment/single-prof-input"; //$NON-NLS-1$

    /**
     * Same id-list format, read for the multi-professional editor both by run() and by the
     * drop-down's first entry.
     */
    private static final String APPOINTMENT_MULTI_PROF_INPUT = "appointment/multi-prof-input"; //$NON-NLS-1$

    /**
     * Image obtained in the constructor and released in dispose(); the action's image descriptor
     * is built from it.
     */
    private Image icon;

    /**
     * The professionals as given, or an empty list when the constructor received null, so run()
     * can call isEmpty() without a null check.
     */
    private final List<XBaseProfessionnal> allProfessionnals;

    /**
     * Active professionals with appointments enabled, each paired with a site and sorted once in
     * the constructor; run() falls back to index 0 and the drop-down lists entries in this order.
     */
    private final List<IPair<XBaseProfessionnal, XSite>> appointmentProfessionnals;

    /**
     * Created on the first getMenu(Control) call and reused afterward.
     */
    private Menu menu;

    public OpenAppointmentAction(List<XBaseProfessionnal> professionnals) {
        super(OUVRE_LA_VUE_DE_RENDEZVOUS, IAction.AS_DROP_DOWN_MENU);
        // A null argument becomes the shared empty list, so the loop below simply does nothing.
        allProfessionnals = professionnals == null ? Collections.EMPTY_LIST : professionnals;
        // Only professionals that are both active and flagged for appointments reach the menu and
        // the run() fallback.
        ArrayList<XBaseProfessionnal> list = new ArrayList<XBaseProfessionnal>();
        for (XBaseProfessionnal prof : allProfessionnals) {
            if (prof.isUseAppointment() && prof.isActive()) {
                list.add(prof);
            }
        }
        appointmentProfessionnals = ProfessionalBySiteCombo.toProfessionnalBySiteList(list);
        final List<XSite> workSites = SitePlugin.getDefault().getWorkSites();
        // With more than one work site the pairs are grouped by site before professional, which
        // matches the site-prefixed labels built in getMenu; otherwise they are sorted by
        // professional only.
        if (workSites.size() > 1)
            ProfessionalBySiteCombo.sortBySiteAndProf(appointmentProfessionnals);
        else
            ProfessionalBySiteCombo.sortByProf(appointmentProfessionnals);
        this.icon = ResourceGetter.getImage("images/clock-icon32.png");
        setImageDescriptor(ImageDescriptor.createFromImage(this.icon));
        // Registering this instance as menu creator is what makes the drop-down arrow call
        // getMenu(Control).
        setMenuCreator(this);
    }

    @Override
    public void dispose() {
        // Both resources are released independently, and the menu only if it was built and is
        // still alive.
        if (icon != null) {
            ResourceGetter.dispose(icon);
        }
        if (menu != null && !menu.isDisposed()) {
            menu.dispose();
        }
    }

    @Override
    public void run() {
        // The two warnings tell an empty input list apart from a list where nobody passed the
        // active-and-appointment filter; the early returns also keep get(0) below from running on
        // an empty list.
        if (allProfessionnals.isEmpty()) {
            MessageUtil.warningMsg(UI.getWorkbenchShell(), "Il n'y aucun professionnel pour ce client");
            return;
        }
        if (appointmentProfessionnals.isEmpty()) {
            MessageUtil.warningMsg(
                    UI.getWorkbenchShell(), "Il n'y aucun professionnel avec l'option 'rendez-vous' d'activ\u00e9e");
            return;
        }
        XBaseProfessionnal sessionProfessionnal = PersonUiPlugin.getDefault().getSessionProfessionnal();
        // The session professional takes priority whenever it has appointments enabled; it is
        // opened directly and is not looked up in the filtered list.
        if (sessionProfessionnal != null && sessionProfessionnal.isUseAppointment()) {
            openAppointmentEditor(sessionProfessionnal);
        }
        else {
            Set<XBaseProfessionnal> profs = new HashSet<>();
            String prefs = PreferencesSettings.getInstance().get(APPOINTMENT_LAST_OPENED_EDITOR_TYPE);
            // This is the single-professional case, and it is also taken when no type was ever
            // saved. For example, with saved ids "12;7" and both present, the set holds two
            // professionals and whichever its iterator yields first is opened. With no match, the
            // head of the sorted list is used.
            if (prefs == null || "single-prof".equals(prefs)) {
                Set<XBaseProfessionnal> set = getPreferedAppointmentProfessionnal(APPOINTMENT_SINGLE_PROF_INPUT);
                if (set.isEmpty())
                    profs.add(appointmentProfessionnals.get(0).getFirst());
                else
                    profs.add(set.iterator().next());
                if (profs.size() == 1)
                    openAppointmentEditor(profs.iterator().next());
                else
                    openAppointmentMultiProfEditor(profs);
            }
            else if (prefs == null && profs.isEmpty() || "multi-prof".equals(prefs)) {
                Set<XBaseProfessionnal> set = getPreferedAppointmentProfessionnal(APPOINTMENT_MULTI_PROF_INPUT);
                profs.addAll(set);
                openAppointmentMultiProfEditor(profs);
            }
        }
    }

    /**
     * Parses the id list stored under key and returns the matching professionals from
     * appointmentProfessionnals. A null or blank value yields an empty set, and ids absent from
     * the filtered list are ignored.
     */
    private Set<XBaseProfessionnal> getPreferedAppointmentProfessionnal(String key) {
        Set<XBaseProfessionnal> list = new HashSet<>();
        String profStr = PreferencesSettings.getInstance().get(key);
        if (StringUtils.isNotBlank(profStr)) {
            String[] profsIdsStr = profStr.split(";");
            ArrayList<Integer> profsIds = new ArrayList<>();
            for (int i = 0; i < profsIdsStr.length; i++) {
                try {
                    profsIds.add(Integer.parseInt(profsIdsStr[i]));
                }
                catch (Exception e) {
                    // The first unparsable entry stops parsing but keeps the ids read before it,
                    // so "4;x;9" yields only 4.
                    logger.log(Level.SEVERE, "Coudn't load well the ids of appointment professionnal preferences : " + profStr, e);
                    break;
                }
            }
            // The result is a HashSet, so a professional matched through several site pairs is
            // kept once.
            for (IPair<XBaseProfessionnal, XSite> xbp : appointmentProfessionnals) {
                if (profsIds.contains(xbp.getFirst().getId())) {
                    list.add(xbp.getFirst());
                }
            }
            return list;
        }
        return list;
    }

    /**
     * Opens the single-professional editor in appointment mode on today's date; any exception,
     * including one from opening the editor, is only logged.
     */
    static public void openAppointmentEditor(XBaseProfessionnal professionnal) {
        AppointmentMainEditorInput input = null;
        try {
            Log.logOperation("OpenAppointmentAction.openAppointmentEditor", professionnal);
            input = new AppointmentMainEditorInput("AppointmentMainEditor");
            input.setProfessional(professionnal);
            input.setMode(IAppointmentMode.Mode.APPOINTMENT);
            input.setDate(LocalDate.today());
            BaseEditor.openEditor(input, AppointmentMainEditor.class.getName());
        }
        catch (Exception e) {
            // input is still null in this message if its constructor threw.
            logger.log(Level.SEVERE, "Failed to open appointment editor with input " + input, e);
        }
    }

    /**
     * Opens the multi-professional editor dated today. A null set leaves the input without
     * professionals instead of failing, and exceptions are logged.
     */
    static public void openAppointmentMultiProfEditor(final Set<XBaseProfessionnal> professionnals) {
        MultiProfInput input = new MultiProfInput();
        try {
            Log.logOperation("OpenAppointmentAction.openAppointmentMultiProfEditor");
            input.setDate(LocalDate.today());
            if (professionnals != null)
                input.addProf(professionnals);
            BaseEditor.openEditor(input, AppointmentMultiProfEditor.class.getName());
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to open appointment multi prof editor with input " + input, e);
        }
    }

    @Override
    public Menu getMenu(Control parent) {
        // The menu is built only once; later calls return the cached instance even when a
        // different parent control is passed.
        if (menu == null) {
            menu = new Menu(parent);
            // The first entry always opens the multi-professional editor with the saved
            // multi-professional ids.
            MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
            menuItem.setText(OPEN_MULTI_PROF_RV);
            menuItem.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    openAppointmentMultiProfEditor(getPreferedAppointmentProfessionnal(APPOINTMENT_MULTI_PROF_INPUT));
                }
            });

            final List<XSite> workSites = SitePlugin.getDefault().getWorkSites();
            for (final IPair<XBaseProfessionnal, XSite> e : appointmentProfessionnals) {
                menuItem = new MenuItem(menu, SWT.PUSH);
                String text;
                // A label carries the site name only when the pair has a site and there is more
                // than one work site, as "siteName - profName"; otherwise it is just the
                // professional's name.
                if (e.getSecond() != null && workSites.size() > 1) {
                    text = e.getSecond().getNameCommon() + " - " + e.getFirst().getName();
                }
                else {
                    text = e.getFirst().getName();
                }
                menuItem.setText(text);
                // Each listener captures its own pair, so selecting the entry opens that
                // professional regardless of the session or the preferences.
                menuItem.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e2) {
                        openAppointmentEditor(e.getFirst());
                    }
                });
            }
            menu.setVisible(true);
        }
        return menu;
    }

    /**
     * Returning null means the action offers no cascading submenu when it is placed inside another
     * menu.
     */
    @Override
    public Menu getMenu(Menu parent) {
        return null;
    }

}

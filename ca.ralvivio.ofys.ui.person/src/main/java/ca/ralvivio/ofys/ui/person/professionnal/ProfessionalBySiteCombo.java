/*
 * Wraps a MyCombo whose entries are (professional, site) pairs, with one pair for each work site a
 * professional is attached to, so one professional can appear several times. fill turns
 * professionals into pairs through toProfessionnalBySiteList and adds the SO and Null placeholder
 * pairs chosen by style bits. It then sorts the pairs, stores each label in the labels map that
 * the label provider reads, and restores the previous selection, default selection or typed text.
 * When more than one work site exists, the labels and the order include the site name. The select
 * overloads resolve an id or a professional to a pair and add that pair to the list when it is
 * missing.
 */
package ca.ralvivio.ofys.ui.person.professionnal;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XPersonSite;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.controls.ICombo;
import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.site.SitePlugin;
import ca.ralvivio.util1.IPair;
import ca.ralvivio.util1.Pair;
import ca.ralvivio.util1.PredicateA;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.widgets.FormToolkit;

@SuppressWarnings("rawtypes")
public class ProfessionalBySiteCombo implements IControl, ICombo<IPair<XBaseProfessionnal, XSite>> {

    private MyCombo<IPair<XBaseProfessionnal, XSite>> combo;
    /**
     * Read once when the instance is built, so this instance keeps that count for its labels and
     * sort mode.
     */
    private final int workSitesSize = SitePlugin.getDefault().getWorkSites().size();
    private final boolean cso;
    private final boolean cnull;

    private static final int STANDARD_TEXT_LIMIT = 100;
    /**
     * Label cache filled by fill and select(IPair) and looked up through the pair's
     * equals/hashCode. The label provider shows an empty string for any pair missing from it, so a
     * pair must be registered here before it is displayed.
     */
    private Map<IPair<XBaseProfessionnal, XSite>, String> labels;

    public ProfessionalBySiteCombo(Composite parent, int style , FormToolkit toolkit) {
        super();
        combo = new MyCombo<>(parent, style , toolkit);
        labels = new HashMap<>();
        // style bit 0x2000 adds an SOXBaseProfessionnal entry, 0x10000 adds a NullXBaseProfessionnal entry
        cso = (style | 0x2000) == style;
        cnull = (style | 0x10000) == style;
        combo.setLabelProvider(new ProviderAR<IPair<XBaseProfessionnal, XSite>, String>() {
            @Override
            public String get(IPair<XBaseProfessionnal , XSite> e) {
                if (e == null)
                    return "";
                String s = labels.get(e);
                if (s==null)
                    return "";
                return s;
            }
        });
        combo.setDisplayPredicate(new PredicateA<IPair<XBaseProfessionnal , XSite>>() {
            @Override
            public boolean evaluate(IPair<XBaseProfessionnal , XSite> c) {
                // Hides pairs whose professional is flagged as deleted, while a null pair passes
                // and stays shown.
                if (c != null && Boolean.TRUE.equals(c.getFirst().getIsDeleted())) {
                    return false;
                }
                return true;
            }
        });
        combo.setTextLimit(STANDARD_TEXT_LIMIT);
    }

    public void fill() {
        // The no-argument form fills from the plugin's treating professionals.
        fill(PersonUiPlugin.getDefault().getTreatingProfessionnals());
    }

    public void setItems(Collection<XBaseProfessionnal> professionals) {
        // A null collection becomes fill(null), which does nothing and leaves the current items in
        // place.
        fill(professionals == null ? null : professionals.stream());
    }

    public void fill(Stream<XBaseProfessionnal> professionals) {
        if (professionals != null) {
            // The list is built from a HashSet, so its order is arbitrary until the sort below.
            List<IPair<XBaseProfessionnal, XSite>> items = toProfessionnalBySiteList(professionals);
            Pair<XBaseProfessionnal, XSite> so = null;
            if (cso) {
                // Placeholder pairs have no site, so their label is just the placeholder's name
                // and both sort comparators place them ahead of the real professionals.
                so = new Pair<>(new SOXBaseProfessionnal() , null);
                items.add(so);
            }
            Pair<XBaseProfessionnal, XSite> snull = null;
            if (cnull) {
                snull = new Pair<>(new NullXBaseProfessionnal() , null);
                items.add(snull);
            }
            // With two or more work sites the items are ordered by site common name and then by
            // professional name. With one work site or none, they are ordered by professional name
            // only.
            if (workSitesSize > 1) {
                sortBySiteAndProf(items);
            } else {
                sortByProf(items);
            }
            // The labels are rebuilt before combo.setItems so that the label provider finds every
            // new item. Labels that select(IPair) added for extra items are dropped here.
            labels.clear();
            for (IPair<XBaseProfessionnal , XSite> e : items) {
                labels.put(e, getLabelForItem(e));
            }
            // The text and selection are captured before setItems replaces the item list.
            String text = combo.getText();
            // getSelectionItem maps the Null placeholder to null, so a Null selection is not
            // restored and the typed text is put back instead.
            IPair<XBaseProfessionnal , XSite> selection = getSelectionItem();
            IPair<XBaseProfessionnal , XSite> defaultSelection = combo.getDefaultSelection();
            if (defaultSelection != null) {
                // Swaps the old default for the equal instance from the new list, so the default
                // the combo holds is the object that is actually in its items.
                for (IPair<XBaseProfessionnal , XSite> i : items) {
                    if (defaultSelection.equals(i)) {
                        defaultSelection = i;
                        break;
                    }
                }
            }

            combo.setItems(items);
            // When there is no earlier default and both flags are set, SO becomes the default,
            // because the Null check below only applies while the default is still null.
            if (cso && defaultSelection == null) {
                defaultSelection = so;
            }
            if (cnull && defaultSelection == null) {
                defaultSelection = snull;
            }
            if (defaultSelection != null) {
                combo.setDefaultSelection(defaultSelection);
            }
            if (selection != null) {
                // Restores the earlier selection when there was one, and otherwise puts back the
                // text that was typed.
                combo.selectNoNotify(selection);
            } else {
                combo.setTextNoNotify(text);                
            }
        }
    }

    /**
     * Example: a pair with professional name "P" and site common name "S" gives "S - P" when there
     * are several work sites. The same pair gives "P" when there is one work site or when the pair
     * has no site.
     */
    protected String getLabelForItem(IPair<XBaseProfessionnal , XSite> e) {
        String text;
        if (e == null) {
            text = "";
        } else if (workSitesSize > 1) {
            if (e.getSecond() == null) {
                text = e.getFirst().getName();	
            } else {
                text = e.getSecond().getNameCommon() + " - " + e.getFirst().getName();
            }
        } else {
            text = e.getFirst().getName();
        }
        return text;
    }

    public static void sort(List<IPair<XBaseProfessionnal , XSite>> list) {
        // Reads the work-site count at call time and picks the same ordering that fill would pick.
        final int workSitesSize = SitePlugin.getDefault().getWorkSites().size();
        if (workSitesSize > 1) {
            sortBySiteAndProf(list);
        } else {
            sortByProf(list);
        }
    }

    public static void sortByProf(List<IPair<XBaseProfessionnal , XSite>> list) {
        // Order: null pairs first, then the Null and SO placeholders, then the rest by
        // StringUtils.compareAscii on the professional name.
        Collections.sort(list, new Comparator<IPair<XBaseProfessionnal, XSite>>() {
            @Override
            public int compare(IPair<XBaseProfessionnal , XSite> o1 , IPair<XBaseProfessionnal , XSite> o2) {
                if (o1 == o2)
                    return 0;
                if (o1 == null)
                    return -1;
                if (o2 == null)
                    return 1;
                if (o1.getFirst() instanceof NullXBaseProfessionnal)
                    return -1;
                if (o1.getFirst() instanceof SOXBaseProfessionnal)
                    return -1;
                if (o2.getFirst() instanceof NullXBaseProfessionnal)
                    return 1;
                if (o2.getFirst() instanceof SOXBaseProfessionnal)
                    return 1;
                return StringUtils.compareAscii(o1.getFirst().getName() , o2.getFirst().getName());
            }
        });
    }

    public static void sortBySiteAndProf(List<IPair<XBaseProfessionnal , XSite>> list) {
        Collections.sort(list, new Comparator<IPair<XBaseProfessionnal, XSite>>() {
            @Override
            public int compare(IPair<XBaseProfessionnal , XSite> o1 , IPair<XBaseProfessionnal , XSite> o2) {
                if (o1 == o2)
                    return 0;
                if (o1 == null)
                    return -1;
                if (o2 == null)
                    return 1;
                if (o1.getFirst() instanceof NullXBaseProfessionnal)
                    return -1;
                if (o1.getFirst() instanceof SOXBaseProfessionnal)
                    return -1;
                if (o2.getFirst() instanceof NullXBaseProfessionnal)
                    return 1;
                if (o2.getFirst() instanceof SOXBaseProfessionnal)
                    return 1;
                // Comparing the same site object, or two missing sites, gives 0. A pair without a
                // site sorts before a pair with one, and otherwise the site common names decide.
                // Ties fall back to the professional name.
                int i;
                if (o1.getSecond() == o2.getSecond())
                    i = 0;
                else if (o1.getSecond() == null)
                    i = -1;
                else if (o2.getSecond() == null)
                    i = 1;
                else
                    i = StringUtils.compareAscii(o1.getSecond().getNameCommon() , o2.getSecond().getNameCommon());
                if (i == 0)
                    i = StringUtils.compareAscii(o1.getFirst().getName() , o2.getFirst().getName());
                return i;
            }
        });
    }

    public static List<IPair<XBaseProfessionnal , XSite>> toProfessionnalBySiteList(Collection<XBaseProfessionnal> professionals) {
        return toProfessionnalBySiteList(professionals.stream());
    }

    public static List<IPair<XBaseProfessionnal , XSite>> toProfessionnalBySiteList(Stream<XBaseProfessionnal> professionals) {
        // A set, so pairs that are equal under IPair's equals/hashCode collapse into one entry,
        // for example a professional who is listed twice.
        Set<IPair<XBaseProfessionnal , XSite>> items = new HashSet<>();
        for (Iterator<XBaseProfessionnal> iterator = professionals.iterator(); iterator.hasNext();) {
            XBaseProfessionnal prof = iterator.next();
            // A professional with no sites gets a single pair with a null site, so they still
            // appear in the list.
            if (prof.getSites() == null || prof.getSites().isEmpty()) {
                items.add(new Pair<>(prof, null));
            } else {
                for (XPersonSite ps : prof.getSites()) {
                    // Null site links and site ids that SitePlugin cannot resolve are printed to
                    // standard output and skipped.
                    if (ps == null) {
                        System.out.println("prof XPersonSite est null");
                    } else {
                        XSite site = SitePlugin.getDefault().getSite(ps.getIdSite());
                        if (site == null) {
                            System.out.println(ps + " is bad - site is null");
                        } else if (Boolean.TRUE.equals(site.isWorkSite)){
                            items.add(Pair.newPair(prof, site));
                        }
                    }
                }
            }
        }
        return new ArrayList<>(items);
    }

    /**
     * The Null placeholder counts as no selection, while the SO placeholder is returned like a
     * real entry.
     */
    private IPair<XBaseProfessionnal , XSite> getSelectionItem() {
        IPair<XBaseProfessionnal , XSite> selection = combo.getSelection();
        if (selection == null) {
            return null;
        } else if (selection.getFirst() instanceof NullXBaseProfessionnal) {
            return null;
        } else {
            return selection;
        }
    }

    /**
     * Returns the professional of the selected pair, or null when nothing or the Null placeholder
     * is selected.
     */
    public XBaseProfessionnal getSelection() {
        IPair<XBaseProfessionnal , XSite> selection = getSelectionItem();
        return selection == null ? null : selection.getFirst();
    }
    /**
     * Returns the site of the selected pair, which is also null for a professional that has no
     * site.
     */
    public XSite getSelectedSite() {
        IPair<XBaseProfessionnal , XSite> selection = getSelectionItem();
        return selection == null ? null : selection.getSecond();
    }

    /**
     * The id is resolved through PersonUiPlugin, and a null id selects the null pair.
     */
    public void select(Integer profId) {
        if (profId == null) {
            select((IPair<XBaseProfessionnal, XSite>)null);
        } else {
            select(PersonUiPlugin.getDefault().getBaseProfessionnal(profId));
        }
    }  
    
    /**
     * Builds the pair from the professional's first listed site, whether or not it is a work site.
     * If that pair is not among the filled items, select(IPair) appends it.
     */
    public void select(XBaseProfessionnal prof) {
        if (prof == null) {
            select((IPair<XBaseProfessionnal, XSite>)null);
        } else {
            List<XPersonSite> sites = prof.getSites();
            if (sites == null || sites.isEmpty()) {
                select(new Pair<>(prof, null));
            } else {
                XSite site = SitePlugin.getDefault().getSite(prof.getSites().get(0).getIdSite());
                select(new Pair<>(prof, site));
            }
        }
    }

    /**
     * A missing item gets its label registered, is appended and is then selected. A null item is
     * appended without a label, so it displays as an empty string.
     */
    public void select(IPair<XBaseProfessionnal , XSite> item) {
        if (combo.contains(item))
            combo.select(item);
        else {
            if (item != null) {
                String text = getLabelForItem(item);
                labels.put(item, text);
            }
            combo.add(item);
            combo.select(item);
        }
    }

    public MyCombo<IPair<XBaseProfessionnal , XSite>> getCombo() {
        return combo;
    }

    @Override
    public Control getControl() {
        return combo.getControl();
    }

    public void addListener(int eventType , Listener listener) {
        combo.addListener(eventType, listener);
    }

    /**
     * Uses the same first-site pairing as select(XBaseProfessionnal), but neither adds missing
     * pairs nor handles a null professional; prof must be non-null.
     */
    public void selectNoNotify(XBaseProfessionnal prof) {
        List<XPersonSite> sites = prof.getSites();
        if (sites == null || sites.isEmpty()) {
            combo.selectNoNotify(new Pair<>(prof, null));
        } else {
            XSite site = SitePlugin.getDefault().getSite(prof.getSites().get(0).getIdSite());
            combo.selectNoNotify(new Pair<>(prof, site));
        }
    }

    public void setEnabled(boolean b) {
        getCombo().setEnabled(b);
    }

    public PredicateA<IPair<XBaseProfessionnal , XSite>> getDisplayPredicate() {
        return combo.getDisplayPredicate();
    }

    public void setDisplayPredicate(PredicateA<IPair<XBaseProfessionnal , XSite>> predicate) {
        combo.setDisplayPredicate(predicate);
    }

    public void refresh() {
        combo.refresh();
    }

    public void selectNone() {
        combo.selectNone();
    }

    public void setFocus() {
        combo.setFocus();
    }

    public void setLayoutData(FormData data) {
        combo.setLayoutData(data);
    }

    /**
     * Uses the same first-site pairing as select(XBaseProfessionnal), but selects through
     * combo.forceSelect.
     */
    public void forceSelect(XBaseProfessionnal prof) {
        if (prof == null) {
            combo.forceSelect((IPair<XBaseProfessionnal, XSite>)null);
        } else {
            List<XPersonSite> sites = prof.getSites();
            if (sites == null || sites.isEmpty()) {
                combo.forceSelect(new Pair<>(prof, null));
            } else {
                XSite site = SitePlugin.getDefault().getSite(prof.getSites().get(0).getIdSite());
                combo.forceSelect(new Pair<>(prof, site));
            }
        }
    }

    /**
     * Returns the raw combo selection, which includes the Null placeholder, unlike
     * getSelectionItem.
     */
    @Override
    public IPair<XBaseProfessionnal , XSite> getMyComboSelection() {
        return combo.getSelection();
    }

    public MyCombo<?> getMyCombo() {
        return combo;
    }

	/**
	 * Accepts null or the string "null" to select the null pair, an IPair to select directly, or
	 * an id string. A non-numeric string throws NumberFormatException, and any other type is
	 * ignored.
	 */
	@Override
	public void setMyComboSelect(Object o) {
		if (o==null || "null".equals(o))
			select((IPair<XBaseProfessionnal , XSite>)null);
		else {
			if (o instanceof IPair) {
				@SuppressWarnings("unchecked")
				IPair<XBaseProfessionnal, XSite> e = (IPair<XBaseProfessionnal, XSite>) o;
				select(e);
			} 
		    else if (o instanceof String) {
				XBaseProfessionnal x = PersonUiPlugin.getDefault().getBaseProfessionnal(Integer.parseInt((String) o));
				select(x);
			}
		}
	}
}

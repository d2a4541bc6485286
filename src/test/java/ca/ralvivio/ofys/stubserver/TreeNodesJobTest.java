/*
 * Builds tree nodes directly under ROOT and checks the children each one produces, using the
 * seed's data and the admin's session. Nodes that read a started plugin get one by reflection. set
 * writes a declared field, with a null target for a static one. SitePlugin is allocated without
 * running its constructor and then given the sites. classes reduces children to their runtime
 * classes, so a node's shape can be compared in order.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import sun.misc.Unsafe;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XEmployeeCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchItem;
import ca.ralvivio.ofys.ui.menu.DossierPlugin;
import ca.ralvivio.ofys.ui.person.menu.ListEmployeeSearched;
import ca.ralvivio.ofys.ui.person.menu.element.EmployeeElements;
import ca.ralvivio.ofys.ui.ressource.menu.ListRessourceElement;
import ca.ralvivio.ofys.ui.ressource.menu.NewRessourceElement;
import ca.ralvivio.ofys.ui.ressource.menu.SearchRessourceElement;
import ca.ralvivio.ofys.ui.ressource.menu.SecteurElement;
import ca.ralvivio.ofys.ui.ressource.menu.TaxeElement;
import ca.ralvivio.ofys.ui.site.SitePlugin;
import ca.ralvivio.ofys.ui.site2.menu.ListSiteElement;
import ca.ralvivio.ofys.ui.site2.menu.ListSiteSearched;
import ca.ralvivio.ofys.ui.site2.menu.NewSiteElement;
import ca.ralvivio.ofys.ui.site2.menu.SubListSiteElement;

/**
 * The menu tree's site, resource and employee-search nodes, built as the tree builds them (the
 * user logged in as the seed's admin), with the stand-in server's data.
 */
public class TreeNodesJobTest extends StubServerTest
{
	/** The node above: only its hash is read. */
	private static final ITreeElements ROOT = (ITreeElements) Proxy.newProxyInstance(ITreeElements.class.getClassLoader(),
			new Class<?>[] { ITreeElements.class }, (p, m, a) -> m.getName().equals("hashCode") ? 1 : null);

	@BeforeClass
	public static void logIn() throws Exception
	{
		logInAsAdmin();
	}

	private static void set(final Class<?> type, final String field, final Object target, final Object value) throws Exception
	{
		// getDeclaredField finds only fields declared on type itself, so the class passed must be
		// the one declaring the field.
		final Field f = type.getDeclaredField(field);
		// Lifts the access check so the field can be written from here.
		f.setAccessible(true);
		f.set(target, value);
	}

	private static List<Class<?>> classes(final Object[] children)
	{
		// Keeps the children's order, so the comparisons check each node type's position.
		return Arrays.stream(children).map(Object::getClass).collect(Collectors.toList());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void siteTreeListsWorkActiveAndDeletedSites() throws Exception
	{
		// SitePlugin as started (its constructor needs the running platform), holding the sites
		// it loads after the login.
		final Field unsafe = Unsafe.class.getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		final SitePlugin started = (SitePlugin) ((Unsafe) unsafe.get(null)).allocateInstance(SitePlugin.class);
		// Keyed by site id, filled from the same combo list SiteJobTest reads.
		final Map<Integer, XSite> sites = new ConcurrentHashMap<>();
		for (final XSite s : (List<XSite>) application.getDataAccessors().getCompletionComboAccessor().findAllCompletionComboType(XSite.type).getObj())
		{
			sites.put(s.getId(), s);
		}
		set(SitePlugin.class, "idMapSite", started, sites);
		set(SitePlugin.class, "plugin", null, started);
		final Object[] children = new ListSiteElement(ROOT).getChildren();
		// Expected order: the new-site node, three site sub-lists, then the searched-sites node.
		assertEquals(Arrays.asList(NewSiteElement.class, SubListSiteElement.class, SubListSiteElement.class, SubListSiteElement.class, ListSiteSearched.class), classes(children));
		// Work sites: the two clinics; active: all but the deleted one; deleted: Clinique des Érables.
		assertEquals(2, ((ITreeElements) children[1]).getChildren().length);
		assertEquals(3, ((ITreeElements) children[2]).getChildren().length);
		assertEquals(1, ((ITreeElements) children[3]).getChildren().length);
	}

	@Test
	public void ressourceNodeReachesSearchNewRessourceAndTaxes()
	{
		final Object[] children = new ListRessourceElement(ROOT).getChildren();
		assertEquals(Arrays.asList(SecteurElement.class, SearchRessourceElement.class, TaxeElement.class), classes(children));
		// The search node's first child must be the new-resource node.
		final Object first = ((ITreeElements) children[1]).getChildren()[0];
		assertTrue(first instanceof NewRessourceElement);
		// The editor opens on the node's new resource.
		final NewRessourceElement created = (NewRessourceElement) first;
		// assertSame requires the very instance: the editor input wraps the resource the node
		// holds, not a copy.
		assertSame(created.getRessource(), ((EditorInput) created.getEditorInput()).getDataObject());
		assertTrue(created.getRessource() != null);
	}

	@Test
	public void employeeSearchNodeShowsTheEmployeesPicked() throws Exception
	{
		// refreshTree is reached; no tree is shown here.
		set(DossierPlugin.class, "plugin", null, new DossierPlugin());
		// What EmployeeSearchComposite hands back: its rows, each a SearchItem on an employee.
		final XEmployeeCriteria criteria = new XEmployeeCriteria();
		// Only employees not marked deleted are fetched.
		criteria.deleted = Boolean.FALSE;
		final XBaseEmployee[] found = (XBaseEmployee[]) application.getDataAccessors().getEmployeeAccessor().find(criteria).getObj();
		// Each row pairs an employee with its toString as the label.
		final Object[] rows = Arrays.stream(found).map(e -> new SearchItem(e, e.toString())).toArray();
		final ListEmployeeSearched node = new ListEmployeeSearched(ROOT);
		node.callback(rows);
		final Object[] children = node.getChildren();
		// callback turns the rows into the node's children, one child per row.
		assertEquals(found.length, children.length);
		// More than one employee must come back, so the check covers a list rather than a single
		// row.
		assertTrue(found.length > 1);
		// The first child's text matches the label given to the first row.
		assertEquals(found[0].toString(), ((EmployeeElements) children[0]).getText());
	}
}

package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.BeforeClass;
import org.junit.Test;

import sun.misc.Unsafe;

import ca.ralvivio.ofys.data.dataaccess.ICompletionComboAccessor;
import ca.ralvivio.ofys.data.dataaccess.IFacilityAccessor;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstancesListener;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.status.service.DefaultService;
import ca.ralvivio.ofys.ui.site.SitePlugin;

/**
 * Open a site from the site list, change and save it, then create one, through the accessors the
 * site tree and SiteMultiEditor use (SitePlugin's combo list, FacilityAccessorClient ->
 * IFacilityAccessor), against the stand-in server.
 */
public class SiteJobTest extends StubServerTest
{
	private static IFacilityAccessor facilities;
	private static ICompletionComboAccessor combos;

	@BeforeClass
	public static void logInAndJoinAccessors() throws Exception
	{
		logInAsAdmin();
		facilities = application.getDataAccessors().getFacilityAccessor();
		combos = application.getDataAccessors().getCompletionComboAccessor();
	}

	/** The client's sites as SitePlugin loads them for the tree, the combos and the site search. */
	@SuppressWarnings("unchecked")
	private static XSite listed(final int id)
	{
		for (final XSite s : (List<XSite>) combos.findAllCompletionComboType(XSite.type).getObj())
		{
			if (s.getId() == id)
			{
				return s;
			}
		}
		return null;
	}

	@Test
	public void savedSiteIsReadBackAndListedUnderItsNewName()
	{
		// What SiteElement hands the editor: a copy of the listed site.
		final XSite opened = listed(2).clone();
		assertEquals("Clinique du Port", opened.getNameCommon());
		opened.setNameCommon("Clinique du Vieux-Port");
		opened.setPhonenumber1("4185559999");
		final ReturnObject saved = facilities.save(opened, true);
		assertTrue(saved.getStatus().isOkToProceed());
		assertFalse(((XSite) saved.getObj()).isDirty());

		final XSite back = (XSite) facilities.getSite(2).getObj();
		assertEquals("Clinique du Vieux-Port", back.getNameCommon());
		assertEquals("4185559999", back.getPhonenumber1());
		assertEquals("Clinique du Vieux-Port", listed(2).getNameCommon());
		assertEquals(back.getVersion(), listed(2).getVersion());

		// The copy opened before that save is now out of date.
		opened.setNameCommon("Autre nom");
		assertTrue(facilities.save(opened, true).getStatus().hasCode(DefaultService.RECORD_HAS_NEWER_VERSION));
		assertEquals("Clinique du Vieux-Port", listed(2).getNameCommon());
	}

	@Test
	public void newSiteGetsAnIdOnceNamed()
	{
		// What NewSiteElement hands the editor.
		final XSite site = new XSite();
		site.initialize();
		site.setNameOfficial("Centre médical Nord");
		assertFalse(facilities.save(site, true).getStatus().isOkToProceed());

		site.setNameCommon("Centre Nord");
		site.setIsWorkSite(true);
		final XSite saved = (XSite) facilities.save(site, true).getObj();
		assertNotNull(saved.getId());
		assertEquals("Centre Nord", listed(saved.getId()).getNameCommon());
		assertTrue(listed(saved.getId()).getIsWorkSite());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void sitesOfThePreviousClientLeaveWhenTheClientChanges() throws Exception
	{
		// SitePlugin as the previous client's session left it, its code and one of its sites cached
		// (allocated as in TreeNodesJobTest: its constructor needs the running platform).
		final Field unsafe = Unsafe.class.getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		final SitePlugin started = (SitePlugin) ((Unsafe) unsafe.get(null)).allocateInstance(SitePlugin.class);
		final Field code = SitePlugin.class.getDeclaredField("codeClient");
		code.setAccessible(true);
		code.set(started, "AUTRE");
		final Field cache = SitePlugin.class.getDeclaredField("idMapSite");
		cache.setAccessible(true);
		final Map<Integer, XSite> sites = new ConcurrentHashMap<>();
		final XSite other = new XSite();
		other.setId(99);
		sites.put(99, other);
		cache.set(started, sites);
		// The session is now DEMO's: the constructor's session listener (its first inner class) is told.
		final Constructor<?> listener = Class.forName(SitePlugin.class.getName() + "$1").getDeclaredConstructor(SitePlugin.class);
		listener.setAccessible(true);
		try
		{
			((GlobalInstancesListener) listener.newInstance(started)).sessionChanged();
		}
		catch (final NoClassDefFoundError noWorkbench)
		{
			// The reload ends with the workbench's sitesLoaded refresh, after the cache is filled; no workbench runs here.
		}
		assertTrue(sites.containsKey(1));
		assertFalse(sites.containsKey(99));
	}
}

/*
 * Exercises site saves through the facility accessor after one admin login for the whole class.
 * listed reads every site from the completion-combo list, so the tests can check the tree's data
 * as well as getSite. The first test saves a copy of a listed site, then saves the same copy
 * again. That second save relies on the first one having moved the stored version on, so its steps
 * must keep this order.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.data.dataaccess.ICompletionComboAccessor;
import ca.ralvivio.ofys.data.dataaccess.IFacilityAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.status.service.DefaultService;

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
		// The login must come before any accessor call, because the accessors send current's
		// session and that session stays null until logInAsAdmin sets it.
		logInAsAdmin();
		facilities = application.getDataAccessors().getFacilityAccessor();
		combos = application.getDataAccessors().getCompletionComboAccessor();
	}

	/** The client's sites as SitePlugin loads them for the tree, the combos and the site search. */
	@SuppressWarnings("unchecked")
	private static XSite listed(final int id)
	{
		// Re-reads the whole combo list on every call, so a call made after a save sees what the
		// server now holds; the cast assumes getObj holds a List of XSite.
		for (final XSite s : (List<XSite>) combos.findAllCompletionComboType(XSite.type).getObj())
		{
			if (s.getId() == id)
			{
				return s;
			}
		}
		// Null when no listed site has the id.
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
		// A successful save hands back the stored site with its dirty flag cleared.
		assertFalse(((XSite) saved.getObj()).isDirty());

		final XSite back = (XSite) facilities.getSite(2).getObj();
		assertEquals("Clinique du Vieux-Port", back.getNameCommon());
		assertEquals("4185559999", back.getPhonenumber1());
		assertEquals("Clinique du Vieux-Port", listed(2).getNameCommon());
		// Equal versions show that the combo list reflects the same stored record that getSite
		// returns.
		assertEquals(back.getVersion(), listed(2).getVersion());

		// The copy opened before that save is now out of date.
		opened.setNameCommon("Autre nom");
		// opened still carries the version it was cloned with, which is older than the one the
		// first save produced. The server refuses it with RECORD_HAS_NEWER_VERSION, and the listed
		// name stays as first saved.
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
		// With only the official name set, the save is refused; the common name and work-site flag
		// are added before the accepted save.
		assertFalse(facilities.save(site, true).getStatus().isOkToProceed());

		site.setNameCommon("Centre Nord");
		site.setIsWorkSite(true);
		final XSite saved = (XSite) facilities.save(site, true).getObj();
		assertNotNull(saved.getId());
		assertEquals("Centre Nord", listed(saved.getId()).getNameCommon());
		assertTrue(listed(saved.getId()).getIsWorkSite());
	}
}

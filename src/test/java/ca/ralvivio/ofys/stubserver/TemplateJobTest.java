/*
 * Covers templates of two kinds, person notes and complex patient searches, each chosen by its
 * XCompletionProposalType value. The first test saves a note template, records one use, and checks
 * listForEform's grouped order and flags. It then deletes the template so that getAll matches the
 * seed again. The expected lists rest on the seeded templates and their recorded uses.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.data.dataaccess.template.ITemplateAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;

/**
 * The text templates (TemplateEditor, the note fields' Ctrl+Space assistant) and the search
 * templates (SearchTemplateEditor), through the accessor TemplateAccessorClient uses
 * (ITemplateAccessor).
 */
public class TemplateJobTest extends StubServerTest
{
	private static ITemplateAccessor templates;

	@BeforeClass
	public static void logInAndJoinAccessors() throws Exception
	{
		logInAsAdmin();
		templates = application.getDataAccessors().getTemplateAccessor();
	}

	private static List<String> names(final List<XTemplate> list)
	{
		// Keeps list order, so the assertions check ordering as well as content.
		return list.stream().map(XTemplate::getName).toList();
	}

	@Test
	public void savedTemplateIsOfferedByTheAssistantThenDeleted()
	{
		final int note = XCompletionProposalType.PERSON_NOTE.getValue();
		// The editor's list: the clinic's, the admin's and another clinic's shared one, not its private one.
		assertEquals(List.of("Allergie pénicilline", "Appeler le matin", "Consentement verbal", "Toux et fièvre"), names(templates.getAll(note)));

		// A new template saved in the editor belongs to the user and is listed by the assistant's word.
		final XTemplate t = new XTemplate();
		t.setType(note);
		t.setName("Diabète type 2");
		t.setText("Diabète de type 2 sous metformine.");
		t.setIsClientPrivate(false);
		final XTemplate saved = (XTemplate) templates.save(t).getObj();
		// The owner is set from the session on save, since the client left the user id unset.
		assertEquals(current.getUser().getId(), saved.getUserId());
		// The lowercase, unaccented word finds the accented name, so the match ignores case and
		// accents.
		assertEquals(List.of("Diabète type 2"), names(templates.listForEform(note, "diabete", null)));

		// Once chosen it heads the list, flagged as last used by me; then the clinic's and everyone's most used
		// (the seeded uses of other users), then the others.
		templates.use(saved.getId());
		final List<XTemplate> grouped = templates.listForEform(note, null, null);
		assertEquals(List.of("Diabète type 2", "Allergie pénicilline", "Consentement verbal", "Appeler le matin", "Toux et fièvre"), names(grouped));
		// One flag per row in the same order: the template just used gets 1, the next two get 3
		// and 4, and the last two have no flag.
		assertEquals(java.util.Arrays.asList(1, 3, 4, null, null), grouped.stream().map(XTemplate::getFlag).toList());
		// Only the two templates with uses in the clinic appear, the seeded one ahead of the one
		// used once.
		assertEquals(List.of("Allergie pénicilline", "Diabète type 2"), names(templates.listMostUsedClient(note, null, 5, 0)));

		// The delete restores getAll to the seeded list.
		templates.delete(saved.getId());
		assertFalse(names(templates.getAll(note)).contains("Diabète type 2"));
	}

	@Test
	public void searchTemplateIsFoundByTypeAndReadById()
	{
		final int search = XCompletionProposalType.PATIENT_COMPLEX_SEARCH.getValue();
		// SearchTemplateRootElement's list (the user's id and the type), then getText by the template's id.
		final List<XTemplate> list = templates.list(current.getUser().getId(), search, null);
		assertEquals(List.of("Femmes nées avant 1985"), names(list));
		// The second call puts the template's id where the user id went and passes no type, which
		// returns that one template with its text.
		assertTrue(templates.list(list.get(0).getId(), null, null).get(0).getText().contains("BIRTHDATE"));
	}
}

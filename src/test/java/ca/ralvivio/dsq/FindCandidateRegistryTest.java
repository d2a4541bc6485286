/*
 * Checks the patient search against the provincial client registry. Each test runs on a registry
 * freshly seeded with two candidates. The private search helper sends the criteria and the reply
 * each through a full serialize/deserialize round trip, so the tests cover both the serialisation
 * of the criteria and the matching done by findCandidate. A search with no match yields a reply
 * whose object is null, and search returns that null.
 */
package ca.ralvivio.dsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import ca.ralvivio.dsq.domain.Address;
import ca.ralvivio.dsq.domain.Candidate;
import ca.ralvivio.dsq.domain.Gender;
import ca.ralvivio.dsq.domain.NAM;
import ca.ralvivio.dsq.domain.NIU_U;
import ca.ralvivio.dsq.service.DsqRegistry;
import ca.ralvivio.dsq.service.ru.FindCandidateCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.util.LZMAClientSerialiser;

import org.junit.Before;
import org.junit.Test;

/**
 * Finding the patient in the DSQ's provincial client registry: the criteria go to the records
 * server in the program's wire format (LZMAClientSerialiser, as DSQAccessor posts them), the
 * registry answers with the one matching candidate, and an unknown patient comes back as a reply
 * without candidate, which FindCandidateController reads as "not found".
 */
public class FindCandidateRegistryTest {

	/**
	 * Midnight UTC in milliseconds. The same constant seeds the first candidate and builds the
	 * searches, so the matching and non-matching cases are offsets from one value.
	 */
	private static final long BIRTH_UTC = 328838400000L; // 1980-06-03 UTC

	private DsqRegistry registry;

	@Before
	public void seed() {
		// Rebuilt before every test, so registrations never pile up across tests.
		registry = new DsqRegistry();
		registry.registerCandidate(new Candidate(new NIU_U("1000012345"), new NAM("TREM80560312"), "Marie", "Tremblay",
				Gender.FEMALE, BIRTH_UTC, new Address("12 rue des Érables", "G1R 2B5", "Québec", "QC", "CA", null)));
		// Registered without an address, so the NAM search below never reads one.
		registry.registerCandidate(new Candidate(new NIU_U("1000067890"), new NAM("GAGJ75031015"), "Jean", "Gagnon",
				Gender.MALE, 163641600000L, null));
	}

	/** What the records server does with one findCandidateByCriteria post. */
	private Candidate search(FindCandidateCriteria criteria) {
		// The criteria are read back from their serialised bytes before the search, as the server
		// would receive them; a criteria field that did not survive serialisation would change the
		// match.
		final FindCandidateCriteria received = (FindCandidateCriteria) LZMAClientSerialiser.deserialize(LZMAClientSerialiser.serialize(criteria), false);
		final ReturnObject reply = new ReturnObject(registry.findCandidate(received));
		// The reply makes the same trip back. getObj is null when findCandidate matched nothing.
		final ReturnObject read = (ReturnObject) LZMAClientSerialiser.deserialize(LZMAClientSerialiser.serialize(reply), false);
		return (Candidate) read.getObj();
	}

	/**
	 * The birthdate searched is 5 × 3600 × 1000 = 18 000 000 ms after the registered value and
	 * still matches, while an offset of two days (172 800 000 ms) does not.
	 */
	@Test
	public void registeredPatientIsFoundByNameBirthdateAndGender() {
		// Built the way FindCandidateController builds it from the dashboard form; names are
		// matched without regard to case or accents.
		final Candidate c = search(FindCandidateCriteria.builder().setFirstName("MARIE").setLastName("tremblay")
				.setBirthdate(BIRTH_UTC + 5 * 3600 * 1000L).setGender(Gender.FEMALE).build());
		assertNotNull(c);
		assertEquals("1000012345", c.getNiu().value());
		assertEquals("TREM80560312", c.getNam().value());
		// The address is checked too, which shows that nested objects survive both trips.
		assertEquals("G1R 2B5", c.getAddress().postalCode);
	}

	@Test
	public void registeredPatientIsFoundByNam() {
		final Candidate c = search(new FindCandidateCriteria(new NAM("GAGJ75031015")));
		assertNotNull(c);
		assertEquals("Gagnon", c.getLastName());
	}

	@Test
	public void unknownPatientIsNotFound() {
		// No candidate carries this NAM, so the reply comes back empty.
		assertNull(search(new FindCandidateCriteria(new NAM("XXXX00000000"))));
		// Right name, wrong birth date.
		assertNull(search(FindCandidateCriteria.builder().setFirstName("Marie").setLastName("Tremblay")
				.setBirthdate(BIRTH_UTC + 2 * 86400000L).build()));
	}
}

/*
 * Stand-in for the outside drug reference (not part of this program): the XML-RPC service that
 * ca.ralvivio.rxdrugref.impl.RxDrugRefAccessor calls at {ca.ralvivio.ofys.drugref.url}/drugref2/DrugrefService.
 * Answers, with Apache XML-RPC's own server, the lookups the program makes from a small drug list
 * (seed file's "encounters": "drugs" with name, DIN and ATC, and "classes", the therapeutic
 * classes by ATC prefix): drugs by name, DIN or ATC, the strengths of an ingredient, one drug by
 * key or DIN, the classes, the classes or ATC of DINs, and the allergy search's elements (classes,
 * generic drugs, products and ingredients) by name.
 */
package ca.ralvivio.ofys.stubserver;

import static ca.ralvivio.ofys.stubserver.Records.plain;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcServer;

final class DrugRef
{
	/** A drug: name is the generic name, product the commercial one, din its 8 digits. */
	static final class SeedDrug
	{
		int id;
		String din;
		String name;
		String product;
		double strength;
		String unit;
		String atc;
	}

	/** A therapeutic class: its ATC code (a prefix of its drugs' ATC) and descriptions. */
	static final class SeedClass
	{
		String id;
		String fr;
		String en;
	}

	private final List<SeedDrug> drugs;
	private final List<SeedClass> classes;
	private final XmlRpcServer server = new XmlRpcServer();

	DrugRef(final List<SeedDrug> drugs, final List<SeedClass> classes)
	{
		this.drugs = drugs;
		this.classes = classes;
		server.addHandler("$default", (org.apache.xmlrpc.XmlRpcHandler) this::execute);
	}

	/** The XML-RPC answer (or fault) to a request body. */
	byte[] answer(final InputStream request)
	{
		return server.execute(request);
	}

	SeedDrug drug(final int id)
	{
		return drugs.stream().filter(d -> d.id == id).findFirst().orElseThrow();
	}

	private Object execute(final String method, final Vector<?> params) throws Exception
	{
		final String first = String.valueOf(params.get(0));
		final Vector<Object> answer = new Vector<>();
		switch (method)
		{
			case "list_search_element3":
				// The accessor sends the typed text in capitals without accents.
				final String text = plain(first);
				for (final SeedDrug d : drugs)
				{
					if (plain(d.name).contains(text) || plain(d.product).contains(text) || d.din.startsWith(text) || plain(d.atc).startsWith(text))
					{
						answer.add(entry("id", d.id, "name", d.product.toUpperCase() + " (" + d.name + ") " + number(d.strength) + " " + d.unit));
					}
				}
				return answer;
			case "list_search_element_select_categories":
				// The allergy search: in the asked categories (10 classes, 12 generic drugs, 13 products, 14 ingredients;
				// the seeded drugs have one ingredient each, so no combination products, 11), the elements whose name holds the text.
				final String sought = plain(first);
				final List<?> categories = (List<?>) params.get(1);
				for (final SeedClass c : classes)
				{
					if (categories.contains("10") && (plain(c.fr).contains(sought) || plain(c.en).contains(sought)))
					{
						answer.add(entry("id", c.id, "category", 10, "name", c.fr, "atc", c.id));
					}
				}
				for (final SeedDrug d : drugs)
				{
					if (categories.contains("12") && plain(d.name).contains(sought))
					{
						answer.add(entry("id", d.id, "category", 12, "name", d.name + " " + number(d.strength) + " " + d.unit, "din", d.din, "atc", d.atc));
					}
					if (categories.contains("13") && plain(d.product).contains(sought))
					{
						answer.add(entry("id", d.id, "category", 13, "name", d.product, "din", d.din, "atc", d.atc));
					}
					if (categories.contains("14") && plain(d.name).contains(sought))
					{
						answer.add(entry("id", d.id, "category", 14, "name", d.name, "atc", d.atc));
					}
				}
				if (answer.isEmpty())
				{
					answer.add(entry("id", 0, "category", 0, "name", "None found"));
				}
				return answer;
			case "list_teneurs_for_ingredient":
				// "<ingredient>[~<commercial name>]": the strengths of the drugs of that ingredient (and product).
				final String[] asked = plain(first).split("~", 2);
				for (final SeedDrug d : drugs)
				{
					if (plain(d.name).contains(asked[0]) && (asked.length < 2 || plain(d.product).contains(asked[1])))
					{
						answer.add(entry("id", d.id, "name", d.product.toUpperCase() + " (" + d.name + ") " + number(d.strength) + " " + d.unit));
					}
				}
				return answer;
			case "get_drug_2":
				// A drug by its key, or "DIN;<din>".
				for (final SeedDrug d : drugs)
				{
					if (first.equals(String.valueOf(d.id)) || first.equals("DIN;" + d.din))
					{
						final Vector<Object> components = new Vector<>();
						components.add(entry("name", d.name, "strength", d.strength, "unit", d.unit));
						answer.add(entry("id", d.id, "name", d.name, "product", d.product, "regional_identifier", d.din, "atc", d.atc, "components", components));
					}
				}
				return answer;
			case "get_drugs_from_therapeutic_class":
				// "<class text>;<language>": the drugs of the classes whose description holds the text.
				final String[] parts = first.split(";");
				for (final SeedClass c : classes)
				{
					if (plain("an".equals(parts.length > 1 ? parts[1] : "") ? c.en : c.fr).contains(plain(parts[0])))
					{
						drugs.stream().filter(d -> d.atc.startsWith(c.id)).forEach(d -> answer.add(entry("id", d.id, "name", d.product.toUpperCase() + " (" + d.name + ")")));
					}
				}
				return answer;
			case "list_class_ahfs":
				for (final SeedClass c : classes)
				{
					answer.add(entry("a", c.id, "d", "fr".equals(first) ? c.fr : c.en));
				}
				return answer;
			case "get_ahfs_from_dins":
			case "get_atcs_from_dins":
				// Per known DIN: its classes, joined by commas, or its ATC code.
				for (final String din : first.split(","))
				{
					for (final SeedDrug d : drugs)
					{
						if (Integer.valueOf(d.din).toString().equals(Integer.valueOf(din.trim()).toString()))
						{
							answer.add(entry(din.trim(), method.equals("get_atcs_from_dins") ? d.atc
									: String.join(",", classes.stream().filter(c -> d.atc.startsWith(c.id)).map(c -> c.id).toList())));
						}
					}
				}
				return answer;
			default:
				throw new UnsupportedOperationException("no such method: " + method);
		}
	}

	private static Hashtable<String, Object> entry(final Object... keysAndValues)
	{
		final Hashtable<String, Object> h = new Hashtable<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
		{
			h.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return h;
	}

	/** 500.0 as "500", 2.5 as "2.5". */
	static String number(final double d)
	{
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}
}

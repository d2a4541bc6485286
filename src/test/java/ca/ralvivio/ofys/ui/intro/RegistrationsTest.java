/*
 * Checks that the product's plugins and application resolve. The test scans the plugin folders in
 * the working directory and parses each one's plugin.xml. Every class-naming attribute that names
 * a program class must load. Every extension's point must be an org.eclipse one or declared by one
 * of these plugins. The eclipse.application in product/config.ini must be an extension id declared
 * here. Points and ids are qualified with the bundle symbolic name from the folder's manifest.
 * Missing classes are compared with an empty list, so a failure names all of them at once.
 */
package ca.ralvivio.ofys.ui.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Start: the product's application and every registration of the folders' plugin.xml resolve, so
 * the workbench can create what they name (classes load, extension points are declared).
 */
public class RegistrationsTest
{
	/**
	 * Matches names with the program prefix, lazily, up to an optional colon suffix, so
	 * "prefix.a.B:param" gives group 1 "prefix.a.B". Empty attributes and classes outside the
	 * prefix do not match and are not checked.
	 */
	private static final Pattern PROGRAM_CLASS = Pattern.compile("^(ca\\.ralvivio\\.[\\w.$]+?)(:.*)?$");

	@Test
	public void applicationAndRegisteredClassesResolve() throws Exception
	{
		final Set<String> declaredPoints = new HashSet<>();
		final Set<String> declaredIds = new HashSet<>();
		final List<String> usedPoints = new ArrayList<>();
		final List<String> missing = new ArrayList<>();
		// Relative to the working directory, so the test expects to run from the folder that holds
		// the plugin folders.
		for (final File folder : new File(".").listFiles((d, n) -> n.startsWith("ca.ralvivio.")))
		{
			final File pluginXml = new File(folder, "plugin.xml");
			if (!pluginXml.exists())
			{
				continue;
			}
			final String bundle = symbolicName(new File(folder, "META-INF/MANIFEST.MF"));
			final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pluginXml);
			// "*" returns every element in document order, nested ones included, so attributes at
			// any depth are checked.
			final NodeList all = doc.getElementsByTagName("*");
			for (int i = 0; i < all.getLength(); i++)
			{
				final Element e = (Element) all.item(i);
				if (e.getTagName().equals("extension-point"))
				{
					declaredPoints.add(bundle + "." + e.getAttribute("id"));
				}
				else if (e.getTagName().equals("extension"))
				{
					usedPoints.add(e.getAttribute("point"));
					// Only extensions with an id are added, since an application is registered
					// through its extension id.
					if (!e.getAttribute("id").isEmpty())
					{
						declaredIds.add(bundle + "." + e.getAttribute("id"));
					}
				}
				// getAttribute returns "" for an attribute that is absent, and "" never matches
				// the pattern, so every element can be tested for all five names.
				for (final String attribute : new String[] { "class", "factoryClass", "factory", "defaultHandler", "contributorClass" })
				{
					final Matcher m = PROGRAM_CLASS.matcher(e.getAttribute(attribute));
					if (m.matches() && !loads(m.group(1)))
					{
						missing.add(folder.getName() + ": " + m.group(1));
					}
				}
			}
		}
		assertEquals("classes named in plugin.xml that do not exist", new ArrayList<String>(), missing);
		for (final String point : usedPoints)
		{
			assertTrue("undeclared extension point " + point, point.startsWith("org.eclipse.") || declaredPoints.contains(point));
		}
		// Decoded as ISO-8859-1, which maps each byte to one character, so any bytes in the file
		// decode.
		final String config = new String(Files.readAllBytes(new File("product/config.ini").toPath()), "ISO-8859-1");
		// In multiline mode ^ matches at each line start; \S+ stops at the first whitespace.
		final Matcher app = Pattern.compile("(?m)^eclipse\\.application=(\\S+)").matcher(config);
		assertTrue(app.find());
		assertTrue("application " + app.group(1) + " is not registered", declaredIds.contains(app.group(1)));
	}

	private static boolean loads(final String name)
	{
		try
		{
			// With initialize set to false, static initialisers are not run. LinkageError is
			// caught too, so a class whose dependencies fail to link counts as missing.
			Class.forName(name, false, RegistrationsTest.class.getClassLoader());
			return true;
		}
		catch (final ClassNotFoundException | LinkageError e)
		{
			return false;
		}
	}

	private static String symbolicName(final File manifest) throws Exception
	{
		try (java.io.InputStream in = Files.newInputStream(manifest.toPath()))
		{
			// Keeps what comes before the first ';' of the header, so "a.b;singleton:=true" gives
			// "a.b".
			return new Manifest(in).getMainAttributes().getValue("Bundle-SymbolicName").split(";")[0].trim();
		}
	}
}

/* Stand-in for the outside back-port org.apache.lucene.analysis.hunspell5 (not on Maven Central): only what this program calls, handed on to Lucene 4.10 org.apache.lucene.analysis.hunspell. */
package org.apache.lucene.analysis.hunspell5;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.hunspell.Dictionary;
import org.apache.lucene.analysis.util.ResourceLoader;
import org.apache.lucene.analysis.util.ResourceLoaderAware;

/**
 * Loads a Hunspell dictionary. Arguments: "dictionary" (one or more .dic files, comma separated),
 * "affix" (the .aff file), optional "ignoreCase" (true/false) and "path" (the folder of the files,
 * informative only: the names given are opened as they are). inform(loader) reads the files.
 */
public class HunspellStemFilterFactory implements ResourceLoaderAware {

	private final String dictionaryFiles;
	private final String affixFile;
	private final boolean ignoreCase;
	private Dictionary dictionary;

	public HunspellStemFilterFactory(final Map<String, String> args) {
		final Map<String, String> rest = new HashMap<String, String>(args);
		this.dictionaryFiles = rest.remove("dictionary");
		this.affixFile = rest.remove("affix");
		this.ignoreCase = Boolean.parseBoolean(rest.remove("ignoreCase"));
		rest.remove("path");
		rest.remove("luceneMatchVersion");
		if (this.dictionaryFiles == null || this.affixFile == null) {
			throw new IllegalArgumentException("Arguments \"dictionary\" and \"affix\" are required: " + args);
		}
		if (!rest.isEmpty()) {
			throw new IllegalArgumentException("Unknown parameters: " + rest);
		}
	}

	@Override
	public void inform(final ResourceLoader loader) throws IOException {
		final List<InputStream> dictionaries = new ArrayList<InputStream>();
		InputStream affix = null;
		try {
			for (final String file : this.dictionaryFiles.split(",")) {
				dictionaries.add(loader.openResource(file.trim()));
			}
			affix = loader.openResource(this.affixFile);
			this.dictionary = new Dictionary(affix, dictionaries, this.ignoreCase);
		} catch (final ParseException e) {
			throw new IOException("Unable to load hunspell data (dictionary=" + this.dictionaryFiles + ", affix="
					+ this.affixFile + ")", e);
		} finally {
			if (affix != null) {
				affix.close();
			}
			for (final InputStream in : dictionaries) {
				in.close();
			}
		}
	}

	/** The dictionary read by inform, or null before it. */
	public Dictionary getDictionary() {
		return this.dictionary;
	}
}

/*
 * Collects the cache providers contributed to an extension point and looks them up by the class
 * they provide. The single instance is created on the first getInstance call, and its constructor
 * reads the registry once. Providers contributed after that are not picked up.
 */
package ca.ralvivio.ofys.ui.intro.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class CacheChecker {
	private final static Logger logger = Logger.getLogger(CacheChecker.class.getName());
	private static final String CONTRIBUTION_ID = "ca.ralvivio.ofys.ui.intro.cacheprovider";
	private static CacheChecker instance;
	/**
	 * Maps each provided class to its provider. If two contributions provide the same class, the
	 * one read later replaces the earlier.
	 */
	private Map<Class<?>, ICacheProvider<?>> contributes;
	
	private CacheChecker() {
		contributes = new HashMap<Class<?>, ICacheProvider<?>>();
		init();
	}

	public static CacheChecker getInstance() {
		if (instance == null) {
			instance = new CacheChecker();
		}
		return instance;
	}

	private void init() {
		IConfigurationElement[] config = Platform.getExtensionRegistry().getConfigurationElementsFor(CONTRIBUTION_ID);
		for (IConfigurationElement e : config) {
			try {
				String factoryClass = e.getAttribute("class");
				// Elements with no class attribute are skipped, and created objects that are not
				// an ICacheProvider are dropped without a message.
				if (factoryClass != null) {
					Object factory = e.createExecutableExtension("class");
					if (factory instanceof ICacheProvider) {
						ICacheProvider<?> provider = (ICacheProvider<?>) factory;
						contributes.put(provider.getProvideClass(), provider);
					}
				}
			} catch (CoreException ex) {
				logger.log(Level.WARNING, "Failed to load prSubComposite " + e, ex);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public <T> ICacheProvider<T> getCacheProvider(Class<T> clazz) {
		// The lookup uses the exact class, so an unregistered class or a subclass of a provided
		// class yields null.
		return (ICacheProvider<T>) contributes.get(clazz);
	}
}

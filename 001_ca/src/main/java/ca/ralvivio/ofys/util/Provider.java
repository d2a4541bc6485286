package ca.ralvivio.ofys.util;

/**
 * Marker interface with no methods, the common parent of ProviderR and ProviderAR.
 */
public interface Provider {
}

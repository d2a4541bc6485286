/*
 * Contract for a string-keyed object store that ClipboardService chains through parents.
 */
package ca.ralvivio.ofys.ui.library.service;

public interface IClipboardService {
  Object put( String key, Object value );

  Object get( String key );

  Object pop( String key );

  boolean contains( String key );
}

/*
 * Keeps keyed objects in a concurrent map with an optional parent service as fallback, so a child
 * scope sees its parent's entries while its own puts shadow them. Writes touch only the local map;
 * get, pop and contains try local first, then the parent.
 */
package ca.ralvivio.ofys.ui.library.service;

import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.ui.services.IServiceLocator;

public class ClipboardService implements IClipboardService {
  private ConcurrentHashMap<String, Object> map;
  private IClipboardService parentService;
  private IServiceLocator locator;

  public ClipboardService( IServiceLocator aLocator ) {
    this( aLocator, null );
  }

  public ClipboardService( IServiceLocator aLocator, IClipboardService aParentService ) {
    locator = aLocator;
    parentService = aParentService;
    map = new ConcurrentHashMap<String, Object>();
  }

  @Override
  public Object put( String key, Object value ) {
    // Null keys or values are ignored and return null, which ConcurrentHashMap would otherwise
    // reject with NullPointerException.
    if ( key != null && value != null )
      return map.put( key, value );
    return null;
  }

  @Override
  public Object get( String key ) {
    Object value = null;
    if ( key != null ) {
      value = map.get( key );
      if ( value == null && parentService != null )
        value = parentService.get( key );
    }
    return value;
  }

  @Override
  public Object pop( String key ) {
    Object remove = null;
    if ( key != null ) {
      // The parent is popped only when the local map lacks the key, so a shadowed parent entry
      // survives.
      remove = map.remove( key );
      if ( remove == null && parentService != null )
        remove = parentService.pop( key );
    }
    return remove;
  }

  @Override
  public boolean contains( String key ) {
    boolean containsKey = false;
    if ( key != null ) {
      containsKey = map.containsKey( key );
      if ( containsKey == false && parentService != null )
        containsKey = parentService.contains( key );
    }
    return containsKey;
  }

}

/*
 * Creates a ClipboardService for a locator, chaining it to the parent locator's IClipboardService
 * when one exists so child scopes inherit entries.
 */
package ca.ralvivio.ofys.ui.library.service;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

public class ClipboardServiceFactory extends AbstractServiceFactory {

  @Override
  public Object create( @SuppressWarnings("rawtypes") Class serviceType, IServiceLocator parentLocator, IServiceLocator locator ) {
    Object parentService = parentLocator.getService( IClipboardService.class );
    if ( parentService == null )
      return new ClipboardService( locator );
    else
      return new ClipboardService( locator, (IClipboardService) parentService );
  }
}

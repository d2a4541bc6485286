/*
 * Adapts an untyped object to the PrintService interface by forwarding each call by name through
 * reflection. Each interface method calls one of four invoke overloads by argument count; the
 * shorter overloads pad with nulls and funnel into the three-argument form. Failures are logged at
 * SEVERE with the context class loader and rethrown unchecked.
 */
package ca.ralvivio.ofys.ui.library.printer.sun.print;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintServiceAttributeListener;

public class MyWin32PrintServiceWrapper implements PrintService {
  private static final Logger logger = Logger.getLogger( MyWin32PrintServiceWrapper.class.getName() );
  /**
   * Its class must expose public methods matching the PrintService signatures, since getMethod
   * only finds public members.
   */
  private Object win32printService;

  public MyWin32PrintServiceWrapper( Object aWin32PrintService ) {
    win32printService = aWin32PrintService;
  }

  @Override
  public String getName() {
    return (String) invoke( "getName" );
  }

  @Override
  public DocPrintJob createPrintJob() {
    return (DocPrintJob) invoke( "createPrintJob" );
  }

  @Override
  public void addPrintServiceAttributeListener( PrintServiceAttributeListener listener ) {
    invoke( "addPrintServiceAttributeListener", PrintServiceAttributeListener.class, listener );
  }

  @Override
  public void removePrintServiceAttributeListener( PrintServiceAttributeListener listener ) {
    invoke( "removePrintServiceAttributeListener", PrintServiceAttributeListener.class, listener );
  }

  @Override
  public PrintServiceAttributeSet getAttributes() {
    return (PrintServiceAttributeSet) invoke( "getAttributes" );
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends PrintServiceAttribute> T getAttribute( Class<T> category ) {
    // The cast is unchecked against T, so a result of the wrong attribute subtype only fails where
    // the caller uses it.
    return (T) invoke( "getAttribute", Class.class, category );
  }

  @Override
  public DocFlavor[] getSupportedDocFlavors() {
    return (DocFlavor[]) invoke( "getSupportedDocFlavors" );
  }

  @Override
  public boolean isDocFlavorSupported( DocFlavor flavor ) {
    // Boolean.TRUE.equals turns a null result into false instead of failing on unboxing.
    return Boolean.TRUE.equals( invoke( "isDocFlavorSupported", DocFlavor.class, flavor ) );
  }

  @Override
  public Class<?>[] getSupportedAttributeCategories() {
    return (Class[]) invoke( "getSupportedAttributeCategories" );
  }

  @Override
  public boolean isAttributeCategorySupported( Class<? extends Attribute> category ) {
    return Boolean.TRUE.equals( invoke( "isAttributeCategorySupported", Class.class, category ) );
  }

  @Override
  public Object getDefaultAttributeValue( Class<? extends Attribute> category ) {
    return invoke( "getDefaultAttributeValue", Class.class, category );
  }

  @Override
  public Object getSupportedAttributeValues( Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes ) {
    // Parameter types are given apart from the values, so a null flavor or attribute set still
    // resolves the right signature.
    return invoke( "getSupportedAttributeValues", Class.class, DocFlavor.class, AttributeSet.class, category, flavor, attributes );
  }

  @Override
  public boolean isAttributeValueSupported( Attribute attrval, DocFlavor flavor, AttributeSet attributes ) {
    return Boolean.TRUE.equals( invoke( "isAttributeValueSupported", Attribute.class, DocFlavor.class, AttributeSet.class, attrval, flavor, attributes ) );
  }

  @Override
  public AttributeSet getUnsupportedAttributes( DocFlavor flavor, AttributeSet attributes ) {
    return (AttributeSet) invoke( "getUnsupportedAttributes", DocFlavor.class, AttributeSet.class, flavor, attributes );
  }

  @Override
  public ServiceUIFactory getServiceUIFactory() {
    return (ServiceUIFactory) invoke( "getServiceUIFactory" );
  }

  private Object invoke( String aMethod ){
    return invoke( aMethod, null, null, null, null, null, null );
  }

  private Object invoke( String aMethod, Class<?> aClassArg1, Object aArg1 ){
    return invoke( aMethod, aClassArg1, null, null, aArg1, null, null );
  }

  private Object invoke( String aMethod, Class<?> aClassArg1, Class<?> aClassArg2, Object aArg1, Object aArg2 ){
    return invoke( aMethod, aClassArg1, aClassArg2, null, aArg1, aArg2, null );
  }

  /**
   * The number of leading non-null parameter types picks the lookup; for example, aClassArg1 and
   * aClassArg2 set with aClassArg3 null calls getMethod(aMethod, t1, t2) and invokes with aArg1
   * and aArg2, which may be null. The Method is looked up on the wrapped object's runtime class on
   * every call.
   */
  private Object invoke( String aMethod, Class<?> aClassArg1, Class<?> aClassArg2, Class<?> aClassArg3, Object aArg1, Object aArg2, Object aArg3 ){
    Object ret = null;
    try {
      if ( aClassArg1 != null && aClassArg2 != null && aClassArg3 != null )
        ret = win32printService.getClass().getMethod( aMethod, aClassArg1, aClassArg2, aClassArg3 ).invoke( win32printService, aArg1, aArg2, aArg3 );
      else if ( aClassArg1 != null && aClassArg2 != null )
        ret = win32printService.getClass().getMethod( aMethod, aClassArg1, aClassArg2 ).invoke( win32printService, aArg1, aArg2 );
      else if ( aClassArg1 != null )
        ret = win32printService.getClass().getMethod( aMethod, aClassArg1 ).invoke( win32printService, aArg1 );
      else
        ret = win32printService.getClass().getMethod( aMethod ).invoke( win32printService );
    } catch ( RuntimeException re ) {
      // Unchecked exceptions are logged and rethrown unchanged.
      logger.log( Level.SEVERE, "Error calling " + aMethod + " on win32 print service with classloader " + Thread.currentThread().getContextClassLoader(), re );
      throw re;
    } catch ( Exception e ) {
      // Checked ones are wrapped; for an InvocationTargetException the target's own exception is
      // the cause's cause.
      logger.log( Level.SEVERE, "Error calling " + aMethod + " on win32 print service with classloader " + Thread.currentThread().getContextClassLoader(), e );
      throw new RuntimeException( e );
    }
    return ret;
  }
}

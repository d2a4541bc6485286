/*
 * Builds PrintService objects for named Windows printers by reflectively constructing the JDK's
 * internal sun.print.Win32PrintService and wrapping it in MyWin32PrintServiceWrapper. Results are
 * cached by exact name until clearCache empties the map.
 */
package ca.ralvivio.ofys.ui.library.printer.sun.print;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import javax.print.PrintService;

public class MyWin32PrintServiceLookup {
  private Map<String, Object> printServiceCache = new HashMap<>();

  public MyWin32PrintServiceLookup() {
  }

  public synchronized PrintService getPrintServiceByName( String aPrinterName ) {
    PrintService ret = null;

    // Null or empty names yield null, so callers must check the result.
    if ( aPrinterName == null || aPrinterName.equals( "" ) ) {
      return null;
    } else if ( printServiceCache.containsKey( aPrinterName ) ) {
      ret = (PrintService) printServiceCache.get( aPrinterName );
    } else {
      try {
        MyWin32PrintServiceLookup.class.getClassLoader();
        ClassLoader sysClassLoader = ClassLoader.getSystemClassLoader();
        Class<?> win32PrintServiceClass = sysClassLoader.loadClass( "sun.print.Win32PrintService" );
        // setAccessible lets the constructor be used from outside its internal package; any
        // reflective failure, such as a missing class, surfaces as a RuntimeException and nothing
        // is cached.
        Constructor<?> win32PrintServiceConstructor = win32PrintServiceClass.getDeclaredConstructor( new Class[] {String.class} );
        win32PrintServiceConstructor.setAccessible( true );
        ret = new MyWin32PrintServiceWrapper( win32PrintServiceConstructor.newInstance( new Object[] {aPrinterName} ) );

        printServiceCache.put( aPrinterName, ret );
      } catch ( Exception e ) {
        throw new RuntimeException( e );
      }
    }

    return ret;
  }

  public void clearCache(){
    printServiceCache.clear();
  }
}

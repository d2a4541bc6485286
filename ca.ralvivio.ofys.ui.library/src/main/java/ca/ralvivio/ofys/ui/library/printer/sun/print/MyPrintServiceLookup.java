/*
 * Resolves a print service from a printer name. On Windows it delegates to a lazily created
 * MyWin32PrintServiceLookup, which keeps results cached until clearCache; a null or empty name
 * there comes back as null rather than an exception. On other systems an unmatched name ends in a
 * PrinterException.
 */
package ca.ralvivio.ofys.ui.library.printer.sun.print;

import ca.ralvivio.ofys.ui.library.UI;

import java.awt.print.PrinterException;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class MyPrintServiceLookup {
  private MyWin32PrintServiceLookup win32PrintServiceLookup;

  public MyPrintServiceLookup() {
  }

  public synchronized PrintService getService( String aName ) throws PrinterException {
    if ( UI.OS_WINDOWS ) {
      if ( win32PrintServiceLookup == null )
        win32PrintServiceLookup = new MyWin32PrintServiceLookup();
      return win32PrintServiceLookup.getPrintServiceByName( aName );
    } else {
      // Null flavor and attributes ask for every service; names match case-insensitively and the
      // first match wins.
      PrintService[] allServices = PrintServiceLookup.lookupPrintServices( null, null );
      for ( int i = 0; i < allServices.length; i++ ) {
        if ( allServices[i].getName().equalsIgnoreCase( aName ) ) {
          return allServices[i];
        }
      }
    }
    throw new PrinterException( "Invalid print service name: " + aName );
  }

  public void clearCache(){
    if ( win32PrintServiceLookup != null )
      win32PrintServiceLookup.clearCache();
  }
}

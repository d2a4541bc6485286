package ca.ralvivio.ofys.ui.library.printer;

import java.awt.print.PrinterException;

import javax.print.PrintService;

/**
 * Printer names for the UI; implementations here return null from getPrinters until a load has
 * run.
 */
public interface IPrinterList {

	/**
	 * charge la liste d'imprimantes.
	 */
	void loadPrinterListAsync();

	/**
	 * retourne une copie de la liste d'imprimante.
	 */
	String[] getPrinters();

	/**
	 * retourne le nom de l'imprimante par defaut
	 */
	String getDefaultPrinter();

	/**
	 * 
	 * @param name nom de l'imprimante
	 * @return objet d'imprimante
	 * @throws PrinterException
	 */
	PrintService getPrintService(String name) throws PrinterException;

}

/*
 * Creates print controllers for a serializable object, with or without a nip, and can itself be
 * disposed.
 */
package ca.ralvivio.ofys.client;

import java.io.Serializable;

public interface IPrintControllerFactory {

    IPrintController newPrintController(Serializable dao, String nip);

    IPrintController newPrintController(Serializable dao);

    void dispose();
}

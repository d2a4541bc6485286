/*
 * Supplies the texts of two standard error messages and can be disposed.
 */
package ca.ralvivio.ofys.client;

public interface IMessageService {

    String getCANNOT_CONNECT_TO_SERVER_MESSAGE();

    String getUNEXPECTED_ERROR_MESSAGE();

    void dispose();
}

/*
 * Describes a message-queue connection: address, port, SSL flag, reachability, a replaceable
 * consumer, and close.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.dataaccess.util.notification.IConsumer;

public interface IMessageQueueConnectionInfo {

    IConsumer getConsumer();

    void setConsumer(IConsumer i_consumer);

    String getAddress();

    int getMqPort();

    boolean isAccessible();

    void close();

    boolean isMqSSL();

}

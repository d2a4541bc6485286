/*
 * Holds the address, port and SSL flag of a message queue connection, and creates at construction
 * the IConsumer named by a class name through reflection. Equality uses the address and port while
 * hashing uses only the address. close delegates to the consumer when one exists.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.dataaccess.util.notification.IConsumer;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageQueueConnectionInfo implements IMessageQueueConnectionInfo {
	
	private static final Logger logger = Logger.getLogger(MessageQueueConnectionInfo.class.getName());
	public static IMessageQueueConnectionInfo shamMqConnection;
	
	private final String address;
	private final int mqPort;
	private final boolean mqSSL;
	private IConsumer consumer = null;
	
	public MessageQueueConnectionInfo(final String address, final int port, final boolean useSSL, final String mqClass) {
		super();
		if (address == null) throw new IllegalArgumentException("address can't be null");
		if (mqClass == null) throw new IllegalArgumentException("mqClass can't be null");
		// A port below 1 is accepted only when the consumer class name ends with "ShamConsumer".
		// For any other class, for example port 0 with a regular consumer, construction fails.
		if (port < 1 && !mqClass.endsWith("ShamConsumer")) throw new IllegalArgumentException("port can't be < 1");
		this.address = address;
		this.mqPort = port;
		this.mqSSL = useSSL;
		try {
			// The class needs an accessible no-argument constructor. Lookup or instantiation
			// failures are logged as SEVERE and leave consumer null instead of failing the
			// constructor.
			Class<?> classRef = Class.forName(mqClass);
			consumer = (IConsumer) classRef.newInstance();
			logger.info(new StringBuilder("IConsumer '").append(consumer).append("' created successfully").toString());
		} catch (ClassNotFoundException e) {
			logger.log(Level.SEVERE, new StringBuilder("ClassNotFoundException: Could not create IConsumer: ").append(mqClass).toString(), e);
		} catch (InstantiationException e) {
			logger.log(Level.SEVERE, new StringBuilder("InstantiationException: Could not create IConsumer: ").append(mqClass).toString(), e);
		} catch (IllegalAccessException e) {
			logger.log(Level.SEVERE, new StringBuilder("IllegalAccessException: Could not create IConsumer: ").append(mqClass).toString(), e);
		}
	}
	
	@Override
	public IConsumer getConsumer() {
		return consumer;
	}
	
	@Override
	public void setConsumer(final IConsumer consumer) {
		this.consumer = consumer;
	}
	
	@Override
	public String getAddress() {
		return address;
	}

	@Override
	public int getMqPort() {
		return mqPort;
	}

	@Override
	public boolean isMqSSL() {
		return mqSSL;
	}
	
	@Override
	public String toString() {
		return String.format("MessageQueueConnectionInfo [address:%s]", address);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the address contributes, which keeps the hash consistent with equals: equal objects
		// share an address, even though equals also compares the port.
		result = prime * result + ((address == null) ? 0 : address.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof MessageQueueConnectionInfo))
			return false;
		
		MessageQueueConnectionInfo other = (MessageQueueConnectionInfo) obj;
		if (address == null) {
			if (other.address != null)
				return false;
		} else if (!address.equals(other.address))
			return false;
		if (mqPort != other.mqPort) return false;
		return true;
	}

	/**
	 * Always reports the queue as reachable, and no check against the server is made.
	 */
	public boolean isAccessible() {
		return true;
	}

	@Override
	public void close() {
		// The null check is needed because a failed reflective creation leaves consumer null.
		if (consumer != null) consumer.close();
	}
}

/*
 * Connects to a message broker over MQTT 3 carried on a WebSocket, with optional TLS and an
 * optional HTTP proxy taken from JVM system properties, then publishes messages and adds or
 * removes topic subscriptions. The constructor derives the client identifier and opens the
 * connection. Connect and disconnect listeners keep the volatile active flag current, and every
 * public operation checks that flag first. Subscribe and unsubscribe requests run on a cached
 * thread pool. Incoming messages go to this object's accept method, which a concrete subclass must
 * supply because the class implements Consumer without defining it.
 */
package ca.ralvivio.ofys.data.dataaccess.util.notification.rabbitmq;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.ui.library.UI;

import com.hivemq.client.mqtt.MqttClientTransportConfig;
import com.hivemq.client.mqtt.MqttClientTransportConfigBuilder;
import com.hivemq.client.mqtt.MqttProxyConfig;
import com.hivemq.client.mqtt.MqttProxyProtocol;
import com.hivemq.client.mqtt.MqttWebSocketConfig;
import com.hivemq.client.mqtt.datatypes.MqttQos;
import com.hivemq.client.mqtt.lifecycle.MqttClientConnectedContext;
import com.hivemq.client.mqtt.lifecycle.MqttClientConnectedListener;
import com.hivemq.client.mqtt.lifecycle.MqttClientDisconnectedContext;
import com.hivemq.client.mqtt.lifecycle.MqttClientDisconnectedListener;
import com.hivemq.client.mqtt.mqtt3.Mqtt3AsyncClient;
import com.hivemq.client.mqtt.mqtt3.Mqtt3Client;
import com.hivemq.client.mqtt.mqtt3.message.publish.Mqtt3Publish;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang3.StringUtils;

public abstract class RabbitMqConnectionMqtt implements Consumer<Mqtt3Publish> {

    private final static Logger logger = Logger.getLogger(RabbitMqConnectionMqtt.class.getName());

    /**
     * The operating-system check tests Mac first, then Windows, and treats anything else as Linux,
     * so on Windows the user becomes "ofysMqttWsWin".
     */
    private final static String mqUser = "ofysMqttWs" + (UI.OS_MAC ? "Mac" : (UI.OS_WINDOWS ? "Win" : "Lin"));
    private final static String mqPswd = "MQ_PASSWORD_PLACEHOLDER";

    private final static String exchange = "ofys_app";

    /**
     * Runs QueueBindRunnable and QueueUnbindRunnable tasks off the caller's thread, so
     * queueBindAsync and queueUnbindAsync return before the broker is contacted.
     */
    private ExecutorService bindingExecutor;

    private Mqtt3AsyncClient client;

    /**
     * Serialises publish requests issued from different threads.
     */
    private final ReentrantLock publishChannelLock = new ReentrantLock();
    /**
     * Serialises subscribe and unsubscribe requests, which run on pooled threads.
     */
    private final ReentrantLock consumeChannelLock = new ReentrantLock();
    private final String queueName;
    private final XSession session;

    /**
     * Written by the library's listener threads and read by callers, so it is volatile to keep
     * each thread's view current.
     */
    private volatile boolean active;


    public RabbitMqConnectionMqtt(XSession session) throws Exception {
        this.session = session;
        int sessionId = session.id;
        String userName = session.user.name;
        String clientCode = session.getClient().getClientCode();

        // Used as the MQTT client identifier, for example client code "abc", user "bob" and
        // session 42 give "abc_bob_42". It must be set before createConnexion, which reads it.
        this.queueName = clientCode + "_" + userName + "_" + sessionId;

        createConnexion(this.session);
        bindingExecutor = Executors.newCachedThreadPool(new RabbitMqThreadFactory("rabbitmq-binding"));


    }

    /**
     * Called from the connected listener on every successful connection, including automatic
     * reconnects, so an implementation may run more than once.
     */
    abstract void onConnexionSuccess();

    /**
     * Builds the transport settings, creates the async client and starts the connect without
     * waiting for it. Any exception raised while building is logged and leaves client null or
     * unconnected rather than reaching the constructor.
     */
    private void createConnexion(XSession session)
    {

        try {

            String subProt = "ws";
            boolean isSsl = false;
            TrustManagerFactory trustManagerFactory = null;

            String mqIsSsl = System.getProperty("mq_ssl");

            String proxyHost = System.getProperty("http.proxyHost");
            String proxyPorts = System.getProperty("http.proxyPort");

            // Falls back to the unprefixed proxyHost and proxyPort properties when the http.* ones
            // are empty.
            if (StringUtils.isEmpty(proxyHost)) { proxyHost = System.getProperty("proxyHost"); }
            if (StringUtils.isEmpty(proxyPorts)) { proxyPorts = System.getProperty("proxyPort"); }

            // TLS is used only when mq_ssl is exactly "true". In that case the https.* proxy
            // settings replace the HTTP ones, but only those that are non-empty.
            if ("true".equals(mqIsSsl))
            {
                subProt = "wss";
                isSsl = true;

                String h = System.getProperty("https.proxyHost");
                if (StringUtils.isNotEmpty(h)) {
                    proxyHost = h;
                }
                String p = System.getProperty("https.proxyPort");
                if (StringUtils.isNotEmpty(p)) {
                    proxyPorts = p;
                }
            }

            int proxyPort = 0;

            // An empty or non-numeric port leaves proxyPort at 0, and the proxy is then skipped
            // below. For example, http.proxyPort "8080" gives an HTTP proxy on 8080, while "abc"
            // gives no proxy.
            if (StringUtils.isNotEmpty(proxyPorts))
            {
                try {
                    proxyPort = Integer.parseInt(proxyPorts);
                }
                catch(Exception e) {
                    ;
                }
            }

            if (isSsl)
            {
                // Initialising with a null KeyStore makes the factory use the JVM's default trust
                // store.
                trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
            }

            MqttProxyConfig proxy = null;
            if (proxyPort > 0) {
                proxy = MqttProxyConfig.builder().host(proxyHost).port(proxyPort).protocol(MqttProxyProtocol.HTTP).build();
            }

            MqttWebSocketConfig ws = MqttWebSocketConfig.builder()
                    .serverPath("/ws")
                    .subprotocol(subProt)
                    .build();

            String address = Application.get().getGlobalInstances().getMessageQueueConnectionInfo().getAddress();
            int mqPort = Application.get().getGlobalInstances().getMessageQueueConnectionInfo().getMqPort();
            MqttClientTransportConfigBuilder webSocketConfig = MqttClientTransportConfig
                    .builder()
                    .proxyConfig(proxy)
                    .serverHost(address)
                    .serverPort(mqPort)
                    .webSocketConfig(ws);

            if (isSsl)
            {
                List<String> lstProt = new ArrayList<>(1);
                // Offers the same TLS protocol versions that the JVM's default SSLContext enables.
                lstProt.addAll(Arrays.asList(SSLContext.getDefault().getDefaultSSLParameters().getProtocols()));
                webSocketConfig.sslConfig()
                        .trustManagerFactory(trustManagerFactory)
                        .keyManagerFactory(null)
                        .protocols(lstProt).applySslConfig();
            }

            MqttClientTransportConfig tsp = webSocketConfig.build();



            // With automatic reconnect, the disconnected and connected listeners fire again on
            // each drop and recovery, so the active flag follows the live connection state.
            client = Mqtt3Client.builder()
                    .identifier(queueName)
                    .automaticReconnectWithDefaultConfig()
                    .addConnectedListener(new MqttClientConnectedListener() {
                        @Override
                        public void onConnected(MqttClientConnectedContext context) {
                            System.out.println("Connected! " + context.getClientConfig().getConnectionConfig().toString());
                            active = true;
                            onConnexionSuccess();
                        }
                    })
                    .addDisconnectedListener(new MqttClientDisconnectedListener() {
                        @Override
                        public void onDisconnected(MqttClientDisconnectedContext context) {
                            System.out.println("DISConnected! " + context.getClientConfig().getConnectionConfig().toString());
                            active = false;
                        }
                    })
                    .transportConfig(tsp)
                    .buildAsync();


            // The connect is asynchronous, and the whenComplete handler also marks the connection
            // active once the broker acknowledges it.
            client.connectWith()
                    .simpleAuth()
                    .username(mqUser)
                    .password(mqPswd.getBytes())
                    .applySimpleAuth().send()
                    .whenComplete((ack, exception) -> {
                        if (exception == null) {
                            // handle successful connect
                            logger.info("conneciont: success -> " + ack);
                            active = true;
                        } else {
                            // handle failed connect
                            logger.log(Level.SEVERE, "conneciont: failure", exception);
                        }
                    });

        }
        catch(Exception e)
        {
            logger.log(Level.SEVERE, "createConnexion - newConnection error ",e);
        }
    }

    protected abstract void onFailure();

    /**
     * Acts only while active. Because close clears the flag, a second call just logs that the
     * failure was already handled, and onFailure runs once per failure.
     */
    private synchronized void fail() {
        if (isActive()) {
            logger.info("RabbitMqConnection.fail()");
            this.close(false);
            onFailure();
        } else {
            logger.info("RabbitMqConnection already has failed.");
        }
    }

    private void setInactive() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Does nothing but log when inactive, so callers get no exception in that case. The routing
     * key is used directly as the MQTT topic, and properties does not reach the broker.
     */
    public void basicPublish(String routingKey, Properties properties, byte[] body) throws Exception {
        if (isActive()) {

            try {
                logger.info("basic publish to " + routingKey);
                publishChannelLock.lock();

                // send() returns a future that is not awaited, so the lock covers only issuing the
                // request, and broker-side failures do not reach the catch.
                client.publishWith()
                    .topic(routingKey)
                    .payload(body)
                    .qos(MqttQos.AT_LEAST_ONCE)
                    .send();

            } catch (Exception e) {
                throw e;
            } finally {
                publishChannelLock.unlock();
            }

        } else {
            logger.log(Level.SEVERE, "Failed to publish on channel with binding " + routingKey + " to exchange " + exchange + " because connection has failed");
        }
    }

    /**
     * Returns at once. The subscription is made later on the pool, and its outcome is only logged.
     */
    public void queueBindAsync(String bindingKey) {
        if (isActive()) {
            bindingExecutor.submit(new QueueBindRunnable(bindingKey));
        } else {
            logger.log(Level.SEVERE, "Failed to ADD bindingKey " + bindingKey + " to queue " + queueName + " because connection has failed");
        }

    }

    public void queueUnbindAsync(String bindingKey) {
        if (isActive()) {
            bindingExecutor.submit(new QueueUnbindRunnable(bindingKey));
        } else {
            logger.log(Level.SEVERE, "Failed to REMOVE bindingKey " + bindingKey + " from queue " + queueName + " because connection has failed");
        }
    }

    /**
     * Same teardown as close, but exceptions from disconnect are discarded without any output.
     */
    public void applicationShudown() {
        setInactive();

        if (client != null) {
            logger.log(Level.INFO, "Close: Connection abort");
            try {
                client.disconnect();
            } catch(Exception e) {
            } finally {
                client = null;
            }
        }
    }

    /**
     * Clears the active flag before disconnecting, so concurrent publish and bind calls are
     * refused while teardown runs. Nulling client in finally happens even if disconnect throws.
     */
    public void close(boolean deleteQueue) {
        logger.log(Level.FINE, "RabbitMqConnection.close");

        setInactive();

        if (client != null) {
            logger.log(Level.INFO, "Close: Connection abort");
            try {
                client.disconnect();
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                client = null;
            }
        }
    }


    /**
     * Subscribes to one topic filter and routes every matching message to the outer instance's
     * accept method.
     */
    private final class QueueBindRunnable implements Runnable {

        private final String bindingKey;

        private QueueBindRunnable(String bindingKey) {
            this.bindingKey = bindingKey;
        }

        @Override
        public void run() {
            try {
                consumeChannelLock.lock();

                logger.log(Level.INFO, "Would add bindingKey " + bindingKey + " to queue " + queueName);

                // Delivery is at least once, so accept may receive the same message more than
                // once.
                client.subscribeWith()
                    .addSubscription()
                    .topicFilter(bindingKey)
                    .qos(MqttQos.AT_LEAST_ONCE)
                    .applySubscription()
                    .callback(RabbitMqConnectionMqtt.this)
                    .send()
                    .whenComplete((ack, exception) -> {
                        if (exception == null) {
                            // handle successful subscription
                            logger.info("subscribe: success -> " + ack);
                        } else {
                            // handle failure to subscribe
                            logger.log(Level.SEVERE, "subscribe: failure", exception);
                        }
                    });

            } catch (Exception e) {
                logger.log(Level.SEVERE, "Failed to ADD bindingKey " + bindingKey + " to queue " + queueName, e);
            } finally {
                consumeChannelLock.unlock();
            }
        }
    }

    private final class QueueUnbindRunnable implements Runnable {

        private final String bindingKey;

        private QueueUnbindRunnable(String bindingKey) {
            this.bindingKey = bindingKey;
        }

        @Override
        public void run() {
            try {
                consumeChannelLock.lock();
                // The unsubscribe future is not awaited, so the log line below records that the
                // request was issued, not that the broker confirmed it.
                client.unsubscribeWith()
                        .addTopicFilter(bindingKey)
                        .send();

                logger.log(Level.INFO, "REMOVED bindingKey " + bindingKey + " from queue " + queueName);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Failed to REMOVE bindingKey " + bindingKey + " from queue " + queueName, e);
            } finally {
                consumeChannelLock.unlock();
            }
        }
    }
}

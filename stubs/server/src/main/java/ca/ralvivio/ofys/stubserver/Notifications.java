/*
 * Stand-in for the clinic's records server (not part of this program): its notifications. After a
 * call that stores or deletes records, whatever the accessor (a part's call through another one too),
 * each record's DataObjectUpdatedNotification goes on the topic exchange ofys_app of the message broker
 * that the program's own settings name (ca.ralvivio.ofys.jmsserver.url, mq_port, mq_ssl; the
 * account in mq_user / mq_password, the broker's loopback account guest by default), LZMA-serialized
 * as RabbitMqConsumer2 reads it, with the saving session's id in the header sessionId. Keys have the
 * consumer's eight segments (host.user.prof.session.patient.patient.anchor.client): the users,
 * professionals and patients concerned, or the clinic's all.*.*.*.*.*.*.<client> for a patient and
 * for a record that concerns no one in particular. The exchange is declared (durable) at start when
 * absent. Without the setting nothing is published.
 */
package ca.ralvivio.ofys.stubserver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import ca.ralvivio.ofys.data.middle.dataobjects.XObjectContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XReservedAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageContainer;
import ca.ralvivio.ofys.util.LZMAClientSerialiser;

final class Notifications
{
	private static final String EXCHANGE = "ofys_app";
	/** The calls that store or delete records, whatever the accessor, by their method's verb; a mark of use (setAsUsed, setObjectUsed) stores none. */
	private static final Pattern CHANGES = Pattern.compile("\\w+Accessor/(?!set(As|Object)Used)"
			+ "(save|del|set|change|respondTo|reassign|move|archive|unArchive|suppress|unDelete|create|update|replace|desactive|add|remove)\\w*");

	private final List<Records.SeedUser> users;
	/** The stored professionals, whose persons reach their own users. */
	private final Professionals professionalRecords;
	/** One thread: a save is answered without waiting for the broker, and notifications keep their order. */
	private final ExecutorService publisher = Executors.newSingleThreadExecutor(r -> {
		final Thread t = new Thread(r, "notifications");
		t.setDaemon(true);
		return t;
	});
	private Connection connection;
	private Channel channel;

	Notifications(final List<Records.SeedUser> users, final Professionals professionalRecords)
	{
		this.users = users;
		this.professionalRecords = professionalRecords;
		if (System.getProperty("ca.ralvivio.ofys.jmsserver.url") != null)
		{
			// The sessions bind their queues to the exchange as they log in: it is declared first.
			publisher.submit(() -> {
				try
				{
					channel();
				}
				catch (final Exception e)
				{
					System.out.println("notifications: no broker yet: " + e);
					close();
				}
			});
		}
	}

	/** After a call that a part answered (asked by the program or by another part): publishes the records a change call stored or deleted. */
	void answered(final String endpoint, final XSession session, final JsonObject body, final ReturnObject answer)
	{
		if (System.getProperty("ca.ralvivio.ofys.jmsserver.url") == null || !CHANGES.matcher(endpoint).matches() || !answer.getStatus().isOkToProceed())
		{
			return;
		}
		final List<IDataObject> records = new ArrayList<>();
		collect(answer.getObj() != null ? answer.getObj() : Records.object(body, "dataObject"), records);
		for (final IDataObject record : records)
		{
			// A hold on a slot is the booking session's own draft: other sessions have no copy to replace.
			if (!(record instanceof XReservedAppointment))
			{
				publisher.submit(() -> publish(session, record));
			}
		}
	}

	private static void collect(final Object o, final List<IDataObject> into)
	{
		if (o instanceof XObjectContainer)
		{
			// The agenda's save answers the stored objects in one container.
			collect(((XObjectContainer) o).getObjects(), into);
		}
		else if (o instanceof XPatientImageContainer)
		{
			// So does the scan editor's save, the stored documents.
			collect(((XPatientImageContainer) o).getImages(), into);
		}
		else if (o instanceof IDataObject)
		{
			into.add((IDataObject) o);
		}
		else if (o instanceof Collection)
		{
			((Collection<?>) o).forEach(e -> collect(e, into));
		}
	}

	private void publish(final XSession session, final IDataObject record)
	{
		final String client = session.getClient().getClientCode();
		final Set<Integer> patients = new LinkedHashSet<>();
		final Set<Integer> professionals = new LinkedHashSet<>();
		final Set<Integer> concerned = new LinkedHashSet<>();
		if (!(record instanceof XPatient))
		{
			ids(record, patients, "getIdPatient", "getPatient", "getPatients");
			ids(record, professionals, "getIdProfessionals", "getIdProfessional", "getIdProfessionnal", "getProfessional", "getProfessionnal");
			ids(record, concerned, "getToUser", "getFromUser");
			final Set<Integer> persons = new LinkedHashSet<>();
			ids(record, persons, "getFromIdPerson");
			final Object dests = call(record, "getCourrielDest");
			if (dests instanceof Collection)
			{
				for (final Object d : (Collection<?>) dests)
				{
					ids(d, persons, "getIdPerson");
				}
			}
			professionals.forEach(p -> {
				final XProfessionnal professional = professionalRecords.stored(session).get(p);
				if (professional != null && professional.idPerson != null)
				{
					persons.add(professional.idPerson);
				}
			});
			users.stream().filter(u -> u.client.equalsIgnoreCase(client) && persons.contains(u.person)).forEach(u -> concerned.add(u.id));
		}
		final List<String> keys = new ArrayList<>();
		if (patients.isEmpty() && professionals.isEmpty() && concerned.isEmpty())
		{
			keys.add("all.x.x.x.x.x.x." + client);
		}
		// One message fills a segment of each kind, so a session bound to several of them gets it once.
		final Integer[] u = concerned.toArray(new Integer[0]), p = professionals.toArray(new Integer[0]), pt = patients.toArray(new Integer[0]);
		for (int i = 0; i < Math.max(u.length, Math.max(p.length, pt.length)); i++)
		{
			final String patient = i < pt.length ? String.valueOf(pt[i]) : "x";
			keys.add("x." + (i < u.length ? u[i] : "x") + "." + (i < p.length ? p[i] : "x") + ".x." + patient + "." + patient + ".x." + client);
		}
		final Map<String, Object> headers = new HashMap<>();
		headers.put("sessionId", session.getId());
		headers.put("clientId", session.getClient().getId());
		headers.put("uID", session.getUser().getId());
		headers.put("uName", session.getUser().name);
		headers.put("obj", record.getClass().getSimpleName());
		final AMQP.BasicProperties properties = new AMQP.BasicProperties.Builder().deliveryMode(1).contentType("application/octet-stream")
				.expiration(Long.toString(TimeUnit.HOURS.toMillis(1))).priority(2).headers(headers).build();
		final byte[] message = LZMAClientSerialiser.serialize(new DataObjectUpdatedNotification(record, null, session.getId(), session.getClient().getId()));
		try
		{
			final Channel c = channel();
			for (final String key : keys)
			{
				c.basicPublish(EXCHANGE, key, properties, message);
				System.out.println("notification " + record.getClass().getSimpleName() + " " + record.getId() + " -> " + key);
			}
		}
		catch (final Exception e)
		{
			// The broker is down or refuses: this notification is lost, the next one connects again.
			System.out.println("notification " + record.getClass().getSimpleName() + " " + record.getId() + " not published: " + e);
			close();
		}
	}

	private Channel channel() throws Exception
	{
		if (channel == null || !channel.isOpen())
		{
			close();
			final ConnectionFactory factory = new ConnectionFactory();
			factory.setHost(System.getProperty("ca.ralvivio.ofys.jmsserver.url"));
			factory.setPort(Integer.parseInt(System.getProperty("mq_port", "5672")));
			factory.setUsername(System.getProperty("mq_user", "guest"));
			factory.setPassword(System.getProperty("mq_password", "guest"));
			factory.setConnectionTimeout(3000);
			if (!"false".equals(System.getProperty("mq_ssl")))
			{
				factory.useSslProtocol(javax.net.ssl.SSLContext.getDefault());
			}
			connection = factory.newConnection("records-server");
			channel = connection.createChannel();
			// Durable: a broker that restarts keeps it for the sessions that bind again.
			channel.exchangeDeclare(EXCHANGE, "topic", true);
		}
		return channel;
	}

	private void close()
	{
		try
		{
			if (connection != null && connection.isOpen())
			{
				connection.abort();
			}
		}
		finally
		{
			connection = null;
			channel = null;
		}
	}

	/** The ids the record's getters give: a number, a record's id, or those of a collection. */
	private static void ids(final Object record, final Set<Integer> into, final String... getters)
	{
		for (final String getter : getters)
		{
			add(call(record, getter), into);
		}
	}

	private static void add(final Object value, final Set<Integer> into)
	{
		if (value instanceof Integer)
		{
			into.add((Integer) value);
		}
		else if (value instanceof IDataObject && ((IDataObject) value).getId() != null)
		{
			into.add(((IDataObject) value).getId());
		}
		else if (value instanceof Collection)
		{
			((Collection<?>) value).forEach(v -> add(v, into));
		}
	}

	private static Object call(final Object record, final String getter)
	{
		try
		{
			final Method m = record.getClass().getMethod(getter);
			return m.getParameterCount() == 0 ? m.invoke(record) : null;
		}
		catch (final ReflectiveOperationException | RuntimeException e)
		{
			return null;
		}
	}
}

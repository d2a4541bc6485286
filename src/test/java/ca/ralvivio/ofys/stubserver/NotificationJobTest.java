/*
 * Starts a private RabbitMQ broker for this test class, creates the account that
 * RabbitMqConnection logs in with, and points the program's client at the broker through system
 * properties that after() clears again. The first test starts a RabbitMqConsumer2 for one session
 * and saves records as another session. Every delivered notification lands in one BlockingQueue.
 * take and find then collect each step's batch without relying on arrival order, and an empty
 * one-second poll shows that nothing extra came. The second test needs no broker: it drives a
 * DataObjectNotificationProcessor directly with fresh copies of one patient.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

import ca.ralvivio.ofys.data.dataaccess.util.notification.DataObjectNotificationProcessor;
import ca.ralvivio.ofys.data.dataaccess.util.notification.DataObjectNotificationProcessor.DataObjectNotificationProcessorListener;
import ca.ralvivio.ofys.data.dataaccess.util.notification.rabbitmq.RabbitMqConnection;
import ca.ralvivio.ofys.data.dataaccess.util.notification.rabbitmq.RabbitMqConsumer2;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XIdentifierType;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTask;
import ca.ralvivio.ofys.ui.dashboard.accessor.ProfessionnalSyncAccessorClient;

/**
 * Notifications between sessions: the stand-in server publishes what a session saves on the
 * message broker (Debian's rabbitmq-server, started here on free ports under target/), and another
 * session's RabbitMqConsumer2 receives it through the keys it binds: what it deletes too, what
 * one part of the server stores through another, and the patients a replacement moves.
 */
public class NotificationJobTest extends StubServerTest
{
	/**
	 * Path of the broker's start script; before() checks that it is executable and fails the
	 * class, rather than skipping it, when it is not.
	 */
	private static final String SERVER = "/usr/lib/rabbitmq/bin/rabbitmq-server";

	/** Outside the superclass's start of the stand-in server, which then publishes to this broker. */
	@ClassRule
	public static final ExternalResource BROKER = new ExternalResource()
	{
		// Broker process started by before() and ended by stop(), which runs from after() or from
		// before()'s catch.
		private Process broker;
		// Port of the Erlang port mapper that this broker, every rabbitmqctl call and the kill in
		// stop() share, so they all reach this test's node and no other.
		private int epmd;

		@Override
		protected void before() throws Throwable
		{
			if (!new File(SERVER).canExecute())
			{
				fail("no message broker: rabbitmq-server is not installed (apt-get install rabbitmq-server)");
			}
			// The AMQP port, the port mapper's port and the distribution port are each taken from
			// freePort().
			final int port = freePort();
			epmd = freePort();
			final File base = new File("target/rabbitmq-test").getAbsoluteFile();
			// A fresh database: the account is added on each run.
			final Path data = new File(base, "mnesia").toPath();
			// Deletes the old database so that add_user in this run does not meet an existing
			// account; reverse path order removes each directory's files before the directory
			// itself.
			if (Files.exists(data))
			{
				try (Stream<Path> files = Files.walk(data))
				{
					files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				}
			}
			// The log directory must exist before start(), because the process's output is
			// redirected to server.log inside it.
			base.mkdirs();
			final ProcessBuilder pb = new ProcessBuilder(SERVER).redirectErrorStream(true).redirectOutput(new File(base, "server.log"));
			// environment() puts HOME, the node name and the port-mapper port into pb's live map;
			// the lines below add only what the broker process needs.
			final Map<String, String> env = environment(pb, base);
			env.put("RABBITMQ_NODE_IP_ADDRESS", "127.0.0.1");
			env.put("RABBITMQ_NODE_PORT", String.valueOf(port));
			env.put("RABBITMQ_DIST_PORT", String.valueOf(freePort()));
			env.put("RABBITMQ_MNESIA_BASE", data.toString());
			env.put("RABBITMQ_LOG_BASE", base + "/log");
			env.put("RABBITMQ_ENABLED_PLUGINS_FILE", base + "/enabled_plugins");
			broker = pb.start();
			try
			{
				// Polls every 300 ms for up to 60 s, and fails at once if the process has already
				// exited, rather than waiting out the deadline.
				final long end = System.currentTimeMillis() + 60_000;
				// answers() only checks that the port accepts a TCP connection; the account is
				// created after that.
				while (!answers(port))
				{
					if (!broker.isAlive() || System.currentTimeMillis() > end)
					{
						fail("no message broker: rabbitmq-server did not answer on port " + port + " (see " + base + "/server.log)");
					}
					Thread.sleep(300);
				}
				// The account the program's RabbitMqConnection logs in with.
				final String user = (String) field("mqUser"), password = (String) field("mqPswd");
				ctl(base, "add_user", user, password);
				// Grants configure, write and read rights on every resource of the "/" virtual
				// host.
				ctl(base, "set_permissions", "-p", "/", user, ".*", ".*", ".*");
			}
			catch (final Throwable t)
			{
				// ExternalResource runs after() only when before() ends normally.
				stop();
				// The throwable is rethrown so that JUnit still reports why the broker could not
				// be prepared.
				throw t;
			}
			// Set only once the broker answers and the account exists; they give the client the
			// broker's host and port and turn off SSL.
			System.setProperty("ca.ralvivio.ofys.jmsserver.url", "127.0.0.1");
			System.setProperty("mq_port", String.valueOf(port));
			System.setProperty("mq_ssl", "false");
		}

		@Override
		protected void after()
		{
			System.clearProperty("ca.ralvivio.ofys.jmsserver.url");
			System.clearProperty("mq_port");
			System.clearProperty("mq_ssl");
			// The properties are cleared before the broker stops, so nothing started later in the
			// JVM picks them up.
			stop();
		}

		private void stop()
		{
			try
			{
				// destroy() asks the process to end; after 30 s without exiting it is killed
				// forcibly.
				broker.destroy();
				if (!broker.waitFor(30, TimeUnit.SECONDS))
				{
					broker.destroyForcibly();
				}
				// Stops the port mapper on the test's own port; it waits at most 10 s and ignores
				// the exit code.
				new ProcessBuilder("epmd", "-port", String.valueOf(epmd), "-kill").start().waitFor(10, TimeUnit.SECONDS);
			}
			catch (final Exception e)
			{
				// Wraps checked exceptions, because after() cannot throw them; a failure here
				// surfaces as an error of the class.
				throw new IllegalStateException(e);
			}
		}

		/** The broker's node, cookie and port mapper: this test's own. */
		private Map<String, String> environment(final ProcessBuilder pb, final File base)
		{
			// pb.environment() is the live map for processes that pb starts. Giving ctl the same
			// HOME and node lets rabbitmqctl use the broker's Erlang cookie and reach the right
			// node.
			final Map<String, String> env = pb.environment();
			env.put("HOME", base.getPath());
			env.put("RABBITMQ_NODENAME", "rabbit-test@localhost");
			env.put("ERL_EPMD_PORT", String.valueOf(epmd));
			return env;
		}

		private void ctl(final File base, final String... args) throws Exception
		{
			// -q keeps the output short; -n targets the node named in environment().
			final List<String> command = new ArrayList<>(Arrays.asList("/usr/lib/rabbitmq/bin/rabbitmqctl", "-q", "-n", "rabbit-test@localhost"));
			command.addAll(Arrays.asList(args));
			// Appends to the broker's own server.log, so a failure message can point to a single
			// file.
			final ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File(base, "server.log")));
			environment(pb, base);
			final Process p = pb.start();
			// exitValue() is reached only when waitFor returned true; the short-circuit avoids
			// asking a running process for its exit code.
			if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0)
			{
				fail("rabbitmqctl " + args[0] + " failed (see " + base + "/server.log)");
			}
		}
	};

	private static int freePort() throws IOException
	{
		// Port 0 lets the system choose a free ephemeral port; the socket is closed on return,
		// leaving the number for the broker.
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	private static boolean answers(final int port)
	{
		// A connection accepted means something listens; a refusal or any other IOException means
		// not yet.
		try (Socket s = new Socket("127.0.0.1", port))
		{
			return true;
		}
		catch (final IOException e)
		{
			return false;
		}
	}

	private static Object field(final String name) throws Exception
	{
		final Field f = RabbitMqConnection.class.getDeclaredField(name);
		f.setAccessible(true);
		// The target is null because the fields are static.
		return f.get(null);
	}

	/**
	 * The notifications a step sends, in whatever order they come: the consumer hands each delivery
	 * to its own thread (BasicConsumeTask), so two that arrive close together can cross.
	 */
	private static List<DataObjectUpdatedNotification> take(final BlockingQueue<DataObjectUpdatedNotification> received, final int count) throws InterruptedException
	{
		final List<DataObjectUpdatedNotification> step = new ArrayList<>();
		// Loops until count items have arrived. Each poll waits up to 15 s, and the assertion
		// message gives how many had come. Anything beyond count stays in the queue for the next
		// step.
		while (step.size() < count)
		{
			final DataObjectUpdatedNotification n = received.poll(15, TimeUnit.SECONDS);
			assertNotNull("no notification from the broker after " + step.size() + " of " + count, n);
			step.add(n);
		}
		return step;
	}

	/** The step's notification of that class, and of that id unless null. */
	private static DataObjectUpdatedNotification find(final List<DataObjectUpdatedNotification> step, final Class<?> type, final Integer id)
	{
		// The first match wins; a null id accepts any notification whose object is of the type.
		for (final DataObjectUpdatedNotification n : step)
		{
			if (type.isInstance(n.getObject()) && (id == null || id.equals(n.getObject().getId())))
			{
				return n;
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " " + id + " among the step's notifications");
	}

	@Test
	public void whatOneSessionSavesReachesTheOthersConsumer() throws Exception
	{
		// Two sessions of the same clinic, DEMO; getObj() of the login result is the session.
		final XSession admin = (XSession) logIn("admin", "Admin-2026!", "DEMO").getObj();
		final XSession secretary = (XSession) logIn("secretaire", "Secr-2026!", "DEMO").getObj();

		// The secretary's program: its consumer, as GlobalInstances starts it after the login.
		current = secretary;
		final BlockingQueue<DataObjectUpdatedNotification> received = new LinkedBlockingQueue<>();
		final RabbitMqConsumer2 consumer = new RabbitMqConsumer2();
		// Deliveries come on the consumer's threads, so a thread-safe queue gathers them for the
		// test thread.
		consumer.addDataObjectNotificationHandler(received::add);
		consumer.start(secretary);
		try
		{
			assertTrue(consumer.isActive());
			// The bindings go to the broker on the connection's own thread.
			Thread.sleep(2000);

			// The admin saves: a task to herself, which the secretary's keys don't take, then a
			// task to the secretary and a patient, which go to her user's and to the clinic's key.
			current = admin;
			final XTask own = new XTask();
			own.setFromUser(admin.getUser().getId());
			own.setToUser(admin.getUser().getId());
			own.setNote("Rappeler le laboratoire");
			// If this task reached the secretary, it would be one of the two items taken below,
			// and one of the finds there would fail.
			assertTrue(application.getDataAccessors().getTaskAccessor().save(own, true).getStatus().isOkToProceed());
			final XTask task = new XTask();
			task.setFromUser(admin.getUser().getId());
			task.setToUser(secretary.getUser().getId());
			task.setNote("Confirmer le rendez-vous");
			final XTask sent = (XTask) application.getDataAccessors().getTaskAccessor().save(task, true).getObj();
			final XPatient patient = (XPatient) application.getDataAccessors().getPatientAccessor().getPatient(2).getObj();
			patient.setFirstName("Lucien");
			assertTrue(application.getDataAccessors().getPatientAccessor().save(patient, true).getStatus().isOkToProceed());

			// Expected: the task addressed to the secretary and patient 2.
			final List<DataObjectUpdatedNotification> saves = take(received, 2);
			// The notification carries the saving session's id, the admin's, not the receiver's.
			assertEquals(admin.getId(), find(saves, XTask.class, sent.getId()).getSessionId());
			assertEquals("Lucien", ((XPatient) find(saves, XPatient.class, 2).getObject()).getFirstName());

			// A delete: an identifier type saved, then deleted in its editor (File > Delete), which
			// concerns no one in particular.
			final XIdentifierType type = new XIdentifierType();
			type.initialize();
			type.setName("Carte X");
			// save() returns the stored copy with its id; that copy is the one deleted.
			final XIdentifierType kept = (XIdentifierType) application.getDataAccessors().getFacilityAccessor().save(type, true).getObj();
			assertTrue(application.getDataAccessors().getFacilityAccessor().delete(kept, true).getStatus().isOkToProceed());
			final List<DataObjectUpdatedNotification> savedThenDeleted = take(received, 2);
			// Both notifications carry the same id. Boolean.TRUE.equals counts a null flag as not
			// deleted, so exactly one should count.
			int deleted = 0;
			for (final DataObjectUpdatedNotification n : savedThenDeleted)
			{
				assertEquals(kept.getId(), ((XIdentifierType) n.getObject()).getId());
				deleted += Boolean.TRUE.equals(((XIdentifierType) n.getObject()).getIsDeleted()) ? 1 : 0;
			}
			assertEquals("one of the two notifications is the delete", 1, deleted);

			// A record one part stores through another: the task that a document of Gagnon, Luc
			// saved with "Automatically create a task" makes for the admin's professional, which the
			// secretary's e-forms view of his file binds her to, and the document.
			// The binding goes to the broker on the connection's own thread, which logs it once bound.
			final CountDownLatch bound = new CountDownLatch(1);
			// Counts down when RabbitMqConnection logs the binding for patient 2 in clinic DEMO;
			// the test waits on this instead of a fixed sleep.
			final Handler binding = new Handler()
			{
				@Override
				public void publish(final LogRecord r)
				{
					if (r.getMessage().startsWith("ADDED bindingKey *.*.*.*.*.2.*.DEMO "))
					{
						bound.countDown();
					}
				}

				@Override
				public void flush()
				{
				}

				@Override
				public void close()
				{
				}
			};
			// The handler is attached before the binding is requested, so the log record cannot be
			// missed, and is removed right after.
			Logger.getLogger(RabbitMqConnection.class.getName()).addHandler(binding);
			consumer.addPatientEformRessRoutingKey(2);
			assertTrue("the patient's key is not bound", bound.await(15, TimeUnit.SECONDS));
			Logger.getLogger(RabbitMqConnection.class.getName()).removeHandler(binding);
			final XPatientImage document = new XPatientImage();
			document.initialize();
			document.idPatient = 2;
			document.name = "Echographie abdominale";
			final XPatientImageProfessionnal professional = new XPatientImageProfessionnal();
			professional.initialize();
			professional.setProfessionnal(1);
			document.getProfessionnals().add(professional);
			// With doCreateTaskOnSave set, saving the document also stores a task, so two
			// notifications follow from one save.
			document.doCreateTaskOnSave = true;
			final XPatientImageContainer scanned = (XPatientImageContainer) application.getDataAccessors().getPatientImageAccessor()
					.save(new XPatientImageContainer(List.of(document)), true).getObj();
			final List<DataObjectUpdatedNotification> scan = take(received, 2);
			// The task's id is unknown beforehand, so it is found by type alone.
			final XTask made = (XTask) find(scan, XTask.class, null).getObject();
			assertEquals(admin.getUser().getId(), made.getToUser());
			// idLink ties the generated task to the stored image's id.
			assertEquals(scanned.getImages().get(0).getId(), made.getIdLink());
			find(scan, XPatientImage.class, scanned.getImages().get(0).getId());
			// No third notification within a second: the queue is empty before the next step.
			assertNull(received.poll(1, TimeUnit.SECONDS));

			// The patients a replacement moves (the dashboard's doPatientToReplaceProv): Côté, Sophie
			// goes from Gagné, Robert to Admin, Alice, which her open editors take, the one that
			// saved her too (its save tags what it sends, EditorsGenericFunctions.doSave). The save's
			// notification is taken before the replacement is asked for, so the two can't cross.
			final XPatient cote = (XPatient) application.getDataAccessors().getPatientAccessor().getPatient(3).getObj();
			// The tag is set on the copy that is saved; the save's notification must carry the
			// same tag.
			cote.setTag();
			assertTrue(application.getDataAccessors().getPatientAccessor().save(cote, true).getStatus().isOkToProceed());
			// The save's notification is taken here, so the next take can only return the
			// replacement's.
			assertEquals(cote.getTag(), ((XPatient) find(take(received, 1), XPatient.class, 3).getObject()).getTag());
			// doPatientToReplaceProv(3, 1) reports one patient moved.
			assertEquals(1, new ProfessionnalSyncAccessorClient().doPatientToReplaceProv(3, 1).getObj());
			final XPatient moved = (XPatient) find(take(received, 1), XPatient.class, 3).getObject();
			assertEquals(Integer.valueOf(1), moved.treatingProfessionnal);
			// Unlike the save's notification, the replacement's carries no tag.
			assertNull(moved.getTag());

			// A logout (GlobalInstances.setSession(null)) disables the consumer; the next login's
			// start enables it again, so its auto-refresh status is shown.
			consumer.setEnabledFalse();
			consumer.close();
			consumer.start(admin);
			assertTrue(consumer.isEnabled());

			// Quitting the program (IntroPlugin.stop) with that consumer connected: its shutdown stops
			// the executor the connection was given before the connection's, and still returns.
			CompletableFuture.runAsync(consumer::applicationShutdown).get(15, TimeUnit.SECONDS);
		}
		finally
		{
			// The consumer is closed even when an assertion fails midway.
			consumer.close();
		}
	}

	/**
	 * What an open editor does with them (EditorsGenericFunctions): its record is in the shared
	 * DataObjectNotificationProcessor, and each notified copy replaces it there as in the editor, so
	 * the next save replaces the copy the editor shows (the pool holds records weakly: the one it was
	 * opened with goes once the editor lets it go).
	 */
	@Test
	public void anOpenEditorTakesEachSaveOfItsRecord() throws Exception
	{
		logInAsAdmin();
		// A new processor, separate from the program's shared one, so only this test's records are
		// in it.
		final DataObjectNotificationProcessor pool = new DataObjectNotificationProcessor();
		final List<Object> replaced = new ArrayList<>();
		pool.addListener(new DataObjectNotificationProcessorListener()
		{
			@Override
			public void afterReplace(final Object oldObj, final Object newObj)
			{
				// Only the replaced object is recorded; its order in the list shows which copy
				// each step replaced.
				replaced.add(oldObj);
			}

			@Override
			public void afterUpdate(final Object object, final boolean majorUpdate)
			{
			}

			@Override
			public void beforeUpdate(final Object object, final boolean majorUpdate)
			{
			}

			@Override
			public void beforeReplace(final Object oldObj, final Object newObj)
			{
			}

			@Override
			public void processed(final Object obj, final boolean replacedOrUpdated)
			{
			}
		});
		final XPatient opened = (XPatient) application.getDataAccessors().getPatientAccessor().getPatient(2).getObj();
		// The copy loaded first stands for the record the editor was opened with.
		pool.put(opened);
		final XPatient first = (XPatient) application.getDataAccessors().getPatientAccessor().getPatient(2).getObj();
		// A fresh copy of patient 2 replaces opened: replaced becomes [opened]. Because first is
		// held in a local variable, it stays in the pool.
		pool.addToGroup(first);
		// A third copy, not kept, replaces first: replaced becomes [opened, first].
		pool.addToGroup(application.getDataAccessors().getPatientAccessor().getPatient(2).getObj());
		assertEquals(2, replaced.size());
		assertSame(opened, replaced.get(0));
		assertSame("the second save replaces the copy the editor shows", first, replaced.get(1));
	}
}

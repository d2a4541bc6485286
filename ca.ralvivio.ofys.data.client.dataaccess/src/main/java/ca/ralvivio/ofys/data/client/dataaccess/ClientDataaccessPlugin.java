/*
 * Runs the bundle life cycle for the client data-access plug-in. Start installs a fresh
 * GlobalInstances on the Application, then builds and registers two log context providers; stop
 * unregisters the same two. One provider is an inline class that, each time the log asks for
 * context, renders recent notifications, recent accessor calls and the current session with
 * timestamps. The other is a LastShowMessageLogList that callers reach through
 * getDefault().getLastShowMessageLogList(). The constructor sets the static plugin field and stop
 * clears it, so getDefault returns null outside that span.
 */
package ca.ralvivio.ofys.data.client.dataaccess;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstances;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.Notification;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.ui.library.log.LogContextProvider;
import ca.ralvivio.util1.IPair;
import ca.ralvivio.util1.Pair;
import ca.ralvivio.util1.date.TimeZoneProvider;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.FastDateFormat;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class ClientDataaccessPlugin extends AbstractUIPlugin {

	// The shared instance
	private static ClientDataaccessPlugin plugin;

	private LogContextProvider jmsLogContextProvider;

	private LastShowMessageLogList lastShowMessageLogList;

	@Override
	public void start(final BundleContext context) throws Exception {
		super.start(context);

		final Application application = Application.get();
		// GlobalInstances must be set before the providers are registered, because the inline
		// provider reads notifications and the session from it on every call.
		application.setGlobalInstances(new GlobalInstances());

		this.lastShowMessageLogList = new LastShowMessageLogList();
		this.jmsLogContextProvider = new LogContextProvider() {

			@Override
			public String getContextElement() {
				// The formatter uses the zone from TimeZoneProvider, so these timestamps follow
				// that zone, while LastShowMessageLogList formats in the default zone.
				final FastDateFormat sdf = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneProvider.getTimeZone());
				final StringBuilder b = new StringBuilder(2000);

				b.append("\n\n").append("LastJMSNotifications");
				final List<IPair<Long, Notification>> lastNotifications = application.getGlobalInstances().getNotificationSystem().getLastNotifications();
				for (final IPair<Long, Notification> e : lastNotifications) {
					b.append("\n");
					final String time = sdf.format(new Date(e.getFirst()));
					b.append(time).append(" : ").append(e.getSecond());
					b.append("\n");
				}

				b.append("\n\n").append("BaseAccessorClient LastCalls");
				for (final Pair<Long, String> call : BaseAccessorClient.getLastCalls()) {
					b.append("\n");
					final String time = sdf.format(new Date(call.first));
					b.append(time).append(" : ").append(call.second);
				}

				b.append("\n\n").append("BaseAccessorClient Session");
				// A missing session is written as the text null, since
				// StringBuilder.append(Object) renders null that way; the next block adds the name
				// only when a session exists, avoiding a call on null.
				b.append("\n").append(application.getGlobalInstances().getSession());

				b.append("\n\n").append("BaseAccessorClient Session Person Name");
				if (application.getGlobalInstances().getSession() != null) {
					b.append("\n").append(application.getGlobalInstances().getSession().getUser().getPersonNameOrTextOrEmpty());
				}

				b.append("\n\n");

				return b.toString();
			}
		};

		Log.registerLogContextProvider(this.jmsLogContextProvider);

		Log.registerLogContextProvider(this.lastShowMessageLogList);
	}

	@Override
	public void stop(final BundleContext context) throws Exception {
		// Both providers are unregistered before super.stop, so log output after stop no longer
		// asks this plug-in for context.
		Log.unregisterLogContextProvider(this.jmsLogContextProvider);
		Log.unregisterLogContextProvider(this.lastShowMessageLogList);
		super.stop(context);

		plugin = null;
	}

	/**
	 * The constructor
	 */
	public ClientDataaccessPlugin() {
		plugin = this;
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static ClientDataaccessPlugin getDefault() {
		return plugin;
	}

	public LastShowMessageLogList getLastShowMessageLogList() {
		return this.lastShowMessageLogList;
	}

}

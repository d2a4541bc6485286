/*
 * Keeps the 100 most recent non-blank messages with their capture time and renders them, newest
 * first, as a log context element.
 */
package ca.ralvivio.ofys.data.client.dataaccess;

import ca.ralvivio.ofys.ui.library.log.LogContextProvider;
import ca.ralvivio.util1.Pair;

import java.util.ArrayDeque;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

public class LastShowMessageLogList implements LogContextProvider {

	private final ArrayDeque<Pair<Long, String>> list;
	private final FastDateFormat sdf = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

	protected LastShowMessageLogList() {
		this.list = new ArrayDeque<>(100);
	}

	public void add(final String message) {
		if (StringUtils.isBlank(message)) {
			return;
		}
		// At 100 entries the oldest entry, at the tail, is dropped before the new one goes to the
		// head; for example, the 101st message evicts the first, so the size stays at most 100.
		if (this.list.size() >= 100) {
			this.list.pollLast();
		}
		this.list.offerFirst(Pair.newPair(System.currentTimeMillis(), message));
	}

	@Override
	public String getContextElement() {
		final StringBuilder b = new StringBuilder();
		b.ensureCapacity(this.list.size() * 50);

		b.append("Last100ErrorMessages");

		for (final Pair<Long, String> e : this.list) {
			b.append("\n");
			b.append(this.sdf.format(new Date(e.first))).append(" : ").append(e.second);
		}

		return b.toString();
	}

}

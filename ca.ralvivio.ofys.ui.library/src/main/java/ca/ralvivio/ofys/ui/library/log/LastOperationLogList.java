/*
 * Keeps a bounded, newest-first history of timestamped operation descriptions and renders it as a
 * text block for log context. add pushes onto the head and evicts from the tail once 100 entries
 * are held. getContextElement walks from head to tail, so the most recent operation prints first.
 */
package ca.ralvivio.ofys.ui.library.log;

import ca.ralvivio.util1.Pair;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayDeque;
import java.util.Date;

import org.apache.commons.lang3.time.FastDateFormat;

public class LastOperationLogList implements LogContextProvider {
	private static final int CAPACITY = 100;
	private final java.util.ArrayDeque<Pair<java.lang.Long, String>> list;
	private final FastDateFormat sdf = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

	protected LastOperationLogList() {
		list = new ArrayDeque<Pair<java.lang.Long, String>>(CAPACITY);
	}

    public void add(final String operation) {
        // Null or blank descriptions are ignored, so they never take up a slot.
        if (StringUtils.isBlank(operation)) {
            return;
        }
        if (list.size() >= CAPACITY) {
			list.pollLast();
        }
        list.offerFirst(Pair.newPair(System.currentTimeMillis(), operation));
    }

	@Override
	public String getContextElement() {
		final StringBuilder b = new StringBuilder();
		b.ensureCapacity(list.size() * 50);
		b.append("Last100OperationLogs");
		for (final Pair<java.lang.Long, String> e : list) {
			b.append("\n");
			b.append(sdf.format(new java.util.Date(e.first))).append(" : ").append(e.second);
		}
		return b.toString();
	}

}

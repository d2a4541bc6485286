/*
 * Keeps up to MAX_SIZE recent operation texts with their timestamps, newest first. It hands them
 * out as one text block, one "time : operation" line each under a header line, as log context; Log
 * fills one through logOperation.
 */
package ca.ralvivio.ofys.ui.library.log;

import ca.ralvivio.ofys.util.Pair;
import ca.ralvivio.ofys.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;

public class LastOperationLogList implements LogContextProvider {

	private static final int MAX_SIZE = 100;
	private final ArrayDeque<Pair<Long, String>> list;
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	protected LastOperationLogList() {
		list = new ArrayDeque<Pair<Long, String>>(MAX_SIZE);
	}

	public void add(String operation) {
		if (StringUtils.isBlank(operation)) {
			return;
		}
		// When full, the oldest entry at the tail is dropped before the new one goes on the head.
		if (list.size() >= MAX_SIZE) {
			list.pollLast();
		}
		list.offerFirst(Pair.newPair(System.currentTimeMillis(), operation));
	}

	@Override
	public String getContextElement() {
		StringBuilder b = new StringBuilder();
		b.ensureCapacity(list.size() * 50);
		b.append("Last" + MAX_SIZE + "OperationLogs");
		for (Pair<Long, String> e : list) {
			b.append("\n");
			b.append(sdf.format(new Date(e.first))).append(" : ").append(e.second);
		}
		return b.toString();
	}

}

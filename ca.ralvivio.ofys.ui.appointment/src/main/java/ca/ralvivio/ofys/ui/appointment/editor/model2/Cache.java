/*
 * Tracks, per professional id, which calendar days have already been loaded from the server. It
 * keeps two independent day sets: one for appointment dates and one for base appointment dates.
 * The check methods look up a day or a set of days. On a miss they compute a range and send an
 * asynchronous server request, and only that request's callback marks the range as loaded and
 * passes the result to outProcessReceivedObjects. Each lookup hit refreshes a last-used stamp that
 * getAllNonUsedSince reads, so an outside cleaner can pick stale days and drop them with remove,
 * which makes the next check fetch them again.
 */
package ca.ralvivio.ofys.ui.appointment.editor.model2;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.callback.JustLogStatusHandler;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentCompleteDataContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XBaseAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.util1.IdentityArrayList;
import ca.ralvivio.util1.Pair;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.logging.Level;
import java.util.logging.Logger;

class Cache {
	/**
	 * One loaded day. Items are ordered by date, and the skip-list sets use that order to keep at
	 * most one item per day. Each item also carries the time it was last looked up.
	 */
	static class CacheItem implements Comparable<CacheItem> {
		final LocalDate date;
		/**
		 * Milliseconds since the epoch, set at creation and on each hit in contains; it is not
		 * final because contains updates it in place, and getAllNonUsedSince compares against it.
		 */
		long lastUsedTime;

		private CacheItem(LocalDate date) {
			this.date = date;
			this.lastUsedTime = System.currentTimeMillis();
		}

		@Override
		public int hashCode() {
			return date.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof CacheItem))
				return false;
			// Equality falls back to comparing the hash codes of the two dates.
			if (hashCode() == obj.hashCode()) {
				return true;
			}
			return false;
		}

		@Override
		public int compareTo(CacheItem o) {
			return this.date.compareTo(o.date);
		}

		@Override
		public String toString() {
			return new StringBuilder("CI[").append(date).append("]").toString();
		}
	}
	private static final Logger logger = Logger.getLogger(Cache.class.getName());

	/**
	 * Per professional id, the days whose base appointment dates are marked as loaded; get creates
	 * each set on first access.
	 */
	private final Map<Integer, ConcurrentSkipListSet<CacheItem>> baseAppointmentDateReferenceCache;
	/**
	 * Per professional id, the days whose appointment dates are marked as loaded; only this map is
	 * read by getAllNonUsedSince.
	 */
	private final Map<Integer, ConcurrentSkipListSet<CacheItem>> appointmentDateReferenceCache;

	/**
	 * Builds one item per day with both ends included, walking the day-from-1970 counter; for
	 * example, start day 19000 and end day 19006 give seven items. An end before the start gives
	 * an empty list. Every item starts with the current time as its last-used stamp.
	 */
	static List<CacheItem> generateList(LocalDate startDate, LocalDate endDate) {
		List<CacheItem> lstObject = new ArrayList<CacheItem>();
		for (int i = startDate.dayFrom1970; i <= endDate.dayFrom1970; i++) {
			lstObject.add(new CacheItem(LocalDate.fromDayFrom1970(i)));
		}
		return lstObject;
	}

	/**
	 * Guards only the look-up-then-create step in get; the sets themselves are concurrent and are
	 * read and changed without it.
	 */
	private final Object lock = new Object();

	private Data data;

	private IServer server;

	public Cache(IServer server, Data data) {
		this.server = server;
		this.data = data;
		baseAppointmentDateReferenceCache = new ConcurrentHashMap<Integer, ConcurrentSkipListSet<CacheItem>>();
		appointmentDateReferenceCache = new ConcurrentHashMap<Integer, ConcurrentSkipListSet<CacheItem>>();
	}

	/**
	 * Returns the set for a professional, creating and storing an empty one on first access, so
	 * even a lookup for an unknown id leaves an empty entry behind. The lock makes the check and
	 * the put one step, so two threads cannot each install a set and lose the items added to the
	 * other one.
	 */
	private ConcurrentSkipListSet<CacheItem> get(Map<Integer, ConcurrentSkipListSet<CacheItem>> cache, Integer person) {
		synchronized (lock) {
			ConcurrentSkipListSet<CacheItem> dates = cache.get(person);
			if (dates == null) {
				dates = new ConcurrentSkipListSet<CacheItem>();
				cache.put(person, dates);
			}
			return dates;
		}
	}

	/**
	 * Marks every date from startDate to endDate as cached for the given professionals
	 *
	 * @param startDate
	 * @param endDate
	 * @param lstProfessionalId
	 */
	void initBlock(LocalDate startDate, LocalDate endDate, Collection<Integer> lstProfessionalId) {
		// No server call is made; the days are only marked. The same item instances go into both
		// sets, so where they are newly added, a hit through one map also refreshes the stamp seen
		// through the other.
		List<CacheItem> lstObject = generateList(startDate, endDate);
		for (Integer professionalId : lstProfessionalId) {
			get(appointmentDateReferenceCache, professionalId).addAll(lstObject);
			get(baseAppointmentDateReferenceCache, professionalId).addAll(lstObject);
		}
	}

	private boolean isDateInCache(LocalDate date, Integer person, Map<Integer, ConcurrentSkipListSet<CacheItem>> cache) {
		ConcurrentSkipListSet<CacheItem> dates = get(cache, person);
		return contains(dates, date);
	}

	/**
	 * return true if the base appointment date (extop) is in cache
	 * @param date the date
	 * @param person the professional
	 * @return true if the date is in cache
	 */
	boolean isBaseAppointmentDateInCache(LocalDate date, Integer person) {
		return contains(get(baseAppointmentDateReferenceCache, person), date);
	}

	boolean isAppointmentDateInCache(LocalDate date, Integer person) {
		return contains(get(appointmentDateReferenceCache, person), date);
	}

	/**
	 * Linear scan that matches with ==, so a hit needs the very LocalDate instance stored in the
	 * item. A hit also sets that item's lastUsedTime to now, which is what keeps the day from
	 * being reported as unused.
	 */
	private static boolean contains(ConcurrentSkipListSet<CacheItem> cache, LocalDate date) { // O(n) 
		long now = System.currentTimeMillis();
		for (CacheItem i : cache) {
			if (i.date == date) {
				i.lastUsedTime = now;
				return true;
			}
		}
		return false;
	}

	private static boolean containsAll(ConcurrentSkipListSet<CacheItem> cache, Collection<LocalDate> dates) {
		// An empty request counts as not contained, so callers flag the professional; with nothing
		// to fetch they then make no call.
		if (dates.isEmpty()) {
			return false;
		}
		for (LocalDate date : dates) {
			if (!contains(cache, date)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Dispatches on the runtime type of obj; objects of any other type are ignored.
	 */
	void checkForObject(Object obj) {
		if (obj instanceof XAppointmentDate) {
			XAppointmentDate dto = (XAppointmentDate) obj;
			checkCacheForAppointmentDate(dto.getDate(), dto.getProfessional());
		} else if (obj instanceof XBaseAppointmentDate) {
			XBaseAppointmentDate obs = (XBaseAppointmentDate) obj;
			checkCacheForBaseAppointmentDates(obs.getDate(), obs.getProfessional());
		}
	}

	/**
	 * Collects the days any professional lacks, then makes at most one request from the earliest
	 * to the latest of them, for the flagged professionals only. Example: ask for Mon–Fri, with
	 * A's set empty and B holding Mon–Wed; ds gets Mon–Fri plus Thu and Fri, and one request spans
	 * Mon–Fri for both A and B. Days between the two ends are fetched again even if already held.
	 */
	void checkCacheForBaseAppointmentDates(Collection<LocalDate> dates, List<Integer> professionals) {
		List<Integer> to = new ArrayList<Integer>(professionals.size());
		List<LocalDate> ds = new ArrayList<LocalDate>();
		for (Integer professional : professionals) {
			ConcurrentSkipListSet<CacheItem> cache = get(baseAppointmentDateReferenceCache, professional);
			// A professional with nothing loaded adds every requested day to ds.
			if (cache.isEmpty()) {
				ds.addAll(dates);
				to.add(professional);
			} else if (!containsAll(cache, dates)) {
				ArrayList<LocalDate> datesToGet = new ArrayList<LocalDate>(dates);
				for (CacheItem i : cache) {
					// List.remove compares with equals here, unlike the == match in contains, and
					// removes one occurrence per cached item.
					datesToGet.remove(i.date);
				}
				ds.addAll(datesToGet);
				to.add(professional);
			}
		}
		if (to.size() != 0) {
			// Falls back to the whole request when removal left nothing, so a flagged professional
			// still gets a fetch. If the request itself was empty, ds stays empty and no call is
			// made.
			if (ds.isEmpty()) {
				ds.addAll(dates);
			}
			if (!ds.isEmpty()) {
				// Sorting makes the first and last entries the range bounds; duplicates coming
				// from several professionals do not change them.
				Collections.sort(ds);
				getBaseDatesFromServer(ds.get(0), ds.get(ds.size() - 1), to);
			}
		}
	}

	/**
	 * Same algorithm as the base-date version, applied to the appointment-date map and its own
	 * server call; keep the two in step when changing either.
	 */
	void checkCacheForAppointmentDates(Collection<LocalDate> dates, List<Integer> professionals) {
		List<Integer> to = new ArrayList<Integer>(professionals.size());
		List<LocalDate> ds = new ArrayList<LocalDate>();
		for (Integer professional : professionals) {
			ConcurrentSkipListSet<CacheItem> cache = get(appointmentDateReferenceCache, professional);
			if (cache.isEmpty()) {
				ds.addAll(dates);
				to.add(professional);
			} else if (!containsAll(cache, dates)) {
				ArrayList<LocalDate> datesToGet = new ArrayList<LocalDate>(dates);
				for (CacheItem i : cache) {
					datesToGet.remove(i.date);
				}
				ds.addAll(datesToGet);
				to.add(professional);
			}
		}
		if (to.size() != 0) {
			if (ds.isEmpty()) {
				ds.addAll(dates);
			}
			if (!ds.isEmpty()) {
				Collections.sort(ds);
				getDatesFromServer(ds.get(0), ds.get(ds.size() - 1), to);
			}
		}
	}

	/**
	 * Loads the base appointment dates around the given date if it is not in cache
	 *
	 * @param date
	 * @param professional
	 */
	void checkCacheForBaseAppointmentDates(LocalDate date, Integer professional) {
		boolean isInCache = isDateInCache(date, professional, baseAppointmentDateReferenceCache);
		if (!isInCache) {
			// A miss loads a window of several months around the date rather than the single day,
			// so nearby navigation usually hits.
			Pair<LocalDate, LocalDate> startEnd = getDateRangeForBaseAppointmentDates(date);
			getBaseDatesFromServer(startEnd.first, startEnd.second, Arrays.asList(new Integer[] { professional }));
		}

	}

	/**
	 * Get Start, End date given a date
	 * 
	 * @param date
	 * @return reference date for the cache
	 */
	private Pair<LocalDate, LocalDate> getDateRangeForBaseAppointmentDates(LocalDate date) {
		// Start is the first day of the previous month and end is the last day of the month two
		// months ahead, each then passed through withDayOfWeek with 1 and 7. For a date in
		// mid-March this gives 1 February and 31 May before that adjustment.
		LocalDate startDate = date.plusMonth(-1).withDay(1).withDayOfWeek(1);
		LocalDate endDate = date.plusMonth(2).withDayEndOfMonth().withDayOfWeek(7);

		return Pair.newPair(startDate, endDate);
	}

	/**
	 * Loads the appointment dates of the week of the given date if it is not in cache
	 *
	 * @param date
	 * @param professional
	 */
	void checkCacheForAppointmentDate(LocalDate date, Integer professional) {
		boolean isInCache = isDateInCache(date, professional, appointmentDateReferenceCache);
		if (!isInCache) {
			Pair<LocalDate, LocalDate> startEnd = getDateRangeForAppointmentDates(date);
			getDatesFromServer(startEnd.first, startEnd.second, Arrays.asList(new Integer[] { professional }));
		}
	}

	/**
	 * Get Start, End date given a date
	 * 
	 * @param date
	 * @return reference date for the cache
	 */
	private Pair<LocalDate, LocalDate> getDateRangeForAppointmentDates(LocalDate date) {
		// Both bounds come from the date's own week, so unlike the base-date window a miss
		// requests only that week.
		LocalDate startDate = date.withDayOfWeek(1);
		LocalDate endDate = date.withDayOfWeek(7);

		return Pair.newPair(startDate, endDate);
	}

	/**
	 * Adds the same item instances to every listed person's set. A day already present keeps its
	 * existing item and stamp, because the set does not replace an item that compares equal.
	 */
	private void addToCache(List<CacheItem> cacheDates, List<Integer> lstPerson, Map<Integer, ConcurrentSkipListSet<CacheItem>> cache) {
		for (Integer person : lstPerson) {
			ConcurrentSkipListSet<CacheItem> dates = get(cache, person);
			dates.addAll(cacheDates);
		}
	}

	/**
	 * Requests the base appointment dates from startDate to endDate for lstPerson.
	 * 
	 * @param startDate    the first date to be loaded
	 * @param endDate      the last date to be loaded
	 * @param lstPerson    the persons to be loaded
	 */
	private void getBaseDatesFromServer(final LocalDate startDate, final LocalDate endDate, final List<Integer> lstPerson) {
		// Marking happens only in the callback below, so a request still in flight leaves its days
		// missing, and a check made meanwhile sends another request.
		Log.log(logger, "AppointmentMainModel.getBaseDatesFromServer", new String[] { "start", "end", "professionals" }, new Object[] { startDate, endDate, lstPerson });

		// On a non-null response carrying an object with an ok status, the callback marks the whole
		// requested range as loaded for every listed person. It then passes the received container
		// to outProcessReceivedObjects.
		final JobCallback jobCallback = new JobCallback(Messages.getString("CHARGEMENT"), new JustLogStatusHandler()) {
			@Override
			public void responseReceived(final ReturnObject response) {
				if (response != null && response.getObj() != null && response.getStatus().isOkToProceed()) {
					addToCache(generateList(startDate, endDate), lstPerson, baseAppointmentDateReferenceCache);
				} else {
					// Any other response returns early without marking anything, so the days stay
					// missing and the next check for them repeats the request.
					return;
				}
				outProcessReceivedObjects((XAppointmentCompleteDataContainer) response.getObj());
			}
		};

		// Only failures raised while sending are caught here; the results of the asynchronous call
		// arrive through the callback. In both catch branches the callback is killed and nothing
		// is marked here.
		try {
			synchronizedGetBaseAppointmentDatesFromServer(startDate, endDate, lstPerson, jobCallback);
		} catch (final CannotConnectToServerException ex) {
			MessageUtil.cannotConnectToServerExceptionMsg();
			if (jobCallback != null && !jobCallback.killed()) {
				jobCallback.kill();
			}
		} catch (final Exception ex) {
			logger.log(Level.SEVERE, new StringBuilder("Failed getBaseDatesFromServer ").append(startDate).append(", ").append(endDate).append(", ").append(lstPerson).toString(), ex);
			if (jobCallback != null && !jobCallback.killed()) {
				jobCallback.kill();
			}
		}
	}

	/**
	 * Asks the server for the base appointment dates from startDate to endDate for lstPerson.
	 *
	 * @param startDate
	 * @param endDate
	 * @param lstPerson
	 * @param jobCallback
	 */
	protected void synchronizedGetBaseAppointmentDatesFromServer(final LocalDate startDate, final LocalDate endDate, final List<Integer> lstPerson, final JobCallback jobCallback) throws CannotConnectToServerException, Exception {
		// Duplicate ids are removed through a HashSet before sending, so the ids may go out in a
		// different order than lstPerson; the callback still marks using the original list. The
		// method is protected so a subclass can replace the call.
		server.findXBaseDate_async(hashCode(), Application.get().getGlobalInstances().getSession(), jobCallback, startDate, endDate, new ArrayList<Integer>(new HashSet<Integer>(lstPerson)));
	}

	private void getDatesFromServer(final LocalDate startDate, final LocalDate endDate, final List<Integer> lstPerson) {
		Log.log(logger, "AppointmentMainModel.getDatesFromServer", new String[] { "start", "end", "professionals" }, new Object[] { startDate, endDate, lstPerson });

		// Same callback rules as in getBaseDatesFromServer, but a successful response marks the
		// appointment-date map.
		final JobCallback jobCallback = new JobCallback(Messages.getString("CHARGEMENT"), new JustLogStatusHandler()) {
			@Override
			public void responseReceived(final ReturnObject response) {
				if (response != null && response.getObj() != null && response.getStatus().isOkToProceed()) {
					addToCache(generateList(startDate, endDate), lstPerson, appointmentDateReferenceCache);
				} else {
					return;
				}
				outProcessReceivedObjects((XAppointmentCompleteDataContainer) response.getObj());
			}
		};

		try {
			synchronizedGetAppointmentDatesFromServer(startDate, endDate, lstPerson, jobCallback);
		} catch (final CannotConnectToServerException ex) {
			MessageUtil.cannotConnectToServerExceptionMsg();
			if (jobCallback != null && !jobCallback.killed()) {
				jobCallback.kill();
			}
		} catch (final Exception ex) {
			logger.log(Level.SEVERE, new StringBuilder("Failed getDatesFromServer ").append(startDate).append(", ").append(endDate).append(", ").append(lstPerson).toString(), ex);
			if (jobCallback != null && !jobCallback.killed()) {
				jobCallback.kill();
			}
		}
	}

	/**
	 * Asks the server for the appointment dates from startDate to endDate for lstPerson.
	 *
	 * @param startDate
	 * @param endDate
	 * @param lstPerson
	 * @param jobCallback
	 */
	protected void synchronizedGetAppointmentDatesFromServer(final LocalDate startDate, final LocalDate endDate, final List<Integer> lstPerson, final JobCallback jobCallback) throws CannotConnectToServerException, Exception {
		// Same deduplication of person ids as the base-date request.
		server.findXDate_async(hashCode(), Application.get().getGlobalInstances().getSession(), jobCallback, startDate, endDate, new ArrayList<Integer>(new HashSet<Integer>(lstPerson)));
	}

	/*
	 * To be extended - everything in this function is already in the cache
	 */
	void outProcessReceivedObjects(XAppointmentCompleteDataContainer dataContainer) {

	}

	/**
	 * Throws IllegalStateException when the day is not marked for the professional. As side
	 * effects, a hit refreshes the item's stamp and an unknown professional gets an empty set.
	 */
	void checkAgainst(XAppointmentDate appDate) {
		boolean cached = isDateInCache(appDate.getDate(), appDate.getProfessional(), appointmentDateReferenceCache);
		if (!cached) {
			throw new IllegalStateException(Pair.newPair(appDate.getDate(), appDate.getProfessional()) + " is not in cache");
		}
	}

	/**
	 * Stops at the first entry whose day is not marked, so entries checked before it have already
	 * had their stamps refreshed when it throws.
	 */
	void checkAgainst(List<XAppointmentDate> lst) {
		assert lst != null;
		for (XAppointmentDate dto : lst) {
			ConcurrentSkipListSet<CacheItem> dates = get(appointmentDateReferenceCache, dto.getProfessional());
			if (dates.isEmpty() || !contains(dates, dto.getDate())) {
				throw new IllegalStateException(Pair.newPair(dto.getDate(), dto.getProfessional()) + " is not in cache");
			}
		}
	}

	/**
	 * Cleaning of the cache
	 */
	void dispose() {
		// Unlike reset, this also drops the data reference; the server reference is kept.
		Log.log(logger, "Cache.dispose", new String[] {}, new Object[] {});
		baseAppointmentDateReferenceCache.clear();
		appointmentDateReferenceCache.clear();
		data = null;
	}

	/**
	 * Empties both maps but keeps data, so the cache can be filled again through later checks.
	 */
	void reset() {
		Log.log(logger, "Cache.reset", new String[] {}, new Object[] {});
		baseAppointmentDateReferenceCache.clear();
		appointmentDateReferenceCache.clear();
	}

	/**
	 * Marks the single day of the new object as loaded for its professional; old is not read. If
	 * an item for that day already exists, it stays in place with its stamp.
	 */
	public <A, B extends A> void addOrReplaceObject(A old, B newObject) {
		if (newObject instanceof XAppointmentDate) {
			XAppointmentDate app = (XAppointmentDate) newObject;
			get(appointmentDateReferenceCache, app.getProfessional()).add(new CacheItem(app.getDate()));
		} else if (newObject instanceof XBaseAppointmentDate) {
			XBaseAppointmentDate base = (XBaseAppointmentDate) newObject;
			get(baseAppointmentDateReferenceCache, base.getProfessional()).add(new CacheItem(base.getDate()));
		}
	}

	/**
	 * Reads only the appointment-date map. Every professional in it gets an entry, possibly empty,
	 * listing the days whose stamp is at or before time. Example: with time set to now minus 30
	 * minutes, a day last hit 40 minutes ago is listed and one hit 10 minutes ago is not.
	 */
	public Map<Integer, Collection<LocalDate>> getAllNonUsedSince(long time) {
		Map<Integer, Collection<LocalDate>> apps = new HashMap<Integer, Collection<LocalDate>>();
		for (Map.Entry<Integer, ConcurrentSkipListSet<CacheItem>> e : appointmentDateReferenceCache.entrySet()) {
			IdentityArrayList<LocalDate> set = new IdentityArrayList<LocalDate>();
			apps.put(e.getKey(), set);
			for (CacheItem i : e.getValue()) {
				if (i.lastUsedTime <= time) {
					set.add(i.date);
				}
			}
		}
		return apps;
	}

	/**
	 * Removes at most the first item whose day equals date under equals; if none matches, nothing
	 * changes.
	 */
	public void removeBase(Integer professionnal, LocalDate date) {
		Iterator<CacheItem> iterator = get(baseAppointmentDateReferenceCache, professionnal).iterator();
		while (iterator.hasNext()) {
			if (iterator.next().date.equals(date)) {
				iterator.remove();
				break;
			}
		}
	}

	/**
	 * Removes from the appointment-date set every item whose day is in dates, as decided by that
	 * collection's contains. Those days are then fetched again on the next check.
	 */
	public void remove(Integer professionnal, Collection<LocalDate> dates) {
		Iterator<CacheItem> iterator = get(appointmentDateReferenceCache, professionnal).iterator();
		while (iterator.hasNext()) {
			if (dates.contains(iterator.next().date)) {
				iterator.remove();
			}
		}
	}
}

/*
 * Periodically trims the appointment model once it grows large. A daemon timer runs a task under
 * the model's lock. When the appointment count passes the threshold, the task takes the days the
 * cache reports unused for 30 minutes, subtracts the days vetoed per professional, and removes
 * what remains from both the cache and the data. Callers mark days still on screen with veto and
 * release them with unveto; dispose stops the timer.
 */
package ca.ralvivio.ofys.ui.appointment.editor.model2;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.util1.date.LocalDate;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

final class CacheCleaner {
	private static final Logger logger = Logger.getLogger(CacheCleaner.class.getName());
	private Timer timer;
	private TimerTask task;
	/**
	 * Appointment count above which cleaning starts; it is static, so every instance shares it.
	 */
	private static int threshold = 20000;
	private Model model;
	/**
	 * Days per professional that must not be removed; keyed by the professional object, but
	 * matched to cache entries through its id.
	 */
	private ConcurrentHashMap<XBaseProfessionnal, Set<LocalDate>> vetos;

	public CacheCleaner(Model model) {
		this.model = model;
		timer = new Timer("modelCacheCleaner", true);

		task = new TimerTask() {
			@Override
			public void run() {
				// Holds the model's lock for the whole pass, so removal from cache and data does
				// not interleave with other code synchronizing on that lock.
				synchronized (CacheCleaner.this.model.lock) {
					try {
						if (!Application.get().getGlobalInstances().isLoggingOut()) {
							doit();
						}
					} catch (RuntimeException e) {
						logger.log(Level.SEVERE, "Error", e);
						// A runtime error cancels this task, which stops all of its later runs.
						cancel();
					}
				}
			}
		};
		vetos = new ConcurrentHashMap<XBaseProfessionnal, Set<LocalDate>>();
		//CHECKSTYLE:OFF
		timer.schedule(task, TimeUnit.MINUTES.toMillis(30), TimeUnit.MINUTES.toMillis(5));
		//CHECKSTYLE:ON
	}

	private void doit() {
		int count = computeCacheCount();
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(new StringBuilder("count vs threshold. (").append(count).append(" vs ").append(threshold).append(")").toString());
		}
		if (count > threshold) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(new StringBuilder("count > threshold. (").append(count).append(">").append(threshold).append(")").toString());
			}

			// objects that are still in the gui per professional 
			Map<XBaseProfessionnal, Set<LocalDate>> vetos = computeVetos();
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(String.format("vetos objects (%s) %s", sizeOf(vetos), vetos));
			}

			// objects not used for the last 30 minutes
			Map<Integer, Collection<LocalDate>> objectToRemove = computeObjectToRemove();
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(String.format("objects to removes (%s) %s", sizeOf(objectToRemove), objectToRemove));
			}

			// remove the objects in the gui
			for (Map.Entry<XBaseProfessionnal, Set<LocalDate>> e : vetos.entrySet()) {
				// Example: if professional 7 has D1 and D2 unused and D2 is vetoed, only D1 is
				// removed.
				if (objectToRemove.containsKey(e.getKey().getId())) {
					objectToRemove.get(e.getKey().getId()).removeAll(e.getValue());
				}
			}
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(String.format("objects to removes-vetos (%s) %s", sizeOf(objectToRemove), objectToRemove));
			}

			// removes objets
			// 1)from cache
			// 2) from objects completed - not the objects from search
			for (Map.Entry<Integer, Collection<LocalDate>> e : objectToRemove.entrySet()) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(new StringBuilder("removing for prof ").append(PersonUiPlugin.getDefault().getBaseProfessionnal(e.getKey()).getName()).toString());
				}
				Integer prof = e.getKey();
				// Dropping the days from the cache means the next check for them reloads from the
				// server.
				model.cache.remove(prof, e.getValue());
				model.data.remove(prof, e.getValue());
			}

		}
	}

	/**
	 * Every value must be a Collection, or the cast throws ClassCastException.
	 */
	private int sizeOf(Map<?, ?> map) {
		int sz = 0;
		for (Map.Entry<?, ?> e : map.entrySet()) {
			sz += ((Collection<?>) e.getValue()).size();
		}
		return sz;
	}

	private int computeCacheCount() {
		// Counts the appointments held in data, not the cached days.
		return model.data.getAppointments().getAll().size();
	}

	private Map<XBaseProfessionnal, Set<LocalDate>> computeVetos() {
		// Returns the live field rather than a copy, so the subtraction loop sees the current
		// vetoes.
		return vetos;
	}

	private Map<Integer, Collection<LocalDate>> computeObjectToRemove() {
		return model.cache.getAllNonUsedSince(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(30));
	}

	public void veto(XBaseProfessionnal prof, Collection<LocalDate> dates) {
		// putIfAbsent keeps any existing set, so repeated calls add to the same set.
		vetos.putIfAbsent(prof, new HashSet<LocalDate>());
		vetos.get(prof).addAll(dates);
	}

	public void unveto(XBaseProfessionnal prof, Collection<LocalDate> dates) {
		// An unknown professional gets an empty set instead of being skipped.
		vetos.putIfAbsent(prof, new HashSet<LocalDate>());
		vetos.get(prof).removeAll(dates);
	}

	ConcurrentHashMap<XBaseProfessionnal, Set<LocalDate>> getVetos() {
		return vetos;
	}

	public void dispose() {
		// Cancelling the Timer also ends its daemon thread.
		timer.cancel();
		timer = null;
		task = null;
		model = null;
		vetos.clear();
	}
}

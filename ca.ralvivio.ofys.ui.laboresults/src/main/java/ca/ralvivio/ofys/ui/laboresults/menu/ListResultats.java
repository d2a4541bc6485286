/*
 * Base tree node for a list of lab results, filtered by a query object that each subclass builds
 * in its constructor and stores in container. Counts and lists are fetched asynchronously: the
 * callback indexed 0 carries count answers to loadCountResponse, and the one indexed 1 carries
 * list answers to loadListResponse. loadCountAsync first consults a static cache keyed by
 * professional and patient ids, and only asks the server on a miss. Each count answer is cached
 * and then handed to the subclass hook loadCountResponseOverride. For lists, a single loading
 * child is shown until the answer replaces it with one element per result.
 */
package ca.ralvivio.ofys.ui.laboresults.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.LaboResultsAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XBaseLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalQuery;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XNumberByLaboResultsProfessionnalQuery;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.laboresults.Messages;
import ca.ralvivio.ofys.ui.menu.treeelements.CallbackElement;
import ca.ralvivio.ofys.ui.menu.treeelements.LoadingElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.IFontProvider;

public abstract class ListResultats extends CallbackElement 
										   implements ITreeElements, IFontProvider {

	private static final Logger logger = Logger.getLogger(ListResultats.class.getName());
	
	protected final static String A_REGLER    = Messages.getString("ListResultatsToResolve.A_REGLER"); //$NON-NLS-1$
	protected final static String A_VOIR      = Messages.getString("ListResultatsToSeen.A_VOIR"); //$NON-NLS-1$
	protected final static String PERSONNE_A_VU    = Messages.getString("ListResultatsToSeen.PERSONNE_A_VU"); //$NON-NLS-1$
	protected final static String MODIFIER    = Messages.getString("ListResultatsToSeen.MODIFIER"); //$NON-NLS-1$
	
	
	/**
	 * Subclasses must set this in their constructor before any load. The cache, the server calls
	 * and loadListResponse all dereference it, so a null here fails on first use.
	 */
	protected XLaboResultsProfessionnalQuery container;

	public ListResultats(final ITreeElements parent) {
		super(parent);
	}

	@Override
	public void loadCountAsync(){
		// A cache hit skips the server and answers on the calling thread before this returns. A
		// miss returns at once, and the answer arrives later through callback 0.
		final XNumberByLaboResultsProfessionnalQuery cachedCount = getFromLocalCache();
		if(cachedCount == null) {
			getFromServerAsync();
			return;
		}
		loadCountResponseOverride(cachedCount);
	}

	private void getFromServerAsync() {
		try {
			LaboResultsAccessorClient.getInstance().getNumberByLaboResultsContainerAsync(
											Application.get().getGlobalInstances().getSession(), 
											container,
											getCallback(0));
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to get scan count for " + container, e); //$NON-NLS-1$
			// Reporting a null answer in slot 0 lets the node still leave its loading state, with
			// an empty count object.
			loadResponse(0, null);
		}
	}
	@Override
	public final void loadCountResponse(final Object response) {
		// A null answer becomes a fresh empty count object, so the hook never receives null from
		// here. That empty object is not cached.
		final XNumberByLaboResultsProfessionnalQuery count = 
											(XNumberByLaboResultsProfessionnalQuery) (response == null ? 
																   new XNumberByLaboResultsProfessionnalQuery() : 
																   response);
		// Only non-null server answers are stored, each with a fresh 30-second expiry.
		if (response != null) {
			addToLocalCache(count);
		}
		loadCountResponseOverride(count);
	}

	/**
	 * Subclasses pick their own counter field out of the shared count object and update their
	 * label and childrenNumber.
	 */
	public abstract void loadCountResponseOverride(XNumberByLaboResultsProfessionnalQuery number);


	@Override
	public void loadListAsync(){
		// The placeholder is visible while the request is pending; loadListResponse replaces the
		// whole child list rather than removing it.
		final ArrayList<ITreeElements> list = new ArrayList<ITreeElements>();
		list.add(new LoadingElement(this));
		setChilds(list);
		try {
			LaboResultsAccessorClient.getInstance().findLaboResultsProfessionnal(
											Application.get().getGlobalInstances().getSession(), 
											getCallback(1),
											getLaboResultsContainer());
		} catch (final CannotConnectToServerException e) {
			logger.log(Level.SEVERE, "Failed to get list for " + container, e); //$NON-NLS-1$
			loadResponse(1, null);
		}
	} 
	@Override
	public void loadListResponse(final Object response) {
		final List<XBaseLaboResultsProfessionnal> list = 
								(List<XBaseLaboResultsProfessionnal>) (response == null ? new ArrayList<XBaseLaboResultsProfessionnal>(0) : response);
		
		final ArrayList<ITreeElements> listChild = new ArrayList<ITreeElements>(list.size());
		
		final Integer patient = container.getIdPatient();
		final Integer professionnal = container.getIdProfessionnal();
		
		
		// With a patient id, the rows omit the patient name; with only a professional id, they
		// show it. If both ids are null, no rows are built and the children become empty whatever
		// the server returned.
		if (patient != null) {
			for (final XBaseLaboResultsProfessionnal labo : list) {
				final LaboResultsElement d = newLaboElement(labo);
				d.setShowPatientName(false);
				listChild.add(d);
			}
		} else if (professionnal != null){
			for (final XBaseLaboResultsProfessionnal labo : list) {
				final LaboResultsElement d = newLaboElement(labo);
				d.setShowPatientName(true);
				listChild.add(d);
			}
		}
		setChilds(listChild);
	}

	private LaboResultsElement newLaboElement(final XBaseLaboResultsProfessionnal labo) {
		return new LaboResultsElement(this, labo);
	}

	@Override
	public final boolean hasChildren() {
		// Reports children unconditionally, so the tree can offer expansion before any list has
		// been fetched.
		return true; 
	}

	public XLaboResultsProfessionnalQuery getLaboResultsContainer() {
		return container;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((getLaboResultsContainer() == null) ? 0 : getLaboResultsContainer().hashCode());
		result = prime * result + ((getParent() == null) ? 0 : getParent().hashCode());
		return result;
	}

	//////////////////////////Local Cache stuff /////////////////////////
	private static class CacheEntry{
		/**
		 * Absolute expiry in milliseconds. An entry created at 1,000 ms holds 31,000, and
		 * isExpired is true from exactly 31,000 on because the test is >=.
		 */
		private final long expireTime;
		public final XNumberByLaboResultsProfessionnalQuery count;
		public CacheEntry(final XNumberByLaboResultsProfessionnalQuery count){
			this.count = count;
			this.expireTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
		}
		public boolean isExpired(){
			if(System.currentTimeMillis() >= expireTime) return true;
			return false;
		}
	}

	/**
	 * Value key for the cache. Two keys are equal when both ids match, with null matching only
	 * null, so a professional-wide entry is distinct from each patient-scoped entry of that
	 * professional.
	 */
	private static class Ids{
		final Integer idProf;
		final Integer idPat;
		public Ids(final Integer id, final Integer idp){
			this.idProf = id;
			this.idPat = idp;
		}
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((idProf == null) ? 0 : idProf.hashCode());
			result = prime * result + ((idPat == null) ? 0 : idPat.hashCode());
			return result;
		}
		@Override
		public boolean equals(final Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof Ids))
				return false;
			final Ids other = (Ids) obj;
			if (idProf == null) {
				if (other.idProf != null)
					return false;
			} else if (!idProf.equals(other.idProf))
				return false;
			if (idPat == null) {
				if (other.idPat != null)
					return false;
			} else if (!idPat.equals(other.idPat))
				return false;
			return true;
		}		
	}

	/**
	 * Static and keyed only by the two ids, so nodes whose queries differ in status or flags share
	 * one entry. Each subclass then reads a different field of the same count object.
	 */
	private static ConcurrentHashMap<Ids, CacheEntry> cache = new ConcurrentHashMap<Ids, CacheEntry>();

	private void addToLocalCache(final XNumberByLaboResultsProfessionnalQuery count) {
		// Without a professional id nothing is stored, so patient-only queries go to the server on
		// every count request.
		if(container.getIdProfessionnal() == null) return;
		final Ids ids = new Ids(container.getIdProfessionnal(), container.getIdPatient());
		cache.put(ids, new CacheEntry(count));
	}

	private XNumberByLaboResultsProfessionnalQuery getFromLocalCache() {
		if(container.getIdProfessionnal() == null) return null;
		final Ids ids = new Ids(container.getIdProfessionnal(), container.getIdPatient());
		// Every lookup first walks the whole map and removes expired or null entries, so an
		// expired count is never returned.
		final Iterator<Map.Entry<Ids, CacheEntry>> iterator = cache.entrySet().iterator();
		while(iterator.hasNext()){
			final Map.Entry<Ids, CacheEntry> next = iterator.next();
			if(next.getValue() == null || next.getValue().isExpired()){
				iterator.remove();
			}
		}
		final CacheEntry cacheEntry = cache.get(ids);
		return cacheEntry == null ? null : cacheEntry.count;
	}
}

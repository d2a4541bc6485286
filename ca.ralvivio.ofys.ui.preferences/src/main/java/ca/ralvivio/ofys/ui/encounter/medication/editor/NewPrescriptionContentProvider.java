/*
 * Trims and orders the list of new prescriptions for the viewer, changing the input list in place.
 * Outside debug mode, it drops stopped prescriptions that share a previous-prescription id with
 * another prescription that is not stopped. It then sorts unstopped prescriptions before stopped
 * ones and breaks ties by id. Input that is not a List gives null.
 */
package ca.ralvivio.ofys.ui.encounter.medication.editor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ArrayContentProvider;

public class NewPrescriptionContentProvider extends ArrayContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof List) {
			final List<XPrescription> list = (List<XPrescription>) inputElement;
			if (!Application.get().getGlobalInstances().inDebugMode()) {
				// Hide stopped prescriptions that share their previous prescription with a still active one
				final Set<Integer> idAnchorsToExlude = new HashSet<>();
				final Set<XPrescription> prescriptionsToExclude = new HashSet<>();
				for(XPrescription p : list) {
					if (p.getPrevPrescriptionId() != null && p.getStopDate() != null) {
						boolean isReRxStopPrescription = false;
						for(XPrescription x : list) {
							// Example: p is stopped with previous id 7 and x is unstopped with
							// previous id 7, so p is marked for hiding.
							if (!p.equals(x) && p.getPrevPrescriptionId().equals(x.getPrevPrescriptionId()) && x.getStopDate() == null) {
								isReRxStopPrescription = true;
								break;
							}
						}
						if (isReRxStopPrescription) {
							// With an anchor, every entry in the list sharing that anchor is
							// removed later, not only p; without one, only p itself goes.
							if (p.getIdAnchor() != null)
								idAnchorsToExlude.add(p.getIdAnchor());
							else
								prescriptionsToExclude.add(p);
						}
					}
				}
				// The removals act on the caller's list, so it must be modifiable and it keeps the
				// trimmed contents afterwards.
				list.removeAll(prescriptionsToExclude);
				Iterator<XPrescription> iterator = list.iterator();
				while(iterator.hasNext()) {
					XPrescription x = iterator.next();
					if (x.getIdAnchor() != null && idAnchorsToExlude.contains(x.getIdAnchor())) {
						iterator.remove();
					}
				}
			}
			// Ordering: no stop date before a stop date, then no stop encounter before a stop
			// encounter, then by id. The same id reference, or two null ids, count as equal, and a
			// null id sorts first.
			Collections.sort(list, new Comparator<XPrescription>() {
				@Override
				public int compare(XPrescription first, XPrescription second) {
					if (first.getStopDate() != null && second.getStopDate() == null)
						return 1;
					else if (second.getStopDate() != null && first.getStopDate() == null)
						return -1;
					else if (first.getStopEncounter() != null && second.getStopEncounter() == null)
						return 1;
					else if (second.getStopEncounter() != null && first.getStopEncounter() == null)
						return -1;
						
					if (first.getId() == second.getId())
						return 0;
					else if (first.getId() == null)
						return -1;
					else if (second.getId() == null)
						return 1;
					else
						return first.getId().compareTo(second.getId());
				}
			});
			return list.toArray();
		}
		else
			return null;
	}

	
}

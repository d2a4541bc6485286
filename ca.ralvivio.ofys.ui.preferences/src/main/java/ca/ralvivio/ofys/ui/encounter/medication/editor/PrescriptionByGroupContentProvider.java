/*
 * Builds a two-level tree from a list of prescriptions, sorting that list in place. It sorts the
 * prescriptions and then buckets them by a key made from the generic name, commercial name and
 * strength text, or from the device name. Each bucket becomes a GroupItem whose first prescription
 * represents it and whose children are PrescriptionItems linked back to it. The groups are then
 * ordered by generic or commercial name, depending on the drug-name format read when the provider
 * is created. getChildren, getParent and hasChildren walk the tree through these links.
 */
package ca.ralvivio.ofys.ui.encounter.medication.editor;

import ca.ralvivio.ofys.client.modules.encounter.XPrescriptionFormatter;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescriptionDrugNameFormat;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.map.MultiValueMap;
import org.apache.commons.lang3.ObjectUtils;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class PrescriptionByGroupContentProvider implements ITreeContentProvider {

	/**
	 * A leaf row wrapping one prescription. Its group back-reference is what getParent returns.
	 */
	public static class PrescriptionItem {
		public XPrescription prescription;
		public GroupItem group;

		public PrescriptionItem(XPrescription prescription, GroupItem group) {
			this.prescription = prescription;
			this.group = group;
		}

		@Override
		public String toString() {
			return String.valueOf(this.prescription);
		}
	}

	/**
	 * A group row. xPresription is the first prescription put into the bucket, and the label
	 * providers read its name and stop date. children keeps the bucket's sorted order.
	 */
	public static class GroupItem {
		public XPrescription xPresription;
		public List<PrescriptionItem> children = new ArrayList<>();

		public GroupItem(XPrescription medication) {
			this.xPresription = medication;
		}

		@Override
		public String toString() {
			return String.format("GroupItem [children=%s]", this.children);
		}
	}
	
	/**
	 * Read once when the provider is created; it is used only to choose the group sort field.
	 */
	private XPrescriptionDrugNameFormat nameFormat = XPrescriptionFormatter.getDrugNameFormat();

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof List) {
			final List<XPrescription> list = (List<XPrescription>) inputElement;
			
			// For two strength-based prescriptions that areSamePrescription matches, the newer
			// start date comes first. Otherwise the order is by lower-cased generic name (null
			// first through ObjectUtils.compare), then commercial name, then newer start date.
			// Other pairs end at the start-date comparison, newest first, so each prescription
			// needs a start date.
			Collections.sort(list, new Comparator<XPrescription>() {
				@Override
				public int compare(XPrescription o1, XPrescription o2) {
					
					if (o1.getStrength() != null && o2.getStrength() != null) {
						String generic1 = o1.getStrength().getGenericName();
						String generic2 = o2.getStrength().getGenericName();
						String commercial1 = o1.getStrength().getCommercialName();
						String commercial2 = o2.getStrength().getCommercialName();
						if (areSamePrescription(o1, o2))
							return -o1.getStartDate().compareTo(o2.getStartDate());
						int i = ObjectUtils.compare(generic1 == null ? null : generic1.toLowerCase(), generic2 == null ? null : generic2.toLowerCase());
						if (i == 0)
							i = ObjectUtils.compare(commercial1 == null ? null : commercial1.toLowerCase(), commercial2 == null ? null : commercial2.toLowerCase());
						if (i == 0)
							i = - o1.getStartDate().compareTo(o2.getStartDate());
						return i;
					} else if (o1.getDevice() != null && o2.getDevice() != null) {
						String generic1 = o1.getDevice().getName();
						String generic2 = o2.getDevice().getName();
						if (areSamePrescription(o1, o2))
							return -o1.getStartDate().compareTo(o2.getStartDate());
						int i = ObjectUtils.compare(generic1 == null ? null : generic1.toLowerCase(), generic2 == null ? null : generic2.toLowerCase());
						if (i == 0)
							i = - o1.getStartDate().compareTo(o2.getStartDate());
					}
					return - o1.getStartDate().compareTo(o2.getStartDate());
				}
			});
			// Each put appends the prescription to that key's list, so every bucket keeps the
			// sorted order. Key iteration order is not meaningful, which is why the groups are
			// sorted again below.
			final MultiValueMap map = new MultiValueMap();			
			for(XPrescription xRx : list) {
				String key;
				String generic = null;
				String commercial = null;
				String strength = null;
				key = null;
				if (xRx.getStrength() != null) {
					generic = xRx.getStrength().getGenericName();
					commercial = xRx.getStrength().getCommercialName();
					strength = xRx.getStrength().getText();
					// Plain string concatenation, so a null part contributes "null". For example,
					// generic "A", no commercial name and strength "5 mg" give "Anull5 mg" before
					// StringUtils.replace cleans it.
					key = StringUtils.replace(generic+commercial+strength, "[ //-/(/)]", "");
				} else if (xRx.getDevice() != null) {
					generic = xRx.getDevice().getName();
					key = StringUtils.replace(generic, "[ //-/(/)]", "");
				}
				// A prescription with neither a strength nor a device gets no key and is left out
				// of the tree.
				if (key != null)
					map.put(key, xRx);
			}
			final List<GroupItem> groups = new ArrayList<>();
			Set keys = map.keySet();
			for(Object key : keys) {
				GroupItem group = null;
				List col = (List) map.get(key);
				for(Object o : col) {
					XPrescription p = (XPrescription) o;
					// The first prescription in each bucket becomes the group's representative,
					// and each group is created together with its first child.
					if (group == null) {
						group = new GroupItem(p);
						groups.add(group);
					}
					group.children.add(new PrescriptionItem(p, group));
				}
			}
			// Generic names order the groups for GENERIC and GENERIC_AND_COMMERCIAL; every other
			// format uses commercial names.
			final boolean sortGeneric = XPrescriptionDrugNameFormat.GENERIC.equals(this.nameFormat) || XPrescriptionDrugNameFormat.GENERIC_AND_COMMERCIAL.equals(this.nameFormat);
			// These name comparisons are case-sensitive, unlike the first sort. A strength group
			// compared with a device group counts as equal, and Collections.sort is stable, so
			// such pairs keep their relative order.
			Collections.sort(groups, new Comparator<GroupItem>() {
				@Override
				public int compare(GroupItem o1, GroupItem o2) {
					if (o1.xPresription.getStrength() != null && o2.xPresription.getStrength() != null) {
						if (sortGeneric)
							return ObjectUtils.compare(o1.xPresription.getStrength().getGenericName(), o2.xPresription.getStrength().getGenericName());
						else
							return ObjectUtils.compare(o1.xPresription.getStrength().getCommercialName(), o2.xPresription.getStrength().getCommercialName());						
					} else if (o1.xPresription.getDevice() != null && o2.xPresription.getDevice() != null) {
						return ObjectUtils.compare(o1.xPresription.getDevice().getName(), o2.xPresription.getDevice().getName());
					} else
						return 0;
				}
			});
			return groups.toArray();
		}
		else
			return null;

	}

	/**
	 * True for the same reference and false when only one is null. Otherwise the lower-cased
	 * generic and commercial names must match and the strengths must be equal by
	 * MiscUtil.areObjectsEquals. For devices, the commercial names stay empty strings and the
	 * device names act as generic names.
	 */
	private static boolean areSamePrescription(final XPrescription xRx1, final XPrescription xRx2) {
		if (xRx1 == xRx2)
			return true;
		else if (xRx1 == null || xRx2 == null)
			return false;
		else {
			String generic1 = null;
			String commercial1 = "";
			String generic2 = null;
			String commercial2 = "";
			if (xRx1.getStrength() != null && xRx2.getStrength() != null) {
				generic1 = xRx1.getStrength().getGenericName();
				generic2 = xRx2.getStrength().getGenericName();
				commercial1 = xRx1.getStrength().getCommercialName();
				commercial2 = xRx2.getStrength().getCommercialName();
			} else if (xRx1.getDevice() != null && xRx2.getDevice() != null) {
				generic1 = xRx1.getDevice().getName();
				generic2 = xRx2.getDevice().getName();
			}
			
			if (MiscUtil.areObjectsEquals(StringUtils.toLowerCase(generic1), StringUtils.toLowerCase(generic2)) &&
				MiscUtil.areObjectsEquals(StringUtils.toLowerCase(commercial1), StringUtils.toLowerCase(commercial2)) &&
				MiscUtil.areObjectsEquals(xRx1.getStrength(), xRx2.getStrength()))
				return true;
			else
				return false;
		}
	}

	@Override
	public Object[] getChildren(Object element) {
		// A group returns its children in sorted order; any other element has none.
		if (element instanceof GroupItem) {
			return ((GroupItem) element).children.toArray();
		} else
			return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof PrescriptionItem) {
			return ((PrescriptionItem) element).group;
		} else
			return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// Every group is created together with a child, so reporting children for every group
		// holds for trees built here.
		return element instanceof GroupItem;
	}

}

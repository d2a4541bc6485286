/*
 * Holds an editable label definition: an id, a resource id, a name, a resource type from
 * XLabelResType, a deletion flag and a set of integer ids in fusions. Negative ids are reserved
 * for the built-in labels listed in XLabelDefStaticType. For such a label, getName replaces the
 * stored name with the localized text its enum constant returns. Every setter except setIdRes
 * calls setUpdated from EditableDataObject to record the change. The static sortLabels comparator
 * puts negative ids ahead of others and otherwise compares names.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.label;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.util.EnumWithValue;
import ca.ralvivio.util1.StringUtils;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public final class XLabelDef
	extends EditableDataObject
{
	private static final long serialVersionUID = 1L;
	
	private Integer id;
	private Integer idRes;
	private String name;
	private XLabelResType type;
	private Boolean isDeleted;
	/**
	 * Starts as an empty set. getFusions returns this live set, and setFusions may replace it with
	 * null, a case clone also handles.
	 */
	private Set<Integer> fusions = new HashSet<Integer>();
	
	/**
	 * These constants hold the same numbers as the ids of the XLabelDefStaticType constants; for
	 * example ARCHIVE is -3, like IS_ARCHIVE.
	 */
	public static final Integer SOMMAIRE = new Integer(-1);
	public static final Integer ENCOUNTER = new Integer(-2);
	public static final Integer ARCHIVE = new Integer(-3);
	public static final Integer ORDER_RESPONSE = new Integer(-4);
	public static final Integer ORDER_REQUEST = new Integer(-5);
	public static final Integer LABO_SCAN = new Integer(-50);

	
	@Override
	public Integer getId()
	{
		return this.id;
	}

	@Override
	public void setId(Integer id)
	{
		this.id = id;
		this.setUpdated();
	}

	public Integer getIdRes() {
		return this.idRes;
	}

	/**
	 * Unlike the other setters, this one does not call setUpdated.
	 */
	public void setIdRes(Integer idDef) {
		this.idRes = idDef;
	}

	public String getName() {
		String theName = this.name;
		// For a negative id that matches a static type, the stored name is ignored: id -3 gives
		// the text of IS_ARCHIVE. Id -6 matches none, so the stored name is returned.
		if (this.id != null && this.id.intValue() < 0) {
			XLabelDef.XLabelDefStaticType xlabelDef = XLabelDef.XLabelDefStaticType.from(this.id);
			if (xlabelDef != null) {
				theName = xlabelDef.toString();
			}
		}
		return theName;
	}

	public void setName(String name) {
		this.name = name;
		this.setUpdated();
	}

	public Boolean getIsDeleted() {
		return this.isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
		this.setUpdated();
	}
	
	@Override
	public XLabelDef clone()
	{
		XLabelDef c = (XLabelDef) super.clone();
		// The copy gets a new HashSet, so adding or removing fusion ids on one object does not
		// change the other.
		c.fusions = this.fusions == null ? null : new HashSet<Integer>(this.fusions);
		return c;
	}

	public XLabelResType getType() {
		return type;
	}

	public void setType(XLabelResType type) {
		this.type = type;
		this.setUpdated();
	}

	public Set<Integer> getFusions() {
		return fusions;
	}

	public void setFusions(Set<Integer> fusions) {
		this.fusions = fusions;
		this.setUpdated();
	}
	
	@Override
	public String toString()
	{
		return String.format("XLabelDef [id=%s, name=%s, type=%s, isDeleted=%s]", this.id, this.name, this.type, this.isDeleted);
	}

	/**
	 * Null labels sort first, then labels with a null name. Two negative ids are ordered in
	 * reverse, so -1 comes before -2 and -50 comes last. A negative id against a positive one puts
	 * the negative first, e.g. -2 before 5. Names are compared with StringUtils.compareAscii only
	 * when neither id is negative or an id is null.
	 */
	public static Comparator<XLabelDef> sortLabels = new Comparator<XLabelDef>() {
		@Override
		public int compare(XLabelDef lbl1, XLabelDef lbl2) {
			if (lbl1 == lbl2) {
				return 0;
			}
			if (lbl1 == null) {
				return -1;
			}
			if (lbl2 == null) {
				return 1;
			}
			// The same reference, or both names null, ends the comparison as equal before any id
			// is looked at.
			if (lbl1.getName() == lbl2.getName()) {
				return 0;
			}
			if (lbl1.getName() == null) {
				return -1;
			}
			if (lbl2.getName() == null) {
				return 1;
			}

			if (lbl1.getId() != null && lbl2.getId() != null) {
				if ((lbl1.getId().intValue() < 0) && (lbl2.getId().intValue() < 0)) {
					return -lbl1.getId().compareTo(lbl2.getId());
				}

				if ((lbl1.getId().intValue() < 0) || (lbl2.getId().intValue() < 0)) {
					return lbl1.getId().compareTo(lbl2.getId());
				}
			}
			return StringUtils.compareAscii(lbl1.getName(), lbl2.getName());
		}
	};
	
	/**
	 * Built-in label kinds, each pairing a negative id with a message key that its own toString
	 * reads through Messages. showInPreferences is false for all six.
	 */
	public static enum XLabelDefStaticType implements EnumWithValue<XLabelDef.XLabelDefStaticType>
	{
		IS_SOMMAIRE(-1, false) {
			public String toString() {
				return Messages.getString("IS_SUMMARY");
			}
		}
		, IS_ENCOUNTER(-2, false) {
			public String toString() {
				return Messages.getString("IS_ENCOUNTER");
			}
		}
		, IS_ARCHIVE(-3, false) {
			public String toString() {
				return Messages.getString("IS_ARCHIVE");
			}
		}
		, IS_ORDER_RESPONSE(-4, false) {
			public String toString() {
				return Messages.getString("IS_ORDER_RESPONSE");
			}
		}
		, IS_ORDER_REQUEST(-5, false) {
			public String toString() {
				return Messages.getString("IS_ORDER_REQUEST");
			}
		}
		, IS_LABO_SCAN(-50, false) {
			public String toString() {
				return Messages.getString("IS_LABO_SCAN");
			}
		};
		
		public final int id;
		public final boolean showInPreferences;
		
		private XLabelDefStaticType(int id, boolean showInPreferences) {
			this.id = id;
			this.showInPreferences = showInPreferences;
		}
		
		@Override
		public int getValue()
		{
			return this.id;
		}
		
		/**
		 * Scans the constants in order and returns the first one with a matching id. A null id, or
		 * one with no constant such as -6, gives null.
		 */
		public static XLabelDefStaticType from(Integer id) {
			XLabelDefStaticType result = null;
			
			if (id != null) {
				for(XLabelDef.XLabelDefStaticType rt : values()) {
					if (rt.id == id.intValue()) {
						result =  rt;
						break;
					}
				}
			}
			
			return result;
		}

		/**
		 * Instance form required by EnumWithValue; it does not use this constant and delegates to
		 * the static from.
		 */
		@Override
		public XLabelDef.XLabelDefStaticType fromValue(Integer id)
		{
			return XLabelDef.XLabelDefStaticType.from(id);
		}
	}
}

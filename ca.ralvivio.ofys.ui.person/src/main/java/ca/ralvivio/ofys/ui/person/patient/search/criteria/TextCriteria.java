/*
 * Builds one text search criterion for a column as a display label and a server query node.
 * Callers set the text and the two flags through the accessors; getText and toGroup each read them
 * in their own order, and clear resets all three.
 */
package ca.ralvivio.ofys.ui.person.patient.search.criteria;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Group;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Operator;
import ca.ralvivio.ofys.data.middle.dataobjects.search.ServerCriteria;
import ca.ralvivio.util1.StringUtils;

/**
 * Text criterion with a contained-text value and is-null / is-non-null flags.
 */
public class TextCriteria implements ICriteria {

	/**
	 * Fixed at construction; it prefixes the label and goes on every condition toGroup builds.
	 */
	private CID id;

	private String containText;
	private Boolean isNull;
	private Boolean isNotNull;
	
	public TextCriteria(CID id) {
		this.id = id;
	}

	public CID crit() {
		return id;
	}
	
	public String getText() {
		String s = id.toString() + " : ";
		
		if (Boolean.TRUE.equals(isNull)) {
			s += "est null";
		} else if (Boolean.TRUE.equals(isNotNull)) {
			s += "est non-null";
		} else if (StringUtils.isNotBlank(containText)) {
			// Whitespace-only text falls through to "Tous"; the label trims the text, while
			// toGroup sends it as given.
			s += "~" + containText.trim();
		} else {
			s += "Tous";
		}
		
		return s;
	}

	public String getContainText() {
		return containText;
	}

	public void setContainText(String containText) {
		this.containText = containText;
	}

	public Boolean getIsNull() {
		return isNull;
	}

	public void setIsNull(Boolean isNull) {
		this.isNull = isNull;
	}
	
	public void clear() {
		isNotNull = null;
		isNull = null;
		containText = null;
	}

	public Boolean getIsNotNull() {
		return isNotNull;
	}

	public void setIsNotNull(Boolean isNotNull) {
		this.isNotNull = isNotNull;
	}

	public Group toGroup() {
		// Non-blank text takes precedence over the null flags here, and is sent as an EQ
		// condition.
		if (StringUtils.isNotBlank(containText)) {
			ServerCriteria c = new ServerCriteria();
			c.id = id;
			c.operator = Operator.EQ;
			c.value = containText;
			return c;
		} else if (Boolean.TRUE.equals(isNull)) {
			ServerCriteria c = new ServerCriteria();
			c.id = id;
			c.operator = Operator.EQ;
			// EQ with a null value stands for the is-null test, and NE with null for non-null.
			c.value = null;
			return c;
		} else if (Boolean.TRUE.equals(isNotNull)) {
			ServerCriteria c = new ServerCriteria();
			c.id = id;
			c.operator = Operator.NE;
			c.value = null;
			return c;
		
		} else {
			// A flag set to FALSE counts the same as null here.
			return null;
		}	
		
	}



}

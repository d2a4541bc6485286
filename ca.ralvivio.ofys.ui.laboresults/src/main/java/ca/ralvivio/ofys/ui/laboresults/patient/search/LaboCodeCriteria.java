/*
 * Converts a lab-type code chosen as a search criterion to and from one semicolon-separated text
 * value, for a code criterion registered under the labo-code id and the lab-type classification.
 */
package ca.ralvivio.ofys.ui.laboresults.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.ICode;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCodeClassification;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLabType;
import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.person.patient.search.criteria.AbstractCodeCriteria;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;

public class LaboCodeCriteria extends AbstractCodeCriteria {

	public LaboCodeCriteria() {
		super(CID.LABO_CODE, XCodeClassification.LAB_TYPE);
	}

	/**
	 * Writes id, code, interval, name and unit in this fixed order, allowing blank fields so each
	 * keeps its position, then appends a final ';'.
	 */
	protected String xmlValueOf(final ICode coded) {
		final XLabType cod = (XLabType)coded;
		final JoinList tmp = new JoinList(";", 5);
		tmp.setAllowBlank(true);
		tmp.add(cod.id.intValue());
		tmp.add(cod.code);
		tmp.add(cod.interval);
		tmp.add(cod.name);
		tmp.add(cod.unit);
		return tmp.toString() + ";";
	}

	/**
	 * Reads the fields back by position in the order xmlValueOf writes them; null gives null, and
	 * the first field must parse as an integer.
	 */
	protected ICode objectValueOf(final String value) {
		if (value == null) {
			return null;
		}
		final String[] spt = StringUtils.splitNonDescructive(value, ';');
		final XLabType lt = new XLabType();
		lt.id = Integer.parseInt(spt[0]);
		lt.code = spt[1];
		lt.interval = spt[2];
		lt.name = spt[3];
		lt.unit = spt[4];
		
		return lt;
	}
	
}

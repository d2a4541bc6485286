/*
 * A search criterion for CID.DRUG_AHFS whose value is a MutablePair made of an ordered set of AHFS
 * classes and an alias. createValueControl shows that pair as a clickable label that opens an AHFS
 * selection popup working on the same set. toCriteria sends only the ids as an IN criterion, while
 * valueToXml and xmlToValue save and rebuild ids, descriptions and alias as strings.
 */
package ca.ralvivio.ofys.ui.encounter.patient.search;

import apple.finder.search.ui.ICriteriaOperator;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.AHFS;
import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Operator;
import ca.ralvivio.ofys.data.middle.dataobjects.search.ServerCriteria;
import ca.ralvivio.ofys.ui.person.patient.search.AbstractCriteria;
import ca.ralvivio.ofys.ui.person.patient.search.CriteriaOperator;
import ca.ralvivio.util1.IPair;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.MutablePair;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DrugATCCriteria extends AbstractCriteria {

	public DrugATCCriteria() {
		super(CID.DRUG_AHFS);
	}
	
	@Override
	public String getOperatorPrefix() {
		return null;
	}

	@Override
	public List<? extends ICriteriaOperator> getOperators() {
		List<CriteriaOperator> list = Arrays.asList(
				CriteriaOperator.IN
				);
		return list;
	}

	@Override
	public ICriteriaOperator getDefaultOperator() {
		return CriteriaOperator.IN;
	}

	@Override
	public Object createValueControl(final Composite parent, ICriteriaOperator operator, Object valueReference) {
		
		// The incoming pair is reused so popup edits reach the caller's value. A null set becomes
		// an empty LinkedHashSet and a null alias becomes "", and the same pair is returned.
		final MutablePair<Set<AHFS>, String> value = valueReference == null ? new MutablePair<Set<AHFS>, String>() : ((MutablePair<Set<AHFS>, String>)valueReference);
		
		value.first = value.first == null ? new LinkedHashSet<AHFS>() : value.first;
		value.second = value.second == null ? "" : value.second;

		final Label label = new Label(parent, SWT.BORDER | SWT.LEFT);
		label.setText(computeLabel(value.getFirst(), value.getSecond()));
		
		// The popup is given the pair's own set, so additions there change value.first directly.
		// modelModified therefore only copies the alias back and refreshes the label.
		final AHFSSearchPopupFeature feature = new AHFSSearchPopupFeature(label, value.getFirst(), value.getSecond()) {
			@Override
			protected void modelModified() {
				value.second = getAlias();
				label.setText(computeLabel(value.getFirst(), value.getSecond()));
			}
		};
		
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				feature.openPopupWindow();
			}
		});
		
		return value;
	}
	
	@Override
	public ServerCriteria toCriteria(ICriteriaOperator operator, Object valueReference) {
		IPair<Set<AHFS>, String> value = (IPair<Set<AHFS>, String>) valueReference;
		
		ServerCriteria c = new ServerCriteria();
		c.id = cid;
		c.operator = Operator.IN;
		ArrayList<String> list = new ArrayList<String>();
		for(AHFS atc : value.getFirst()) {
			list.add(atc.id);
		}
		c.value = list;
		return c;
	}
	
	@Override
	public Map<String, String> valueToXml(ICriteriaOperator operator, Object valueReference) {
		IPair<Set<AHFS>, String> value = (IPair<Set<AHFS>, String>) valueReference;
		
		HashMap<String, String> map = new HashMap<String, String>();
		JoinList joinList = new JoinList(",");
		if(value.getFirst() != null) {
			for(AHFS a : value.getFirst()) {
				joinList.add(a.id+";"+a.desc);
			}
		}
		map.put("ahfs", joinList.toString());
		map.put("alias", value.getSecond());
		return map;
	}

	@Override
	public Object xmlToValue(Map<String, String> map) {
		MutablePair<Set<AHFS>, String> value = new MutablePair<Set<AHFS>, String>();
		value.first = new LinkedHashSet<AHFS>();
		value.second = map.remove("alias");
		String stacs = map.get("ahfs");
		// Splits only at commas whose next segment reaches a ';' before another comma, so commas
		// inside a description survive. For example, "1;a,b,2;c" gives "1;a,b" and "2;c".
		String[] split = stacs.split(",(?=[^,;]*;)");
		for(String entry : split) {
			AHFS a = new AHFS();
			String[] split2 = StringUtils.splitNonDescructive(entry, ';');
			// Empty entries are skipped, so an empty string restores an empty set. When split2 has
			// only one element, only the id is set.
			if(!entry.isEmpty() && split2.length > 0) {
				a.id = split2[0];
				if(split2.length > 1) {
					a.desc = split2[1];
				}
				value.first.add(a);
			}
		}
		
		return value;
	}

	/**
	 * A non-blank alias always wins. Otherwise the label lists the comma-joined ids, or shows the
	 * click prompt when the set is empty.
	 */
	protected String computeLabel(Set<AHFS> list, String alias) {
		if(StringUtils.isNotBlank(alias)) {
			return alias;
		}
		
		JoinList joinList = new JoinList(",", list.size());
		for(AHFS e : list) {
			joinList.add(e.id);
		}
		if(joinList.size() == 0) {
			return "Cliquez ici pour ouvrir le dialogue de sélection";
		}
		return joinList.toString();
	}
}

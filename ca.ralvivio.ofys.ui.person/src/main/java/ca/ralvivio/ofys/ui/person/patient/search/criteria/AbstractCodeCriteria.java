/*
 * Turns a set of chosen codes from one classification, plus an optional alias, into a single IN
 * search criterion. createValueControl builds a clickable label that opens a
 * CodeSearchListPopupFeature; the value is a MutablePair whose first element is the same set the
 * popup edits in place and whose second element is the alias, which the popup copies back on each
 * change. That pair is later given to toCriteria for the server query, or to valueToXml for saving
 * as string entries, and xmlToValue rebuilds an equal pair from such entries for the same
 * classification.
 */
package ca.ralvivio.ofys.ui.person.patient.search.criteria;

import apple.finder.search.ui.ICriteriaOperator;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.ICode;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCode;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCodeClassification;
import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Operator;
import ca.ralvivio.ofys.data.middle.dataobjects.search.ServerCriteria;
import ca.ralvivio.ofys.ui.person.patient.search.AbstractCriteria;
import ca.ralvivio.ofys.ui.person.patient.search.CriteriaOperator;
import ca.ralvivio.util1.IPair;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.MutablePair;
import ca.ralvivio.util1.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public abstract class AbstractCodeCriteria extends AbstractCriteria {

	/**
	 * Fixes which codes the popup searches, and it is written to and checked against the
	 * "classification" entry of the saved form.
	 */
	private XCodeClassification classification;
	
	public AbstractCodeCriteria(CID cid, XCodeClassification classification) {
		super(cid);
		this.classification = classification;
	}

	/**
	 * Returns null, so no prefix text is supplied for the operator.
	 */
	public String getOperatorPrefix() {
		return null;
	}

	@Override
	public List<? extends ICriteriaOperator> getOperators() {
		List<CriteriaOperator> list = Arrays.asList(CriteriaOperator.IN);
		return list;
	}
	
	public ICriteriaOperator getDefaultOperator() {
		return CriteriaOperator.IN;
	}
	
	public Object createValueControl(Composite parent, ICriteriaOperator operator, Object valueReference) {
		// A null reference starts an empty pair, while an existing pair (for example one built by
		// xmlToValue) is reused so that its codes and alias show up again. Any other type fails
		// the cast.
		final MutablePair<Set<ICode>, String> value = (MutablePair<Set<ICode>, String>) (valueReference == null ? new MutablePair<>() : valueReference);
		// Null parts are filled in before the popup is created, because the popup keeps this very
		// set as its model and edits it in place.
		value.first = value.first == null ? new LinkedHashSet<>() : value.first;
		value.second = value.second == null ? "" : value.second;
		System.out.println(value);
		final Label label = new Label(parent, SWT.LEFT | SWT.BORDER);
		// computeLabel is given the shared set, so the label and the popup always show the same
		// selection.
		label.setText(computeLabel(value.first, value.second));

		final CodeSearchListPopupFeature<ICode> feature = new CodeSearchListPopupFeature<ICode>(label, value.first, value.second, classification) {

			@Override
			protected void modelModified() {
				// The set is already updated through the shared reference, so only the alias has
				// to be copied back before the label is recomputed.
				value.second = getAlias();
				label.setText(computeLabel(value.first, value.second));
			}
			
		};
		
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				feature.openPopupWindow();
			}
		});

		// The pair is returned instead of the label, so the caller holds the live value that the
		// popup keeps changing.
		return value;
	}
	
	/**
	 * A non-blank alias takes the place of the code list. Otherwise the codes are joined with
	 * commas, so codes A1 and B2 give "A1,B2", and an empty set shows a prompt.
	 */
	protected String computeLabel(Set<ICode> list, String alias) {
		if (StringUtils.isNotBlank(alias)) {
			return alias;
		}
		JoinList joinList = new JoinList(",", list.size());
		for (ICode e : list) {
			joinList.add(e.getCode());
		}
		if (joinList.size() == 0) {
			return "Cliquez ici pour ouvrir le dialogue de sélection";
		}
		return joinList.toString();
	}
	
	@Override
	public ServerCriteria toCriteria(ICriteriaOperator operator, Object valueReference) {
		IPair<Set<ICode>, String> value = (IPair<Set<ICode>, String>) valueReference;
		ServerCriteria sc = new ServerCriteria();
		sc.id = cid;
		sc.operator = Operator.IN;
		sc.value = value.getFirst();
		return sc;
	}
	
	@Override
	public Map<String, String> valueToXml(ICriteriaOperator operator, Object valueReference) {
		IPair<Set<ICode>, String> value = (IPair<Set<ICode>, String>) valueReference;
		HashMap<String, String> map = new LinkedHashMap<>();
		map.put("classification", this.classification.id);
		map.put("alias", value.getSecond());
		if (value != null) {
			int i = 0;
			for (ICode e : value.getFirst()) {
				map.put("e" + String.valueOf(i++), xmlValueOf(e));
			}
			return map;
		}
		return map;
	}

	/**
	 * Encodes a code as "id;code;description", so id 12, code A1 and description Foo give
	 * "12;A1;Foo". objectValueOf reads this form back.
	 */
	protected String xmlValueOf(ICode e) {
		JoinList joinList = new JoinList(";", 2);
		joinList.setAllowBlank(true);
		joinList.add(e.getId().intValue());
		joinList.add(e.getCode());
		joinList.add(e.getDescription());
		return joinList.toString();
	}
	
	/**
	 * Blank input, or input that does not split into exactly three parts, gives null, and the
	 * caller drops it. The third part becomes the short description, and the classification is
	 * taken from this criterion.
	 */
	protected ICode objectValueOf(String xml) {
		if (StringUtils.isBlank(xml)) {
			return null;
		}
		String[] split = StringUtils.splitNonDescructive(xml, ';');
		if (split.length == 3) {
			XCode code = new XCode();
			code.setId(Integer.parseInt(split[0]));
			code.setCode(split[1]);
			code.setDescriptionShort(split[2]);
			code.setClassification(classification);
			return code;
		}
		return null;
	}
	
	@Override
	public Object xmlToValue(Map<String, String> map) {
		String xmlClassification = map.remove("classification");
		// A missing classification entry, or one from a different classification, throws, so saved
		// codes cannot be loaded into the wrong criterion.
		if (!classification.id.equals(xmlClassification)) {
			throw new IllegalArgumentException("xml classification is != criteria classififcation . " + xmlClassification + " != " + classification.id);
		}
		try {
			MutablePair<Set<ICode>, String> value = new MutablePair<>();
			value.second = map.remove("alias");
			value.first = new LinkedHashSet<>();
			for (String xml : map.values()) {
				ICode objectValueOf = objectValueOf(xml);
				if (objectValueOf != null) {
					value.first.add(objectValueOf);
				}
			}
			System.out.println(value);
			return value;
		} catch (Exception e) {
			// A non-numeric id in an entry makes Integer.parseInt fail, and that failure reaches
			// the caller wrapped in a RuntimeException.
			throw new RuntimeException(e);
		}
	}
	
}

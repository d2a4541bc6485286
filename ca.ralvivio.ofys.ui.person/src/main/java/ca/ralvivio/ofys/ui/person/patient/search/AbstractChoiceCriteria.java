/*
 * Lets the user pick one or several values from a label provider and turns the pick into an EQ or
 * IN server criterion. createValueControl returns a Set that it shares with the combo or
 * check-list popup it builds. The widget listeners change that set in place, and toCriteria and
 * valueToXml later read it. Subclasses adapt values through criteriaValueOf, xmlValueOf and
 * objectValueOf. The provider must be set before controls are created or XML is read, because both
 * paths call it.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import apple.finder.search.ui.ICriteriaOperator;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Operator;
import ca.ralvivio.ofys.data.middle.dataobjects.search.ServerCriteria;
import ca.ralvivio.ofys.ui.controls.EasyLabelProvider;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.controls.popup.CheckListPopupFeature;
import ca.ralvivio.util1.JoinList;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public abstract class AbstractChoiceCriteria extends AbstractCriteria {

	/**
	 * The provider's keys are the selectable values and its labels are the text shown. Key order
	 * sets the order of the combo and popup items.
	 */
	private EasyLabelProvider<Object> provider;
	private Object defaultChoice;
	/**
	 * When true, a null selection is stored in the set as an actual null element instead of
	 * leaving the set empty.
	 */
	private boolean allowNullValue;

	public AbstractChoiceCriteria(CID cid) {
		super(cid);
	}

	public AbstractChoiceCriteria(CID cid, EasyLabelProvider<Object> provider, Object defaultChoice) {
		super(cid);
		this.provider = provider;
		this.defaultChoice = defaultChoice;
	}

	@Override
	public String getOperatorPrefix() {
		return null;
	}

	@Override
	public List<? extends ICriteriaOperator> getOperators() {
		List<CriteriaOperator> list = Arrays.asList(CriteriaOperator.IS_NULL, CriteriaOperator.EQ, CriteriaOperator.IN);
		return list;
	}

	@Override
	public ICriteriaOperator getDefaultOperator() {
		return CriteriaOperator.EQ;
	}

	@Override
	public Object createValueControl(Composite parent, ICriteriaOperator operator, Object valueReference) {
		if (operatorIn(operator, CriteriaOperator.EQ)) {
			// The caller passes back the set from an earlier call, so the control reopens with the
			// previous choice. A null reference starts a new empty set.
			final Set<Object> list = valueReference == null ? new HashSet<Object>() : (Set<Object>) valueReference;
			final MyCombo<Object> combo = new MyCombo<Object>(parent, SWT.READ_ONLY);
			combo.setLabelProvider(provider);
			combo.setItems(provider.getKeys());
			if (list.isEmpty()) {
				// An empty set gets the default choice. With allowNullValue on and no default,
				// null itself is added and selected.
				if (isAllowNullValue() || defaultChoice != null) {
					list.add(defaultChoice);
					combo.select(defaultChoice);
				}
			} else {
				// The set is a HashSet, so if it holds several values (for example after switching
				// from IN), the one shown is whichever the iterator returns first.
				combo.select(list.iterator().next());
			}
			combo.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) {
					// The set is cleared first so that it holds at most the current selection.
					list.clear();
					Object selection = combo.getSelection();
					if (isAllowNullValue() || selection != null) {
						list.add(selection);
					}
				}
			});
			return list;
		} else if (operatorIn(operator, CriteriaOperator.IN)) {
			final Set<Object> list = valueReference == null ? new HashSet<Object>() : (Set<Object>) valueReference;
			final Label label = new Label(parent, SWT.BORDER | SWT.LEFT);
			// The label shows the selected labels joined by " , ", or a prompt when nothing is
			// checked, and it is refreshed after every check change.
			label.setText(computeText(list));

			final CheckListPopupFeature<Object> feature = new CheckListPopupFeature<Object>(label) {

				@Override
				protected String getTextForItem(Object e) {
					return provider.get(e);
				}

				@Override
				protected List<Object> getItems() {
					return provider.getKeys();
				}

				@Override
				protected boolean getChecked(Object e) {
					return list.contains(e);
				}

				@Override
				public void checked(Object e, boolean checked) {
					if (checked) {
						list.add(e);
					} else {
						list.remove(e);
					}
					label.setText(computeText(list));
				}
			};
			label.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent e) {
					feature.openPopupWindow();
				}
			});
			return list;
		} else {
			// IS_NULL, and any other operator, needs no value, so toCriteria receives null and
			// falls back to the operator.
			return null;
		}
	}

	protected String computeText(Set<Object> list) {
		if (list.isEmpty()) {
			return "Cliquez ici pour ouvrir le dialogue de sélection";
		}
		JoinList joinList = new JoinList(" , ");
		for (Object e : list) {
			joinList.add(provider.get(e));
		}
		return joinList.toString();
	}

	public EasyLabelProvider<Object> getProvider() {
		return provider;
	}

	public void setProvider(EasyLabelProvider<Object> provider) {
		this.provider = provider;
	}

	public Object getDefaultChoice() {
		return defaultChoice;
	}

	public void setDefaultChoice(Object defaultChoice) {
		this.defaultChoice = defaultChoice;
	}

	@Override
	public ServerCriteria toCriteria(ICriteriaOperator operator, Object valueReference) {
		ServerCriteria sc = new ServerCriteria();
		sc.id = cid;
		if (valueReference != null) {
			Set<Object> list = (Set<Object>) valueReference;
			// The operator comes from how many values are selected, not from the operator passed
			// in. For example, {A} becomes EQ with value A, while {A,B} becomes IN with a new set
			// of both converted values.
			if (list.size() == 1) {
				sc.operator = Operator.EQ;
				sc.value = criteriaValueOf(list.iterator().next());
			} else {
				// An empty set also ends up here, which gives IN with an empty value set.
				sc.operator = Operator.IN;
				HashSet<Object> list2 = new HashSet<Object>();
				for (Object e : list) {
					list2.add(criteriaValueOf(e));
				}
				sc.value = list2;
			}
		} else {
			// A null reference means a no-value operator such as IS_NULL, so its server operator
			// is sent with a null value.
			sc.operator = ((CriteriaOperator) operator).getOperator();
			sc.value = null;
		}
		return sc;
	}

	protected Object criteriaValueOf(Object e) {
		return e;
	}

	@Override
	public Map<String, String> valueToXml(ICriteriaOperator operator, Object valueReference) {
		Collection<Object> c = (Collection<Object>) valueReference;
		HashMap<String, String> map = new LinkedHashMap<String, String>();
		if (c != null) {
			int i = 0;
			for (Object e : c) {
				// Keys run e0, e1, ... in the set's iteration order. The LinkedHashMap keeps that
				// order, and a null reference yields an empty map.
				map.put("e" + String.valueOf(i++), xmlValueOf(e));
			}
			return map;
		} else {
			return map;
		}
	}

	protected String xmlValueOf(Object e) {
		return String.valueOf(e);
	}

	@Override
	public Collection<Object> xmlToValue(Map<String, String> map) {
		// Keys are ignored and only values are converted.
		Set<Object> set = new HashSet<Object>();
		Collection<String> values = map.values();
		for (String s : values) {
			set.add(objectValueOf(s));
		}
		// retainAll drops every value not among the provider keys, including nulls returned by
		// objectValueOf, so stale entries disappear silently.
		set.retainAll(provider.getKeys());
		return set;
	}

	protected Object objectValueOf(String xmlValue) {
		return xmlValue;
	}

	public boolean isAllowNullValue() {
		return allowNullValue;
	}

	public void setAllowNullValue(boolean allowNullValue) {
		this.allowNullValue = allowNullValue;
	}
}

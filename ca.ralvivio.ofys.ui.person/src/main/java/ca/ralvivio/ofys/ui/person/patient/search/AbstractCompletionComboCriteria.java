/*
 * Fills a choice criterion from a server-side completion list named by a type string. The
 * constructor starts findAll with a callback, and only when the response object is a Collection
 * does the callback build the provider. Until then the provider is null. Items are compared and
 * sent to the server by their id, and the XML map also records the type so that a saved value can
 * only be loaded back into a criterion of the same type.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import apple.finder.search.ui.ICriteriaOperator;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.CompletionComboAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.ICallback;
import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.controls.EasyLabelProvider;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractCompletionComboCriteria extends AbstractChoiceCriteria {

	private static final Logger logger = Logger.getLogger(AbstractCompletionComboCriteria.class.getName());

	private String competionType;

	public AbstractCompletionComboCriteria(CID cid, String competionType) {
		super(cid);
		this.competionType = competionType;
		// This runs during construction, so a subclass override of fill(String) runs before the
		// subclass's own fields are initialized.
		fill(competionType);
	}

	protected void fill(String completionType) {
		try {
			ICallback callback = new Callback() {
				@Override
				public void responseReceived(ReturnObject response) {
					if (response != null) {
						if (response.getObj() instanceof Collection) {
							fill((Collection<? extends ICompletionComboItem>) response.getObj());
						}
					}
				}
			};
			CompletionComboAccessorClient.getInstance().findAll(Application.get().getGlobalInstances().getSession(), callback, completionType);
		} catch (CannotConnectToServerException e) {
			// A failed connection is only printed, so the criterion stays without a provider.
			e.printStackTrace();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to load completion type for type " + completionType, e);
		}
	}

	final protected void fill(Collection<? extends ICompletionComboItem> list) {
		// Only active items are kept. They are sorted by text with StringUtils.compareAscii, and
		// that order becomes the display order.
		List<ICompletionComboItem> list2 = new ArrayList<ICompletionComboItem>(list.size());
		for (ICompletionComboItem e : list) {
			if (e.isActive()) {
				list2.add(e);
			}
		}

		Collections.sort(list2, new Comparator<ICompletionComboItem>() {

			@Override
			public int compare(ICompletionComboItem o1, ICompletionComboItem o2) {
				return StringUtils.compareAscii(o1.getText(), o2.getText());
			}
		});

		EasyLabelProvider<Object> provider = new EasyLabelProvider<Object>();
		for (ICompletionComboItem e : list2) {
			provider.add(e, e.getText());
		}
		// The previous provider is replaced as a whole, not merged.
		setProvider(provider);
	}

	@Override
	public Map<String, String> valueToXml(ICriteriaOperator operator, Object valueReference) {
		Map<String, String> map = super.valueToXml(operator, valueReference);
		// The "type" entry sits beside the e0, e1, ... entries written by the parent.
		map.put("type", competionType);
		return map;
	}

	@Override
	public Collection<Object> xmlToValue(Map<String, String> map) {
		// remove changes the caller's map, so the parent never sees "type" as a value. A missing
		// type gives null and fails the check below.
		String stype = map.remove("type");
		if (competionType.equals(stype) == false) {
			throw new IllegalArgumentException("xml type is != criteria type. " + stype + " != " + competionType);
		}
		return super.xmlToValue(map);
	}

	@Override
	protected String xmlValueOf(Object e) {
		return ((ICompletionComboItem) e).getId().toString();
	}

	@Override
	protected Object objectValueOf(String xmlValue) {
		// parseInt throws on non-numeric text. An id missing from the current provider returns
		// null, which the parent's retainAll then removes.
		int id = Integer.parseInt(xmlValue);
		List<Object> list = getProvider().getKeys();
		for (Object e : list) {
			if (((ICompletionComboItem) e).getId().equals(id)) {
				return e;
			}
		}
		return null;
	}

	@Override
	protected Object criteriaValueOf(Object e) {
		// The server receives item ids, not item objects.
		return ((ICompletionComboItem) e).getId();
	}

}

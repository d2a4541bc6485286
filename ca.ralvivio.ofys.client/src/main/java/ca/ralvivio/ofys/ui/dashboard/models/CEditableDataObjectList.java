/*
 * A list of client models converted from data-layer objects. Each constructor reflectively creates
 * one conversionClass instance per source element through its no-argument constructor and fills it
 * with convertc, keeping the source order. The static x turns such a list back by calling convertx
 * on each element.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class CEditableDataObjectList<E extends CEditableDataObject> extends ArrayList<E>  {

	private static final long serialVersionUID = 1L;

	public CEditableDataObjectList() {
	}
	
	
	public <T extends EditableDataObject> CEditableDataObjectList(EditableDataObjectList<T> listObjects, Class<E> conversionClass) {
		// A null source gives an empty list; if instantiation fails, the loop stops and the list
		// keeps the elements converted so far.
		if (listObjects != null) {
			try {
				for (int i = 0; i < listObjects.size(); i++) {
					E conv = conversionClass.newInstance();
					conv.convertc(listObjects.get(i));
					add(conv);
				}
			} catch (InstantiationException e) {
				// fail silently...
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				// fail silently...
				e.printStackTrace();
			}
		}
	}

	public <T extends EditableDataObject> CEditableDataObjectList(List<T> listObjects, Class<E> conversionClass) {
		if (listObjects != null) {
			try {
				for (int i = 0; i < listObjects.size(); i++) {
					E conv = conversionClass.newInstance();
					conv.convertc(listObjects.get(i));
					add(conv);
				}
			} catch (InstantiationException e) {
				// fail silently...
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				// fail silently...
				e.printStackTrace();
			}
		}
	}

	public <T extends EditableDataObject> CEditableDataObjectList(Stream<T> listObjects, Class<E> conversionClass) {
		if (listObjects != null) {
			
			// Unlike the list constructors, this one rethrows instantiation failures as
			// RuntimeException, which ends construction; forEach consumes the stream.
			listObjects.forEach(e -> {
					E conv;
					try {
						conv = conversionClass.newInstance();
					} catch (InstantiationException e1) {
						throw new RuntimeException(e1);

					} catch (IllegalAccessException e1) {
						throw new RuntimeException(e1);
					}
					conv.convertc(e);
					add(conv);
			});
		}
	}
	
	public static <T extends EditableDataObject, E extends CEditableDataObject > EditableDataObjectList<T> x(List<E> list) {
		// A null input returns null, not an empty list; element i of the result is the convertx of
		// element i of the input.
		if (list == null) {
			return null;
		} else { 
			EditableDataObjectList<T> x = new EditableDataObjectList<>();
			for (int i = 0; i < list.size(); i++) {
				x.add((T) list.get(i).convertx());
			}
			return x;
		}
	}

}

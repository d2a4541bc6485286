/*
 * Builds typed lists of client objects from server-side lists, and xordered converts them back.
 * Each constructor creates one instance of the given class per source item and lets it fill itself
 * through convertc. The three constructors take an IEditableDataObjectList, a plain List or a
 * linked OrderedDataObjectList, and only the linked one numbers the order field. The target class
 * needs an accessible no-argument constructor. If instantiation fails, the list keeps the items
 * converted before the failure.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.OrderedDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.OrderedDataObjectList;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class COrderedDataObjectList<E extends COrderedDataObject> extends CEditableDataObjectList<E> {


    private static final long serialVersionUID = 1L;
	private final static Logger logger = Logger.getLogger(COrderedDataObjectList.class.getName());
    public COrderedDataObjectList() {
        super();
    }

    /**
     * A null source gives an empty list. Instantiation errors are logged at SEVERE instead of
     * being thrown.
     */
    public  <T extends EditableDataObject> COrderedDataObjectList(IEditableDataObjectList<T> chainedList, Class<E> conversionClass) {
        super();
        if(chainedList != null) {
        	try {
	            for (int i = 0; i < chainedList.size(); i++) {
	                E conv = conversionClass.newInstance();
	                conv.convertc(chainedList.get(i));
	                add(conv);
	            }
        	}
        	catch (InstantiationException e) {
        		logger.log(Level.SEVERE, "Could not instantiate object list",e);
        	} catch (IllegalAccessException e) {
        		logger.log(Level.SEVERE, "Violation of access",e);
        	}
        }
    }
    
    /**
     * Same conversion from a plain List, but errors are printed through printStackTrace instead of
     * the logger.
     */
    public  <T extends EditableDataObject> COrderedDataObjectList(List<T> chainedList, Class<E> conversionClass) {
        super();
        if(chainedList != null) {
        	try {
	            for (int i = 0; i < chainedList.size(); i++) {
	                E conv = conversionClass.newInstance();
	                conv.convertc(chainedList.get(i));
	                add(conv);
	            }
        	}
        	catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
        }
    }
    
    
    /**
     * Walks the chain from getFirst and numbers order from 0, so a chain A, B, C yields orders 0,
     * 1 and 2. chainedList must not be null, because it is dereferenced at once.
     */
    public <T extends OrderedDataObject> COrderedDataObjectList(OrderedDataObjectList<T> chainedList, Class<E> conversionClass) {
        super();
        OrderedDataObject object = chainedList.getFirst();
        int order = 0;
        if(object != null) {
            try {
                E conv = conversionClass.newInstance();
                conv.order = order;
                conv.convertc(object);
                add(conv);
                OrderedDataObject prevObject = object;
                while (object.getNext() != null) {
                	object = object.getNext();
                	// Stop on a self-referencing link to avoid looping forever
                	if(prevObject.equals(object)) {
                		 return;
                	}
                    conv = conversionClass.newInstance();
                    order++;
                    conv.order = order;
                    conv.convertc(object);
                    add(conv);
                    // Relinks the previous source object to the current one through setNextNoDirty
                    // before the walk moves on.
                    prevObject.setNextNoDirty(object);
                    prevObject = object;
                }
            }
            catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends OrderedDataObject,E extends COrderedDataObject> OrderedDataObjectList<T> xordered(List<E > list) {
        OrderedDataObjectList<T> xlist = new OrderedDataObjectList<>();
        if (list != null) {
            T o;
            for (int i = 0; i < list.size(); i++) {
                o = (T)list.get(i).convertx();
                xlist.addAsLast(o);
            }
        }
        return xlist;
    }
}

/*
 * Holds editable data objects in a ConcurrentList and offers lookups over them by equality, by
 * tag, by dirty flag, and by appointment date and professional. Crud2 reads it through size and
 * the iterator closure to choose what to save. Replacement first looks for an equal element and
 * then for one with the same tag, so a fresh copy of an object can take the place of its older
 * version at the same index.
 */
package ca.ralvivio.ofys.ui.appointment.editor.controller;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;
import ca.ralvivio.util1.ClosureA;
import ca.ralvivio.util1.ClosureAR;
import ca.ralvivio.util1.date.LocalDate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

public class XObjectContainer2 implements Serializable {

	private static final Logger logger = Logger.getLogger(XObjectContainer2.class.getName());
    
    private static final long serialVersionUID = 1L;

    /**
     * Every public method delegates to this list.
     */
    private final ConcurrentList<IMinimalEditableDataObject> list;

    public XObjectContainer2() {
        list = new ConcurrentList<IMinimalEditableDataObject>(new ArrayList<IMinimalEditableDataObject>());
    }
    
 
    /**
     * Returns false and changes nothing when no equal or same-tag element exists. With a null
     * argument, the entry found for null is removed instead of replaced. Otherwise the new object
     * takes the old one's index, and both are logged by class, id, tag and identity hash.
     */
    public boolean replace(IMinimalEditableDataObject e) {
    	boolean replaced = false;
    	
        int index = this.indexOfByTag(e);
        if (index == -1) {
            logger.info("object NOT replaced in clones " + e);
        	replaced = false; 
        }
        else {
            if (e == null) {
                this.list.remove(index);
                logger.info("object removed from clones " + e);
            }
            else {
                IMinimalEditableDataObject old = this.list.set(index, e);
                logger.info("object " + old.getClass().getName() + " replaced by " + e.getClass().getName() + " in clones ");
                logger.info("object with id " + old.getId() + " replaced by " + e.getId() + " in clones ");
                logger.info("object with tag " + old.getTag() + " replaced by " + e.getTag() + " in clones ");
                logger.info("object with systemid " + System.identityHashCode(old) + " replaced by " + System.identityHashCode(e) + " in clones ");
            }
            replaced = true; 
        }
        
         return replaced; 
    }

    protected void logInfo( String logInfo ) {
        XObjectContainer2.logger.info(logInfo);
    }

    /**
     * Tries indexOf first, so an equal element wins over a same-tag one. The fallback scans from
     * index 0 and returns the first match, or -1 when nothing matches; for null it looks for a
     * null entry.
     */
    private int indexOfByTag(IMinimalEditableDataObject o) {
		int index = indexOf(o);
		if (index != -1 ) {
			return index;
		}
		else if (o == null) {
			for (int i = 0; i < this.list.size(); i++) {
				if (this.list.get(i) == null) {
					return i;
				}
			}
		}
		else {
			for (int i = 0; i < this.list.size(); i++) {
				if (o.equalsByTag(this.list.get(i) )) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * A null argument always gives false.
	 */
	public boolean contains(IMinimalEditableDataObject e) {
        boolean containsObject = false;
        if (e != null) {
            if (this.list.contains(e)) {
                containsObject = true; 
            }
        }
        return containsObject;
    }
    
    public void add(IMinimalEditableDataObject e) {
        if (e != null) {
            this.list.add(e);
        }
    }

    /**
     * A null argument is ignored.
     */
    public void remove(IMinimalEditableDataObject e) {
        if (e != null) {
            this.list.remove(e);
        }
    }

    public void removeAll(Collection<IMinimalEditableDataObject> c) {
        if (c != null) {
            this.list.removeAll(c);
        }
    }

    /**
     * Null entries are skipped both here and in findNotDirtyObjects, so the two result sizes can
     * add up to less than size().
     */
    public List<IMinimalEditableDataObject> findDirtyObjects() {
        final List<IMinimalEditableDataObject> dirt = new ArrayList<>();
        
        this.list.iterator( new ClosureA<IMinimalEditableDataObject>() {
			@Override
			public void execute(IMinimalEditableDataObject object) {
				if (object != null && object.isDirty()) {
					dirt.add(object);
				}
			}
		});
        
        return dirt;
    }
    
    public List<IMinimalEditableDataObject> findNotDirtyObjects() {
        final List<IMinimalEditableDataObject> notDirty = new ArrayList<>();
        
        this.list.iterator( new ClosureA<IMinimalEditableDataObject>() {
			@Override
			public void execute(IMinimalEditableDataObject object) {
				if (object != null && !object.isDirty()) {
					notDirty.add(object);
				}
			}
		});
        
        return notDirty;
    }

    /**
     * True when find yields an element for the dirty predicate, meaning at least one non-null
     * dirty object is held.
     */
    public boolean isDirty() {
    	IMinimalEditableDataObject firstDirtyObject = this.list.find(new ClosureAR <IMinimalEditableDataObject, Boolean>() {
			@Override
			public Boolean execute(IMinimalEditableDataObject object) {
				if (object != null && object.isDirty()) {
					return true;
				}
				else {
					return false;
				}
			}
    	});
   
    	if (firstDirtyObject != null) {
    		return true;
    	}
    	else {
    		return false;
    	}
    }
 
    public boolean isEmpty() {
        return this.list.isEmpty();
    }

    public String toString() {
        return this.list.toString();
    }

    public void iterator( ClosureA<IMinimalEditableDataObject> c) {
        this.list.iterator(c);
     }

    public IMinimalEditableDataObject find(ClosureAR<IMinimalEditableDataObject, Boolean> c) {
        return this.list.find(c);
    }
 
    public int size() {
        return this.list.size();
    }

    public int indexOf(Object o) {
        return this.list.indexOf(o);
    }

    public IMinimalEditableDataObject get(int index) {
        return this.list.get(index);
    }

    public void clear() {
        this.list.clear();
    }

    public IMinimalEditableDataObject remove(int index) {
        return this.list.remove(index);
    }

    /**
     * Returns the first XAppointmentDate found whose date and professional both equal the
     * arguments. It returns null when none matches or when either argument is null.
     */
    public XAppointmentDate findAppointmentDate(final LocalDate date, 
            final Integer professional) {
        XAppointmentDate appDate = null;
        if (date != null && professional != null) {
            IMinimalEditableDataObject findObject = this.list.find(new ClosureAR<IMinimalEditableDataObject, Boolean>() {
                public Boolean execute(IMinimalEditableDataObject e) {
                    if (e instanceof XAppointmentDate) {
                        XAppointmentDate xdate = (XAppointmentDate) e; 
                        if (date.equals(xdate.getDate())) {
                            if (professional.equals(xdate.getProfessional())) {
                                 return true;
                            }
                        }
                    }
                    return false;
                }});
            if (findObject != null) {
                appDate = (XAppointmentDate) findObject; 
            }
        }
        
        return appDate;
    }
}

package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Carries a list of Serializable values as an EditableDataObject. It has no id: getId always
 * returns null and setId ignores its argument.
 */
public final class XGenericContainer extends EditableDataObject {
   private static final long serialVersionUID = 1L;

   private List<Serializable> list = new ArrayList<Serializable>();

   /*
    * (non-Javadoc)
    * 
    * @see ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject#getId()
    */
   @Override
   public Integer getId() {
      return null;
   }

   /*
    * (non-Javadoc)
    * 
    * @see ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject#setId(java.lang.Integer)
    */
   @Override
   public void setId(Integer id) {
   }

   /**
    * @return The list of serializable objects
    */
   public List<Serializable> getList() {
      return list;
   }

   /**
    * @param list : The list of serializable object to set
    */
   public void setList(List<Serializable> list) {
      // The caller's list is stored as it is, so later changes by the caller show through. A null
      // list is accepted, and toString then prints "null".
      this.list = list;
   }

   @Override
   public String toString() {
      return String.format("XGenericContainer [list=%s]", this.list);
   }
}

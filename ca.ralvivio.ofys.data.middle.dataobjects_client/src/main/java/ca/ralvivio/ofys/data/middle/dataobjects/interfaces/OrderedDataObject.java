package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

/**
 * Items form a singly linked chain through isFirst and next. The NoDirty setters change the links
 * without marking the object modified; doNextMapping and addAsLast(e, false) rely on them.
 */
public abstract class OrderedDataObject extends EditableDataObject {
   private static final long serialVersionUID = 1L;

   /**
    * @return Indicate that the object is the first of the list
    */
   public abstract Boolean getIsFirst();

   /**
    * @return The next object in the list
    */
   public abstract OrderedDataObject getNext();

   /**
    * @return The id of the next object
    */
   public abstract Integer getIdNext();

   /**
    * Set if the object is the first of the list
    * 
    * @param b
    */
   public abstract void setIsFirst(Boolean b);

   /**
    * Set the next object
    * 
    * @param obj
    */
   public abstract void setNext(OrderedDataObject obj);

   /**
    * Set the next object (no dirty)
    * 
    * @param obj
    */
   public abstract void setNextNoDirty(OrderedDataObject obj);

   /**
    * Set if the object is the first of the list (no dirty)
    * 
    * @param b
    */
   public abstract void setIsFirstNoDirty(Boolean b);
}

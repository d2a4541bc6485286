package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

/**
 * A list of ordered data object
 * 
 * @param <E> : The type of the ordered dataobject
 */
public class OrderedDataObjectList<E extends OrderedDataObject> extends EditableDataObjectList<E> {
   private static final Logger logger = Logger.getLogger(OrderedDataObjectList.class.getName());
   private static final long serialVersionUID = 1716418658035727859L;

   /**
    * Do some mapping for the next index (similar to next id)
    * 
    * @param list : The list to mapp
    */
   public static <E extends OrderedDataObject> void doNextMapping(OrderedDataObjectList<E> list) {
      if (list != null && list.size() > 1) {
         // This snapshot keeps the original order. The links below are set from it after the list
         // itself has been sorted.
         ArrayList<E> list2 = new ArrayList<E>(list);
         Int2ObjectOpenHashMap<E> map = new Int2ObjectOpenHashMap<E>(list.size());
         for (E e : list2) {
            map.put(e.getId() == null ? -1 : e.getId(), e);
         }
         // The sort runs before the links are rebuilt, so the comparator sees the getNext values
         // that were present before the mapping.
         Collections.sort(list, firstComparator);
         for (E e : list2) {
            int idNext = e.getIdNext() == null ? -1 : e.getIdNext();
            // A null idNext, or an id with no matching item, leaves next as null. An item stored
            // under -1 is never picked as a next target.
            E next = idNext == -1 ? null : map.get(idNext);
            e.setNextNoDirty(next);
         }
      }
   }

   /**
    * The comparator to use to know the first index of the list
    */
   public static Comparator<? super OrderedDataObject> firstComparator = new Comparator<OrderedDataObject>() {
      @Override
      public int compare(OrderedDataObject o1, OrderedDataObject o2) {
         // getIsFirst is unboxed here, so it must not return null.
         int r1 = o1.getIsFirst() ? 0 : (o1.getNext() == null ? 2 : 1);
         int r2 = o2.getIsFirst() ? 0 : (o2.getNext() == null ? 2 : 1);
         return (Integer.compare(r1, r2));
      }
   };

   /**
    * Add a new next object without update order
    * 
    * @param item : The item to add
    */
   public void addAsLast(E item) {
      addAsLast(item, false);
   }

   /**
    * Add a new next object and updateOrder if necessary
    * 
    * @param e
    * @param updateOrder
    */
   public void addAsLast(E e, boolean updateOrder) {
      // Walks from the item marked first to the tail. If no item is marked first, e becomes the
      // first item. updateOrder chooses between the dirtying setters and the NoDirty setters.
      OrderedDataObject last = getFirst();
      if (last == null) {
         if (updateOrder) {
            e.setIsFirst(true);
         } else {
            e.setIsFirstNoDirty(true);
         }

         list.add(e);
      } else {
         while (last.getNext() != null) {
            OrderedDataObject prev = last;
            last = last.getNext();
            // An item whose next equals itself stops the walk, and e is then attached after that
            // item.
            if (prev.equals(last)) {
               logger.severe("should never pass here 'item is next item in an OrderedDataObjectList'." + " Class=" + last.getClass().getName() + ","
                  + " id=" + last.getId());
               break;
            }
         }
         if (updateOrder) {
            e.setIsFirst(false);
            last.setNext(e);
         } else {
            e.setIsFirstNoDirty(false);
            last.setNextNoDirty(e);
         }
         list.add(e);
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList#deepClone()
    */
   @Override
   public OrderedDataObjectList<E> deepClone() {
      // Copies only the items reachable from getFirst through next links. Each clone is linked to
      // the clone that follows it.
      OrderedDataObjectList<E> clone = new OrderedDataObjectList<E>();
      E item = this.getFirst();
      E nxt = null;
      clone.clear();
      while (item != null) {
         item = (E) item.clone();
         if (nxt != null) {
            ((OrderedDataObject) nxt).setNextNoDirty(item);
         }
         clone.add(item);
         nxt = item;
         // The walk continues through the clone's getNext, so it depends on clone() keeping the
         // next link.
         item = (E) item.getNext();

         if (nxt.equals(item)) {
            logger.severe("should never pass here 'item is next item in an OrderedDataObjectList'." + " Class=" + item.getClass().getName() + ","
               + " id=" + item.getId());
            break;
         }
      }
      return (clone);
   }

   /**
    * @return The first item of the list
    */
   public E getFirst() {
      // A linear scan returning the first item whose isFirst is TRUE. Null items and a null
      // isFirst are skipped, and the result is null when no item is marked.
      final List<E> lst = this.getList();
      E item = null;
      for (E obj : lst) {
         if (obj != null && Boolean.TRUE.equals(((OrderedDataObject) obj).getIsFirst())) {
            item = obj;
            break;
         }
      }
      return (item);
   }

   /*
    * (non-Javadoc)
    * 
    * @see ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList#clone()
    */
   @Override
   public OrderedDataObjectList<E> clone() {
      return (OrderedDataObjectList<E>) super.clone();
   }

   /**
    * @return The first item of the list (sorted)
    */
   public E getFirstSortedItem() {

      // No sorting happens here; this gives the same result as getFirst.
      return (this.getFirst());
   }

}

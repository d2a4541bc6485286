package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.status.MultiStatus;

import java.io.Serializable;

/**
 * Pairs a result object with a MultiStatus. The no-argument, text and Serializable constructors
 * always create a new MultiStatus, while the MultiStatus constructor and setStatus store the value
 * as given, null included.
 */
public final class ReturnObject implements Serializable {
   private static final long serialVersionUID = 1L;

   private MultiStatus status;
   private Object obj;

   /**
    * Create an empty return object
    */
   public ReturnObject() {
      status = new MultiStatus();
   }

   /**
    * Create a return object with a status message
    * 
    * @param text
    */
   public ReturnObject(String text) {
      status = new MultiStatus();
      status.setMessage(text);
   }

   /**
    * Build a return object with a status
    * 
    * @param status
    */
   public ReturnObject(MultiStatus status) {
      this.status = status;
   }

   /**
    * Build a return object containing serializable object
    * 
    * @param obj
    */
   public ReturnObject(Serializable obj) {
      // Calling this() first makes sure the status exists before the object is stored.
      this();
      this.obj = obj;
   }

   /**
    * @return : The status of the return object
    */
   public MultiStatus getStatus() {
      return status;
   }

   /**
    * Set the status on a return object
    * 
    * @param status
    */
   public void setStatus(MultiStatus status) {
      this.status = status;
   }

   /**
    * @return The object contained within the return object
    */
   public Object getObj() {
      return obj;
   }

   /**
    * Set an object on a return object
    * 
    * @param obj
    */
   public void setObj(Object obj) {
      this.obj = obj;
   }

   @Override
   public String toString() {
      // String.valueOf prints "null" for a missing status or object instead of throwing.
      return String.format("Returnobject [status=%s, object= %s]", String.valueOf(status), String.valueOf(getObj()));
   }
}

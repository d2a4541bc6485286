/*
 * Data object for a measurement holding an id and a display string, with an empty initialize.
 * toString yields the string, and clone copies both fields into a new instance. Equality and
 * hashing rest on the id: with an id, they use the hash of "XMeasurement" followed by the id's
 * hash; without one, they use Object identity.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;

public class XBaseMeasurement implements IDataObject
{

   /*
   **=====================================================---------------------
   ** Constant & Constant based expression
   **=====================================================---------------------
   */
   private static final long serialVersionUID = -7447612488407154334L;
   
   /*
   **=====================================================---------------------
   ** Static Variables
   **=====================================================---------------------
   */


   /*
   **=====================================================---------------------
   ** Member Variables
   **=====================================================---------------------
   */
   public Integer       id;
   /**
    * String returned by toString; not used in equals or hashCode.
    */
   public String        str ;

   /*
   **=====================================================---------------------
   ** Static Methods
   **=====================================================---------------------
   */

   /*
   **=====================================================---------------------
   ** Constructors
   **=====================================================---------------------
   */

   /*
   **=====================================================---------------------
   ** Class Definition Specific Implementation
   **=====================================================---------------------
   */
   /**
    * 
    * @see ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject#initialize()
    */
   public void initialize()
   {
    // Nothing
   }

   public Integer getId() 
   {
      return( this.id );
   }

   public void setId(Integer id) 
   {
      // Changing the id changes the hash, so the id must stay fixed while the object is inside a
      // hash-based collection.
      this.id = id ;
   }

   public String toString()
   {
      return( this.str );
   }


   public Object clone() 
   {
      // Creates the copy with new and two field assignments rather than Object.clone.
      XBaseMeasurement rc = new XBaseMeasurement();

      rc.id             = this.id ;
      rc.str            = this.str ;
               
      return( rc );
   }

   

   
   public boolean equals(Object o) 
   {
       boolean bResult = false ;

       if( o instanceof XBaseMeasurement ) 
       {
          if( getId() == null )
          {
             // No id: Object.equals, so reference identity only.
             bResult = super.equals(o);
          }
          else
          {
             bResult = ( hashCode() == o.hashCode() );
          }
       }

       return( bResult );
   }

   public int hashCode() 
   {
      int         iReturn = 0 ;

      if ( getId() == null ) 
      {
         iReturn =super.hashCode();
      }
      else
      {
         // Id 14 gives the hash of "XMeasurement14"; measurements sharing that id compare equal.
         iReturn=(("XMeasurement" + getId().hashCode()).hashCode());
      }

      return( iReturn );
   }




}

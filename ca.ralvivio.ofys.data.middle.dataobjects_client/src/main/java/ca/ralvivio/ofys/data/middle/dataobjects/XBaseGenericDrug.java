/*
 * Data object for a generic drug that holds an id, a display string, a drug type code, a name and
 * a search name, and acts as a search text object whose search text is the name. initialize
 * replaces the nulls with type 0 and empty strings, and clone copies all five fields into a new
 * instance. Equality and hashing key on the id through the hash of "XGenericDrug" plus the id's
 * hash, falling back to Object identity when the id is null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ISearchTextObject;

public class XBaseGenericDrug implements IDataObject,
                                         ISearchTextObject 
{

   /*
   **=====================================================---------------------
   ** Constant & Constant based expression
   **=====================================================---------------------
   */
   private static final long serialVersionUID = 3864118291957993827L;
   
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
    * Returned by toString; the name field is a separate value.
    */
   public String        str ;
   /**
    * Drug type code, 0 after initialize; equals and hashCode ignore it.
    */
   public Integer       drugType;
   public String        name ;
   /**
    * Kept apart from name; getSearchText does not read it.
    */
   public String        searchName ;
   
   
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
      this.drugType = new Integer( 0 );
      this.str      = "" ;
      this.name     = "";
      // Until initialize runs these fields hold null by default; afterwards none of the three
      // strings is null.
      this.searchName= "";
   }

   public Integer getId() 
   {
      return( this.id );
   }

   public void setId(Integer id) 
   {
      this.id = id ;
   }

   public String toString()
   {
      return( this.str );
   }

   
   public Object clone() 
   {
      XBaseGenericDrug rc = new XBaseGenericDrug();

      rc.id          = this.id ;
      rc.str         = this.str ;
      rc.drugType    = this.drugType;
      rc.name        = this.name; 
      // Every field is an Integer or a String, both immutable, so later setter calls on the
      // original do not reach the copy.
      rc.searchName  = this.searchName; 
               
      return( rc );
   }

   
   public void setDrugType(Integer drugType)
   {
      this.drugType = drugType ;
   }
   

   public Integer getDrugType()
   {
      return( this.drugType ) ;
   }

   
   
   public String getSearchText()
   {
      // Search text is the name, not searchName, so setSearchName has no effect on it.
      return( this.getName() );
   }

   public boolean equals(Object o) 
   {
       boolean bResult = false ;

      if( o instanceof XBaseGenericDrug ) 
      {
          if( getId() == null )
          {
            bResult = super.equals(o);
          }
          else
          {
           // With an id, equal hashes mean equal: id 9 on both sides gives the hash of
           // "XGenericDrug9" for each, even if the names differ.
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
         // The prefix separates drug hashes from those of other data types that have the same id.
         iReturn= ( ("XGenericDrug" + getId().hashCode()).hashCode() );
      }

      return( iReturn );
   }

   public String getName()
   {
      return( this.name ) ;
   }


   public String getSearchName()
   {
      return (this.searchName ) ;
   }

   public void setName(String name )
   {
      this.name = name;
   }



   public void setSearchName(String searchName)
   {
      this.searchName = searchName ;
   }

}

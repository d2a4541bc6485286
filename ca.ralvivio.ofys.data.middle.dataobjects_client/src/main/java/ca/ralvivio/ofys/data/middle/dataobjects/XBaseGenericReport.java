/*
 * Final data object for a generic report holding an id, a text and an image decorator. The text
 * doubles as the name, because toString, getName and setText all use the same field. initialize
 * installs XImageDecorator.NULL_DECORATORS, so getDecorators returns null until initialize or
 * setDecorators runs. clone starts from Object.clone and leaves the copy sharing the original's
 * decorator object. Equality and hashing key on the id, falling back to Object identity when it is
 * null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;

public final class XBaseGenericReport implements IDataObject
{
   /*
   **=====================================================---------------------
   ** Constant & Constant based expression
   **=====================================================---------------------
   */
   private static final long serialVersionUID = 1L;
   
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
    * Single text field serving as toString, getName and the target of setText.
    */
   public String        str ;
   /**
    * Null until initialize or setDecorators assigns it.
    */
   private XImageDecorator decorators ;

   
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
      // Installs the shared NULL_DECORATORS instance in place of null.
      this.decorators= XImageDecorator.NULL_DECORATORS ;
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

 
   public XBaseGenericReport clone() 
   {
      XBaseGenericReport rc = null; 

      try 
      {
         // A CloneNotSupportedException from Object.clone is rethrown as an InternalError, so
         // callers never handle a checked exception.
         rc = (XBaseGenericReport)super.clone();
         rc.id                = this.id ;
         rc.str               = this.str ;
         // Both objects refer to the same decorator instance; setDecorators on either replaces
         // only its own reference.
         rc.decorators        = this.decorators;

      }
      catch(CloneNotSupportedException e)
      {
         // This HAS not to Happen 
         throw( new InternalError(e.getMessage( )) );
      }

     
               
      return( rc );
   }

   public void setText( String value ) 
   {
      // Sets the value that getName and toString both return.
      this.str = value ;
   }

   public String getName() 
   {
      return( this.str ) ;
   }


   public boolean equals(Object o) 
   {
       boolean bResult = false ;

      if( o instanceof XBaseGenericReport ) 
      {
          if( getId() == null )
          {
            bResult = super.equals(o);
          }
          else
          {
           // With an id, id 4 on both objects gives the hash of "XGenericReport4" and so equality.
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
         iReturn = super.hashCode();
      }
      else
      {
         iReturn = ( ("XGenericReport" + getId().hashCode()).hashCode() );
      }

      return( iReturn );
   }

   public XImageDecorator getDecorators()
   {
      return( this.decorators ) ;
   }

   public void setDecorators( XImageDecorator decorators )
   {
      this.decorators = decorators ; 
   }

   
}

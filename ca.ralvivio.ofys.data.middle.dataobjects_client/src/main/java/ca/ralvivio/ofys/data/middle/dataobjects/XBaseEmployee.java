/*
 * Employee data object built on the person base class and offered as a completion combo item. Its
 * display text is the person name, and its type name is its own runtime class name. Equality and
 * hashing key on the id when one is set, using the hash of a fixed prefix followed by the id's
 * hash, and defer to the person base class when the id is null. Cloning starts from the base class
 * clone, then sets the id, runs copyTo and replaces the decorators, in that order.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.employee.XEmployeeType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;

public final class XBaseEmployee extends XBasePerson 
                             implements   ICompletionComboItem 
{

   /*
   **=====================================================---------------------
   ** Constant & Constant based expressions
   **=====================================================---------------------
   */

   private static final long serialVersionUID = -6951175048817625097L;

   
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
   public XEmployeeType                 employeeType ;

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
   public XBaseEmployee() 
   {
      super();
      // Seeds a new employee's text from the message bundle key NOUVEL_EMPLOYE; getText in this
      // class returns getName instead.
      setText(Messages.getString("NOUVEL_EMPLOYE")) ;
   }

   
   
   public XBaseEmployee(XEmployee emp) 
   {
      super(emp);
      // The id is taken from emp, so two instances built from employees with the same non-null id
      // hash alike and compare equal.
      this.id    = emp.getId() ;
   }

   /*
   **=====================================================---------------------
   ** Class Definition Specific Implementation
   **=====================================================---------------------
   */


   public boolean equals(Object object) 
   {
       boolean bResult = false ;

       if( object instanceof XBaseEmployee ) 
       {
          if ( getId() == null ) 
          {
             bResult = super.equals(object);
          }
          else 
          {
             // With an id, equality means equal hash codes: two employees with id 7 both hash the
             // string "XEmployee7" and are equal whatever their other fields hold.
             bResult = ( hashCode() == object.hashCode() );
          }
       }

       return( bResult );
   }

   
   public XBaseEmployee clone() 
   {
      XBaseEmployee emp = (XBaseEmployee)super.clone();
      emp.id                     = this.id                ;
      
      // copyTo must run before the decorator line below, since it shares the decorators and would
      // otherwise leave the copy sharing them.
      this.copyTo(emp) ;
      // copyTo shares the decorators, so the copy gets its own.
      emp.decorators = this.decorators == null ? null : this.decorators.clone();

      return( emp );
   }


   // ----------------------------------------------------------------------------
   /**
    * hashcode redefined
    * @see java.lang.Object#hashCode()
    * @return the hash code
    */
   public int hashCode() 
   {
      int         iReturn = 0 ;

      if ( getId() == null ) 
      {
         iReturn = super.hashCode();
      }
      else
      {
         // For id 7, Integer.hashCode gives 7, so the result is the hash of "XEmployee7"; the
         // prefix means the same id in another data type hashes a different string.
         iReturn = (("XEmployee" + getId().hashCode() ).hashCode());
      }

      return( iReturn );
   }

   public String getType()
   {
       // The class is final, so this is always the fully qualified name of XBaseEmployee.
       return this.getClass().getName();
   }

   public XEmployeeType getEmployeeType()
   {
       return employeeType;
   }




   public void setEmployeeType(XEmployeeType popEmployeeType)
   {
       employeeType = popEmployeeType;
   }


   public String getText()
   {
       return( this.getName() ) ;
   }

   public boolean isActive()
   {
           // Boolean.TRUE.equals treats a null deleted flag as not deleted, so only an explicit
           // TRUE makes the employee inactive.
           return !Boolean.TRUE.equals(getIsDeleted());
   }

}

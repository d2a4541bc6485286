/*
 * Links a patient to a parent patient with a kinship code, as an editable data object. Setters
 * assign and then mark the object updated. isDirty also reports changes inside either linked
 * patient, so editing a patient makes its XParent dirty too. Identity follows the id once it is
 * set, and clone calls clone on both patients instead of sharing them.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

public class XParent
        extends EditableDataObject
{	private static final long serialVersionUID = 1L;

        public Integer id;
        public Integer kinship;
        public XPatient patient;
        public XPatient patientParent;

        
        @Override
		public void initialize()
        {	this.setNew(  );
        }

        
        /**
         * Null patients are skipped, so a link with no patients is dirty only through its own
         * state.
         */
        public boolean isDirty()
        {
        	boolean dirty = super.isDirty() || ( this.patient != null && this.patient.isDirty() ) || ( this.patientParent != null && this.patientParent.isDirty() );
        	
        	
        	return dirty;
        }
        
        
        @Override
		public Integer getId()
        {	return this.id;
        }

        
        @Override
		public void setId( final Integer id )
        {	this.id = id;
        	this.setUpdated(  );
        }

        
        public Integer getKinship()
        {	return this.kinship;
        }

        
        public void setKinship( final Integer kinship )
        {	this.kinship = kinship;
        	this.setUpdated(  );
        }

        
        public XPatient getPatient()
        {	return this.patient;
        }

        
        public void setPatient( final XPatient patient )
        {	this.patient = patient;
        	this.setUpdated(  );
        }

        
        public XPatient getPatientParent()
        {	return this.patientParent;
        }

        
        public void setPatientParent( final XPatient patientParent )
        {	this.patientParent = patientParent;
        	this.setUpdated(  );
        }

        
        @Override
        public boolean equals (Object obj)
        {	boolean equals = false;
        
            if (obj instanceof XParent)
            {   if (this.getId () == null)
                {   equals = super.equals (obj);
                }
                else
                {   equals = this.hashCode () == obj.hashCode ();
                }
            }
            
            return equals;
        }
        
        /**
         * Without an id the superclass hash is used; with id 7 the string "XParent7" is hashed,
         * and equals relies on that value to compare two instances.
         */
        @Override
        public int hashCode ()
        {   int hashCode = 0;

            if (this.getId () == null)
            {   hashCode = super.hashCode ();
            }
            else
            {   hashCode = ("XParent" + this.getId ().hashCode ()).hashCode ();
            }

            
            
            return hashCode;
        }

        
        
        @Override
        public String toString ()
        {   return super.toString (  );
        }

        
        
        /**
         * id and kinship are Integers and are copied by reference; each non-null patient is
         * replaced with the result of its own clone call instead of the shared reference.
         */
        @Override
        public XParent clone()
        {	XParent c = (XParent) super.clone();
        	
        	c.id = this.id;
            c.kinship = this.kinship;
            if(this.patient != null)
            {	c.patient = this.patient.clone();
            }
            if(this.patientParent != null)
            {	c.patientParent = this.patientParent.clone();
            }
        	
        	return c;
        }
}

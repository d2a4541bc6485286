/*
 * Checks a physical examination before it is saved. An empty note adds a localized message and
 * makes validForSave return false; delete and edit always pass. The error buffer is rebuilt on
 * each save check and gets a section heading in front when a message was added. getError therefore
 * returns the result of the latest check, or an empty string before any check.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.prevalidator;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XPhysicalExamination;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;

public class PhysicalExaminationPreValidator implements IPreValidator
	{
	
	private StringBuffer error = new StringBuffer();

    public boolean validForDelete(EditableDataObject dataObject,
            EditableDataObject editorInput)
        {        
        return true;
        }
    
    public boolean validForEdition(EditableDataObject dataObject,
            EditableDataObject editorInput)
        {
        return true;
        }
    
    public boolean validForSave(EditableDataObject dataObject,
            EditableDataObject editorInput)
        {
    	boolean rep = true;
    	XPhysicalExamination physicalExamination = (XPhysicalExamination) dataObject;
		error = new StringBuffer();
        
    	// Expects a non-null note. Only a zero-length note counts as missing, so a note made only
    	// of spaces passes.
    	if (physicalExamination.getNote().length() == 0)
    		{
    		error = error.append(Messages.getString("ENTREZ_LA_NOTE")).append("\r\n");
    		rep = false;
    		}

    	if (error.length() > 0)
    		{
    		error = error.insert(0, Messages.getString("EXAMINATION_EXAMEN_PHYSIQUE") + "\r\n");
    		}
        return rep;        
        }

	public String getError()
		{
		return (error == null ? "" : error.toString());
		}	

	}

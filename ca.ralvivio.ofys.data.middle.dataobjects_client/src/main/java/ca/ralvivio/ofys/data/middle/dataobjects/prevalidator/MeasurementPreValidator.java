/*
 * Checks a measurement before it is saved. A weight, height or waist value that is present and
 * below zero adds one localized message line, and makes validForSave return false; delete and edit
 * always pass. validForSave rebuilds the message builder on every call, so getError reports only
 * the latest save check. A section heading is put in front of the messages when at least one was
 * added.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.prevalidator;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XMeasurement;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;

public class MeasurementPreValidator implements IPreValidator
	{
	
	private StringBuilder error = new StringBuilder();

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
		XMeasurement measurement = (XMeasurement) dataObject;
		// A fresh builder keeps messages from an earlier save attempt from piling up.
		error = new StringBuilder();
        
    	// A null value means nothing was entered and passes. The test uses intValue(), so a value
    	// fails only when its integer part is below zero.
    	if ((measurement.getWeight() != null) && (measurement.getWeight().intValue() < 0))
        	{
        	error = error.append(Messages.getString("ENTREZ_POIDS")).append("\r\n");
            rep = false;
        	}
    	if ((measurement.getHeight() != null) && (measurement.getHeight().intValue() < 0))
    		{
            error = error.append(Messages.getString("ENTREZ_TAILLE")).append("\r\n");
            rep = false;
    		}
    	if ((measurement.getWaistMeasurement() != null) && (measurement.getWaistMeasurement().intValue() < 0))
    		{
            error = error.append(Messages.getString("ENTREZ_TOUR_TAILLE")).append("\r\n");
            rep = false;
    		}
    	
    	if (error.length() > 0)
    		{
    		// The heading goes in once, after all three checks, so a failing weight and height
    		// read: heading, weight line, height line.
    		error = error.insert(0, Messages.getString("EXAMINATION_MENSURATION") + "\r\n");
    		}
    	
        return rep;
        }

	public String getError()
		{
		return (error == null ? "" : error.toString());
		}
	

	}

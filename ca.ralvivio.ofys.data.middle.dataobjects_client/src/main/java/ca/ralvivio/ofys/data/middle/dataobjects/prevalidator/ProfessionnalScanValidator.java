/*
 * Checks a professional's patient image before it is saved. It fails when no professional is set,
 * and adds a localized message under a section heading; delete and edit always pass. The error
 * builder starts out null and is created by validForSave. Until the first save check getError
 * returns an empty string, and afterwards it reports only that latest check.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.prevalidator;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnal;

public class ProfessionnalScanValidator implements IPreValidator
    {
    
    /**
     * Null until the first validForSave call; getError turns that case into an empty string.
     */
    private StringBuilder error;

    @Override
    public boolean validForDelete(EditableDataObject dataObject, EditableDataObject editorInput)
        {
        return true;
        }

    @Override
    public boolean validForEdition(EditableDataObject dataObject, EditableDataObject editorInput)
        {
        return true;
        }

    @Override
    public boolean validForSave(EditableDataObject dataObject, EditableDataObject editorInput)
        {
        boolean valide = true;
        error = new StringBuilder();

        XPatientImageProfessionnal imageProfessionnal = (XPatientImageProfessionnal) dataObject;
        if (imageProfessionnal.getProfessionnal() == null)
            {
            error.append(Messages.getString("ENTREZ_UN_PROFESSIONNEL")).append("\r\n");
            valide = false;
            }
        // Keyed on the flag rather than on the builder's length. The result is the same, because
        // the only failing case also appends a message.
        if ( ! valide )
            {
            error.insert(0, Messages.getString("SECTION_AUTRES_PROFESSIONNEL") + "\r\n");
            }
        return valide;
        }

    @Override
    public String getError()
        {
        return error == null ? "" : error.toString();
        }
    }

/*
 * Lists an image's assigned professionals, edits the selected one and validates adds and deletes.
 * fillProfessionnalList sets the table's list, showDataObject loads a selected entry into the
 * panel, and initializeNewDataObject builds blank entries. The control returns itself as its
 * pre-validator, so validForSave and validForDelete store any refusal text in errorMsg, which
 * getError then returns. The status checkboxes become editable only when the shown entry belongs
 * to the session professional.
 */
package ca.ralvivio.ofys.ui.scan;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnalStatus;
import ca.ralvivio.ofys.ui.controls.IBaseEditor;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.util.MiscUtil;

import java.util.Calendar;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ProfessionnalControl extends BaseProfessionnalControl implements IPreValidator
{
    private static final String MSG_ERR_NO_PROF = Messages.getString("ProfessionnalControl.MSG_ERR_NO_PROF");

    /**
     * Prefix and suffix that wrap the professional's name when the same professional would be
     * listed twice.
     */
    private static final String MSG_ERR_NO_ADD_P1 = Messages.getString("ProfessionnalControl.MSG_ERR_NO_ADD_P1");

    private static final String MSG_ERR_NO_ADD_P2 = Messages.getString("ProfessionnalControl.MSG_ERR_NO_ADD_P2");

    private static final String MSG_ERR_NO_DELETE_DEFAULT = Messages.getString("ProfessionnalControl.MSG_ERR_NO_DELETE_DEFAUL");

    private static final String MSG_ERR_NO_DELETE = Messages.getString("ProfessionnalControl.MSG_ERR_NO_DELETE"); //$NON-NLS-1$

    private static final String SECTION_AUTRES_PROFESSIONNEL = Messages.getString("ProfessionnalControl.SECTION_AUTRES_PROFESSIONNEL"); //$NON-NLS-1$

    /**
     * Constructor for ProfessionnalControl.
     * @param parent
     * @param parentEditor
     * @param toolkit
     * @param isEditionFormat
     */
    public ProfessionnalControl(Composite parent, IBaseEditor parentEditor, FormToolkit toolkit, boolean isEditionFormat)
    {
        super(parent, parentEditor, toolkit, isEditionFormat);
    }

    @Override
    public void fillProfessionnalList(XPatientImage image)
    {
        // currentImage is updated even when the image is null. A null image gets a new empty
        // editable list so the table shows nothing; otherwise the image's own professional list is
        // displayed.
        currentImage = image;
        if (image == null)
        {
            setStatusList((IEditableDataObjectList) new EditableDataObjectList());
        }
        else
        {
            // on prend la liste de XPatientImageProfessionnal.

            setStatusList(image.getProfessionnals());
        }
    }

    /**
     * @see ca.ralvivio.ofys.ui.controls.ListTable#setFirstFocus()
     */
    public void setFirstFocus()
    {
        // Focus goes first to the professional search field.
        txtTreatingProfessionnal.setFocus();
    }

    /**
     * @see ca.ralvivio.ofys.ui.controls.BaseSectionSwitchTable#showDataObject(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject)
     */
    @Override
    protected void showDataObject(XPatientImageProfessionnal selection)
    {
        // The selection is dereferenced right away, so it must not be null. The search field is
        // set by id so that it shows the assigned professional.
        currentImageProfessionnal = selection;
        txtTreatingProfessionnal.setDataObjectId(selection.getProfessionnal());

        // Le traitant.

        chkToResolve.setSelection(selection.getStatus().contains(XPatientImageProfessionnalStatus.TO_RESOLVE));
        // Both checkboxes first show the entry's status and are disabled. They become editable
        // below only when the entry's professional id equals the session professional's id. For
        // example, session id 7 with entry professional 7 enables them, while an entry with no
        // professional or another id leaves them read-only.
        chkToResolve.setEnabled(false);

        chkOpenWithFile.setSelection(selection.getStatus().contains(XPatientImageProfessionnalStatus.OPEN_WITH_FILE));
        chkOpenWithFile.setEnabled(false);

        XBaseProfessionnal professionnal = PersonUiPlugin.getDefault().getSessionProfessionnal();

        if (professionnal != null && selection.getProfessionnal() != null
                && MiscUtil.areObjectsEquals(selection.getProfessionnal(), professionnal.getId()))
        {
            chkToResolve.setEnabled(true);
            chkOpenWithFile.setEnabled(true);
        }
    }

    @Override
    protected XPatientImageProfessionnal initializeNewDataObject()
    {
        // A new entry is flagged new and stamped with the current time in milliseconds, with an
        // empty note and no professional. validForSave therefore refuses it with MSG_ERR_NO_PROF
        // until a professional is picked.
        XPatientImageProfessionnal patientImageProfessionnal = new XPatientImageProfessionnal();
        patientImageProfessionnal.setNew();
        patientImageProfessionnal.setDateAssigned(Calendar.getInstance().getTimeInMillis());
        patientImageProfessionnal.setNote(""); //$NON-NLS-1$
        patientImageProfessionnal.setProfessionnal(null);

        return patientImageProfessionnal;
    }

    protected String getTitle()
    {
        return SECTION_AUTRES_PROFESSIONNEL;
    }

    protected IPreValidator getPreValidatorNewInstance()
    {
        // Returning this instance makes the control its own validator, so all validation results
        // share errorMsg.
        return this;
    }

    /**
     * Text of the latest refusal from validForSave or validForDelete. It is never reset on
     * success, so it only describes a failure when read right after a false result.
     */
    private String errorMsg = "";

    /**
     * Should not be null if NEW.
     * @see ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator#validForSave(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject, ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject)
     */
    public boolean validForSave(EditableDataObject dataObject, EditableDataObject editorInput)
    {
        // Objects other than XPatientImageProfessionnal always pass.
        if (dataObject instanceof XPatientImageProfessionnal)
        {
            XPatientImageProfessionnal newXpip = (XPatientImageProfessionnal) dataObject;
            if (newXpip.getProfessionnal() != null)
            {
                // Counts the not-deleted entries with the same professional id; the first match is
                // let through and a second one refuses the save. For example, with live ids [A, B,
                // A] and A being saved, the first A sets count to 1, B is skipped, and the second
                // A fails with P1 + name + P2.
                int count = 0;
                for (XPatientImageProfessionnal xpip : getStatusList().getNotDeleted())
                {
                    if (newXpip.getProfessionnal().equals(xpip.getProfessionnal()))
                    {
                        if (count == 0)
                        {
                            count++;
                            continue;
                        }
                        else
                        {
                            String name = PersonUiPlugin.getDefault().getBaseProfessionnal(newXpip.getProfessionnal()).getName();
                            errorMsg = MSG_ERR_NO_ADD_P1 + name + MSG_ERR_NO_ADD_P2;
                            return false;
                        }
                    }
                }
                return true;
            }
            else
            {
                // An entry without a professional can't be saved.
                errorMsg = MSG_ERR_NO_PROF;
                return false;
            }

        }
        return true;
    }

    /**
     * This method should forbid the deletion if the professionnal has seen the result.
     * @see ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator#validForDelete(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject, ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject)
     */
    public boolean validForDelete(EditableDataObject dataObject, EditableDataObject editorInput)
    {
        if (dataObject instanceof XPatientImageProfessionnal)
        {
            XPatientImageProfessionnal xpip = (XPatientImageProfessionnal) dataObject;
            // An entry with no id was never persisted, so removing it is allowed.
            if (xpip.getId() == null)
            {
                // If new nothing to do
                return true;
            }
            // Deletion is allowed only when neither a seen date nor a signed date is set. Either
            // date blocks it, and the message names the professional.
            if (xpip.getSeenDatetime() == null && xpip.getSignedDatetime() == null)
            {
                return true;
            }
            else
            {
                String name = PersonUiPlugin.getDefault().getBaseProfessionnal(xpip.getProfessionnal()).getName();
                errorMsg = MSG_ERR_NO_DELETE + name + "."; //$NON-NLS-1$
                return false;
            }
        }
        else
        {
            // Objects of any other type are refused with the default message.
            errorMsg = MSG_ERR_NO_DELETE_DEFAULT;
            return false;
        }
    }

    /**
     * @see ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator#validForEdition(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject, ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject)
     */
    public boolean validForEdition(EditableDataObject dataObject, EditableDataObject dataObjectList)
    {
        // Editing is never blocked.
        return true;
    }

    /**
     * @see ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator#getError()
     */
    public String getError()
    {
        // Returns the last refusal message, as set by the validation methods above.
        return errorMsg;
    }

}

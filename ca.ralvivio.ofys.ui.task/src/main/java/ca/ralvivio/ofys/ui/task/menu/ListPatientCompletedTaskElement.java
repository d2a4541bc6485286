/*
 * Lists one patient's completed tasks, attaching that patient to each task before its element is
 * built and hiding the patient name.
 */
package ca.ralvivio.ofys.ui.task.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTask;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTaskCriteria;
import ca.ralvivio.ofys.ui.controls.ITreeElements;

public class ListPatientCompletedTaskElement extends ListCompletedTaskElement
{
    private final XPatient patient;
    private boolean doInitAndLoad;

    public ListPatientCompletedTaskElement(ITreeElements parent, XTaskCriteria criteria, XPatient patient)
    {
        super(parent, criteria);
        this.patient = patient;
        // Enabled only after patient is assigned, so the load runs only once newTaskElement can
        // use the patient.
        doInitAndLoad = true;

        initAndLoad();
    }

    // Skipped while the super constructor runs, before the patient is set
    @Override
    protected void initAndLoad()
    {
        if (doInitAndLoad)
            super.initAndLoad();
    }

    @Override
    protected TaskElement newTaskElement(XTask task)
    {
        // Filling in the patient satisfies the base check on tasks that carry a patient id; the
        // modification status is then set back to neutral.
        task.setPatient(patient);
        task.modificationStatus.plain_set(ModificationStatus.STATUS_NEUTRAL);
        TaskElement e = super.newTaskElement(task);
        // Hidden because every task here belongs to this one patient.
        e.setShowPatientName(false);

        return e;
    }

    @Override
    public int getChildrenNumberForPastille()
    {
        return -1;
    }
}

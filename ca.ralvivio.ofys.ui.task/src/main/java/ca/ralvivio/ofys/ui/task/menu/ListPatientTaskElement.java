/*
 * Lists one patient's open tasks under a node that also holds a sub-node with that patient's
 * completed tasks, kept as the last child. Each task receives this node's patient object before
 * its element is built.
 */
package ca.ralvivio.ofys.ui.task.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTask;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTaskCriteria;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.menu.treeelements.LoadingElement;

import java.util.ArrayList;
import java.util.List;

public final class ListPatientTaskElement extends AbstractListTaskElement
{
    private XPatient patient;

    public ListPatientTaskElement(ITreeElements parent, XPatient patient)
    {
        super(parent, new XTaskCriteria().setIdPatient(patient.getId()).setCompleted(false));

        // Assigned before loadListAsync, because getListLoading builds the completed sub-node from
        // it.
        this.patient = patient;

        initAsLoading();
        loadListAsync();
    }

    @Override
    protected String getBaseText()
    {
        return Messages.getString("TACHES", new String[] {});
    }

    @Override
    protected TaskElement newTaskElement(XTask task)
    {
        // Filling in the patient satisfies the base check on tasks that carry a patient id; the
        // status is then reset to neutral, and the name is hidden since all tasks belong to this
        // patient.
        task.setPatient(patient);
        task.modificationStatus.plain_set(ModificationStatus.STATUS_NEUTRAL);
        TaskElement e = super.newTaskElement(task);
        e.setShowPatientName(false);

        return e;
    }

    @Override
    protected List<ITreeElements> getListLoading()
    {
        List<ITreeElements> list = new ArrayList<ITreeElements>();
        list.add(new LoadingElement(this));
        list.add(new ListPatientCompletedTaskElement(this, getCriteria(), patient));
        return list;
    }

    @Override
    protected List<ITreeElements> getListResponse(List<XTask> responseList)
    {
        List<ITreeElements> list = new ArrayList<ITreeElements>();
        list.addAll(super.getListResponse(responseList));

        // Looks for the completed sub-node among the current children, normally the one from
        // getListLoading, and builds a new one only when none exists, so that sub-list is not
        // reloaded on each response.
        ITreeElements listCompleted = getByClass(this.getChilds(), ListPatientCompletedTaskElement.class);
        if (listCompleted == null)
            listCompleted = new ListPatientCompletedTaskElement(this, getCriteria(), patient);
        list.add(listCompleted);

        return list;
    }

}

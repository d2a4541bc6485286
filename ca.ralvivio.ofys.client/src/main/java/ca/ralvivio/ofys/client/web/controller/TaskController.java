/*
 * Serves dashboard task routes. Criteria searches, id lookups, per-patient lists, modification
 * history and saves go through TaskSyncAccessorClient or CommonSyncAccessorClient, and XTask
 * results are converted to CTask by ToCTask before JSON serialization. Saving marks the task as
 * updated before handing it to the accessor. Changed XTask objects reported by the notification
 * system are pushed to the named client as task.update messages. compPriority orders CTask values
 * by priority, then by creation time, and getMessageLinkFromParams builds a patient MessageLink
 * from query parameters.
 */
package ca.ralvivio.ofys.client.web.controller;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.web.core.ActionResult;
import ca.ralvivio.ofys.client.web.core.IServerRequest;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunctions;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.LINK_TYPE;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.MessageLink;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTask;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTaskCriteria;
import ca.ralvivio.ofys.ui.dashboard.accessor.CommonSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.accessor.TaskSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.models.CTask;

import java.util.ArrayList;
import java.util.List;

public class TaskController extends AbstractWebController {
    private final TaskSyncAccessorClient accessor;
    private final CommonSyncAccessorClient commonAccessor;
    private final TaskController taskController;
    /**
     * Used to fetch a patient by id when the linked patient is not the one currently open.
     */
    private final PatientController patientController;


    // Higher priority first; equal priorities ordered by creation date
    protected static int compPriority(CTask o1, CTask o2) {
        // Example: priorities 5 and 2 give -1, so the 5 sorts first; the result is 0 only when the
        // priorities match and createDatetime.compareTo also returns 0.
        int p1 = o1.priority.value;
        int p2 = o2.priority.value;
        if (p1==p2)
            return o1.createDatetime.compareTo(o2.createDatetime);
        return p1>p2? -1:1;
    }


    public TaskController(TaskController taskController, PatientController patientController) {
        this.taskController = taskController;
        this.patientController = patientController;
        commonAccessor = new CommonSyncAccessorClient();
        accessor = new TaskSyncAccessorClient();

        // Hooks notification delivery to handleNotification so task changes reach the web client.
        this.getNotificationSystemConsumer().setHandleMethod(this::handleNotification);
    }

    /**
     * Only XTask updates produce a task.update message; every other object type is ignored.
     */
    private void  handleNotification(DataObjectUpdatedNotification notification) throws Exception {
        IDataObject obj = notification.getObject();
        if(obj instanceof XTask) {
            CTask jMsg =  new CTask((XTask)obj);
            ServerResponses.sendJsonToClient(notification.getClientId(), "task.update", jMsg);
        }
    }

    /**
     * Always returns a list: a null input yields an empty list and null elements are skipped, e.g.
     * [a, null, b] becomes two CTask entries.
     */
    public List<CTask> ToCTask(List<XTask> tasks) {
        List<CTask> res = new ArrayList<>();
        if (tasks !=null) {
            for (XTask obj : tasks) {
                if (obj != null)
                    res.add(new CTask(obj));
            }
        }
        return res;
    }

    public XTask getTaskById(int id) {
        return this.accessor.getById(id);
    }

    @Override
    public RouterFunction<?> getRoutes() {
        return RouterFunctions.routes("/dashboard/tasks/ws",
            RouterFunctions.route("/find", this::handleFind, ActionResult.class),
            RouterFunctions.route("/findIds", this::handleFindIds, ActionResult.class),
            RouterFunctions.route("/list/bypat", this::handleListByPat, ActionResult.class),
            RouterFunctions.route("/byIds", this::handleListByIds, ActionResult.class),
            RouterFunctions.route("/modifEntry", this::handleModif, ActionResult.class),
            RouterFunctions.route("/save", this::handleSave, ActionResult.class)
        );
    }

    private ActionResult handleSave(IServerRequest req) {
        CTask taskToSave = req.getPostBody(CTask.class);
        return ServerResponses.toJsonActionResult(createTask(taskToSave));
    }

    private ActionResult handleModif(IServerRequest req) {
        Integer id = req.getRequiredQueryParam("id", Integer.class);
        // The literal task selects which entity's modification entries the common accessor returns
        // for this id.
        return ServerResponses.toJsonActionResult(commonAccessor.findModificationEntries("task", id));
    }

    private ActionResult handleListByIds(IServerRequest req) {
        // ids is parsed as an Integer array; the fixed Boolean.TRUE is passed through to byIds
        // unchanged.
        Integer[] id = req.getRequiredQueryParam("ids", Integer[].class);
        return ServerResponses.toJsonActionResult(ToCTask(accessor.byIds(id, Boolean.TRUE)));
    }

    private ActionResult handleListByPat(IServerRequest req) {
        Integer idPat = req.getRequiredQueryParam("id", Integer.class);
        return ServerResponses.toJsonActionResult(ToCTask(accessor.taskListByPatient(idPat)));
    }

    private ActionResult handleFindIds(IServerRequest req) {
        XTaskCriteria data = req.getPostBody(XTaskCriteria.class);
        // Returns the accessor's id result directly, with no CTask conversion, unlike /find, which
        // takes the same criteria body.
        return ServerResponses.toJsonActionResult(accessor.findIds(data));
    }

    private ActionResult handleFind(IServerRequest req) {
        XTaskCriteria data = req.getPostBody(XTaskCriteria.class);
        return ServerResponses.toJsonActionResult(ToCTask(accessor.find(data)));

    }

    public ReturnObject createTask(CTask taskToSave) {
        XTask xtask = taskToSave.x();
        // Every save is stamped STATUS_UPDATED before reaching the accessor, whether the task is
        // new or existing.
        xtask.setModificationStatus(ModificationStatus.STATUS_UPDATED);
        ReturnObject res = accessor.save(xtask);
        // The saved object is cast to XTask and replaced by its CTask wrapper, so /save replies in
        // the client's model.
        res.setObj(new CTask((XTask) res.getObj()));
        return res;
    }

    public MessageLink getMessageLinkFromParams(IServerRequest req) {
        MessageLink ml = null;
        Integer linkId = req.getQueryParam("linkId", Integer.class);
        // LINK_TYPE.S_O is passed as the fallback when linkType is absent; linkId may stay null.
        LINK_TYPE linkType = req.getQueryParam("linkType", LINK_TYPE.S_O, LINK_TYPE.class);
        Integer linkPatient = req.getQueryParam("linkPatient", Integer.class);

        // Without linkPatient no link is built and null is returned; with it, null is also
        // returned if no patient can be resolved.
        if (linkPatient!=null) {
            // The currently open patient is reused when its id equals linkPatient, which avoids a
            // lookup; otherwise patientController fetches it by id.
            IPatient pt = Application.get().getPersonPluginController().getCurrentPatient();
            if (pt == null || !pt.getId().equals(linkPatient))
                pt = this.patientController.getPatient(linkPatient);
            ml = pt != null ? new MessageLink(pt, linkType, linkId) : null;
        }
        return ml;
    }
}

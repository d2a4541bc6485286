/*
 * Fetches, searches and saves tasks through the task accessor fetched from the application at
 * construction. Each payload is cast to a task list, a single task or a map of id arrays.
 * searchTask filters an already loaded list in memory without calling the accessor.
 */
package ca.ralvivio.ofys.ui.dashboard.accessor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.ITaskAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTask;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTaskCriteria;
import ca.ralvivio.ofys.ui.dashboard.controller.Search;

import java.util.List;
import java.util.Map;

public class TaskSyncAccessorClient extends AbstractDashboardAccessorClient {

	private ITaskAccessor accessor;

	public TaskSyncAccessorClient() {
		this.accessor = Application.get().getDataAccessors().getTaskAccessor();
	}

	public List<XTask> find(final XTaskCriteria criteria) {
		final ReturnObject response;
		response = this.accessor.findTask(criteria);
		return (List<XTask>) response.getObj();
	}

	public Map<String, Integer[]> findIds(final XTaskCriteria criteria) {
		final ReturnObject response;
		response = this.accessor.findTaskIds(criteria);
		return (Map<String, Integer[]>) response.getObj();
	}

	public XTask getById(final int id) {
		final ReturnObject response;
		response = this.accessor.getById(id);
		return (XTask) response.getObj();
	}

	public List<XTask> byIds(final Integer[] ids, final Boolean fillPatient) {
		final ReturnObject response;
		response = this.accessor.byIds(ids, fillPatient);
		return (List<XTask>) response.getObj();
	}

	public List<XTask> searchTask(final String[] query, final List<XTask> allTask) {
		// A task matches a query term when its note contains that term as a case-sensitive
		// substring. Search decides how several terms combine and how results are ordered.
		final Search<XTask> search = new Search<XTask>(query, allTask) {
			@Override
			public boolean criteria(final XTask task, final String query) {
				return task.getNote().contains(query);
			}
		};
		return search.search();
	}

	public ReturnObject save(final XTask dataObject) {
		// This calls the accessor directly with true rather than going through the parent helper.
		final ReturnObject res = this.accessor.save(dataObject, true);
		return res;
	}

	public List<XTask> taskListByPatient(final Integer idPatient) {
		final ReturnObject response = this.accessor.listByPatient(idPatient);
		return (List<XTask>) response.getObj();
	}
}

/*
 * Holds optional filters for selecting tasks, where a null field means no constraint on that
 * property. evaluate tests a single task in memory against every filter that is set. The fluent
 * setters return this so calls can be chained, though the fields are also public. equals and
 * hashCode compare only six fields, so toStringForHash is provided as a cache key that also
 * includes ids and the due range.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.task;

import ca.ralvivio.util1.JoinList;

import java.io.Serializable;
import java.util.Collection;

/** Criteria to retrieve the Task(s)
 */
public final class XTaskCriteria implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	
	public Integer idPatient;
	
	/**
	 * A null or empty collection means no filter on task id.
	 */
	public Collection<Integer> ids;
	public Integer fromUser; 
	public Integer toUser; 
	public Integer toGroup;
	/**
	 * dueStart and dueEnd are inclusive bounds on the due time. When either one is set, tasks with
	 * no due time never match.
	 */
	public Long dueStart;
	public Long dueEnd;
	/**
	 * true matches tasks with neither toUser nor toGroup; false matches tasks with at least one of
	 * them; null matches both kinds.
	 */
	public Boolean unassigned;
	/**
	 * Judged by whether completionDatetime is set, not by the task's progress value.
	 */
	public Boolean completed;
	public Integer limit;
	
	public XTaskCriteria() {
	}
	
	public XTaskCriteria setIdPatient(final Integer idPatient) {
		this.idPatient = idPatient;
		return this;
	}

	public XTaskCriteria setFromUser(final Integer fromUser) {
		this.fromUser = fromUser;
		return this;
	}

	public XTaskCriteria setToUser(final Integer toUser) {
		this.toUser = toUser;
		return this;
	}

	public XTaskCriteria setToGroup(final Integer toGroup) {
		this.toGroup = toGroup;
		return this;
	}

	public XTaskCriteria setUnassigned(final Boolean unassigned) {
		this.unassigned = unassigned;
		return this;
	}

	public XTaskCriteria setCompleted(final Boolean completed) {
		this.completed = completed;
		return this;
	}

	public XTaskCriteria setLimit(final Integer limit) {
		this.limit = limit;
		return this;
	}

	/**
	 * @return the dueStart
	 */
	public Long getDueStart() {
		return dueStart;
	}

	/**
	 * @param dueStart the dueStart to set
	 */
	public void setDueStart(Long dueStart) {
		this.dueStart = dueStart;
	}

	/**
	 * @return the dueEnd
	 */
	public Long getDueEnd() {
		return dueEnd;
	}

	/**
	 * @param dueEnd the dueEnd to set
	 */
	public void setDueEnd(Long dueEnd) {
		this.dueEnd = dueEnd;
	}




	@Override
	public String toString() {
		// Only set filters are appended, and no separator is placed between them. For example,
		// idPatient 5 with toUser 7 gives XTaskCriteria=[idPatient=5toUser=7]. Boolean filters
		// appear only when true.
		final StringBuilder sb = new StringBuilder();
		if (idPatient != null) {
			sb.append("idPatient=" + idPatient);
		}
		if (fromUser != null) {
			sb.append("fromUser=" + fromUser);
		}
		if (toUser != null) {
			sb.append("toUser=" + toUser);
		}
		if (toGroup != null) {
			sb.append("toGroup=" + toGroup);
		}
		if (ids != null && ids.size() > 0) {
			sb.append("ids=" + new JoinList<Integer>(",", ids).toString());
		}
		if (dueStart != null) {
			sb.append("dueStart=" + dueStart);
		}
		if (dueEnd != null) {
			sb.append("dueEnd=" + dueEnd);
		}
		if (Boolean.TRUE.equals(unassigned)) {
			sb.append("unassigned=true");
		}
		if (Boolean.TRUE.equals(completed)) {
			sb.append("completed=true");
		}
		// When no filter is set the result is the empty string, without the brackets.
		if (sb.length() > 0) {
			sb.insert(0, "XTaskCriteria=[");
			sb.append("]");
		}
		return sb.toString();
	}
	
	/** return a String that can be used as a hash key; unlike hashCode, it also takes ids and due dates into account
	 * @return String
	 */
	public String toStringForHash() {
		// Null fields print as the word null, so an unset field and a set one produce different
		// keys.
		return "xtk[idp" + idPatient + "fu" + fromUser + "tu" + toUser + "tg" + toGroup + "ds" + dueStart + "de" + dueEnd + "ua" + unassigned+ "cd" + completed + "ids" + new JoinList<Integer>("|", ids) + "]";
	}
	
	/** Evaluate if the given task evaluates to this criteria
	 * @param task      XTask to evaluate against this criteria
	 * 
	 * @return true if this Task evaluates to this criteria
	 */
	public boolean evaluate(XTask task) {
		// Each check returns false on its first mismatch. A task passes only if every filter that
		// is set accepts it.
		if (task == null)
			return false;
		if (idPatient != null && !idPatient.equals(task.getIdPatient()))
			return false;
		if (fromUser != null && !fromUser.equals(task.getFromUser()))
			return false;
		if (toUser != null && !toUser.equals(task.getToUser()))
			return false;
		if (toGroup != null && !toGroup.equals(task.getToGroup()))
			return false;
		if (ids != null && !ids.isEmpty() && !ids.contains(task.getId()))
			return false;
		// Example: with dueStart 100, a due time of 100 passes and 99 fails; dueEnd works the same
		// way at the upper end.
		if (dueStart != null && (task.getDueDatetime() == null || task.getDueDatetime() < dueStart))
			return false;
		if (dueEnd != null && (task.getDueDatetime() == null || task.getDueDatetime() > dueEnd))
			return false;
		if (unassigned != null) {
			if (unassigned) {
				if (task.getToGroup() != null || task.getToUser() != null)
					return false;
			} else {
				if (task.getToGroup() == null && task.getToUser() == null)
					return false;
			}
		}
		if (completed != null) {
			if (completed) {
				if (task.getCompletionDatetime() == null)
					return false;
			} else {
				if (task.getCompletionDatetime() != null)
					return false;
			}
		}
		
		return true;
	}


	
	@Override
	public int hashCode() {
		// Uses the same six fields that equals compares, leaving out ids, the due range and limit,
		// so the two methods stay consistent with each other.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((completed == null) ? 0 : completed.hashCode());
		result = prime * result + ((fromUser == null) ? 0 : fromUser.hashCode());
		result = prime * result + ((idPatient == null) ? 0 : idPatient.hashCode());
		result = prime * result + ((toGroup == null) ? 0 : toGroup.hashCode());
		result = prime * result + ((toUser == null) ? 0 : toUser.hashCode());
		result = prime * result + ((unassigned == null) ? 0 : unassigned.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Two criteria that differ only in ids, due range or limit are equal here; use
		// toStringForHash to tell them apart.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		XTaskCriteria other = (XTaskCriteria) obj;
		if (completed == null) {
			if (other.completed != null)
				return false;
		} else if (!completed.equals(other.completed))
			return false;
		if (fromUser == null) {
			if (other.fromUser != null)
				return false;
		} else if (!fromUser.equals(other.fromUser))
			return false;
		if (idPatient == null) {
			if (other.idPatient != null)
				return false;
		} else if (!idPatient.equals(other.idPatient))
			return false;
		if (toGroup == null) {
			if (other.toGroup != null)
				return false;
		} else if (!toGroup.equals(other.toGroup))
			return false;
		if (toUser == null) {
			if (other.toUser != null)
				return false;
		} else if (!toUser.equals(other.toUser))
			return false;
		if (unassigned == null) {
			if (other.unassigned != null)
				return false;
		} else if (!unassigned.equals(other.unassigned))
			return false;
		return true;
	}

	@Override
	public XTaskCriteria clone() {
		// Object.clone gives a shallow copy, so the copy shares the same ids collection. The catch
		// path is not reached because the class implements Cloneable.
		try {
			return (XTaskCriteria)super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
	

}

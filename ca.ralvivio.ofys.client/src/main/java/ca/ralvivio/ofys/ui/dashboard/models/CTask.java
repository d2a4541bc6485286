/*
 * Turns an XTask into a client-side task model and back. The constructor and convertc both run
 * init. init copies the task's fields, formats its timestamps as text through Utils, looks up
 * sender, recipient and group display names through the application's person plugin controller,
 * and sets isLate. x and convertx build a fresh XTask from the current fields, taking the due date
 * from the dueDT text rather than from dueDatetime. Because init performs these lookups,
 * Application.get() must already be usable when a task is built.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseUser;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.LINK_TYPE;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTask;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTaskPriority;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTaskProgress;
import ca.ralvivio.util1.date.LocalDate;

public class CTask extends CEditableDataObject {
	
	private static final long serialVersionUID = 1L;
	public String className = CTask.class.getSimpleName();
	/**
	 * Set again from Utils.getNewAtomicInteger on every init, so a task rebuilt through convertc
	 * gets a new uid while id keeps the stored identifier.
	 */
	public int uid;
	/**
	 * At most one of the three sender name fields is filled per init. fromUserNMd is used for a
	 * professional whose isProfTx is true, fromUserNClin for any other professional, and
	 * fromUserNEmp for a user with no professional record.
	 */
	public String fromUserNEmp;
	public String fromUserNClin;
	public String fromUserNMd;
	public String toUserN;
	public String toGroupN;
	/**
	 * Display text of createDatetime; x never reads it back.
	 */
	public String date;
	/**
	 * x parses this text for the saved due date, so an edit to dueDT, not to dueDatetime, is what
	 * reaches the XTask.
	 */
	public String dueDT;
	public String compDT;
	public String remDTDone;
	public Integer id;
	public String note;
	public Integer fromUser;
	public Integer toUser;
	public Integer toGroup;
	public XTaskPriority priority;
	public XTaskProgress progress;
	public Long createDatetime;
	public Long dueDatetime;
	public Long completionDatetime;
	public String patientName;
	public Boolean autoSendReminder;
	public Long timeReminderDone;
	public LINK_TYPE linkType;
	public Integer idLink;
	public Integer idPatient;
	public CPatient patient;
	public String patientText;
	public Boolean isDeleted;

	/**
	 * by default we assume that's the task is not late
	 */
	public boolean isLate;

	public CTask(final XTask xTask){
		init(xTask);
	}

	public void init(final XTask xTask){
		super.init(xTask);
		this.id = xTask.getId();
		this.uid = Utils.getNewAtomicInteger();
		this.date = Utils.getDateTimeFromLong(xTask.getCreateDatetime());
		this.note = xTask.getNote();
		this.fromUser = xTask.getFromUser();
		this.toUser = xTask.getToUser();
		this.toGroup = xTask.getToGroup();
		this.priority = xTask.getPriority();
		this.progress = xTask.getProgress();
		this.createDatetime = xTask.getCreateDatetime();
		this.dueDatetime = xTask.getDueDatetime();
		this.dueDT = Utils.getDateTimeFromLong(this.dueDatetime);
		this.completionDatetime = xTask.getCompletionDatetime();
		this.compDT = Utils.getDateTimeFromLong(this.completionDatetime);
		this.patientName = xTask.getPatient() == null ? null : xTask.getPatient().getNameBirthdateSex();
		this.autoSendReminder = xTask.getAutoSendReminder();
		this.timeReminderDone = xTask.getTimeReminderDone();
		this.remDTDone = Utils.getDateTimeFromLong(this.timeReminderDone);
		this.linkType = xTask.getLinkType();
		this.idLink = xTask.getIdLink();
		this.version = xTask.getVersion();
		// getModificationStatus must not return null here, since toString is called on its result
		// directly.
		this.modificationStatus = xTask.getModificationStatus().toString();
		this.idPatient = xTask.getIdPatient();
		// With no patient on the XTask, patient, patientName and patientText all stay null, while
		// idPatient is still copied.
		this.patient = xTask.getPatient() == null ? null : new CPatient(xTask.getPatient());
		this.patientText = xTask.getPatient() == null ? null : xTask.getPatient().getNameBirthdateSex();
		this.isDeleted = xTask.getIsDeleted();

		// Cleared first so that a second init, as from convertc, cannot keep names from earlier
		// users when a lookup now finds nothing.
		this.fromUserNEmp = null;
		this.fromUserNClin = null;
		this.fromUserNMd = null;
		this.toUserN = null;
		this.toGroupN = null;
		if(this.fromUser != null){
			final XBaseUser fromXBaseUser = Application.get().getPersonPluginController().getUser(this.fromUser);
			if(fromXBaseUser != null && fromXBaseUser.getIdPerson() != null){
				final XBaseProfessionnal xBaseProfessionnal = Application.get().getPersonPluginController().getBaseProfessionnalByIdPerson(fromXBaseUser.getIdPerson(), false);
				if(xBaseProfessionnal != null){
					if(xBaseProfessionnal.isProfTx())
						this.fromUserNMd = xBaseProfessionnal.getName();
					else
						this.fromUserNClin = xBaseProfessionnal.getName();
				}else{
					// When the person is not a professional, the employee name is used if one
					// exists, otherwise the user's own str text.
					final XBaseEmployee xBaseEmployee = Application.get().getPersonPluginController().getBaseEmployeeByIdPerson(fromXBaseUser.getIdPerson());
					if(xBaseEmployee != null)
						this.fromUserNEmp = xBaseEmployee.getName();
					else
						this.fromUserNEmp = fromXBaseUser.str;
				}
			}
		}
		if(this.toUser != null){
			final XBaseUser toXBaseUser = Application.get().getPersonPluginController().getUser(this.toUser);
			if(toXBaseUser != null && toXBaseUser.getIdPerson() != null){
				final XBaseProfessionnal xBaseProfessionnal = Application.get().getPersonPluginController().getBaseProfessionnalByIdPerson(toXBaseUser.getIdPerson(), false);
				// Unlike the sender, the recipient gets a single name field whatever kind of
				// professional it is.
				if(xBaseProfessionnal != null)
					this.toUserN = xBaseProfessionnal.getName();
				else{
					final XBaseEmployee xBaseEmployee = Application.get().getPersonPluginController().getBaseEmployeeByIdPerson(toXBaseUser.getIdPerson());
					if(xBaseEmployee != null)
						this.toUserN = xBaseEmployee.getName();
					else
						this.toUserN = toXBaseUser.str;
				}
			}
		}
		if(this.toGroup != null){
			// If the group lookup returns null, toGroupN stays null and only the toGroup id
			// remains.
			final XPersonGroup xPersonGroup = Application.get().getPersonPluginController().getPersonGroupById(this.toGroup, false);
			if(xPersonGroup != null)
				this.toGroupN = xPersonGroup.getName();
		}

		// verify if is late: the due date is before today and the task has no completion datetime
		this.isLate = false;
		if(this.dueDatetime != null){
			// Example: a due time earlier than today's date in UTC milliseconds, with
			// completionDatetime null, gives isLate true. The same due time with a completion time
			// set, or a null due time, leaves isLate false.
			if(this.dueDatetime.compareTo(LocalDate.today().toTimeInMillisUTC()) < 0)
				this.isLate = this.completionDatetime == null;

		}

	}

	public XTask x(){
		// patient, the names and the display texts are not written; idPatient carries the patient
		// link.
		XTask res = new XTask();
		super.x(res);
		res.setId(this.id);
		res.setNote(this.note);
		res.setFromUser(this.fromUser);
		res.setToUser(this.toUser);
		res.setToGroup(this.toGroup);
		res.setPriority(this.priority);
		res.setProgress(this.progress);
		res.setCreateDatetime(this.createDatetime);
		res.setDueDatetime(Utils.getDateTimeFromString(this.dueDT));
		res.setCompletionDatetime(this.completionDatetime);
		res.setAutoSendReminder(this.autoSendReminder);
		res.setTimeReminderDone(this.timeReminderDone);
		res.setLinkType(this.linkType);
		res.setIdLink(this.idLink);
		res.setIdPatient(this.idPatient);
		res.setIsDeleted(this.isDeleted);
		return res;
	}

	/**
	 * Null input gives null; otherwise a new CSite wraps the site.
	 */
	public static CSite c(final XSite xSite){
		return xSite == null ? null : new CSite(xSite);
	}

	@Override
	public <T> CEditableDataObject convertc(final T type){
		// Class.cast throws ClassCastException for anything that is not an XTask; otherwise this
		// object is re-initialized in place and returned.
		final XTask x = XTask.class.cast(type);
		this.init(x);
		return this;
	}

	@Override
	public XTask convertx(){
		return this.x();
	}

}

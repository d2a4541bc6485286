/*
 * Holds one task record and converts it to and from Kryo's binary form. write emits each field in
 * a fixed order with a fixed width, then the superclass state; read consumes the same sequence, so
 * the two methods must change together. Most setters call the inherited setUpdated after storing
 * the value. Tasks sort by creation time.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.task;

import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.LINK_TYPE;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.util.MiscUtil;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

/** Definition of a Task. Task can be created by User and sent to other User or Group */
public final class XTask extends EditableDataObject implements Comparable<XTask>, KryoSerializable {
	private static final long serialVersionUID = 1L;
	
	private Integer id;
	private String note;
	private Integer fromUser; 
	/**
	 * Together with toGroup, this decides whether XTaskCriteria treats the task as unassigned: it
	 * does so only when both are null.
	 */
	private Integer toUser; 
	private Integer toGroup; 
	private XTaskPriority priority;
	private XTaskProgress progress;
	private Long createDatetime;
	private Long dueDatetime;
	private Long completionDatetime;
	private Boolean autoSendReminder;
	/** Is time originally programmed to send the reminder.
	 * if the task reminder is not yet expired (i.e. received), it is not null */
	private Long timeReminderDone;
	private LINK_TYPE linkType;
	private Integer idLink;
	private Integer idPatient;
	private XPatient patient;
	private Boolean isDeleted;
	
	public XTask() {
		super();
	}
	
	@Override
	public void write(Kryo kryo, Output output) {
		output.writeInt(MiscUtil.fromInt(id));
		output.writeInt(MiscUtil.fromInt(fromUser));
		output.writeInt(MiscUtil.fromInt(toUser));
		output.writeInt(MiscUtil.fromInt(toGroup));
		output.writeString(MiscUtil.fromString(note));
		// A null priority is written as 1, so it reads back as NORMAL rather than null; a null
		// progress is written as 0 and reads back as SO.
		output.writeShort(priority == null ? 1 : priority.getValue());
		output.writeShort(progress == null ? 0 : progress.getValue());
		output.writeLong(MiscUtil.fromLong(createDatetime));
		output.writeLong(MiscUtil.fromLong(dueDatetime));
		output.writeLong(MiscUtil.fromLong(completionDatetime));
		output.writeByte(MiscUtil.fromBoolean(autoSendReminder));
		output.writeLong(MiscUtil.fromLong(timeReminderDone));
		output.writeShort(linkType == null ? 0 : linkType.getValue());
		output.writeInt(MiscUtil.fromInt(idLink));
		output.writeInt(MiscUtil.fromInt(idPatient));
		// presence flag for the optional patient
		if (patient != null) {
			output.writeByte(1);
			// writeObject stores no class tag, so read must name XPatient.class itself to decode
			// these bytes.
			kryo.writeObject(output, patient);
		} else {
			output.writeByte(0);
		}
		output.writeByte(MiscUtil.fromBoolean(isDeleted));
		
		// The superclass state comes after every field of this class, and read calls super.read in
		// the same position; moving either call shifts every later byte.
		super.write(kryo, output);
	}

	@Override
	public void read(Kryo kryo, Input input) {
		// Fields must be read in exactly the order and with exactly the widths that write used. A
		// mismatch does not fail here but puts later values into the wrong fields.
		id = MiscUtil.toInt(input.readInt());
		fromUser = MiscUtil.toInt(input.readInt());
		toUser = MiscUtil.toInt(input.readInt());
		toGroup = MiscUtil.toInt(input.readInt());
		note = MiscUtil.toString(input.readString());
		// The short is widened to int for the lookup; a code that matches no constant gives null.
		priority = XTaskPriority.from((int)input.readShort());
		progress = XTaskProgress.from((int)input.readShort());
		createDatetime = MiscUtil.toLong(input.readLong());
		dueDatetime = MiscUtil.toLong(input.readLong());
		completionDatetime = MiscUtil.toLong(input.readLong());
		autoSendReminder = MiscUtil.toBoolean(input.readByte());
		timeReminderDone = MiscUtil.toLong(input.readLong());
		linkType = LINK_TYPE.from((int)input.readShort());
		idLink = MiscUtil.toInt(input.readInt());
		idPatient = MiscUtil.toInt(input.readInt());
		
		// The patient object is present in the stream only when the flag byte is 1; any other
		// value skips it.
		if (input.readByte() == 1) {
			patient = kryo.readObject(input, XPatient.class);
		}
		
		isDeleted = MiscUtil.toBoolean(input.readByte());
		super.read(kryo, input);
	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	public String getNote() {
		return note;
	}

	/**
	 * This setter and every setter below it call setUpdated after the assignment, except
	 * setTimeReminderDone and setPatient; setId above does not call it either.
	 */
	public void setNote(String note) {
		this.note = note;
		setUpdated();
	}

	public XTaskPriority getPriority() {
		return priority;
	}

	public void setPriority(XTaskPriority priority) {
		this.priority = priority;
		setUpdated();
	}

	public XTaskProgress getProgress() {
		return progress;
	}

	public void setProgress(XTaskProgress progress) {
		this.progress = progress;
		setUpdated();
	}

	public Long getCreateDatetime() {
		return createDatetime;
	}

	public void setCreateDatetime(Long createDatetime) {
		this.createDatetime = createDatetime;
		setUpdated();
	}

	public Long getDueDatetime() {
		return dueDatetime;
	}

	public void setDueDatetime(Long dueDatetime) {
		this.dueDatetime = dueDatetime;
		setUpdated();
	}

	public Long getCompletionDatetime() {
		return completionDatetime;
	}

	public void setCompletionDatetime(Long completionDatetime) {
		this.completionDatetime = completionDatetime;
		setUpdated();
	}



	public Integer getIdLink() {
		return idLink;
	}

	public void setIdLink(Integer idLink) {
		this.idLink = idLink;
		setUpdated();
	}

	public Integer getIdPatient() {
		return idPatient;
	}

	public void setIdPatient(Integer idPatient) {
		this.idPatient = idPatient;
		setUpdated();
	}

	public Boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
		setUpdated();
	}

	public Integer getFromUser() {
		return fromUser;
	}

	public void setFromUser(Integer fromUser) {
		this.fromUser = fromUser;
		setUpdated();
	}

	public Integer getToUser() {
		return toUser;
	}

	public void setToUser(Integer toUser) {
		this.toUser = toUser;
		setUpdated();
	}

	public LINK_TYPE getLinkType() {
		return linkType;
	}

	public void setLinkType(LINK_TYPE linkType) {
		this.linkType = linkType;
		setUpdated();
	}

	@Override
	public int compareTo(XTask o) {
		// Orders tasks by creation time, earliest first; this throws NullPointerException if
		// either task has a null createDatetime.
		return getCreateDatetime().compareTo(o.getCreateDatetime());
	}
	
	@Override
	public XTask clone() {
		// The superclass does the copying; this override only narrows the return type.
		return (XTask)super.clone();
	}

	/**
	 * @return the autoSendReminder
	 */
	public final Boolean getAutoSendReminder() {
		return autoSendReminder;
	}

	/**
	 * @param autoSendReminder the autoSendReminder to set
	 */
	public final void setAutoSendReminder(Boolean autoSendReminder) {
		this.autoSendReminder = autoSendReminder;
		setUpdated();
	}

	/**
	 * @return the timeReminderDone
	 */
	public final Long getTimeReminderDone() {
		return timeReminderDone;
	}

	/**
	 * @param timeReminderDone the timeReminderDone to set
	 */
	public final void setTimeReminderDone(Long timeReminderDone) {
		// This setter does not call setUpdated.
		this.timeReminderDone = timeReminderDone;
	}

	public Integer getToGroup() {
		return toGroup;
	}

	public void setToGroup(Integer toGroup) {
		this.toGroup = toGroup;
		setUpdated();
	}

	public XPatient getPatient() {
		return patient;
	}

	public void setPatient(XPatient patient) {
		// This does not call setUpdated and does not change idPatient; the two are set
		// independently.
		this.patient = patient;
	}


	
}

/*
 * Names which kind of schedule the appointment editor works on. The enum has no behaviour of its
 * own.
 */
package ca.ralvivio.ofys.ui.appointment.editor;

/**
 * What the appointment editor is currently editing: a calendar date, a week template, a date
 * template, or nothing (no usable professional).
 */
public enum EditorState {
	DATE, WEEK_TEMPLATE, DATE_TEMPLATE, NOTHING;
}

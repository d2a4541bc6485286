/*
 * Draws the time axis column of the multi-professional view: an AppointmentDateControl fed by a
 * stub content provider that holds no appointments and supplies only a fixed template with start
 * hour 8, end hour 20 and scale 15. Its visual structure runs in schedule mode and registers with
 * the same kinds of scale and time managers that ProfControl uses. It unregisters when the
 * composite is disposed. The width request is pinned to MARGIN, and zoom requests pass through the
 * overridable zoomOverride hook.
 */
package ca.ralvivio.ofys.ui.appointment.editor.multiprof;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IVisualAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriod;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XBaseAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XReservedAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.ui.appointment.control.AppointmentDateControl;
import ca.ralvivio.ofys.ui.appointment.control.AppointmentVisualStructure;
import ca.ralvivio.ofys.ui.appointment.control.IAppointmentDateControlContentProvider;
import ca.ralvivio.ofys.ui.appointment.control.IAppointmentMode;
import ca.ralvivio.ofys.ui.appointment.control.IAppointmentVisualStructureContentProvider;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.util1.date.LocalDate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class TimeControl extends Composite {
	/**
	 * Used both as the drawer margin and as the width hint in computeSize.
	 */
	private static final int MARGIN = 75;
	private AppointmentDateControl dateControl;
	private IAppointmentVisualStructureContentProvider contentProvider;
	private AppointmentVisualStructure visualStructure;
	
	public TimeControl(Composite parent, int style, FormToolkit toolkit, final AppointmentVisualStructureScaleManagerMultiProf scaleManager, final AppointmentVisualStructureTimeManagerMultiProf timeManager) {
		super(parent, style);
		// Returns null for new periods and refuses resizing and moving, so nothing on the axis can
		// be edited.
		this.dateControl = new AppointmentDateControl(this, SWT.NONE, new IAppointmentDateControlContentProvider(){
			@Override
			public XAppointmentPeriod createNewPeriod(
					final XAppointmentDateTemplate dateTemplate, final int startTime, final int endTime) {
				
				return null;
			}

			@Override
			public boolean canResize() {
				
				return false;
			}

			@Override
			public boolean canMove() {
				
				return false;
			}
		}){

			@Override
			public void zoomOverride(final int count) {
				TimeControl.this.zoomOverride(count);
				
			}
			
		};
		
		// Unlike ProfControl, which hides its scroll bar, this column shows one.
		dateControl.getScroll().setVisible(true);
		// Border, group, replacement and selection drawing are all switched off, leaving only the
		// time markings.
		dateControl.getDrawer().setDrawBorder(false);
		dateControl.getDrawer().setDrawGroup(false);
		dateControl.getDrawer().setDrawReplacement(false);
		dateControl.getDrawer().setDrawSelection(false);
		
		dateControl.getDrawer().setMargin(MARGIN);
		// An empty label fills the header row so the layout mirrors ProfControl's name link above
		// its date control.
		MyLabel label = new MyLabel(this, "", SWT.CENTER, toolkit);
		
		label.setFont(0, 1);
		
		final FormLayout layout = new FormLayout();
		layout.spacing = 5;
		layout.marginHeight = 4;
		layout.marginWidth = 2;
		setLayout(layout);
		FormData data;
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		label.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(label.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		dateControl.setLayoutData(data);
		
		toolkit.adapt(this);
		
		// Fixed template; the axis range and scale come only from these values, not from any
		// stored schedule.
		final XAppointmentDateTemplate template = new XAppointmentDateTemplate();
		template.setStartHour((short) 8);
		template.setEndHour((short) 20);
		template.setScale((short) 15); 
		
		// Stub provider: dates and lookups return null, appointment lists are empty, setters
		// ignore their input and nothing can be seen or modified, so only the template affects
		// drawing.
		contentProvider = new IAppointmentVisualStructureContentProvider(){
			@Override
			public LocalDate getDate() {
				return null;
			}

			@Override
			public XAppointmentDate getAppointmentDate(final LocalDate date) {
				return null;
			}

			@Override
			public IEditableDataObjectList<IAppointment> getAppointments(final XAppointmentDate date) {
				return EditableDataObjectList.EMPTY_LIST;
			}

			@Override
			public IVisualAppointment getAppointment(final IVisualAppointment appointemnt) {
				return null;
			}

			@Override
			public XBaseAppointmentDate getBaseAppointmentDate(final LocalDate date) {
				return null;
			}

			@Override
			public XAppointmentDateTemplate getAppointmentDateTemplate() {
				return template;
			}

			@Override
			public void setEndTime(final IVisualAppointment appointment,
					final int endTime) {
			}

			@Override
			public void setTimes(final IVisualAppointment appointment,
					final int startTime, final int endTime){
				
			}

			@Override
			public boolean canSeeAndModifyAppointment(
					final IVisualAppointment appointment) {
				
				return false;
			}

			@Override
			public IEditableDataObjectList<XReservedAppointment> getReservedAppointments(
					final XAppointmentDate date) {
				
				return EditableDataObjectList.EMPTY_LIST;
			}
			
		};
		
		
		// Passes -1 where ProfControl passes a professional id.
		visualStructure = new AppointmentVisualStructure(contentProvider, -1);
		visualStructure.setMode(IAppointmentMode.Mode.SCHEDULE);
		visualStructure.setScaleManager(scaleManager);
		visualStructure.setTimeManager(timeManager);
		scaleManager.add(visualStructure);
		timeManager.add(visualStructure);

		scaleManager.clearCache();
		timeManager.clearCache();
		scaleManager.resetAllVs();
		
		// Only the manager registration is undone here, since this column owns no controller.
		addDisposeListener(new DisposeListener(){
			
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				scaleManager.remove(visualStructure);
				timeManager.remove(visualStructure);
			}
		});
		
		dateControl.setVisualStructure(visualStructure);
		dateControl.refresh();
		
		dateControl.redraw();
		
	}
	/**
	 * The date is ignored and only a refresh happens, because the stub provider has no date.
	 */
	public void setDate(LocalDate date) {
		dateControl.refresh();
	}
	public AppointmentDateControl getDateControl() {
		return dateControl;
	}

	
	/**
	 * Ignores the caller's width hint and always asks for MARGIN as the width.
	 */
	@Override
	public Point computeSize(final int wHint, final int hHint, final boolean changed) {
		
		return super.computeSize(MARGIN, hHint, changed);
	}

	/**
	 * Does nothing here; a subclass decides whether to act on the zoom by calling zoom.
	 */
	protected void zoomOverride(final int count) {

	}
	protected final void zoom(final int count) {
		dateControl.zoom(count);
	}
}

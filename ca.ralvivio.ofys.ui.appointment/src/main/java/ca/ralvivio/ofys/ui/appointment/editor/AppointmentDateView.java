/*
 * Eclipse view that shows one AppointmentDateControl filling its parent with a 5-pixel margin. The
 * control's content provider refuses to create, resize or move periods. The visual structure comes
 * in later through setController, which forwards it to the control, so createPartControl must run
 * first. Disposing the parent also disposes the control.
 */
package ca.ralvivio.ofys.ui.appointment.editor;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriod;
import ca.ralvivio.ofys.ui.appointment.control.AppointmentDateControl;
import ca.ralvivio.ofys.ui.appointment.control.AppointmentVisualStructure;
import ca.ralvivio.ofys.ui.appointment.control.IAppointmentDateControlContentProvider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class AppointmentDateView extends ViewPart {

	private AppointmentDateControl control;
	/**
	 * Kept only so getController can return it; the control holds its own reference.
	 */
	private AppointmentVisualStructure controller;
	private IAppointmentDateControlContentProvider contentProvider;

	/**
	 * <p>This is the constructor for the AppointmentDateView class</p>
	 */
	public AppointmentDateView() {
	}

	/**
	 * <p>This is the createPartControl method for the AppointmentDateView class</p>
	 * 
	 * @param parent  
	 */
	@Override
	public void createPartControl(Composite parent) {
		FillLayout layout = new FillLayout();
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		parent.setLayout(layout);
		contentProvider = new IAppointmentDateControlContentProviderExtension();
		// NO_BACKGROUND tells SWT not to clear the background before painting, leaving the control
		// to paint every pixel.
		control = new AppointmentDateControl(parent, SWT.NO_BACKGROUND, contentProvider);
		parent.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				control.dispose();
			}
		});
	}

	/**
	 * <p>This is the getController method for the AppointmentDateView class</p>
	 * 
	 * @return AppointmentVisualStructure 
	 */
	public AppointmentVisualStructure getController() {
		return controller;
	}

	/**
	 * <p>This is the setController method for the AppointmentDateView class</p>
	 * 
	 * @param controller AppointmentVisualStructure  
	 */
	public void setController(AppointmentVisualStructure controller) {
		this.controller = controller;
		// control is null until createPartControl has run.
		control.setVisualStructure(controller);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	@Override
	public void setFocus() {
		control.setFocus();
	}
	
	/**
	 * Content provider whose create method returns null and whose canResize and canMove return
	 * false.
	 */
	private final class IAppointmentDateControlContentProviderExtension implements
			IAppointmentDateControlContentProvider {
		@Override
		public XAppointmentPeriod createNewPeriod( XAppointmentDateTemplate dateTemplate, int startTime,
				int endTime) {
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
	}
}

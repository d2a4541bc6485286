/*
 * Lays out seven criteria controls, a family-search check box, reset and search buttons and a
 * wrapping explanation label in a FormLayout grid for a complex appointment search. setController
 * hands one controller to every criteria control and builds the label by joining each control's
 * computeLabel. Later controller property changes rebuild the label on the UI thread. The reset
 * and search buttons forward to the controller's reset and searchAsync when a controller is set. A
 * listener on PersonUiPlugin enables family search only while the current patient has an id and
 * keeps the controller's reference patient id in step with it.
 */
package ca.ralvivio.ofys.ui.appointment.search;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.mb.listener.property.IPropertyListener;
import ca.ralvivio.ofys.mb.listener.property.PropertyListenerManager;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.util1.JoinList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ComplexSearchControl extends Composite implements IPropertyListener
{
	private ComplexSearchController controller;
	/**
	 * Both strings are resolved once, when the class loads, through Messages.
	 */
	private static final String EN_FONCTION_FAMILLE = Messages
		.getString("EN_FONCTION_FAMILLE");
	private static final String RECHERCHER_PLAGE_INTERVALLE = Messages
		.getString("RECHERCHER_PLAGE_INTERVALLE");
	private ProfessionnalGroupCriteriaControl profGroupCriteriaControl;
	private ProfessionnalCriteriaControl professionnalCriteriaControl;
	private SiteCriteriaControl siteCriteriaControl;
	private AppointmentPeriodTypeCriteriaControl appointmentPeriodTypeCriteriaControl;
	private DayOfWeekCriteriaControl dayOfWeekCriteriaControl;
	private HourCriteriaControl hourCriteriaControl;
	private DateCriteriaControl dateCriteriaControl;
	private MyButton btnSearch;
	private MyButton btnReset;
	private MyLabel lblExplanation;
	private final FormToolkit toolkit;
	private MyButton chkFamillySearch;
	/**
	 * Kept in a field so the dispose listener can remove this same instance from PersonUiPlugin.
	 */
	private IPropertyListener famillySearchCurrentPatientListener;

	public ComplexSearchControl(
		final Composite parent,
		final int style,
		final FormToolkit toolkit)
	{
		super(parent, style);
		this.toolkit = toolkit;
		toolkit.adapt(this);
		this.profGroupCriteriaControl = new ProfessionnalGroupCriteriaControl(
			this,
			SWT.NONE,
			this.toolkit);
		this.professionnalCriteriaControl = new ProfessionnalCriteriaControl(
			this,
			SWT.NONE,
			this.toolkit);
		this.siteCriteriaControl = new SiteCriteriaControl(
			this,
			SWT.NONE,
			this.toolkit);
		this.appointmentPeriodTypeCriteriaControl = new AppointmentPeriodTypeCriteriaControl(
			this,
			SWT.NONE,
			this.toolkit);
		this.dayOfWeekCriteriaControl = new DayOfWeekCriteriaControl(
			this,
			SWT.NONE,
			this.toolkit);
		this.hourCriteriaControl = new HourCriteriaControl(
			this,
			SWT.NONE,
			this.toolkit);
		this.dateCriteriaControl = new DateCriteriaControl(
			this,
			SWT.NONE,
			this.toolkit);
		this.chkFamillySearch = new MyButton(this, ComplexSearchControl.EN_FONCTION_FAMILLE, SWT.CHECK, toolkit);
		this.chkFamillySearch.setToolTipText(ComplexSearchControl.RECHERCHER_PLAGE_INTERVALLE);

		this.chkFamillySearch.addSelectionListener(new SelectionAdapter()
			{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				// Before a controller is set a click changes only the check box, not any search
				// state.
				if (ComplexSearchControl.this.getController() != null)
				{
					ComplexSearchControl.this.getController().setFamillySearch(
						ComplexSearchControl.this.chkFamillySearch.getSelection());
				}
			}

			});

		// Family search is only available while a saved patient is current
		this.famillySearchCurrentPatientListener = new IPropertyListener()
			{

			public void propertyChanged(final int propertyId)
			{
				if (propertyId == PersonUiPlugin.PROP_CURRENT_PATIENT)
				{
					// Widget work is queued with asyncExec, and disposal is tested again inside
					// the runnable because the control may be gone by the time it runs.
					final Display display = ComplexSearchControl.this.getDisplay();
					if (!display.isDisposed())
					{
						display.asyncExec(new Runnable()
							{

							public void run()
							{
								if (!ComplexSearchControl.this.isDisposed())
								{
									final IPatient patient = PersonUiPlugin.getDefault().getCurrentPatient();
									if (ComplexSearchControl.this.getController() != null)
									{
										// A patient without an id gets no family search: the box
										// is disabled and unchecked, and the controller's flag and
										// reference id are cleared.
										if (patient == null || patient.getId() == null)
										{
											ComplexSearchControl.this.chkFamillySearch.setEnabled(false);
											ComplexSearchControl.this.chkFamillySearch.setSelection(false);
											ComplexSearchControl.this.getController().setFamillySearch(false);
											ComplexSearchControl.this.getController()
												.setFamillyReferencePatientId(null);

										}
										else
										{
											// For a patient with an id the box is enabled and the
											// reference id follows that patient, while the box's
											// checked state and the controller's flag stay as they
											// were.
											ComplexSearchControl.this.chkFamillySearch.setEnabled(true);
											ComplexSearchControl.this.getController().setFamillyReferencePatientId(
												patient.getId());
										}
									}
								}
							}

							});
					}

				}

			}

			};

		PropertyListenerManager.addListener(
			PersonUiPlugin.getDefault(),
			this.famillySearchCurrentPatientListener);

		// The listener is removed when the parent, not this composite, is disposed.
		parent.addDisposeListener(new DisposeListener()
			{

			public void widgetDisposed(final DisposeEvent e)
			{
				PropertyListenerManager.removeListener(
					PersonUiPlugin.getDefault(),
					ComplexSearchControl.this.famillySearchCurrentPatientListener);

			}

			});
		this.btnSearch = new MyButton(this, Messages
			.getString("RECHERCHER"), SWT.PUSH, toolkit); //$NON-NLS-1$
		this.btnSearch.setImage(ResourceGetter.getImage("images/rechercher.gif")); //$NON-NLS-1$
		this.btnSearch.addSelectionListener(new SelectionAdapter()
			{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				if ((ComplexSearchControl.this.getController() != null))
				{
					// Nothing happens when no controller is set.
					ComplexSearchControl.this.getController().searchAsync();
				}

			}
			});
		this.btnReset = new MyButton(this, Messages.getString("RESET"), SWT.PUSH, //$NON-NLS-1$
			toolkit);
		this.btnReset.addSelectionListener(new SelectionAdapter()
			{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				if (ComplexSearchControl.this.getController() != null)
				{
					ComplexSearchControl.this.getController().reset();
				}
			}
			});
		// Stays empty until refreshLabel runs from setController.
		this.lblExplanation = new MyLabel(this, "", SWT.WRAP, toolkit); //$NON-NLS-1$
		final FormLayout layout = new FormLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		this.setLayout(layout);
		// The first row splits the width at 33% and 66% between group, professional and site, with
		// 2 pixels between neighbours, so at 600 pixels of width the columns end near 198 and 396.
		// The period type, day of week and hour row and the date row repeat these columns. Reset
		// takes the left half and search the rest, and the label sits 10 pixels below search, 25
		// pixels high across the full width.
		final int spacing = 2;
		FormData data;
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(33);
		this.profGroupCriteriaControl.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(this.profGroupCriteriaControl, spacing);
		data.right = new FormAttachment(66);
		this.professionnalCriteriaControl.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(this.professionnalCriteriaControl, spacing);
		data.right = new FormAttachment(100);
		this.siteCriteriaControl.setLayoutData(data);
		data = new FormData();
		// Each row's top is attached to one control of the row above (site here, day of week for
		// the date row), so the gap follows that control's height.
		data.top = new FormAttachment(this.siteCriteriaControl, spacing);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(33);
		this.appointmentPeriodTypeCriteriaControl.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.siteCriteriaControl, spacing);
		data.left = new FormAttachment(this.appointmentPeriodTypeCriteriaControl, spacing);
		data.right = new FormAttachment(66);
		this.dayOfWeekCriteriaControl.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.siteCriteriaControl, spacing);
		data.left = new FormAttachment(this.dayOfWeekCriteriaControl, spacing);
		data.right = new FormAttachment(100);
		this.hourCriteriaControl.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.dayOfWeekCriteriaControl, spacing);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(33);
		this.dateCriteriaControl.setLayoutData(data);

		data = new FormData();
		// Attaching with SWT.CENTER lines the check box's centre up with the date control's
		// centre.
		data.top = new FormAttachment(this.dateCriteriaControl, 0, SWT.CENTER);
		data.left = new FormAttachment(this.dateCriteriaControl, spacing);
		data.right = new FormAttachment(100);
		this.chkFamillySearch.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.dateCriteriaControl, spacing);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(50);
		this.btnReset.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.dateCriteriaControl, spacing);
		data.left = new FormAttachment(this.btnReset.getControl(), spacing);
		data.right = new FormAttachment(100);
		this.btnSearch.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.btnSearch.getControl(), 10);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.height = 25;
		this.lblExplanation.setLayoutData(data);
	}

	public ComplexSearchController getController()
	{
		return this.controller;
	}

	/**
	 * Subscribes this composite and every criteria control to the new controller's property
	 * changes, then builds the label once from the current criteria.
	 */
	public void setController(final ComplexSearchController controller)
	{
		if (this.controller == null)
		{
			PropertyListenerManager.removeListener(this);
		}
		this.controller = controller;
		PropertyListenerManager.addListener(controller, this);
		this.profGroupCriteriaControl.setController(controller);
		this.professionnalCriteriaControl.setController(controller);
		this.siteCriteriaControl.setController(controller);
		this.dayOfWeekCriteriaControl.setController(controller);
		this.appointmentPeriodTypeCriteriaControl.setController(controller);
		this.hourCriteriaControl.setController(controller);
		this.dateCriteriaControl.setController(controller);
		this.refreshLabel();

	}

	public void refreshLabel()
	{
		// Criteria texts are joined with " ; " in a fixed order, date before hour unlike the
		// layout. The result goes into both the text and the tooltip, so a summary longer than the
		// 25 pixel height allows can still be read.
		final JoinList list = new JoinList(" ; "); //$NON-NLS-1$
		list.add(this.profGroupCriteriaControl.computeLabel());
		list.add(this.professionnalCriteriaControl.computeLabel());
		list.add(this.siteCriteriaControl.computeLabel());
		list.add(this.dayOfWeekCriteriaControl.computeLabel());
		list.add(this.appointmentPeriodTypeCriteriaControl.computeLabel());
		list.add(this.dateCriteriaControl.computeLabel());
		list.add(this.hourCriteriaControl.computeLabel());
		final String message = list.toString();
		this.lblExplanation.setText(message);
		this.lblExplanation.setToolTipText(message);
	}

	public void propertyChanged(final int propertyId)
	{
		if (propertyId != 10
			|| propertyId == ComplexSearchController.PROP_ALL)
		{
			// Called on the UI thread the label is refreshed at once; from any other thread the
			// refresh is queued with asyncExec, since SWT widgets may only be touched from the UI
			// thread.
			if (!this.isDisposed())
			{
				if (UI.isCurrentThreadIsUIThread())
				{
					this.refreshLabel();
				}
				else
				{
					this.getDisplay().asyncExec(new Runnable()
						{

					public void run()
					{
						ComplexSearchControl.this.refreshLabel();
					}

						});
				}
			}
		}
	}
}

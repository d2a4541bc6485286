/*
 * Implements the main appointment editor: an Eclipse editor part that shows a calendar, day
 * thermometers, a day view and a schedule panel for one controller, and switches between
 * appointment and schedule modes. The editor input builds the controller, and setController
 * attaches the inner listener, whose callbacks push controller changes back into the widgets,
 * mostly by posting runnables to the display thread. The editor-state methods write currents and
 * dates into the controller, and the listener then repaints. The shared ignore flag is raised
 * around widget updates so that handlers testing it skip the echo. init must be followed by
 * initGui, which clears the initializing flag and fills the controls; dispose detaches the
 * listeners and disposes the controller.
 */
package ca.ralvivio.ofys.ui.appointment.editor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriod;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentWeekTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.MessageLink;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.IPatientRelated;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.mb.listener.object.ObjectListenerManager;
import ca.ralvivio.ofys.mb.listener.property.IPropertyListener;
import ca.ralvivio.ofys.mb.listener.property.PropertyListenerManager;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.ui.appointment.AppointmentPlugin;
import ca.ralvivio.ofys.ui.appointment.control.AppointmentThermometerControl;
import ca.ralvivio.ofys.ui.appointment.control.AppointmentVisualStructure;
import ca.ralvivio.ofys.ui.appointment.control.IAppointmentMode.Mode;
import ca.ralvivio.ofys.ui.appointment.control.SmallAppointmentDateControl;
import ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentControllerAdapter;
import ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentControllerListener;
import ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentMainController;
import ca.ralvivio.ofys.ui.appointment.editor.model2.Model;
import ca.ralvivio.ofys.ui.controls.UserInteractionHelper;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.AdHocPatient;
import ca.ralvivio.ofys.ui.site.SitePlugin;
import ca.ralvivio.swt.layout.MyFormAttachment;
import ca.ralvivio.swt.layout.MyFormData;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.mb.listeners.GenListenerManager;

/**
 * Editor part that is also a patient-related view and a read-only selection provider. Its
 * selection is the controller's current appointment, broadcast to registered listeners whenever
 * that appointment changes.
 */
public final class AppointmentMainEditor extends BaseAppointmentMainEditor implements IPatientRelated, ISelectionProvider {
	private static final Logger logger = Logger.getLogger(AppointmentMainEditor.class.getName());

	/**
	 * Receives the controller's change notifications and mirrors them into the widgets. Most
	 * callbacks post their work with asyncExec, so it runs later on the display thread and must
	 * first check that the widgets still exist. currentCalendarDateChanged uses syncExec instead.
	 * objectModified and appointmentTypesChanged run directly on the notifying thread.
	 */
	private final class AppointmentControllerListenerImplementation extends AppointmentControllerAdapter {
		/**
		 * Period this listener is currently registered on, kept so that the next
		 * currentPeriodChanged can unregister from it before registering on the new one.
		 */
		private XAppointmentPeriod currentPeriod;

		@Override
		public void currentDateTemplateChanged() {
			// The runnable may run after the editor has been disposed, hence the isDisposed check
			// inside it.
			logger.fine("AppointmentMainEditor.currentDateTemplateChanged()");
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					if (!isDisposed()) {

						// Raised while the widgets are reset so that handlers testing ignore, such
						// as the calendar-date ones in this class, return without acting on the
						// echo.
						ignore = true;
						
						// Template layout only applies in schedule mode; in appointment mode
						// nothing but the ignore flag is touched.
						if (getMode() == Mode.SCHEDULE) {
							XAppointmentDateTemplate day = getController().getCurrentDateTemplate();
							XAppointmentWeekTemplate week = getController().getCurrentWeekTemplate();
							
							setLayoutForTemplates(day, week);

							// A date being edited keeps its calendar highlight; any other state
							// drops the calendar selection, because a template is not tied to a
							// date.
							if (editorState != EditorState.DATE) {
								calendar.getSelection().clear();
								calendar.getSelection().finalizeSelection();
								calendar.redraw();
							}

							refreshGroupDateTemplate();
							if (editorState != EditorState.DATE) {
								// Only the first visual structure is refreshed and only the first
								// thermometer is selected after a template change.
								appointmentVisualStructures[0].refresh();
								thermometerControls[0].select();
							}
						}
						ignore = false;
					}
				}

			});
		}

		@Override
		public void currentWeekTemplateChanged() {
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					logger.fine(".currentWeekTemplateChanged()");
					if (!leftPart.isDisposed()) {
						ignore = true;

						if (getMode() == Mode.SCHEDULE) {
							XAppointmentDateTemplate day = getController().getCurrentDateTemplate();
							XAppointmentWeekTemplate week = getController().getCurrentWeekTemplate();
							
							setLayoutForTemplates(day, week);

							if (editorState != EditorState.DATE) {
								calendar.getSelection().clear();
								calendar.getSelection().finalizeSelection();
								calendar.redraw();
							}

							// The week-template group and the small week controls are refreshed
							// only while a week template is being edited. Each control receives
							// the new template and is disabled when that template is null.
							if (editorState == EditorState.WEEK_TEMPLATE) {
								refreshGroupDateTemplate();

								refreshGroupWeekTemplate();
								for (int i = 0; i < appointmentWeekControls.length; i++) {
									appointmentWeekControls[i].setWeekTemplate(week);
									appointmentWeekControls[i].refresh();
									appointmentWeekControls[i].setEnabled(week != null);
								}
							}
						}
						ignore = false;
					}
				}

			});
		}

		@Override
		public void currentAppointmentChanged(final IAppointment appt) {
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					logger.fine(".currentAppointmentChanged()");
					if (!leftPart.isDisposed()) {
						ignore = true;
						// Moves the day view's selection to the controller's current appointment.
						// When either is null, the previous visual selection is left unchanged.
						AppointmentVisualStructure vs = appointmentDateControl.getVisualStructure();
						IAppointment appointment = getController().getCurrentAppointment();
						if (vs != null && appointment != null) {
							vs.setSelection(appointment);
						}
						getParent().layout(true, true);
						ignore = false;

						((ISelectionChangedListener) managers.getProxy()).selectionChanged(new SelectionChangedEvent(
								AppointmentMainEditor.this, AppointmentMainEditor.this.getSelection()));
					}
				}

			});
		}

		@Override
		public void baseAppointmentDatesChanged() {
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					logger.fine(".appointmentDatesChanged()");
					if (!leftPart.isDisposed()) {
						ignore = true;
						// A base date change only needs the calendar to repaint; the visual
						// structures and the part name are left as they are.
						calendar.redraw();
						ignore = false;
					}
				}

			});
		}

		@Override
		public void appointmentDatesChanged() {
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					logger.fine(".appointmentDatesChanged()");
					if (!leftPart.isDisposed()) {
						// Ce n'est pas la bonne solution, mais voici ce que
						// j'ai compris :
						// Apparemment, on utilise les vues, et les vues
						// gérent la visibilités des elements a l'intérieur de
						// AppointmentVisualStructure. Donc pour toute mise a
						// Jour, il faut qu'on utilise la visual structure.
						calendar.redraw();

						// The part name shows the current professional, and it is recomputed here
						// together with the calendar and every visual structure.
						refreshPartName();

						for (AppointmentVisualStructure vs : appointmentVisualStructures) {
							vs.refresh();
						}
					}
				}

			});
		}

		@Override
		public void appointmentsChanged() {
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					logger.fine(".appointmentsChanged()");
					if (!leftPart.isDisposed()) {

						// Ce n'est pas la bonne solution, mais voici ce que
						// j'ai compris :
						// Apparemment, on utilise les vues, et les vues
						// gérent la visibilités des elements à l'intérieur de
						// AppointmentVisualStructure. Donc pour toute mise a
						// Jour, il faut qu'on utilise la visual structure.
						calendar.redraw();

						for (AppointmentVisualStructure vs : appointmentVisualStructures) {
							vs.refresh();
						}
					}
				}

			});
		}

		@Override
		public void appointmentPeriodTypesChanged() {
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					logger.fine(".appointmentPeriodTypesChanged()");
					if (!leftPart.isDisposed()) {
						ignore = true;

						// Keeps the user's current period-type choice where it is still present,
						// see refreshComboPeriodTypes.
						refreshComboPeriodTypes();

						ignore = false;
					}
				}
			});
		}

		@Override
		public void appointmentTypesChanged() {
			logger.fine(".appointmentTypesChanged()");
		}

		@Override
		public void appointmentWeekTemplatesChanged() {
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					logger.fine(".appointmentWeekTemplatesChanged()");
					if (!leftPart.isDisposed()) {
						// A change of week or date templates can affect every control, so a full
						// refresh is done instead of a targeted one.
						refresh();
					}
				}

			});
		}

		@Override
		public void appointmentDateTemplatesChanged() {
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					logger.fine(".appointmentDateTemplatesChanged()");
					if (!leftPart.isDisposed()) {
						refresh();
					}
				}

			});
		}

		@Override
		public void objectModified(final Object object) {
			if (!leftPart.isDisposed()) {
				// Runs on the notifying thread without asyncExec; only the disposed check guards
				// the forwarding to the schedule control.
				scheduleControl.objectModified(object);
			}
		}

		@Override
		public void professionalsChanged() {
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					logger.fine(".professionalsChanged()");
					if (!leftPart.isDisposed()) {
						ignore = true;

						// Builds the combo's items from the professionals plus one synthetic entry
						// per group of professionals.
						Collection<XBaseProfessionnal> lstProfessional = getController().getLstProfessional();
						Collection<XPersonGroup> lstGroup = getController().getLstPersonGroup();
						Collection<XBaseProfessionnal> lstProfessionalFromGroup = new ArrayList<XBaseProfessionnal>(
								lstGroup.size());
						for (XPersonGroup xg : lstGroup) {
							boolean allUsesAppt = true;
							// A group qualifies only if every member id resolves to a professional
							// with useAppointment set; one unknown or non-appointment member
							// excludes the whole group. A group with no members stays eligible
							// because the loop never clears the flag.
							for (Integer personId : xg.getPersons()) {
								XBaseProfessionnal byIdPerson = PersonUiPlugin.getDefault()
										.getBaseProfessionnalByIdPerson(personId, false, false);
								if (byIdPerson == null || !byIdPerson.useAppointment) {
									allUsesAppt = false;
									break;
								}
							}
							if (allUsesAppt) {
								XBaseProfessionnal x = new XBaseProfessionnal();
								// The synthetic entry takes the negated group id, so group 12
								// becomes -12, and uses the group's name as first name with a
								// fixed last name and label.
								x.setId(-xg.getId());
								x.setLastName("\u4e00GRP");
								x.setFirstName(xg.getName());
								x.useAppointment = true;
								x.str = "Groupe de prof.";
								lstProfessionalFromGroup.add(x);
							}
						}
						List<XBaseProfessionnal> lsProfsAndGroups = new ArrayList<XBaseProfessionnal>(
								lstProfessional.size() + lstProfessionalFromGroup.size());
						lsProfsAndGroups.addAll(lstProfessional);
						lsProfsAndGroups.addAll(lstProfessionalFromGroup);
						cmbProfessionnals.setItems(lsProfsAndGroups);
						// Selects without notifying, so rebuilding the list does not look like a
						// user choice of professional.
						cmbProfessionnals.selectNoNotify(getController().getCurrentProfessional());
						// With a non-empty list and no current professional, the first entry
						// becomes current; real professionals come before groups in the list. With
						// an empty list, the current professional is cleared; the Integer cast
						// picks the id overload of the setter.
						if (lsProfsAndGroups.size() > 0) {
							if (getController().getCurrentProfessional() == null) {
								getController().setCurrentProfessional(lsProfsAndGroups.iterator().next());
							}
						} else {
							getController().setCurrentProfessional((Integer) null);
						}
						ignore = false;
					}
				}

			});
		}

		@Override
		public void currentCalendarDateChanged() {
			// Tested on the notifying thread before anything is posted, so a date change made by
			// the editor's own refresh code is dropped here.
			if(ignore) {
				return;
			}
			// syncExec blocks the notifying thread until the labels and the calendar show the new
			// date.
			Display.getDefault().syncExec(new Runnable() {	public void run() {
				logger.fine(".currentCalendarDateChanged()");
				if (!centerPartRdv4.isDisposed()) {
					ignore = true;
					final LocalDate date = controller.getCurrentCalendarDate();

					lblCurrentDate.setText(getLblCurrentDateText(date));

					if (date != null) {
						// A non-null date becomes the calendar's only selection and is scrolled
						// into view; a null date just clears the selection.
						calendar.getSelection().clearAddAndFinalize(date);
						calendar.reveal(date);
					} else {
						calendar.getSelection().clear();
						calendar.getSelection().finalizeSelection();
					}

					// Every thermometer loses its time and selection marks first, then only the
					// one for the current date gets them back.
					for (AppointmentThermometerControl c : thermometerControls) {
						c.showTime(false);
						c.showSelection(false);
					}
					if (date != null) {
						// dayOfWeek is 1-based while the array is 0-based, so dayOfWeek 3 maps to
						// thermometerControls[2].
						thermometerControls[date.dayOfWeek - 1].select();
						thermometerControls[date.dayOfWeek - 1].showTime(true);
						thermometerControls[date.dayOfWeek - 1].showSelection(true);
					}

					refreshPartName();

					// In schedule mode, picking calendar dates drops any selection held in the
					// schedule control.
					if (getMode() == Mode.SCHEDULE) {
						List<LocalDate> dates = getController().getCurrentCalendarDates();
						if (!dates.isEmpty()) {
							scheduleControl.clearSelections();
						}
					}

					ignore = false;
				}
			}
		});
		}

		@Override
		public void currentCalendarDatesChanged() {
			// Like currentCalendarDateChanged, skipped while ignore is set; unlike it, the update
			// is posted asynchronously.
			if(ignore) {
				return;
			}
			Display.getDefault().asyncExec(new Runnable() {	public void run() {
				logger.fine(".currentCalendarDatesChanged()");
				if (!centerPartRdv4.isDisposed()) {
					ignore = true;

					for (AppointmentVisualStructure vs : appointmentVisualStructures) {
						vs.refresh();
					}

					refreshPartName();
					// Recomputes the week label, which shows text only in appointment mode.
					refreshCurrentWeekText();

					ignore = false;
				}
			}
		});
		}

		@Override
		public void currentPeriodChanged() {
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					// The controller is null once the editor is disposed, so the runnable checks
					// it before touching the period listener.
					AppointmentMainController currentController = getController();
					if (currentController != null && currentController.isUsable()) {
						XAppointmentPeriod old = currentPeriod;
						currentPeriod = currentController.getCurrentPeriod();
						// Moves currentPeriodListener from the previous period to the new one so
						// that edits to the period being shown keep reaching the editor.
						ObjectListenerManager.removeListener(old, currentPeriodListener);
						ObjectListenerManager.addListener(currentPeriod, currentPeriodListener);
						
						if (!leftPart.isDisposed()) {
							ignore = true;
							refreshGroupPeriod();
							ignore = false;
						}
					}
				}

			});
		}

		@Override
		public void currentProfessionalChanged() {
			if(ignore) {
				return;
			}
			// Runs on the notifying thread before the UI runnable, so the input records the
			// professional even if the editor closes before the runnable runs.
			AppointmentMainEditorInput.setInMemoryLastUsedProfessionnal(getController().getCurrentProfessional());
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					logger.fine(".currentProfessionalsChanged()");
					if (!leftPart.isDisposed()) {
						ignore = true;
						cmbProfessionnals.select(getController().getCurrentProfessional());

						AppointmentVisualStructure vs = appointmentDateControl.getVisualStructure();
						if (vs != null) {
							// The day view's selection is cleared because it belonged to the
							// previous professional's appointments.
							vs.setSelection(AppointmentVisualStructure.NULL_SELECTION);
						}

						// Re-applying the current mode recomputes the editor state for the new
						// professional; with no professional the state becomes NOTHING.
						setMode(mode);
						refresh();

						ignore = false;
					}
				}

			});
		}

		@Override
		public void usableStateChanged(final boolean isUsable) {
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					// No disposed check here; refresh enables or disables the controls according
					// to the controller's usable state.
					refresh();
				}

			});
		}
	}

	/**
	 * Keeps the search control's site in step with the context site published by SitePlugin. It is
	 * registered with the property manager for as long as a controller is attached.
	 */
	private IPropertyListener searchControl2ContextSiteListener = new IPropertyListener() {
		public void propertyChanged(int propertyId) {
			// Reacts only to PROP_CONTEXT_SITE, and only while searchControl2 exists and the editor
			// is alive.
			if (propertyId == SitePlugin.PROP_CONTEXT_SITE && !isDisposed() && searchControl2 != null) {
				// Reacts only to the context-site property, and only while the search control
				// exists and the editor is alive.
				searchControl2.getSimpleController().setSite(SitePlugin.getDefault().getContextSite());
			}
		}
	};
	
	/**
	 * Pushes the controller's current professional into the search control. It honours ignore, so
	 * professional changes made during the editor's own refreshes are not forwarded.
	 */
	private AppointmentControllerAdapter searchControl2CurrentProfessionnalListener = new AppointmentControllerAdapter() {
		public void currentProfessionalChanged() {
			if(!isDisposed() && !ignore && searchControl2 != null) {
				searchControl2.getSimpleController().setProfessionnal(getController().getCurrentProfessional());
			}
		};
	};
	
	/**
	 * Single owner of the appointment data for this editor; replaced through setController and set
	 * to null by dispose.
	 */
	private AppointmentMainController controller;
	/**
	 * Created once on the first setController and reused for later controllers, so its tracked
	 * period survives a controller swap.
	 */
	protected AppointmentControllerListener controllerListener;
	/**
	 * True from init until initGui. While set, setInput does not build the GUI, setController
	 * skips control refreshes and setEditorStateTo_DATE records the state only.
	 */
	protected boolean initializing;

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Raised before setInput so that building the controller does not yet touch the controls;
		// initGui must be called afterwards to lower it.
		initializing = true;
		setSite(site);
		setInput(input); // calls setController
	}

	@Override
	public void setInput(final IEditorInput input) {
		// Only this editor's own input type is accepted; null or any other input throws
		// IllegalArgumentException.
		if (input == null || !(input instanceof AppointmentMainEditorInput)) {
			throw new IllegalArgumentException();
		}

		final AppointmentMainEditorInput newInput = (AppointmentMainEditorInput) input;
		mode = newInput.getMode();

		// The controller is built from the input with an interaction helper bound to the site's
		// shell, and its current professional is taken from the input before the input is
		// published.
		setController(newInput.buildController(new UserInteractionHelper(getSite().getShell())));
		getController().setCurrentProfessional(newInput.getProfessional());
		super.setInputWithNotify(input);

		// When an input is replaced on an editor that is already built, the GUI is refilled at
		// once.
		if (!initializing) {
			initGui();
		}
	}

	private void setController(AppointmentMainController newController) {
		// A null controller is rejected; passing the controller already held does nothing.
		if (newController == null) {
			throw new IllegalArgumentException();
		}
		if (newController == controller) {
			return;
		}

		// The old controller is fully detached (both listeners and the site property listener) and
		// disposed before the new one is attached, so no callback reaches a dropped controller.
		if (controller != null) {
			controller.removeListener(controllerListener);
			controller.removeListener(searchControl2CurrentProfessionnalListener);
			PropertyListenerManager.removeListener(searchControl2ContextSiteListener);
			controller.dispose();
		}

		controller = newController;
		if (controllerListener == null) {
			controllerListener = new AppointmentControllerListenerImplementation();
		}

		controller.addListener(controllerListener);
		controller.addListener(searchControl2CurrentProfessionnalListener);
		PropertyListenerManager.addListener(SitePlugin.getDefault(), searchControl2ContextSiteListener);

		// When the controls already exist, they are refreshed, and the small week controls are
		// rebound to the new controller.
		if (!initializing) {
			for (AppointmentVisualStructure visualStructure : appointmentVisualStructures) {
				visualStructure.refresh();
			}
			appointmentDateControl.refresh();

			for (SmallAppointmentDateControl control : appointmentWeekControls) {
				control.setController(controller);
			}
		}
	}

	public void initGui() {
		// Lowers initializing and raises ignore for the whole fill, so the controller callbacks
		// fired while widgets are set do not re-enter the handlers that test ignore.
		initializing = false;
		ignore = true;
		if (getController().isUsable()) {
			if (!leftPart.isDisposed()) {
				globalHorizontalSash1.setEnabled(true);

				// Same professional-plus-group list as in professionalsChanged: a group enters
				// only if all its members use appointments, under its negated id.
				Collection<XBaseProfessionnal> lstProfessional = getController().getLstProfessional();
				Collection<XPersonGroup> lstGroup = getController().getLstPersonGroup();
				Collection<XBaseProfessionnal> lstProfessionalFromGroup = new ArrayList<XBaseProfessionnal>(lstGroup.size());
				for(XPersonGroup xg: lstGroup) {
					boolean allUsesAppt = true;
					for(Integer personId : xg.getPersons()) {
						XBaseProfessionnal byIdPerson = PersonUiPlugin.getDefault().getBaseProfessionnalByIdPerson(personId, false, false);
						if(byIdPerson == null || !byIdPerson.useAppointment) {
							allUsesAppt = false;
							break;
						}
					}
					if(allUsesAppt) {
						XBaseProfessionnal x = new XBaseProfessionnal();
						x.setId(-xg.getId());
						x.setLastName("\u4e00GRP");
						x.setFirstName(xg.getName());
						x.useAppointment = true;
						x.str = "Groupe de prof.";
						lstProfessionalFromGroup.add(x);
					}
				}
				
				List<XBaseProfessionnal> lsProfsAndGroups = new ArrayList<XBaseProfessionnal>(lstProfessional.size() + lstGroup.size());
				lsProfsAndGroups.addAll(lstProfessional);
				lsProfsAndGroups.addAll(lstProfessionalFromGroup);
				cmbProfessionnals.setItems(lsProfsAndGroups);
				// Uses select rather than selectNoNotify, unlike professionalsChanged.
				cmbProfessionnals.select(getController().getCurrentProfessional());

				// Period types and the period group are filled before the mode layout is applied,
				// since schedule mode shows them.
				refreshComboPeriodTypes();
				refreshGroupPeriod();

				scheduleControl.refresh();

				// The calendar, the layout and each visual structure get the input's mode before
				// the current date and appointment are selected.
				calendar.setMode(mode);
				setLayoutForMode(mode);

				for (AppointmentVisualStructure visualStructure : appointmentVisualStructures) {
					visualStructure.setMode(mode);
					visualStructure.refresh();
				}

				LocalDate currentCalendarDate = getController().getCurrentCalendarDate();
				for (AppointmentThermometerControl th : thermometerControls) {
					if (th.getVisualStructure().getDate() == currentCalendarDate) {
						th.select();
					}
				}
				calendar.getSelection().clearAddAndFinalize(currentCalendarDate);

				AppointmentVisualStructure vs = appointmentDateControl.getVisualStructure();
				IAppointment appointment = getController().getCurrentAppointment();
				if (vs != null && appointment != null) {
					vs.setSelection(appointment);
					// The current appointment is selected in the day view and scrolled into view.
					appointmentDateControl.reveal(appointment, true);
				}

				// The search control starts with the current professional and the context site;
				// later changes arrive through the two search listeners.
				searchControl2.getSimpleController().setProfessionnal(getController().getCurrentProfessional());
				searchControl2.getSimpleController().setSite(SitePlugin.getDefault().getContextSite());
				refreshPartName();
			}
		} else {
			// With an unusable controller only the main sash is disabled and the other controls
			// are left unfilled.
			if (!globalHorizontalSash1.isDisposed()) {
				globalHorizontalSash1.setEnabled(false);
			}
		}
		ignore = false;
	}

	private void refreshComboPeriodTypes() {
		if (getController().isUsable()) {
			// The current selection is read before the items are replaced, then applied again
			// after the default, so the user's choice wins where it can be reapplied.
			final XAppointmentPeriodType selection = cmbTypePeriod.getSelection();

			final Collection<XAppointmentPeriodType> types = getController().getLstAppointmentPeriodType();
			cmbTypePeriod.setItems(types);

			final XAppointmentPeriodType default_appointment_period_type = getController()
					.getDEFAULT_APPOINTMENT_PERIOD_TYPE();
			if (default_appointment_period_type != null) {
				cmbTypePeriod.setDefaultSelection(default_appointment_period_type);
			}

			cmbTypePeriod.setMyComboSelect(selection);
		} else {
			// An unusable controller leaves the period-type combo empty.
			cmbTypePeriod.removeAll();
		}
	}

	public void refresh() {
		Log.log(logger, "AppointmentEditor.refresh", new String[] {}, new Object[] {});
		ignore = true;

		// Appointment mode is only meaningful in the DATE state, so any other state is switched to
		// DATE first.
		if (getMode() == Mode.APPOINTMENT && editorState != EditorState.DATE) {
			setEditorStateTo_DATE();
		}

		AppointmentMainController currentController = getController();
		// Every control group below is refreshed and then enabled only when a usable controller is
		// present.
		final boolean enabled = currentController != null && currentController.isUsable();

		calendar.redraw();
		calendar.getCanvas().setEnabled(enabled);

		appointmentDateControl.refresh();
		appointmentDateControl.setEnabled(enabled);

		scheduleControl.refresh();
		scheduleControl.setEnabled(enabled);

		final LocalDate date = controller.getCurrentCalendarDate();

		lblCurrentDate.setText(getLblCurrentDateText(date));

		for (AppointmentThermometerControl thermometerControl : thermometerControls) {
			thermometerControl.refresh();
			thermometerControl.setEnabled(enabled);
		}

		for (SmallAppointmentDateControl appointmentWeekControl : appointmentWeekControls) {
			appointmentWeekControl.refresh();
			appointmentWeekControl.setEnabled(enabled);
		}

		refreshPartName();

		ignore = false;
	}

	private void refreshPartName() {
		StringBuilder builder = new StringBuilder(30);
		// The part name is the current professional's text, trimmed, or a localized placeholder
		// when the controller is unusable.
		if (getController().isUsable()) {
			builder.append(controller.getCurrentProfessional());
		} else {
			builder.append(Messages.getString("AUCUN_PROFESSIONNEL_COURRANT")); //$NON-NLS-1$
		}

		setPartName(builder.toString().trim());
	}

	private void refreshCurrentWeekText() {
		String s = "";
		// The label is filled only in appointment mode with at least one selected date; in every
		// other case it is set to an empty string.
		if (getMode() == Mode.APPOINTMENT) {
			List<LocalDate> dates = getController().getCurrentCalendarDates();
			if (dates.size() > 0) {
				// The week is taken from the first selected date, and its first and last days fill
				// the two placeholders of the localized format, each formatted with the user's
				// preferred date format.
				LocalDate dateInTheWeek = dates.get(0);
				LocalDate first = LocalDate.getFirstDayOfWeek(dateInTheWeek);
				LocalDate last = LocalDate.getLastDayOfWeek(dateInTheWeek);

				s = String.format(Messages.getString("SEMAINE_DU_A_AU_B"), //$NON-NLS-1$
						LocalDateFormat.format(first, FormatDateProvider.getFormatDate().toString()),
						LocalDateFormat.format(last, FormatDateProvider.getFormatDate().toString()));
			}
		}
		lblCurrentWeek.setText(s);
	}

	public void setMode(Mode mode) {
		// A null mode falls back to appointment mode.
		if (mode == null) {
			mode = Mode.APPOINTMENT;
		}
		Log.log(logger, "AppointmentEditor.setMode", new String[] { "mode" }, new Object[] { mode });

		this.mode = mode;

		// Visual structures get the mode even when the left part is already disposed; the rest of
		// the method needs live widgets.
		for (AppointmentVisualStructure visualStructure : appointmentVisualStructures) {
			visualStructure.setMode(mode);
		}

		if (leftPart.isDisposed()) {
			return;
		}

		XBaseProfessionnal currentProfessional = getController().getCurrentProfessional();
		// Without a professional the editor drops to NOTHING whatever the mode; otherwise schedule
		// mode refreshes the period and date-template groups and appointment mode enters the DATE
		// state.
		if (currentProfessional == null) {
			setEditorStateTo_NOTHING();
		} else if (mode == Mode.SCHEDULE) {
			refreshGroupPeriod();
			refreshGroupDateTemplate();
		} else if (mode == Mode.APPOINTMENT) {
			setEditorStateTo_DATE();
		}

		refreshPartName();

		// redraw	
		for (AppointmentThermometerControl thermometerControl : thermometerControls) {
			thermometerControl.refresh();
		}

		(calendar).setMode(mode);

		setLayoutForMode(mode);
	}

	void refreshGroupWeekTemplate() {
		XAppointmentWeekTemplate template = getController().getCurrentWeekTemplate();

		ignore = true;

		// A null week template disables and clears the group; otherwise the name and the
		// current-user box are filled from the template.
		if (template == null) {
			grpWeekTemplateProperties.setEnabled(false);
			txtWeekTemplateName.clear();
			txtWeekTemplateName.setEnabled(false);
			chkWeekTemplateIsForCurrentUser.setSelection(false);
			chkWeekTemplateIsForCurrentUser.setEnabled(false);

		} else {

			grpWeekTemplateProperties.setEnabled(true);
			txtWeekTemplateName.setEnabled(true);
			txtWeekTemplateName.setTextKeepSelection(template.getNote());
			chkWeekTemplateIsForCurrentUser.setEnabled(true);
			// The box is ticked when the template has a professional.
			chkWeekTemplateIsForCurrentUser.setSelection(template.getProfessionnal() != null);
		}

		ignore = false;
	}

	void refreshGroupDateTemplate() {
		XAppointmentDateTemplate template = getController().getCurrentDateTemplate();

		ignore = true;

		// A null date template clears its fields and disables the group; otherwise name, scale and
		// hours are filled, keeping any text selection the user has.
		if (template == null) {
			grpDateTemplateProperties.setEnabled(false);
			txtDateTemplateName.clear();
			txtDateTemplateScale.clear();
			txtDateTemplateStartHour.clear();
			txtDateTemplateEndHour.clear();
			chkDateTemplateIsForCurrentUser.setSelection(false);

		} else {

			grpDateTemplateProperties.setEnabled(true);
			txtDateTemplateName.setTextKeepSelection(template.getNote());
			txtDateTemplateScale.setNumberKeepSelection(template.getScale());
			txtDateTemplateStartHour.setNumberKeepSelection(template.getStartHour());
			txtDateTemplateEndHour.setNumberKeepSelection(template.getEndHour());
			chkDateTemplateIsForCurrentUser.setSelection(template.getProfessionnal() != null);
		}

		ignore = false;
	}

	void refreshGroupPeriod() {
		XAppointmentPeriod currentPeriod = getController().getCurrentPeriod();

		ignore = true;

		// A present period enables every period field and fills them from the period; an absent
		// one disables and blanks them.
		if (currentPeriod != null) {
			grpPeriodProperties.setEnabled(true);
			txtHourStartPeriod.setEnabled(true);
			txtHourEndPeriod.setEnabled(true);
			txtNamePeriod.setEnabled(true);
			txtLengthPeriod.setEnabled(true);
			cmbTypePeriod.setEnabled(true);
			cmbSitePeriod.setEnabled(true);
			chkIsClosedPeriod.setEnabled(true);
			chkIsSofyEnabled.setEnabled(true);
			chkIsSofyTreatingRestricted.setEnabled(true);

			txtNamePeriod.setTextKeepSelection(currentPeriod.getNomPeriod());
			txtNamePeriod.setToolTipText(StringUtils.defaultString(currentPeriod.getNomPeriod()));
			
			txtLengthPeriod.setNumberKeepSelection(currentPeriod.getDefaultLength());
			txtHourStartPeriod.setTime(currentPeriod.getStartTime());
			txtHourEndPeriod.setTime(currentPeriod.getEndTime());

			// The combo is given the plugin's period-type object looked up from the period's type
			// value.
			cmbTypePeriod.select(AppointmentPlugin.getDefault().getPeriodType(currentPeriod.getAppointmentPeriodType()));

			// A period without a site clears the site combo; otherwise the site is looked up by id
			// through SitePlugin.
			if (currentPeriod.getIdSite() == null) {
				cmbSitePeriod.selectNone();
			} else {
				XSite site = SitePlugin.getDefault().getSite(currentPeriod.getIdSite());
				cmbSitePeriod.select(site);
			}

			chkIsClosedPeriod.setSelection( currentPeriod.isClosed());
			chkIsSofyEnabled.setSelection(currentPeriod.isSofyEnabled());
			chkIsSofyTreatingRestricted.setSelection(currentPeriod.isSofyTreatingRestricted());

			txtVisibleNbMinBefore.setEnabled(true);
			txtVisibleNbMinBefore.setNumber(currentPeriod.getVisibleNbMinBefore());
			
		} else {
			grpPeriodProperties.setEnabled(false);
			txtHourStartPeriod.setEnabled(false);
			txtHourEndPeriod.setEnabled(false);
			txtNamePeriod.setEnabled(false);
			txtLengthPeriod.setEnabled(false);
			cmbTypePeriod.setEnabled(false);
			cmbSitePeriod.setEnabled(false);
			chkIsClosedPeriod.setEnabled(false);
			chkIsSofyEnabled.setEnabled(false);
			chkIsSofyTreatingRestricted.setEnabled(false);
			txtVisibleNbMinBefore.setEnabled(false);
			
			
			txtNamePeriod.setText(null);

			txtHourStartPeriod.setRawText(null);
			txtHourEndPeriod.setRawText(null);
			txtLengthPeriod.setRawText(null);

			cmbTypePeriod.selectNone();
			cmbSitePeriod.selectNone();
			
			chkIsClosedPeriod.setSelection(false);
			chkIsSofyEnabled.setSelection(false);
			chkIsSofyTreatingRestricted.setSelection(false);
			txtVisibleNbMinBefore.setNumber((Short)null);
		}

		ignore = false;
	}

	public Mode getMode() {
		return mode;
	}

	public void switchMode() {
		// With an unusable controller the status stays OK, so the mode still toggles with nothing
		// saved.
		IStatus status = Status.OK_STATUS;
		if (getController().isUsable()) {
			// Pending changes are saved before the toggle; a failing status keeps the current mode
			// and shows the status instead.
			status = controller.saveAll();
		}

		if (status.isOkToProceed()) {
			if (getMode() == Mode.SCHEDULE) {
				logger.fine("settings mode appointment");
				setMode(Mode.APPOINTMENT);
			} else {
				logger.fine("settings mode schedule");
				setMode(Mode.SCHEDULE);
			}
		} else {
			MessageUtil.show(status);
		}
	}

	public void setEditorStateTo_DATE() {
		// Without a usable controller every editor-state change falls back to NOTHING.
		if (!getController().isUsable()) {
			setEditorStateTo_NOTHING();
			return;
		}
		// The date is chosen in order: the current calendar date, else the first of the selected
		// dates, else today.
		LocalDate date = getController().getCurrentCalendarDate();
		if (date != null) {
			setEditorStateTo_DATE(date);
		} else {
			List<LocalDate> dates = getController().getCurrentCalendarDates();
			if (dates.size() == 0) {
				setEditorStateTo_DATE(LocalDate.today());
			} else {
				setEditorStateTo_DATE(dates.get(0)); // I choose the first
				// selected date
			}
		}
	}

	public void setEditorStateTo_DATE(final LocalDate newCurrentDate) {
		setEditorStateTo_DATE(newCurrentDate, false);
	}

	public void setEditorStateTo_DATE(LocalDate newCurrentDate, boolean fromCalendar) {
		if (!getController().isUsable()) {
			setEditorStateTo_NOTHING();
			return;
		}
		Log.logOperation("AppointmentEditor.setEditorStateTo_DATE", new Object[] { "newCurrentDate", //$NON-NLS-1$ //$NON-NLS-2$
			newCurrentDate });
		Log.log(logger, "AppointmentEditor.setEditorStateTo_DATE", new String[] { "newCurrentDate" }, //$NON-NLS-1$
				//$NON-NLS-2$
				new Object[] { newCurrentDate });
		// While initializing only the state is recorded, because the controller and the controls
		// are not yet ready to be driven.
		editorState = EditorState.DATE;

		if (initializing) {
			return;
		}

		// Template and period currents are cleared, since DATE state edits a date rather than
		// templates.
		getController().setCurrents(null, null, null);

		LocalDate oldDate = getController().getCurrentCalendarDate();
		getController().setCurrentCalendarDates(newCurrentDate);
		// When the date is unchanged (both null or equal), the selected times, appointment and
		// visual selections are kept.
		if (oldDate == null ? newCurrentDate == null : oldDate.equals(newCurrentDate)) {
			return;
		}

		getController().setCurrentStartTime(null);
		getController().setCurrentEndTime(null);
		getController().setCurrentAppointment(null);

		// Within the same weekOfYear, the visual structure of the new day keeps its selection
		// unless the change came from the calendar; every other day is cleared. Example: new date
		// with dayOfWeek 5 gives index 4, so structures 0–3 and 5–6 are cleared. A different week
		// clears all of them.
		if (newCurrentDate != null && oldDate != null && newCurrentDate.weekOfYear == oldDate.weekOfYear) {
			int dayOfWeek = newCurrentDate.dayOfWeek - 1;
			for (int i = 0; i < appointmentVisualStructures.length; i++) {
				if (fromCalendar || i != dayOfWeek) {
					appointmentVisualStructures[i].setSelection(AppointmentVisualStructure.NULL_SELECTION);
				}
			}
		} else {
			for (int i = 0; i < appointmentVisualStructures.length; i++) {
				appointmentVisualStructures[i].setSelection(AppointmentVisualStructure.NULL_SELECTION);
			}
		}
	}

	public void setEditorStateTo_DATE(final IAppointment pAppointment) {
		if (!getController().isUsable()) {
			setEditorStateTo_NOTHING();
			return;
		}
		Log.log(logger, "AppointmentMainEditor.setEditorStateTo_DATE", new String[] { "pAppointment" }, //$NON-NLS-1$
				//$NON-NLS-2$
				new Object[] { pAppointment });

		LocalDate date = pAppointment.getDate();

		// The controller's own appointment matching this date, start and end time is looked up;
		// when none is found, the editor state is left unchanged.
		IAppointment appointment = getController().getAppointment(
				getController().getAppointmentDate(date), pAppointment.getStartTime(), pAppointment.getEndTime());
		if (appointment == null) {
			return;
		}

		editorState = EditorState.DATE;
		getController().setCurrents(null, null, null);

		getController().setCurrentCalendarDates(date);
		getController().setCurrentAppointment(appointment);
		// Dates and appointment are set in the controller before the day view scrolls to the
		// appointment.
		appointmentDateControl.reveal(appointment, true);
	}

	public void setEditorStateTo_DATE(final XBaseProfessionnal professionnal, final LocalDate date, final Integer time) {
		if (!getController().isUsable()) {
			setEditorStateTo_NOTHING();
			return;
		}
		Log.log(logger, "AppointmentMainEditor.setEditorStateTo_DATE", new String[] { "professionnal", //$NON-NLS-1$
			//$NON-NLS-2$
				"date", "time" }, //$NON-NLS-1$ //$NON-NLS-2$
				new Object[] { professionnal, date, time });

		// The date is set before the professional, and time is unboxed, so a null time throws a
		// NullPointerException after both changes are made.
		setEditorStateTo_DATE(date);
		getController().setCurrentProfessional(professionnal);
		appointmentDateControl.reveal(time.intValue(), true);
		appointmentDateControl.select(time);
	}

	public void setEditorStateTo_WEEK_TEMPLATE(final XAppointmentWeekTemplate newCurrentWeekTemplate,
			final XAppointmentDateTemplate newCurrentDateTemplate, XAppointmentPeriod newCurrentPeriod) {
		if (!getController().isUsable()) {
			setEditorStateTo_NOTHING();
			return;
		}
		Log.log(logger, "AppointmentEditor.setEditorStateTo_WEEK_TEMPLATE", new String[] { "newCurrentWeekTemplate", //$NON-NLS-1$
			//$NON-NLS-2$
				"newCurrentDateTemplate", "newCurrentPeriod" }, //$NON-NLS-1$ //$NON-NLS-2$
				new Object[] { newCurrentWeekTemplate, newCurrentDateTemplate, newCurrentPeriod });

		editorState = EditorState.WEEK_TEMPLATE;

		// Calendar dates are cleared before the currents are set, because template editing has no
		// calendar date.
		getController().setCurrentCalendarDates(Collections.EMPTY_LIST);
		getController().setCurrents(newCurrentWeekTemplate, newCurrentDateTemplate, newCurrentPeriod);

		// Focus goes to the week-template name so it can be typed at once.
		txtWeekTemplateName.setFocus();
	}

	public void setEditorStateTo_DATE_TEMPLATE(final XAppointmentDateTemplate newCurrentDatetTemplate,
			final XAppointmentPeriod newCurrentPeriod) {
		if (!getController().isUsable()) {
			setEditorStateTo_NOTHING();
			return;
		}
		Log.log(logger, "AppointmentEditor.setEditorStateTo_DATE_TEMPLATE", new String[] { "newCurrentDatetTemplate", //$NON-NLS-1$
			//$NON-NLS-2$
				"newCurrentPeriod" }, //$NON-NLS-1$
				new Object[] { newCurrentDatetTemplate, newCurrentPeriod });

		editorState = EditorState.DATE_TEMPLATE;

		// As for week templates, the calendar dates are cleared first; the week-template current
		// is set to null.
		getController().setCurrentCalendarDates(Collections.EMPTY_LIST);
		getController().setCurrents(null, newCurrentDatetTemplate, newCurrentPeriod);

		txtDateTemplateName.setFocus();
	}

	public void setEditorStateTo_NOTHING() {
		Log.log(logger, "AppointmentEditor.setEditorStateTo_NOTHING", new String[] {}, new Object[] {});
		editorState = EditorState.NOTHING;

		calendar.getSelection().clear();
		calendar.getSelection().finalizeSelection();

		scheduleControl.clearSelections();

		// Widget selections are always cleared; the controller's currents only when it is usable.
		if (getController().isUsable()) {
			getController().clearCurrents();
		}
	}

	private void setLayoutForMode(Mode mode) {
		Log.log(logger, "AppointmentEditor.setLayoutForMode", new String[] { "mode" }, new Object[] { mode });
		// Schedule mode locks the professional combo, hides the appointment-only buttons and shows
		// the schedule section; appointment mode reverses this and shows the search control.
		if (mode == Mode.SCHEDULE) {
			cmbProfessionnals.setEnabled(false);
			btnHideWeekTemplateControl.setVisible(false);
			btnRefresh.setVisible(false);
			btnPreferences.setVisible(false);

			FillLayout fillLayout = new FillLayout();
			fillLayout.marginHeight = 5;
			fillLayout.marginWidth = 5;
			getParent().setLayout(fillLayout);
			// background
			getParent().setBackground(ResourceGetter.getColor(0xFF, 150, 150));

			// The period group is hidden while the template layout is rebuilt with no templates,
			// then shown again.
			grpPeriodProperties.setVisible(false);
			setLayoutForTemplates(null, null);
			grpPeriodProperties.setVisible(true);

			lblScheduleModeWarning.setVisible(true);
			centerPartRdv4.setVisible(false);
			horaireContainer.setVisible(true);

			rightPartBottomStackLayout.topControl = scheduleSection;
			rightPartBottom.layout();

			btnMode.setText(EDIT_RDV);

			// Each mode restores its own sash weights from the saved arrays.
			leftHorizontalSash3.SASH_WIDTH = sashWidth;
			leftHorizontalSash3.setWeights(scheduleLHSWeight);
			rightPartVerticalSash.setWeights(scheduleRVSWeight);

		} else {
			cmbProfessionnals.setEnabled(true);
			btnHideWeekTemplateControl.setVisible(true);
			lblDateTimeVisibility.setVisible(true);
			lblMinutes.setVisible(true);
			txtVisibleNbMinBefore.setVisible(true);
			btnRefresh.setVisible(true);
			btnPreferences.setVisible(true);

			FillLayout fillLayout = new FillLayout();
			fillLayout.marginHeight = 5;
			fillLayout.marginWidth = 5;
			getParent().setLayout(fillLayout);
			getParent().setBackground(ResourceGetter.getColor(100, 100, 100));

			lblScheduleModeWarning.setVisible(false);
			grpPeriodProperties.setVisible(false);

			centerPartRdv4.setVisible(true);
			horaireContainer.setVisible(false);
			
			rightPartBottomStackLayout.topControl = searchControl2;
			rightPartBottom.layout();

			btnMode.setText(EDIT_HORAIRE);

			// When the stored weights are exactly {1000, 0}, the lower pane is collapsed, so the
			// sash itself is given zero width.
			if(Arrays.equals(appointmentLHSWeight, new int[]{1000, 0})) {
				leftHorizontalSash3.SASH_WIDTH = 0;
			}else {
				leftHorizontalSash3.SASH_WIDTH = sashWidth;
			}
			leftHorizontalSash3.setWeights(appointmentLHSWeight);
			rightPartVerticalSash.setWeights(appointmentRVSWeight);
		}

		leftHorizontalSash3.layout();

	}
	
	protected void setLayoutForTemplates(final XAppointmentDateTemplate template, final XAppointmentWeekTemplate week) {
		Log.log(logger, "setLayoutForTemplates", new String[] { "template", "week" }, new Object[]{template, week});
		// In appointment mode a stack trace is printed and the method continues; only the warning
		// label is then positioned before the mode check returns.
		if (mode == Mode.APPOINTMENT) {
			new Exception("setLayoutForTemplates call in appointment mode").printStackTrace();
		}

		// The warning label is pinned to the top-left of its container with 5-pixel margins and
		// stretched to the right edge.
		MyFormData data = new MyFormData();
		data.top = new MyFormAttachment(0, 5);
		data.left = new MyFormAttachment(0, 5);
		data.right = new MyFormAttachment(100);
		lblScheduleModeWarning.setLayoutData(data);

		if (mode != Mode.SCHEDULE) {
			return;
		}

		// The groups are chained top to bottom: warning label, period, date template, and, only in
		// WEEK_TEMPLATE state, week template. Each group is inset 5 pixels on both sides.
		if (editorState == EditorState.WEEK_TEMPLATE) {
			data = new MyFormData();
			data.top = new MyFormAttachment(lblScheduleModeWarning.getControl(), 5);
			data.left = new MyFormAttachment(0, 5);
			data.right = new MyFormAttachment(100, -5);
			grpPeriodProperties.setLayoutData(data);

			// The date-template name is shown only in DATE_TEMPLATE state; in the other states it
			// is hidden and the scale row moves up.
			hideTxtDateTemplateName();

			data = new MyFormData();
			data.top = new MyFormAttachment(grpPeriodProperties, 5);
			data.left = new MyFormAttachment(0, 5);
			data.right = new MyFormAttachment(100, -5);
			grpDateTemplateProperties.setLayoutData(data);

			data = new MyFormData();
			data.top = new MyFormAttachment(grpDateTemplateProperties, 5);
			data.left = new MyFormAttachment(0, 5);
			data.right = new MyFormAttachment(100, -5);
			grpWeekTemplateProperties.setLayoutData(data);

			grpPeriodProperties.setVisible(true);
			grpDateTemplateProperties.setVisible(true);
			grpWeekTemplateProperties.setVisible(true);
			horaireContainer.layout(true, true);
		} else if (editorState == EditorState.DATE_TEMPLATE) {
			showTxtDateTemplateName();

			data = new MyFormData();
			data.top = new MyFormAttachment(lblScheduleModeWarning.getControl(), 5);
			data.left = new MyFormAttachment(0, 5);
			data.right = new MyFormAttachment(100, -5);
			grpPeriodProperties.setLayoutData(data);

			data = new MyFormData();
			data.top = new MyFormAttachment(grpPeriodProperties, 5);
			data.left = new MyFormAttachment(0, 5);
			data.right = new MyFormAttachment(100, -5);
			grpDateTemplateProperties.setLayoutData(data);

			grpPeriodProperties.setVisible(true);
			grpDateTemplateProperties.setVisible(true);
			grpWeekTemplateProperties.setVisible(false);
			horaireContainer.layout(true, true);
		} else {
			hideTxtDateTemplateName();

			data = new MyFormData();
			data.top = new MyFormAttachment(lblScheduleModeWarning.getControl(), 5);
			data.left = new MyFormAttachment(0, 5);
			data.right = new MyFormAttachment(100, -5);
			grpPeriodProperties.setLayoutData(data);

			data = new MyFormData();
			data.top = new MyFormAttachment(grpPeriodProperties, 5);
			data.left = new MyFormAttachment(0, 5);
			data.right = new MyFormAttachment(100, -5);
			grpDateTemplateProperties.setLayoutData(data);

			grpPeriodProperties.setVisible(true);
			grpDateTemplateProperties.setVisible(true);
			grpWeekTemplateProperties.setVisible(false);
			horaireContainer.layout(true, true);
		}

		// The parent is laid out too, because the groups' heights change when one is shown or
		// hidden.
		horaireContainer.getParent().layout();
	}

	private void hideTxtDateTemplateName() {
		lblDateTemplateName.setVisible(false);
		txtDateTemplateName.setVisible(false);
		chkDateTemplateIsForCurrentUser.setVisible(false);

		// The scale label is reattached to the group's top so that it takes the space of the
		// hidden name row; its layout data must be a FormData.
		FormData data = (FormData) lblDateTemplateScale.getLayoutData();
		data.top = new FormAttachment(0, 5);

		grpDateTemplateProperties.layout(true);
	}

	private void showTxtDateTemplateName() {
		FormData data = (FormData) lblDateTemplateScale.getLayoutData();
		// The scale label is reattached below the current-user box before the name row is made
		// visible again.
		data.top = new FormAttachment(chkDateTemplateIsForCurrentUser.getControl(), 5);

		lblDateTemplateName.setVisible(true);
		txtDateTemplateName.setVisible(true);
		chkDateTemplateIsForCurrentUser.setVisible(true);

		grpDateTemplateProperties.layout(true);
	}

	public void assignDay(XAppointmentDateTemplate dateTemplate, LocalDate date) {
		// A date whose template has no periods is overwritten without asking; otherwise the user
		// must confirm.
		if (getController().getAppointmentDate(date).getDateTemplate().getPeriods().isEmpty()) {
			getController().assignDay(dateTemplate, date);
			// The assignment is saved at once, and a failing status calls cancelAll on the
			// controller.
			IStatus status = getController().saveAll();
			if (!status.isOkToProceed()) {
				getController().cancelAll();
			}
		} else {
			if (MessageUtil.askQuestion(getSite().getShell(),
					Messages.getString("ETES_VOUS_CERTAINS_DE_VOULOIR_ECRASER_CETTE_DATE"))) { //$NON-NLS-1$
				getController().assignDay(dateTemplate, date);
				IStatus status = getController().saveAll();
				if (!status.isOkToProceed()) {
					getController().cancelAll();
				}
			}
		}
	}

	public void assignWeek(XAppointmentWeekTemplate weekTemplate, LocalDate dateInTheWeek) {
		Log.log(logger, "assignWeek", new String[] { "weekTemplate", "dates" },
				new Object[] { weekTemplate, dateInTheWeek });

		// All seven days of the week, starting from its first day, are checked; one day with
		// periods is enough to ask before overwriting.
		LocalDate date = LocalDate.getFirstDayOfWeek(dateInTheWeek);
		boolean exist = false;
		for (int i = 0; i < 7; i++) {
			if (!this.getController().getAppointmentDate(date.plusDay(i)).getDateTemplate().getPeriods().isEmpty()) {
				exist = true;
				break;
			}
		}

		if (exist) {
			if (MessageUtil.askQuestion(getSite().getShell(),
					Messages.getString("ETES_VOUS_CERTAINS_DE_VOULOIR_ECRASER_CES_DATES"))) { //$NON-NLS-1$
				// The controller receives the original date in the week, not the computed first
				// day.
				getController().assignWeek(weekTemplate, dateInTheWeek);
				IStatus status = getController().saveAll();
				if (!status.isOkToProceed()) {
					getController().cancelAll();
				}
			}
		} else {
			getController().assignWeek(weekTemplate, dateInTheWeek);
			IStatus status = getController().saveAll();
			if (!status.isOkToProceed()) {
				getController().cancelAll();
			}
		}
	}

	public AppointmentMainController getController() {
		return controller;
	}

	public void createNewAppointmentDate(final LocalDate date, final XBaseProfessionnal professional) {
		Log.log(logger, "AppointmentEditor.createNewAppointmentDate", new String[] { "date", "professional" },
				new Object[] { date, professional });

		// A new non-reusable template is created for the professional, or with no professional
		// when none is given, then assigned and the editor jumps to that date.
		XAppointmentDateTemplate template = new XAppointmentDateTemplate();
		template.setNew();
		template.setProfessionnal(professional == null ? null : professional.getId());
		template.setIsReusable(false);

		assignDay(template, date);
		setEditorStateTo_DATE(date);
	}

	public void deleteAppointmentDate(List<LocalDate> dates) {
		// Fewer than seven dates (or null) are handled inline on the caller's thread with no
		// monitor; seven or more run in a forked, non-cancellable progress dialog. So 5 dates run
		// inline and 14 run in the dialog.
		if (dates == null || dates.size() < 7) {
			deleteAppointmentDate((IProgressMonitor) null, dates);
		} else {
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(getSite().getShell());
			try {
				dialog.run(true, false, new IRunnableWithProgress() {

					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						deleteAppointmentDate(monitor, dates);
					}
				});
			} catch (Exception e) {
				// Any failure from the dialog, including an exception raised by the work, is shown
				// to the user.
				MessageUtil.show(getSite().getShell(), e);
			}
		}
	}

	public void deleteAppointmentDate(IProgressMonitor monitor, List<LocalDate> dates) {
		if (monitor != null) {
			monitor.beginTask("Effacement des journées", IProgressMonitor.UNKNOWN);
		}

		if (monitor != null) {
			monitor.subTask("Chargement");
		}
		// The controller's cursor is moved over the dates before the delete, matching the
		// Chargement and Effacement subtasks.
		getController().moveAppointmentDateCursor(dates);
		if (monitor != null) {
			monitor.subTask("Effacement");
		}
		getController().deleteAppointmentDate(dates);

		if (monitor != null) {
			monitor.done();
		}

		// This method may run on the dialog's worker thread, so the calendar redraw is posted to
		// the display when the current thread is not the UI thread.
		if (UI.isCurrentThreadIsUIThread()) {
			calendar.redraw();
		} else {
			getSite().getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					calendar.redraw();
				}
			});
		}
	}

	public void closeAppointmentDate(List<LocalDate> dates) {
		// Same threshold as deleteAppointmentDate: seven or more dates use a progress dialog.
		if (dates == null || dates.size() < 7) {
			closeAppointmentDate((IProgressMonitor) null, dates);
		} else {
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(getSite().getShell());
			try {
				dialog.run(true, false, new IRunnableWithProgress() {

					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						closeAppointmentDate(monitor, dates);
					}
				});
			} catch (Exception e) {
				MessageUtil.show(getSite().getShell(), e);
			}
		}
	}

	public void closeAppointmentDate(IProgressMonitor monitor, List<LocalDate> dates) {
		if (monitor != null) {
			monitor
					.beginTask(
							Messages.getString("FERMER_TOUTES_LES_PERIODES_ET_MARQUEE_LES_RENDEZ_VOUS_COMME_A_DEPLACER"), 
							IProgressMonitor.UNKNOWN);
		}

		if (monitor != null) {
			monitor.subTask(Messages.getString("CHARGEMENT")); //$NON-NLS-1$
		}
		// Dates are loaded through the cursor first, then closed by the controller.
		getController().moveAppointmentDateCursor(dates);
		if (monitor != null) {
			monitor.subTask(Messages.getString("FERMETURE")); //$NON-NLS-1$
		}
		getController().closeAppointmentDate(dates);

		if (monitor != null) {
			monitor.done();
		}

		// The redraw is done directly or posted, according to the current thread, as in
		// deleteAppointmentDate.
		if (UI.isCurrentThreadIsUIThread()) {
			calendar.redraw();
		} else {
			getSite().getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					calendar.redraw();
				}
			});
		}
	}

	@Override
	public void dispose() {
		logger.entering(getClass().getName(), "dispose");
		// Listeners are detached before the controller is disposed; after this getController()
		// returns null, which the posted runnables and getSelection test for.
		controller.removeListener(controllerListener);
		controller.removeListener(searchControl2CurrentProfessionnalListener);
		PropertyListenerManager.removeListener(searchControl2ContextSiteListener);
		controller.dispose();
		controller =  null;
		super.dispose();
	}

	public void doRefresh() {
		// Saves all pending changes and calls cancelAll when the status does not allow proceeding.
		IStatus status = getController().saveAll();
		if (!status.isOkToProceed()) {
			getController().cancelAll();
		}
	}

	public void doSave(IProgressMonitor monitor) {
		// The progress monitor is not used; saving works as in doRefresh.
		IStatus status = getController().saveAll();
		if (!status.isOkToProceed()) {
			getController().cancelAll();
		}
	}

	public void doSaveAs() {
	}

	public boolean isDirty() {
		// Dirty state is the controller's.
		return getController().isDirty();
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void setFocus() {
		appointmentDateControl.setFocus();
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Prints a line to standard error when the editor is garbage collected.
		System.err.println(this + "was finalized by gc");
		super.finalize();
	}

	public IPatient getPatient() {
		final AppointmentMainController currentController = getController();
		// A linked patient is returned as a clone; otherwise an ad hoc patient read through the
		// application's Gson processor is wrapped; otherwise null.
		if(currentController != null && currentController.isUsable()) {
			IAppointment currentAppointment = currentController.getCurrentAppointment();
			if(currentAppointment != null) {
				final IPatient patient = currentAppointment.getPatient(); 
				if(patient != null) {
					return patient.clone();
				}
				
				// If no patient is found then we can try to AdHocPatient
				XPatient adhocPatient = currentAppointment.getAdhocPatient(Application.get().getGsonProcessor());
				
				if(adhocPatient != null) {
					return new AdHocPatient(adhocPatient);
				}
			}
		}
		return null;
	}

	/**
	 * Holds the selection listeners; its proxy forwards one call to every registered listener, as
	 * currentAppointmentChanged does.
	 */
	private GenListenerManager<ISelectionChangedListener> managers = new GenListenerManager<ISelectionChangedListener>(
			ISelectionChangedListener.class);

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		managers.addListener(listener);
	}

	public AppointmentSelection getSelection() {
		final AppointmentMainController controller = getController();
		final AppointmentSelection selection;
		// The appointment is exposed only when the controller is usable and allows seeing and
		// modifying it; otherwise an empty selection is returned.
		if(controller != null && controller.isUsable()) {
			final IAppointment currentAppointment = controller.getCurrentAppointment();
			if(controller.canSeeAndModifyAppointment(currentAppointment)) {
				selection = new AppointmentSelection(currentAppointment); 
			} else {
				selection = new AppointmentSelection();
			}
		} else {
			selection = new AppointmentSelection();
		}
		return selection;
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		managers.removeListener(listener);
	}

	public void setSelection(ISelection selection) {
		// The selection only follows the controller, so setting it from outside is refused.
		throw new UnsupportedOperationException();
	}

	public MessageLink getMessageLink() {
		return null;
	}

	@Override
	protected void loadNewModel() {
		try {
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(getSite().getShell());
			// The model reset runs in a forked, non-cancellable progress dialog; a failure is
			// logged at SEVERE level and not shown to the user.
			dialog.run(true, false, new IRunnableWithProgress() {

				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(Messages.getString("RAFRAICHIR"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
					Model.getInstance().reset();
				}

			});

		}catch(Exception e) {
			logger.log(Level.SEVERE, "Error", e);
		}
	}
}

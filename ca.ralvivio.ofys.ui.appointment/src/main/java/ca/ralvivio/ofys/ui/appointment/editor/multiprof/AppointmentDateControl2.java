/*
 * Extends the appointment date control with a right-click or Ctrl+/ context menu, keyboard
 * shortcuts and double-click handling, and routes each resulting action to an
 * AppointmentMainController. Selection changes from the visual structure are copied into the
 * controller as the current period, appointment and start and end times, and it is this controller
 * state that the keyboard shortcuts act on. A pending edit is kept in the transaction fields;
 * keyboard moves and resizes apply to it only when it was opened by key. Changing the selected
 * appointment commits that edit, Ctrl+Enter also commits it, and Ctrl+Z or Escape cancels it. The
 * controller must be set through setController before any of these handlers run.
 */
package ca.ralvivio.ofys.ui.appointment.editor.multiprof;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IVisualAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriod;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.ui.appointment.control.AppointmentDateControl;
import ca.ralvivio.ofys.ui.appointment.control.AppointmentPrintDialog;
import ca.ralvivio.ofys.ui.appointment.control.AppointmentVisualStructure;
import ca.ralvivio.ofys.ui.appointment.control.IAppointmentDateControlContentProvider;
import ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentMainController;
import ca.ralvivio.ofys.ui.controls.UserInteractionHelper;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.util.MiscUtil;

import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

abstract class AppointmentDateControl2 extends AppointmentDateControl
{
	/**
	 * Content provider handed to the base control: it never creates a period, returning null from
	 * createNewPeriod, and reports that periods can be neither resized nor moved.
	 */
	static class MyAppointmentDateControlContentProvider implements
			IAppointmentDateControlContentProvider
	{
		@Override
		public XAppointmentPeriod createNewPeriod( XAppointmentDateTemplate dateTemplate, int startTime, int endTime)
		{
			return null;
		}

		@Override
		public boolean canResize()
		{
			return false;
		}

		@Override
		public boolean canMove()
		{
			return false;
		}
	}

	private static final Logger logger = Logger.getLogger( AppointmentDateControl2.class.getName());
	/**
	 * Shortcut hint appended to menu labels, chosen once per platform; for example the copy item
	 * reads as the "COPIER" message followed by "  CTRL+C", or "  CMD+C" on a Mac.
	 */
	private static final String ctrlCmdSign = LibPlugin.ON_MAC ? "  CMD+" : "  CTRL+";

	/**
	 * Tells whether the pending edit was started from the keyboard or the mouse; the keyboard
	 * handlers only move, resize, commit or cancel a ByKey edit.
	 */
	private enum TransactionType
	{
		ByKey,
		ByMouse
	}

	private TransactionType transactionType;
	/**
	 * Appointment of the pending edit, or null when none is open; while it is non-null, left and
	 * right navigation, Enter and the Ctrl shortcuts in keyboardAction are ignored.
	 */
	private IAppointment transaction;
	/**
	 * Last selected appointment, compared in selectionChanged so that a pending edit is committed
	 * only when the selection really moves to a different appointment.
	 */
	private IAppointment oldAppointment;
	private AppointmentMainController controller;

	/**
	 * Called once an appointment has been found or created for the selection, so subclasses decide
	 * how it is displayed.
	 */
	abstract protected void openAppointmentWindow();

	public AppointmentDateControl2( Composite parent, int style, FormToolkit toolkit)
	{
		// The toolkit argument is not passed on; the base control receives a fresh content
		// provider that blocks period creation, moves and resizes.
		super(parent, style, new MyAppointmentDateControlContentProvider());
	}
	
	@Override
	protected void mouseClicked( MouseEvent e)
	{
		// The base handling runs first, and the menu is then shown where the right click happened.
		super.mouseClicked(e);
		
        if (UI.rightClick( e))
		{
			// Canvas coordinates are mapped to display coordinates because a Menu location is
			// given in display coordinates.
			final Point point = getDisplay().map(getCanvas(), null, e.x, e.y);
			showPopupMenu(point.x, point.y);
		}
	}

	public void showPopupMenu( int x, int y)
	{
		// The menu is made visible before its items are added; the refresh item is always present
		// and every other item depends on the selection, the user's rights and the clipboard.
		final Menu menu = new Menu(getCanvas());
		menu.setLocation(x, y);
		menu.setVisible( true);
		MenuItem item;
		item = new MenuItem( menu, SWT.CASCADE);
		item.setText(Messages.getString( "ACTUALISER"));
		item.addSelectionListener( new SelectionAdapter()
		{
			@Override
			public void widgetSelected( SelectionEvent e)
			{
				final AppointmentVisualStructure vs = getAppointmentVisualStructure();
				if ( vs != null)
					vs.forceReset();
			}
		});
		
		// Everything past the refresh item needs a usable visual structure; without one the menu
		// holds only refresh.
		if ( getVisualStructure() != null && getVisualStructure().isUsable())
		{
			final IVisualAppointment currentVisualAppointment = getVisualStructure()
					.getSelectedAppointment();
			// A selected visual that is not an IAppointment gets no appointment items; paste can
			// still be offered below.
			if ( currentVisualAppointment instanceof IAppointment)
			{
				final IAppointment currentAppointment = (IAppointment) currentVisualAppointment;

				boolean canSeeAndModifyAppointment = getVisualStructure().canSeeAndModifyAppointment(
						currentAppointment);

				// A deleted appointment the user may modify offers only undelete, while a live one
				// offers cut and copy, so each set of items excludes the other.
				if ( currentAppointment != null
						&& Boolean.TRUE.equals( currentAppointment.getIsDeleted())
						&& canSeeAndModifyAppointment)
				{
					item = new MenuItem( menu, SWT.PUSH);
					item.setText(Messages.getString( "ANNULER_SUPPRESSION"));
					item.addSelectionListener( new SelectionAdapter()
					{
						@Override
						public void widgetSelected( SelectionEvent e)
						{
							getController().undeleteAppointment( currentAppointment);
						}
					});
				}
				
				if ( currentAppointment != null
						&& !Boolean.TRUE.equals( currentAppointment.getIsDeleted())
						&& canSeeAndModifyAppointment)
				{
					item = new MenuItem( menu, SWT.PUSH);
					item.setText(Messages.getString( "COUPER") + ctrlCmdSign + "X");
					item.addSelectionListener( new SelectionAdapter()
					{
						@Override
						public void widgetSelected( SelectionEvent e)
						{
							getController().cut( currentAppointment);
						}
					});

					item = new MenuItem( menu, SWT.PUSH);
					item.setText(Messages.getString( "COPIER") + ctrlCmdSign + "C");
					item.addSelectionListener( new SelectionAdapter()
					{
						@Override
						public void widgetSelected( SelectionEvent e)
						{
							getController().copy( currentAppointment);
						}
					});
				}
			}
			
			/**
			 * Copier/coller un rdv
			 */
			if ( getController().canPaste())
			{
				item = new MenuItem( menu, SWT.PUSH);
				item.setText(Messages.getString( "COLLER") + ctrlCmdSign + "V");
				item.addSelectionListener( new SelectionAdapter()
				{
					@Override
					public void widgetSelected( SelectionEvent e)
					{
						getController().paste( new UserInteractionHelper(getShell()));
					}
				});
			}
			

			// The selection is tested again so that the print, delete and status items come after
			// paste, under the same not-deleted and permission conditions as cut and copy.
			if ( currentVisualAppointment instanceof IAppointment)
			{
				final IAppointment currentAppointment = (IAppointment) currentVisualAppointment;
				boolean canSeeAndModifyAppointment = getVisualStructure().canSeeAndModifyAppointment(
						currentAppointment);
				if ( currentAppointment != null
						&& !Boolean.TRUE.equals( currentAppointment.getIsDeleted())
						&& canSeeAndModifyAppointment)
				{
					item = new MenuItem( menu, SWT.SEPARATOR);
					// Printing needs a patient or ad hoc person on the appointment; without one,
					// neither the print item nor its trailing separator is added.
					if ( currentAppointment.getPatientOrAdhoc(Application.get().getGsonProcessor()) != null)
					{
						item = new MenuItem( menu, SWT.PUSH);
						item.setText(Messages.getString( "IMPRIMER") + ctrlCmdSign + "P");
						item.addSelectionListener( new SelectionAdapter()
						{
							@Override
							public void widgetSelected( SelectionEvent e)
							{
								new AppointmentPrintDialog( getShell(), currentAppointment).open();
							}
						});
						item = new MenuItem( menu, SWT.SEPARATOR);
					}
				
					item = new MenuItem( menu, SWT.PUSH);
					item.setText(Messages.getString( "EFFACER") + " DEL");
					item.addSelectionListener( new SelectionAdapter()
					{
						@Override
						public void widgetSelected( SelectionEvent e)
						{
							// Deletion happens only after the user confirms the question.
							if ( MessageUtil.askQuestion( getShell(),
									Messages.getString( "ETES_VOUS_CERTAINS"), false))
							{
								getController().deleteAppointment( currentAppointment);
							}
						}
					});
	
					item = new MenuItem( menu, SWT.CASCADE);
					item.setText(Messages.getString( "ETAT_DU_PATIENT"));
					Menu patientStateSubMenu = new Menu( menu);
					item.setMenu( patientStateSubMenu);
	
					item = new MenuItem( patientStateSubMenu, SWT.RADIO);
					item.setText(Messages.getString( "AUCUN"));
					// Radio state is set by comparing the numeric value of the patient status with
					// each constant, so exactly the item matching the current status shows as
					// checked.
					item.setSelection( currentAppointment.getPatientStatus().value == XPatientStatus.NONE.value);
					item.addSelectionListener( new SelectionAdapter()
					{
						@Override
						public void widgetSelected( SelectionEvent e)
						{
							getController().setPatientStatus( currentAppointment, XPatientStatus.NONE);
						}
					});
	
					item = new MenuItem( patientStateSubMenu, SWT.RADIO);
					item.setText(Messages.getString( "ANNULE") + ctrlCmdSign + "L");
					item.setSelection( currentAppointment.getPatientStatus().value == XPatientStatus.CANCEL.value);
					item.addSelectionListener( new SelectionAdapter()
					{
						@Override
						public void widgetSelected( SelectionEvent e)
						{
							getController().setPatientStatus( currentAppointment, XPatientStatus.CANCEL);
						}
					});
	
					item = new MenuItem( patientStateSubMenu, SWT.RADIO);
					item.setText(Messages.getString("CANCEL_LESS_24H"));
					item.setSelection( currentAppointment.getPatientStatus().value == XPatientStatus.CANCEL_LESS_24H.value);
					item.addSelectionListener( new SelectionAdapter()
					{
						@Override
						public void widgetSelected( SelectionEvent e)
						{
							getController().setPatientStatus( currentAppointment, XPatientStatus.CANCEL_LESS_24H);
						}
					});

	
					item = new MenuItem( patientStateSubMenu, SWT.RADIO);
					item.setText(Messages.getString( "VU") + ctrlCmdSign + "U");
					item.setSelection( currentAppointment.getPatientStatus().value == XPatientStatus.SEEN.value);
					item.addSelectionListener( new SelectionAdapter()
					{
						@Override
						public void widgetSelected( SelectionEvent e)
						{
							getController().setPatientStatus( currentAppointment, XPatientStatus.SEEN);
						}
					});
	
					item = new MenuItem( patientStateSubMenu, SWT.RADIO);
					item.setText(Messages.getString( "ARRIVE") + ctrlCmdSign + "R");
					item.setSelection( currentAppointment.getPatientStatus().value == XPatientStatus.ARRIVED.value);
					item.addSelectionListener( new SelectionAdapter()
					{
						@Override
						public void widgetSelected( SelectionEvent e)
						{
							getController().setPatientStatus( currentAppointment, XPatientStatus.ARRIVED);
						}
					});
	
					item = new MenuItem( patientStateSubMenu, SWT.RADIO);
					item.setText(Messages.getString( "NE_SEST_PAS_PRESENTE") + ctrlCmdSign + "T");
					item.setSelection( currentAppointment.getPatientStatus().value == XPatientStatus.NOT_CAME.value);
					item.addSelectionListener( new SelectionAdapter()
					{
						@Override
						public void widgetSelected( SelectionEvent e)
						{
							getController().setPatientStatus( currentAppointment, XPatientStatus.NOT_CAME);
						}
					});
	
					item = new MenuItem( patientStateSubMenu, SWT.RADIO);
					item.setText(Messages.getString( "PLACED") + ctrlCmdSign + "K");
					item.setSelection( currentAppointment.getPatientStatus().value == XPatientStatus.PLACED.value);
					item.addSelectionListener( new SelectionAdapter()
					{
						@Override
						public void widgetSelected( SelectionEvent e)
						{
							getController().setPatientStatus( currentAppointment, XPatientStatus.PLACED);
						}
					});
	
					item = new MenuItem( menu, SWT.CASCADE);
					item.setText(Messages.getString( "ETAT_DU_RENDEZ_VOUS"));
					Menu appointmentStateSubMenu = new Menu( menu);
					item.setMenu( appointmentStateSubMenu);
	
					for (final XAppointmentStatus state : XAppointmentStatus.values())
					{
						item = new MenuItem( appointmentStateSubMenu, SWT.RADIO);
						String text = state.toString();
						switch ( state)
						{
							case MESSAGE_LEAVED:
								text += ctrlCmdSign + "G";
								break;
							case CONFIRMED:
								text += ctrlCmdSign + "I";
								break;
							case NO_ANSWER:
								text += ctrlCmdSign + "D";
								break;
							default:
								break;
						}
						item.setText(text);
						// Statuses are compared by identity, so only the current status is
						// checked.
						item.setSelection( currentAppointment.getStatus() == state);
						item.addSelectionListener( new SelectionAdapter()
						{
							@Override
							public void widgetSelected( SelectionEvent e)
							{
								// The loop variable is final, so each listener captures its own
								// status.
								getController().setAppointmentStatus( currentAppointment, state);
							}
						});
					}
				}
			}
		}
	}
	
	@Override
	protected void keyboardAction( KeyEvent e)
	{
		// The base handling runs first; with no visual structure nothing else is done.
		super.keyboardAction(e);
		
		final AppointmentVisualStructure vs = getVisualStructure();
		if ( vs == null) return;
		
		if ( e.keyCode == SWT.HOME)
		{
			scrollHome();
		}
		else if ( e.keyCode == SWT.END)
		{
			scrollEnd();
		}
		else if ( e.keyCode == SWT.PAGE_UP)
		{
			scrollPageUp();
		}
		else if ( e.keyCode == SWT.PAGE_DOWN)
		{
			scrollPageDown();
		}
		else if ( e.keyCode == SWT.ARROW_UP && e.stateMask == 0)
		{
			// A key-started edit is moved as a whole; otherwise only the selection moves. In both
			// cases the view scrolls after the move going up, but before the move going down.
			if ( transaction != null && transactionType == TransactionType.ByKey)
			{
				vs.up( transaction);
				scrollUp( true);
			}
			else
			{
				vs.up();
				scrollUp( true);
			}
		}
		else if ( e.keyCode == SWT.ARROW_DOWN && e.stateMask == 0)
		{
			if ( transaction != null && transactionType == TransactionType.ByKey)
			{
				scrollDown( true);
				vs.down( transaction);
			}
			else
			{
				scrollDown( true);
				vs.down();
			}
		}
		else if ( e.keyCode == SWT.ARROW_DOWN && e.stateMask == SWT.SHIFT)
		{
			// Shift+Down passes false and Shift+Up passes true to resize, and only a key-started
			// edit is resized.
			if ( transaction != null && transactionType == TransactionType.ByKey) vs
					.resize( transaction, false);
		}
		else if ( e.keyCode == SWT.ARROW_UP && e.stateMask == SWT.SHIFT)
		{
			if ( transaction != null && transactionType == TransactionType.ByKey) vs
					.resize( transaction, true);
		}
		else if ( e.keyCode == SWT.ARROW_LEFT)
		{
			// Horizontal moves are blocked while an edit is pending, so the selection cannot leave
			// the appointment being edited.
			if ( transaction == null) vs.left();
		}
		else if ( e.keyCode == SWT.ARROW_RIGHT)
		{
			if ( transaction == null) vs.right();
		}
		else if ( ( e.keyCode == 'z' || e.keyCode == 'Z') && UI.CTRL( e)) // Annulation
		{
			// Ctrl+Z only cancels an edit opened by key; mouse edits are left untouched.
			if ( transactionType == TransactionType.ByKey) cancelTransaction();
		}
		else if ( UI.CR( e) && e.stateMask == 0)
		{

			// Plain Enter opens the selected appointment, or creates one in the selected slot, but
			// only when no edit is pending.
			if ( transaction == null) getOrCreateAndOpenSelectedAppointment();
		}
		else if ( UI.CR( e) && UI.CTRL( e))
		{
			if ( transaction != null && transactionType == TransactionType.ByKey) commitTransaction();
		}
		else if ( UI.ESC( e))
		{
			// Escape first drops any pending cut or copy in the controller, then cancels a
			// key-started edit.
			getController().cancelCopyOrCut();
			if ( transactionType == TransactionType.ByKey) cancelTransaction();
		}
		else // ces raccourcis (Ctrl+?)) ne doivent pas se trouver dans une transaction
		{
			// These shortcuts act on the controller's current appointment, which selectionChanged
			// keeps in step with the visual selection, and not on the visual structure's
			// selection.
			final IAppointment currentAppointment = getController().getCurrentAppointment();
			boolean canSeeAndModifyAppointment = getController().canSeeAndModifyAppointment(currentAppointment);
			
			if ( UI.CTRL( e) && (e.keyCode=='x' || e.keyCode=='X'))
			{
				// Each editing shortcut below requires no pending edit, a current appointment that
				// is not deleted, and permission to see and modify it, the same conditions the
				// context menu uses.
				if ( transaction == null && currentAppointment != null && !Boolean.TRUE.equals( currentAppointment.getIsDeleted()) && canSeeAndModifyAppointment)
				{
					getController().cut(currentAppointment);
				}
			}
			else if ( UI.CTRL( e) && (e.keyCode=='c' || e.keyCode=='C'))
			{
				if ( transaction == null && currentAppointment != null && !Boolean.TRUE.equals( currentAppointment.getIsDeleted()) && canSeeAndModifyAppointment)
				{
					getController().copy(currentAppointment);
				}
			}
			else if ( UI.CTRL( e) && (e.keyCode=='v' || e.keyCode=='V'))
			{
				// Paste only requires that no edit is pending; the controller decides whether
				// there is anything to paste.
				if ( transaction == null)
				{
					getController().paste( new UserInteractionHelper( getShell()));
				}
			}
			else if ( UI.CTRL( e) && (e.keyCode=='p' || e.keyCode=='P'))
			{
				if ( transaction == null && currentAppointment != null && !Boolean.TRUE.equals( currentAppointment.getIsDeleted()) && canSeeAndModifyAppointment)
				{
					new AppointmentPrintDialog( getShell(), currentAppointment).open();
				}
			}
			else if ( e.keyCode == SWT.DEL || e.keyCode == SWT.BS)
			{
				if ( transaction == null && currentAppointment != null && !Boolean.TRUE.equals( currentAppointment.getIsDeleted()) && canSeeAndModifyAppointment)
				{
					if ( MessageUtil.askQuestion( getShell(),
							Messages.getString( "ETES_VOUS_CERTAINS")))
					{
						getController().deleteAppointment(currentAppointment);
					}
				}
			}
			else if ( UI.CTRL( e) && (e.keyCode=='l' || e.keyCode=='L'))
			{
				if ( transaction == null && currentAppointment != null && !Boolean.TRUE.equals( currentAppointment.getIsDeleted()) && canSeeAndModifyAppointment)
				{
					getController().setPatientStatus( currentAppointment, XPatientStatus.CANCEL);
				}
			}
			else if ( UI.CTRL( e) && (e.keyCode=='u' || e.keyCode=='U'))
			{
				if ( transaction == null && currentAppointment != null && !Boolean.TRUE.equals( currentAppointment.getIsDeleted()) && canSeeAndModifyAppointment)
				{
					getController().setPatientStatus( currentAppointment, XPatientStatus.SEEN);
				}
			}
			else if ( UI.CTRL( e) && (e.keyCode=='r' || e.keyCode=='R'))
			{
				if ( transaction == null && currentAppointment != null && !Boolean.TRUE.equals( currentAppointment.getIsDeleted()) && canSeeAndModifyAppointment)
				{
					getController().setPatientStatus( currentAppointment, XPatientStatus.ARRIVED);
				}
			}
			else if ( UI.CTRL( e) && (e.keyCode=='t' || e.keyCode=='T'))
			{
				if ( transaction == null && currentAppointment != null && !Boolean.TRUE.equals( currentAppointment.getIsDeleted()) && canSeeAndModifyAppointment)
				{
					getController().setPatientStatus( currentAppointment, XPatientStatus.NOT_CAME);
				}
			}
			else if ( UI.CTRL( e) && (e.keyCode=='g' || e.keyCode=='G'))
			{
				if ( transaction == null && currentAppointment != null && !Boolean.TRUE.equals( currentAppointment.getIsDeleted()) && canSeeAndModifyAppointment)
				{
					getController().setAppointmentStatus( currentAppointment, XAppointmentStatus.MESSAGE_LEAVED);
				}
			}
			else if ( UI.CTRL( e) && (e.keyCode=='d' || e.keyCode=='D'))
			{
				if ( transaction == null && currentAppointment != null && !Boolean.TRUE.equals( currentAppointment.getIsDeleted()) && canSeeAndModifyAppointment)
				{
					getController().setAppointmentStatus( currentAppointment, XAppointmentStatus.NO_ANSWER);
				}
			}
			else if ( UI.CTRL( e) && (e.keyCode=='i' || e.keyCode=='I'))
			{
				if ( transaction == null && currentAppointment != null && !Boolean.TRUE.equals( currentAppointment.getIsDeleted()) && canSeeAndModifyAppointment)
				{
					getController().setAppointmentStatus( currentAppointment, XAppointmentStatus.CONFIRMED);
				}
			}
			else if ( UI.CTRL( e) && e.keyCode == '/')
			{
				// Ctrl+/ opens the context menu at the selection's position, converted from canvas
				// to display coordinates; if the drawer returns no point, no menu is shown.
				Point point = getDrawer().getGcSelectionFromVsSelection();
				if ( point != null)
				{
					point = getDisplay().map( getCanvas(), null, point);
					showPopupMenu( point.x, point.y);
				}

			}
		}
	}


	/**
	 * Rolls back every pending change through the controller and restores the black selection
	 * cursor; the field is cleared even when no edit was open, so calling it twice is harmless.
	 */
	private void cancelTransaction()
	{
		if ( transaction != null)
		{
			getController().cancelAll();
			getDrawer().setSelectionCursorBlack();
		}
		transaction = null;
	}
	
	/**
	 * Saves all pending changes through the controller and rolls them back when the returned
	 * status does not allow proceeding or when saving throws; with no pending edit it does
	 * nothing.
	 */
	private void commitTransaction()
	{
		if ( transaction != null)
		{
			try
			{
				final IStatus status = getController().saveAll();
				if (!status.isOkToProceed())
				{
					getController().cancelAll();
				}
			}
			catch (final Exception e)
			{
				getController().cancelAll();
			}
			finally
			{
				// Cleared in finally so the edit is closed even when the rollback in the catch
				// block throws.
				transaction = null;
			}
			// The cursor is only reset when saving and any rollback finish without an exception
			// escaping.
			getDrawer().setSelectionCursorBlack();
		}
	}

	@Override
	protected void mouseDoubleClickedOverride(MouseEvent e)
	{
		// A double click opens or creates an appointment only when a controller is set and the
		// visual structure has a selection.
		super.mouseDoubleClickedOverride(e);
		
		if ( getController() != null)
		{
			final AppointmentVisualStructure.VsPoint selection = getVisualStructure().getSelection();
			if ( selection != null)
			{
				getOrCreateAndOpenSelectedAppointment();
			}
		}
	}

	/**
	 * Uses the controller's current appointment if there is one, and otherwise creates one at the
	 * selection; the window opens only if an appointment is then available, since creation may
	 * return null.
	 */
	private void getOrCreateAndOpenSelectedAppointment()
	{
		AppointmentMainController controller = getController();
		if ( controller != null)
		{
			IAppointment appointment = controller.getCurrentAppointment();
			if ( appointment == null)
			{
				AppointmentVisualStructure vs = getVisualStructure();
				// The new length defaults to the grid scale and is replaced by the selected
				// period's default length; with a scale of 15 and a selected period whose default
				// is 30, the appointment is created with length 30.
				int length = vs.getScale();
				if ( vs.getSelectedPeriod() != null)
					length = vs.getSelectedPeriod().getDefaultLength();

				appointment = controller.createNewAppointment(length);
			}
			if ( appointment != null)
			{
				openAppointmentWindow();
			}
		}
	}
	
	@Override
	public void selectionChanged(IVisualAppointment selectedAppointment, XAppointmentPeriod selectedPeriod, XAppointmentDateTemplate selectedDateTemplate, XAppointmentDate selectedDate, Integer startTime, Integer endTime)
	{
		// Records the name and value of each argument in the log before the controller is updated.
		Log.log(logger, "MyAppointmentDateControlListener.selectionChanged", new String[] {"selectedAppointment","selectedPeriod","selectedDateTemplate","selectedDate","startTime","endTime"}, new Object[] {selectedAppointment,selectedPeriod,selectedDateTemplate,selectedDate,startTime,endTime});
		
		// The controller is updated before any commit, so every shortcut and menu action that
		// follows sees the new selection; a selected visual that is not an IAppointment clears the
		// current appointment.
		getController().setCurrentPeriod(selectedPeriod);
		getController().setCurrentAppointment( (selectedAppointment instanceof IAppointment) ? (IAppointment)selectedAppointment : null);
		getController().setCurrentStartTime(startTime);
		getController().setCurrentEndTime(endTime);
		
		// A pending edit is committed as soon as the selection moves to a different appointment,
		// so an edit is never carried over to another one.
		if ( !MiscUtil.objectsAreEquals( oldAppointment, selectedAppointment))
		{
			commitTransaction();
			oldAppointment = (selectedAppointment instanceof IAppointment) ? (IAppointment)selectedAppointment : null;
		}
	}


	/**
	 * Returns null until setController is called; most handlers here use the result without
	 * checking it.
	 */
	public AppointmentMainController getController() {
		return controller;
	}

	/**
	 * Must be called before user input reaches this control, since the key, menu and selection
	 * handlers call the controller directly.
	 */
	public void setController(AppointmentMainController controller) {
		this.controller = controller;
	}

}

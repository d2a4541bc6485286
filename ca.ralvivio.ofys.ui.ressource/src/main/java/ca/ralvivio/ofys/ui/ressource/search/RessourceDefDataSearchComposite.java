/*
 * Builds a search panel for resource definition data and runs the search against the server. The
 * fields are assigned only in createMyControl, so every other method that touches them needs it to
 * have run first. createMyControl creates the filter controls (date, name, code, service type,
 * payment responsible, professional) and lays them out in two columns. search() copies their
 * values into an XRessourceCriteria and sends it asynchronously. A JobCallback passes the returned
 * list, or null on failure, to searchResponse, which switches to the UI thread, wraps each record
 * in a SearchItem and loads the result table.
 */
package ca.ralvivio.ofys.ui.ressource.search;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.RessourceAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XResponsablePmt;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceDefData;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XServiceType;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchComposite;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.EnumWithValueAdapter;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.ErrorWhileSearchingException;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchColumnChoiceElement;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchItem;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionalBySiteCombo;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionalBySiteComboASearchAdapter;
import ca.ralvivio.ofys.ui.ressource.RessourceDefDataFormatter;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RessourceDefDataSearchComposite extends BaseSearchComposite
{
	/**
	 * Used to log errors from search() and from the UI-thread response handler, where they are not
	 * rethrown.
	 */
	private final static Logger				logger = Logger.getLogger(RessourceDefDataSearchComposite.class.getName());

	private MyLabel							lblName;
	private MyMaskedText					txtName;
	
	private MyLabel							lblCode;
	private MyMaskedText					txtCode;

	private MyLabel							lblResponsablePmt;
	private MyCombo<XResponsablePmt>		cmbResponsablePmt;
	
	private MyLabel							lblServiceType;
	private MyCombo<XServiceType>			cmbServiceType;
	
	private MyLabel							lblDate;
	private MyCalendarText					txtDate;
	
	private MyLabel							lblProfessionnal;
	private ProfessionalBySiteCombo			cmbProfessionnal;

	public RessourceDefDataSearchComposite(Composite parent, FormToolkit toolkit, int style)
	{
		super(parent, toolkit, style);
	}
	
	/**
	 * Makes the composite visible before moving focus to the name field, which is the field users
	 * type into first.
	 */
	public void setFocus()
	{
		setVisible(true);
		txtName.setFocus();		
	}
	
	@Override
	public void createMyPartControl(Composite theParent, FormToolkit toolkit, int style) {
		// Cleared before delegating, so the base already sees the new value while it builds the
		// part.
		isWithTemplateTool = false;
		super.createMyPartControl(theParent, toolkit, style);
	}


	@Override
	protected void createMyControl(Composite parent, FormToolkit toolkit)
	{
		// Turns off base features this panel does not use, which is why createNew below is left
		// empty.
		setViewSelectInactive();
		setIsWithButtonNew(false);
		
		FormLayout layout = new FormLayout();
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		layout.spacing = 5;
		parent.setLayout(layout);
		
		lblDate = new MyLabel(parent, Messages.getString("DATE"), SWT.LEFT, toolkit);
		txtDate = new MyCalendarText(parent, SWT.NONE, toolkit, true);
		// Each control is registered with the base under a string key; the enum combos get an
		// EnumWithValueAdapter and the professional combo its own adapter.
		addSearchControl("txtDate", txtDate);	

		lblName = new MyLabel(parent, Messages.getString("NOM"), SWT.LEFT, toolkit);
		txtName = new MyMaskedText(parent, SWT.SINGLE, toolkit);
		// Hooks the base's shared key listener into the text field; the code field gets the same
		// listener.
		txtName.addKeyListener(enterCtrlEnterListener);
		addSearchControl("txtName", txtName);
		
		lblCode = new MyLabel(parent, Messages.getString("CODE"), SWT.LEFT, toolkit);
		txtCode = new MyMaskedText(parent, SWT.SINGLE, toolkit);
		txtCode.addKeyListener(enterCtrlEnterListener);
		addSearchControl("txtCode", txtCode);
		
		lblResponsablePmt = new MyLabel(parent, Messages.getString("RESPONSABLE_PMT"), SWT.LEFT, toolkit);
		cmbResponsablePmt = new MyCombo<XResponsablePmt>(parent, SWT.READ_ONLY, toolkit);
		// Fills the combo with every enum value; when nothing is selected, search() leaves this
		// criterion out.
		cmbResponsablePmt.setItemsWithNull(XResponsablePmt.values());
		addSearchControl("cmbResponsablePmt", cmbResponsablePmt, new EnumWithValueAdapter(XResponsablePmt.class));
		// This push button only clears the combo beside it; its listener is added further down.
		MyButton btnDeleteRespPmt = new MyButton(parent, null, SWT.PUSH, toolkit);
		btnDeleteRespPmt.setImage(ResourceGetter.getImage("images/delete_edit.gif"));

		lblServiceType = new MyLabel(parent, Messages.getString("TYPE_DE_SERVICE"), SWT.LEFT, toolkit);
		cmbServiceType = new MyCombo<XServiceType>(parent, SWT.READ_ONLY, toolkit);
		cmbServiceType.setItemsWithNull(XServiceType.values());
		addSearchControl("cmbServiceType", cmbServiceType, new EnumWithValueAdapter(XServiceType.class));
		MyButton btnDeleteServiceType = new MyButton(parent, null, SWT.PUSH, toolkit);
		btnDeleteServiceType.setImage(ResourceGetter.getImage("images/delete_edit.gif"));

		
		lblProfessionnal = new MyLabel(parent, Messages.getString("PROFESSIONNEL"), SWT.LEFT, toolkit);
		cmbProfessionnal = new ProfessionalBySiteCombo(parent, 65544, toolkit);
		// Filled before being registered, so the combo already holds its items when the base
		// receives it.
		cmbProfessionnal.fill();
		
		addSearchControl("cmbProfessionnal", cmbProfessionnal, new ProfessionalBySiteComboASearchAdapter(cmbProfessionnal));
		MyButton btnDeleteProf = new MyButton(parent, null, SWT.PUSH, toolkit);
		btnDeleteProf.setImage(ResourceGetter.getImage("images/delete_edit.gif"));

		
		// Only widgetSelected acts on each clear button, and it empties the matching combo;
		// default selection does nothing.
		btnDeleteRespPmt.addSelectionListener(
				new SelectionListener()
				{
					@Override
					public void widgetSelected(SelectionEvent e) {
						cmbResponsablePmt.selectNone();
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						
					}
				});
		
		btnDeleteServiceType.addSelectionListener(
				new SelectionListener()
				{
					@Override
					public void widgetSelected(SelectionEvent e) {
						cmbServiceType.selectNone();
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						
					}
				});

		btnDeleteProf.addSelectionListener(
				new SelectionListener()
				{
					@Override
					public void widgetSelected(SelectionEvent e) {
						cmbProfessionnal.selectNone();
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						
					}
				});
		
		// The left column spans from 0 to 49 percent of the width. Each right-hand control
		// attaches 5 pixels past the left control in its row and stretches to 100 percent.
		int midPercent = 49;
		int endPercent = 100;
		
		FormData data;
		
		{
			// Three rows are laid out: name and code, then date and professional, then service
			// type and payment responsible. Each label attaches below the input of the row above,
			// and each input attaches below its own label.
			data = new FormData();
			data.top = new FormAttachment(0);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(midPercent);
			lblName.setLayoutData(data);
		}

		{
			data = new FormData();
			data.top = new FormAttachment(lblName.getControl());
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(midPercent);
			txtName.setLayoutData(data);
		}
		
		{
			data = new FormData();
			data.top = new FormAttachment(0);
			data.left = new FormAttachment(txtName.getControl(), 5);
			data.right = new FormAttachment(endPercent);
			lblCode.setLayoutData(data);
		}
		
		{
			data = new FormData();
			data.top = new FormAttachment(lblCode.getControl());
			data.left = new FormAttachment(txtName.getControl(), 5);
			data.right = new FormAttachment(endPercent);
			txtCode.setLayoutData(data);
		}
		
		{
			data = new FormData();
			data.top = new FormAttachment(txtName.getControl(), 5);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(midPercent);
			lblDate.setLayoutData(data);
		}

		{
			data = new FormData();
			data.top = new FormAttachment(lblDate.getControl());
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(midPercent);
			txtDate.setLayoutData(data);
		}
		
		{
			data = new FormData();
			data.top = new FormAttachment(txtName.getControl());
			data.left = new FormAttachment(txtDate.getControl(), 5);
			data.right = new FormAttachment(100);
			lblProfessionnal.setLayoutData(data);
		}
		
		{
			data = new FormData();
			data.top = new FormAttachment(lblProfessionnal.getControl());
			// The button has no left attachment, so it keeps its preferred width at the right
			// edge; the combo's right side attaches to it.
			data.right = new FormAttachment(100);
			btnDeleteProf.setLayoutData(data);
		}
		
		{
			data = new FormData();
			data.top = new FormAttachment(lblProfessionnal.getControl());
			data.left = new FormAttachment(txtDate.getControl(), 5);
			data.right = new FormAttachment(btnDeleteProf.getControl());
			cmbProfessionnal.setLayoutData(data);
		}
		
		{
			data = new FormData();
			data.top = new FormAttachment(txtDate.getControl());
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(midPercent);
			lblServiceType.setLayoutData(data);
		}
		
		{
			data = new FormData();
			data.top = new FormAttachment(lblServiceType.getControl());
			// Ends at the 49 percent line, so the service type combo fills the left column minus
			// the button width.
			data.right = new FormAttachment(midPercent);
			btnDeleteServiceType.setLayoutData(data);
		}
		
		{
			data = new FormData();
			data.top = new FormAttachment(lblServiceType.getControl());
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(btnDeleteServiceType.getControl());
			cmbServiceType.setLayoutData(data);
		}
		
		{
			data = new FormData();
			data.top = new FormAttachment(txtDate.getControl());
			// Starts past the service type clear button rather than past a text field, because
			// that button is the rightmost control of the left column in this row.
			data.left = new FormAttachment(btnDeleteServiceType.getControl(), 5);
			data.right = new FormAttachment(100);
			lblResponsablePmt.setLayoutData(data);
		}
		
		{
			data = new FormData();
			data.top = new FormAttachment(lblResponsablePmt.getControl());
			data.right = new FormAttachment(100);
			btnDeleteRespPmt.setLayoutData(data);
		}
		
		{
			data = new FormData();
			data.top = new FormAttachment(lblResponsablePmt.getControl());
			data.left = new FormAttachment(btnDeleteServiceType.getControl(), 5);
			data.right = new FormAttachment(btnDeleteRespPmt.getControl());
			cmbResponsablePmt.setLayoutData(data);
		}
		
		
	}		
		
	@Override
	protected void search()
		throws ErrorWhileSearchingException
	{
		
		// Collects the filters from the controls into a criteria object; a filter is set only when
		// its control has a value.
		XRessourceCriteria container = new XRessourceCriteria();

		// Only the name is trimmed and passed through removeMultiSpace; the code is sent exactly
		// as typed.
		container.name = StringUtils.removeMultiSpace(txtName.getText().trim());
		container.code = txtCode.getText();
		// Every search asks only for active definition data, whatever the user entered.
		container.activeDefData = Boolean.TRUE;
		
		// The date is sent as its dayFrom1970 count, not as a date object.
		if (txtDate.getDate() != null)
			container.date = txtDate.getDate().dayFrom1970;
		
		// Only the professional's id is sent.
		if (cmbProfessionnal.getSelection() != null)
			container.idProfessionnalAnchor = cmbProfessionnal.getSelection().getId();
		
		// A single selection is wrapped in a one-element EnumSet; with no selection the field is
		// left unset.
		if (cmbResponsablePmt.getSelection() != null)
			container.responsablePmt = EnumSet.of(cmbResponsablePmt.getSelection());
		
		if (cmbServiceType.getSelection() != null)
			container.serviceType = EnumSet.of(cmbServiceType.getSelection());
		
		// Declared outside the try so the catch blocks can kill a callback that was already
		// created.
		JobCallback callback = null;
		try
		{
			callback = new JobCallback(Messages.getString("RECHERCHE"), DefaultStatusHandler.getInstance())
			{
				public void responseReceived(ReturnObject response)
				{
					// The reply object is cast unchecked to a list of resource definitions.
					searchResponse((List<XRessourceDefData>)response.getObj());
				}
				
				@Override
				public void exception(Exception e)
				{
					// After the base handling, the list overload receives null, which becomes an
					// empty result table.
					super.exception(e);
					searchResponse((List<XRessourceDefData>)null);
				}
			};
			
			// The call is asynchronous, so search() returns before results arrive; they come back
			// through the callback.
			RessourceAccessorClient.getInstance().getRessourceDefDataByCriteria(container,
					Application.get().getGlobalInstances().getSession(), callback);

		}
		catch (CannotConnectToServerException e)
		{
			// A connection failure shows a message, kills the live callback and is rethrown
			// wrapped. Any other exception is only logged and killed, not rethrown.
			MessageUtil.cannotConnectToServerExceptionMsg();
			if ((callback != null) && !callback.killed())
				callback.kill();
			throw new ErrorWhileSearchingException(e);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "Erreur", e);
			if ((callback != null) && !callback.killed())
				callback.kill();
		}
	}
	
	/**
	 * Public entry that takes an array, wraps it with Arrays.asList and hands it to the list
	 * overload.
	 */
	public void searchResponse(final XRessourceDefData[] ressources)
	{
		List<XRessourceDefData> list = Arrays.asList(ressources);
		searchResponse(list);
	}

	private void searchResponse(final List<XRessourceDefData> list)
	{
		// syncExec runs the update on the UI thread and blocks the caller until it is done,
		// because the callback may run on another thread.
		Display.getDefault().syncExec(
				new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							// The panel may have been closed before the reply arrived; in that
							// case nothing is updated.
							if (!parent.isDisposed())
							{
								// A null list gives a zero-length array, so the failure path
								// clears the table.
								SearchItem[] items = new SearchItem[list == null ? 0 : list.size()];
								int count = 0;
								for (count = 0; count < items.length; count++)
								{
									final XRessourceDefData ress = list.get(count);
									items[count] = new SearchItem(ress, RessourceDefDataFormatter.format(ress));
								}
								
								// After the loop, count equals the number of items. For example,
								// with a preference limit of 100 and 101 items, the too-much-data
								// message is shown but all 101 items are still loaded. Zero items
								// shows the no-data message and puts focus back on the name.
								if (Application.get().getGlobalInstances().getSession().getClientPreferences().getReturnListLength().intValue() < count)
								{
									setMessage(MSG_TROP_DONNEES);
								}
								else if (count == 0)
								{
									setMessage(MSG_AUCUNES_DONNEES);
									txtName.setFocus();
								}
								else
								{
									setMessage(null);
								}
								
								// The table is loaded in every case, including an empty result, so
								// old rows never remain.
								loadSearchListInTable(items);
								callbackContainerReferenceControlFromTableItems();
							}
						}
						catch (RuntimeException e)
						{
							logger.log(Level.SEVERE, "Erreur", e);
						}
					}
				});
	}


	@Override
	protected void processSelection(SearchItem item)
	{
		if (item != null)
		{
			XRessourceDefData selected = (XRessourceDefData) item.getData();
			if (selected != null)
			{
				boolean isRefControl = this.getSelectionReferenceControl() instanceof IReferenceControl;
			}
			
			if (this.getReferenceControl() instanceof IReferenceControl)
			{
				return;
			}
			
		}
	}

	@Override
	protected void showContextMenu(Control parent)
	{
		
	}

	@Override
	protected void createNew()
	{
		
	}

	/**
	 * Neither column choices nor a preferences key are provided to the base.
	 */
	@Override
	protected SearchColumnChoiceElement[] getSearchColumnChoiceElements()
	{
		return null;
	}

	@Override
	protected String getPreferencesKeys()
	{
		return null;
	}
	
	@Override
	public void reset()
	{
		// The base reset runs first. The date then defaults to today, so a search right after a
		// reset is limited to the current day. The other filters are emptied.
		super.reset();
		txtDate.setDate(LocalDate.today());
		txtName.clear();
		txtCode.clear();
		cmbServiceType.selectNone();
		cmbResponsablePmt.selectNone();
		cmbProfessionnal.selectNone();
	}
	
	/**
	 * A null argument clears the selection instead of being passed to select.
	 */
	public void setProfessionnal(XBaseProfessionnal professionnal)
	{
		if (professionnal == null)
		{
			cmbProfessionnal.selectNone();
		}
		else
		{
			cmbProfessionnal.select(professionnal);
		}
	}
	
	/**
	 * After setting the text, the caret is moved to the end of it; the null check guards the
	 * length call.
	 */
	public void setSearchText(String text)
	{
		txtName.setText(text);
		if (txtName.getText() != null)
		{
			txtName.setSelection(txtName.getText().length());
		}
	}
}

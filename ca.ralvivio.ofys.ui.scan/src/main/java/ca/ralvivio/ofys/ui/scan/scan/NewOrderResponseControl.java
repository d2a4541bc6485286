/*
 * Shows a modal window listing a patient's professional requests that have no response yet, so the
 * user can mark a document as the answer to one of them and tick whether that request was refused.
 * The constructor builds the widgets and starts the search. The list itself is created only in
 * createLoadedComposite, once the request area's callback receives the result. OK stores the
 * selected request and the check box state in the order field; Cancel clears it. After the window
 * closes, the caller reads the choice with getResponse. setResponse can preload an earlier choice:
 * it sets the check box at once, and the list selects the request when it is built.
 */
package ca.ralvivio.ofys.ui.scan.scan;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.ProfessionnalRequestAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnalSpeciality;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.request.XProfessionnalRequest;
import ca.ralvivio.ofys.data.middle.dataobjects.request.XSearchProfessionnalRequestCriteria;
import ca.ralvivio.ofys.ui.controls.CallbackComposite;
import ca.ralvivio.ofys.ui.controls.FontAwareComposite;
import ca.ralvivio.ofys.ui.controls.FontAwareShell;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyList;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.time.FastDateFormat;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class NewOrderResponseControl  extends FontAwareShell  {

	
	
	
	private static final Logger logger = Logger.getLogger(NewOrderResponseControl.class.getName());

	

	/**
	 * Stays null until the search result has been loaded, which is why doOK tests it before
	 * reading a selection.
	 */
	private MyList<XProfessionnalRequest> listRequest;
	private MyButton chkRequestWasRejected;
	
	private MyButton btnCancel;
	private MyButton btnOk;
	/**
	 * Holds the user's choice: null after Cancel, or while OK has not succeeded. A value set by
	 * setResponse before the list loads makes the loaded list select its request.
	 */
	private OrderResponse order;

	
	/**
	 * Pairs the chosen request with the state of the refused check box at the moment OK was
	 * pressed.
	 */
	static class OrderResponse {
		XProfessionnalRequest request;
		boolean wasRejected;
	};
	
	public NewOrderResponseControl(Shell parent, final IPatient patient)  {

		super(parent, SWT.APPLICATION_MODAL);
	
		FormToolkit toolKit = UI.createToolKit(this);
		toolKit.adapt(this);
		
		final MyLabel lblTitle = new MyLabel(this, Messages.getString("NewOrderResponseControl.LE_DOCUMENT_SERA_CONSIDERE_COMME_UNE_REPONSE"), SWT.WRAP, toolKit); //$NON-NLS-1$
		lblTitle.setFont(0, 1);
		
		final MyLabel lblListRequest = new MyLabel(this, Messages.getString("NewOrderResponseControl.LISTE_DES_DEMANDES_NON_REPONDUES"), SWT.LEFT, toolKit); //$NON-NLS-1$
		
		
		// This body is built only when the composite's callback delivers the search result.
		// response.getObj() is cast to a list of requests without any check, so the search must
		// return that type.
		CallbackComposite requestComposite = new CallbackComposite(this, SWT.NONE, toolKit) {
			@SuppressWarnings("unchecked")
			@Override
			protected FontAwareComposite createLoadedComposite(Composite parent, FormToolkit toolKit, ReturnObject response) {
				List<XProfessionnalRequest> list = (List<XProfessionnalRequest>) response.getObj();

				FontAwareComposite main = new FontAwareComposite(parent, SWT.NONE);
				toolKit.adapt(main);
				
				
				listRequest = new MyList<XProfessionnalRequest>(main, SWT.SINGLE | SWT.BORDER);
				listRequest.setLabelProvider(new ProviderAR<XProfessionnalRequest, String>() {
					@Override
					public String get(XProfessionnalRequest e) {
						return format(e);
					}	
				});
				listRequest.setItems(list);
				
				// Restores a choice given earlier through setResponse; list matching of the
				// request is left to MyList.select.
				if (order != null && order.request != null) {
					listRequest.select(order.request);
				}
				
				
				
				
				FormLayout layout = new FormLayout();
				layout.spacing = 5;
				main.setLayout(layout);
				
				FormData data;
				
				
				data = new FormData();
				data.top = new FormAttachment(0);
				data.left = new FormAttachment(0);
				data.right = new FormAttachment(100);
				data.height = 150;
				listRequest.setLayoutData(data);
				
				return main;
			}
		};
		toolKit.adapt(requestComposite);

		
		

		// Without a patient no search is sent, and the request area shows a no-patient message
		// instead of a list.
		if (patient != null) {
			try {
				XSearchProfessionnalRequestCriteria criteria = new XSearchProfessionnalRequestCriteria();
				criteria.idPatient = patient.getId();
				criteria.responseReceived = false;

				// Asks only for this patient's requests whose response has not been received. The
				// answer comes back through the composite's callback into createLoadedComposite.
				ProfessionnalRequestAccessorClient.getInstance().findProfessionnalRequest(Application.get().getGlobalInstances().getSession(), requestComposite.getCallback(), criteria);
			}
			catch (CannotConnectToServerException e) {
				// When the call cannot be made, the pending callback is killed and the area shows
				// the cannot-connect message. Any other exception is logged and its own message is
				// shown.
				requestComposite.getCallback().kill();
				requestComposite.showErrorComposite(MessageUtil.CANNOT_CONNECT_TO_SERVER_MESSAGE);
			}
			catch (Exception e) {
				logger.log(Level.SEVERE, "Erreur", e); //$NON-NLS-1$

				requestComposite.getCallback().kill();
				requestComposite.showErrorComposite(e.getMessage(), e);
			}
		}
		else {
			requestComposite.showErrorComposite(Messages.getString("NewOrderResponseControl.AUCUN_PATIENT_SELECTIONNE")); //$NON-NLS-1$
		}
		
		chkRequestWasRejected = new MyButton(this, Messages.getString("NewOrderResponseControl.LA_DEMANDE_A_ETE_REFUSEE"), SWT.CHECK, toolKit); //$NON-NLS-1$
		
		btnCancel = new MyButton(this, Messages.getString("ANNULER"), SWT.PUSH, toolKit); //$NON-NLS-1$
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doCancel();
			}
		});
		btnOk = new MyButton(this, Messages.getString("TERMINER"), SWT.PUSH, toolKit); //$NON-NLS-1$
		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doOK();
			}
		});
		
		
		// Widgets stack from top to bottom: title, list label, the request area fixed at 200
		// pixels high, and the check box. The two buttons share a row below them, with Cancel at
		// the right edge and OK to its left, both at the standard button width.
		FormLayout layout = new FormLayout();
		layout.spacing = 5;
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		setLayout(layout);
		
		
		FormData data;
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		lblTitle.setLayoutData(data);
		
		
		data = new FormData();
		data.top = new FormAttachment(lblTitle.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		lblListRequest.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblListRequest.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.height = 200;
		requestComposite.setLayoutData(data);
		
		
		data = new FormData();
		data.top = new FormAttachment(requestComposite);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		chkRequestWasRejected.setLayoutData(data);
	
		
		data = new FormData();
		data.top = new FormAttachment(chkRequestWasRejected.getControl());
		data.right = new FormAttachment(100);
		data.width = MyButton.getStandardButtonWidth();
		btnCancel.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(chkRequestWasRejected.getControl());
		data.right = new FormAttachment(btnCancel.getControl());
		data.width = MyButton.getStandardButtonWidth();
		btnOk.setLayoutData(data);
		
		// Sizing and centring come last, after every child has its layout data, so pack measures
		// the final arrangement.
		pack();
		UI.centerComposite(this, parent);
	}

	
	
	/**
	 * Does nothing and leaves the window open while the list is not yet built or has no selection.
	 * Otherwise it records the choice and then closes and disposes the shell.
	 */
	protected void doOK() {
		if (listRequest != null && listRequest.getSelection3() != null) {
			// This local variable shadows the field until the assignment below, so the field
			// changes only once the choice is complete.
			OrderResponse order = new OrderResponse();
			order.request = listRequest.getSelection3();
			order.wasRejected = chkRequestWasRejected.getSelection();
			
			this.order = order;
			
			close();
			dispose();
		}
	}



	/**
	 * Clears any preloaded choice, so getResponse returns null after Cancel even if setResponse
	 * was called before.
	 */
	protected void doCancel() {
		this.order = null;
		
		close();
		dispose();
	}
	
	
	public OrderResponse getResponse()  {
		return order;
	}
	/**
	 * A null order leaves the check box as it is. The list selection is not touched here; it is
	 * applied from the order field when the list is built.
	 */
	public void setResponse(OrderResponse order)  {
		this.order = order;
		
		if (this.order != null)  {
			chkRequestWasRejected.setSelection(this.order.wasRejected);
		}
	}
	
	
	/**
	 * Created once, when the class loads, from the date format preference current at that moment.
	 * Every label after that uses this same pattern.
	 */
	private static FastDateFormat dateFormatter = FastDateFormat.getInstance(FormatDateProvider.getFormatDate().toString());
	/**
	 * Builds a list label by joining the available parts with ", ". With debug mode off, an entry
	 * time, a target professional named N, no speciality and a title T, the label is "<formatted
	 * date>, N, T".
	 */
	private static String format(XProfessionnalRequest request) {
		if (request == null) {
			return "null";
		}
		
		ArrayList<String> list = new ArrayList<String>(5); 
		
		if (Application.get().getGlobalInstances().inDebugMode()) {
			list.add("id="+request.id);
		}
		
		if (request.entryDatetime != null) {
			// entryDatetime is passed to Date, which reads it as milliseconds since the epoch.
			list.add(dateFormatter.format(new Date(request.entryDatetime)));
		}
		if (request.getTargetProfessionnal() != null) {
			list.add(request.getTargetProfessionnal().getName());
		}
		if (request.getSpeciality() != null) {
			// A speciality takes the place of the title; the title is shown only when there is no
			// speciality and the title is not empty.
			list.add(XProfessionnalSpeciality.valueOf(request.getSpeciality()).getName());
		}
		else if (StringUtils.isNotEmpty(request.getTitle())) {
			list.add(request.getTitle());
		}
		
		return StringUtils.join(list, ", ");
	}
}

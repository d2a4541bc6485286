/*
 * Builds the form that edits one billing resource: start, expected-end and end date-times, an
 * auto-repeat flag with a repeat count, and a treating professional, placed above a nested
 * BillingRessourceDataControl. Each widget has a listener that copies the new value into the
 * current resource and then calls billingRessourceModified on the controller's proxy.
 * showDataObject fills the widgets with those listeners detached and reattaches them afterwards,
 * so loading a resource is not taken as an edit. Once a resource is set, the listeners dereference
 * getController(), so setController must have been called before the user edits anything.
 */
package ca.ralvivio.ofys.ui.ressource.editor;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillingRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceUnit;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XServiceType;
import ca.ralvivio.ofys.ui.controls.DateText;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyDateTime;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MySearchText;
import ca.ralvivio.ofys.ui.controls.form.MySpinner;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionnalSearchText;
import ca.ralvivio.ofys.ui.person.search.ProfessionnalSearchComposite;
import ca.ralvivio.ofys.ui.ressource.BillingRessourceDataControl;
import ca.ralvivio.ofys.ui.ressource.FakeEditor;
import ca.ralvivio.ofys.ui.ressource.RessourceDefDataFormatter;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.IPartialDate;
import ca.ralvivio.util1.date.LocalDate;

import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class BillingRessourceControl extends Composite {

	/**
	 * The label texts are read from Messages once, when the class loads, and every instance shares
	 * them.
	 */
	private static final String DEBUT=Messages.getString("DEBUT");
	private static final String FIN=Messages.getString("FIN");
	private static final String EXP_FIN=Messages.getString("EXP_FIN");
	private static final String NB_EXPECTED_OF_AUTOREPEAT=Messages.getString("NB_EXPECTED_OF_AUTOREPEAT");
	private static final String AUTO_REPEAT=Messages.getString("AUTO_REPEAT");
	private static final String DISPENSATEUR=Messages.getString("DISPENSATEUR");
	 
	protected MyLabel lblRessourceDefDataDescription;
	private MyLabel lblStart;
	private MyLabel lblEnd;
	private MyLabel lblExpectedEnd;
	protected MyDateTime txtStart;
	protected MyDateTime txtEnd;
	protected MyDateTime txtExpectedEnd;
	protected MySpinner spnNbOrdered;
	protected MyButton chkAutoRepeat;
	/**
	 * Set by the first call to setFocusToFirst, so later calls leave the focus wherever the user
	 * has put it.
	 */
	protected boolean isFirstFocusSet=false;
	/**
	 * The listeners are kept in fields because removeControlListeners must pass the same instances
	 * that were added.
	 */
	EditorModifyListener treatingProfSearchTextListener;
    DateText.IDateListener dateStartListener;
    SelectionListener timeStartListener;
 
    DateText.IDateListener dateEndListener;
    SelectionListener timeEndListener;
 
    DateText.IDateListener dateExpectedEndListener;
    SelectionListener timeExpectedEndListener;

	SelectionListener autoRepeatListener;
	SelectionListener nbOrderedListener;
	protected ProfessionnalSearchText txtTreatingProfessionnal;
	protected BillingRessourceDataControl billingRessourceDataControl;
	/**
	 * The resource being edited. While it is null, every listener does nothing, and showDataObject
	 * clears and disables the form.
	 */
	private XBillingRessource billingRessource;
	
	private ProfessionnalSearchComposite professionnalSearchComposite;

	private final FakeEditor parentEditor;

	/**
	 * Stays null until setController is called; the listeners reach the proxy through it.
	 */
	private BillingRessourceController controller;
	
	public BillingRessourceControl(Composite parent, FormToolkit toolkit, FakeEditor parentEditor) {
		super(parent, SWT.NONE);
		this.parentEditor = parentEditor;
		// parentEditor is assigned first because createMyControl reads it through getParentEditor
		// when it builds the listeners and the data control.
		createMyControl(this, toolkit);
	}
	
	protected void createMyControl(Composite parent, FormToolkit toolkit) {
		Color white = ResourceGetter.getColor(255, 255, 255);
		ResourceGetter.linkResourceWithWidgetLife(white, this);
		// Starts as ten spaces (padRight of "" to width 10); showDataObject later sets the real
		// description.
		lblRessourceDefDataDescription=new MyLabel(parent, StringUtils.padRight("", 10, ' '), SWT.NONE);
		lblStart = new MyLabel(parent, DEBUT, SWT.NONE);
		lblStart.setBackground(white);
		lblExpectedEnd = new MyLabel(parent, EXP_FIN, SWT.NONE);
		lblExpectedEnd.setBackground(white);
		lblEnd = new MyLabel(parent, FIN, SWT.NONE);
		lblEnd.setBackground(white);
		txtStart=new MyDateTime(parent, SWT.NONE);
		txtStart.setBackground(white);
		// The end and expected-end rows start hidden; showDataObject decides their visibility for
		// each resource.
		lblExpectedEnd.setVisible(false);
		txtExpectedEnd=new MyDateTime(parent, SWT.NONE);
		txtExpectedEnd.setBackground(white);
		txtExpectedEnd.setVisible(false);
		lblEnd.setVisible(false);
		txtEnd=new MyDateTime(parent, SWT.NONE);
		txtEnd.setBackground(white);
		txtEnd.setVisible(false);
		chkAutoRepeat = new MyButton(parent, AUTO_REPEAT, SWT.CHECK, toolkit);
		chkAutoRepeat.setBackground(white);
	
		spnNbOrdered = new MySpinner(parent, SWT.NONE, toolkit);
		spnNbOrdered.setToolTipText(NB_EXPECTED_OF_AUTOREPEAT);
		spnNbOrdered.setBackground(white);
		// The repeat count is limited to 1 through 999, in steps of 1.
		spnNbOrdered.setMinimum(1);
		spnNbOrdered.setIncrement(1);
		spnNbOrdered.setMaximum(999);
		
		txtTreatingProfessionnal=new ProfessionnalSearchText(parent, 32768, toolkit, DISPENSATEUR);
		txtTreatingProfessionnal.setSpecialSearchCase(0);
		txtTreatingProfessionnal.setGroup(hashCode());
		// The search does not run when focus leaves the field; it runs through the key listener
		// and the search button attached further down.
		txtTreatingProfessionnal.setSearchOnFocusLost(false);
		billingRessourceDataControl = new BillingRessourceDataControl(parent, getParentEditor(), toolkit);
		billingRessourceDataControl.setBackground(white);
		// The tab order follows the columns from left to right, then the count, the checkbox and
		// the professional; the nested data control is not in the tab list.
		parent.setTabList(new Control[] {txtStart, txtEnd, txtExpectedEnd, spnNbOrdered, chkAutoRepeat.getControl(), txtTreatingProfessionnal.getControl()});
		
		// e.data carries the chosen professional, or null. Only its id is stored on the resource,
		// and focus goes back to the field.
		treatingProfSearchTextListener= new EditorModifyListener(getParentEditor(), EditorModifyListener.ResponseReceived) {
			public void edited(Event e) {
				if (getBillingRessource()!=null) {
					XBaseProfessionnal prof=(XBaseProfessionnal) e.data;
					getBillingRessource().setIdProfessionnalAnchor(prof==null?null:prof.getId());
					txtTreatingProfessionnal.setFocus();
					getController().getProxy().billingRessourceModified();
				}
			}
			
		};
		
	    // This ignores the LocalDate argument and reads the full date-time back from txtStart, so
	    // the time part is kept when only the date changes. A cleared field stores null; otherwise
	    // it stores epoch milliseconds.
	    dateStartListener=new DateText.IDateListener(){
	        public void dateChanged(LocalDate date) {
				if (getBillingRessource()!=null) {
					MyDateTime d = txtStart;
					if (d.getDateTime()==null) 
						getBillingRessource().setDateTimeStart(null);
					else
						getBillingRessource().setDateTimeStart(d.getDateTime().getTimeInMillis());
					getController().getProxy().billingRessourceModified();
				}
	        }

	        public void partialChanged(IPartialDate date) {
				// nothing to do
	        }
	    };
		// The time half of the same widget writes the same field in the same way, so a change to
		// either half stores one combined value.
		timeStartListener = new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				if (getBillingRessource()!=null) {
					MyDateTime d = txtStart;
					if (d.getDateTime()==null) 
						getBillingRessource().setDateTimeStart(null);
					else
						getBillingRessource().setDateTimeStart(d.getDateTime().getTimeInMillis());
					getController().getProxy().billingRessourceModified();
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing to do
			}
			
		};
	    // The end and expected-end listeners below repeat the start pattern, each writing its own
	    // field on the resource.
	    dateEndListener=new DateText.IDateListener(){
	        public void dateChanged(LocalDate date) {
				if (getBillingRessource()!=null) {
					MyDateTime d = txtEnd;
					if (d.getDateTime()==null) 
						getBillingRessource().setDateTimeEnd(null);
					else
						getBillingRessource().setDateTimeEnd(d.getDateTime().getTimeInMillis());
					getController().getProxy().billingRessourceModified();
				}
	        }

	        public void partialChanged(IPartialDate date) {
				// nothing to do
	        }
	    };
		timeEndListener = new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				if (getBillingRessource()!=null) {
					MyDateTime d = txtEnd;
					if (d.getDateTime()==null) 
						getBillingRessource().setDateTimeEnd(null);
					else
						getBillingRessource().setDateTimeEnd(d.getDateTime().getTimeInMillis());
					getController().getProxy().billingRessourceModified();
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing to do
			}
			
		};
	    dateExpectedEndListener=new DateText.IDateListener(){
	        public void dateChanged(LocalDate date) {
				if (getBillingRessource()!=null) {
					MyDateTime d = txtExpectedEnd;
					if (d.getDateTime()==null) 
						getBillingRessource().setDateTimeExpectedEnd(null);
					else
						getBillingRessource().setDateTimeExpectedEnd(d.getDateTime().getTimeInMillis());
					getController().getProxy().billingRessourceModified();
				}
	        }

	        public void partialChanged(IPartialDate date) {
				// nothing to do
	        }
	    };
		timeExpectedEndListener = new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				if (getBillingRessource()!=null) {
					MyDateTime d = txtExpectedEnd;
					if (d.getDateTime()==null) 
						getBillingRessource().setDateTimeExpectedEnd(null);
					else
						getBillingRessource().setDateTimeExpectedEnd(d.getDateTime().getTimeInMillis());
					getController().getProxy().billingRessourceModified();
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing to do
			}
			
		};
		// The event source is cast to an SWT Button, so the event must come from the underlying
		// button widget; its checked state becomes the autoRepeat value.
		autoRepeatListener = new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				if (getBillingRessource()!=null) {
					Button b = (Button) e.getSource();
					getBillingRessource().setAutoRepeat(b.getSelection());
					getController().getProxy().billingRessourceModified();
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing to do
			}
			
		};
		// The spinner's current value becomes nbOrdered; the spinner's range keeps it between 1
		// and 999.
		nbOrderedListener= new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				if (getBillingRessource()!=null) {
					Spinner b = (Spinner) e.getSource();
					getBillingRessource().setNbOrdered(b.getSelection());
					getController().getProxy().billingRessourceModified();
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing to do
			}
			
		};
		
		// A key press that UI.CR accepts starts the same search as the search button.
		txtTreatingProfessionnal.getMyText().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (UI.CR(e))
					btnSearchTreatingProfessionnalSelected();
			}
		});
		txtTreatingProfessionnal.getBtnSearch().addSelectionListener(new EditorModifyListener(getParentEditor()) {
			public void edited(Event e) {
				btnSearchTreatingProfessionnalSelected();
			}
		});
		// This is the first attachment. After this, showDataObject always removes the listeners
		// before it adds them again, so each listener stays attached once.
		txtTreatingProfessionnal.addSearchTextListener(treatingProfSearchTextListener);
		txtStart.addDateSelectionListener(dateStartListener);
		txtStart.addTimeSelectionListener(timeStartListener);
		txtEnd.addDateSelectionListener(dateEndListener);
		txtEnd.addTimeSelectionListener(timeEndListener);
		txtExpectedEnd.addDateSelectionListener(dateExpectedEndListener);
		txtExpectedEnd.addTimeSelectionListener(timeExpectedEndListener);
		chkAutoRepeat.addSelectionListener(autoRepeatListener);
		spnNbOrdered.addSelectionListener(nbOrderedListener);
		
		// Layout: the description spans the full width. Below it, three label and date columns
		// cover 0–33%, 33–66% and 66–100%. Under the start date come the checkbox (0–19%), the
		// spinner (19–27%) and the professional field (to 100%). The data control fills the rest,
		// down to the bottom.
		FormLayout layout = new FormLayout();
		layout.marginHeight=2;
		layout.spacing=2;
		parent.setLayout(layout);
		int iLabelL=2;
		int top=0;
		FormData data = new FormData();
		data.top = new FormAttachment(top);
		data.left = new FormAttachment(0, iLabelL);
		data.right = new FormAttachment(100);
		lblRessourceDefDataDescription.getControl().setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblRessourceDefDataDescription.getControl());
		data.left = new FormAttachment(0, iLabelL);
		data.right = new FormAttachment(33);
		lblStart.getControl().setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblStart.getControl());
		data.left = new FormAttachment(lblStart.getControl(), 0, SWT.LEFT);
		data.right = new FormAttachment(33);
		txtStart.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblRessourceDefDataDescription.getControl());
		data.left = new FormAttachment(lblStart.getControl(), 1);
		data.right = new FormAttachment(66);
		lblEnd.getControl().setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblEnd.getControl());
		data.left = new FormAttachment(lblEnd.getControl(), 0, SWT.LEFT);
		data.right = new FormAttachment(66);
		txtEnd.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblRessourceDefDataDescription.getControl());
		data.left = new FormAttachment(lblEnd.getControl(), 1);
		data.right = new FormAttachment(100);
		lblExpectedEnd.getControl().setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblExpectedEnd.getControl());
		data.left = new FormAttachment(lblExpectedEnd.getControl(), 0, SWT.LEFT);
		data.right = new FormAttachment(100);
		txtExpectedEnd.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(txtStart);
		data.left = new FormAttachment(0, iLabelL);
		data.right = new FormAttachment(19);
		chkAutoRepeat.getControl().setLayoutData(data);
		data = new FormData();
		// Only the spinner gets the extra vertical offset from UI.getAjustedPosition, so that it
		// lines up with its neighbours in the row.
		data.top = new FormAttachment(txtStart, UI.getAjustedPosition());
		data.left = new FormAttachment(19);
		data.right = new FormAttachment(27);
		spnNbOrdered.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(txtStart);
		data.left = new FormAttachment(spnNbOrdered, iLabelL);
		data.right = new FormAttachment(100);
		txtTreatingProfessionnal.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(spnNbOrdered);
		data.left = new FormAttachment(0, iLabelL);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		billingRessourceDataControl.setLayoutData(data);
		// The composite is adapted to the toolkit after all of its children exist.
		toolkit.adapt(this);
	}
	
	public void setFocusToFirst() {
		if (!isFirstFocusSet) {
			txtStart.setFocus();
			isFirstFocusSet=true;
		}
	}



	public XBillingRessource getBillingRessource() {
		return billingRessource;
	}

	public ProfessionnalSearchComposite getProfessionnalSearch() {
		return professionnalSearchComposite;
	}

	public void setProfessionnalSearch(ProfessionnalSearchComposite professionnalSearchComposite) {
		this.professionnalSearchComposite = professionnalSearchComposite;
	}

	/**
	 * Returns the inner MySearchText, not the ProfessionnalSearchText wrapper.
	 */
	public MySearchText getTxtTreatingProfessionnal() {
		return txtTreatingProfessionnal.getSearchText();
	}

	
	public void showDataObject() {
		// Listeners are detached while the fields are filled, so that filling them does not count as an edit
		removeControlListeners();
		if (getBillingRessource()!=null) {
			// Re-enables the form in case an earlier null resource disabled it.
			setEnabled(true);
			XBillingRessource x=getBillingRessource();
			// The resource must carry def data with a def and a service type; the unit and
			// service-type checks below dereference them without null checks.
			lblRessourceDefDataDescription.setText(RessourceDefDataFormatter.format(x.getRessourceDefData()));
			if (x.getDateTimeStart()!=null) {
				// Stored milliseconds become a Calendar in the default time zone before they are
				// shown.
				Calendar s = Calendar.getInstance();
				s.setTimeInMillis(x.getDateTimeStart());
				txtStart.setDateTime(s);
			}
			else {
				txtStart.setDateTime((Calendar) null);
			}
			if (x.getDateTimeExpectedEnd()!=null) {
				Calendar s = Calendar.getInstance();
				s.setTimeInMillis(x.getDateTimeExpectedEnd());
				txtExpectedEnd.setDateTime(s);
			}
			else
				txtExpectedEnd.setDateTime((Calendar) null);
			if (x.getDateTimeEnd()!=null) {
				Calendar s = Calendar.getInstance();
				s.setTimeInMillis(x.getDateTimeEnd());
				txtEnd.setDateTime(s);
			}
			else
				txtEnd.setDateTime((Calendar) null);
			spnNbOrdered.setSelection(x.getNbOrdered());
			// A null autoRepeat shows as unchecked.
			chkAutoRepeat.setSelection(Boolean.TRUE.equals(x.getAutoRepeat()));
			if (x.getIdProfessionnalAnchor()==null)
				txtTreatingProfessionnal.setDataObject(null);
			else {
				// Get a complete profesionnal from an "anchor". 
				XBaseProfessionnal prof=PersonUiPlugin.getDefault().getBaseProfessionnal(x.getIdProfessionnalAnchor());
				txtTreatingProfessionnal.setDataObject(prof);
			}
			// For a resource whose unit is ITEM, the end, expected end, auto-repeat and count
			// controls are hidden, leaving the start date and possibly the professional. Any other
			// unit shows all of them.
			boolean isItem = XRessourceUnit.ITEM.equals(x.getRessourceDefData().getUnit());
			txtEnd.setVisible(!isItem);
			txtExpectedEnd.setVisible(!isItem);
			lblEnd.setVisible(!isItem);
			lblExpectedEnd.setVisible(!isItem);
			chkAutoRepeat.setVisible(!isItem);
			spnNbOrdered.setVisible(!isItem);
			// The professional field is shown only when the def's service type contains
			// DISPENSATEUR.
			boolean needsProf=x.getRessourceDefData().getRessourceDef().getServiceType().contains(XServiceType.DISPENSATEUR);
			txtTreatingProfessionnal.setVisible(needsProf);
			// The nested data control receives the same resource object, so edits made there and
			// here affect one instance.
			billingRessourceDataControl.setBillingRessource(x);
		}
		else {
			lblRessourceDefDataDescription.setText("");
			txtStart.setDateTime((Calendar) null);
			txtExpectedEnd.setDateTime((Calendar) null);
			txtEnd.setDateTime((Calendar) null);
			spnNbOrdered.setSelection(0);
			chkAutoRepeat.setSelection(Boolean.FALSE);
			txtTreatingProfessionnal.setDataObject(null);
			// Everything is made visible again, so the cleared form does not keep the previous
			// resource's hidden fields; it is then disabled.
			txtEnd.setVisible(true);
			txtExpectedEnd.setVisible(true);
			lblEnd.setVisible(true);
			lblExpectedEnd.setVisible(true);
			txtTreatingProfessionnal.setVisible(true);
			chkAutoRepeat.setVisible(true);
			spnNbOrdered.setVisible(true);
			billingRessourceDataControl.setBillingRessource(null);
			setEnabled(false);
		}
		// Runs in both branches, so the listeners are always attached again when the method
		// returns.
		addControlListeners();
	}

	/**
	 * This must mirror removeControlListeners exactly. A listener added here but never removed
	 * there would be attached one extra time on every showDataObject call.
	 */
	private void addControlListeners() {
		txtTreatingProfessionnal.addSearchTextListener(treatingProfSearchTextListener);
		
		txtStart.addDateSelectionListener(dateStartListener);
		txtStart.addTimeSelectionListener(timeStartListener);
		
		txtEnd.addDateSelectionListener(dateEndListener);
		txtEnd.addTimeSelectionListener(timeEndListener);
		
		txtExpectedEnd.addDateSelectionListener(dateExpectedEndListener);
		txtExpectedEnd.addTimeSelectionListener(timeExpectedEndListener);

		chkAutoRepeat.addSelectionListener(autoRepeatListener);

		spnNbOrdered.addSelectionListener(nbOrderedListener);
	}

	private void removeControlListeners() {
		txtTreatingProfessionnal.removeSearchTextListener(treatingProfSearchTextListener);
		
		txtStart.removeDateSelectionListener(dateStartListener);
		txtStart.removeTimeSelectionListener(timeStartListener);
		
		txtExpectedEnd.removeDateSelectionListener(dateExpectedEndListener);
		txtExpectedEnd.removeTimeSelectionListener(timeExpectedEndListener);
		
		txtEnd.removeDateSelectionListener(dateEndListener);
		txtEnd.removeTimeSelectionListener(timeEndListener);
	
		spnNbOrdered.removeSelectionListener(nbOrderedListener);
	
		chkAutoRepeat.removeSelectionListener(autoRepeatListener);
	}
	

	
	/**
	 * Tags the field with "isTreatingProfessionnal" = true before searching. When no search
	 * composite is set, the tag is the only effect. Non-blank text (after trimming) is copied into
	 * the composite and searched; blank text such as "  " only moves focus to the composite.
	 */
	protected void btnSearchTreatingProfessionnalSelected() {
		txtTreatingProfessionnal.setData("isTreatingProfessionnal", true);
		ProfessionnalSearchComposite professionnalSearch = getProfessionnalSearch();
		if (professionnalSearch != null) {
			professionnalSearch.setType(0);
			String t = txtTreatingProfessionnal.getSearchText().getMyText().getText();
			if (t.trim().length()>0) {
				professionnalSearch.setSearchText(t);
				professionnalSearch.doSearch();
			} else
				professionnalSearch.setFocus();
		}
	}
	
	
	protected FakeEditor getParentEditor() {
		return parentEditor;
	}
	
	/**
	 * This only stores the reference; the widgets change only when showDataObject is called.
	 */
	public void setBillingRessource(XBillingRessource br) {
		this.billingRessource=br;
		
	}

	public final BillingRessourceController getController() {
		return controller;
	}
	/**
	 * The nested data control gets the same controller, so both report through one proxy.
	 */
	public void setController(BillingRessourceController controller) {
		this.controller = controller;
		this.billingRessourceDataControl.setController(controller);
	}
	
}

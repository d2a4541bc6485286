/*
 * Builds an SWT composite holding an editable JFace table of XRessourceDefData rows for one
 * ressource definition, plus a "+" button that adds a row and a toggle that shows or hides deleted
 * rows. The constructor first calls createMyControl, which creates the inherited viewer, its
 * eleven columns, editors and buttons, and then installs a comparator whose cases match the column
 * indexes given to getSelectionAdapter. updateViewerInput loads a list into the table, resolves
 * each row's professional and selects the first row a moment later on the UI thread.
 * setRessourceDef stores the current definition that new rows attach to and then calls the
 * subclass's showCurrent.
 */
package ca.ralvivio.ofys.ui.ressource;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceDef;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceDefData;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceUnit;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XSecteur;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.ressource.cellediting.ComboBoxEditingSupport;
import ca.ralvivio.ofys.ui.ressource.cellediting.MyEditingSupport;
import ca.ralvivio.ofys.ui.ressource.cellediting.NumberEditingSupport;
import ca.ralvivio.ofys.ui.ressource.cellediting.StringEditingSupport;
import ca.ralvivio.ofys.ui.ressource.cellediting.TaskEditingSupport;
import ca.ralvivio.util1.date.LocaleProvider;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class BaseRessourceDefDataControl extends BaseViewerComposite
{
	/**
	 * Header text of the first column, looked up once for the whole class.
	 */
	private static final String STATUS=Messages.getString("STATUS"); //$NON-NLS-1$

	/**
	 * Holds the list most recently given to updateViewerInput, including null; setting it does not
	 * refresh the table.
	 */
	public IEditableDataObjectList<XRessourceDefData> lstRessourceDefData;

	public XRessource ressource;
	/**
	 * New rows added through the viewer are attached to this definition and appended to its
	 * lstRessourceDefData, so it must be set before the add button can do anything.
	 */
	public XRessourceDef ressourceDef;
	
	protected Button btnAddItem, btnFilter;
	protected String szErrors;
	private RessourceEditor parentEditor;
	/**
	 * Takes the first two letters of the locale's display language, lowercased, to pick a sector's
	 * name; for example "English" gives "en". The sector column label and the sector sort both use
	 * it.
	 */
	final String langue = LocaleProvider.getLocale().getDisplayLanguage().toLowerCase().substring(0,2); //$NON-NLS-1$
	
	public BaseRessourceDefDataControl(Composite parent, RessourceEditor parentEditor, FormToolkit toolkit)
	{
		super (parent, SWT.NONE);
		this.parentEditor = parentEditor;
		// Must run before the comparator is built, because the viewer passed to setComparator
		// below is only created inside createMyControl.
		createMyControl(this,toolkit);

		// Définir et mettre à jour le comparateur
		comparator = new MyViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object element1, Object element2) {
				XRessourceDefData x1 = (XRessourceDefData) element1;
				XRessourceDefData x2 = (XRessourceDefData) element2;
				int rc = 0;
				// propertyIndex is the column index passed to getSelectionAdapter for the clicked
				// header; for example, clicking "PRIX BASE" sorts with case 7. Case 0, the status
				// icon column, leaves the order as it is.
				switch (propertyIndex) {
				case 0: // Statut de modification
					rc = 0;
					break;
				case 1: // Secteurs
					// Rows with no value sort before rows that have one while ascending: a null
					// sector against a set sector gives -1. Two nulls compare equal. The
					// professional, status, recycle time and unit cases below follow the same
					// rule.
					if ((x1.getSecteur() == null) && (x2.getSecteur() == null)) {
						rc = 0;
					} else {
							if (x1.getSecteur() == null) {
								rc = -1;
							} else {
								if (x2.getSecteur() == null) {
									rc = 1;
								} else {
									// Sectors are compared by their name in the current language,
									// so the order can change with the locale.
									rc = x1.getSecteur().getName(langue).compareTo(x2.getSecteur().getName(langue));
								}
							}
					}
					break;
				case 2: // Professionnals
					if ((x1.getProfessionnal() == null) && (x2.getProfessionnal() == null)) {
						rc = 0;
					} else {
							if (x1.getProfessionnal() == null) {
								rc = -1;
							} else {
								if (x2.getProfessionnal() == null) {
									rc = 1;
								} else {
									// Professionals are compared by getName, although the column
									// label reads the name through the anchor id.
									rc = x1.getProfessionnal().getName().compareTo(x2.getProfessionnal().getName());
								}
							}
					}
					break;
				case 3: // Noms français
					// Plain String.compareTo is case-sensitive, so "Zeta" sorts before "alpha". No
					// null check is made here, unlike the cases above.
					rc = x1.getNameFr().compareTo(x2.getNameFr());
					break;
				case 4: // Noms anglais
					rc = x1.getNameEn().compareTo(x2.getNameEn());
					break;
				case 5: // Statut
					if ((x1.getStatus() == null) && (x2.getStatus() == null)) {
						rc = 0;
					} else {
							if (x1.getStatus() == null) {
								rc = -1;
							} else {
								if (x2.getStatus() == null) {
									rc = 1;
								} else {
									// Status and unit are ordered by their toString text, which is
									// the text shown in the cell, not by declaration order.
									rc = x1.getStatus().toString().compareTo(x2.getStatus().toString());
								}
							}
					}
					break;
				case 6: // Temps de recyclage
					if ((x1.getRecycleTime() == null) && (x2.getRecycleTime() == null)) {
						rc = 0;
					} else {
							if (x1.getRecycleTime() == null) {
								rc = -1;
							} else {
								if (x2.getRecycleTime() == null) {
									rc = 1;
								} else {
									rc = x1.getRecycleTime().compareTo(x2.getRecycleTime());
								}
							}
					}
					break;
				case 7: // Prix de base
					// BigDecimal.compareTo ignores scale, so 1.0 and 1.00 compare equal; the two
					// price cases and the discount case behave the same way.
					rc = x1.getPrixBaseInitial().compareTo(x2.getPrixBaseInitial());
					break;
				case 8: // Unités
					if ((x1.getUnit() == null) && (x2.getUnit() == null)) {
						rc = 0;
					} else {
							if (x1.getUnit() == null) {
								rc = -1;
							} else {
								if (x2.getUnit() == null) {
									rc = 1;
								} else {
									rc = x1.getUnit().toString().compareTo(x2.getUnit().toString());
								}
							}
					}
					break;
				case 9: // Prix par unité
					rc = x1.getPrixParUnit().compareTo(x2.getPrixParUnit());
					break;
				case 10: // Escompte maximal
					rc = x1.getEscompteMax().compareTo(x2.getEscompteMax());
					break;
				default:
					rc = 0;
				}
				// Si le tri est descendant, inverser le résultat
				if (direction == 1) {
					rc = -rc;
				}
				return rc;
			}
		};
		viewer.setComparator(comparator);
	}
	public void createMyControl(Composite parent, FormToolkit toolkit)
	{
		// Prepare form data
		FormLayout  layout = new FormLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.spacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		parent.setLayout(layout);
		FormData data;
	
		btnAddItem = new Button(parent,SWT.PUSH|SWT.CENTER);
		// Default button width is 45; on Windows it is 35 and shows a plain "+" instead of the
		// heavy plus glyph. The same width is reused for the filter button below.
		int btnW = 45 ;
		if (UI.OS_WINDOWS) { btnW = 35 ; btnAddItem.setText("+");} //$NON-NLS-1$
		else {btnAddItem.setText("\u2795");} //$NON-NLS-1$
		btnFilter = new Button(parent,SWT.TOGGLE);
		btnFilter.setText("F");  //$NON-NLS-1$
		// Starts pressed to match the hide-deleted filter added to the viewer at creation; the
		// listener further down keeps the two in step.
		btnFilter.setSelection(true);
		btnFilter.setToolTipText(Messages.getString("FILTER_TTT")); //$NON-NLS-1$
		viewer = new TableViewer (parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION| SWT.BORDER )
		{
			@Override
			public void add(Object element)
			{
				// Overrides single-element add: attaches the row to the current definition, shows
				// it, records it in the viewer input and in the definition's list, lets the editor
				// recompute its dirty state, then selects it and opens the editor on column 1
				// (sector). It fails if no definition is set, which is why the add button checks
				// for one first.
				XRessourceDefData xd = (XRessourceDefData)element ;
				xd.setRessourceDef(getRessourceDef());
				// Calls the array overload, not this method, so there is no recursion.
				add(new Object[] {xd});
				BaseViewerComposite.appendToInput(this, xd);
				getRessourceDef().lstRessourceDefData.add(xd);
				getParentEditor().checkDirty();
				viewer.getTable().setFocus();
				viewer.setSelection(new StructuredSelection(xd));
				viewer.editElement(xd, 1);
			}
		};

		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		viewer.addFilter(getParentEditor().getHideDeletedItems());
		
		// Matches the Object[] input that updateViewerInput passes to setInput.
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		
		// Status
		final TableViewerColumn tcB = new TableViewerColumn(viewer, SWT.NONE);
		tcB.getColumn().addSelectionListener(getSelectionAdapter(tcB.getColumn(), 0)); 
		tcB.getColumn().setWidth(50);
		tcB.getColumn().setText(STATUS); 
		tcB.setLabelProvider(new ColumnLabelProvider() {
	    	@Override
	      	public String getText(Object element) {
				// The status column shows only an icon, never text.
				return null;
	      	}

			/*
			* @see org.eclipse.jface.viewers.CellLabelProvider#getImage(java.lang.Object)
			*/
			@Override
			public Image getImage(Object element) {
		        XRessourceDefData p = (XRessourceDefData) element;
		        // Rows with no modification status show no icon; deleted rows get the inactive
		        // image and all others the active one.
		        if (p.getModificationStatus() == null) return null;
		        if (Boolean.TRUE.equals(p.getIsDeleted())) return ResourceGetter.getImage("images/inactive.png");
		        else return ResourceGetter.getImage("images/icon-active.gif");
		      }

	    });
		// Column 0 is edited through TaskEditingSupport rather than a value editor.
		tcB.setEditingSupport(new  TaskEditingSupport(viewer,getParentEditor(),toolkit, 0));

		// secteur
		final TableViewerColumn tcS = new TableViewerColumn(viewer, SWT.NONE);
		tcS.getColumn().addSelectionListener(getSelectionAdapter(tcS.getColumn(), 1)); 
		tcS.getColumn().setWidth(80);
		tcS.getColumn().setText(Messages.getString("SECTEUR")); //$NON-NLS-1$
		tcS.setLabelProvider(new ColumnLabelProvider() {
	    	@Override
	      	public String getText(Object element) 
	    	{
	        	XRessourceDefData p = (XRessourceDefData) element;
	        	if (p.getSecteur() != null) return p.getSecteur().getName(langue); 
	        	else return ""; //$NON-NLS-1$
	      	}
	    });
	    // The combo's choices are the sector array taken once, when the control is built.
	    tcS.setEditingSupport(new ComboBoxEditingSupport(viewer,getParentEditor(),"getSecteur","setSecteur",XSecteur.class,RessourcePlugin.getDefault().getSecteurs().toArray(),null, MyEditingSupport.NONE));
		// Professionnal
		final TableViewerColumn tcP = new TableViewerColumn(viewer, SWT.NONE);
		tcP.getColumn().addSelectionListener(getSelectionAdapter(tcP.getColumn(), 2)); 
		tcP.getColumn().setWidth(120);
		tcP.getColumn().setText(Messages.getString("DISPENSATEUR")); //$NON-NLS-1$
		tcP.setLabelProvider(new ColumnLabelProvider() {
	    	@Override
	      	public String getText(Object element) 
	    	{
	        	XRessourceDefData p = (XRessourceDefData) element;
	        	// The label looks the professional up by its anchor id every time the cell is
	        	// drawn, and shows an empty string when the id is missing or unknown.
	        	if (p.getIdProfessionnalAnchor() != null)
	        	{
	        		XBaseProfessionnal prof = PersonUiPlugin.getDefault().getBaseProfessionnal(p.getIdProfessionnalAnchor()); 
	        		return (prof == null)? "" : prof.getName(); //$NON-NLS-1$
	        	}
	        	else return ""; //$NON-NLS-1$
	      	}
	    });
		// Labels the combo's professional entries by name, and shows an empty string for a null
		// entry.
		LabelProvider labelProviderProf = new LabelProvider() 
		{
			@Override
			public String getText(Object element) {
			  if (element != null) {
				  XBaseProfessionnal prof = (XBaseProfessionnal)element;
				  return (prof == null)? "" : prof.getName(); //$NON-NLS-1$
			  }
			  else {return ""; } //$NON-NLS-1$
			}
		  };
	    // The choices are the treating professionals, taken once at build time and shown through
	    // labelProviderProf.
	    tcP.setEditingSupport(new ComboBoxEditingSupport( viewer, getParentEditor(), "getProfessionnal", "setProfessionnal", XBaseProfessionnal.class, PersonUiPlugin.getDefault().getTreatingProfessionnals().toArray(), labelProviderProf, MyEditingSupport.NONE));
		
		
		final TableViewerColumn tc0 = new TableViewerColumn(viewer, SWT.NONE);
		tc0.getColumn().addSelectionListener(getSelectionAdapter(tc0.getColumn(), 3)); 
		tc0.getColumn().setWidth(120);
		// The header is "NOM" followed by a space and the lowercased "FRANCAIS" text; the
		// English-name column below is built the same way.
		tc0.getColumn().setText(Messages.getString("NOM") + " " +Messages.getString("FRANCAIS").toLowerCase()); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
		tc0.setLabelProvider(new ColumnLabelProvider() {
	    	@Override
	      	public String getText(Object element) 
	    	{
	        	XRessourceDefData p = (XRessourceDefData) element;
	        	return p.getNameFr();
	      	}
	    });
	    tc0.setEditingSupport(new StringEditingSupport(viewer,getParentEditor(),"getNameFr","setNameFr", MyEditingSupport.NONE));

		final TableViewerColumn tc1 = new TableViewerColumn(viewer, SWT.NONE);
		tc1.getColumn().addSelectionListener(getSelectionAdapter(tc1.getColumn(), 4)); 
		tc1.getColumn().setWidth(120);
		tc1.getColumn().setText(Messages.getString("NOM") + " " +Messages.getString("ANGLAIS").toLowerCase()); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
		tc1.setLabelProvider(new ColumnLabelProvider() {
	    	@Override
	      	public String getText(Object element) 
	    	{
	        	XRessourceDefData p = (XRessourceDefData) element;
	        	return p.getNameEn();
	      	}
	    });
	    tc1.setEditingSupport(new StringEditingSupport(viewer,getParentEditor(),"getNameEn","setNameEn",MyEditingSupport.NONE));
	    
	    final TableViewerColumn tc2 = new TableViewerColumn(viewer, SWT.NONE);
		tc2.getColumn().addSelectionListener(getSelectionAdapter(tc2.getColumn(), 5)); 
		tc2.getColumn().setWidth(90);
		tc2.getColumn().setText("Statut"); //$NON-NLS-1$
		tc2.setLabelProvider(new ColumnLabelProvider() {
	    	@Override
	      	public String getText(Object element) 
	    	{
	        	XRessourceDefData q = (XRessourceDefData) element;
	        	if (q.getStatus() != null) return  q.getStatus().toString();
	        	return ""; //$NON-NLS-1$
	      	}
	    });
	    // Every XRessourceStatus value is offered; the cell shows the chosen value's toString.
	    tc2.setEditingSupport(new ComboBoxEditingSupport(viewer,getParentEditor(),"getStatus","setStatus",
	    												XRessourceStatus.class,
	    												XRessourceStatus.values(), null, MyEditingSupport.NONE));

	    final TableViewerColumn tc8 = new TableViewerColumn(viewer, SWT.NONE);
		tc8.getColumn().addSelectionListener(getSelectionAdapter(tc8.getColumn(), 6)); 
		tc8.getColumn().setWidth(60);
		tc8.getColumn().setText("RECYCL."); //$NON-NLS-1$
		// Recycle time is an Integer number of minutes, as the tooltip says.
		tc8.getColumn().setToolTipText("Temps (minutes) requis pour rendre cette ressource disponible après usage");
		tc8.setLabelProvider(new ColumnLabelProvider() {
	    	@Override
	      	public String getText(Object element) 
	    	{
	        	XRessourceDefData p = (XRessourceDefData) element;
	        	return p.getRecycleTime().toString();
	      	}
	    });
	    tc8.setEditingSupport(new NumberEditingSupport(viewer,getParentEditor(),"getRecycleTime","setRecycleTime", Integer.class, MyEditingSupport.NONE));

	    final TableViewerColumn tc6 = new TableViewerColumn(viewer, SWT.NONE);
		tc6.getColumn().addSelectionListener(getSelectionAdapter(tc6.getColumn(), 7)); 
		tc6.getColumn().setWidth(70);
		// Right alignment is used for the three amount columns.
		tc6.getColumn().setAlignment(SWT.RIGHT);
		tc6.getColumn().setText("PRIX BASE");
		tc6.setLabelProvider(new ColumnLabelProvider() {
	    	@Override
	      	public String getText(Object element) 
	    	{
	        	XRessourceDefData p = (XRessourceDefData) element;
	        	return p.getPrixBaseInitial().toString();
	      	}
	    });
	    tc6.setEditingSupport(new NumberEditingSupport(viewer,getParentEditor(),"getPrixBaseInitial","setPrixBaseInitial", BigDecimal.class, MyEditingSupport.NONE));

	    final TableViewerColumn tc4 = new TableViewerColumn(viewer, SWT.NONE);
		tc4.getColumn().addSelectionListener(getSelectionAdapter(tc4.getColumn(), 8)); 
		tc4.getColumn().setWidth(60);
		tc4.getColumn().setText("UNIT");
		tc4.setLabelProvider(new ColumnLabelProvider() {
	    	@Override
	      	public String getText(Object element) 
	    	{
	        	XRessourceDefData p = (XRessourceDefData) element;
	        	if (p.getUnit() != null) return  p.getUnit().toString();
	        	else return ""; //$NON-NLS-1$
	      	}
	    });
	    tc4.setEditingSupport(new ComboBoxEditingSupport(viewer,getParentEditor(),"getUnit","setUnit",
															XRessourceUnit.class,
															XRessourceUnit.values(), null, MyEditingSupport.NONE));

	    final TableViewerColumn tc5 = new TableViewerColumn(viewer, SWT.NONE);
		tc5.getColumn().addSelectionListener(getSelectionAdapter(tc5.getColumn(), 9)); 
		tc5.getColumn().setWidth(70);
		tc5.getColumn().setAlignment(SWT.RIGHT);
		tc5.getColumn().setText("PRIX/UNIT");
		tc5.setLabelProvider(new ColumnLabelProvider() {
	    	@Override
	      	public String getText(Object element) 
	    	{
	        	XRessourceDefData p = (XRessourceDefData) element;
	        	return p.getPrixParUnit().toString();
	      	}
	    });
	    tc5.setEditingSupport(new NumberEditingSupport(viewer,getParentEditor(),"getPrixParUnit","setPrixParUnit", BigDecimal.class, MyEditingSupport.NONE));

	    final TableViewerColumn tc7 = new TableViewerColumn(viewer, SWT.NONE);
		tc7.getColumn().addSelectionListener(getSelectionAdapter(tc7.getColumn(), 10)); 
		tc7.getColumn().setWidth(70);
		tc7.getColumn().setAlignment(SWT.RIGHT);
		tc7.getColumn().setText("ESC. MAX");
		// The maximum discount is a fraction, not a percentage: 0.1 means 10%.
		tc7.getColumn().setToolTipText("Rabais maximal autorisé (par exemple, mettre 0.1 pour 10%)");
		tc7.setLabelProvider(new ColumnLabelProvider() {
	    	@Override
	      	public String getText(Object element) 
	    	{
	        	XRessourceDefData p = (XRessourceDefData) element;
	        	return p.getEscompteMax().toString();
	      	}
	    });
	    tc7.setEditingSupport(new NumberEditingSupport(viewer,getParentEditor(),"getEscompteMax","setEscompteMax", BigDecimal.class, MyEditingSupport.NONE));

		parent.setFocus();

		TableViewerEditor.create(viewer, new ColumnViewerEditorActivationStrategy(
				viewer), 30);
		// Clicking "+" does nothing until a definition is set. Otherwise it creates and
		// initializes a new row and hands it to the overridden viewer.add, which attaches and
		// records it.
		btnAddItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) 
			{
				if (getRessourceDef() != null)
				{
					XRessourceDefData newDef=new XRessourceDefData();
					newDef.initialize();
					viewer.add(newDef);
				}
			}
		});
		btnFilter.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) 
			{
				// The same filter object from the parent editor is added when the toggle is
				// pressed and removed when it is released, so deleted rows hide or show.
				if (((Button)e.widget).getSelection()) { viewer.addFilter(getParentEditor().getHideDeletedItems()); }
				else { viewer.removeFilter(getParentEditor().getHideDeletedItems()); }
			}
		});
		viewer.addSelectionChangedListener(new ISelectionChangedListener() 
		{
			// This will get a selection from the viewer, in this case what is
			// selected
			// Depending on what you select you will get a different kind of
			// object
			// In this case you will get a XRessourceDefData object
			public void selectionChanged(SelectionChangedEvent event) 
			{
				// Only the first selected row is read, and it is only printed to standard output.
				IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
				XRessourceDefData firstElement = (XRessourceDefData) selection.getFirstElement();
				System.out.println("selectionChanged: " + firstElement);
			}
		});
		// The add button sits at the top-left, the filter button just below it, and the table
		// fills everything to the right of the add button down to the bottom.
		data = new FormData() ;
		data.top = new FormAttachment(0);	
		data.left = new FormAttachment(0);	
		data.width = btnW;
		btnAddItem.setLayoutData(data);

		data = new FormData() ;
		data.top = new FormAttachment(btnAddItem);	
		data.left = new FormAttachment(0);	
		data.width = btnW;
		btnFilter.setLayoutData(data);

		data = new FormData() ;
		data.top = new FormAttachment(0);	
		data.left = new FormAttachment(btnAddItem);	
		data.right = new FormAttachment(100);	
		data.bottom = new FormAttachment(100);
		viewer.getTable().setLayoutData(data);
		toolkit.adapt(this);
	}

	/**
	 * Loads a list into the table. For each row, the professional field is rebuilt from
	 * idProfessionnalAnchor, or set to null when there is no anchor, so that sorting and editing
	 * see the same professional the label shows. A null list empties the table.
	 */
	public void updateViewerInput(IEditableDataObjectList<XRessourceDefData> lstData)
	{
		System.out.println("updateViewerInput 1");
		if (lstData!=null)
		{
			for(XRessourceDefData xRessourceDefData : lstData) 
			{
				if (xRessourceDefData.idProfessionnalAnchor != null)
				{
					xRessourceDefData.professionnal = PersonUiPlugin.getDefault().getBaseProfessionnal(xRessourceDefData.idProfessionnalAnchor);
				}
				else
				{
					xRessourceDefData.professionnal=null;
				}

			}

			// The viewer is given the list's elements as an array, which ArrayContentProvider
			// reads.
			Object [] elements = lstData.toArray();
			viewer.setInput(elements);
		}
		else
		{
			viewer.setInput(null);
		}
		// Stored after the viewer input is set, and also when the list is null.
		setLstRessourceDefData(lstData);
		if (lstData != null && lstData.size() > 0)
		{
			// Select the first row shortly after, on the UI thread
			Timer t = new Timer ();
			TimerTask tt = new TimerTask ()
			{
				@Override
				public void run()
				{
					Display.getDefault().asyncExec (new Runnable ()
					{
						@Override
						public void run()
						{
							// Index 0 is the first row as displayed, after sorting and filtering.
							// It can be null if the filter hides every row, so the selection is
							// skipped in that case.
							final Object first = viewer.getElementAt(0);
							if (first != null)
							{
								viewer.setSelection (new StructuredSelection (first), true);
							}
						}
					});
				}
			};
			t.schedule(tt,100);
		}
	}
	/**
	 * Shows the current ressource definition; called whenever it is set.
	 */
	public abstract void showCurrent();
	// Getters and setters

	/**
	 * @return the parent editor
	 */
	public RessourceEditor getParentEditor() {
		return parentEditor;
	}
	/**
	 * @return the lstRessourceDefData
	 */
	public final IEditableDataObjectList<XRessourceDefData> getLstRessourceDefData()
	{
		return lstRessourceDefData;
	}
	/**
	 * @param lstRessourceDef the lstRessourceDefData to set
	 */
	public final void setLstRessourceDefData( IEditableDataObjectList<XRessourceDefData> lstRessourceDef)
	{
		// Only stores the reference; updateViewerInput is the call that also refreshes the table.
		this.lstRessourceDefData = lstRessourceDef;
	}
	/**
	 * @return the ressource
	 */
	public final XRessource getRessource()
	{
		return ressource;
	}
	/**
	 * @param ressource the ressource to set
	 */
	public final void setRessource(XRessource ressource)
	{
		this.ressource = ressource;
	}
	/**
	 * @return the ressourceDef
	 */
	public final XRessourceDef getRessourceDef()
	{
		return ressourceDef;
	}
	/**
	 * @param ressource the ressourceDef to set
	 */
	public final void setRessourceDef(XRessourceDef ressource)
	{
		// Assigned before showCurrent runs, so the subclass sees the new definition; passing null
		// still triggers showCurrent.
		this.ressourceDef = ressource;
		showCurrent();
	}

}

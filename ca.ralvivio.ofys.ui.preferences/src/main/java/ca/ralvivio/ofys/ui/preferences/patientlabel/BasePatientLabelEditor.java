/*
 * Builds the shared form for editing a patient label report, and leaves column placement, variable
 * insertion and content painting to subclasses. createMyControl lays out three language text
 * fields, a size combo, a column-count combo, three multi-line column fields, and a table of
 * insertable variables that is filled asynchronously from the server. Every field and combo
 * listener writes straight into the XGenericReport fetched through getGenericReport from the
 * editor input. A focus listener remembers the last column field the user entered, and
 * double-clicking a variable hands that variable to setVarInColumn, which can only act once a
 * column has had focus.
 */
package ca.ralvivio.ofys.ui.preferences.patientlabel;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.CompletionComboAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XGenericReport;
import ca.ralvivio.ofys.data.middle.dataobjects.XGenericReportColumns;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XBaseIdentifierType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.CallbackComposite;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.FontAwareComposite;
import ca.ralvivio.ofys.ui.controls.FontAwareGroup;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.MyMasks;
import ca.ralvivio.ofys.ui.controls.form.FormLabel;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.controls.form.combo.FormCombo;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.date.LocaleProvider;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public abstract class BasePatientLabelEditor extends BaseEditor {

    /**
     * This logger is shared by subclasses for their own diagnostics.
     */
    protected final static Logger logger = Logger.getLogger(BasePatientLabelEditor.class.getName());

    private FontAwareGroup grpReport;
    private FontAwareGroup grpReportContent;

    /**
     * Passe a true une fois le premier affichage fait.
     */
    protected boolean boolIsPaintBefore = false;

    private Section sectionGenericReport;
    
    /**
     * Control FormCombo 
     */
    protected FormCombo cmbSize;

    /**
     * Control FormCombo 
     */
    protected FormCombo cmbCol;

    /**
     * Composant  pour la colonne du rapport.
     */
    protected MyText txtColunmOne;

    /**
     * Composant  pour la colonne du rapport.
     */
    protected MyText txtColunmTwo;

    /**
     * Composant  pour la colonne du rapport.
     */
    protected MyText txtColunmThree;

    /**
     * Le dernier column qui a le focus.
     */
    protected MyText lastColunm;

    /**
     * Control masked text
     */
    protected MyMaskedText txtFrench;

    /**
     * Control masked text
     */
    protected MyMaskedText txtEnglish;

    /**
     * Control masked text
     */
    protected MyMaskedText txtEspanol;

    /**
     * Table pour la selection des info tels que : Health Card, Nom, Prenom, etc.
     */
    protected Table tableVarInfo;

    /**
     * Composant pour avoir la liste des differentes variables presonnalisables.
     */
    protected CallbackComposite varInfoComp;

    /**
     * @see ca.ralvivio.ofys.ui.controls.BaseEditor#createMyControl(org.eclipse.swt.widgets.Composite)
     */
    public void createMyControl(Composite parent) {
	// This one layout object is applied to the parent, to the section's client composite and to
	// the basic-information group.
	FormLayout layout = new FormLayout();
	layout.marginWidth = 5;
	layout.marginHeight = 5;
	layout.spacing = 5;
	parent.setLayout(layout);



	sectionGenericReport = toolkit.createSection(parent, Section.EXPANDED);
	sectionGenericReport.setText(Messages.getString("ETIQUETTE_PATIENT")); //$NON-NLS-1$
	toolkit.createCompositeSeparator(sectionGenericReport);

	// The composite is set as the section's client, so the two groups below live inside the
	// collapsible section.
	Composite compositeGenericReport = toolkit.createComposite(sectionGenericReport);
	compositeGenericReport.setLayout(layout);
	sectionGenericReport.setClient(compositeGenericReport);

	grpReport = new FontAwareGroup(compositeGenericReport, toolkit);
	grpReport.setLayout(layout);
	grpReport.setText(Messages.getString("INFORMATION_DE_BASE")); //$NON-NLS-1$
	FormLabel lblFrench = new FormLabel(grpReport, Messages.getString("FRANCAIS"), SWT.NONE, toolkit); //$NON-NLS-1$
	txtFrench = new MyMaskedText(grpReport, SWT.NONE, toolkit);
	txtFrench.setMask(MyMasks.standardText);
	
	FormLabel lblEnglish = new FormLabel(grpReport, Messages.getString("ANGLAIS"), SWT.NONE, toolkit); //$NON-NLS-1$
	txtEnglish = new MyMaskedText(grpReport, SWT.NONE, toolkit);
	txtEnglish.setMask(MyMasks.standardText);
	
	FormLabel lblEspanol = new FormLabel(grpReport, Messages.getString("ESPAGNOL"), SWT.NONE, toolkit); //$NON-NLS-1$
	txtEspanol = new MyMaskedText(grpReport, SWT.NONE, toolkit);
	txtEspanol.setMask(MyMasks.standardText);
	
	/*
	 * La taille (size) : combo ou le client peut choisir la taille de l'étiquette à imprimer.
	 */

	FormLabel lblSize = new FormLabel(grpReport, Messages.getString("TAILLE"), SWT.NONE, toolkit);//$NON-NLS-1$
	cmbSize = new FormCombo(grpReport, SWT.READ_ONLY, toolkit);

	// The entry at position i is the formatted form of SIZE_LIST row i, so the combo's selection
	// index can be used directly as a row index in the size listener.
	for ( int i = 0; i < XGenericReport.SIZE_LIST.length; i++ ) {
	    cmbSize.add( XGenericReport.getFormatedSize(i) );
	}
	cmbSize.select( 0 );

	FormLabel lblCol = new FormLabel(grpReport, Messages.getString("NOMBRES_DE_COLONNES"), SWT.NONE, toolkit);//$NON-NLS-1$
	cmbCol = new FormCombo(grpReport, SWT.READ_ONLY, toolkit);
	// The items are "1", "2" and "3", so selection index n means n+1 columns. Index 2, for
	// example, means three columns.
	for ( int i = 1; i < 4; i++ ) {
	    cmbCol.add( i + "" ); //$NON-NLS-1$
	}
	// SWT's select does not fire a selection event, and the listeners are added later anyway, so
	// these initial selections write nothing into the report.
	cmbCol.select( 0 );


	/* Le contenu   : tableau du contenu,
	 *				  Zone où le user peut tapéer lui-même du text 
	 *				  Zone où on montre des varialbes de type d'identifier (Health Card, Nom, Prénom, etc). Double-cliquer 
	 * 				  l'un d'eux, il allara dans le tableau du contenu.
	 */

	grpReportContent= new FontAwareGroup(compositeGenericReport, toolkit);
	// A new layout is used here so the content group gets margins without the outer layout's
	// spacing.
	layout = new FormLayout();
	layout.marginWidth = 5;
	layout.marginHeight = 5;
	grpReportContent.setLayout(layout);
	grpReportContent.setText(Messages.getString("CONTENU")); //$NON-NLS-1$

	txtColunmOne = new MyText(grpReportContent, null, SWT.MULTI, toolkit);
	txtColunmTwo = new MyText(grpReportContent, null, SWT.MULTI, toolkit);
	txtColunmThree = new MyText(grpReportContent, null, SWT.MULTI, toolkit);


	// A subclass of CallbackComposite. When the server responds, it builds a table with the fixed
	// report columns first, then appends one row per identifier type.
	varInfoComp = new CallbackComposite(grpReportContent, SWT.NONE, toolkit) {
	    protected FontAwareComposite createLoadedComposite(Composite parent, FormToolkit toolkit, ReturnObject response) {
		FontAwareComposite composite = new FontAwareComposite(parent, SWT.NONE);
		tableVarInfo = toolkit.createTable(composite, SWT.BORDER | SWT.SINGLE);		    
		// Attached with the table, which exists only once the identifier types have been delivered.
		tableVarInfo.addMouseListener( new MouseAdapter() {

		    /**
		     * @see org.eclipse.swt.events.MouseAdapter#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
		     */
		    public void mouseDoubleClick( MouseEvent event ) {
			// The double-click does nothing unless a row is selected and a column field has
			// already taken focus.
			if ( tableVarInfo.getSelectionCount() > 0 ) { 
			    if ( lastColunm != null ) {
				// The cast requires every row's data to be a String, both the fixed-column values
				// and the bracketed identifier names.
				setVarInColumn( (String) tableVarInfo.getSelection()[ 0 ].getData() );
			    }
			}
		    }
		});
		// Each fixed column shows its toString text and carries its value as the text to insert.
		for (XGenericReportColumns column : XGenericReportColumns.values()) {

		    TableItem item = new TableItem(tableVarInfo, SWT.NONE);
		    item.setText(column.toString());
		    item.setData(column.value);

		}
		// The first response is applied right after the fixed rows, so identifier rows always
		// follow them.
		updateLoadedComposite(response);
		composite.setLayout(new FillLayout());
		return composite;
	    }
	    protected void updateLoadedComposite(ReturnObject response) {
		// A null response, or one whose payload is not a collection of XBaseIdentifierType, leaves
		// the table with only the fixed rows.
		if (response == null || !MiscUtil.isCollectionOfType(response.getObj(), XBaseIdentifierType.class))
		    return;
		Collection<XBaseIdentifierType> identifierTypes = (Collection<XBaseIdentifierType>)response.getObj();
		for(XBaseIdentifierType identifierType:identifierTypes) {
		    TableItem item = new TableItem(tableVarInfo, SWT.NONE);
		    // An identifier named "Card", for example, is listed as "*Card" and inserts "[Card]"
		    // into the column.
		    item.setText("*"+identifierType.getName());
		    item.setData("["+identifierType.getName()+"]");
		}

	    }
	};
	varInfoComp.getStackLayout().marginHeight = 0;
	varInfoComp.getStackLayout().marginWidth = 0;
	// The loading view is shown before the request, so the area has something to display while the
	// asynchronous call is pending.
	varInfoComp.showLoadingComposite();
	try {
	    // The request is asynchronous. The table is filled later, through the callback, not before
	    // this method returns.
	    CompletionComboAccessorClient.getInstance().findAllAsync(Application.get().getGlobalInstances().getSession(),varInfoComp.getCallback(),XBaseIdentifierType.type);
	} catch (CannotConnectToServerException connectException) {
	    MessageUtil.cannotConnectToServerExceptionMsg();
	    // On either failure the callback is killed, and a connection failure also shows the
	    // standard cannot-connect message.
	    varInfoComp.getCallback().kill();

	} catch (Exception exception) {
	    logger.log(Level.SEVERE,"Failed to findIdentifierTypes",exception); 
	    varInfoComp.getCallback().kill();
	}


	// Content painting is delegated to the subclass's onPaint.
	grpReportContent.addPaintListener(new PaintListener() {
	    public void paintControl( PaintEvent event ) {
		onPaint( event );
	    }
	});

	// One shared listener records whichever column field gained focus. It matches on the
	// underlying control because the focus event reports the SWT widget, not the MyText wrapper.
	FocusAdapter focusLastColunm = new FocusAdapter() {
	    public void focusGained( FocusEvent e ) {
		if ( e.widget == txtColunmOne.getControl() ) {
		    lastColunm = txtColunmOne;
		} else if ( e.widget == txtColunmTwo.getControl() ) {
		    lastColunm = txtColunmTwo;
		} else if ( e.widget == txtColunmThree.getControl() ) {
		    lastColunm = txtColunmThree;
		}
	    }
	};

	txtColunmOne.addFocusListener( focusLastColunm );

	txtColunmOne.addModifyListener(new EditorModifyListener(this) {                
	    public void edited( Event e ) {
		// Each column field copies its full text into the matching column of the report on every
		// modification.
		getGenericReport().getColumnOne().setContent( txtColunmOne.getText() );
	    }
	});

	txtColunmTwo.addFocusListener( focusLastColunm );
	txtColunmTwo.addModifyListener(new EditorModifyListener(this) {
	    public void edited( Event e ) {
		getGenericReport().getColumnTwo().setContent( txtColunmTwo.getText() );
	    }
	});

	txtColunmThree.addFocusListener( focusLastColunm );
	txtColunmThree.addModifyListener(new EditorModifyListener(this) {
	    public void edited( Event e ) {
		getGenericReport().getColumnThree().setContent( txtColunmThree.getText() );
	    }
	});


	txtFrench.addModifyListener( new EditorModifyListener(this) {
	    public void edited( Event event ) {
		getGenericReport().setFrench( txtFrench.getText() );
	    }
	});

	txtEnglish.addModifyListener(new EditorModifyListener(this) {
	    public void edited(Event e ) {
		getGenericReport().setEnglish( txtEnglish.getText() );
	    }
	});

	txtEspanol.addModifyListener(new EditorModifyListener(this) {
	    public void edited(Event e ) {
		getGenericReport().setSpanish( txtEspanol.getText() );
	    }
	});

	/////////

	cmbCol.addSelectionListener( new EditorModifyListener(this) {
	    public void edited( Event e ) {
		// The selection index is zero-based, so adding 1 gives the column count. Then the subclass
		// lays the column fields out again.
		getGenericReport().setNbColumns( new Integer(cmbCol.getSelectionIndex()+1) );
		logger.fine("au set :  " + new Integer(cmbCol.getSelectionIndex()+1));
		setColunmLayoutData();
	    }
	});

	/////////
	cmbSize.addSelectionListener( new EditorModifyListener(this) {
	    public void edited( Event e ) {
		// In each SIZE_LIST row, element 1 is the vertical size and element 0 is the horizontal
		// size. The row is chosen by the combo index.
		getGenericReport().setVerticalSize(new Integer(XGenericReport.SIZE_LIST[cmbSize.getSelectionIndex()][1]));
		getGenericReport().setHorizontalSize(new Integer(XGenericReport.SIZE_LIST[cmbSize.getSelectionIndex()][0]));
		setColunmLayoutData();
	    }

	});

	// On the first paint, this focuses the text field for the current locale. The flag is set even
	// when the locale is none of the three, so the check never repeats.
	parent.addPaintListener(new PaintListener() {
	    public void paintControl(PaintEvent e) {
		if ( ! boolIsPaintBefore ) {
		    if ( LocaleProvider.isFrench() ) {
			txtFrench.setFocus();
		    } else if ( LocaleProvider.isEnglish() ) {
			txtEnglish.setFocus();
		    } else if ( LocaleProvider.isSpanish() ) {
			txtEspanol.setFocus();
		    }
		    boolIsPaintBefore = true;
		}
	    }
	});
	/////////////////////////////////////////////////////////////////////////////

	FormData data;

	data = new FormData();
	data.top = new FormAttachment( 0, 0 );
	data.left = new FormAttachment( 0, 0 );
	data.right = new FormAttachment( 100 );
	data.bottom = new FormAttachment( 100 );
	// The section stretches to fill the whole parent.
	sectionGenericReport.setLayoutData(data);



	data = new FormData();
	data.top = new FormAttachment( 0, 0 );
	data.left = new FormAttachment( 0, 0 );
	data.width = 800;
	// The basic-information group sits at the top with a fixed width of 800.
	grpReport.setLayoutData( data );



	data = new FormData();
	// The content group is attached below the basic-information group, with a fixed size of 800 by
	// 400.
	data.top = new FormAttachment( grpReport, 0 );
	data.left = new FormAttachment( 0, 0 );
	data.width = 800;
	data.height = 400;
	grpReportContent.setLayoutData( data );



	data = new FormData();
	data.top = new FormAttachment( 0, 0 );
	data.left = new FormAttachment( 0, 0 );
	lblFrench.setLayoutData(data);

	// Each language field hangs under its label and takes one third of the group's width, with
	// edges at 0, 33, 66 and 100 percent.
	data = new FormData();
	data.top = new FormAttachment( lblFrench, 0 );
	data.left = new FormAttachment( 0, 0 );
	data.right = new FormAttachment( 33, 0 );
	txtFrench.setLayoutData(data);

	data = new FormData();
	data.top = new FormAttachment( 0, 0 );
	data.left = new FormAttachment( 33, 0 );
	lblEnglish.setLayoutData(data);

	data = new FormData();
	data.top = new FormAttachment( lblEnglish, 0 );
	data.left = new FormAttachment( 33, 0 );
	data.right = new FormAttachment( 66, 0 );
	txtEnglish.setLayoutData(data);

	data = new FormData();
	data.top = new FormAttachment( 0, 0 );
	data.left = new FormAttachment( 66, 0 );
	lblEspanol.setLayoutData(data);

	data = new FormData();
	data.top = new FormAttachment( lblEspanol, 0 );
	data.left = new FormAttachment( 66, 0 );
	data.right = new FormAttachment( 100, 0 );
	txtEspanol.setLayoutData(data);

	data = new FormData();
	// The size row is attached to the control inside the masked text, because the wrapper itself
	// is not used as the anchor here.
	data.top = new FormAttachment( txtEspanol.getControl(), 0 );
	data.left = new FormAttachment( 0, 0 );
	lblSize.setLayoutData(data);

	data = new FormData();
	data.top = new FormAttachment( lblSize,0 );
	data.left = new FormAttachment( 0, 0 );
	data.right = new FormAttachment( 25, 0 );
	cmbSize.setLayoutData(data);


	data = new FormData();
	data.top = new FormAttachment( txtEspanol.getControl(), 0 );
	// The column-count label and combo start at the size combo's right edge. The column-count
	// combo ends at 38 percent.
	data.left = new FormAttachment( cmbSize, 0 );
	lblCol.setLayoutData(data);

	data = new FormData();
	data.top = new FormAttachment( lblCol,0 );
	data.left = new FormAttachment( cmbSize, 0 );
	data.right = new FormAttachment( 38, 0 );
	cmbCol.setLayoutData(data);

	data = new FormData();
	// The variable list is placed at an offset of 15 inside the content group, with a fixed size
	// of 200 by 350. The three column fields get no layout data in this method.
	data.top = new FormAttachment(0, 15);
	data.left = new FormAttachment(0, 15);
	data.width = 200;
	data.height = 350;
	varInfoComp.setLayoutData(data);
    }
    
    /**
     * Methode pour indiquer la présentation des composants lorsquion change la taille du rapport.
     */
    protected abstract void setColunmLayoutData();

    /**
     * Methode pour ajouter une variable dans une colonne.
     * 
     * @param variable
     * 			le nom de la variable à ajouter.
     */
    protected abstract void setVarInColumn(String variable);

    /**
     * Methode appelee lors de l'affichage du groupe de contenu.
     */
    protected abstract void onPaint(PaintEvent event);


    /**
     * Methode qui va chercher l'objet en cours
     * 
     * @return l'objet en cours retourné
     */
    protected XGenericReport getGenericReport() {
	// This throws ClassCastException if the editor input is not an EditorInput, or if its data
	// object is not an XGenericReport. Every listener writes through the object returned here.
	return (XGenericReport) ((EditorInput)getEditorInput()).getCompleteDataObject();
    }

}

/*
 * Builds an abstract two-list chooser inside a form Section. One table holds entries not displayed
 * and the other holds entries displayed, with Add and Remove buttons between them and Up and Down
 * buttons beside the displayed table. The constructor stores the toolkit and the
 * PreferencesMultiEditor before calling createEditionControl, because that method uses both. Each
 * button, and a mouse event on each table, is routed through an EditorModifyListener tied to the
 * parent editor into one of four abstract operations. Subclasses implement those operations
 * against the tables and can reach the shared preferences container through
 * getPreferenesContainer.
 */
package ca.ralvivio.ofys.ui.preferences.user;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPreferencesContainer;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.form.FormButton;
import ca.ralvivio.ofys.ui.controls.form.FormLabel;
import ca.ralvivio.ofys.ui.preferences.PreferencesMultiEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public abstract class BasePatientListPreferenceControl extends Composite
{	
	/**
	 * Both tables are protected so subclasses can move rows between them; each row's data object
	 * is what subclasses operate on.
	 */
	protected Table tblNotSelected;
	protected Table tblSelected;
	protected FormButton btnAdd;
	protected FormButton btnRemove;
	protected FormButton btnUp;
	protected FormButton btnDown;
	
	private PreferencesMultiEditor preferencesMultiEditor;
	private FormToolkit toolkit;
	
	public BasePatientListPreferenceControl(Composite parent, FormToolkit toolkit, PreferencesMultiEditor preferencesMultiEditor) 
	{
		super(parent, SWT.NONE);		
		
		// These assignments must stay before createEditionControl, which reads toolkit and
		// getParentEditor.
		this.preferencesMultiEditor = preferencesMultiEditor;
		this.toolkit = toolkit;
		
		createEditionControl(this);
	}
	
	public void createEditionControl(Composite parent)
	{
		parent.setLayout(new FillLayout());

		final Section section = this.toolkit.createSection(parent, SWT.NONE);
		section.setText(Messages.getString("DONNEES_DU_CLIENT_A_AFFICHER_DANS_LES_LISTES", new String[0]));
		this.toolkit.createCompositeSeparator(section);

		final Composite sectionComposite = this.toolkit.createComposite(section);
		section.setClient(sectionComposite);

		FormLayout layout = new FormLayout();
		layout.marginBottom = 5;
		layout.marginHeight = 5;
		layout.spacing = 5;
		sectionComposite.setLayout(layout);

		FormLabel lblNotSelected = new FormLabel(sectionComposite, Messages.getString("NON_AFFICHE", new String[0]), SWT.NONE,this.toolkit);
		tblNotSelected = toolkit.createTable(sectionComposite, SWT.V_SCROLL | SWT.BORDER);
		
		btnAdd = new FormButton(sectionComposite, Messages.getString("AJOUTER_>", new String[0]), SWT.PUSH,this.toolkit);			
		btnRemove = new FormButton(sectionComposite, Messages.getString("<_RETIRER", new String[0]), SWT.PUSH,this.toolkit);			
		
		FormLabel lblSelected = new FormLabel(sectionComposite, Messages.getString("AFFICHE", new String[0]), SWT.NONE,this.toolkit);			
		tblSelected = toolkit.createTable(sectionComposite, SWT.V_SCROLL | SWT.BORDER);

		btnUp = new FormButton(sectionComposite, Messages.getString("HAUT", new String[0]), SWT.PUSH,this.toolkit);			
		btnDown = new FormButton(sectionComposite, Messages.getString("BAS", new String[0]), SWT.PUSH,this.toolkit);			

	
		// A mouse event on the not-selected table performs the same addItem as btnAdd, and a mouse
		// event on the selected table performs the same removeItem as btnRemove.
		tblNotSelected.addMouseListener(new EditorModifyListener(this.getParentEditor())
		
		{

			@Override
			public void edited(Event event)
			{
				addItem();
			}
			
		});

		tblSelected.addMouseListener(new EditorModifyListener(this.getParentEditor())
		
		{
			@Override
			public void edited(Event event)
			{
				removeItem();
			}
		});
		
		btnAdd.addSelectionListener(new EditorModifyListener(this.getParentEditor())
		
		{
			@Override
			public void edited(Event event)
			{
				  addItem();				
			}
		});
		
		btnRemove.addSelectionListener(new EditorModifyListener(this.getParentEditor())
		
		{
			@Override
			public void edited(Event event)
			{
				  removeItem();
			}
		});
		
		btnUp.addSelectionListener(new EditorModifyListener(this.getParentEditor())
		
		{
			@Override
			public void edited(Event event)
			{
				  upField();
			}
		});
		
		btnDown.addSelectionListener(new EditorModifyListener(this.getParentEditor())
		
		{
			@Override
			public void edited(Event event)
			{
				  downField();
			}
		});

		// Horizontal placement uses percentages of the section width. The not-selected table spans
		// 0 to 40 percent and Add and Remove fill up to 50 percent. The selected table runs from
		// Add's right edge to 90 percent, and Up and Down fill the rest up to 100 percent.
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		lblNotSelected.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblNotSelected);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(40);
		// Both tables use the same fixed height of 150 pixels.
		data.height = 150;
		tblNotSelected.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblNotSelected);
		data.left = new FormAttachment(tblNotSelected);
		data.right = new FormAttachment(50);
		btnAdd.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnAdd);
		data.left = new FormAttachment(tblNotSelected);
		data.right = new FormAttachment(50);
		btnRemove.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(btnAdd);
		lblSelected.setLayoutData(data);		
		
		data = new FormData();
		data.top = new FormAttachment(lblSelected);
		data.left = new FormAttachment(btnAdd);
		data.right = new FormAttachment(90);
		data.height = 150;
		tblSelected.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblSelected);
		data.left = new FormAttachment(tblSelected);
		data.right = new FormAttachment(100);
		btnUp.setLayoutData(data);	
		
		data = new FormData();
		// btnDown is attached below btnAdd rather than below btnUp. Both labels start at the top,
		// so btnAdd and btnUp begin at the same height, which places btnDown under btnUp.
		data.top = new FormAttachment(btnAdd);
		data.left = new FormAttachment(tblSelected);
		data.right = new FormAttachment(100);
		btnDown.setLayoutData(data);			
		
		
		// The composite itself is adapted so that it takes the toolkit's form styling like its
		// children.
		this.toolkit.adapt(this);
	}		
	
	protected XPreferencesContainer getPreferenesContainer()
	{
		return this.preferencesMultiEditor.getPreferencesContainer();
	}
	
	protected PreferencesMultiEditor getParentEditor()
	{
		return this.preferencesMultiEditor;
	}
	
	
	protected abstract void upField();
	protected abstract void downField();
	protected abstract void addItem();
	protected abstract void removeItem();
}

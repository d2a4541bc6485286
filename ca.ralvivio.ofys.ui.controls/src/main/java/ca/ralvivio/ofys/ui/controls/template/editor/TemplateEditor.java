/*
 * Eclipse editor that lists the templates of an XTemplateContainer input in a
 * TemplateEditorControl, under a filter section. The three level checkboxes and the search box
 * write into one shared PredicateImplementation, which the control holds as its display predicate.
 * After each change the listener passes input.getList() to setStatusList again so that the list is
 * filtered anew. init stores the input through setInput before createPartControl runs, and
 * createPartControl reads that input, so that order is required. The editor never reports itself
 * dirty, and its save methods do nothing.
 */
package ca.ralvivio.ofys.ui.controls.template.editor;

import ca.ralvivio.ofys.ui.controls.FakeBaseEditor;
import ca.ralvivio.ofys.ui.controls.SWTDelayedListener;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.PredicateA;
import ca.ralvivio.util1.StringUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.EditorPart;

public class TemplateEditor extends EditorPart implements IReusableEditor {
	
	private TemplateEditorControl control;

	/**
	 * A template passes if its level is enabled by one of the three flags and, when a search
	 * string is set, its name or text contains that string. Example: with only the MINE flag on
	 * and the search "note", a MINE template named "Note A" is lower-cased to "note a" and shown,
	 * and a CLIENT template is hidden whatever its name.
	 */
	final class PredicateImplementation implements PredicateA<XTemplateWrapper> {
		public boolean showOnlyMyTemplates    = true;
		public boolean showOnlyClientTemplates = false;
		public boolean showGlobalTemplates      = false;
		/**
		 * Expected to be lower-cased already, as the text listener stores it; evaluate lower-cases
		 * only the template's name and text. null or blank turns text filtering off.
		 */
		public String  nameOrTextContains     = null;

		@Override
		public boolean evaluate(XTemplateWrapper t) {
			boolean b = false;
			// The flags are OR-ed: each checked box widens the list, and with all three off no
			// template passes.
			if ((showOnlyMyTemplates && XTemplateWrapper.XTemplateLevel.MINE.equals(t.getLevel())) || 
				(showOnlyClientTemplates && XTemplateWrapper.XTemplateLevel.CLIENT.equals(t.getLevel())) || 
				(showGlobalTemplates && XTemplateWrapper.XTemplateLevel.GLOBAL.equals(t.getLevel()))) {
				b = true;
			}
			if (b && StringUtils.isNotBlank(this.nameOrTextContains)) {
				// This replaces b, so the text match is tested only for templates that already
				// passed the level check.
				b = ((t.getName() != null && t.getName().toLowerCase().contains(nameOrTextContains)) || 
					(t.getText() != null && t.getText().toLowerCase().contains(nameOrTextContains)));
			}
			return b;
		}
	}

	/**
	 * A single instance is shared by the control and every listener; the listeners change its
	 * fields in place, so the control keeps the same predicate object.
	 */
	private PredicateImplementation filter = new PredicateImplementation();
	private XTemplateContainer input;

	@Override
	public void doSave(IProgressMonitor monitor) {
		// Nothing to do
	}

	@Override
	public void doSaveAs() {
		// Nothing to do
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);		
	}

	@Override
	public Image getTitleImage() {
		return ResourceGetter.getImage("images/assistant.gif");
	}

	@Override
	public void setInput(IEditorInput input) {
		super.setInput(input);
		this.setPartName(input.getName());
		// Any input that is not an XTemplateContainer makes this cast throw a ClassCastException.
		this.input = (XTemplateContainer)input;
		// On the call from init the control does not exist yet, so only the field is stored;
		// createPartControl reads it later.
		if (control != null && control.isDisposed() == false) {
			control.setType(this.input.getType());
			control.setTypeValue(this.input.getTypeValue());
			control.setStatusList(this.input.getList());
			control.setTemplateContainer(this.input);
		}
	}

	@Override
	public boolean isDirty() {
		// Together with the empty doSave, this means the workbench never finds unsaved changes in
		// this editor.
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void createPartControl(Composite parent) {
		final FormToolkit toolkit = UI.createToolKit(parent);
		toolkit.adapt(parent);
		/*
		 * Créer le contrôle lui-même
		 */
		control = new TemplateEditorControl(parent, new FakeBaseEditor() {
			
			@Override
			public void checkDirty() {
				// Nothing to do
			}

			@Override
			public IEditorInput getEditorInput() {
				
				// Reads the outer field each time it is called, so after a later setInput the
				// adapter reports the new input.
				return input;
			}

			@Override
			public boolean mustEditDataObject() {
				return true;
			}}, toolkit, input);
		
		control.setDisplayPredicate(filter);
		control.setType(input.getType());
		control.setTypeValue(input.getTypeValue());
		control.setStatusList(input.getList());

		/*
		 * Créer les zones de filtres
		 */
		Section sectionFilter = toolkit.createSection(parent, Section.EXPANDED);
		sectionFilter.setText("Filtre");
		Composite compFilter = toolkit.createComposite(sectionFilter);
		toolkit.createCompositeSeparator(sectionFilter);
		MyLabel lblOnlyMyTemplate = new MyLabel(compFilter, "Mes gabarits", SWT.NONE, toolkit);
		MyButton chkOnlyMyTemplate= new MyButton(compFilter, "", SWT.CHECK, toolkit);
		// These defaults match the predicate's initial flags: only "my templates" is on, and the
		// client and shared boxes start unchecked, like their false fields.
		chkOnlyMyTemplate.setSelection(true);

		MyLabel lblOnlyClientTemplate = new MyLabel(compFilter, "Gabarits de la clinique", SWT.NONE, toolkit);
		MyButton chkOnlyClientTemplate= new MyButton(compFilter, "", SWT.CHECK, toolkit);

		MyLabel lblGlobalTemplate= new MyLabel(compFilter, "Gabarits partagés", SWT.NONE, toolkit);
		MyButton chkGlobalTemplate= new MyButton(compFilter, "", SWT.CHECK, toolkit);

		MyLabel lblText= new MyLabel(compFilter, "Le nom ou le texte contient : ", SWT.LEFT, toolkit);
		MyText txtText = new MyText(compFilter, SWT.SINGLE, toolkit);
		sectionFilter.setClient(compFilter);
		FormLayout filterLayout = new FormLayout();
		filterLayout.spacing = 10;
		filterLayout.marginHeight = 5;
		filterLayout.marginWidth = 5;
		compFilter.setLayout(filterLayout);
		
		FormData data;
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		chkOnlyMyTemplate.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(chkOnlyMyTemplate.getControl(), 0, SWT.CENTER);
		// Each label sits to the right of its checkbox and is centred on it vertically; the -8
		// offset pulls the label closer than the layout's 10-pixel spacing.
		data.left = new FormAttachment(chkOnlyMyTemplate.getControl(), -8);
		lblOnlyMyTemplate.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(lblOnlyMyTemplate.getControl(), 5);
		chkOnlyClientTemplate.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(chkOnlyMyTemplate.getControl(), 0, SWT.CENTER);
		data.left = new FormAttachment(chkOnlyClientTemplate.getControl(), -8);
		lblOnlyClientTemplate.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(lblOnlyClientTemplate.getControl(), 5);
		chkGlobalTemplate.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(chkOnlyMyTemplate.getControl(), 0, SWT.CENTER);
		data.left = new FormAttachment(chkGlobalTemplate.getControl(), -8);
		lblGlobalTemplate.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtText.getControl(), 0, SWT.CENTER);
		data.left = new FormAttachment(0);
		lblText.setLayoutData(data);

		data = new FormData();
		// The search row goes below the checkbox row, and the box sits to the right of its label,
		// which is centred on it vertically.
		data.top = new FormAttachment(lblOnlyMyTemplate.getControl());
		data.left = new FormAttachment(lblText.getControl());
		data.width     = 100;
		txtText.setLayoutData(data);
		
		/*
		 * Attacher les listeners d'activation des filtres
		 */
		chkOnlyMyTemplate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The same list is passed again only so that it is filtered with the updated flag.
				filter.showOnlyMyTemplates = chkOnlyMyTemplate.getSelection();
				control.setStatusList(input.getList());
			}
		});

		chkOnlyClientTemplate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				filter.showOnlyClientTemplates = chkOnlyClientTemplate.getSelection();
				control.setStatusList(input.getList());
			}
		});

		chkGlobalTemplate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				filter.showGlobalTemplates= chkGlobalTemplate.getSelection();
				control.setStatusList(input.getList());
			}
		});

		txtText.addListener(SWT.Modify, new SWTDelayedListener(1000L, SWT.Modify) {
			@Override
			public void handleEventOverride(Event e) {
				// Lower-cased and trimmed here to match what evaluate expects; clearing the box
				// leaves a blank string, and evaluate treats that as no text filter.
				filter.nameOrTextContains = txtText.getText().toLowerCase().trim();
				control.setStatusList(input.getList());
			}});

		/*
		 * Layouter tout
		 */
		FormLayout layout = new FormLayout();
		layout.marginHeight = 10;
		layout.marginWidth  = 10;
		layout.spacing      = 15;
		
		parent.setLayout(layout);
		
		data = new FormData();
		data.top   = new FormAttachment(0);
		data.left  = new FormAttachment(0);
		data.right = new FormAttachment(100);
		sectionFilter.setLayoutData(data);
		
		data = new FormData();
		// Places the control below the filter section; the -20 offset pulls it up against the
		// 15-pixel spacing of this layout.
		data.top    = new FormAttachment(sectionFilter, -20);
		data.left   = new FormAttachment(0);
		data.right  = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		control.setLayoutData(data);
	}

	@Override
	public void setFocus() {
	}

}

/*
 * A composite that pairs a professional search text with a two-column table of ProfItem rows,
 * leaving subclasses to decide how a found professional becomes a row. Search results reach the
 * reference control's callback. A single professional, given alone or as a one-element list,
 * clears the text and goes through the abstract add, and the row it returns is merged into the
 * table. Any other result opens the professional search view with the same callback, so a pick
 * made there returns by the same path. A null object from the search text removes the selected
 * rows.
 */
package ca.ralvivio.ofys.ui.scan.scan;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.form.ISearchTextListener;
import ca.ralvivio.ofys.ui.controls.form.MyTable2;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchView;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionnalSearchText;
import ca.ralvivio.ofys.ui.person.search.ProfessionnalSearchView;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class ProfessionnalList extends Composite{

	private ProfessionnalSearchText txtProfessionnal;
	private MyTable2<ProfItem> table;
	private IReferenceControl listProfessionalReferenceControl;
	
	public ProfessionnalList(Composite parent, int style , FormToolkit toolkit) {
		super(parent, style);
		
		toolkit.adapt(this);
		
		txtProfessionnal = new ProfessionnalSearchText(this, 40960, toolkit, Messages.getString("PROFESSIONNELS"));  //$NON-NLS-1$
		txtProfessionnal.setSpecialSearchCase(0);
		txtProfessionnal.setGroup(this.hashCode());
		txtProfessionnal.setSearchOnFocusLost(false);

		table = new MyTable2<ProfItem>(this, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		TableColumn tc = new TableColumn(table.getControl(),  SWT.LEFT);
		tc.setText("Nom");
		tc.setWidth(200);
		tc = new TableColumn(table.getControl(),  SWT.LEFT);
		tc.setText("");
		tc.setWidth(150);

		table.setLabelProvider(new ProviderAR<ProfItem, String[]>() {
			@Override
			public String[] get(ProfItem p) {
				String[] s = new String[2];
				// The name column prefers the base professional's name, then the professional's
				// name, and otherwise keeps the placeholder holding the raw id; the second column
				// shows the role.
				XBaseProfessionnal xBaseProfessionnal = PersonUiPlugin.getDefault().getBaseProfessionnal(p.imageProfessionnal.getProfessionnal());
				s[0] = "??? id " + p.imageProfessionnal.getProfessionnal(); //$NON-NLS-1$
				if (xBaseProfessionnal == null)
				{
					XProfessionnal xProfessionnal =  PersonUiPlugin.getDefault().getProfessionnal(p.imageProfessionnal.getProfessionnal());
					if (xProfessionnal != null)
						s[0] = xProfessionnal.getName();
				}
				else
				{
					s[0] = xBaseProfessionnal.getName();
				}
				s[1] = p.as.toString();
				return s;
			}});
		
		listProfessionalReferenceControl = new IReferenceControl()
		{
			@Override
			public void callback(Object o)
			{
				// A null result means the response held no professional, several of them, or an
				// object of another type, so the user chooses in the search view instead.
				XBaseProfessionnal prof = parseResponse(o);
				if (prof == null)
				{
					openProfessionalSearchView();
				}
				else
				{
					processToGui(prof);
				}
			}
			
			void processToGui(XBaseProfessionnal prof)
			{
				ProfessionnalList.this.txtProfessionnal.getMyText().clear();
				// The subclass builds the row; a null row adds nothing, and a non-null one passes
				// through the public add so duplicates are merged.
				ProfItem pip = ProfessionnalList.this.add(prof);
				if (pip != null)
				    ProfessionnalList.this.add(pip);
			}
			
			@SuppressWarnings("rawtypes")
			XBaseProfessionnal parseResponse(Object o)
			{
				if (o instanceof XBaseProfessionnal)
				{
					return (XBaseProfessionnal)o;
				}
				else if (o instanceof List)
				{
					List list = (List)o;
					// Single-element lists are unwrapped recursively, so [[prof]] yields prof,
					// while an empty list or one with two or more entries gives null.
					if (list.size() == 1)
						return parseResponse(list.get(0));
					else
						return null;
				}
				return null;
			}
		};

		txtProfessionnal.setReferenceControl(listProfessionalReferenceControl);

		txtProfessionnal.addSearchTextListener(new ISearchTextListener(){
			@Override
			public void objectReceived(IDataObject o)
			{
				// Only a null object removes anything, so a received professional never clears the
				// current selection.
				if (o != null) return;
				if (table.getSelectionCount() <= 0) return;
				List<ProfItem> selection = table.getSelection();
				for (ProfItem pip : selection)
				{
					// The overridable remove runs first so subclasses can react; the table is then
					// cleared of the row directly as well.
					ProfessionnalList.this.remove(pip);
					table.remove(pip);
				}
			}
		});
		txtProfessionnal.getMyText().addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(KeyEvent e)
			{
				if (UI.CR(e))
					txtProfessionnal.doSearch();
			}
		});
		
		txtProfessionnal.getBtnSearch().addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				txtProfessionnal.doSearch();
			}
		});
		
		FormLayout layout = new FormLayout();
		layout.spacing = 5;
		setLayout(layout);

		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		txtProfessionnal.setLayoutData(data);

		data = new FormData();
		// The table sits just below the search control, spans the full width and asks for a height
		// of 30.
		data.top = new FormAttachment(txtProfessionnal.getControl(), UI.getAjustedPosition());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.height = 30;
		table.setLayoutData(data);

		// Tabbing into this composite reaches only the search text, not the table.
		setTabList(new Control[]{txtProfessionnal.getSearchText()});
	}

	protected void remove(ProfItem pip)
	{
		table.remove(pip);
	}

	protected abstract ProfItem add(XBaseProfessionnal prof);

	private void openProfessionalSearchView()
	{
		// Passing the same reference control means a selection made in the view comes back through
		// callback and processToGui.
		IViewPart view = BaseSearchView.openView(ProfessionnalSearchView.class, listProfessionalReferenceControl);
		if (view instanceof ProfessionnalSearchView)
		{
			ProfessionnalSearchView searchView = (ProfessionnalSearchView)view;
			searchView.setType(0);
			searchView.setFocus();
			String text = txtProfessionnal.getMyText().getText();
			if (StringUtils.isNotBlank(text))
			{
				searchView.setSearchText(text);
				searchView.doSearch();
			}
			
			// When the view closes, focus returns to the search text unless that widget is already
			// disposed.
			searchView.setCloseCallback(new Runnable() {
				@Override
				public void run() {
					if (! txtProfessionnal.isDisposed())
						txtProfessionnal.setFocus();
				}
			});
		}
	}
	
	/**
	 * Rows are matched with equals, so a professional appears once however many roles it is added
	 * with.
	 */
	public void add(ProfItem pip) {
		if (pip != null)
		{
			// An already listed professional is only replaced when the new role has a lower ordinal
			for (ProfItem e : table.getItems())
			{
				if (e.equals(pip))
				{
					// With an existing row whose role ordinal is 2, a new row with ordinal 0
					// replaces it, while one with ordinal 3 is dropped and the table stays
					// unchanged.
					if (pip.as.ordinal() < e.as.ordinal())
					{
						table.remove(e);
						table.add(pip);
					}
					return;
				}
			}
		}
		table.add(pip);
	}

	public List<ProfItem> removeTreating() {
		List<ProfItem> toRemove = new ArrayList<ProfItem>(2);
		List<ProfItem> items = table.getItems();
		for (ProfItem e : items)
		{
			// Enum constants are singletons, so the identity test picks every row whose role is
			// TREATING.
			if (e.as == ProfItem.AS.TREATING)
				toRemove.add(e);
		}
		// The removed rows are returned so the caller can reuse or re-add them.
		table.removeAll(toRemove);
		return toRemove;
	}

	public List<ProfItem> getItems() {
		return table.getItems();
	}

	public void setItems(Collection<ProfItem> items) {
		table.setItems(items);
	}

	public void removeAll() {
		table.removeAll();
	}

}

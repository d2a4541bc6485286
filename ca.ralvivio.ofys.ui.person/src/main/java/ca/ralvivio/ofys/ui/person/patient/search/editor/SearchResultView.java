/*
 * Shows a list of patient ids as a paged table of 30 rows per page and fetches the patient rows
 * for the current page asynchronously through PatientAccessorClient. setIds splits the id list
 * into Page ranges, returns to the first page and loads it. The previous and next buttons move
 * pageIndex and reload, and updateNavigationControls then refreshes the buttons and the page
 * label. loadPage's callback posts the response to the display thread, where fill replaces the
 * table contents. The view registers itself as the site's selection provider, forwarding table
 * clicks to listeners and exposing the selected patient through IPatientRelated.
 */
package ca.ralvivio.ofys.ui.person.patient.search.editor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.ICallback;
import ca.ralvivio.ofys.data.dataaccess.PatientAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.MessageLink;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.IPatientRelated;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.ui.controls.MyEmptySelection;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyTable;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchColumn;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.search.export.ExportWizard;
import ca.ralvivio.ofys.ui.person.patient.search.export.ExportWizardDialog2;
import ca.ralvivio.util1.date.LocalDateFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.mb.listeners.GenListenerManager;

public class SearchResultView extends ViewPart implements ISelectionProvider, IPatientRelated {

	private static final Logger logger = Logger
			.getLogger(SearchResultView.class.getName());

	// Range [start, end) of indexes in the id list shown on one page
	private static class Page {
		final int start;
		/**
		 * Exclusive and capped at the list size, so only the last page can be shorter than
		 * PAGE_SIZE.
		 */
		final int end;

		public Page(int start, int end) {
			super();
			this.start = start;
			this.end = end;
		}
		
	}
	/**
	 * Rows per page: setIds cuts the ids into chunks of this size, so 65 ids give pages [0,30),
	 * [30,60) and [60,65).
	 */
	private static final int PAGE_SIZE = 30;

	/**
	 * Holds the listeners added through the ISelectionProvider methods; the table listener in
	 * createPartControl calls its proxy to notify them.
	 */
	private GenListenerManager<ISelectionChangedListener> selectionManager = new GenListenerManager<ISelectionChangedListener>(
			ISelectionChangedListener.class);

	private MyTable<XPatient> table;
	private MyButton btnNextPage;
	private MyButton btnPrevPage;
	private MyLabel lblPage;

	/**
	 * Set only by setIds and stored as given, not copied; it stays null until setIds is first
	 * called.
	 */
	private List<Integer> ids;
	private List<Page> pages = new ArrayList<Page>();
	/**
	 * Position in pages of the page on screen; it stays between 0 and pages.size() - 1 when there
	 * are pages, and is 0 when there are none.
	 */
	private int pageIndex;
	private MyButton btnExport;

	public SearchResultView() {
	}
	
	
	@Override
	public void createPartControl(Composite parent) {
		FormToolkit toolkit = UI.createToolKit(parent);
		table = new MyTable<XPatient>(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		table.setLinesVisible(false);
		table.setHeaderVisible(true);
		table.setLabelProvider(SearchColumn.toTableLabelProvider(createTableColumns()));

		btnNextPage = new MyButton(parent, ">>", SWT.PUSH, toolkit);

		btnPrevPage = new MyButton(parent, "<<", SWT.PUSH, toolkit);
		lblPage = new MyLabel(parent, "", SWT.CENTER, toolkit);
		lblPage.setFont(3, 0);
		
		btnExport = new MyButton(parent, Messages.getString("EXPORTER"), SWT.PUSH, toolkit);
		
		toolkit.adapt(parent);
		FormLayout layout = new FormLayout();
		layout.spacing = 5;
		layout.marginWidth = 10;
		layout.marginHeight = 20;
		parent.setLayout(layout);

		// The next button sits at the top right and the previous button at the top left, each 100
		// pixels wide.
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.width = 100;
		btnNextPage.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.width = 100;
		btnPrevPage.setLayoutData(data);

		// The page label stretches between the two buttons, so its centred text sits in the middle
		// of the top row.
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(btnPrevPage.getControl());
		data.right = new FormAttachment(btnNextPage.getControl());
		lblPage.setLayoutData(data);
		
		
		// The table fills the space between the button row and the export button pinned to the
		// bottom edge.
		data = new FormData();
		data.top = new FormAttachment(btnNextPage.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(btnExport.getControl());
		table.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		btnExport.setLayoutData(data);
	

		btnNextPage.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				next();
			}
		});
		btnPrevPage.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				previous();
			}
		});
		
		btnExport.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doExport();
			}
		});
		
		
		// Converts the SWT table click into a JFace selection event with this view as its source.
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectionManager.getProxy().selectionChanged(new SelectionChangedEvent(SearchResultView.this, getSelection()));
			}
		});
		// Publishes this view's selection to the workbench site so other parts can track the
		// selected patient.
		getSite().setSelectionProvider(this);
	}
	
	
	protected void doExport() {
		try {
			// The wizard gets the whole id list, not only the rows of the current page; any error
			// from building or opening it is shown in a message dialog.
			ExportWizardDialog2 dialog = new ExportWizardDialog2(getSite().getShell(), new ExportWizard(getIds()));
			dialog.open();
		}catch(Exception e) {
			MessageUtil.show(getSite().getShell(), e);
		}
	}


	protected void previous() {
		// Nothing moves on the first page, but the controls are still refreshed below so they
		// match the current state.
		if(pageIndex > 0) {
			pageIndex = Math.max(pageIndex - 1, 0);
			loadPage(pages.get(pageIndex));
		}
		updateNavigationControls();
	}


	protected void next() {
		// Nothing moves on the last page; updateNavigationControls still runs afterwards.
		if(pageIndex < pages.size() - 1) {
			pageIndex = Math.min(pageIndex + 1, pages.size() - 1);
			loadPage(pages.get(pageIndex));
		}
		updateNavigationControls();
	}

	private void updateNavigationControls() {
		btnPrevPage.setEnabled(pageIndex > 0);
		btnNextPage.setEnabled(pageIndex < (pages.size() - 1));
		
		// The empty text is checked first, so pages.get is never reached when there are no pages.
		if(ids.size() == 0) {
			lblPage.setText("Liste vide");
		}else {
			// Shows the zero-based start, the exclusive end and the total: the second page of 65
			// ids reads 30, the "A" message, 60, the "SUR" message, then 65.
			lblPage.setText(new StringBuilder()
				.append(pages.get(pageIndex).start)
				.append(Messages.getString("A"))
				.append(" ")
				.append(pages.get(pageIndex).end)
				.append(Messages.getString("SUR"))
				.append(ids.size())
				.toString());
		}
	}


	private void loadPage(Page page) {
		// subList returns a view backed by ids covering only this page's range, so a single
		// request carries at most PAGE_SIZE ids.
		List<Integer> list = ids.subList(page.start, page.end);
		
		ICallback callback = new JobCallback() {
			public void responseReceived(final ReturnObject response) {
				
				// The response can arrive off the UI thread, so the table update is queued onto
				// the display thread with asyncExec.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						XPatient[] pts = new XPatient[0];
						// The result may come back as a List or as an array; a List is copied into
						// an XPatient array, which needs every element to be an XPatient.
						if(response.getObj() instanceof List) {
							pts = ((List<?>)response.getObj()).toArray(pts);
						}else {
							pts = (XPatient[]) response.getObj();
						}
						fill(pts);
					}
				});
				
			}

			@Override
			public void exception(Exception e) {
				super.exception(e);
			}

		};

		try {
			PatientAccessorClient.getInstance().getSimplePatients(hashCode(),
					Application.get().getGlobalInstances().getSession(),
					callback, list);
		} catch (CannotConnectToServerException e) {
			// When the request call throws, the callback is killed and fill is never called, so
			// the table keeps the previous page's rows.
			MessageUtil.cannotConnectToServerExceptionMsg();
			callback.kill();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to get simple patients from ids " + page, e);
			callback.kill();
		}

	}

	protected void fill(XPatient[] xPatients) {
		// Replaces all rows, then resizes the columns to fit the new content.
		table.setItems(xPatients);
		UI.autoAdjustColumnWidthToContent(table.getControl());
	}

	@Override
	public void setFocus() {
		table.setFocus();
	}

	protected ArrayList<SearchColumn<XPatient>> createTableColumns() {
		ArrayList<SearchColumn<XPatient>> tableColumns = new ArrayList<SearchColumn<XPatient>>();

		// The raw id column appears only in debug mode, so column positions differ between modes.
		if (Application.get().getGlobalInstances().inDebugMode()) {
			tableColumns.add(new SearchColumn<XPatient>(table, "ID") {
				@Override
				public String getText(XPatient e) {
					return String.valueOf(e.getId());
				}
			});
		}
		
		
		SearchColumn<XPatient> sc = new SearchColumn<XPatient>(table, "NOM") {
			@Override
			public String getText(XPatient e) {
				return e.getName();
			}
		};
		// The name column alone carries a maxWidth value in its widget data.
		sc.getColumn().setData("maxWidth", 150);
		tableColumns.add(sc);

		tableColumns.add(new SearchColumn<XPatient>(table, "DDN", "DATE DE NAISSANCE") {
			@Override
			public String getText(XPatient e) {
				// Uses the date format from the user's preferences; nullSafeFormat handles a
				// patient with no birth date.
				return LocalDateFormat.nullSafeFormat(e.getBirthDate(),FormatDateProvider.getFormatDate().toString());
			}
		});

		
		
		tableColumns.add(new SearchColumn<XPatient>(table, "G", "GENRE") {
			@Override
			public String getText(XPatient e) {
				return e.getGender();
			}
		});

		tableColumns.add(new SearchColumn<XPatient>(table, "NO", "NO DOSSIER") {
			@Override
			public String getText(XPatient e) {
				return e.getPatientRecordNumber();
			}
		});

		tableColumns.add(new SearchColumn<XPatient>(table, "NAM") {
			@Override
			public String getText(XPatient e) {
				return e.getFormatedHealthInsuranceNumber();
			}
		});
		
		tableColumns.add(new SearchColumn<XPatient>(table, "TEL") {
			@Override
			public String getText(XPatient e) {
				return e.getFirstPhoneNumberContact();
			}
		});
		tableColumns.add(new SearchColumn<XPatient>(table, "TELNOTE") {
			@Override
			public String getText(XPatient e) {
				return e.getFirstPhoneNumberContactNote();
			}
		});
		tableColumns.add(new SearchColumn<XPatient>(table, "PROF", "PROFESSIONNEL TRAITANT") {
			@Override
			public String getText(XPatient e) {
				// Resolves the treating professional through the plugin; an unknown professional
				// shows as an empty cell.
				XBaseProfessionnal prof = PersonUiPlugin.getDefault().getBaseProfessionnal(e.getTreatingProfessionnal());
				return prof == null ? "" : prof.getName();
			}
		});
		tableColumns.add(new SearchColumn<XPatient>(table, Messages.getString("INSCRIT")) {

			@Override
			public String getText(XPatient e) {
				XInscriptionStatus s = e.getB2bStatus();
				// Only INSCRIT_CONFIRME shows a check mark; every other status, or none, leaves
				// the cell empty.
				return s != null && s ==  XInscriptionStatus.INSCRIT_CONFIRME ? "√" : "";
			}
		});
		return tableColumns;
	}
	
	public List<Integer> getIds() {
		return ids;
	}


	public void setIds(List<Integer> list) {
		// Rebuilds the paging from scratch, discarding the previous pages and position.
		ids = list;
		pages.clear();
		int total = list.size();
		// Ceiling division: 65 ids give 2 full pages plus a remainder of 5, so 3 pages; 60 ids
		// give exactly 2; 0 ids give none.
		int pageCount = total / PAGE_SIZE;
		if(total % PAGE_SIZE != 0)
			pageCount++;
		int start = 0;
		for(int i = 0; i < pageCount; i++) {
			// Math.min clips the last page's end to the total, so subList never runs past the
			// list.
			Page page = new Page(start, Math.min(start + PAGE_SIZE, total));
			pages.add(page);
			start += PAGE_SIZE;
		}
		
		pageIndex = 0;
		updateNavigationControls();
		// With no pages, the table is cleared directly instead of sending a request with no ids.
		if(pages.size() > 0)
			loadPage(pages.get(pageIndex));
		else
			fill(new XPatient[0]);
	}
	
	

	@Override
	public void setPartName(String partName) {
		super.setPartName(partName);
	}

	@Override
	public IPatient getPatient() {
		// The table allows a single selection, so the first element is the only one.
		ISelection selection = getSelection();
		if(selection.isEmpty())
			return null;
		
		Object item = ((IStructuredSelection)selection).getFirstElement();
		// Selected items that wrap a patient are asked for it; any other item is cast straight to
		// IPatient.
		if(item instanceof IPatientRelated)
			return ((IPatientRelated)item).getPatient();
		
		return (IPatient)item;
	}

	
	@Override
	public MessageLink getMessageLink() {
		return null;
	}


	@Override
	public ISelection getSelection() {
		List<XPatient> selection = table.getSelection();
		// Returns an empty selection object instead of null, so callers can rely on isEmpty.
		if(selection == null || selection.isEmpty())
			return new MyEmptySelection();
		
		return new StructuredSelection(selection);
	}


	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionManager.addListener(listener);		
	}


	@Override
	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		selectionManager.removeListener(listener);
	}


	@Override
	public void setSelection(ISelection selection) {
	}

}

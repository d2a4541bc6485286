/*
 * Shows an editable list of web links held in a container loaded from the preferences accessor,
 * with one input row for adding a link. initDataOverride requests the links asynchronously and
 * hands the result to initializeCompleteDataObject on the UI thread; showDataObject then rebuilds
 * one row per link. Rows stack vertically through baseControl: each new row attaches below the
 * control stored there and then takes its place, starting from the URL input. Adding or deleting
 * changes the container first, then calls checkDirty and reflow. isDataDirty reports the
 * container's own dirty flag.
 */
package ca.ralvivio.ofys.ui.preferences.weblink;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.PreferencesAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XWebLink;
import ca.ralvivio.ofys.data.middle.dataobjects.XWebLinkContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.FontAwareGroup;
import ca.ralvivio.ofys.ui.controls.ICancelablePart;
import ca.ralvivio.ofys.ui.controls.ISaveablePart;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class WebLinkEditor extends BaseEditor implements ISaveablePart, ICancelablePart
{
	//********************************************************
	// Static Variables & Constants
	//********************************************************

	private static final String AVERTISEMENT = Messages.getString("WebLinkEditor.AVERTISEMENT");

	private static final String LES_SITES_INTERNET_DE_CETTE_PAGE_NONT_PAS_ETE_CREES_PAR_LOGITIELS_INFODATA = Messages.getString("WebLinkEditor.LES_SITES_INTERNET_DE_CETTE_PAGE_NONT_PAS_ETE_CREES_PAR_LOGITIELS_INFODATA"); //$NON-NLS-1$

	private static final String _NOUS_NE_GARANTISSONS_DONC_PAS_LA_QUALITE_ET_LA_FONCTIONNALITE_DE_CEUXCI = Messages.getString("WebLinkEditor._NOUS_NE_GARANTISSONS_DONC_PAS_LA_QUALITE_ET_LA_FONCTIONNALITE_DE_CEUXCI"); //$NON-NLS-1$

	private static final String AUCUN_SITE_PRESENTEMENT = Messages.getString("WebLinkEditor.AUCUN_SITE_PRESENTEMENT");

	/**
	 * The width and height are shared by the add button and every row's delete button, so the
	 * buttons line up in one column.
	 */
	private static final int rightBtn = LibPlugin.ON_MAC ? 42 : 32;

	private static final int heightBtn = LibPlugin.ON_MAC ? 30 : 24;


	//********************************************************
	// Instance Variables
	//********************************************************

	private FontAwareGroup group;

	private Composite parent;

	private MyText txtWebLinkDescr;

	private MyText txtWebLinkUrl;

	/**
	 * Anchor for the next row's top attachment. It starts at the URL text, and each added Item
	 * replaces it, so rows appear in insertion order.
	 */
	private Control baseControl;

	/**
	 * One displayed link: a delete button, a hyperlink and a description label. The button has a
	 * fixed width, the hyperlink ends at 60% and the label runs to the right edge, matching the
	 * add button, URL text and description text above.
	 */
	private class Item extends Composite
	{
		final Button button;
		final Label label;
		final Hyperlink hyperlink;

		public Item(Composite parent, final FormToolkit toolkit, final XWebLink link)
		{
			super(parent, SWT.NONE);
			toolkit.adapt(this);
			this.button = new Button(this, SWT.PUSH);
			this.button.setImage(delImage);
			// A link that has an id but no client id cannot be deleted here.
			if ((link.getId() != null) && (link.getClientId() == null))
				this.button.setEnabled(false);

			// In debug mode the id is shown before the URL, but the href and tooltip remain the
			// bare URL.
			this.hyperlink = toolkit.createHyperlink(this, Application.get().getGlobalInstances().inDebugMode() ? (link.getId() + " " + link.getUrl()) : link.getUrl(), //$NON-NLS-1$
				SWT.NONE);
			hyperlink.setHref(link.getUrl());
			hyperlink.setToolTipText(link.getUrl());
			this.label = toolkit.createLabel(this, link.getDescription(), SWT.LEFT);

			setLayout(new FormLayout());

			FormData data;

			//delete button
			data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(0, rightBtn);
			data.height = heightBtn;
			button.setLayoutData(data);

			//url hyperlink
			data = new FormData();
			data.top = new FormAttachment(0, 2);
			data.left = new FormAttachment(button, 3);
			data.right = new FormAttachment(60);
			hyperlink.setLayoutData(data);

			//description label
			data = new FormData();
			data.top = new FormAttachment(0, 2);
			data.left = new FormAttachment(hyperlink, 2);
			data.right = new FormAttachment(100);
			label.setLayoutData(data);
		}
	}

	/**
	 * Rows currently built. showDataObject disposes and clears them before rebuilding.
	 */
	final private List<Item> items = new ArrayList<Item>();

	private Image earth;

	private Image addImage;

	private Image delImage;

	private MyLabel lblWarning;

	private MyLabel lblNoLinks;

	//********************************************************
	// Overridden Methods
	//********************************************************

	@Override
	public void createMyControl(final Composite parent)
	{
		// Kept because createLink, showDataObject and addWebLinksItem all create their controls
		// directly in this composite.
		this.parent = parent;

		this.earth = ResourceGetter.getImage("images/Internet-Real-icon32.png");
		// Each image is linked to the lifetime of getCompMain.
		ResourceGetter.linkResourceWithWidgetLife(this.earth, getCompMain());
		this.addImage = ResourceGetter.getImage("images/ajouter_decorator.gif");
		ResourceGetter.linkResourceWithWidgetLife(this.addImage, getCompMain());
		this.delImage = ResourceGetter.getImage("images/delete_edit.gif");
		ResourceGetter.linkResourceWithWidgetLife(this.delImage, getCompMain());

		setTitleImage(this.earth);

		final FormLayout layout = new FormLayout();
		layout.marginWidth = 10;
		layout.spacing = 5;

		parent.setLayout(layout);

		this.group = new FontAwareGroup(parent, SWT.NONE, toolkit);
		this.group.setText(AVERTISEMENT);
		this.group.setLayout(layout);

		this.lblWarning = new MyLabel(this.group, LES_SITES_INTERNET_DE_CETTE_PAGE_NONT_PAS_ETE_CREES_PAR_LOGITIELS_INFODATA + _NOUS_NE_GARANTISSONS_DONC_PAS_LA_QUALITE_ET_LA_FONCTIONNALITE_DE_CEUXCI,
			SWT.WRAP, this.toolkit);

		FormData data;

		//Group
		data = new FormData();
		// The warning group spans the full width at the top, and the input row attaches below it.
		data.top = new FormAttachment(0, 2);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		this.group.setLayoutData(data);
		this.lblWarning.setLayoutData(data);

		createLink();
	}

	private void createLink()
	{
		final Button btnAddWebLink = new Button(this.parent, SWT.PUSH);
		btnAddWebLink.setImage(this.addImage);

		this.txtWebLinkUrl = new MyText(this.parent, this.toolkit);
		// The URL is limited to 1024 characters and the description to 100.
		this.txtWebLinkUrl.setTextLimit(1024);
		this.txtWebLinkUrl.setText("http://www.");

		this.txtWebLinkDescr = new MyText(this.parent, this.toolkit);
		this.txtWebLinkDescr.setTextLimit(100);

		btnAddWebLink.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				final XWebLinkContainer container = getWebLinkContainer();
				// Nothing happens until a container is loaded and the URL field holds non-blank
				// text.
				if ((container != null) && !StringUtils.isBlank(WebLinkEditor.this.txtWebLinkUrl.getText()))
				{
					final XWebLink link = new XWebLink();
					link.setDescription(WebLinkEditor.this.txtWebLinkDescr.getText());
					link.setUrl(WebLinkEditor.this.txtWebLinkUrl.getText());
					// The link joins the container's list before checkDirty runs and before its
					// row is built.
					container.getWebLinks().add(link);

					WebLinkEditor.this.checkDirty();

					WebLinkEditor.this.addWebLinksItem(link);

					WebLinkEditor.this.reflow();

					WebLinkEditor.this.txtWebLinkDescr.setText("");
					// The fields are reset so the next link starts from the same prefix.
					WebLinkEditor.this.txtWebLinkUrl.setText("http://www.");
				}
			}
		});

		FormData data;

		// add button
		data = new FormData();
		// The add button is offset by UI.getAjustedPosition, while the two text fields use a fixed
		// offset of 2 below the group.
		data.top = new FormAttachment(this.group, UI.getAjustedPosition());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(0, rightBtn);
		data.height = heightBtn;
		btnAddWebLink.setLayoutData(data);

		// url text
		data = new FormData();
		data.top = new FormAttachment(this.group, 2);
		data.left = new FormAttachment(btnAddWebLink, 3);
		data.right = new FormAttachment(60);
		this.txtWebLinkUrl.setLayoutData(data);

		// description text
		data = new FormData();
		data.top = new FormAttachment(this.group, 2);
		data.left = new FormAttachment(this.txtWebLinkUrl.getControl(), 2);
		data.right = new FormAttachment(100);
		this.txtWebLinkDescr.setLayoutData(data);

		// Makes the first link row sit below the input row.
		this.baseControl = this.txtWebLinkUrl.getControl();
	}

	@Override
	public void showDataObject()
	{
		// Resetting the anchor is required. Without it, rebuilt rows would attach below items that
		// are about to be disposed.
		this.baseControl = this.txtWebLinkUrl.getControl();

		for (final Item item : this.items)
			item.dispose();

		this.items.clear();
		// Drops any earlier empty-state label so it is not shown twice.
		disposeNoLinksLabel();

		final XWebLinkContainer container = getWebLinkContainer();
		// A null container and an empty list both show the empty-state label just below the input
		// row.
		if ((container == null) || container.getWebLinks().isEmpty())
		{
			this.lblNoLinks = new MyLabel(this.parent, AUCUN_SITE_PRESENTEMENT, SWT.NONE, this.toolkit);
			final FormData data = new FormData();
			data.top = new FormAttachment(this.baseControl, UI.getAjustedPosition());
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			this.lblNoLinks.setLayoutData(data);
		}
		else
		{
			for (final XWebLink webLink : container.getWebLinks())
				addWebLinksItem(webLink);
		}

		reflow();
	}

	private void disposeNoLinksLabel()
	{
		if ((this.lblNoLinks != null) && !this.lblNoLinks.isDisposed())
			this.lblNoLinks.dispose();
		this.lblNoLinks = null;
	}

	private void addWebLinksItem(final XWebLink link)
	{
		// The empty-state label goes as soon as any row exists. This matters when the first link
		// is added through the add button rather than through showDataObject.
		disposeNoLinksLabel();
		final Item item = new Item(this.parent, this.toolkit, link);

		item.button.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				// The link stays in the container and is only flagged as deleted. The row is
				// hidden but kept in items and stays as a layout anchor.
				link.setDeleted();
				WebLinkEditor.this.checkDirty();
				item.setVisible(false);
				WebLinkEditor.this.reflow();
			}
		});
		item.hyperlink.addHyperlinkListener(new HyperlinkAdapter()
		{
			@Override
			public void linkActivated(final HyperlinkEvent e)
			{
				// Program.launch passes the href to the operating system's default handler for it.
				Program.launch(e.getHref().toString());
			}
		});

		final FormData data = new FormData();
		// Attaches the row below the current anchor, then makes this row the anchor at the end of
		// the method.
		data.top = new FormAttachment(this.baseControl, UI.getAjustedPosition());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		item.setLayoutData(data);
		this.items.add(item);

		this.baseControl = item;
	}

	@Override
	public String getEditorTitle()
	{
		return Messages.getString("LIENS_INTERNET"); //$NON-NLS-1$
	}

	@Override
	public Image getEditorTitleImage()
	{
		return ResourceGetter.getImage("images/Internet-Real-icon32.png"); //$NON-NLS-1$
	}

	@Override
	public BaseAccessorClient getAccessor() throws CannotConnectToServerException
	{
		return PreferencesAccessorClient.getInstance();
	}

	@Override
	public void initDataOverride()
	{
		// The callback may run off the UI thread. asyncExec moves the container handoff onto the
		// display thread, where widgets may be used.
		final JobCallback callback = new JobCallback(Messages.getString("CHARGEMENT"), DefaultStatusHandler.getInstance()) { //$NON-NLS-1$

			@Override
			public void responseReceived(ReturnObject response)
			{
				Display.getDefault().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						// This cast expects the response object to be an XWebLinkContainer.
						initializeCompleteDataObject((XWebLinkContainer) response.getObj());
					}
				});
			}
		};
		try
		{
			PreferencesAccessorClient.getInstance().getWebLinks(Application.get().getGlobalInstances().getSession(), callback);
		}
		catch (final CannotConnectToServerException connectException)
		{
			// On either failure the callback is killed, unless it already was, so it is not left
			// waiting for a response.
			MessageUtil.cannotConnectToServerExceptionMsg();
			if ((callback != null) && !callback.killed())
				callback.kill();
		}
		catch (final Exception exception)
		{
			Log.severe(exception);
			if ((callback != null) && !callback.killed())
				callback.kill();
		}
	}

	@Override
	public boolean isDataDirty()
	{
		// A container that is null or not loaded counts as clean.
		final XWebLinkContainer container = getWebLinkContainer();
		if ((container != null) && container.isDirty())
			return true;

		return false;
	}

	@Override
	public void setToolBarStatus()
	{
	}

	public XWebLinkContainer getWebLinkContainer()
	{
		// Returns the container held by the editor input. It may be null before loading, which is
		// why callers check for null.
		return ((XWebLinkContainer) ((EditorInput) getEditorInput()).getCompleteDataObject());
	}

	//********************************************************
	// Support Methods & Objects
	//********************************************************

	private void reflow()
	{
		// Makes three walks from getCompMain up to the nearest ScrolledForm: first redraw is
		// turned off on each composite, then each one is laid out and the form is reflowed, then
		// redraw is turned back on. Turning redraw off while the chain is re-laid out limits
		// flicker. If no ScrolledForm is found, each walk goes up to the root.
		Composite current = getCompMain();
		while (current != null)
		{
			current.setRedraw(false);
			current = current.getParent();
			// The loop stops before the ScrolledForm itself, so its redraw state is never changed.
			if (current instanceof ScrolledForm)
				break;
		}

		current = getCompMain();
		while (current != null)
		{
			current.layout(true);
			current = current.getParent();
			// Only the ScrolledForm is reflowed, which recomputes its scroll extent after rows are
			// added or hidden. Its ancestors are not laid out.
			if (current instanceof ScrolledForm)
			{
				((ScrolledForm) current).reflow(true);
				break;
			}
		}

		current = getCompMain();
		while (current != null)
		{
			current.setRedraw(true);
			current = current.getParent();
			if (current instanceof ScrolledForm)
				break;
		}
	}

}

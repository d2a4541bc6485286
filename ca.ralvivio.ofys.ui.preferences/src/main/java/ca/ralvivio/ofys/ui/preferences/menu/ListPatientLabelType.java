/*
 * Tree node that lists label reports, loaded asynchronously, sorted by name and preceded by a node
 * for creating a new label. getChildren starts a load whenever nothing is cached or a load is
 * flagged as running, and shows a loading placeholder meanwhile. The callback, or any failure,
 * calls fill, which builds the children, clears the flag and refreshes the tree. A notification
 * listener registered at construction clears the cache when a generic report is updated, so the
 * next expansion loads again.
 */
package ca.ralvivio.ofys.ui.preferences.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.GenericReportAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.dataaccess.util.notification.IConsumerListener;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseGenericReport;
import ca.ralvivio.ofys.data.middle.dataobjects.XGenericReport;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.Notification;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.ui.menu.DossierPlugin;
import ca.ralvivio.ofys.ui.menu.treeelements.LoadingElement;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class ListPatientLabelType implements ITreeElements {
	private static final Logger logger = Logger.getLogger(ListPatientLabelType.class.getName());
	/**
	 * Label text is read once at class initialization and shared by all instances.
	 */
	private static final String ETIQUETTE_CLIENT = Messages.getString("ETIQUETTE_CLIENT");

	private ITreeElements parent;
	/**
	 * True from the moment a load starts until fill runs.
	 */
	private boolean isLoading;
	private ITreeElements[] children;
	private final IConsumerListener consumerListener;

	public ListPatientLabelType(ITreeElements parent) {
		super();
		this.parent = parent;
		// The listener is held in a final field and registered with the application's notification
		// system at the end of the constructor.
		this.consumerListener = new IConsumerListener() {
			@Override
			public void handle(final DataObjectUpdatedNotification notification) {
				try {
					if ((notification != null) && (notification.getObject() instanceof XGenericReport)) {
						final DossierPlugin dossierPlugin = DossierPlugin.getDefault();
						// The cache is cleared on the display thread before the tree refresh, so
						// the refresh finds no cache and getChildren starts a new load.
						dossierPlugin.getWorkbench().getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								children = null;
								dossierPlugin.refreshTree(ListPatientLabelType.this);
							}
						});
					}
				}
				catch (Exception e) {
					logger.log(Level.SEVERE, "Error in ListPatientLabelType", e);
				}
			}

			@Override
			public void handleOther(Notification notification) {
			}

			@Override
			public void forceRefresh() {
				try {
					// Refreshes this node without touching the cache.
					DossierPlugin.getDefault().refreshTreeInSwtThread(ListPatientLabelType.this);
				}
				catch (Exception e) {
					logger.log(Level.SEVERE, "Error in ListPatientLabelType.forceRefresh", e);
				}
			}
		};
		Application.get().getGlobalInstances().getNotificationSystem().addListener(consumerListener);
	}

	@Override
	public Object[] getChildren() {
		// While a load is flagged as running, every call replaces the placeholder and issues
		// another request, not only the first call.
		if (notLoaded()) {
			fillAsLoading();
		}
		return this.children;
	}

	private void fillAsLoading() {
		this.isLoading = true;
		// The placeholder is set before find so that a synchronous failure in find, which calls
		// fill, leaves its empty result instead of being overwritten.
		this.children = new ITreeElements[] { new LoadingElement(this) };
		find();
	}

	private boolean notLoaded() {
		return this.children == null || this.isLoading;
	}

	private void find() {
		final JobCallback callback = new JobCallback(Messages.getString("RECHERCHE_TOUTES_LES_ETIQUETTES_PERSONNALISEES"), DefaultStatusHandler.getInstance()) {
			@Override
			public void responseReceived(ReturnObject response) {
				// Any payload that is not an array of reports, null included, is handled like a
				// failure.
				if ((response != null) && (response.getObj() instanceof XBaseGenericReport[])) {
					fill((XBaseGenericReport[]) response.getObj());
				}
				else {
					fill(null);
				}
			}
		};

		try {
			GenericReportAccessorClient.getInstance().findAllBase(callback, Application.get().getGlobalInstances().getSession());
		}
		catch (CannotConnectToServerException e1) {
			MessageUtil.cannotConnectToServerExceptionMsg();
			callback.kill();
			fill(null);
		}
		catch (Exception e1) {
			Log.severe(e1);
			callback.kill();
			fill(null);
		}
	}

	private void fill(XBaseGenericReport[] reports) {
		if (reports != null) {
			// Arrays.asList writes through to the array, so sorting list2 also reorders reports
			// and the loop below sees the sorted order.
			List<XBaseGenericReport> list2 = Arrays.asList(reports);
			Collections.sort(list2, new Comparator<XBaseGenericReport>() {
				@Override
				public int compare(XBaseGenericReport o1, XBaseGenericReport o2) {
					// The same reference or two nulls give 0, a null report sorts before any
					// other, and the rest compare by name through compareAscii.
					if (o1 == o2) {
						return 0;
					}
					if (o1 == null) {
						return -1;
					}
					if (o2 == null) {
						return 1;
					}
					return StringUtils.compareAscii(o1.getName(), o2.getName());
				}
			});
			ArrayList<ITreeElements> list = new ArrayList<ITreeElements>();
			// The new-label node always comes first, ahead of the sorted reports.
			list.add(new NewLabelElement(this));
			for (XBaseGenericReport report : reports) {
				list.add(new LabelElements(this, report));
			}

			this.children = list.toArray(new ITreeElements[list.size()]);
		}
		else {
			// A failed load or a bad payload leaves an empty array, without the new-label node.
			this.children = new ITreeElements[0];
		}
		// Clearing the flag lets the next getChildren return the cache instead of reloading.
		this.isLoading = false;
		DossierPlugin.getDefault().refreshTree(this);
	}

	@Override
	public Object getParent() {
		return this.parent;
	}

	@Override
	public boolean hasChildren() {
		return true;
	}

	public String getText() {
		return ETIQUETTE_CLIENT;
	}

	@Override
	public String getTooltipText() {
		return getText();
	}

	@Override
	public Image getImage() {
		return ResourceGetter.getImage("images/label.gif");
	}

	@Override
	public String getEditorClass() {
		return null;
	}

	@Override
	public IEditorInput getEditorInput() {
		return null;
	}

	@Override
	public XImageDecorator getDecorators() {
		return XImageDecorator.NULL_DECORATORS;
	}

	public void setParent(ITreeElements parent) {
		this.parent = parent;
	}

	@Override
	public void showContextMenu(Control control) {
	}

	@Override
	public int hashCode() {
		// The hash depends only on the parent and the class, so instances under the same parent
		// are equal.
		return (new String(parent.hashCode() + " " + this.getClass().getName())).hashCode();
	}

	@Override
	public boolean equals(Object toCompare) {
		boolean ret = false;
		if ((toCompare instanceof ListPatientLabelType) && (toCompare.hashCode() == this.hashCode()))
			ret = true;
		return ret;
	}

	@Override
	public void doKeyListener(Control control, KeyEvent ke) {
	}

	@Override
	public int getChildrenNumberForPastille() {
		return 0;
	}
}

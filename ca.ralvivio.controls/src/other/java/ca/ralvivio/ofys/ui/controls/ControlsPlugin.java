/*
 * Plugin class that stores itself in the inherited plugin field when constructed and offers static
 * UI helpers. It can find the active workbench page without failing when there is none, and it can
 * build a placeholder control that shows an error icon and a localized "unexpected error" message.
 * It fills a contribution manager from extensions whose targetId matches, and it hands out one
 * shared default status handler.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.controls.Messages;
import ca.ralvivio.ofys.data.dataaccess.callback.IStatusHandler;
import ca.ralvivio.ofys.data.dataaccess.callback.JustLogStatusHandler;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.util.MiscUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class ControlsPlugin extends ca.ralvivio.controls.ControlsPlugin {
	private static final Logger logger = Logger.getLogger(ControlsPlugin.class.getName());

	public ControlsPlugin() {
		plugin = this;
	}

	/**
	 * Returns null when the workbench has no active window or that window has no active page. Each
	 * link is checked before it is dereferenced, so callers must handle null.
	 */
	public static IWorkbenchPage getActivePage() {
		IWorkbenchPage page = null;
		IWorkbench win = PlatformUI.getWorkbench();
		if (win != null && win.getActiveWorkbenchWindow() != null && win.getActiveWorkbenchWindow().getActivePage() != null) {
			page = win.getActiveWorkbenchWindow().getActivePage();
		}
		return page;
	}

	public static Control newUnexpectedExceptionControl(Composite parent) {
		final Image image = ResourceGetter.getSystemImage(SWT.ICON_ERROR);
		// The image's disposal is tied to the parent's lifetime, not to the returned container, so
		// the image stays alive as long as the parent does.
		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				ResourceGetter.dispose(image);
			}
		});

		Composite container = new Composite(parent, SWT.NONE);
		FormLayout layout = new FormLayout();
		layout.marginBottom = 10;
		layout.marginRight = 10;
		layout.marginLeft = 10;
		layout.marginTop = 10;
		layout.spacing = 10;
		container.setLayout(layout);

		Label imageLabel = new Label(container, SWT.NONE);
		// Gives the image the label's background so the icon blends with the label it sits on.
		image.setBackground(imageLabel.getBackground());
		imageLabel.setImage(image);

		Label messageLabel = new Label(container, SWT.WRAP);
		messageLabel.setText(Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"));
		messageLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, true));

		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		// The image label is fixed to the exact bounds of the icon.
		data.width = image.getBounds().width;
		data.height = image.getBounds().height;
		imageLabel.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		// Attaching the message to the image label puts it to the right of the icon, separated by
		// the layout spacing of 10.
		data.left = new FormAttachment(imageLabel);
		messageLabel.setLayoutData(data);

		return container;
	}

	public static void fillWithContributionManagerExtensions(IContributionManager manager, String targetId) {
		// Reads every configuration element contributed to this extension point. Only those whose
		// targetId attribute equals the given targetId are instantiated and asked to contribute to
		// the manager.
		IConfigurationElement[] config = Platform.getExtensionRegistry().getConfigurationElementsFor("ca.ralvivio.ofys.ui.controls.contribution");
		try {
			for (IConfigurationElement element : config) {
				String attributeTargetId = element.getAttribute("targetId");
				if (MiscUtil.areObjectsEquals(targetId, attributeTargetId)) {
					// A CoreException from any element ends the loop, so later matching elements
					// are skipped. The RuntimeException thrown below for a wrong type is not
					// caught here and reaches the caller.
					Object extension = element.createExecutableExtension("class");
					if (extension instanceof IContributionManagerExtension) {
						((IContributionManagerExtension) extension).contribute(manager);
					} else {
						throw new RuntimeException("ca.ralvivio.ofys.ui.controls.contribution menu class must be instanceof IContributionManagerExtension " + extension);
					}
				}
			}
		} catch (CoreException ex) {
			Level level = Level.WARNING;
			logger.log(level, "Failed to load contribution extensions for targetId", ex);
		}
	}

	/**
	 * One handler instance shared by every caller of getDefaultStatusHandler.
	 */
	private static IStatusHandler statusHandler = new JustLogStatusHandler();

	public static IStatusHandler getDefaultStatusHandler() {
		return statusHandler;
	}

}

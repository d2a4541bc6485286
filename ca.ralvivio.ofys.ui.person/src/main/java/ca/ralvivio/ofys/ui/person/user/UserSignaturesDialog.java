/*
 * Shows a modal SWT window where a user can view, replace or clear two PNG signature images, a
 * full signature and initials, and then send them to the server. The constructor builds the shell
 * and a CallbackComposite, then asks UserAccessorClient for the user's signatures. The composite's
 * load and update hooks pass each response to createBody or updateBody, which fill in any missing
 * signature object. Both signature controls read and edit the shared signatures field through
 * getSignature, so edits change that object in place. save sends it with saveSync and passes an
 * accepted reply back through the callback composite.
 */
package ca.ralvivio.ofys.ui.person.user;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.UserAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseUser;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XUser;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.signatures.XUserSignature;
import ca.ralvivio.ofys.data.middle.dataobjects.signatures.XUserSignatures;
import ca.ralvivio.ofys.ui.controls.CallbackComposite;
import ca.ralvivio.ofys.ui.controls.FontAwareComposite;
import ca.ralvivio.ofys.ui.controls.FontAwareLabel;
import ca.ralvivio.ofys.ui.controls.FontAwareShell;
import ca.ralvivio.ofys.ui.controls.MyProgressMonitorDialog;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class UserSignaturesDialog {

	private final static Logger logger = Logger.getLogger(UserSignatureControl.class.getName());
	/**
	 * Looked up once when the class loads and shown as the task name in the save progress dialog.
	 */
	private final static String SAUVEGARDE_EN_COURS = Messages.getString("B2B.DIALOG.SAUVEGARDE_EN_COURS", new String[0]); //$NON-NLS-1$

	private FontAwareShell dialog;
	private FormToolkit toolkit;

	/**
	 * Replaced by each load or save response; the controls read it at call time, so they always
	 * follow the latest object.
	 */
	private XUserSignatures signatures;

	private CallbackComposite callbackComposite;

	private FullSignatureControl fullControl;

	private InitialSignatureControl initialControl;

	/**
	 * Lays out a heading, search and remove buttons, an image area and a caption; subclasses pick
	 * the signature object and the heading. The constructor calls getSignatureTitle and refresh,
	 * so the overrides run before any subclass field is set; they work only because they return
	 * constants or read the outer signatures field, which is assigned before the controls are
	 * built.
	 */
	abstract static class UserSignatureControl extends FontAwareComposite {

		private MyLabel labelSignature;
		private Label imageCanvas;
		private MyButton btnRemove;
		private MyButton btnSearch;
		private FontAwareLabel imageLabel;

		public UserSignatureControl(Shell dialog, Composite parent, int style, FormToolkit toolkit) {
			super(parent, style);
			imageLabel = new FontAwareLabel(this, SWT.LEFT);
			imageLabel.setText(getSignatureTitle());
			imageLabel.setFont(4, 1);

			btnSearch = new MyButton(this, "", SWT.PUSH, toolkit); //$NON-NLS-1$

			final Image search = ResourceGetter.getImage("images/rechercher.gif"); //$NON-NLS-1$
			ResourceGetter.linkResourceWithWidgetLife(search, this);

			btnSearch.setImage(search);

			btnRemove = new MyButton(this, "", SWT.PUSH, toolkit); //$NON-NLS-1$

			final Image delete = ResourceGetter.getImage("images/delete_edit.gif"); //$NON-NLS-1$
			ResourceGetter.linkResourceWithWidgetLife(delete, this);

			btnRemove.setImage(delete);

			imageCanvas = new Label(this, SWT.BORDER);
			imageCanvas.setBackground(toolkit.getColors().getBackground());

			labelSignature = new MyLabel(this, "", SWT.LEFT); //$NON-NLS-1$

			final FormLayout layout = new FormLayout();
			layout.spacing = 5;
			layout.marginWidth = 5;
			layout.marginHeight = 5;

			setLayout(layout);

			FormData data = new FormData();
			data.top = new FormAttachment(0);
			data.left = new FormAttachment(0);
			imageLabel.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(0);
			// The search button sits just left of the remove button, and both are pinned to the
			// top right.
			data.right = new FormAttachment(btnRemove, 0, SWT.LEFT);
			btnSearch.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(0);
			data.right = new FormAttachment(100);
			btnRemove.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(btnSearch);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			// Preferred size of the image area only; open later forces the whole window to 800 by
			// 400.
			data.width = 400;
			data.height = 200;
			imageCanvas.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(imageCanvas);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			labelSignature.setLayoutData(data);

			btnRemove.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Only the in-memory signature object changes; nothing reaches the server
					// until Save is pressed.
					deleteSignatureImage();
					refresh();
				}
			});

			btnSearch.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					final FileDialog fileDialog = new FileDialog(dialog, SWT.OPEN);
					// Only the file picker is limited to PNG names; the bytes are still checked by
					// decoding in setSignatureImage.
					fileDialog.setFilterExtensions(new String[] { "*.png;*.PNG" }); //$NON-NLS-1$

					String selected = fileDialog.open();
					// open returns null when the user cancels, and isNotBlank treats that as no
					// choice.
					if (StringUtils.isNotBlank(selected)) {
						try {
							setSignatureImage(loadImage(selected));
							refresh();
						} catch (Exception ex) {
							// A read or decode failure is shown in a message on the dialog, and
							// the stored image stays as it was.
							MessageUtil.show(dialog, ex);
						}
					}
				}
			});
			refresh();
		}

		/**
		 * Reads the whole file into memory; try-with-resources closes the stream even when reading
		 * fails.
		 */
		protected byte[] loadImage(String selected) throws FileNotFoundException, IOException {
			File file = new File(selected);
			try (FileInputStream input = new FileInputStream(file)) {
				return IOUtils.toByteArray(input);
			}
		}

		/**
		 * Draws from whatever bytes the signature holds now: null gives an empty area and caption;
		 * otherwise the bytes are decoded into a new Image on every call.
		 */
		protected void refresh() {
			byte[] simage = getSignatureImage();
			if (simage == null) {
				imageCanvas.setImage(null);
				labelSignature.setText(""); //$NON-NLS-1$
			} else {
				final Image image = new Image(imageCanvas.getDisplay(), new ImageData(new ByteArrayInputStream(simage)));
				imageCanvas.setImage(image);
				labelSignature.setText(getSignatureLabel());
			}
		}

		/**
		 * Builds "first, last type (code)" from the user and professional records in
		 * PersonUiPlugin, or "first, last type" when there is no usable code. For example, the
		 * name "A, B", type "Md." and code value "12345" give "A, B Md. (12345)".
		 */
		protected String getSignatureLabel() {
			final XUserSignature signature = getSignature();
			if (signature.getImage() == null) {
				return ""; //$NON-NLS-1$
			} else {
				final XBaseUser user = PersonUiPlugin.getDefault().getUser(signature.getIdUser());

				// The cast expects the user's person to be an XBaseProfessionnal; any other type
				// throws ClassCastException.
				final XBaseProfessionnal prof = (XBaseProfessionnal) PersonUiPlugin.getDefault().getBasePersonByIdPerson(user.getIdPerson());
				String name = new JoinList(", ", new Object[] { prof.getFirstName(), prof.getLastName() }).toString(); //$NON-NLS-1$

				final String type;
				// Nurse types give "Inf.", EXTERNE gives "Ext.", RESIDENT and STAGIAIRE_CMQ give
				// "Res.". Any other type, or no type at all, gives "Res." when isStagiaire is true
				// and "Md." otherwise.
				if (prof.getProfessionalType() != null) {
					switch (prof.getProfessionalType()) {
						case INFIRMIERE:
						case INFIRMIERE_PRATICIENNE:
							type = "Inf.";
							break;
						case EXTERNE:
							type = "Ext.";
							break;
						case RESIDENT:
						case STAGIAIRE_CMQ:
							type = "Res.";
							break;
						default:
							if (prof.isStagiaire()) {
								type = "Res.";
								break;
							} else {
								type = "Md.";
								break;
							}
					}

				} else if (prof.isStagiaire()) {
					type = "Res.";
				} else {
					type = "Md.";
				}

				final String code;
				// The code is left out when it is blank or equal to the literal 9999999; otherwise
				// the caption shows the getCode5chiffres value.
				if (StringUtils.isNotBlank(prof.getCode()) && !prof.getCode().equals("9999999")) //$NON-NLS-1$
				{
					code = prof.getCode5chiffres();
				} else {
					code = null;
				}

				final String label;
				if (code != null) {
					label = String.format("%s %s (%s)", name, type, code);
				} else {
					label = String.format("%s %s", name, type);
				}

				return label;
			}
		}

		protected byte[] getSignatureImage() {
			return getSignature().getImage();
		}

		/**
		 * A null image is accepted and clears the signature, like deleteSignatureImage.
		 */
		protected void setSignatureImage(byte[] image) {
			final XUserSignature signature = getSignature();
			if (image != null) {
				// Decoding happens before the bytes are stored, so an unreadable file leaves the
				// previous image in place.
				new ImageData(new ByteArrayInputStream(image));
			}
			signature.setImage(image);
			refresh();
		}

		protected void deleteSignatureImage() {
			final XUserSignature signature = getSignature();
			signature.setImage(null);
			refresh();
		}

		protected abstract XUserSignature getSignature();

		protected abstract String getSignatureTitle();

	}

	/**
	 * Fixes only the heading; getSignature is supplied by the anonymous subclass in createBody.
	 */
	private static abstract class FullSignatureControl extends UserSignatureControl {

		public FullSignatureControl(Shell dialog, Composite parent, int style, FormToolkit toolkit) {
			super(dialog, parent, style, toolkit);
		}

		@Override
		protected String getSignatureTitle() {
			return "Complète";
		}
	}

	/**
	 * Fixes only the heading; getSignature is supplied by the anonymous subclass in createBody.
	 */
	private static abstract class InitialSignatureControl extends UserSignatureControl {

		public InitialSignatureControl(Shell dialog, Composite parent, int style, FormToolkit toolkit) {
			super(dialog, parent, style, toolkit);
		}

		@Override
		protected String getSignatureTitle() {
			return "Initiales";
		}

	}

	/**
	 * Builds the widgets and starts the load, but the window stays hidden until open is called. If
	 * the request cannot be started, the error shows inside the callback composite.
	 */
	public UserSignaturesDialog(Shell parent, XUser user) {
		createDialog(parent);
		try {
			UserAccessorClient.getInstance().getUserSignatures(callbackComposite.getCallback(),
					Application.get().getGlobalInstances().getSession(), user.getId());
		} catch (Exception e) {
			callbackComposite.showErrorComposite(null, e);
		}
	}

	private void createDialog(Shell parent) {
		// APPLICATION_MODAL blocks input to the rest of the application while the window is open.
		dialog = new FontAwareShell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);

		dialog.setText("Gestion des signatures");

		final Color white = ResourceGetter.getColor(255, 255, 255);
		ResourceGetter.linkResourceWithWidgetLife(white, dialog);

		dialog.setBackground(white);
		dialog.setLayout(new FillLayout());

		toolkit = UI.createToolKit(dialog);

		// canClose can veto closing through doit; here it returns true, so every close request
		// goes ahead.
		dialog.addShellListener(new ShellAdapter() {

			public void shellClosed(ShellEvent e) {
				e.doit = canClose();
			}
		});

		// The loaded and updated content come from this dialog's createBody and updateBody.
		callbackComposite = new CallbackComposite(dialog, SWT.NULL, toolkit) {
			@Override
			protected FontAwareComposite createLoadedComposite(Composite parent, FormToolkit toolkit, ReturnObject response) {
				return createBody(parent, response);
			}

			@Override
			protected void updateLoadedComposite(ReturnObject response) {
				updateBody(response);
			}
		};
	}

	/**
	 * Runs for a later response, such as the reply to a save. It replaces the shared object and
	 * creates any missing signature for the same idUser. The controls then redraw, so it needs
	 * createBody to have built them first.
	 */
	protected void updateBody(ReturnObject response) {
		signatures = (XUserSignatures) response.getObj();
		if (signatures.full == null) {
			signatures.full = new XUserSignature();
			signatures.full.setIdUser(signatures.idUser);
		}
		if (signatures.initial == null) {
			signatures.initial = new XUserSignature();
			signatures.initial.setIdUser(signatures.idUser);
		}

		fullControl.refresh();
		initialControl.refresh();
	}

	/**
	 * pack computes a size first, but setSize then overrides it with a fixed 800 by 400 before
	 * centering on the parent.
	 */
	public void open() {
		dialog.pack();
		dialog.setSize(800, 400);
		UI.centerComposite(dialog, dialog.getParent());
		dialog.open();
	}

	/**
	 * signatures must be set and filled before the controls are built, because each control's
	 * constructor calls refresh, which calls getSignature.
	 */
	private FontAwareComposite createBody(Composite parent, ReturnObject response) {

		signatures = (XUserSignatures) response.getObj();
		if (signatures.full == null) {
			signatures.full = new XUserSignature();
			signatures.full.setIdUser(signatures.idUser);
		}
		if (signatures.initial == null) {
			signatures.initial = new XUserSignature();
			signatures.initial.setIdUser(signatures.idUser);
		}

		final FontAwareComposite c = new FontAwareComposite(parent, SWT.NULL);

		// Reads signatures.full at call time, so a later updateBody that replaces the field is
		// picked up without rebuilding.
		fullControl = new FullSignatureControl(dialog, c, SWT.BORDER, toolkit) {
			@Override
			protected XUserSignature getSignature() {
				return signatures.full;
			}
		};

		initialControl = new InitialSignatureControl(dialog, c, SWT.BORDER, toolkit) {
			@Override
			protected XUserSignature getSignature() {
				return signatures.initial;
			}
		};

		MyButton btnSave = new MyButton(c, "Sauvegarder", SWT.PUSH, toolkit);
		btnSave.setFont(2, 1);
		btnSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				save();
			}
		});

		MyButton btnCancel = new MyButton(c, "Annuler", SWT.PUSH, toolkit);
		btnCancel.setFont(2, 0);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				close();
			}
		});

		final Label separator = toolkit.createSeparator(parent, SWT.HORIZONTAL);

		final FormLayout layout = new FormLayout();
		layout.spacing = 5;
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		c.setLayout(layout);

		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		// The two controls split the width at 50 percent, with the full signature on the left and
		// the initials on the right.
		data.right = new FormAttachment(50);
		fullControl.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(50);
		data.right = new FormAttachment(100);
		initialControl.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(initialControl);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		separator.setLayoutData(data);

		data = new FormData();
		data.bottom = new FormAttachment(100);
		data.right = new FormAttachment(100);
		btnCancel.setLayoutData(data);

		data = new FormData();
		data.bottom = new FormAttachment(100);
		// Save is attached to the left of Cancel, and both sit at the bottom right.
		data.right = new FormAttachment(btnCancel);
		btnSave.setLayoutData(data);

		return c;
	}

	protected void close() {
		dialog.close();
	}

	protected void save() {
		final int uniqueKey = hashCode();
		final XSession session = Application.get().getGlobalInstances().getSession();
		// Final locals let the runnable use the session and signatures even though it runs off the
		// UI thread.
		final XUserSignatures signatures2 = signatures;

		MyProgressMonitorDialog progressMonitorDialog = new MyProgressMonitorDialog(dialog);
		try {
			// The first argument runs the work in a separate thread; the second hides the cancel
			// button.
			progressMonitorDialog.run(true, false, new IRunnableWithProgress() {

				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(SAUVEGARDE_EN_COURS, IProgressMonitor.UNKNOWN);
					try {
						ReturnObject response = UserAccessorClient.getInstance().saveSync(uniqueKey, session, signatures2,
								false);
						// The checks run in this order, and only a non-null XUserSignatures object
						// with an ok status reaches update. A refused status shows its message,
						// and every other case is logged and shows a generic error.
						if (response == null) {
							logger.severe("response is null");
							MessageUtil.unexpectedExceptionMsg(progressMonitorDialog.getShell());
						} else if (response.getObj() == null) {
							logger.severe("response.obj is null");
							MessageUtil.unexpectedExceptionMsg(progressMonitorDialog.getShell());
						} else if (!(response.getObj() instanceof XUserSignatures)) {
							logger.severe("response.obj not instance XUserSignatures ");
							MessageUtil.unexpectedExceptionMsg(progressMonitorDialog.getShell());
						} else if (response.getStatus() == null) {
							logger.severe("response.status is null");
							MessageUtil.unexpectedExceptionMsg(progressMonitorDialog.getShell());
						} else if (!response.getStatus().isOkToProceed()) {
							MessageUtil.show(progressMonitorDialog.getShell(), response.getStatus());
						} else {
							update(response);
						}

					} catch (Exception e) {
						MessageUtil.show(progressMonitorDialog.getShell(), e);
						logger.log(Level.SEVERE, "Error", e);
					}
					// Runs whether or not the save succeeded, because the catch above handles
					// every Exception.
					monitor.done();
				}
			});
		} catch (InvocationTargetException | InterruptedException e) {
			logger.log(Level.SEVERE, "Error with trying to send b2bModif to server", e);
			MessageUtil.unexpectedExceptionMsg(dialog, e);
		}
	}

	/**
	 * The dialog may have been closed while the save ran, so a null or disposed callback composite
	 * is skipped. Otherwise the reply goes to the callback composite on the SWT thread, which
	 * leads to updateBody.
	 */
	protected void update(ReturnObject response) {
		if (callbackComposite != null && !callbackComposite.isDisposed()) {
			callbackComposite.showLoadedCompositeInSwtThread(response);
		}
	}

	/**
	 * Hook for the shell-close listener; returning false would keep the window open.
	 */
	protected boolean canClose() {
		return true;
	}
}

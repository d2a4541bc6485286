/*
 * Runs the login screen of an Eclipse workbench view. It shows user, password and client fields, a
 * button that connects or disconnects, and buttons that open the workspace perspective or a
 * dashboard once a session exists. Pressing Enter or clicking the button calls log(), which either
 * sends a login request through LoginAccessorClient with a LoginCallback or runs the logout
 * command. The shared connecting flag and the global session decide what setInterfaceStatus shows,
 * and it is re-run after each state change and whenever the global session changes. Login results
 * arrive off the UI thread and are passed back through Display before any widget is touched.
 * Entered values are stored encrypted in a settings file and restored when the controls are built.
 */
package ca.ralvivio.ofys.ui.intro.login;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.client.dataaccess.LogAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.LoginAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.autolog.AutologConnexionRespond;
import ca.ralvivio.ofys.data.dataaccess.callback.DefaultCallback;
import ca.ralvivio.ofys.data.dataaccess.callback.IStatusHandler;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstancesAdapter;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstancesListener;
import ca.ralvivio.ofys.data.dataaccess.util.ISessionLock;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.dataaccess.util.SessionLock;
import ca.ralvivio.ofys.data.dataaccess.util.SessionLockException;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.log.XLogType1;
import ca.ralvivio.ofys.data.middle.dataobjects.log.XNewLog;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.browser.HtmlBrowserTools;
import ca.ralvivio.ofys.ui.controls.BaseView;
import ca.ralvivio.ofys.ui.controls.FontAwareComposite;
import ca.ralvivio.ofys.ui.controls.MyMessageDialogBuilder;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.controls.util.MyDialogSettings;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.intro.IntroPlugin;
import ca.ralvivio.ofys.ui.intro.PerspectiveManager;
import ca.ralvivio.ofys.ui.intro.login.autolog.ADManagement;
import ca.ralvivio.ofys.ui.intro.login.autolog.ADManager;
import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.Util;
import ca.ralvivio.util1.MutableBoolean;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;
import ca.ralvivio.util1.encryption.DesEncrypter;
import ca.ralvivio.util1.encryption.EncryptionException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.tools.layout.spy.internal.dialogs.LayoutSpyDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Implements IRefreshFont so that ResourceGetter can ask the view to re-apply fonts. The view
 * registers for this at the end of createMyPartControl and unregisters in dispose.
 */
public final class LogInView2 extends BaseView implements IRefreshFont {
	private static final Logger	logger	= Logger.getLogger( LogInView2.class.getName() );
	
	public static final String ID = "ca.ralvivio.ofys.ui.intro.login.LogInView";

	/**
	 * Set true when a login request starts and false again after a failure, a kill, a handled
	 * status or certain responses. While it is true, setInterfaceStatus disables the text fields,
	 * so Enter cannot fire, and the login button listener ignores plain clicks.
	 */
	private boolean connecting = false;

	private MyButton btnLogin;
	private MyButton btnWorkspaceStandard;
	private MyButton btnNewUiExt;
	private MyButton btnNewUiInt;
	private MyText txtUser;
	private MyText txtPassword;
	private MyText txtClient;
	private MyButton chkKeepInfo;

	private FormToolkit toolkit;
	private Form form2;
	private MyLabel lblDateFinLocation;
	private MyLabel lblDMECertifie;
	private MyLabel lblVersion;
	/**
	 * Values for USER, PSWD and CLIENT are stored encrypted with DesEncrypter. KEEP and USE_DOMAIN
	 * are stored as "true" or "false".
	 */
	private MyDialogSettings loginInfo;

	private MyLabel lblUser;
	private MyLabel lblPassword;
	private MyLabel lblClient;
	private MyButton btnUseWindowsDomain;
	
	/**
	 * syncExec runs the refresh on the UI thread and blocks the notifying thread until it
	 * finishes. The disposal check keeps the refresh from touching widgets after the view's
	 * controls are gone.
	 */
	private final GlobalInstancesListener listener = new GlobalInstancesAdapter() {
		@Override
		public void sessionChanged() {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					if (!btnLogin.isDisposed()) {
						setInterfaceStatus();
					}
				}
			});
		}
	};

	private MyLabel lblServerPath;
	/**
	 * Cached result of getUID. It is filled lazily in logIn for domain logins, or in
	 * updateBtnUseWindowsDomain, and is passed on every login call, so it may still be null.
	 */
	private String		uid;

	/**
	 * Registers the session listener for the whole life of the view; dispose removes it. Only
	 * USER, PSWD, OPEN_LAST and KEEP get empty defaults, so CLIENT and USE_DOMAIN can read back as
	 * null until they are first saved.
	 */
	public LogInView2() {
		super();
		Application.get().getGlobalInstances().addGlobalInstancesListener(listener);

		loginInfo = new MyDialogSettings(".login.xml", "login") {
			@Override
			public void setDefaultValues() {
				put("USER", "");
				put("PSWD", "");
				put("OPEN_LAST", "");
				put("KEEP", "");
				super.setDefaultValues();
			}
		};

	}
	
	@Override
	public void setFocus() {
		// Assumes createMyPartControl has already built txtUser.
		txtUser.setFocus();
	}

	/**
	 * Create contents of the view part.
	 * @param parent
	  */
	 @Override
	public void createMyPartControl(Composite parent) {
		// Builds every widget as a child of the form body, wires the listeners, sets the tab
		// order, attaches FormLayout data, and only then applies the session state and the saved
		// values.
		toolkit = new FormToolkit(parent.getDisplay());
		form2 = toolkit.createForm(parent);

		lblUser = new MyLabel(form2.getBody(), Messages.getString("USERNAME", new String[0]), SWT.NONE, toolkit);
		lblPassword = new MyLabel(form2.getBody(), Messages.getString("MOTPASSE", new String[0]), SWT.NONE, toolkit);
		lblClient = new MyLabel(form2.getBody(), Messages.getString("CODE_CLIENT", new String[0]), SWT.NONE, toolkit);

		MyLabel vSeparator = new MyLabel(form2.getBody(), null, SWT.SEPARATOR | SWT.VERTICAL, toolkit);

		txtUser = new MyText(form2.getBody(), "", SWT.SINGLE, toolkit);
		txtPassword = new MyText(form2.getBody(), "", SWT.PASSWORD, toolkit);
		txtClient = new MyText(form2.getBody(), "", SWT.SINGLE, toolkit);
		lblServerPath = new MyLabel(form2.getBody(), "", SWT.WRAP, toolkit);
		// The server path label is visible only in debug mode. Its text, which is also the login
		// button tooltip, is filled in by setLabelServerPath.
		lblServerPath.setVisible(Application.get().getGlobalInstances().inDebugMode());
		chkKeepInfo = new MyButton(form2.getBody(), Messages.getString("CONSERVERDATA", new String[0]), SWT.CHECK, toolkit);
		// The keep checkbox is hidden, but its selection is restored from KEEP and still decides
		// whether saveLoginInfo stores the user and password.
		chkKeepInfo.setVisible(false);

		btnLogin = new MyButton(form2.getBody(), Messages.getString("SECONNECTER", new String[0]), SWT.PUSH, toolkit);
		Image image = ResourceGetter.getImage("images/connexion.png");
		btnLogin.setImage(image);

		btnWorkspaceStandard = new MyButton(form2.getBody(), Messages.getString("COMMENCER_STANDARD", new String[0]), SWT.PUSH, toolkit);
		btnWorkspaceStandard.setImage(ResourceGetter.getScaledImageSameAs("images/medVisite.gif", image));
		// The workspace and dashboard buttons stay hidden until setInterfaceStatus finds a
		// session.
		btnWorkspaceStandard.setVisible(false);

		btnNewUiInt = new MyButton(form2.getBody(), Messages.getString("NEW_UI_INT", new String[0]), SWT.PUSH, toolkit);
		btnNewUiInt.setVisible(false);
		btnNewUiExt = new MyButton(form2.getBody(), Messages.getString("NEW_UI_EXT", new String[0]), SWT.PUSH, toolkit);
		btnNewUiExt.setVisible(false);

		btnUseWindowsDomain = new MyButton(form2.getBody(), Messages.getString("AVEC_DOMAINE_WINDOWS", new String[0]), SWT.CHECK, toolkit);
		// The domain checkbox is shown only on Windows and only when a UID can be obtained. getUID
		// already returns null on its own failure; this catch covers anything else thrown while
		// the condition is evaluated.
		try {
			btnUseWindowsDomain.setVisible(UI.OS_WINDOWS && StringUtils.isNotBlank(getUID()));
		} catch (Exception e1) {
			btnUseWindowsDomain.setVisible(false);
		}

		lblDMECertifie = new MyLabel(form2.getBody(), Messages.getString("DME_CERTIFIE", new String[0]), SWT.CENTER, toolkit);
		lblDMECertifie.setFont(14, SWT.BOLD);

		lblVersion = new MyLabel(form2.getBody(), "version " + LibPlugin.getVersion(), SWT.CENTER, toolkit);

		lblDateFinLocation = new MyLabel(form2.getBody(), "", SWT.CENTER, toolkit);

		// This is a plain SWT Label rather than a My* wrapper, so the layout below attaches to it
		// directly instead of through getControl().
		final Label img_Label = new Label(form2.getBody(), SWT.CENTER);
		img_Label.setBackground(ResourceGetter.getColor(255, 255, 255));
		img_Label.setForeground(ResourceGetter.getColor(255, 255, 255));
		img_Label.setImage(ResourceGetter.getImage("images/ofys_login.gif"));

		// Every key press turns the label black again, which undoes the red marking set by failed
		// validation in logIn. Enter starts log().
		txtUser.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(final KeyEvent e) {
				lblUser.setForeground(ResourceGetter.getColor(0, 0, 0));
				if(UI.CR(e)) {
					LogInView2.this.log();
				}
			}
		});

		// Selecting all text on focus means typing replaces the old value.
		txtUser.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent e) {
				((Text)e.getSource()).selectAll();
			}
		});

		txtPassword.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(final KeyEvent e) {
				lblPassword.setForeground(ResourceGetter.getColor(0, 0, 0));
				if(UI.CR(e)) {
					LogInView2.this.log();
				}
			}
		});

		txtPassword.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent e) {
				((Text)e.getSource()).selectAll();
			}
		});

		txtClient.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(final KeyEvent e) {
				lblClient.setForeground(ResourceGetter.getColor(0, 0, 0));
				if(UI.CR(e)) {
					LogInView2.this.log();
				}
			}
		});

		txtClient.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent e) {
				((Text)e.getSource()).selectAll();
			}
		});
		btnLogin.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The comparison is exact, so only Ctrl alone opens the layout inspection dialog;
				// Ctrl+Shift falls through to the login path. The connecting guard stops a second
				// click from starting another request.
				if( e.stateMask == SWT.CTRL) {
					LayoutSpyDialog popupDialog = new LayoutSpyDialog(UI.getWorkbenchShell());
					popupDialog.open();
				} else if(!connecting) {
					log();
				}
			}
		});

		btnWorkspaceStandard.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Opens the perspective synchronously on the UI thread.
				PerspectiveManager.open(PerspectiveManager.Perspective.OFYS_PERSPECTIVE, true, false);
			}
		});

		btnNewUiExt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Schedules the perspective to open 10,000 ms later in a background job. The
				// dashboard address, built from getJettyUrl(null) plus "/dashboard", is launched
				// immediately with the system's default program.
				openOfysPerspectiveAsync(TimeUnit.SECONDS.toMillis(10));
				if (UI.OS_WINDOWS) {
					Program.launch(HtmlBrowserTools.getJettyUrl(null) + "/dashboard");
				} else {
					Program.launch(HtmlBrowserTools.getJettyUrl(null) + "/dashboard");
				}
			}
		});
		
		btnNewUiInt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// On Mac the perspective opens right away on the UI thread; on other systems it is
				// deferred 10 s through the job. In both cases the dashboard command is looked up
				// by ID and run with an empty parameter map. Failures are only logged and nothing
				// is shown to the user.
				if (UI.OS_MAC) {
					PerspectiveManager.open(PerspectiveManager.Perspective.OFYS_PERSPECTIVE, true, false);
					try {
						// Obtenir le service
						ICommandService service = PlatformUI.getWorkbench().getService(ICommandService.class);
						// Obtenir la commande par son ID
						Command command = service.getCommand("ca.ralvivio.ofys.ui.dashboard.CefHandler");
						try {
							// Créer un ExecutionEvent (facultatif si pas de paramètres)
							ExecutionEvent event = new ExecutionEvent(command, new HashMap<String, String>(), null, null);
							// Exécuter la commande
							command.executeWithChecks(event);
						} catch (ExecutionException | NotDefinedException | NotEnabledException | NotHandledException e) {
							logger.log(Level.SEVERE, "ERROR Command ca.ralvivio.ofys.ui.dashboard.CefHandler", e);
						}
					} catch (Exception e) {
						logger.log(Level.SEVERE, "Dashboard editor open error", e);
					}
				} else {
					openOfysPerspectiveAsync(TimeUnit.SECONDS.toMillis(10));
					try {
						// Obtenir le service
						ICommandService service = PlatformUI.getWorkbench().getService(ICommandService.class);
						// Obtenir la commande par son ID
						Command command = service.getCommand("ca.ralvivio.ofys.ui.dashboard.CefHandler");
						try {
							// Créer un ExecutionEvent (facultatif si pas de paramètres)
							ExecutionEvent event = new ExecutionEvent(command, new HashMap<String, String>(), null, null);
							// Exécuter la commande
							command.executeWithChecks(event);
						} catch (ExecutionException | NotDefinedException | NotEnabledException | NotHandledException e) {
							logger.log(Level.SEVERE, "ERROR Command ca.ralvivio.ofys.ui.dashboard.CefHandler", e);
						}
					} catch (Exception e) {
						logger.log(Level.SEVERE, "Dashboard editor open error", e);
					}
				}
			}
		});

		// Tab moves user → password → client → keep → login → right-column buttons. The domain
		// checkbox is not in the list, so Tab skips it.
		form2.getBody().setTabList(new Control[]{txtUser.getControl(), txtPassword.getControl(), txtClient.getControl(),
				chkKeepInfo.getControl(), btnLogin.getControl(), btnWorkspaceStandard.getControl(), btnNewUiInt.getControl(), btnNewUiExt.getControl()});

		FormLayout layout = new FormLayout();
		form2.getBody().setLayout(layout);

		int txtWidth = 200;
		// This is the preferred width of the external dashboard button for its current label. The
		// right-column buttons and the server path label all use it so that they line up.
		int btnWidth = ((Button) btnNewUiExt.getControl()).computeSize(SWT.DEFAULT, SWT.DEFAULT).x;

		int marginTop = 28;
		int marginLeft = 20;

		// Left column layout: starting 28 px from the top and 20 px from the left, each label sits
		// 5 px above its field and 10 px below the previous field.
		FormData data = new FormData();
		data.top = new FormAttachment(0, marginTop);
		data.left = new FormAttachment(0, marginLeft);
		lblUser.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblUser.getControl(), 5);
		data.left = new FormAttachment(0, marginLeft);
		data.width = txtWidth;
		txtUser.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtUser.getControl(), 10);
		data.left = new FormAttachment(0, marginLeft);
		lblPassword.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPassword.getControl(), 5);
		data.left = new FormAttachment(0, marginLeft);
		data.width = txtWidth;
		txtPassword.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtPassword.getControl(), 10);
		data.left = new FormAttachment(0, marginLeft);
		lblClient.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblClient.getControl(), 5);
		data.left = new FormAttachment(0, marginLeft);
		data.width = txtWidth;
		txtClient.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtClient.getControl(), 10);
		data.left = new FormAttachment(0, marginLeft);
		btnUseWindowsDomain.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnUseWindowsDomain.getControl(), 10);
		data.left = new FormAttachment(0, marginLeft);
		// Attaching the right edge to the client field's right edge makes the login button as wide
		// as the 200 px text fields.
		data.right = new FormAttachment(txtClient.getControl(), 0, SWT.RIGHT);
		btnLogin.setLayoutData(data);

		// The vertical separator runs from the top of the user label to the bottom of the login
		// button, 15 px to its right. The right-column buttons start another 15 px past it.
		data = new FormData();
		data.top = new FormAttachment(lblUser.getControl(), 0, SWT.TOP);
		data.bottom = new FormAttachment(btnLogin.getControl(), 0, SWT.BOTTOM);
		data.left = new FormAttachment(btnLogin.getControl(), 15);
		vSeparator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, marginTop);
		data.left = new FormAttachment(vSeparator.getControl(), 15);
		data.width = btnWidth;
		btnWorkspaceStandard.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnWorkspaceStandard.getControl(), 5);
		data.left = new FormAttachment(vSeparator.getControl(), 15);
		data.width = btnWidth;
		btnNewUiInt.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnNewUiInt.getControl(), 5);
		data.left = new FormAttachment(vSeparator.getControl(), 15);
		data.width = btnWidth;
		btnNewUiExt.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnLogin.getControl(), 2);
		data.left = new FormAttachment(btnLogin.getControl(), 0, SWT.LEFT);
		data.width = btnWidth;
		lblServerPath.setLayoutData(data);


		// The image spans from half the body's width to 30 px before the right edge. The three
		// labels below are pinned to its left and right edges, so they stay centred under it.
		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(50);
		data.right = new FormAttachment(100, -30);
		img_Label.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(img_Label, 2);
		data.left = new FormAttachment(img_Label, 0, SWT.LEFT);
		data.right = new FormAttachment(img_Label, 0, SWT.RIGHT);
		lblDMECertifie.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDMECertifie.getControl(), 2);
		data.left = new FormAttachment(img_Label, 0, SWT.LEFT);
		data.right = new FormAttachment(img_Label, 0, SWT.RIGHT);
		lblVersion.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblVersion.getControl(), 2);
		data.left = new FormAttachment(img_Label, 0, SWT.LEFT);
		data.right = new FormAttachment(img_Label, 0, SWT.RIGHT);
		lblDateFinLocation.setLayoutData(data);

		// Applies the session state before loading saved values. Borders are painted only once all
		// children exist, and font refresh is registered last.
		setInterfaceStatus();

		loadAndFillLoginInfo();

		toolkit.paintBordersFor(form2.getBody());

		ResourceGetter.addListener(this);
	}

	/**
	 * The job runs on a worker thread after delay milliseconds and opens the perspective only if
	 * it is not already current, leaving openInSwtThread to reach the UI thread. It always returns
	 * OK_STATUS, so failures show up only in the log.
	 */
	private void openOfysPerspectiveAsync(long delay) {
		try {
			new Job("open") {

				@Override
				protected IStatus run(IProgressMonitor arg0) {
					try {
						if (PerspectiveManager.getCurrentPerspective() != PerspectiveManager.Perspective.OFYS_PERSPECTIVE) {
							if (UI.OS_MAC) {
								PerspectiveManager.openInSwtThread(PerspectiveManager.Perspective.OFYS_PERSPECTIVE, true, false);
							} else {
								PerspectiveManager.openInSwtThread(PerspectiveManager.Perspective.OFYS_PERSPECTIVE, true, false);
							}
						}
					} catch (Exception e) {
						logger.log(Level.SEVERE, "Error opening ofys perspective", e);
					}
					return Status.OK_STATUS;
				}
				
			}.schedule(delay);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error opening ofys perspective", e);
		}
	}
	
	/**
	 * Picks one of three states in order: connecting wins over an existing session, then a session
	 * present, then no session. For example, if a session is set while connecting is still true,
	 * the in-progress look remains.
	 */
	private void setInterfaceStatus() {
		// This guard is needed because the method is also reached from async runnables and
		// listeners that can run after the view is disposed.
		if(isDisposed()) {
			return;
		}
		if(connecting) {
			lblDateFinLocation.setVisible(false);
			// While connecting, only the button text changes; the button keeps its current image.
			btnLogin.setText(Messages.getString("EN_COURS", new String[0]));
			btnWorkspaceStandard.setVisible(false);
			btnNewUiInt.setVisible(false);
			btnNewUiExt.setVisible(false);
			txtUser.setEnabled(false);
			txtPassword.setEnabled(false);
			txtClient.setEnabled(false);
			chkKeepInfo.setEnabled(false);
		}
		else if (Application.get().getGlobalInstances().getSession() != null) {
			lblDateFinLocation.setVisible(true);
			btnLogin.setText(Messages.getString("SEDECONNECTER", new String[0]));
			Image image = ResourceGetter.getImage("images/disconnect.png");
			btnLogin.setImage(image);
			btnWorkspaceStandard.setVisible(true);
			boolean dashboardVisible = Application.get().getGlobalInstances().isDashboardVisible();
			btnNewUiInt.setVisible(dashboardVisible);
			btnNewUiExt.setVisible(dashboardVisible);
			// Replaces the user field with the session user's name and makes it read-only.
			txtUser.setText(Application.get().getGlobalInstances().getSession().getUser().getName());
			txtUser.setEnabled(false);
			txtPassword.setEnabled(false);
			txtClient.setEnabled(false);
			chkKeepInfo.setEnabled(false);
			btnWorkspaceStandard.setFocus();
			setLocalionEndControl();
			setPasswordExpirencyControl();
		}
		else if (Application.get().getGlobalInstances().getSession() == null){
			lblDateFinLocation.setVisible(false);
			txtUser.setEnabled(true);
			txtPassword.setEnabled(true);
			txtClient.setEnabled(true);
			chkKeepInfo.setEnabled(true);
			btnLogin.setText(Messages.getString("SECONNECTER", new String[0]));
			Image image = ResourceGetter.getImage("images/connexion.png");
			btnLogin.setImage(image);
			btnWorkspaceStandard.setVisible(false);
			btnNewUiInt.setVisible(false);
			btnNewUiExt.setVisible(false);
		}
	}

	private void setPasswordExpirencyControl() {
		XSession session = Application.get().getGlobalInstances().getSession();
		assert session != null;

	}

	/**
	 * Colours the licence end date red when the expiration is 30 days away or less, including
	 * dates already past. Example: an expiration at day 20000 with today at 19980 gives 20, which
	 * is red; with today at 19940 it gives 60, which is black. Requires a session whose client has
	 * an expiration date. The text is the message followed by the date in the user's preferred
	 * format.
	 */
	private void setLocalionEndControl() {
		XSession session = Application.get().getGlobalInstances().getSession();
		assert session != null;
		LocalDate expirationDate = session.getClient().getLicenceExpirationDate();
		boolean willExpireInOneMonth = expirationDate.dayFrom1970-LocalDate.today().dayFrom1970 <= 30;

		if (willExpireInOneMonth) {
			lblDateFinLocation.setForeground(ResourceGetter.getColor(255, 0, 0));
			lblDateFinLocation.redraw();
		} else {
			lblDateFinLocation.setForeground(ResourceGetter.getColor(0, 0, 0));
			lblDateFinLocation.redraw();
		}

		lblDateFinLocation.setText(
				Messages.getString("DATEFINLOCATION", new String[0]) +
				LocalDateFormat.format(expirationDate, FormatDateProvider.getFormatDate().toString()));
	}

	/**
	 * Toggles the action by whether a global session exists.
	 */
	private void log() {
		if(Application.get().getGlobalInstances().getSession() == null) {
			logIn();
		}
		else {
			logOut();
		}
	}

	/**
	 * Runs the logout command through the handler service, then cancels
	 * IntroPlugin.mqScheduledFuture, interrupting it if it is running. If the command throws, the
	 * cancel is skipped and a generic error dialog is shown.
	 */
	private void logOut() {
		try {
			IHandlerService service = this.getSite().getService(IHandlerService.class);
			service.executeCommand("ca.ralvivio.ofys.ui.intro.commands.logoutCommand", null);
			IntroPlugin.mqScheduledFuture.cancel(true);			
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to execute ca.ralvivio.ofys.ui.intro.commands.logoutCommand", e);
			MessageUtil.unexpectedExceptionMsg(this.getSite().getShell());
		}
	}

	/**
	 * Checks the installed version before anything else. If it is not valid, a mandatory update
	 * dialog is shown and login is abandoned whether or not the user restarts. If the check itself
	 * throws, login proceeds.
	 */
	private void logIn() {
		boolean continueWithLogin = true;
		try {
			LauncherTool update = new LauncherTool();
			boolean valid = update.isInstalledVersionValid();
			if (valid) {
				continueWithLogin = true;
			} else {
			    MyMessageDialogBuilder builder = new MyMessageDialogBuilder();
			    builder.useWarningBundle();
			    builder.setMessage("Une mise à jour doit être installée maintenant. \nSi d'autres applications Ofys sont présentement ouvertes, veuillez les fermer avant de continuer.");
			    builder.setButtonLabels(new String[] { "Continuer et redémarrer Ofys" });
			    builder.setDefaultButton(-1);
			    builder.setTitle("Mise à jour obligatoire");
			    int r = builder.buildAndOpen();
			    // 0 is the single restart button. Closing the dialog any other way returns a
			    // different value, which means no restart and still no login.
			    if (r == 0) {
			    	update.doRestart();
			    }
			    continueWithLogin = false;
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to check for update before login. Proceed anyway", e);
			continueWithLogin = true;
		}
		if (continueWithLogin) {
			// Saving happens before validation, so even empty entries are persisted.
			saveLoginInfo();

			boolean useWindowsDomain = this.btnUseWindowsDomain.getSelection();
			// A domain login may leave user and password empty, but a client code is always
			// required. Example: domain checked, user "", password "", client "abc" passes
			// validation.
			boolean invalidUser = !useWindowsDomain && StringUtils.isEmpty(txtUser.getText());
			boolean invalidPassword = !useWindowsDomain && StringUtils.isEmpty(txtPassword.getText());
			boolean invalidClient = StringUtils.isEmpty(txtClient.getText());

			if(!invalidUser && !invalidPassword && !invalidClient) {
				String password = txtPassword.getText();

				LoginCallback callback = new LoginCallback();
				try {
					// connecting is set before the session lock check. The CannotConnect,
					// SessionLock and generic failure paths below each reset it, directly or
					// through kill().
					connecting = true;
					ISessionLock sessionLock = new SessionLock(txtUser.getText());
					sessionLock.tryLockAndRelease();

					// Shows the in-progress state before the request is sent.
					setInterfaceStatus();
					if (useWindowsDomain && StringUtils.isBlank(uid)) {
						uid = getUID();
					}
					// The password is encrypted with DesEncrypter before sending. The reply
					// reaches LoginCallback and, through it, LoginStatusHandler.
					LoginAccessorClient.getInstance().logIn(callback, txtUser.getText(), DesEncrypter.encryptMe(password), null, txtClient.getText(), uid, btnUseWindowsDomain.getSelection());
				}
				catch(CannotConnectToServerException e) {
					logger.log(Level.INFO, "Exception on login", e);
					connecting = false;
					setInterfaceStatus();
					MessageUtil.cannotConnectToServerExceptionMsg();
					// kill() resets the state again through asyncExec. The killed() check avoids
					// killing the callback twice.
					if ( !callback.killed() ) {
						callback.kill();
					}
				} catch (EncryptionException e) {
					MessageUtil.unexpectedExceptionMsg(this.getSite().getShell());
				} catch (SessionLockException e) {
					if (e.getCause() != null) {
						logger.log(Level.SEVERE, "Exception on login", e);
					}
					connecting = false;
					setInterfaceStatus();
					MessageUtil.errorMsg(this.getSite().getShell(), e.getMessage());
					if ( !callback.killed() ) {
						callback.kill();
					}
				} catch (Exception e) {
					logger.log(Level.SEVERE, "Exception on login", e);
					if ( !callback.killed() ) {
						callback.kill();
					}
				}
			}
			else {
				// Only the failing fields are marked red; their key listeners turn them black on
				// the next key press.
				if(invalidUser) lblUser.setForeground(ResourceGetter.getColor(255, 0, 0));
				if(invalidPassword) lblPassword.setForeground(ResourceGetter.getColor(255, 0, 0));
				if(invalidClient) lblClient.setForeground(ResourceGetter.getColor(255, 0, 0));
				Util.shakeIt(this.getSite().getShell());
				txtUser.setFocus();
			}
		} else {
			// Reached when an update was required, so the current state is redrawn without
			// connecting.
			setInterfaceStatus();
		}
	}

	/**
	 * The callback carries the progress text and routes status results through LoginStatusHandler.
	 * Callback methods may run off the UI thread, so each one posts its widget work with
	 * asyncExec.
	 */
	private class LoginCallback extends JobCallback {
		private LoginCallback() {
			super(Messages.getString("CONNEXION_EN_COURS", new String[0]), new LoginStatusHandler());
		}

		@Override
		public void responseReceived(final ReturnObject response) {
			// Null responses and responses after disposal are dropped.
			if(response != null && !isDisposed()) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						loginResponse(response);
					}
				});
			}
		}

		@Override
		public void kill() {
			super.kill();
			if(!isDisposed()) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						connecting = false;
						setInterfaceStatus();
					}
				});
			}
		}

		@Override
		public void exception(final Exception e) {
			logger.log(Level.INFO, "Exception on login "+toString(), e);
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					connecting = false;
					setInterfaceStatus(); 
					MessageUtil.cannotConnectToServerExceptionMsg();

				}
			});
		}
	}

	/**
	 * Decides on the UI thread through syncExec; the one-element array lets the runnable hand its
	 * result back. Maximum-session results, OK results and unrecognised statuses leave handled
	 * false and fall to DefaultStatusHandler. Responsibility statuses are marked handled here
	 * because loginResponse deals with them; bad password and unknown client get their own UI
	 * reset. After disposal, everything counts as handled and nothing is shown.
	 */
	private final class LoginStatusHandler extends DefaultStatusHandler {

		@Override
		public IStatusHandler.State handle(final ca.ralvivio.ofys.status.IStatus status) {
			final boolean handled[] = new boolean[1];
			
			if(isDisposed()) {
				handled[0] = true;
			} else {
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						if(!nullOrOkStatus(status)) {
							if(status.getStatus("MAXIMUM_ACTIVE_SESSION_FOR_ROLE_HAS_BEEN_REACHED") != null) {
								handled[0] = false;
							}
							else if(status.getStatus("USER_RESPONSABILITIES") != null) {
								handled[0] = true;
							}
							else if(status.getStatus("BAD_PASSWORD_BAD_LOGIN") != null) {
								badPassword();
								handled[0] = true;
							}
							else {
								ca.ralvivio.ofys.status.IStatus s = status.getStatus("CLIENT_DOES_NOT_EXIST");
								if(s != null) {
									badCodeClient(s);
									handled[0] = true;
								}
							}
						}
					}
				});
			}
			
			if(handled[0]) { return IStatusHandler.State.HANDLED; }
			else { return super.handle(status); }
		}

	}

	/**
	 * Runs on the UI thread. A StatusException from setSession is rethrown if its status blocks
	 * progress; otherwise it is shown and login continues. Any exception that reaches the outer
	 * catches resets the state, shows the error and logs out.
	 */
	private void loginResponse(ReturnObject response) {
		try {
			ca.ralvivio.ofys.status.IStatus status = response.getStatus();
			if(status.isOkToProceed()) {
				try {
					Application.get().getGlobalInstances().setSession((XSession)response.getObj());
				} catch (StatusException e) {
					if(!e.getStatus().isOkToProceed()) {
						throw e;
					} else {
						MessageUtil.show(getSite().getShell(), e);
					}
				}
				if(!isDisposed()) {
					IntroPlugin.setApplicationTitle();
					// An expired password forces a change before the user can go on.
					if (status.getStatus("PASSWORD_EXPIRED") != null) {
						changePassword(true);
					}
					else if (status.getStatus("USER_RESPONSABILITIES") != null) {
						// MutableBoolean lets the anonymous dialog subclass record acceptance. It
						// is read right after the LegalDialog is constructed, so it is true only
						// if onAcceptFinal ran by then.
						MutableBoolean accepted = new MutableBoolean(false);
						List<String> urls = new ArrayList<>();
						urls.add("https://downloads.example/download/html/terms.htm");
						urls.add("https://downloads.example/download/html/privacy.htm");
						urls.add("https://downloads.example/download/html/msss.htm");
						new LegalDialog(getSite().getShell(), urls) {
							@Override
							public void onAcceptFinal() {
								accepted.setTrue();
								close();
							}
						};
						if( accepted.booleanValue() ) {
							XNewLog log = new XNewLog();
							log.setType1(XLogType1.RESPONSIBILITY_STATEMENT_ACCEPTED);
							// Records the acceptance event on the server for the current session.
							LogAccessorClient.getInstance().log( Application.get().getGlobalInstances().getSession(), new DefaultCallback(), log );
							connecting = false;
							setInterfaceStatus();
						} else {
							logOut();
						}
					}
				}
			}
		} catch (StatusException e) {
			connecting = false;
			setInterfaceStatus();
			MessageUtil.show(getSite().getShell(), e);
			logOut();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Erreur", e);
			connecting = false;
			setInterfaceStatus();
			MessageUtil.show(getSite().getShell(), e);
			logOut();
		}
	}

	/**
	 * Clears only the password and moves focus back to the user field.
	 */
	private void badPassword() {
		connecting = false;
		setInterfaceStatus();
		Util.shakeIt(this.getSite().getShell());
		txtPassword.setText("");
		txtUser.setFocus();
	}

	/**
	 * Shows the client-not-found status if there is one, then leaves the connecting state.
	 */
	private void badCodeClient(final ca.ralvivio.ofys.status.IStatus status) {
		if (status != null) {
			MessageUtil.show(status);
		}
		connecting = false;
		setInterfaceStatus();
	}
	
	/**
	 * Opens the dialog and waits for its shell to close. If the user did not confirm and the
	 * change was mandatory, the session is logged out.
	 */
	private void changePassword(final boolean forceUserToChange) {
		connecting = false;
		setInterfaceStatus();

		PasswordChangeDialog dialog = new PasswordChangeDialog(this.getSite().getShell(), false);
		dialog.open();
		UI.waitForWindowToClose(dialog.getShell());
		if(!dialog.isOkPressed() && forceUserToChange) {
			logOut();
		}
	}

	/**
	 * Both listeners are removed before the toolkit and controls are disposed, so no callback
	 * refreshes widgets during teardown.
	 */
	@Override
	public void dispose() {
		ResourceGetter.removeListener(this);
		Application.get().getGlobalInstances().removeGlobalInstancesListener(listener);

		toolkit.dispose();
		super.dispose();
	}

	/**
	 * CLIENT has no default and may be null. Decrypted user and client go to LibPlugin only when
	 * stored, and the fields fall back to "" when a value is missing or cannot be decrypted. The
	 * password is never put back into its field.
	 */
	private void loadAndFillLoginInfo() {
		try {
			String user = loginInfo.get("USER");
			String client = loginInfo.get("CLIENT");
			Boolean openLast = loginInfo.getBoolean("OPEN_LAST");
			Boolean keep = loginInfo.getBoolean("KEEP");

			if (client != null) {
				LibPlugin.setCodeClient(DesEncrypter.decryptMeOr(client, null));
			}
			if (user != null) {
				LibPlugin.setUserName(DesEncrypter.decryptMeOr(user, null));
			}

			user = (user == null) ? "" : user;
			openLast = (openLast == null) ? false : openLast;
			keep = (keep == null) ? false : keep;
			client = (client == null) ? "" : client;

			txtUser.setText(DesEncrypter.decryptMeOr(user, ""));
			txtClient.setText(DesEncrypter.decryptMeOr(client, ""));
			chkKeepInfo.setSelection(keep);

			setLabelServerPath();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to load and fill login info", e);
		}
	}

	/**
	 * Acts only when a client code is present and the autolog service is enabled. It asks for a
	 * domain user and password under the client code with a fixed prefix. The fields and checkbox
	 * are rewritten even when the lookup fails, which clears the domain selection. A forced domain
	 * disables the checkbox and logs in at once.
	 */
	private void updateBtnUseWindowsDomain() {
		String client = txtClient.getText();
		String user = txtUser.getText();
		String password = txtPassword.getText();
		boolean useWindowsDomain = false;
		boolean forceDomain = false;
		ADManagement autologManager = IntroPlugin.getDefault().getAutologService();
		if (StringUtils.isNotBlank(client) && (autologManager != null) && autologManager.isEnabled()) {
			uid = getUID();
			if (StringUtils.isNotBlank(uid)) {
				try {
					AutologConnexionRespond domainUser = autologManager.askForConnexion("ofys" + client, uid);
					if ((domainUser != null) && StringUtils.isNotBlank(domainUser.getUsername())) {
						String domainPassword = autologManager.askForPassword("ofys" + client, uid);
						if (StringUtils.isNotBlank(domainPassword)) {
							user = domainUser.getUsername();
							forceDomain = domainUser.isForced();
							password = domainPassword;
							useWindowsDomain = true;
						}
					}
				}
				catch (Exception e) {
					logger.log(Level.WARNING, "Erreur", e);
				}
				txtUser.setText(user);
				txtPassword.setText(password);
				btnUseWindowsDomain.setSelection(useWindowsDomain);
				btnUseWindowsDomain.setEnabled(!forceDomain);
				if (forceDomain) {
					log();
				}
			}
		}
	}

	/**
	 * Returns null instead of throwing, so callers test the result with isBlank.
	 */
	private String getUID() {
		try {
			return ADManager.getUID();
		}
		catch (Exception e) {
			logger.log(Level.INFO, "Failed to get sid", e);
			return null;
		}
	}
	/**
	 * The same "server : address" text is used for the login button tooltip and the debug label.
	 */
	private void setLabelServerPath() {
		String s = Messages.getString("SERVEUR", new String[0]) + " : " + Application.get().getGlobalInstances().getConnectionInfo().getServerAddress();
		btnLogin.setToolTipText(s);

		lblServerPath.setText(s);
	}

	/**
	 * LibPlugin receives the plain values, while the file receives encrypted ones. With keep
	 * unchecked, user and password are blanked, but the client and domain flag are always saved.
	 * Failures are only logged, so login goes on.
	 */
	private void saveLoginInfo() {
		try {
			LibPlugin.setCodeClient(txtClient.getText());
			LibPlugin.setUserName(txtUser.getText());

			if (chkKeepInfo.getSelection()) {
				loginInfo.put("USER", DesEncrypter.encryptMeOr(txtUser.getText(), ""));
				loginInfo.put("PSWD", DesEncrypter.encryptMeOr(txtPassword.getText(), ""));
				loginInfo.put("KEEP", "true");
			} else {
				loginInfo.put("USER", "");
				loginInfo.put("PSWD", "");
				loginInfo.put("KEEP", "false");
			}

			loginInfo.put("USE_DOMAIN", String.valueOf(btnUseWindowsDomain.getSelection()));
			loginInfo.put("CLIENT", DesEncrypter.encryptMeOr(txtClient.getText(), ""));
			loginInfo.save();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to save login info", e);
		}
	}

	/**
	 * Re-applies fonts to the main composite, then lays out every descendant again so the controls
	 * resize to the new fonts.
	 */
	@Override
	public void refreshFont() {
		FontAwareComposite.refreshFont(getCompMain());
		getCompMain().layout(true, true);
	}
}

/*
 * Collects message-dialog settings through setters and builds a MyMessageDialog subclass whose
 * hooks call back into overridable builder methods, so subclasses shape the dialog by overriding
 * the builder. buildAndOpen2 creates and opens the dialog on the SWT UI thread, switching to it
 * with Display.syncExec when called from another thread, and returns the dialog shell with the
 * code from open. The dialog field is set only by a build, so getDialog, close and the convert
 * methods depend on a build having run first.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.dataaccess.util.MyMessageDialog;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.IPair;
import ca.ralvivio.util1.MutablePair;
import ca.ralvivio.util1.Pair;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class MyMessageDialogBuilder {

	/**
	 * Inner class, so each hook reaches the builder instance that created it.
	 */
	private final class MyMessageDialogExtension extends MyMessageDialog {
		private MyMessageDialogExtension(final Shell parentShell, final String dialogTitle, final String dialogMessage,
				final int dialogImageType, final String[] dialogButtonLabels, final int defaultIndex) {
			super(parentShell, dialogTitle, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
		}

		protected Control createCustomArea(final Composite parent) {
			return MyMessageDialogBuilder.this.createCustomArea(parent);
		}
		
		protected boolean customShouldTakeFocus() {
			return MyMessageDialogBuilder.this.customShouldTakeFocus();
		}
		
		/**
		 * The base button handling runs only when the builder's hook returns true.
		 */
		@Override
		protected void buttonPressed(final int buttonId) {
			if (MyMessageDialogBuilder.this.buttonPressed(buttonId)) {
				super.buttonPressed(buttonId);
			}
		}
		
		/**
		 * These public overrides let the builder's convert methods call the pixel conversions on
		 * its dialog instance.
		 */
		@Override
		public int convertHeightInCharsToPixels(final int chars) {
			return super.convertHeightInCharsToPixels(chars);
		}

		@Override
		public int convertHorizontalDLUsToPixels(final int dlus) {
			return super.convertHorizontalDLUsToPixels(dlus);
		}

		@Override
		public int convertVerticalDLUsToPixels(final int dlus) {
			return super.convertVerticalDLUsToPixels(dlus);
		}

		@Override
		public int convertWidthInCharsToPixels(final int chars) {
			return super.convertWidthInCharsToPixels(chars);
		}
		
		/**
		 * Copies the builder's blockOnOpen flag onto the dialog before the base shell setup runs.
		 */
		@Override
		protected void configureShell(final Shell shell) {
			this.setBlockOnOpen(MyMessageDialogBuilder.this.isBlockOnOpen());
			super.configureShell(shell);
		}
		
		/**
		 * A null from the builder hook selects the base message area.
		 */
		@Override
		protected Control createMessageArea(final Composite composite) {
			final Control c = MyMessageDialogBuilder.this.createMessageArea(composite);
			if (c == null) {
				return super.createMessageArea(composite);
			} else {
				return c;
			}
		}

		@Override
		public void setReturnCode(final int code) {
			super.setReturnCode(code);
		}

	}

	private Shell parent;
	private String title;
	private Image titleImage;
	private String message;
	private int imageType;
	private String[] buttonLabels;
	private int defaultIndex;
	private Point dialogSize;
	
	/**
	 * Preset as the dialog's return code before it opens.
	 */
	private int defaultReturnCode = 0;
	private boolean blockOnOpen = true;
	/** Input for custom editing in the given shell */
	protected Object input;
	protected FormToolkit toolkit;
	
	/**
	 * Replaced on each build, so it refers to the most recently built dialog.
	 */
	private MyMessageDialogExtension dialog;
	public int buildAndOpen() {
		return buildAndOpen2(null).getSecond();
	}
	
	public IPair<Shell, Integer> buildAndOpen2() {
		return buildAndOpen2(null);
	}

	public IPair<Shell, Integer> buildAndOpen2(final ShellAdapter shellAdapter) {
		if (UI.isCurrentThreadIsUIThread()) {
			final IPair<? extends MyMessageDialog, Integer> build = build(shellAdapter);
			return Pair.newPair(build.getFirst().getShell(), build.getSecond());
		} else {
			// Defaults of null and -1 remain only if the runnable does not complete its
			// assignments; syncExec waits for the runnable before the pair is returned.
			final MutablePair<Shell, Integer> pair = new MutablePair<Shell, Integer>(null, -1);
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					final IPair<? extends MyMessageDialog, Integer> build = build(shellAdapter);
					pair.first = build.getFirst().getShell();
					pair.second = build.getSecond();
				}
			});
			return pair;
		}
	}

	private IPair<? extends MyMessageDialog, Integer> build(final ShellAdapter shellAdapter) {
		dialog = new MyMessageDialogExtension(
					getParent(),
					getTitle(),
					getMessage(),
					getImageType(),
					getButtonLabels(),
					getDefaultButton());
		dialog.setDialogSize(dialogSize);
		// Sets the return code before open, so the dialog starts with defaultReturnCode.
		dialog.setReturnCode(defaultReturnCode);
		dialog.setShellAdapter(shellAdapter);
		final int open = dialog.open();
		// Runs after open has returned, with the same dialog instance.
		openOverride(dialog);
		return Pair.newPair(dialog, open);
	}
	
	protected void openOverride(final MyMessageDialog myDialog) {
		// Nothing
	}
	
	/**
	 * @return the dialog current instance
	 */
	public MyMessageDialog getDialog() {
		return dialog;
	}
	
	/**
	 * Needs a prior build; before one, dialog is null and this throws NullPointerException.
	 */
	public boolean close() {
		return dialog.close();
	}

	/**
	 * Returning false stops the dialog's base button handling for that press.
	 */
	protected boolean buttonPressed(final int buttonId) {
		// FALLBACK
		return true;
	}
	
	protected Control createCustomArea(final Composite parent) {
		// FALLBACK
		return null;
	}
	protected Control createMessageArea(final Composite composite) {
		// FALLBACK
		return null;
	}
	protected boolean customShouldTakeFocus() {
		return false;
	}
	
	/**
	 * Keeps any button labels set earlier and falls back to MessageUtil.OK only when none are set.
	 */
	public void useWarningBundle() {
		setImageType(4);
		setTitle(Messages.getString("AVERTISSEMENT", new String[0]));
		if (getButtonLabels() == null) {
			setButtonLabels(MessageUtil.OK);
		}
	}
	
	public void useErrorBundle() {
		setImageType(1);
		setTitle(Messages.getString("ERREUR", new String[0]));
		if (getButtonLabels() == null) {
			setButtonLabels(MessageUtil.OK);
		}
	}
	
	/**
	 * Unlike the warning and error presets, leaves the button labels as they are.
	 */
	public void useQuestionBundle() {
		setImageType(3);
		setTitle(Messages.getString("QUESTION", new String[0]));
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(final String dialogTitle) {
		this.title = dialogTitle;
	}

	public Image getTitleImage() {
		return titleImage;
	}

	public void setTitleImage(final Image dialogTitleImage) {
		this.titleImage = dialogTitleImage;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(final String dialogMessage) {
		this.message = dialogMessage;
	}

	public int getImageType() {
		return imageType;
	}

	public void setImageType(final int dialogImageType) {
		this.imageType = dialogImageType;
	}

	public String[] getButtonLabels() {
		return buttonLabels;
	}

	public void setButtonLabels(final String... dialogButtonLabels) {
		this.buttonLabels = dialogButtonLabels;
	}

	public int getDefaultButton() {
		return defaultIndex;
	}

	public void setDefaultButton(final int defaultIndex) {
		this.defaultIndex = defaultIndex;
	}

	public Shell getParent() {
		return parent;
	}

	public void setParent(final Shell parent) {
		this.parent = parent;
	}

	public Object getInput() {
		return input;
	}

	public void setDialogSize(final Point dialogSize) {
		this.dialogSize = dialogSize;
	}

	public boolean isBlockOnOpen() {
		return blockOnOpen;
	}

	public void setBlockOnOpen(final boolean blockOnOpen) {
		this.blockOnOpen = blockOnOpen;
	}

	public int convertHeightInCharsToPixels(final int chars) {
		return dialog.convertHeightInCharsToPixels(chars);
	}

	public int convertHorizontalDLUsToPixels(final int dlus) {
		return dialog.convertHorizontalDLUsToPixels(dlus);
	}

	public int convertVerticalDLUsToPixels(final int dlus) {
		return dialog.convertVerticalDLUsToPixels(dlus);
	}

	public int convertWidthInCharsToPixels(final int chars) {
		return dialog.convertWidthInCharsToPixels(chars);
	}

	public int getDefaultReturnCode() {
		return defaultReturnCode;
	}

	public void setDefaultReturnCode(final int defaultReturnCode) {
		this.defaultReturnCode = defaultReturnCode;
	}

}

package ca.ralvivio.ofys.data.dataaccess.util;

import ca.ralvivio.controls.Messages;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.util.IPair;
import ca.ralvivio.ofys.util.MutablePair;
import ca.ralvivio.ofys.util.Pair;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This class offers to build a MyMessageBox so we can centralize all message
 * boxes in the application
 */
public class MyMessageDialogBuilder {

	/**
	 * Any field may be left unset. Parent, title, message and labels then pass to the dialog as
	 * null, and the image type and default index pass as 0.
	 */
	private Shell parent;

	/**
	 * The message dialog title
	 */
	private String title;

	/**
	 * The dialog buttons labels
	 */
	private String[] buttonLabels;

	/**
	 * The dialog message
	 */
	private String message;

	/**
	 * The image for the dialog
	 */
	private Image titleImage;

	/**
	 * The index of the default button
	 */
	private int defaultIndex;

	/**
	 * The dialog image type
	 */
	private int imageType;

	/**
	 * Build an empty builder. Every thing must be set before openning
	 * 
	 * @see #buildAndOpen()
	 */
	public MyMessageDialogBuilder() {

	}

	/**
	 * Builds a <code>MyMessageDialogBuilder</code> according to arguments
	 * 
	 * @param parentShell
	 *            the shell on wich the message dialog will be opened
	 * @param dialogTitle
	 *            the dialog title text
	 * @param dialogTitleImage
	 *            the image to put in the title bar
	 * @param dialogMessage
	 *            the message text or <code>null</code> to show no message
	 * @param dialogImageType
	 *            the dialog messgae image type
	 * @param dialogButtonLabels
	 *            the dialog button labels or <code>null</code> for no buttons
	 * @param defaultIndex
	 *            the default button index
	 */
	public MyMessageDialogBuilder(Shell parentShell, String dialogTitle,
			Image dialogTitleImage, String dialogMessage, int dialogImageType,
			String[] dialogButtonLabels, int defaultIndex) {

		this.parent = parentShell;
		this.title = dialogTitle;
		this.titleImage = dialogTitleImage;
		this.message = dialogMessage;
		this.imageType = dialogImageType;
		this.buttonLabels = dialogButtonLabels;
		this.defaultIndex = defaultIndex;
	}

	/**
	 * Returns only the index of the pressed button. Use buildAndOpen2 when the dialog's shell is
	 * also needed.
	 */
	public int buildAndOpen() {
		return buildAndOpen2().getSecond();
	}

	public IPair<Shell, Integer> buildAndOpen2() {
		if (UI.isCurrentThreadIsUIThread()) {
			MyMessageDialog dialog = new MyMessageDialog(getParent(), getTitle(),
					getMessage(), getImageType(), getButtonLabels(),
					getDefaultButton());
			int open = dialog.open();
			return Pair.newPair(dialog.getShell(), open);
		}

		// A final holder lets the runnable hand back both values. syncExec returns only after run
		// completes, so both are filled in before the pair is returned.
		final MutablePair<Shell, Integer> pair = new MutablePair<Shell, Integer>(
				null, null);
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				MyMessageDialog dialog = new MyMessageDialog(getParent(),
						getTitle(), getMessage(), getImageType(),
						getButtonLabels(), getDefaultButton());
				pair.second = dialog.open();
				pair.first = dialog.getShell();
			}
		});

		return pair;
	}

	public void useWarningBundle() {
		setImageType(4); // warning icon
		setTitle(Messages.getString("AVERTISSEMENT"));
		// Labels the caller already set are kept; only an unset list gets a single OK button.
		if (getButtonLabels() == null) {
			setButtonLabels(MessageUtil.OK);
		}
	}

	public void useQuestionBundle() {
		// Button labels are left as they are, unlike useWarningBundle, so set them before opening.
		setImageType(3); // question icon
		setTitle(Messages.getString("QUESTION"));
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String dialogTitle) {
		this.title = dialogTitle;
	}

	public Image getTitleImage() {
		return titleImage;
	}

	public void setTitleImage(Image dialogTitleImage) {
		this.titleImage = dialogTitleImage;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String dialogMessage) {
		this.message = dialogMessage;
	}

	public int getImageType() {
		return imageType;
	}

	public void setImageType(int dialogImageType) {
		this.imageType = dialogImageType;
	}

	public String[] getButtonLabels() {
		return buttonLabels;
	}

	/**
	 * Varargs, so single labels can be passed directly. A passed array is stored as is, not
	 * copied.
	 */
	public void setButtonLabels(String... dialogButtonLabels) {
		this.buttonLabels = dialogButtonLabels;
	}

	public int getDefaultButton() {
		return defaultIndex;
	}

	public void setDefaultButton(int defaultIndex) {
		this.defaultIndex = defaultIndex;
	}

	public Shell getParent() {
		return parent;
	}

	public void setParent(Shell parent) {
		this.parent = parent;
	}
}

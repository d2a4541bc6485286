/*
 * A JFace MessageDialog that records each warning or error it is built with, and can open at a
 * chosen size, centred over its parent, with an extra shell listener. Both constructors pass
 * through to MessageDialog and then log, so the record grows when a dialog is constructed, whether
 * or not it is ever opened. setDialogSize and setShellAdapter take effect only if called before
 * open.
 */
package ca.ralvivio.ofys.data.dataaccess.util;

import ca.ralvivio.ofys.data.client.dataaccess.ClientDataaccessPlugin;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class MyMessageDialog extends MessageDialog {

    private Point dialogSize;

    private ShellAdapter shellAdapter;

    /**
     * @param parentShell
     * @param dialogTitle
     * @param dialogTitleImage
     * @param dialogMessage
     * @param dialogImageType
     * @param dialogButtonLabels
     * @param defaultIndex
     */
    public MyMessageDialog(
            final Shell parentShell,
            final String dialogTitle,
            final Image dialogTitleImage,
            final String dialogMessage,
            final int dialogImageType,
            final String[] dialogButtonLabels,
            final int defaultIndex) {
        super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);

        this.tryLog(dialogImageType, dialogMessage);
    }

    /**
     * @param parentShell
     * @param dialogTitle
     * @param dialogMessage
     * @param dialogImageType
     * @param dialogButtonLabels
     * @param defaultIndex
     */
    public MyMessageDialog(
            final Shell parentShell,
            final String dialogTitle,
            final String dialogMessage,
            final int dialogImageType,
            final String[] dialogButtonLabels,
            final int defaultIndex) {
        super(parentShell, dialogTitle, null, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);

        this.tryLog(dialogImageType, dialogMessage);
    }

    /**
     * Adds a "WARNING : " or "ERROR : " line to the plugin's last-shown message list; information
     * and question dialogs are not recorded.
     */
    protected void tryLog(final int dialogImageType, final String message) {
        if (MessageDialog.WARNING == dialogImageType) {
            ClientDataaccessPlugin.getDefault().getLastShowMessageLogList().add("WARNING : " + message);
        } else if (MessageDialog.ERROR == dialogImageType) {
            ClientDataaccessPlugin.getDefault().getLastShowMessageLogList().add("ERROR : " + message);
        }
    }

    @Override
    public int open() {
        this.create();
        this.initializeBounds();

        // affichage d'abort a la ou etait l'ecran et seulement apres on center l ecran
        if (this.dialogSize != null) {
            this.getShell().setSize(this.dialogSize);
        }

        if (this.getParentShell() != null) {
            UI.centerComposite(this.getShell(), this.getParentShell());
        }

        if (this.shellAdapter != null) {
            this.getShell().addShellListener(this.shellAdapter);
        }

        return super.open();
    }

    @Override
    protected Control createCustomArea(final Composite parent) {
        return super.createCustomArea(parent);
    }

    @Override
    protected boolean customShouldTakeFocus() {
        return super.customShouldTakeFocus();
    }

    @Override
    public Button getButton(final int index) {
        return super.getButton(index);
    }

    public void setDialogSize(final Point dialogSize) {
        this.dialogSize = dialogSize;
    }

    public final ShellAdapter getShellAdapter() {
        return this.shellAdapter;
    }

    public final void setShellAdapter(final ShellAdapter shellAdapter) {
        this.shellAdapter = shellAdapter;
    }

}

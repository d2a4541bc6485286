/*
 * Adds an "open record" item to the right-click menu of a professional tree node, but only while a
 * session exists and holds the EDIT_PROF right. The control's existing menu is reused while it is
 * still alive; otherwise a new one is attached to the control. The item is added only when the
 * element supplies an editor input, and choosing it opens that input in the element's editor
 * class.
 */
package ca.ralvivio.ofys.ui.person.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElementsContextMenuContribution;
import ca.ralvivio.ofys.ui.person.menu.element.ProfessionnalElements;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorInput;

public class ProfessionnalElementsContextMenuContribution implements ITreeElementsContextMenuContribution {

    /**
     * The label is resolved once, when the class loads, and takes no message arguments.
     */
    private static final String OUVRIR_FICHE = Messages.getString("OUVRIR_FICHE", new String[] {});


    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElementsContextMenuContribution#contributeContextMenuTo(ca.ralvivio.ofys.ui.controls.ITreeElements,
     *      org.eclipse.swt.widgets.Control)
     */
    @Override
    public void contributeContextMenuTo(final ITreeElements element, final Control control) {
        XSession session = Application.get().getGlobalInstances().getSession();
        if (session != null && Application.get().getGlobalInstances().hasRight(XRight.EDIT_PROF)) {
            Menu menu = control.getMenu();
            // A disposed menu cannot take new items, so it is replaced just like a missing one.
            if (menu == null || menu.isDisposed()) {
                menu = new Menu(control);
                menu.setVisible(true);
                control.setMenu(menu);
            }

            // The element must be a ProfessionnalElements; any other tree element fails here with
            // a ClassCastException.
            final String editorClass = ((ProfessionnalElements) element).getEditorClass();
            final IEditorInput input = ((ProfessionnalElements) element).getEditorInput();
            // A null input means there is nothing to open, so no item is added and a newly created
            // menu stays empty.
            if (input != null) {
                MenuItem item = new MenuItem(menu, SWT.CASCADE);
                item.setText(OUVRIR_FICHE);
                item.addSelectionListener(new SelectionAdapter() {

                    @Override
                    public void widgetSelected(final SelectionEvent e) {
                        // Opens the editor class and input captured when the menu was built, not
                        // values read again at click time.
                        BaseEditor.openEditorSafe(input, editorClass);
                    }
                });
            }
        }


    }



}

/*
 * A modal dialog for adding a word: it shows the word, a hint label, a text field for a flexion, a
 * result label and two buttons. The constructor builds the shell through createMyControl, fills in
 * the word, opens the shell and then runs its own SWT event loop until the shell is disposed, so
 * constructing the object blocks until the dialog is gone. Confirming only closes the shell and
 * keeps wordtoAdd, while the Fermer button goes through cancel and clears it, so getWordtoAdd,
 * read after construction, tells the two cases apart.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XUserPreferences;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.StringUtils;

import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

// Checkstyle: resolve EmptyBlock issue on functions override
@SuppressWarnings("PMD.UncommentedEmptyMethodBody")
public class AddWordSpellingComposite implements IRefreshFont
{
  /**
   * Message strings below are looked up per instance when it is created, before the constructor
   * body runs.
   */
  private static final Logger	       logger	                = Logger
                                                                            .getLogger(AddWordSpellingComposite.class
                                                                                    .getName());
  protected String	               ADD_WORD	                = Messages.getString("ADD_WORD");

  // Messages
  protected String	               MOT_INC_TO_ADD	        = Messages.getString("MOT_INC_TO_ADD");

  protected String	               SI_VARIABLE_ENTER_EXAMPLE	= Messages
                                                                            .getString("SI_VARIABLE_ENTER_EXAMPLE");

  protected String	               FERMER	                = Messages.getString("FERMER");

  protected String	               CONFIRMER	            = Messages.getString("CONFIRMER");

  protected String	               FLEXION	                = Messages.getString("FLEXION");

  protected String	               MOT_FOUND	            = Messages.getString("MOT_FOUND");

  protected String	               MOT_NOT_FOUND	        = Messages.getString("MOT_NOT_FOUND");

  // Controls
  protected FontAwareLabel	       lblAddedWord	            = null;

  protected MyLabel	               lblSiVarEnter	        = null;

  protected MyLabel	               lblModelWordFound	    = null;

  protected MyText	               txtFlexion	            = null;

  protected FormToolkit	           toolkit	                = null;

  protected FontAwareComposite	   composite	            = null;

  protected MyButton	           btnClose	                = null;

  protected MyButton	           btnCancel	            = null;

  protected Shell	               shell	                = null;

  protected String	               wordtoAdd	            = null;

  boolean	                       useLanguageTool	    = true;

  /**
   * Resolved from the current session's user during field initialization, before the shell is
   * built.
   */
  final XUserPreferences	       userPreferences	    = Application.get().getGlobalInstances()
                                                                    .getSession().getUser()
                                                                    .getUserPreferences();

  public AddWordSpellingComposite(Shell parent, String word, int style)
  {
    // Passing null makes createMyControl build its own toolkit, which every control below is
    // given.
    createMyControl(parent, null);
    shell.setText(ADD_WORD);
    wordtoAdd = word;
    // The message and the word are concatenated with no separator added here.
    lblAddedWord.setText(MOT_INC_TO_ADD + wordtoAdd);
    shell.open();
    // Local event loop: the constructor returns only after the shell is disposed. Closing through
    // the window's close trim also ends it without calling cancel, so wordtoAdd keeps the word in
    // that case.
    while (!shell.isDisposed())
    {
      if (!Display.getDefault().readAndDispatch())
      {
        Display.getDefault().sleep();
      }
    }
  }

  @SuppressWarnings("unused")
  public boolean setFocus()
  {
    // Does nothing and reports success for every call.
    return true;
  }

  protected void createMyControl(Shell parentShell, FormToolkit formToolkit)
  {
    // Application-modal, so the rest of the application gets no input while this shell is open.
    shell = new Shell(parentShell, SWT.APPLICATION_MODAL | SWT.CLOSE);
    shell.setLayout(new FillLayout());
    if (formToolkit == null)
    {
      toolkit = UI.createToolKit(shell);
    }
    composite = new FontAwareComposite(shell, SWT.NONE);
    FormLayout layout = new FormLayout();
    layout.marginTop = 10;
    layout.marginLeft = 10;
    layout.marginRight = 10;
    layout.marginBottom = 10;
    layout.spacing = 10;
    composite.setLayout(layout);

    lblAddedWord = new FontAwareLabel(composite, SWT.NONE);
    lblAddedWord.setFont(ResourceGetter.getFontBold());
    lblSiVarEnter = new MyLabel(composite, SI_VARIABLE_ENTER_EXAMPLE, SWT.NONE, toolkit);

    txtFlexion = new MyText(composite, toolkit, SWT.NONE);
    txtFlexion.setMessage(FLEXION);
    // The blank text gives the label some width when the shell is packed.
    lblModelWordFound = new MyLabel(composite, "                 ", SWT.WRAP, toolkit);
    lblModelWordFound.getControl().setFont(ResourceGetter.getFontBold());
    btnCancel = new MyButton(composite, FERMER, SWT.PUSH, toolkit);
    btnClose = new MyButton(composite, CONFIRMER, SWT.PUSH, toolkit);
    btnCancel.addSelectionListener(new SelectionListener()
    {

      // Checkstyle: resolve EmptyBlock issue on functions override
      @SuppressWarnings("PMD.UncommentedEmptyMethodBody")
      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
        // Empty code block : Arrete PMD de se plaindre
      }

      @Override
      public void widgetSelected(SelectionEvent e)
      {

        // Cancel clears the word before closing.
        cancel();

      }
    });
    btnClose.addSelectionListener(new SelectionListener()
    {

      // Checkstyle: resolve EmptyBlock issue on functions override
      @SuppressWarnings("PMD.UncommentedEmptyMethodBody")
      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
        // Empty code block : Arrete PMD de se plaindre
      }

      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // Confirm closes and leaves wordtoAdd as set by the constructor.
        close();

      }
    });

    txtFlexion.addModifyListener(new ModifyListener()
    {
      @SuppressWarnings("unchecked")
      @Override
      public void modifyText(ModifyEvent e)
      {
        // Only an emptied field triggers anything: the result label is cleared and confirm
        // re-enabled. Non-empty text leaves both as they are.
        if (!StringUtils.isNotEmpty(txtFlexion.getText()))
        {
          lblModelWordFound.setText("");
          btnClose.setEnabled(true);
        }

      }
    });

    // The text field ends at 60% of the width and the result label takes the remaining 40% to its
    // right.
    int iRightList = 60;

    FormData data = null;

    data = new FormData();
    data.top = new FormAttachment(0);
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    lblAddedWord.setLayoutData(data);

    data = new FormData();
    // Each row attaches its top to the bottom of the control above it.
    data.top = new FormAttachment(lblAddedWord.getControl());
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    lblSiVarEnter.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblSiVarEnter.getControl());
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(iRightList);
    data.height = txtFlexion.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
    txtFlexion.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblSiVarEnter.getControl());
    data.left = new FormAttachment(txtFlexion.getControl());
    data.right = new FormAttachment(100);
    lblModelWordFound.setLayoutData(data);

    // The two buttons split the last row at 50% and are pinned to the bottom edge.
    data = new FormData();
    data.top = new FormAttachment(txtFlexion.getControl());
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(50);
    data.bottom = new FormAttachment(100);
    btnCancel.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(txtFlexion.getControl());
    data.left = new FormAttachment(btnCancel.getControl());
    data.right = new FormAttachment(100);
    data.bottom = new FormAttachment(100);
    btnClose.setLayoutData(data);

    toolkit.adapt(composite);

    // Packing first gives the shell its final size, so centering over the parent uses the real
    // size.
    shell.pack();

    UI.centerComposite(shell, parentShell);

  }

  /* (non-Javadoc)
   * @see ca.ralvivio.ofys.ui.library.IRefreshFont#refreshFont()
   */

  @Override
  public void refreshFont()
  {
    composite.refreshFont();
  }

  public void cancel()
  {
    // No word to add after a cancel, so the caller can tell it from a confirm.
    wordtoAdd = null;
    close();

  }

  public void close()
  {
    // The guard lets close run after the shell was already disposed, e.g. when cancel calls it or
    // it is clicked twice.
    if (!shell.isDisposed())
    {
      shell.close();
    }
  }

  public String getWordtoAdd()
  {
    return wordtoAdd;
  }

}

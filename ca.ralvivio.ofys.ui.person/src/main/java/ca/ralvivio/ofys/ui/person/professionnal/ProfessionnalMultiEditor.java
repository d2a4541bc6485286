/*
 * Multi-page editor for a professional, built on the person editor. initDataOverride turns the
 * editor input into the complete XProfessionnal, either directly or by querying the professional
 * accessor on the server and finishing on the UI thread when the answer arrives. createMyPages
 * adds the single general page, whose controls read the professional back through
 * getProfessionnal. The inactivation hooks keep no reason or text for professionals and return
 * true for the inactivation condition.
 */
package ca.ralvivio.ofys.ui.person.professionnal;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.ProfessionnalAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IVariablesReplacer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientInactiveRaison;
import ca.ralvivio.ofys.data.middle.dataobjects.variablereplacer.PersonVariableReplacer;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ICancelablePart;
import ca.ralvivio.ofys.ui.controls.ISaveablePart;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.PersonMultiEditor;
import ca.ralvivio.util1.StringUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;

public class ProfessionnalMultiEditor extends PersonMultiEditor implements ISaveablePart, ICancelablePart
{
   private static final Logger logger = Logger.getLogger(ProfessionnalMultiEditor.class.getName());

   /**
    * The general page, created in createMyPages.
    */
   private ProfessionnalEditor professionnalEditor;
   /**
    * Index that the next page added by createMyPages will get; it is reset at the start of each
    * call.
    */
   private int iNextPage;

   /**
    * An XBaseProfessionnal without an id becomes a new initialized XProfessionnal. One with an id
    * is fetched from the server and filled in later, and so is a new XProfessionnal input once saved
    * (the save sets its id). An XProfessionnal input without an id is used as is, and any other
    * input loads nothing.
    */
   @Override
   public void initDataOverride()
   {
      // The first test passes for any XBaseProfessionnal and for any input with an id, so the
      // else-if below is reached only by an input that is neither an XBaseProfessionnal nor has an
      // id.
      if (((EditorInput) getEditorInput()).getDataObject() instanceof XBaseProfessionnal || ((EditorInput) getEditorInput()).getDataObject().getId() != null)
      {
         final IDataObject p = ((EditorInput) getEditorInput()).getDataObject();
         if (p.getId() == null)
         {
            XProfessionnal xp = new XProfessionnal();
            xp.initialize();
            initializeCompleteDataObject(xp);
         }
         else
         {
            // The loading job is labelled with the localized CHARGEMENT message and reports
            // through the default status handler.
            JobCallback callback = new JobCallback(Messages.getString("CHARGEMENT"), DefaultStatusHandler.getInstance())
            {
               @Override
               public void responseReceived(final ReturnObject response)
               {
                  // asyncExec queues the completion on the SWT display thread, where widgets may
                  // be touched, and returns at once.
                  Display.getDefault().asyncExec(new Runnable()
                  {

                     @SuppressWarnings("unchecked")
                     @Override
                     public void run()
                     {
                        initializeCompleteDataObject((EditableDataObject) response.getObj());
                     }

                  });
               }
            };
            try
            {
               // The request is only sent here and the result comes back through the callback, so
               // the data object is not yet initialized when this method returns.
               ProfessionnalAccessorClient.getInstance().getProfessionnal(this.getUniqueKey(), Application.get().getGlobalInstances().getSession(), callback, p.getId(), false);
            }
            catch (CannotConnectToServerException e)
            {
               // A connection failure shows the standard message and kills the callback if it is
               // still alive, so the load job is ended instead of waiting for a response.
               MessageUtil.cannotConnectToServerExceptionMsg();
               if (callback != null && !callback.killed())
               {
                  callback.kill();
               }
            }
            catch (Exception e)
            {
               // Any other failure is logged at SEVERE with a null-safe rendering of the input,
               // and the job is ended the same way.
               logger.log(Level.SEVERE, "Failed to get professionnal: " + StringUtils.safeToString(logger, p), e);
               if (callback != null && !callback.killed())
               {
                  callback.kill();
               }
            }
         }
      }
      else if (((EditorInput) getEditorInput()).getDataObject() instanceof XProfessionnal)
      {
         initializeCompleteDataObject((EditableDataObject) ((EditorInput) getEditorInput()).getDataObject());
      }
   }

   @Override
   public void createMyPages() throws PartInitException
   {
      // Reset so the general page always lands at index 0, even when pages are created again.
      iNextPage = 0;
      // General //
      professionnalEditor = new ProfessionnalEditor(this);
      // The page receives this editor's own input.
      addPage(professionnalEditor, getEditorInput());
      setPageText(iNextPage, GENERAL);
      setPageImage(iNextPage, ResourceGetter.getImage("images/pen.gif"));
      iNextPage++;

   }

   public XProfessionnal getProfessionnal()
   {
      // The cast assumes the person loaded by initDataOverride is an XProfessionnal; any other
      // type throws ClassCastException.
      return (XProfessionnal) getPerson();
   }

   @Override
   public BaseAccessorClient getAccessor() throws CannotConnectToServerException
   {
      return ProfessionnalAccessorClient.getInstance();
   }

   /**
    * Professionals keep no inactive reason: this setter ignores its argument and the getter below
    * returns null.
    */
   @Override
   protected void setInactiveRaison(XPatientInactiveRaison r)
   {
   }

   @Override
   protected XPatientInactiveRaison getInactiveRaison()
   {
      return null;
   }

   @Override
   protected boolean showInactivationCondition(boolean forDcd)
   {
      // Returns true for both values of forDcd.
      return true;
   }

   @Override
   public boolean isDataDirty()
   {
      // The dirty state comes from the professional object itself, not from the page widgets.
      return getProfessionnal().isDirty();
   }

   @Override
   public IVariablesReplacer getVariablesReplacerNewInstance()
   {
      // Each call creates a new PersonVariableReplacer.
      return (IVariablesReplacer) new PersonVariableReplacer();
   }

   @Override
   public Image getEditorTitleImage()
   {
      return ResourceGetter.getImage("images/stethoscope-icon32.png");

   }

   @Override
   protected String getInactiveText()
   {
      // Professionals have no inactive text.
      return null;
   }

}

/*
 * Fills the general page of a professional's editor from the person and professional held by the
 * parent editor. showDataObjectOverride sets the visibility of the user and signatures sections
 * and hands the person's sites, addresses and contacts and the professional's replacements to
 * their list controls. It then sets the professional check boxes, delegates the professional
 * fields to ProfessionnalControl and finally lays out the sub-controls. sectionSignaturesEnabled
 * decides whether the signatures section is shown.
 */
package ca.ralvivio.ofys.ui.person.professionnal;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XPersonSite;
import ca.ralvivio.ofys.ui.controls.BaseMultiEditor;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;

import java.util.Collections;

public class ProfessionnalEditor extends BaseProfessionnalEditor
{

   public ProfessionnalEditor(final BaseMultiEditor parentEditor)
   {
      super(parentEditor);
   }

   @Override
   public void showDataObjectOverride()
   {
      XPerson p = getPerson();
      personControl.showCurrentPerson();
      // The user section is visible only to sessions holding the EDIT_USER right; the user control
      // is refreshed either way.
      boolean showSectionUser = Application.get().getGlobalInstances().hasRight(XRight.EDIT_USER);
      this.sectionUser.setVisible(showSectionUser);
      this.userControl.showCurrentUser();
      this.sectionSignatures.setVisible(this.sectionSignaturesEnabled());

      // Without a person, every list control gets an empty list and the four check boxes are
      // cleared and disabled.
      if (p == null)
      {
         replacementControl.setStatusList(EditableDataObjectList.EMPTY_LIST);
         addressControl.setStatusList(EditableDataObjectList.EMPTY_LIST);
         contactControl.setStatusList(EditableDataObjectList.EMPTY_LIST);

         chkAppointment.setSelection(false);
         chkAppointment.setEnabled(false);
         chkIsTreating.setSelection(false);
         chkIsTreating.setEnabled(false);
         chkIsSetSeenManual.setSelection(false);
         chkIsSetSeenManual.setEnabled(false);
         chkOnCallProfessionnal.setSelection(false);
         chkOnCallProfessionnal.setEnabled(false);
         professionnalControl.showCurrentProfessionnal();
         IEditableDataObjectList<XPersonSite> sites = EditableDataObjectList.emptyList();
         siteControl.setStatusList(sites);
      }
      else
      {
         siteControl.setStatusList(p.getLstSites());
         // The address and contact lists are sorted in place by importance before being handed to
         // their controls, so the controls receive them already in that order.
         Collections.sort(getPerson().getLstAddress(), XPerson.compImportance);
         Collections.sort(getPerson().getLstContactInformation(), XPerson.compImportance);
         addressControl.setStatusList(p.getLstAddress());
         contactControl.setStatusList(p.getLstContactInformation());
         XProfessionnal prof = getProfessionnal();
         if (prof != null)
         {
            replacementControl.setStatusList(prof.getListReplacements());
            chkAppointment.setSelection(prof.useAppointment());
            chkAppointment.setEnabled(true);
            chkIsTreating.setSelection(prof.getIsProfTx());
            chkIsTreating.setEnabled(true);
            chkIsSetSeenManual.setSelection(prof.getIsSetSeenManual());
            chkIsSetSeenManual.setEnabled(true);
            // The on-call box can be ticked but not unticked from here: once the flag is TRUE it
            // shows checked and is disabled, while null or FALSE leave it unchecked and editable.
            chkOnCallProfessionnal.setEnabled(!Boolean.TRUE.equals(prof.getIsOnCallProfessionnal()));
            chkOnCallProfessionnal.setSelection(Boolean.TRUE.equals(prof.getIsOnCallProfessionnal()));
         }
         professionnalControl.showCurrentProfessionnal();
      }
      // Runs after the sections' visibility has changed, so the layout accounts for sections that
      // were hidden or shown.
      layoutSubControl();    
   }
   
   public boolean sectionSignaturesEnabled()
   {
      XProfessionnal prof = getProfessionnal();
      // Every condition must hold: debug mode, a saved professional (non-null id) with a user not
      // flagged deleted (a null flag counts as not deleted), and either the EDIT_USER right or the
      // professional being the session's own professional.
      if (Application.get().getGlobalInstances().inDebugMode() 
       && prof != null
       && prof.getId() != null
       && prof.getUser() != null
       && !Boolean.TRUE.equals(prof.getUser().getIsDeleted())
       && (Application.get().getGlobalInstances().hasRight(XRight.EDIT_USER) 
        || prof.equals(PersonUiPlugin.getDefault().getSessionProfessionnal())))
      {
         return true;
      }      
      return false;
   }

   @Override
   public void load()
   {
      // Do Nothing
   }

}

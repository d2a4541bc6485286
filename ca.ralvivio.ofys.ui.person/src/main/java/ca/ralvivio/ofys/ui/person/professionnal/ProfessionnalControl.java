/*
 * Shows the editor's current professional in the professional-specific fields of the form and
 * keeps the speciality combo in step with the chosen professional type. showCurrentProfessionnal
 * fills or clears the code, type, licence and RAMQ fields, then calls showCurrentSpeciality, which
 * reads the type combo, so the type must be selected first. fillCombos rebuilds the speciality
 * list and reapplies the selection, since until it runs the combo has no items and the speciality
 * step leaves the selection alone.
 */
package ca.ralvivio.ofys.ui.person.professionnal;

import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnalSpeciality;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.professionnal.RxVigilanceLicenceType;
import ca.ralvivio.ofys.data.middle.dataobjects.professionnal.XProfessionnalType;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ProfessionnalControl extends BaseProfessionnalControl
{
   public ProfessionnalControl(final Composite parent, ProfessionnalMultiEditor parentEditor, FormToolkit toolkit)
   {
      super(parent, parentEditor, toolkit);
   }

   public void showCurrentProfessionnal()
   {
      XProfessionnal prof = getParentEditor().getProfessionnal();
      // With no professional, every field is disabled, and all of them except the group number are
      // cleared or reset to their undefined value, so nothing can be entered against a missing
      // object.
      if (prof == null)
      {
         txtCodeProfessionnal.setText(null);
         txtCodeProfessionnal.setEnabled(false);
         cmbTypeProfessionnal.select(XProfessionnalType.NONDEFINI);
         cmbTypeProfessionnal.setEnabled(false);
         cmbRxvLicence.select(RxVigilanceLicenceType.NONE);
         cmbRxvLicence.setEnabled(false);
         
         txtNoAgenceRamq.setEnabled(false);
         txtNoGroup.setEnabled(false);
         txtUserIdRamq.setEnabled(false);
         txtUserIdRamq.setText(null);
         txtNoAgenceRamq.setText(null);         
         
         showCurrentSpeciality();
      }
      else
      {
         // The status is read before the widgets are filled and written back after, so whatever
         // the field updates do to the object's modification status is reverted and merely
         // displaying the professional does not leave it marked as modified.
         ModificationStatus status = prof.getModificationStatus();
         {
            txtNoAgenceRamq.setEnabled(true);
            txtNoAgenceRamq.setText(getParentEditor().getProfessionnal().getNoAgenceRamq());
            txtNoGroup.setEnabled(true);
            txtNoGroup.setText(getParentEditor().getProfessionnal().getNoGroup());
            txtUserIdRamq.setEnabled(true);
            txtUserIdRamq.setText(getParentEditor().getProfessionnal().getB2bUserIdRamq());
            txtCodeProfessionnal.setEnabled(true);            
            txtCodeProfessionnal.setText(getParentEditor().getProfessionnal().getCode());
            cmbTypeProfessionnal.setEnabled(true);
            cmbTypeProfessionnal.select(getParentEditor().getProfessionnal().getProfessionnalType());
            cmbRxvLicence.setEnabled(true);
            cmbRxvLicence.select(getParentEditor().getProfessionnal().getRxvLicence());
            // Runs after the type combo is selected above, because the speciality rule reads that
            // selection.
            showCurrentSpeciality();         
         }
         prof.setModificationStatus(status);
      }
   }

   private void showCurrentSpeciality()
   {
      XProfessionnal prof = getParentEditor().getProfessionnal();
      if (prof == null)
      {
         cmbSpeciality.setEnabled(false);
         cmbSpeciality.select(-1);
      }
      else
      {
         cmbSpeciality.setEnabled(true);
         // With an empty combo, which is the case until fillCombos has run, the selection is left
         // untouched; fillCombos calls this method again once items exist.
         if (cmbSpeciality.getItemCount() > 0)
         {
            // Only MD_OMNIPRATICIEN and MD_SPECIALISTE carry a speciality; for any other type the
            // combo is disabled and pinned to its first item.
            if (cmbTypeProfessionnal.getSelection() == XProfessionnalType.MD_OMNIPRATICIEN 
             || cmbTypeProfessionnal.getSelection() == XProfessionnalType.MD_SPECIALISTE)
            {
               cmbSpeciality.setEnabled(true);
               cmbSpeciality.select(getParentEditor().getProfessionnal().getSpeciality());
            }
            else
            {
               cmbSpeciality.setEnabled(false);
               cmbSpeciality.select(0);
            }
         }
      }
   }
   
   @Override
   protected void fillCombos()
   {
      cmbSpeciality.removeAll();
      for (XProfessionnalSpeciality xps : XProfessionnalSpeciality.values())
      {
         // Items follow the order of XProfessionnalSpeciality.values() and read as the code, a
         // dash, then the name, so a code of 12 gives "12 - " followed by the name.
         cmbSpeciality.add(String.valueOf(xps.code) + " - " + xps.getName());
      }
      // Reapplies the current professional's speciality to the freshly rebuilt list.
      showCurrentSpeciality();
   }
   
   public void setFirstFocus()
   {
      txtCodeProfessionnal.setFocus();
   }

}

/*
 * A base for editor sections that keeps the patient image being shown and derives the patient from
 * it. It also finds the entry on that image that links it to the professional of the current
 * session.
 */
package ca.ralvivio.ofys.ui.scan.singleview;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnal;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;

public abstract class BaseScanSingleViewSection implements IScanSingleViewEditorSection
{
	/**
	 * Null until setPatientImage() is called; in that state getPatient() returns null.
	 */
	private XPatientImage patientImage;
	

	@Override
	public IPatient getPatient() 
	{
		if(getPatientImage() != null)
		{
			return getPatientImage().getPatient();
		}
		
		return null;
	}

	@Override
	public void setPatientImage(XPatientImage patientImage) 
	{
		this.patientImage = patientImage;
	}

	@Override
	public XPatientImage getPatientImage() 
	{
		return patientImage;
	}
	
	/**
	 * The image's professional links are scanned and the first one whose getProfessionnal() value
	 * equals the session professional's id is returned. The result is null when the image is null,
	 * there is no session professional, or no link matches.
	 */
	public static XPatientImageProfessionnal getSessionProfessionnalPatientImageProfessionnal(XPatientImage patientImage)
	{
		if(patientImage == null)
			return null;
		
		XBaseProfessionnal professionnal = PersonUiPlugin.getDefault().getSessionProfessionnal();
		
		if(professionnal != null)
		{
			
			
			for(XPatientImageProfessionnal pip : patientImage.getProfessionnals())
			{
				if(professionnal.getId().equals(pip.getProfessionnal()))
				{
					return pip;
				}
			}
		}
		
		return null;
	}
	
	@Override
	public XPatientImageProfessionnal getSessionProfessionnalPatientImageProfessionnal()
	{
		return getSessionProfessionnalPatientImageProfessionnal(getPatientImage());
	}
	
}

/*
 * The contract between the single-view editor and its sections. Each section supplies the control
 * the editor stacks in its layout, receives the image to show, and redraws it on showDataObject().
 */
package ca.ralvivio.ofys.ui.scan.singleview;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnal;

import org.eclipse.swt.widgets.Control;

public interface IScanSingleViewEditorSection 
{
	Control 					getControl();
	IPatient 					getPatient();
	XPatientImageProfessionnal 	getSessionProfessionnalPatientImageProfessionnal();
	void 						setPatientImage(XPatientImage patientImage);
	XPatientImage 				getPatientImage();
	void 						showDataObject();
	
	
}

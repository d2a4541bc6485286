package ca.ralvivio.ofys.ui.person.simple;

import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.util1.ProviderR;

/**
 * Always returns the instance given to the constructor.
 */
public class PatientProvider implements ProviderR<XPatient> {
	private XPatient patient;

	public PatientProvider(final XPatient patient) {
		this.patient=patient;
	}

	@Override
	public XPatient get() {
		return patient;
	}

	

	
}

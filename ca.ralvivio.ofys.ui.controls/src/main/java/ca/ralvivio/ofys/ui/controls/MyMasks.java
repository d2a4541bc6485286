/*
 * Shared, ready-made MyMask instances for the form fields of the UI, plus a factory whose mask
 * length comes from the client preferences of the current session.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XClientPreferences;

public final class MyMasks {

	private MyMasks() {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Public and not final, but the standardText masks read these values once during class
	 * initialisation, so later changes do not alter masks that already exist.
	 */
	public static int STANDARD_TEXT_LIMIT = 100;
	public static int SMALL_TEXT_LIMIT = 50;
	
	public static final MyMask standardText 		= new MyMask(MyMask.toLength('!', STANDARD_TEXT_LIMIT),MyMask.CASE_NORMAL);
	public static final MyMask standardTextUpper 	= new MyMask(MyMask.toLength('!', STANDARD_TEXT_LIMIT),MyMask.CASE_UPPER);
	public static final MyMask standardTextLower 	= new MyMask(MyMask.toLength('!', STANDARD_TEXT_LIMIT),MyMask.CASE_LOWER);
	public static final MyMask canadaPostalCode 	= new MyMask("A9A 9A9", MyMask.CASE_UPPER);
	public static final MyMask otherPostalCode 		= new MyMask('!', 10, MyMask.CASE_UPPER);
	public static final MyMask phoneNumber 			= new MyMask("(999)999-9999");
	public static final MyMask expirationCam 		= new MyMask("99/99");
	public static final MyMask cam 					= new MyMask("AAAA 9999 9999", MyMask.CASE_UPPER);
	public static final MyMask professionalNumber	= new MyMask(MyMask.toLength('#', 20), MyMask.CASE_UPPER);
	public static final MyMask departmentNumber		= new MyMask(MyMask.toLength('#', 7), MyMask.CASE_UPPER);
	public static final MyMask patientFacilityNumber = new MyMask(MyMask.toLength('#', 10), MyMask.CASE_UPPER);
	/**
	 * Builds a fresh mask on each call from the preferences of the current session; any null along
	 * the Application session chain surfaces as the declared NullPointerException, and a negative
	 * length gives an empty mask.
	 */
	public static MyMask patientRecordNumber() throws NullPointerException {
		final XClientPreferences pref = Application.get().getGlobalInstances().getSession().getClientPreferences();
		return new MyMask(MyMask.toLength('!', pref.getPatientRecordNumberLength()), MyMask.CASE_UPPER);
	}

	
}

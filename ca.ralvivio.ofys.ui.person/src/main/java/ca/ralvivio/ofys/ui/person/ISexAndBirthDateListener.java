/*
 * Callback that receives the birth date and sex together when either changes.
 */
package ca.ralvivio.ofys.ui.person;

import java.util.Calendar;

public interface ISexAndBirthDateListener {

	void sexAndBirthDateChanged(Calendar birthDate, char sex);

}

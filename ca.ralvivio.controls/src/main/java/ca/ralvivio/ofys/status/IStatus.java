package ca.ralvivio.ofys.status;

import java.io.Serializable;

public interface IStatus extends Serializable {

	/**
	 * The declaration order is the severity order: isLessSevereThan and the max in MultiStatus
	 * compare ordinals.
	 */
	public static enum Severity {
		OK, INFO, WARNING, NEED_MORE_INFO, ERROR, BUG;
	}

	/**
	 * Code used by statuses created without an explicit code.
	 */
	String NULL_CODE="NULL_CODE";


	/**
	 * Code identifying the status
	 */
	String getCode();

	Throwable getException();

	String getMessage();

	Severity getSeverity();

	void setData(Serializable data) ;

	/**
	 * Arbitrary data attached to the status.
	 */
	Serializable getData();

	boolean isOK();

	/**
	 * @return true if the severity is OK, INFO or WARNING
	 */
	boolean isOkToProceed();

	IStatus getStatus(String code);
	IStatus getStatus(Severity severity);

	boolean isLessSevereThan(Severity severity);
}

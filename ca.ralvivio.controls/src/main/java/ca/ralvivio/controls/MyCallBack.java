package ca.ralvivio.controls;

/**
 * Callback whose response() is called by its user. The exception stays null unless setException is
 * called.
 */
public abstract class MyCallBack {
	/**
	 * Reponse de la callBack.
	 */
	abstract public void response();
	
	/**
	 * Exception de la callBack (si applicable).
	 * @uml.property name="exception"
	 */
	private Exception exception;
	/**
	 * Definie l'Exception de la callBack.
	 * @param exception Exception de la callBack to set.
	 * @uml.property name="exception"
	 */
	public void setException(Exception exception) {
		this.exception = exception;
	}
	/**
	 * Retourne l'Exception de la callBack.
	 * @return Returns the exception.
	 * @uml.property name="exception"
	 */
	public Exception getException() {
		return this.exception;
	}
}

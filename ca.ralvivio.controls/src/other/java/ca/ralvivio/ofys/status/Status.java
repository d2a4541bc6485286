/*
 * Implements IStatus as a mutable value holding severity, message, optional exception, code and
 * serializable data, with Builder as a fluent alternative to the constructors. The shorter
 * constructors fill in defaults and delegate to the five-argument one. That constructor rejects a
 * null code or severity and turns a null message into an empty string. Only the (severity,
 * message) constructor draws a fresh numeric code from a shared counter. The other delegating
 * constructors use NULL_CODE, which equalsByCode treats as matching nothing.
 */
package ca.ralvivio.ofys.status;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

public class Status implements IStatus {

	private static final long serialVersionUID = 1L;

	private static final transient AtomicInteger atomicInteger = new AtomicInteger(1);

	/**
	 * Codes run "1", "2" and so on in creation order across all threads; getAndIncrement keeps
	 * them distinct.
	 */
	private static String getNewCode() {
		return String.valueOf(Status.atomicInteger.getAndIncrement());
	}

	public static final IStatus OK_STATUS = new Status("OK", Severity.OK, "", null, null);
	public static final IStatus UNSUPPORTED_OPERATION_STATUS = new Status("UNSUPPORTED_OPERATION", Severity.ERROR, "", null, null);
	private Severity severity;
	private String message;
	private Throwable exception;
	private String code;
	private Serializable data;

	/**
	 * Bypasses the checks: every field stays null until a setter is called.
	 */
	public Status() {
	}

	public Status(Severity severity) {
		this(severity, "", null);
	}

	public Status(Severity severity, String message) {
		this(Status.getNewCode(), severity, message, null, null);
	}

	public Status(Severity severity, Throwable exception) {
		this(severity, null, exception);
	}

	public Status(Severity severity, String message, Throwable exception) {
		this(NULL_CODE, severity, message, exception, null);
	}

	public Status(String code, Severity severity, String message, Throwable exception, Serializable data) {
		super();
		if(code == null || severity == null)
			throw new NullPointerException();

		this.severity = severity;
		this.message = message == null ? "" : message;
		this.exception = exception;
		this.code = code;
		this.data = data;
	}

	@Override
	public Serializable getData() {
		return this.data;
	}

	@Override
	public void setData(Serializable data) {
		this.data = data;
	}

	@Override
	public String getCode() {
		return this.code;
	}

	@Override
	public Throwable getException() {
		return this.exception;
	}

	@Override
	public String getMessage() {
		return this.message;
	}

	@Override
	public Severity getSeverity() {
		return this.severity;
	}

	@Override
	public boolean isOK() {
		if(this.severity == Severity.OK)
			return true;
		return false;
	}

	@Override
	public boolean isOkToProceed() {
		// NEED_MORE_INFO, ERROR and BUG are the severities that answer false.
		if(this.severity == Severity.OK || this.severity == Severity.INFO || this.severity == Severity.WARNING)
			return true;
		return false;
	}

	@Override
	public String toString() {
		return String.format("Status %s, Code %s, Message: %s, Exception: %s", this.severity, this.code, this.message, this.exception);
	}

	public static final class Builder {

		private Severity severity;
		private String message;
		private Throwable exception;
		private String code;
		private Serializable data;

		/**
		 * Severity has no default, so build() throws NullPointerException unless setSeverity was
		 * called.
		 */
		public Builder() {
			super();
			this.message = "";
			this.code = "NULL_CODE";
		}

		public Serializable getData() {
			return this.data;
		}

		public Severity getSeverity() {
			return this.severity;
		}

		public String getMessage() {
			return this.message;
		}

		public Throwable getException() {
			return this.exception;
		}

		public String getCode() {
			return this.code;
		}

		public Builder setData(Serializable data) {
			this.data = data;
			return this;
		}

		public Builder setSeverity(Severity severity) {
			this.severity = severity;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setException(Throwable exception) {
			this.exception = exception;
			return this;
		}

		public Builder setCode(String code) {
			this.code = code;
			return this;
		}

		public Status build() {
			return new Status(this.code, this.severity, this.message, this.exception, this.data);
		}
	}

	private Object readResolve() {
		// A deserialized copy that matches OK_STATUS in code, severity, message and exact class is
		// replaced by the shared instance. Identity checks such as child == Status.OK_STATUS
		// therefore still hold after deserialization.
		if(OK_STATUS.getCode().equals(getCode()) && OK_STATUS.getSeverity() == getSeverity() && OK_STATUS.getMessage().equals(getMessage())
				&& OK_STATUS.getClass().equals(getClass())) {
			return OK_STATUS;
		}
		return this;
	}

	public boolean equalsByCode(IStatus other) {
		if(other == null)
			return false;
		// Statuses without their own code never match, not even each other.
		if(NULL_CODE.equals(getCode()) || NULL_CODE.equals(other.getCode()))
			return false;
		return getCode().equals(other.getCode());
	}

	@Override
	public IStatus getStatus(String code) {
		if(code == null)
			throw new IllegalArgumentException();

		if(getCode().equals(code))
			return this;
		return null;
	}

	@Override
	public IStatus getStatus(Severity severity) {
		if(severity == null)
			throw new IllegalArgumentException();
		// Exact match only; a less or more severe status returns null.
		if(severity == getSeverity())
			return this;
		return null;
	}

	public void setSeverity(Severity severity) {
		this.severity = severity;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public boolean isLessSevereThan(Severity severity) {
		if(severity == null)
			return false;
		Severity s = getSeverity();
		// Compares enum order: WARNING (ordinal 2) against ERROR (ordinal 4) gives true, and equal
		// severities give false.
		if(s.ordinal() < severity.ordinal())
			return true;
		return false;
	}
}

/*
 * Carries a DSQ call's outcome in public fields: a typed result, an optional message and an
 * exception. Constructors set nothing, only the result, or all three.
 */
package ca.ralvivio.ofys.client.modules.dsq;

public class DsqCallback<R>{
		public R result;
		public String message;
		public Exception exception;
		public DsqCallback(){}
		public DsqCallback(R result){
			this.result = result;
		}
		public DsqCallback(R result, String message, Exception exception) {
			super();
			this.result = result;
			this.message = message;
			this.exception = exception;
		}
	}

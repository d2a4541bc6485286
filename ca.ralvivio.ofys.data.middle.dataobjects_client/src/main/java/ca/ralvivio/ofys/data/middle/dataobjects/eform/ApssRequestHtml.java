/*
 * Pairs a request id with HTML; toString prints only the id.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.eform;

public class ApssRequestHtml  {
		public String ReqReg_Id;
		public String html;
		
		@Override
		public String toString() {
			return "ApssRequestHtml [ReqReg_Id=" + ReqReg_Id + "]";
		}		
	}

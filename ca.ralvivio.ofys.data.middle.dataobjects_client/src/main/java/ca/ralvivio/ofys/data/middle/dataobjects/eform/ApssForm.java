/*
 * Pairs a form id with the form's HTML source.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.eform;

import java.io.Serializable;

public class ApssForm implements Serializable {
		private static final long serialVersionUID = 1L;

		public ApssFormId formId;
		public String sourceHtml;	

		@Override
		public String toString() {
			// Prints the whole HTML source, so the output grows with the form.
			return "ApssForm [formId=" + formId + ", sourceHtml=" + sourceHtml + "]";
		}
		
	}

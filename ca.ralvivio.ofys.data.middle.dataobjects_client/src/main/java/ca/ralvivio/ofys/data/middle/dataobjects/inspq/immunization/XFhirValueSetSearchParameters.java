/*
 * Search criteria for a FHIR ValueSet query. Multi-valued criteria are string arrays and
 * single-valued ones are strings, all public and unset by default.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization;

import java.io.Serializable;
import java.util.Arrays;

public class XFhirValueSetSearchParameters implements Serializable {
    public String[] code;
    public String[] context;
    public String[] date;
    public String[] description;
    public String[] expansion;
    public String[] identifier;
    public String name;
    public String publisher;
    public String[] reference;
    public String status;
    public String system;
    public String url;
    public String version;

    @Override
    public String toString() {
	// Arrays.toString prints a null array as "null", so unset criteria appear that way instead of
	// causing a failure.
	return "XFhirValueSetSearchParameters [code=" + Arrays.toString(code) + ", context=" + Arrays.toString(context) + ", date=" + Arrays.toString(date) + ", description=" + Arrays.toString(description) + ", expansion=" + Arrays.toString(expansion) + ", identifier=" + Arrays.toString(identifier) + ", name=" + name + ", publisher=" + publisher + ", reference=" + Arrays.toString(reference) + ", status=" + status + ", system=" + system + ", url=" + url + ", version=" + version + "]";
    }

}

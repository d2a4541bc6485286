/*
 * Reads professionals, company details, and the schedule of one professional chosen by a boxed id.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

public interface IRvsqAccessor {

    ReturnObject getProfessionnals();

    ReturnObject getCompanyDetails();

    ReturnObject getSchedule(Integer idProf);
}

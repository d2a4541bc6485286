/*
 * Declares professional data access on top of save and delete. Professionals are looked up by id,
 * person id, search text, type or two kinds of criteria, and replacements and other providers can
 * be listed. doPatientToReplaceProv and getNbPatientToReplaceProv act on patients tied to a
 * professional id.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnalCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnalWebCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

public interface IProfessionnalAccessor extends ISaveAccessor, IDeleteAccessor {

    ReturnObject countAllAppointmentProfessionnals();

    /**
     * maxResults is a primitive int, so a limit is always passed.
     */
    ReturnObject findFromSearchTextMD(final String searchText, final int maxResults);

    /**
     * find is overloaded on the criteria type, so passing null without a cast is ambiguous between
     * the two overloads.
     */
    ReturnObject find(XProfessionnalWebCriteria criteria);

    ReturnObject find(XProfessionnalCriteria criteria);

    ReturnObject findProfessionnalTypeInUse();

    ReturnObject findAllPersonReplacements();

    ReturnObject findAllOtherProviders();

    ReturnObject findTreatingProfessionnals(int type);

    /**
     * xbase is a primitive boolean in both getProfessionnal and
     * getProfessionnalByIdPerson, so it is always required.
     */
    ReturnObject getProfessionnal(int idProf, boolean xbase);

    ReturnObject getProfessionnalByIdPerson(int idPerson, boolean xbase);

    /**
     * Both professional ids are boxed and may be null.
     */
    ReturnObject doPatientToReplaceProv(Integer idOldProf, Integer idNewProf);

    ReturnObject getNbPatientToReplaceProv(Integer idProf);


}

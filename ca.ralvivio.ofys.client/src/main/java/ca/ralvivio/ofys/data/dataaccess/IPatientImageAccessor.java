/*
 * Declares access to scanned patient images and their annotations, on top of save and delete.
 * Images are found by patient, by scan-image container, by id array, or as last used.
 * getPatientImageAndSetSeenStatus both reads an image and updates its seen status in one call.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageAnnotation;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XScanImageContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XScanImageNumberContainer;

public interface IPatientImageAccessor extends ISaveAccessor, IDeleteAccessor{

    ReturnObject findPatientImageByPatient(Integer idPatient);

    ReturnObject findBasePatientImage(final XScanImageContainer xScanImageContainer);

    /**
     * byIds has the same shape as laboListByIds and ITaskAccessor.byIds: a boxed id array plus a
     * boxed fillPatient flag.
     */
    ReturnObject byIds(final Integer[] ids, final Boolean fillPatient);

    ReturnObject findLastUsedBasePatientImage(final XScanImageContainer xScanImageContainer);

    ReturnObject getNumber(final XScanImageNumberContainer xScanImageNumberContainer);

    ReturnObject getPatientImageAndSetSeenStatus(final int id, final boolean getImage);

    /**
     * Same shape as the lab-results status methods: primitive int[] ids with a boxed status and
     * idPatient.
     */
    ReturnObject setPatientImageProfessionnalEnumSetStatus(final int[] ids, final Integer status, final Integer idPatient);

    /**
     * Takes the same parameters as setPatientImageProfessionnalEnumSetStatus.
     */
    ReturnObject delAllDocProfStatus(final int[] ids, final Integer status, final Integer idPatient);

    ReturnObject getAnnotations(Integer idPatientImage, Boolean returnAll);

    /**
     * Annotations are created from an object but deleted, moved and updated by id.
     */
    ReturnObject createAnnotation(XPatientImageAnnotation xPatientImageAnnot);

    ReturnObject deleteAnnotation(Integer idAnnotation);

    /**
     * The new page and left/top position are boxed, so null can be passed for any of them.
     */
    ReturnObject moveAnnotation(Integer id, Integer newPage, Double newLeft, Double newTop);

    ReturnObject updateAnnotation(Integer id, String newAnnotationContent);
}

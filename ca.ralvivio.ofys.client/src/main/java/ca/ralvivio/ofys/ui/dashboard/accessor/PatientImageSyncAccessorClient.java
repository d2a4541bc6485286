/*
 * Client for patient image data. Each method forwards to an image accessor held per instance and
 * returns one of three things: the payload cast to the expected type, the bare status, or the
 * whole ReturnObject. getCount is the only method that guards its cast, and it yields null when
 * the response is missing or holds another type. Saves go through the inherited save helper. The
 * annotation methods return the annotation the accessor sends back after a create, delete, move or
 * update.
 */
package ca.ralvivio.ofys.ui.dashboard.accessor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.IPatientImageAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.CDsqDmeObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XBasePatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageAnnotation;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XScanImageContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XScanImageNumberContainer;
import ca.ralvivio.ofys.status.IStatus;

import java.util.List;

public class PatientImageSyncAccessorClient extends AbstractDashboardAccessorClient {

	/**
	 * Resolved at construction from the application singleton and shared by every method of the
	 * instance.
	 */
	private IPatientImageAccessor accessor = Application.get().getDataAccessors().getPatientImageAccessor();

	public List<CDsqDmeObjectList> docListByPatient(final Integer idPatient) {
		ReturnObject response = this.accessor.findPatientImageByPatient(idPatient);
		// The payload is a list of CDsqDmeObjectList, whereas
		// LaboResultsSyncAccessorClient.laboListByPatient returns a single one.
		return (List<CDsqDmeObjectList>) response.getObj();
	}

	/**
	 * @see ca.ralvivio.ofys.data.dataaccess.IPatientImageAccessor#findBasePatientImage(XScanImageContainer)
	 */
	public XScanImageContainer docList(final XScanImageContainer query) {
		// The same container type serves as both the query and the result: the accessor's payload
		// is cast back to XScanImageContainer.
		ReturnObject response = this.accessor.findBasePatientImage(query);
		return (XScanImageContainer) response.getObj();
	}

	/**
	 * @see ca.ralvivio.ofys.data.dataaccess.IPatientImageAccessor#byIds(Integer[], Boolean)
	 */
	public List<XBasePatientImage> byIds(final Integer[] id, final Boolean fillPatient) {
		ReturnObject response = this.accessor.byIds(id, fillPatient);
		return (List<XBasePatientImage>) response.getObj();
	}

	public ReturnObject getPatientImageAndSetSeenStatus(int docId, boolean getImage) {
		// Returns the whole ReturnObject so the caller can see the status. getImage is passed
		// through unchanged.
		ReturnObject response = this.accessor.getPatientImageAndSetSeenStatus(docId, getImage);
		return response;
	}

	public XScanImageNumberContainer getCount(final XScanImageNumberContainer container) {
		// number stays null unless the response exists and its payload is an
		// XScanImageNumberContainer. Because instanceof also rejects a null payload, a null
		// response, a null payload or a payload of any other class all give null.
		XScanImageNumberContainer number = null;
		ReturnObject response = this.accessor.getNumber(container);
		if ((response != null) && (response.getObj() instanceof XScanImageNumberContainer)) {
			number = (XScanImageNumberContainer) response.getObj();
		}
		return number;
	}

	public IStatus setPatientImageProfessionnalEnumSetStatus(final int[] ids, final Integer status, final Integer idPatient) {
		// Bulk call over an array of ids that returns only the status.
		ReturnObject response = this.accessor.setPatientImageProfessionnalEnumSetStatus(ids, status, idPatient);
		return response.getStatus();
	}

	public IStatus delAllDocProfStatus(final int[] ids, final Integer status, final Integer idPatient) {
		// Same argument shape as the call above, and likewise only the status is returned.
		ReturnObject response = this.accessor.delAllDocProfStatus(ids, status, idPatient);
		return response.getStatus();
	}

	public ReturnObject save(final XPatientImage image) {
		// Both save overloads pass false as the second argument of the inherited helper and return
		// its ReturnObject whole. LaboResultsSyncAccessorClient.save differs because it unwraps
		// the payload.
		ReturnObject response = save(image, false, this.accessor);
		return response;
	}

	public ReturnObject save(XPatientImageContainer image) {
		ReturnObject response = save(image, false, this.accessor);
		return response;
	}

	public List<XPatientImageAnnotation> getAnnotations(final Integer patientImageId, final Boolean includeDeleted) {
		// includeDeleted is passed through unchanged, and the payload is cast unchecked to a list
		// of annotations.
		ReturnObject response = this.accessor.getAnnotations(patientImageId, includeDeleted);
		return (List<XPatientImageAnnotation>) response.getObj();
	}
	
	public XPatientImageAnnotation createAnnotation(final XPatientImageAnnotation annotation) {
		// The returned annotation is the accessor's payload, not the object that was passed in.
		ReturnObject response = this.accessor.createAnnotation(annotation);
		return (XPatientImageAnnotation) response.getObj();
	}
	
	public XPatientImageAnnotation deleteAnnotation(final Integer annotationId) {
		ReturnObject response = this.accessor.deleteAnnotation(annotationId);
		return (XPatientImageAnnotation) response.getObj();
	}
	
	public XPatientImageAnnotation moveAnnotation(final Integer annotationId, final Integer pageNumber, final Double positionX, final Double positionY) {
		// The page number and the X and Y position are passed unchanged, and the annotation the
		// accessor returns is handed back.
		ReturnObject response = this.accessor.moveAnnotation(annotationId, pageNumber, positionX, positionY);
		return (XPatientImageAnnotation) response.getObj();
	}
	
	public XPatientImageAnnotation updateAnnotation(final Integer annotationId, final String textContent) {
		// Replaces the text content of the annotation with the given id and returns the accessor's
		// payload.
		ReturnObject response = this.accessor.updateAnnotation(annotationId, textContent);
		return (XPatientImageAnnotation) response.getObj();
	}
}

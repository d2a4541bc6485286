/*
 * Holds what is needed to show one imaging exam for a patient: the patient id, the exam, which
 * report to show and whether the view is in view mode.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.dsq.imaging;

import ca.ralvivio.dsq.domain.imaging.ImagingResultExam;

import java.io.Serializable;

/**
 * Wrapper class for ImagingResultExam.
 */
public final class XImagingResultExamWrapper implements Serializable {
    private static final long serialVersionUID = 1L;
    public Integer idPatient;
    public ImagingResultExam imagingResultExam;
    /**
     * Starts at 0 in both constructors; neither constructor takes a report index, so callers set
     * it afterwards.
     */
    public int reportIndex = 0;
    public boolean viewMode;

    public XImagingResultExamWrapper(Integer idPatient, ImagingResultExam imagingResultExam, boolean viewMode) {
        this.idPatient = idPatient;
        this.imagingResultExam = imagingResultExam;
        this.viewMode = viewMode;
    }

    /**
     * Leaves idPatient and imagingResultExam null and viewMode false.
     */
    public XImagingResultExamWrapper() {
    }
}

/*
 * Converts a service container of image counts keyed by XPatientImageProfessionnalStatus into a
 * map keyed by each status's enum name, for lookups by string.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnalStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XScanImageNumberContainer;

import java.util.HashMap;
import java.util.Map;

public class CScanImageNumberContainer {
    public Map<String,Integer> countByStatus;

    public CScanImageNumberContainer(XScanImageNumberContainer container) {
        // Status keys are stored by their enum name
        this.countByStatus = new HashMap<>();
        // Values are copied into a new HashMap, so later changes to the source map do not show
        // here.
        for (XPatientImageProfessionnalStatus key : container.countByStatus.keySet()) {
            this.countByStatus.put(key.name(), container.countByStatus.get(key));
        }
    }
}

/*
 * Looks up patient DSQ controllers by key. The caller also passes a SupplierE that provides the
 * controllers. A dispose method handles cleanup.
 */
package ca.ralvivio.ofys.client.cache;

import ca.ralvivio.ofys.client.modules.dsq.PatientDsqControllers;
import ca.ralvivio.ofys.client.modules.dsq.PatientDsqControllersKey;
import ca.ralvivio.ofys.client.util.SupplierE;

public interface IPatientDsqControllerCache {

    PatientDsqControllers get(PatientDsqControllersKey key, SupplierE<PatientDsqControllers> patientDsqControllersProvider);

    void dispose();
}

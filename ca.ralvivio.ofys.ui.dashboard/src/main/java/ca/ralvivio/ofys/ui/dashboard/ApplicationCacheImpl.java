/*
 * Creates one instance of each client cache (patient, patient DSQ controller, eform, eform
 * favorite, resource, employee lists, appointment types and appointment period types) and hands
 * them out through the getters of IApplicationCaches. Every field is final and set once when this
 * holder is built, so every caller of a given getter shares the same cache object and its state
 * for the holder's whole life. dispose() tears down the patient, DSQ controller, eform, eform
 * favorite and resource caches in that order.
 */
package ca.ralvivio.ofys.ui.dashboard;

import ca.ralvivio.ofys.client.cache.IApplicationCaches;
import ca.ralvivio.ofys.client.cache.IAppointmentPeriodTypeCache;
import ca.ralvivio.ofys.client.cache.IAppointmentTypeCache;
import ca.ralvivio.ofys.client.cache.IBaseEmployeeListCache;
import ca.ralvivio.ofys.client.cache.IEformCache;
import ca.ralvivio.ofys.client.cache.IEformFavoriteCache;
import ca.ralvivio.ofys.client.cache.IEmployeeListCache;
import ca.ralvivio.ofys.client.cache.IPatientCache;
import ca.ralvivio.ofys.client.cache.IPatientDsqControllerCache;
import ca.ralvivio.ofys.client.cache.IResourceCache;
import ca.ralvivio.ofys.client.cache.impl.PatientCache;
import ca.ralvivio.ofys.ui.dashboard.cache.AppointmentPeriodTypeCacheImpl;
import ca.ralvivio.ofys.ui.dashboard.cache.AppointmentTypeCacheImpl;
import ca.ralvivio.ofys.ui.dashboard.cache.BaseEmployeeListCacheImpl;
import ca.ralvivio.ofys.ui.dashboard.cache.EformCacheImpl;
import ca.ralvivio.ofys.ui.dashboard.cache.EformFavoriteCacheImpl;
import ca.ralvivio.ofys.ui.dashboard.cache.EmployeeListCacheImpl;
import ca.ralvivio.ofys.ui.dashboard.cache.PatientDsqControllerCacheImpl;
import ca.ralvivio.ofys.ui.dashboard.cache.ResourceCacheImpl;

public class ApplicationCacheImpl implements IApplicationCaches
{
  private final PatientCache patientCache = new PatientCache(200);
  private final PatientDsqControllerCacheImpl patientDsqControllerCacheImpl = new PatientDsqControllerCacheImpl();
  private final EformCacheImpl eformCacheImpl = new EformCacheImpl();
  private final EformFavoriteCacheImpl eformFavoriteCacheImpl = new EformFavoriteCacheImpl() ;
  private final ResourceCacheImpl resourceCacheImpl = new ResourceCacheImpl();
  private final BaseEmployeeListCacheImpl baseEmployeeCacheImpl = new BaseEmployeeListCacheImpl();
  private final EmployeeListCacheImpl employeeCacheImpl = new EmployeeListCacheImpl();
  private final AppointmentTypeCacheImpl appointmentTypeCacheImpl;
  private final AppointmentPeriodTypeCacheImpl appointmentPeriodTypeCacheImpl = new AppointmentPeriodTypeCacheImpl();
  
  public ApplicationCacheImpl()
  {
    // Assigned in the constructor body, which Java runs after all the inline field initializers
    // above, so this cache is created last.
    appointmentTypeCacheImpl = new AppointmentTypeCacheImpl();
  }

  /**
   * Call once, when the caches are no longer needed; the fields are final, so the getters keep
   * returning the same, now disposed, objects afterwards.
   */
  public void dispose()
  {
    patientCache.dispose();
    patientDsqControllerCacheImpl.dispose();
    eformCacheImpl.dispose();
    eformFavoriteCacheImpl.dispose();
    resourceCacheImpl.dispose();
  }

  @Override
  public IEformCache getEformCache()
  {
    // Like the other getters, this returns the shared instance created with the holder rather than
    // a new cache per call.
    return eformCacheImpl;
  }


  @Override
  public IEformFavoriteCache getEformFavoriteCache()
  {
    return eformFavoriteCacheImpl;
  }

  @Override
  public IPatientDsqControllerCache getPatientDsqControllerCache()
  {
    return patientDsqControllerCacheImpl;
  }

  @Override
  public IResourceCache getResourceCache()
  {
    return resourceCacheImpl;
  }

  @Override
  public IPatientCache getPatientCache()
  {
    return patientCache;
  }

  /**
   * The base and full employee list caches are separate objects, so filling one does not fill the
   * other.
   */
  public IBaseEmployeeListCache getBaseEmployeeListCache()
  {
    return baseEmployeeCacheImpl;
  }

  public IEmployeeListCache getEmployeeListCache()
  {
    return employeeCacheImpl;
  }


  @Override
  public IAppointmentTypeCache getAppointmentTypeCache()
  {
    return appointmentTypeCacheImpl;
  }


  @Override
  public IAppointmentPeriodTypeCache getAppointmentPeriodTypeCache()
  {
    return appointmentPeriodTypeCacheImpl;
  }

}

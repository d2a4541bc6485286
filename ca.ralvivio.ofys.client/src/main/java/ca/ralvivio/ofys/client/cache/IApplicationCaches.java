/*
 * Single access point to the client caches for eforms, favorite eforms, patients, patient DSQ
 * controllers, resources, employee lists and appointment types, plus a dispose method.
 */
package ca.ralvivio.ofys.client.cache;

public interface IApplicationCaches {

	public IEformCache getEformCache();

	public IEformFavoriteCache getEformFavoriteCache();

	public IPatientCache getPatientCache();
	
	public IPatientDsqControllerCache getPatientDsqControllerCache();
	
	public IResourceCache getResourceCache();

	public IBaseEmployeeListCache getBaseEmployeeListCache();

	public IEmployeeListCache getEmployeeListCache();

	public IAppointmentTypeCache getAppointmentTypeCache();

	public IAppointmentPeriodTypeCache getAppointmentPeriodTypeCache();

	public void dispose();

}

/*
 * Groups many accessors behind one interface: each getter takes no argument and returns one
 * accessor type, and callers then use that accessor's own methods. IDSQAccessor, IEformAccessor,
 * IEncounterAccessor and the others in this package are reached this way, alongside accessors
 * imported from the autolog, dx, sqldir, template and rxdrugref packages. dispose is the only
 * method that returns nothing.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.dataaccess.autolog.IAutologAccessor;
import ca.ralvivio.ofys.data.dataaccess.dx.IDXAccessor;
import ca.ralvivio.ofys.data.dataaccess.sqldir.ISqlDirectoryAccessor;
import ca.ralvivio.ofys.data.dataaccess.sqldir.ISqlDirectoryDataAccessor;
import ca.ralvivio.ofys.data.dataaccess.sqldir.ISqlDirectoryFavoriteAccessor;
import ca.ralvivio.ofys.data.dataaccess.template.ITemplateAccessor;
import ca.ralvivio.rxdrugref.IRxDrugRefAccessor;

/**
 * The interface does not say whether repeated calls to a getter return the same instance.
 */
public interface IDataAccessors {
	public ILogAccessor getLogAccessor();
	public IAppointmentAccessor getAppointmentAccessor();
	public IB2BAccessor getB2BAccessor();
	public ICommonAccessor getCommonAccessor();
	public ICompletionComboAccessor getCompletionComboAccessor();
	public IEmployeeAccessor getEmployeeAccessor();
	public IEncounterAccessor getEncounterAccessor();
	public IFacilityAccessor getFacilityAccessor();
	public IGenericReportAccessor getGenericReportAccessor();
	public ILaboResultsAccessor getLaboResultsAccessor();
	public ILoginAccessor getLoginAccessor();
	public IObjectUsageAccessor getObjectUsageAccessor();
	public IPatientAccessor getPatientAccessor();
	public IPatientSurveyAccessor getPatientSurveyAccessor();
	public IPatientImageAccessor getPatientImageAccessor();
	public IFaxAccessor getFaxAccessor();
	public ISuiviPrevAccessor getSuiviPrevAccessor();
	public IIaAccessor getIaAccessor();

	public IPatientValueAccessor getPatientValueAccessor();
	public IPreferencesAccessor getPreferencesAccessor();
	public IProfessionnalAccessor getProfessionnalAccessor();
	public IProfessionnalRequestAccessor getProfessionnalRequestAccessor();
	public IReportAccessor getReportAccessor();
	public IRvsqAccessor getRvsqAccessor();
	public IUserAccessor getUserAccessor();
	public IApssAccessor getApssAccessor();
	public ICnesstAccessor getCnesstAccessor();
	/**
	 * The getter spells Dx while the type is IDXAccessor, so a search by type name will not find
	 * this method name.
	 */
	public IDXAccessor getDxAccessor();
	public IAutologAccessor getAutologAccessor();

	public IEformAccessor getEformAccessor();
	/**
	 * Returns the string-valued key store keyed by namespace and identifier.
	 */
	public IKeysetAccessor getKeysetAccessor();
	public ISqlDirectoryAccessor getSqlDirectoryAccessor();
	public ISqlDirectoryDataAccessor getSqlDirectoryDataAccessor();
	public ISqlDirectoryFavoriteAccessor getSqlDirectoryFavoriteAccessor();
	public IProxyAccessor getProxyAccessor();
	public IBillingNBAccessor getBillingNBAccessor();
	public IChatMessageAccessor getChatMessageAccessor();
	public ICourrielAccessor getCourrielAccessor();
	public IRessourceAccessor getRessourceAccessor();
	public ITaskAccessor getTaskAccessor();	
	public IDSQAccessor getDSQAccessor();
	public ITemplateAccessor getTemplateAccessor();
	/**
	 * This accessor type comes from a package outside ca.ralvivio.ofys.data.dataaccess.
	 */
	public IRxDrugRefAccessor getRxDrugRefAccessor();	
	public ISearchAccessor getSearchAccessor();
	/**
	 * The getter capitalizes Rtss differently from its type IRTSSOAuthAccessor.
	 */
	public IRTSSOAuthAccessor getRtssOAuthAccessor();
	/**
	 * The getter name adds RecordsAccessor, while the type is IInspqImmunizationAccessor.
	 */
	public IInspqImmunizationAccessor getInspqImmunizationRecordsAccessor();

	/**
	 * The interface places no rule on calling getters after dispose.
	 */
	public void dispose();
}

/*
 * Builds the client's full set of remote data accessors, one per domain, and hands them out
 * through plain getters. The constructor creates one RestfulClient and passes it to every accessor
 * except the drug-reference one, together with a session provider and a connection-info provider.
 * Those providers are anonymous classes that ask Application.get().getGlobalInstances() on each
 * call instead of capturing values, so every lookup sees whatever the global instances hold at
 * that moment. Most accessors share the default connection info, while the SQL directory, DX,
 * autolog, keyset, template and drug-reference accessors each read their own. dispose closes the
 * shared client, so it should run only once work through these accessors is finished.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.IAppointmentAccessor;
import ca.ralvivio.ofys.data.dataaccess.IApssAccessor;
import ca.ralvivio.ofys.data.dataaccess.IB2BAccessor;
import ca.ralvivio.ofys.data.dataaccess.IBillingNBAccessor;
import ca.ralvivio.ofys.data.dataaccess.IChatMessageAccessor;
import ca.ralvivio.ofys.data.dataaccess.ICnesstAccessor;
import ca.ralvivio.ofys.data.dataaccess.ICommonAccessor;
import ca.ralvivio.ofys.data.dataaccess.ICompletionComboAccessor;
import ca.ralvivio.ofys.data.dataaccess.IConnectionInfo;
import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.ICourrielAccessor;
import ca.ralvivio.ofys.data.dataaccess.IDSQAccessor;
import ca.ralvivio.ofys.data.dataaccess.IDataAccessors;
import ca.ralvivio.ofys.data.dataaccess.IEformAccessor;
import ca.ralvivio.ofys.data.dataaccess.IEmployeeAccessor;
import ca.ralvivio.ofys.data.dataaccess.IEncounterAccessor;
import ca.ralvivio.ofys.data.dataaccess.IFacilityAccessor;
import ca.ralvivio.ofys.data.dataaccess.IFaxAccessor;
import ca.ralvivio.ofys.data.dataaccess.IGenericReportAccessor;
import ca.ralvivio.ofys.data.dataaccess.IIaAccessor;
import ca.ralvivio.ofys.data.dataaccess.IInspqImmunizationAccessor;
import ca.ralvivio.ofys.data.dataaccess.IKeysetAccessor;
import ca.ralvivio.ofys.data.dataaccess.ILaboResultsAccessor;
import ca.ralvivio.ofys.data.dataaccess.ILogAccessor;
import ca.ralvivio.ofys.data.dataaccess.ILoginAccessor;
import ca.ralvivio.ofys.data.dataaccess.IObjectUsageAccessor;
import ca.ralvivio.ofys.data.dataaccess.IPatientAccessor;
import ca.ralvivio.ofys.data.dataaccess.IPatientImageAccessor;
import ca.ralvivio.ofys.data.dataaccess.IPatientSurveyAccessor;
import ca.ralvivio.ofys.data.dataaccess.IPatientValueAccessor;
import ca.ralvivio.ofys.data.dataaccess.IPreferencesAccessor;
import ca.ralvivio.ofys.data.dataaccess.IProfessionnalAccessor;
import ca.ralvivio.ofys.data.dataaccess.IProfessionnalRequestAccessor;
import ca.ralvivio.ofys.data.dataaccess.IProxyAccessor;
import ca.ralvivio.ofys.data.dataaccess.IRTSSOAuthAccessor;
import ca.ralvivio.ofys.data.dataaccess.IReportAccessor;
import ca.ralvivio.ofys.data.dataaccess.IRessourceAccessor;
import ca.ralvivio.ofys.data.dataaccess.IRvsqAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISearchAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.dataaccess.ISuiviPrevAccessor;
import ca.ralvivio.ofys.data.dataaccess.ITaskAccessor;
import ca.ralvivio.ofys.data.dataaccess.IUserAccessor;
import ca.ralvivio.ofys.data.dataaccess.NoSessionException;
import ca.ralvivio.ofys.data.dataaccess.autolog.IAutologAccessor;
import ca.ralvivio.ofys.data.dataaccess.dx.IDXAccessor;
import ca.ralvivio.ofys.data.dataaccess.sqldir.ISqlDirectoryAccessor;
import ca.ralvivio.ofys.data.dataaccess.sqldir.ISqlDirectoryDataAccessor;
import ca.ralvivio.ofys.data.dataaccess.sqldir.ISqlDirectoryFavoriteAccessor;
import ca.ralvivio.ofys.data.dataaccess.template.ITemplateAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.rxdrugref.IRxDrugRefAccessor;
import ca.ralvivio.rxdrugref.impl.RxDrugRefAccessor;

/**
 * Construction is eager: every accessor exists as soon as this object is built, and no getter
 * creates, replaces or lazily caches anything, so repeated calls to one getter return the same
 * object.
 */
public class DataAccessorsImpl implements IDataAccessors {

	/**
	 * Every accessor field is final and assigned exactly once in the constructor. Adding an
	 * accessor therefore needs a field, an assignment in the constructor and a getter; leaving out
	 * the assignment is a compile error because a final field would stay unassigned.
	 */
	private final ILogAccessor logAccessor;
	private final IAppointmentAccessor appointmentAccessor;
	private final IB2BAccessor b2bAccessor;
	private final ICommonAccessor commonAccessor;
	private final ICompletionComboAccessor completionComboAccessor;
	private final IEmployeeAccessor employeeAccessor;
	private final IEncounterAccessor encounterAccessor;
	private final IFacilityAccessor facilityAccessor;
	private final IGenericReportAccessor genericReportAccessor;
	private final ILaboResultsAccessor laboResultsAccessor;
	private final ILoginAccessor loginAccessor;
	private final IObjectUsageAccessor objectUsageAccessor;
	private final IPatientAccessor patientAccessor;
	private final IPatientSurveyAccessor patientSurveyAccessor;
	private final IPatientImageAccessor patientImageAccessor;
	private final IPatientValueAccessor patientValueAccessor;
	private final IPreferencesAccessor preferencesAccessor;
	private final IProfessionnalAccessor professionnalAccessor;
	private final IProfessionnalRequestAccessor professionnalRequestAccessor;
	private final IReportAccessor reportAccessor;
	private final IRvsqAccessor rvsqAccessor;
	private final IUserAccessor userAccessor;
	private final IApssAccessor apssAccessor;
	private final ICnesstAccessor cnesstAccessor;
	/**
	 * The DX, autolog, keyset and three SQL directory accessors are wired to their own
	 * connection-info providers rather than the default one used by most fields here.
	 */
	private final IDXAccessor dxAccessor;
	private final IAutologAccessor autologAccessor;
	private final IEformAccessor eformAccessor;
	private final IKeysetAccessor keysetAccessor;
	private final ISqlDirectoryAccessor sqlDirectoryAccessor;
	private final ISqlDirectoryDataAccessor sqlDirectoryDataAccessor;
	private final ISqlDirectoryFavoriteAccessor sqlDirectoryFavoriteAccessor;
	private final IProxyAccessor proxyAccessor;
	private final IBillingNBAccessor billingNBAccessor;
	private final IChatMessageAccessor chatMessageAccessor;
	private final ICourrielAccessor courrielAccessor;
	private final IRessourceAccessor ressourceAccessor;
	private final ITaskAccessor taskAccessor;
	private final IFaxAccessor faxAccessor;
	private final ISuiviPrevAccessor suiviPrevAccessor;
	private final IIaAccessor iaAccessor;
	private final IDSQAccessor dsqAccessor;
	private final ISearchAccessor searchAccessor;
	private final ITemplateAccessor templateAccessor;
	/**
	 * Comes from the separate rxdrugref package and is the only accessor built without the shared
	 * RestfulClient or the session provider; it receives nothing but its connection-info provider.
	 */
	private final IRxDrugRefAccessor rxDrugRefAccessor;
	private final IRTSSOAuthAccessor rtssOAuthAccessor;
	private final IInspqImmunizationAccessor inspqImmunizationRecordsAccessor;

	/**
	 * Single client handed to every accessor except rxDrugRefAccessor. Outside the constructor it
	 * is read only by dispose, which closes it.
	 */
	private final RestfulClient restfulClient;

	public DataAccessorsImpl() {
		// Must be assigned before any accessor is constructed, since each of them is handed this
		// field; the compiler rejects reading the final field before this assignment.
		restfulClient = new RestfulClient();
		// Never calls getSession while constructing, so building this object does not depend on a
		// session existing yet. Any NoSessionException from the global instances surfaces later,
		// inside whichever accessor asks for the session, not here.
		final ISessionProvider sessionProvider = new ISessionProvider() {
			@Override
			public XSession getSession() throws NoSessionException {
				return Application.get().getGlobalInstances().getSession();
			}
		};

		// Default endpoint description, resolved from the global instances on every get call
		// rather than read once, so the value an accessor sees follows whatever getConnectionInfo
		// returns at the time of the call.
		final IConnectionInfoProvider connectionInfo = new IConnectionInfoProvider() {
			@Override
			public IConnectionInfo get() {
				return Application.get().getGlobalInstances().getConnectionInfo();
			}
		};

		// All accessors in this block receive the same three collaborators, so they share one
		// client, the default connection info and the current session. A new accessor that targets
		// the default endpoint belongs here; one that needs another endpoint needs its own
		// provider like those further down.
		this.logAccessor = new LogAccessor(restfulClient, connectionInfo, sessionProvider);
		this.appointmentAccessor = new AppointmentAccessor(restfulClient, connectionInfo, sessionProvider);
		this.b2bAccessor = new B2BAccessor(restfulClient, connectionInfo, sessionProvider);
		this.commonAccessor = new CommonAccessor(restfulClient, connectionInfo, sessionProvider);
		this.completionComboAccessor = new CompletionComboAccessor(restfulClient, connectionInfo, sessionProvider);
		this.employeeAccessor = new EmployeeAccessor(restfulClient, connectionInfo, sessionProvider);
		this.encounterAccessor = new EncounterAccessor(restfulClient, connectionInfo, sessionProvider);
		this.facilityAccessor = new FacilityAccessor(restfulClient, connectionInfo, sessionProvider);
		this.genericReportAccessor = new GenericReportAccessor(restfulClient, connectionInfo, sessionProvider);
		this.laboResultsAccessor = new LaboResultsAccessor(restfulClient, connectionInfo, sessionProvider);
		this.loginAccessor = new LoginAccessor(restfulClient, connectionInfo, sessionProvider);
		this.objectUsageAccessor = new ObjectUsageAccessor(restfulClient, connectionInfo, sessionProvider);
		this.patientAccessor = new PatientAccessor(restfulClient, connectionInfo, sessionProvider);
		this.patientSurveyAccessor = new PatientSurveyAccessor(restfulClient, connectionInfo, sessionProvider);
		this.patientImageAccessor = new PatientImageAccessor(restfulClient, connectionInfo, sessionProvider);
		this.patientValueAccessor = new PatientValueAccessor(restfulClient, connectionInfo, sessionProvider);
		this.preferencesAccessor = new PreferencesAccessor(restfulClient, connectionInfo, sessionProvider);
		this.professionnalAccessor = new ProfessionnalAccessor(restfulClient, connectionInfo, sessionProvider);
		this.professionnalRequestAccessor = new ProfessionnalRequestAccessor(restfulClient, connectionInfo,
				sessionProvider);
		this.reportAccessor = new ReportAccessor(restfulClient, connectionInfo, sessionProvider);
		this.rvsqAccessor = new RvsqAccessor(restfulClient, connectionInfo, sessionProvider);
		this.userAccessor = new UserAccessor(restfulClient, connectionInfo, sessionProvider);
		this.apssAccessor = new ApssAccessor(restfulClient, connectionInfo, sessionProvider);
		this.cnesstAccessor = new CnesstAccessor(restfulClient, connectionInfo, sessionProvider);
		this.eformAccessor = new EformAccessor(restfulClient, connectionInfo, sessionProvider);
		this.proxyAccessor = new ProxyAccessor(restfulClient, connectionInfo, sessionProvider);
		this.billingNBAccessor = new BillingNBAccessor(restfulClient, connectionInfo, sessionProvider);
		this.chatMessageAccessor = new ChatMessageAccessor(restfulClient, connectionInfo, sessionProvider);
		this.courrielAccessor = new CourrielAccessor(restfulClient, connectionInfo, sessionProvider);
		this.ressourceAccessor = new RessourceAccessor(restfulClient, connectionInfo, sessionProvider);
		this.taskAccessor = new TaskAccessor(restfulClient, connectionInfo, sessionProvider);
		this.dsqAccessor = new DSQAccessor(restfulClient, connectionInfo, sessionProvider);
		this.faxAccessor = new FaxAccessor(restfulClient, connectionInfo, sessionProvider);
		this.suiviPrevAccessor = new SuiviPrevAccessor(restfulClient, connectionInfo, sessionProvider);
		this.iaAccessor = new IaAccessor(restfulClient, connectionInfo, sessionProvider);
		this.searchAccessor = new SearchAccessor(restfulClient, connectionInfo, sessionProvider);
		this.rtssOAuthAccessor = new RTSSOAuthAccessor(restfulClient, connectionInfo, sessionProvider);
		this.inspqImmunizationRecordsAccessor = new InspqImmunizationAccessor(restfulClient, connectionInfo, sessionProvider);
		
		// The three SQL directory accessors share this one provider instance, so all of them read
		// the same getSqlDirectoryConnectionInfo value instead of the default connection info,
		// while still using the shared client and session provider.
		final IConnectionInfoProvider sqlDirectoryConnectionInfo = new IConnectionInfoProvider() {
			@Override
			public IConnectionInfo get() {
				return Application.get().getGlobalInstances().getSqlDirectoryConnectionInfo();
			}
		};
		this.sqlDirectoryAccessor = new SqlDirectoryAccessor(restfulClient, sqlDirectoryConnectionInfo,
				sessionProvider);
		this.sqlDirectoryDataAccessor = new SqlDirectoryDataAccessor(restfulClient, sqlDirectoryConnectionInfo,
				sessionProvider);
		this.sqlDirectoryFavoriteAccessor = new SqlDirectoryFavoriteAccessor(restfulClient, sqlDirectoryConnectionInfo,
				sessionProvider);

		// Only the DX accessor uses this provider; it reads getDxConnectionInfo on each call.
		final IConnectionInfoProvider dxConnectionInfo = new IConnectionInfoProvider() {
			@Override
			public IConnectionInfo get() {
				return Application.get().getGlobalInstances().getDxConnectionInfo();
			}
		};
		this.dxAccessor = new DXAccessor(restfulClient, dxConnectionInfo, sessionProvider);
		
		// Separate provider so the autolog accessor reads getAutologConnectionInfo instead of the
		// default endpoint.
		final IConnectionInfoProvider autologConnectionInfo = new IConnectionInfoProvider() {
			@Override
			public IConnectionInfo get() {
				return Application.get().getGlobalInstances().getAutologConnectionInfo();
			}
		};
		this.autologAccessor = new AutologAccessor(restfulClient, autologConnectionInfo, sessionProvider);
		
		// Separate provider so the keyset accessor reads getKeysetConnectionInfo instead of the
		// default endpoint.
		final IConnectionInfoProvider keysetConnectionInfo = new IConnectionInfoProvider() {
			@Override
			public IConnectionInfo get() {
				return Application.get().getGlobalInstances().getKeysetConnectionInfo();
			}
		};
		this.keysetAccessor = new KeysetAccessor(restfulClient, keysetConnectionInfo, sessionProvider);
		
		// Separate provider so the template accessor reads getTemplateConnectionInfo instead of
		// the default endpoint.
		final IConnectionInfoProvider templateConnectionInfo = new IConnectionInfoProvider() {
			@Override
			public IConnectionInfo get() {
				return Application.get().getGlobalInstances().getTemplateConnectionInfo();
			}
		};
		this.templateAccessor = new TemplateAccessor(restfulClient, templateConnectionInfo, sessionProvider);
		
		// Provider for the drug-reference accessor, which reads getRxDrugRefConnectionInfo; it is
		// the last field assigned, after which every final field has its value.
		final IConnectionInfoProvider rxDrugRefConnectionInfo = new IConnectionInfoProvider() {
			@Override
			public IConnectionInfo get() {
				return Application.get().getGlobalInstances().getRxDrugRefConnectionInfo();
			}
		};
		// Only the connection-info provider is passed here: this accessor neither shares
		// restfulClient nor gets the session provider, so dispose closes nothing that was handed
		// to it.
		this.rxDrugRefAccessor = new RxDrugRefAccessor(rxDrugRefConnectionInfo);
	}

	/**
	 * Like every getter in this class, returns the instance built in the constructor without
	 * checks or side effects.
	 */
	@Override
	public ILogAccessor getLogAccessor() {
		return logAccessor;
	}

	@Override
	public IAppointmentAccessor getAppointmentAccessor() {
		return appointmentAccessor;
	}

	@Override
	public IB2BAccessor getB2BAccessor() {
		return b2bAccessor;
	}

	@Override
	public ICommonAccessor getCommonAccessor() {
		return commonAccessor;
	}

	@Override
	public ICompletionComboAccessor getCompletionComboAccessor() {
		return completionComboAccessor;
	}

	@Override
	public IEmployeeAccessor getEmployeeAccessor() {
		return employeeAccessor;
	}

	@Override
	public IEncounterAccessor getEncounterAccessor() {
		return encounterAccessor;
	}

	@Override
	public IFacilityAccessor getFacilityAccessor() {
		return facilityAccessor;
	}

	@Override
	public IGenericReportAccessor getGenericReportAccessor() {
		return genericReportAccessor;
	}

	@Override
	public ILaboResultsAccessor getLaboResultsAccessor() {
		return laboResultsAccessor;
	}

	@Override
	public ILoginAccessor getLoginAccessor() {
		return loginAccessor;
	}

	@Override
	public IObjectUsageAccessor getObjectUsageAccessor() {
		return objectUsageAccessor;
	}

	@Override
	public IPatientAccessor getPatientAccessor() {
		return patientAccessor;
	}

	@Override
	public IPatientImageAccessor getPatientImageAccessor() {
		return patientImageAccessor;
	}

	@Override
	public IPatientValueAccessor getPatientValueAccessor() {
		return patientValueAccessor;
	}

	@Override
	public IPreferencesAccessor getPreferencesAccessor() {
		return preferencesAccessor;
	}

	@Override
	public IProfessionnalAccessor getProfessionnalAccessor() {
		return professionnalAccessor;
	}

	@Override
	public IProfessionnalRequestAccessor getProfessionnalRequestAccessor() {
		return professionnalRequestAccessor;
	}

	@Override
	public IReportAccessor getReportAccessor() {
		return reportAccessor;
	}

	@Override
	public IRvsqAccessor getRvsqAccessor() {
		return rvsqAccessor;
	}

	@Override
	public IUserAccessor getUserAccessor() {
		return userAccessor;
	}

	@Override
	public IApssAccessor getApssAccessor() {
		return apssAccessor;
	}

	@Override
	public ICnesstAccessor getCnesstAccessor() {
		return cnesstAccessor;
	}

	/**
	 * Returns the accessor built on the DX connection info rather than the default one.
	 */
	@Override
	public IDXAccessor getDxAccessor() {
		return dxAccessor;
	}

	/**
	 * Returns the accessor built on the autolog connection info rather than the default one.
	 */
	@Override
	public IAutologAccessor getAutologAccessor() {
		return autologAccessor;
	}
	
	@Override
	public IEformAccessor getEformAccessor() {
		return eformAccessor;
	}

	/**
	 * Returns the accessor built on the keyset connection info rather than the default one.
	 */
	@Override
	public IKeysetAccessor getKeysetAccessor() {
		return keysetAccessor;
	}

	/**
	 * This and the next two getters return accessors that share the SQL directory connection-info
	 * provider.
	 */
	@Override
	public ISqlDirectoryAccessor getSqlDirectoryAccessor() {
		return sqlDirectoryAccessor;
	}

	@Override
	public ISqlDirectoryDataAccessor getSqlDirectoryDataAccessor() {
		return sqlDirectoryDataAccessor;
	}

	@Override
	public ISqlDirectoryFavoriteAccessor getSqlDirectoryFavoriteAccessor() {
		return sqlDirectoryFavoriteAccessor;
	}

	@Override
	public IProxyAccessor getProxyAccessor() {
		return proxyAccessor;
	}

	@Override
	public IBillingNBAccessor getBillingNBAccessor() {
		return billingNBAccessor;
	}

	@Override
	public IChatMessageAccessor getChatMessageAccessor() {
		return chatMessageAccessor;
	}

	@Override
	public ICourrielAccessor getCourrielAccessor() {
		return courrielAccessor;
	}

	@Override
	public IRessourceAccessor getRessourceAccessor() {
		return ressourceAccessor;
	}
	
	@Override
	public ITaskAccessor getTaskAccessor() {
		return taskAccessor;
	}

	@Override
	public IDSQAccessor getDSQAccessor() {
		return dsqAccessor;
	}
	
	/**
	 * Returns the accessor built on the template connection info rather than the default one.
	 */
	@Override
	public ITemplateAccessor getTemplateAccessor() {
		return templateAccessor;
	}
	
	/**
	 * Returns the accessor that was given only its own connection-info provider, with no shared
	 * client and no session provider.
	 */
	@Override
	public IRxDrugRefAccessor getRxDrugRefAccessor() {
		return rxDrugRefAccessor;
	}

	/**
	 * Closes the client shared by every accessor except the drug-reference one. The getters keep
	 * returning the same accessor objects afterwards and nothing here blocks their use, so callers
	 * should finish with them before calling this.
	 */
	@Override
	public void dispose() {
		this.restfulClient.close();
	}
	
	/**
	 * Accessors from here to the end of the class are built on the default connection info and the
	 * shared client, like those created in the first block of the constructor.
	 */
	@Override
	public ISearchAccessor getSearchAccessor() {
		return searchAccessor;
	}

	@Override
	public IFaxAccessor getFaxAccessor() {
		return faxAccessor;
	}
	
	@Override
	public IRTSSOAuthAccessor getRtssOAuthAccessor() {
		return rtssOAuthAccessor;
	}

	/**
	 * The getter and field keep the Records wording while the type is IInspqImmunizationAccessor;
	 * any rename should cover the field, the constructor assignment and this getter together.
	 */
	@Override
	public IInspqImmunizationAccessor getInspqImmunizationRecordsAccessor() {
		return this.inspqImmunizationRecordsAccessor;
	}

	@Override
	public IPatientSurveyAccessor getPatientSurveyAccessor() {
		return patientSurveyAccessor;
	}

	@Override
	public ISuiviPrevAccessor getSuiviPrevAccessor() {
		return suiviPrevAccessor;
	}
	
	/**
	 * Returns the accessor built with the default connection info, the shared client and the
	 * session provider, like the other default accessors.
	 */
	@Override
	public IIaAccessor getIaAccessor() {
		return iaAccessor;
	}
}

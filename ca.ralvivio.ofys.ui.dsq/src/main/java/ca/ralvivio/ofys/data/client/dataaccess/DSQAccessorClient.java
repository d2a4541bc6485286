/*
 * Forwards client requests for patient consent, candidate, provider and location lookups, drug
 * dispenses and prescriptions, retractions, exports, medications, lab results, imaging exams and
 * discharge summaries to an IDSQAccessor obtained from the running Application. Every wrapper
 * follows the same sequence: ask isOkToCallFunction with a string key, call latency, invoke the
 * accessor, and run functionCallEnded with the same key in a finally block. There are two styles.
 * Synchronous wrappers return a ReturnObject, or null when the gate refuses. Callback wrappers
 * return nothing and hand the result or the exception to an ICallback. One static instance is kept
 * and rebuilt when a different connection info is requested, and every wrapper reaches the service
 * through that static instance's accessor.
 */
package ca.ralvivio.ofys.data.client.dataaccess;

import ca.ralvivio.dsq.domain.ApprovedRequest;
import ca.ralvivio.dsq.domain.Code;
import ca.ralvivio.dsq.domain.Id;
import ca.ralvivio.dsq.domain.NIU_OTHER_MEDICATION_DM;
import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION_DM;
import ca.ralvivio.dsq.domain.NIU_SH;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationCriteria;
import ca.ralvivio.dsq.service.odslds.ServiceDeliveryLocationCriteria;
import ca.ralvivio.dsq.service.oe.OEC1701Svc.RetractRequestCriteria;
import ca.ralvivio.dsq.service.ri.FindProviderCriteria;
import ca.ralvivio.dsq.service.ru.FindCandidateCriteria;
import ca.ralvivio.dsq.signature.Pkcs7SignatureI;
import ca.ralvivio.dsq.signature.Signature;
import ca.ralvivio.dsq.signature.XmlSignatureI;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.ICallback;
import ca.ralvivio.ofys.data.dataaccess.IConnectionInfo;
import ca.ralvivio.ofys.data.dataaccess.IDSQAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.util1.Pair;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The call gate, latency step, end hook and connection info used by the wrappers are inherited
 * from BaseAccessorClient. This class only adds the accessor and the forwarding methods.
 */
public class DSQAccessorClient extends BaseAccessorClient
{

	/**
	 * Logger named after this class. Wrappers that log use it at SEVERE with the message "Erreur"
	 * and the exception. getInstance and the constructor use logger.throwing, which records at
	 * FINER, before they throw.
	 */
	private final static Logger logger = Logger.getLogger( DSQAccessorClient.class.getName() );
	/**
	 * Shared instance handed out by getInstance and replaced when a different connection info is
	 * requested. The wrappers read their accessor from this field rather than from the object they
	 * are called on.
	 */
	private static DSQAccessorClient instance;
	/**
	 * Assigned once in the constructor and never changed afterwards. getAccessor returns it.
	 */
	private final IDSQAccessor accessor;

	/**
	 * Uses the application's global connection info. Callers that do not manage connections
	 * themselves therefore all share the instance tied to the current global connection.
	 */
	public static DSQAccessorClient getInstance() throws CannotConnectToServerException
	{
		return getInstance( Application.get().getGlobalInstances().getConnectionInfo() );
	}

	/**
	 * Builds a new instance when none exists or when the stored one's connection info is not equal
	 * to the argument. Otherwise it reuses the stored instance, but only after checking that the
	 * argument is accessible. A freshly built instance skips that check, so on that path only a
	 * failure in the constructor raises CannotConnectToServerException.
	 */
	public static DSQAccessorClient getInstance( final IConnectionInfo serverConnectionInfo ) throws CannotConnectToServerException
	{
		// The comparison uses equals, so a distinct but equal connection info object reuses the
		// existing instance instead of replacing it.
		if( instance == null || !instance.getConnectionInfo().equals( serverConnectionInfo ) )
		{
			instance = new DSQAccessorClient( serverConnectionInfo );
		}
		else
		{
			// Reached only when the cached instance matches, so an unreachable server is reported
			// on each reuse instead of returning a client that cannot connect.
			if( !serverConnectionInfo.isAccessible() )
			{
				// The exception carries the requested connection info and is recorded under the
				// method name "getInstance" before it is thrown. The cached instance is left in
				// place.
				final CannotConnectToServerException e = new CannotConnectToServerException( serverConnectionInfo );
				logger.throwing( instance.getClass().getName(), "getInstance", e );
				throw e;
			}
		}
		return instance;
	}

	/**
	 * Private, so getInstance is the only way to create an instance. super receives the connection
	 * info before the accessor lookup, so the base part is set up even when the lookup then fails.
	 */
	private DSQAccessorClient( final IConnectionInfo connectionInfo ) throws CannotConnectToServerException
	{
		super( connectionInfo );
		try
		{
			// The accessor comes from the application's data accessors, not from the connection
			// info passed in.
			this.accessor = Application.get().getDataAccessors().getDSQAccessor();
		}
		catch( final Exception e )
		{
			// Any exception from the lookup, checked or unchecked, is wrapped with the connection
			// info and the original cause. It is recorded under the label "cinit" and rethrown, so
			// construction fails and getInstance never stores a half-built object.
			final CannotConnectToServerException e2 = new CannotConnectToServerException( connectionInfo, e );
			logger.throwing( this.getClass().getName(), "cinit", e2 );
			throw e2;
		}
	}

	/**
	 * Synchronous wrapper: it returns the accessor's ReturnObject, or null when the gate refuses.
	 * A null result can therefore mean either that no call was made or that the accessor itself
	 * returned null.
	 */
	public ReturnObject listPatientConsentRefusal( final XSession idusercontext, final int idPatient, final Signature signature ) throws Exception
	{
		// The key and the callback (null here) passed to the gate are passed again to
		// functionCallEnded in finally, so the two calls bracket one request.
		if( this.isOkToCallFunction( "DSQAccessorClient.listPatientConsentRefusal", null ) )
		{
			// Runs only after the gate has passed and before the remote call, so a refused call
			// skips it entirely.
			this.latency();
			try
			{
				// The accessor takes the signature first and the patient id second, the reverse of
				// this method's parameter order.
				return DSQAccessorClient.instance.accessor.listPatientConsentRefusal( signature, idPatient );
			}
			catch( final Exception e )
			{
				// The failure is logged at SEVERE and rethrown unchanged, so callers still see the
				// original exception type.
				logger.log( Level.SEVERE, "Erreur", e );
				throw e;
			}
			finally
			{
				// The finally sits inside the if block, so the end hook runs after success or
				// failure, but only for calls that passed the gate.
				this.functionCallEnded( "DSQAccessorClient.listPatientConsentRefusal", null );
			}
		}
		// Gate refused: neither latency nor the accessor nor the end hook has run.
		return null;
	}

	/**
	 * Same shape as listPatientConsentRefusal: the signature and patient id are forwarded,
	 * failures are logged and rethrown, and null comes back when the gate refuses.
	 */
	public ReturnObject hasPatientConsented( final XSession idusercontext, final int idPatient, final Signature signature ) throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.hasPatientConsented", null ) )
		{
			this.latency();
			try
			{
				return DSQAccessorClient.instance.accessor.hasPatientConsented( signature, idPatient );
			}
			catch( final Exception e )
			{
				logger.log( Level.SEVERE, "Erreur", e );
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.hasPatientConsented", null );
			}
		}
		return null;
	}

	/**
	 * The useCache flag is passed through untouched, so whether a cached result is used is decided
	 * by the accessor. The accessor receives (signature, idPatient, useCache).
	 */
	public ReturnObject findCandidateById( final XSession idusercontext, final int idPatient, final boolean useCache, final Signature signature )
			throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.findCandidateById", null ) )
		{
			this.latency();
			try
			{
				return DSQAccessorClient.instance.accessor.findCandidateById( signature, idPatient, useCache );
			}
			catch( final Exception e )
			{
				logger.log( Level.SEVERE, "Erreur", e );
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.findCandidateById", null );
			}
		}
		return null;
	}

	/**
	 * personId is a boxed Integer and is passed as-is, so a null value reaches the accessor
	 * without a check here.
	 */
	public ReturnObject findProvider( final XSession idusercontext, final Integer personId, final FindProviderCriteria criteria,
			final Signature signature ) throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.findProvider", null ) )
		{
			this.latency();
			try
			{
				return DSQAccessorClient.instance.accessor.findProvider( signature, personId, criteria );
			}
			catch( final Exception e )
			{
				logger.log( Level.SEVERE, "Erreur", e );
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.findProvider", null );
			}
		}
		return null;
	}

	/**
	 * Forwards the facility id and the location criteria with the signature first. The facility id
	 * is a boxed Integer and is not checked for null.
	 */
	public ReturnObject findLocation( final XSession idusercontext, final Integer healthCareFacilityId, final ServiceDeliveryLocationCriteria criteria,
			final Signature signature ) throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.findCandidateById", null ) )
		{
			this.latency();
			try
			{
				return DSQAccessorClient.instance.accessor.findLocation( signature, healthCareFacilityId, criteria );
			}
			catch( final Exception e )
			{
				logger.log( Level.SEVERE, "Erreur", e );
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.findCandidateById", null );
			}
		}
		return null;
	}

	/**
	 * Only the signature and the criteria object reach the accessor.
	 */
	public ReturnObject findCandidateByCriteria( final XSession idusercontext, final FindCandidateCriteria criteria, final Signature signature )
			throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.findCandidateByCriteria", null ) )
		{
			this.latency();
			try
			{
				return DSQAccessorClient.instance.accessor.findCandidateByCriteria( signature, criteria );
			}
			catch( final Exception e )
			{
				logger.log( Level.SEVERE, "Erreur", e );
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.findCandidateByCriteria", null );
			}
		}
		return null;
	}

	/**
	 * Takes two signatures, which are passed first in the order signature, signatureNiu. After
	 * them come the dates, the issue flag, the patient id and the limit. The patient id moves
	 * behind the flag, so keep this order in step with IDSQAccessor when editing. A null limit is
	 * passed through.
	 */
	public ReturnObject getDrugDispensesSummary( final XSession idusercontext, final LocalDate startDate, final LocalDate endDate,
			final boolean onlyDispensesWithIssue, final int idPatient, final Integer limit, final Signature signature, final Signature signatureNiu )
			throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.getDrugDispensesSummary", null ) )
		{
			this.latency();
			try
			{
				return DSQAccessorClient.instance.accessor.getDrugDispensesSummary( signature, signatureNiu, startDate, endDate, onlyDispensesWithIssue,
						idPatient, limit );
			}
			catch( final Exception e )
			{
				logger.log( Level.SEVERE, "Erreur", e );
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.getDrugDispensesSummary", null );
			}
		}
		return null;

	}

	/**
	 * Callback wrapper: it returns nothing, delivers the accessor's result through
	 * callback.response and hands any Exception to callback.exception without rethrowing. The
	 * declared InterruptedException can only escape from the gate, latency, the end hook or
	 * callback.exception, because everything else is caught.
	 */
	public void getDrugDispenseDetails( final ICallback callback, final XSession idusercontext, final int idPatient, final String dispenseNumber,
			final Signature signature, final Signature signatureNiu ) throws InterruptedException
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.getDrugDispensesDetails", callback ) )
		{
			this.latency();
			try
			{
				// callback.response is called inside the try block. If the callback's own response
				// handler throws, that exception is also routed to callback.exception and logged.
				callback.response( DSQAccessorClient.instance.accessor.getDrugDispenseDetails( signature, signatureNiu, dispenseNumber, idPatient ) );
			}
			catch( final Exception e )
			{
				// The callback is notified before logging happens. If callback.exception itself
				// throws, the log line is skipped, but the finally still runs the end hook.
				callback.exception( e );
				logger.log( Level.SEVERE, "Erreur", e );
			}
			finally
			{
				// The same callback object given to the gate is passed to the end hook.
				this.functionCallEnded( "DSQAccessorClient.getDrugDispensesDetails", callback );
			}
		}

	}

	/**
	 * Synchronous counterpart of the callback overload above. It returns the accessor's result
	 * directly, and the accessor receives the dispense number before the patient id.
	 */
	public ReturnObject getDrugDispenseDetails( final XSession idusercontext, final int idPatient, final String dispenseNumber,
			final Signature signature, final Signature signatureNiu ) throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.getDrugDispenseDetails", null ) )
		{
			try
			{
				final ReturnObject ret = DSQAccessorClient.instance.accessor.getDrugDispenseDetails( signature, signatureNiu, dispenseNumber, idPatient );
				return ret;
			}
			catch( final Exception e )
			{
				logger.log( Level.SEVERE, "Erreur", e );
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.getDrugDispenseDetails", null );
			}
		}
		return null;
	}

	/**
	 * Callback form of the prescription detail lookup. After the two signatures it passes the
	 * patient id, then the prescription number and version strings unchanged.
	 */
	public void getDrugPrescriptionDetailsOE( final ICallback callback, final XSession idusercontext, final int idPatient, final String prescriptionNumber,
			final String prescriptionVersion, final Signature signature, final Signature signatureNiu ) throws InterruptedException
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.getDrugPrescriptionDetailsOE", callback ) )
		{
			this.latency();
			try
			{
				callback.response(
						DSQAccessorClient.instance.accessor.getDrugPrescriptionDetailsOE( signature, signatureNiu, idPatient, prescriptionNumber, prescriptionVersion ) );
			}
			catch( final Exception e )
			{
				callback.exception( e );
				logger.log( Level.SEVERE, "Erreur", e );
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.getDrugPrescriptionDetailsOE", callback );
			}
		}

	}

	/**
	 * Synchronous form with the same argument layout as the callback overload. Failures are logged
	 * at SEVERE and rethrown.
	 */
	public ReturnObject getDrugPrescriptionDetailsOE( final XSession idusercontext, final int idPatient, final String prescriptionNumber,
			final String prescriptionVersion, final Signature signature, final Signature signatureNiu ) throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.getDrugPrescriptionDetailsOE", null ) )
		{
			this.latency();
			try
			{
				final ReturnObject ret = DSQAccessorClient.instance.accessor.getDrugPrescriptionDetailsOE( signature, signatureNiu, idPatient, prescriptionNumber,
						prescriptionVersion );
				return ret;
			}
			catch( final Exception e )
			{
				logger.log( Level.SEVERE, "Erreur", e );
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.getDrugPrescriptionDetailsOE", null );
			}
		}
		return null;
	}

	/**
	 * Calls the accessor's DM detail method with exactly the argument layout used by the OE
	 * variant: signature, signatureNiu, patient id, number and version.
	 */
	public ReturnObject getDrugPrescriptionDetailsDM( final XSession idusercontext, final int idPatient, final String prescriptionNumber,
			final String prescriptionVersion, final Signature signature, final Signature signatureNiu ) throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.getDrugPrescriptionDetailsOE", null ) )
		{
			this.latency();
			try
			{
				final ReturnObject ret = DSQAccessorClient.instance.accessor.getDrugPrescriptionDetailsDM( signature, signatureNiu, idPatient, prescriptionNumber,
						prescriptionVersion );
				return ret;
			}
			catch( final Exception e )
			{
				logger.log( Level.SEVERE, "Erreur", e );
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.getDrugPrescriptionDetailsOE", null );
			}
		}
		return null;
	}

	/**
	 * Device counterpart of the drug prescription detail lookup. Arguments are forwarded in the
	 * same order as in getDrugPrescriptionDetailsOE.
	 */
	public ReturnObject getDevicePrescriptionDetailsOE( final XSession idusercontext, final int idPatient, final String prescriptionNumber,
			final String prescriptionVersion, final Signature signature, final Signature signatureNiu ) throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.getDevicePrescriptionDetailsOE", null ) )
		{
			this.latency();
			try
			{
				final ReturnObject ret = DSQAccessorClient.instance.accessor.getDevicePrescriptionDetailsOE( signature, signatureNiu, idPatient,
						prescriptionNumber, prescriptionVersion );
				return ret;
			}
			catch( final Exception e )
			{
				logger.log( Level.SEVERE, "Erreur", e );
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.getDevicePrescriptionDetailsOE", null );
			}
		}
		return null;
	}

	/**
	 * Callback form of the device lookup. The result and any exception go to the callback, nothing
	 * is rethrown, and the accessor call matches the synchronous overload.
	 */
	public void getDevicePrescriptionDetailsOE( final ICallback callback, final XSession idusercontext, final int idPatient, final String prescriptionNumber,
			final String prescriptionVersion, final Signature signature, final Signature signatureNiu ) throws InterruptedException
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.getDevicePrescriptionDetailsOE", callback ) )
		{
			this.latency();
			try
			{
				callback.response( DSQAccessorClient.instance.accessor.getDevicePrescriptionDetailsOE( signature, signatureNiu, idPatient, prescriptionNumber,
						prescriptionVersion ) );
			}
			catch( final Exception e )
			{
				callback.exception( e );
				logger.log( Level.SEVERE, "Erreur", e );
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.getDevicePrescriptionDetailsOE", callback );
			}
		}
	}

	/**
	 * The start and end dates are forwarded as given. Unlike dsqSignatureAndDataByPatient, no
	 * default is applied when they are null.
	 */
	public void getPrescriptionOrderSummaryServiceOE( final ICallback callback, final XSession idusercontext, final int idPatient, final LocalDate startdate,
			final LocalDate enddate, final boolean onlyPrescriptionsWithIssue, final Signature signature, final Signature signatureNiu )
					throws InterruptedException
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.getPrescriptionOrderSummaryServiceOE", callback ) )
		{
			this.latency();
			try
			{
				callback.response( DSQAccessorClient.instance.accessor.getPrescriptionOrderSummaryServiceOE( signature, signatureNiu, idPatient, startdate,
						enddate, onlyPrescriptionsWithIssue ) );
			}
			catch( final Exception e )
			{
				callback.exception( e );
				logger.log( Level.SEVERE, "Erreur", e );
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.getPrescriptionOrderSummaryServiceOE", callback );
			}
		}
	}

	/**
	 * Synchronous form. Its catch block rethrows without logging, so failures reach the caller
	 * with no log entry from this class.
	 */
	public ReturnObject getPrescriptionOrderSummaryServiceOE( final XSession idusercontext, final int idPatient, final LocalDate startdate,
			final LocalDate enddate, final boolean onlyPrescriptionsWithIssue, final Signature signature, final Signature signatureNiu ) throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.getPrescriptionOrderSummaryServiceOE", null ) )
		{
			this.latency();
			try
			{
				final ReturnObject ret = DSQAccessorClient.instance.accessor.getPrescriptionOrderSummaryServiceOE( signature, signatureNiu, idPatient,
						startdate, enddate, onlyPrescriptionsWithIssue );
				return ret;
			}
			catch( final Exception e )
			{
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.getPrescriptionOrderSummaryServiceOE", null );
			}
		}
		return null;
	}

	/**
	 * Takes no Signature parameters. Signature material travels in the two caller-supplied maps,
	 * which the accessor receives first, ahead of the dates, limit, whatToDo, clientUid and
	 * channelName.
	 */
	public ReturnObject dsqSignatureAndDataByPatient( final XSession idusercontext, final LocalDate startdate, final LocalDate enddate, final Integer limit,
			final Integer whatToDo, final String clientUid, final String channelName, final HashMap<Integer, XmlSignatureI> xmlSignatureIForCache,
			final HashMap<Pair<Integer, String>, Pair<Pkcs7SignatureI, XmlSignatureI>> mapPatSign ) throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.dsqSignatureAndDataByPatient", null ) )
		{
			this.latency();
			try
			{
				// A null start becomes today shifted by plusMonth(-24), while an explicit start is
				// kept. This runs inside the try block, so a failure here still triggers the end
				// hook.
				final LocalDate start = startdate == null ? LocalDate.today().plusMonth( -24 ) : startdate;
				// A null end becomes today. With both dates null, the window covers the 24 months
				// ending today.
				final LocalDate end = enddate == null ? LocalDate.today() : enddate;
				final ReturnObject ret = DSQAccessorClient.instance.accessor.dsqSignatureAndDataByPatient( xmlSignatureIForCache, mapPatSign, start, end, limit,
						whatToDo, clientUid, channelName );
				return ret;
			}
			catch( final Exception e )
			{
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.dsqSignatureAndDataByPatient", null );
			}
		}
		return null;
	}

	/**
	 * Forwards only the patient id, with no signatures. A null Integer is passed through
	 * unchecked.
	 */
	public ReturnObject getCacheSqimDataByPatient( final XSession idusercontext, final Integer idPatient ) throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.getCacheSqimDataByPatient", null ) )
		{
			this.latency();
			try
			{
				final ReturnObject ret = DSQAccessorClient.instance.accessor.getCacheSqimDataByPatient( idPatient );
				return ret;
			}
			catch( final Exception e )
			{
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.getCacheSqimDataByPatient", null );
			}
		}
		return null;
	}

	/**
	 * Forwards only the patient id and returns the accessor's result unchanged. Failures are
	 * rethrown without logging.
	 */
	public ReturnObject hasSignatures( final XSession idusercontext, final Integer idPatient ) throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.hasSignatures", null ) )
		{
			this.latency();
			try
			{
				final ReturnObject ret = DSQAccessorClient.instance.accessor.hasSignatures( idPatient );
				return ret;
			}
			catch( final Exception e )
			{
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.hasSignatures", null );
			}
		}
		return null;
	}

	/**
	 * The three dispensed-state flags are forwarded in the same order as the parameters
	 * (completely, partially, never), followed by the limit. Because they are adjacent booleans, a
	 * reordering mistake would still compile.
	 */
	public ReturnObject getPrescriptionOrderSummaryServiceDM( final XSession idusercontext, final int idPatient, final LocalDate startdate, final LocalDate enddate,
			final boolean onlyPrescriptionsWithIssue, final boolean includeCompletlyDispensed, final boolean includePartiallyDispensed,
			final boolean includeNeverDispensed, final Integer limit, final Signature signature, final Signature signatureNiu ) throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.getPrescriptionOrderSummaryServiceDM", null ) )
		{
			this.latency();
			try
			{
				final ReturnObject ret = DSQAccessorClient.instance.accessor.getPrescriptionOrderSummaryServiceDM( signature, signatureNiu, idPatient, startdate,
						enddate, onlyPrescriptionsWithIssue, includeCompletlyDispensed, includePartiallyDispensed, includeNeverDispensed, limit );
				return ret;
			}
			catch( final Exception e )
			{
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.getPrescriptionOrderSummaryServiceDM", null );
			}
		}
		return null;
	}

	/**
	 * Callback form that hands the whole String-to-String map to the accessor with the signature
	 * and patient id. How entries are interpreted is up to the accessor.
	 */
	public void retractPrescriptions1( final ICallback callback, final XSession idusercontext, final int idPatient, final Signature signature,
			final Map<String, String> lst ) throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.retractPrescription1", callback ) )
		{
			this.latency();
			try
			{
				callback.response( DSQAccessorClient.instance.accessor.retractPrescriptions1( signature, idPatient, lst ) );
			}
			catch( final Exception e )
			{
				callback.exception( e );
				logger.log( Level.SEVERE, "Erreur", e );
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.retractPrescription1", callback );
			}
		}
	}

	/**
	 * Passes a map of approved retract requests keyed by String. The caller must build each
	 * ApprovedRequest before this call.
	 */
	public void retractPrescriptions2(
			final ICallback callback, final XSession idusercontext, final int idPatient, final Signature signature,
			final HashMap<String, ApprovedRequest<RetractRequestCriteria>> mapApprovedRequests ) throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.retractPrescription2", callback ) )
		{
			this.latency();
			try
			{
				callback.response( DSQAccessorClient.instance.accessor.retractPrescriptions2( signature, idPatient, mapApprovedRequests ) );
			}
			catch( final Exception e )
			{
				callback.exception( e );
				logger.log( Level.SEVERE, "Erreur", e );
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.retractPrescription2", callback );
			}
		}
	}

	/**
	 * Retracts a single prescription identified by its niu value and version strings. Both are
	 * passed after the signature and patient id.
	 */
	public void retractPrescription1( final ICallback callback, final XSession idusercontext, final int idPatient, final Signature signature,
			final String prescriptionNiuValue, final String prescriptionNiuVersion ) throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.retractPrescription1", callback ) )
		{
			this.latency();
			try
			{
				callback.response( DSQAccessorClient.instance.accessor
						.retractPrescription1( signature, idPatient, prescriptionNiuValue, prescriptionNiuVersion ) );
			}
			catch( final Exception e )
			{
				callback.exception( e );
				logger.log( Level.SEVERE, "Erreur", e );
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.retractPrescription1", callback );
			}
		}
	}

	/**
	 * Single-prescription form that also carries an ApprovedRequest for RetractRequestCriteria,
	 * forwarded last.
	 */
	public void retractPrescription2(
			final ICallback callback, final XSession idusercontext, final int idPatient, final Signature signature, final String prescriptionNiuValue,
			final String prescriptionNiuVersion, final ApprovedRequest<RetractRequestCriteria> approvedRequest ) throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.retractPrescription2", callback ) )
		{
			this.latency();
			try
			{
				callback.response( DSQAccessorClient.instance.accessor
						.retractPrescription2( signature, idPatient, prescriptionNiuValue, prescriptionNiuVersion, approvedRequest ) );
			}
			catch( final Exception e )
			{
				callback.exception( e );
				logger.log( Level.SEVERE, "Erreur", e );
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.retractPrescription2", callback );
			}
		}
	}

	/**
	 * Synchronous form of the multi-prescription retraction. The map is forwarded whole, and
	 * failures are logged at SEVERE and rethrown.
	 */
	public ReturnObject retractPrescriptions1( final XSession idusercontext, final int idPatient, final Signature signature, final Map<String, String> mapIds )
			throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.retractPrescriptions1", null ) )
		{
			this.latency();
			try
			{
				final ReturnObject ret = DSQAccessorClient.instance.accessor.retractPrescriptions1( signature, idPatient, mapIds );
				return ret;
			}
			catch( final Exception e )
			{
				logger.log( Level.SEVERE, "Erreur", e );
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.retractPrescriptions1", null );
			}
		}
		return null;
	}

	/**
	 * Synchronous single-prescription retraction with an approved request. It returns the
	 * accessor's ReturnObject, or null when the gate refuses.
	 */
	public ReturnObject retractPrescription2(
			final XSession idusercontext, final int idPatient, final Signature signature, final String prescriptionNiuValue,
			final String prescriptionNiuVersion, final ApprovedRequest<RetractRequestCriteria> approvedRequest )
					throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.retractPrescription2", null ) )
		{
			this.latency();
			try
			{
				final ReturnObject ret = DSQAccessorClient.instance.accessor
						.retractPrescription2( signature, idPatient, prescriptionNiuValue, prescriptionNiuVersion, approvedRequest );
				return ret;
			}
			catch( final Exception e )
			{
				logger.log( Level.SEVERE, "Erreur", e );
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.retractPrescription2", null );
			}
		}
		return null;
	}

	/**
	 * The continuation criteria follow the patient id. The accessor decides what continuing the
	 * query means.
	 */
	public ReturnObject continueQuery( final XSession idusercontext, final int idPatient, final QueryContinuationCriteria criteria, final Signature signature )
			throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.continueQuery", null ) )
		{
			this.latency();
			try
			{
				return DSQAccessorClient.instance.accessor.continueQuery( signature, idPatient, criteria );
			}
			catch( final Exception e )
			{
				logger.log( Level.SEVERE, "Erreur", e );
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.continueQuery", null );
			}
		}
		return null;

	}

	/**
	 * Sends the list of local prescription ids as one request. Exceptions go to the callback and
	 * the log, not to the caller.
	 */
	public void exportLocalPrescriptionsToDsq1( final ICallback callback, final XSession idusercontext, final int idPatient, final Signature signature,
			final ArrayList<Integer> localPrescriptionIds ) throws InterruptedException
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.exportLocalPrescriptionsToDsq1", callback ) )
		{
			this.latency();
			try
			{
				callback.response( DSQAccessorClient.instance.accessor.exportLocalPrescriptionsToDsq1( signature, idPatient, localPrescriptionIds ) );
			}
			catch( final Exception e )
			{
				callback.exception( e );
				logger.log( Level.SEVERE, "Erreur", e );
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.exportLocalPrescriptionsToDsq1", callback );
			}
		}
	}

	/**
	 * The map pairs each local prescription id with its own Signature, while the outer signature
	 * is still passed first.
	 */
	public void exportLocalPrescriptionsToDsq2(
			final ICallback callback, final XSession idusercontext, final int idPatient, final Signature signature,
			final HashMap<Integer, Signature> mapApprovedRequests ) throws InterruptedException
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.exportLocalPrescriptionsToDsq2", callback ) )
		{
			this.latency();
			try
			{
				callback.response( DSQAccessorClient.instance.accessor.exportLocalPrescriptionsToDsq2( signature, idPatient, mapApprovedRequests ) );
			}
			catch( final Exception e )
			{
				callback.exception( e );
				logger.log( Level.SEVERE, "Erreur", e );
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.exportLocalPrescriptionsToDsq2", callback );
			}
		}
	}

	/**
	 * Exports one local prescription. The boolean confirmedDUPTHPY is forwarded as given, after
	 * the prescription id.
	 */
	public void exportLocalPrescriptionToDsq1( final ICallback callback, final XSession idusercontext, final int idPatient, final Signature signature,
			final int localPrescriptionId, final boolean confirmedDUPTHPY ) throws InterruptedException
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.exportLocalPrescriptionToDsq1", callback ) )
		{
			this.latency();
			try
			{
				callback.response(
						DSQAccessorClient.instance.accessor.exportLocalPrescriptionToDsq1( signature, idPatient, localPrescriptionId, confirmedDUPTHPY ) );
			}
			catch( final Exception e )
			{
				callback.exception( e );
				logger.log( Level.SEVERE, "Erreur", e );
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.exportLocalPrescriptionToDsq1", callback );
			}
		}
	}

	/**
	 * The async flag is only forwarded. This wrapper still calls the accessor on the current
	 * thread and delivers whatever it returns through the callback. The wildcard ApprovedRequest
	 * is passed without inspection.
	 */
	public void exportLocalPrescriptionToDsq2( final ICallback callback, final XSession idusercontext, final int idPatient, final Signature signature,
			final int localPrescriptionId, final boolean async, final ApprovedRequest<?> approvedRequest ) throws InterruptedException
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.exportLocalPrescriptionToDsq1", callback ) )
		{
			this.latency();
			try
			{
				callback.response(
						DSQAccessorClient.instance.accessor.exportLocalPrescriptionToDsq2( signature, idPatient, localPrescriptionId, async, approvedRequest ) );
			}
			catch( final Exception e )
			{
				callback.exception( e );
				logger.log( Level.SEVERE, "Erreur", e );
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.exportLocalPrescriptionToDsq1", callback );
			}
		}
	}

	/**
	 * Forwards two date pairs (administration effective, then amended in time), the issue flag,
	 * the niu object, the patient id and the limit, in this order. Swapping the date pairs would
	 * compile silently.
	 */
	public ReturnObject getMedicationDetailServiceDM( final XSession idusercontext, final LocalDate administrationEffectiveStartDate,
			final LocalDate administrationEffectiveEndDate, final LocalDate amendedInTimeStartDate, final LocalDate amendedInTimeEndDate,
			final boolean onlyThoseWithIssue, final NIU_OTHER_MEDICATION_DM niuMedicationDM, final int idPatient, final Integer limit,
			final Signature signature, final Signature signatureNiu ) throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.getMedicationDetailServiceDM", null ) )
		{
			this.latency();
			try
			{
				return DSQAccessorClient.instance.accessor.getMedicationDetailServiceDM( signature, signatureNiu, administrationEffectiveStartDate,
						administrationEffectiveEndDate, amendedInTimeStartDate, amendedInTimeEndDate, onlyThoseWithIssue, niuMedicationDM, idPatient, limit );
			}
			catch( final Exception e )
			{
				logger.log( Level.SEVERE, "Erreur", e );
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.getMedicationDetailServiceDM", null );
			}
		}
		return null;
	}

	/**
	 * Same date and flag layout as the detail call, without the niu argument. Failures are logged
	 * at SEVERE and rethrown.
	 */
	public ReturnObject getMedicationSummaryServiceDM( final XSession idusercontext, final LocalDate administrationEffectiveStartDate,
			final LocalDate administrationEffectiveEndDate, final LocalDate amendedInTimeStartDate, final LocalDate amendedInTimeEndDate,
			final boolean onlyThoseWithIssue, final int idPatient, final Integer limit, final Signature signature,
			final Signature signatureNiu ) throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.getMedicationSummaryServiceDM", null ) )
		{
			this.latency();
			try
			{
				return DSQAccessorClient.instance.accessor.getMedicationSummaryServiceDM( signature, signatureNiu, administrationEffectiveStartDate,
						administrationEffectiveEndDate, amendedInTimeStartDate, amendedInTimeEndDate, onlyThoseWithIssue, idPatient, limit );
			}
			catch( final Exception e )
			{
				logger.log( Level.SEVERE, "Erreur", e );
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.getMedicationSummaryServiceDM", null );
			}
		}
		return null;
	}

	/**
	 * The accessor receives the niu object before the patient id, the reverse of this method's
	 * parameters.
	 */
	public ReturnObject getDrugPrescriptionDispensesSummary( final XSession idusercontext, final int idPatient,
			final NIU_PRESCRIPTION_DM niuPrescriptionDM, final Signature signature, final Signature signatureNiu ) throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.getDrugPrescriptionDispensesSummary", null ) )
		{
			this.latency();
			try
			{
				return DSQAccessorClient.instance.accessor.getDrugPrescriptionDispensesSummary( signature, signatureNiu, niuPrescriptionDM, idPatient );
			}
			catch( final Exception e )
			{
				logger.log( Level.SEVERE, "Erreur", e );
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.getDrugPrescriptionDispensesSummary", null );
			}
		}
		return null;
	}

	/**
	 * The limit, clientUid and channelName follow the dates. A null limit is passed through, and
	 * failures are rethrown without logging.
	 */
	public ReturnObject getLaboList( final XSession idusercontext, final int idPatient, final LocalDate startdate, final LocalDate enddate,
			final Integer limit, final Signature signature, final Signature signatureNiu, final String clientUid, final String channelName ) throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.getLaboList", null ) )
		{
			this.latency();
			try
			{
				final ReturnObject ret = DSQAccessorClient.instance.accessor.getLaboList( signature, signatureNiu, idPatient, startdate, enddate, limit, clientUid,
						channelName );
				return ret;
			}
			catch( final Exception e )
			{
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.getLaboList", null );
			}
		}
		return null;
	}

	/**
	 * Fetches one lab report identified by a report type Code and a request Id, with both
	 * signatures placed first.
	 */
	public ReturnObject getLaboReport( final XSession idusercontext, final int idPatient, final Code reportType, final Id requestId,
			final Signature signature, final Signature signatureNiu ) throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.getLaboReport", null ) )
		{
			this.latency();
			try
			{
				final ReturnObject ret = DSQAccessorClient.instance.accessor.getLaboReport( signature, signatureNiu, idPatient, reportType, requestId );
				return ret;
			}
			catch( final Exception e )
			{
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.getLaboReport", null );
			}
		}
		return null;
	}

	/**
	 * Overload without signatures: it passes null for both signature arguments. Any handling of
	 * the missing signatures is left to the accessor.
	 */
	public ReturnObject getLaboReport( final XSession idusercontext, final int idPatient, final Code reportType, final Id requestId ) throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.getLaboReport", null ) )
		{
			this.latency();
			try
			{
				final ReturnObject ret = DSQAccessorClient.instance.accessor.getLaboReport( null, null, idPatient, reportType, requestId );
				return ret;
			}
			catch( final Exception e )
			{
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.getLaboReport", null );
			}
		}
		return null;
	}

	/**
	 * The orderTest Code is placed between the dates and the limit when forwarding.
	 */
	public ReturnObject getLaboCumul(
			final XSession idusercontext, final int idPatient, final LocalDate startdate, final LocalDate enddate, final Code orderTest, final Integer limit,
			final Signature signature, final Signature signatureNiu ) throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.getLaboList", null ) )
		{
			this.latency();
			try
			{
				final ReturnObject ret = DSQAccessorClient.instance.accessor.getLaboCumul( signature, signatureNiu, idPatient, startdate, enddate, orderTest,
						limit );
				return ret;
			}
			catch( final Exception e )
			{
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.getLaboList", null );
			}
		}
		return null;
	}

	/**
	 * Same argument layout as getLaboList: signatures, patient, dates, limit, clientUid,
	 * channelName.
	 */
	public ReturnObject listImagingExam( final XSession idusercontext, final int idPatient, final LocalDate startdate, final LocalDate enddate,
			final Integer limit, final Signature signature, final Signature signatureNiu, final String clientUid, final String channelName )
					throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.listImagingExam", null ) )
		{
			this.latency();
			try
			{
				final ReturnObject ret = DSQAccessorClient.instance.accessor.listImagingExam( signature, signatureNiu, idPatient, startdate, enddate, limit,
						clientUid, channelName );
				return ret;
			}
			catch( final Exception e )
			{
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.listImagingExam", null );
			}
		}
		return null;
	}

	/**
	 * Fetches one imaging study by its Id with both signatures. The result is returned unchanged.
	 */
	public ReturnObject getImagingExam( final XSession idusercontext, final int idPatient, final Id studyIdentifier, final Signature signature,
			final Signature signatureNiu ) throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.getImagingExam", null ) )
		{
			this.latency();
			try
			{
				final ReturnObject ret = DSQAccessorClient.instance.accessor.getImagingExam( signature, signatureNiu, idPatient, studyIdentifier );
				return ret;
			}
			catch( final Exception e )
			{
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.getImagingExam", null );
			}
		}
		return null;
	}

	/**
	 * Overload without signatures: it passes null for both signature arguments, as the matching
	 * getLaboReport overload does.
	 */
	public ReturnObject getImagingExam( final XSession idusercontext, final int idPatient, final Id studyIdentifier ) throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.getImagingExam", null ) )
		{
			this.latency();
			try
			{
				final ReturnObject ret = DSQAccessorClient.instance.accessor.getImagingExam( null, null, idPatient, studyIdentifier );
				return ret;
			}
			catch( final Exception e )
			{
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.getImagingExam", null );
			}
		}
		return null;
	}

	/**
	 * The Boolean mostRecentByTypeIndicator is boxed and passed as-is, so null is a third value
	 * that reaches the accessor.
	 */
	public ReturnObject listPatientDischargeCareSummary( final XSession idusercontext, final int idPatient, final LocalDate startdate, final LocalDate enddate,
			final Boolean mostRecentByTypeIndicator, final Signature signature, final Signature signatureNiu ) throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.listPatientDischargeCareSummary", null ) )
		{
			this.latency();
			try
			{
				final ReturnObject ret = DSQAccessorClient.instance.accessor.listPatientDischargeCareSummary( signature, signatureNiu, idPatient, startdate,
						enddate, mostRecentByTypeIndicator );
				return ret;
			}
			catch( final Exception e )
			{
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.listPatientDischargeCareSummary", null );
			}
		}
		return null;
	}

	/**
	 * Forwards the niu_SH object and the includeHistory flag after the patient id. includeHistory
	 * is boxed and may be null.
	 */
	public ReturnObject getPatientDischargeCareDetail(
			final XSession idusercontext, final int idPatient, final NIU_SH niu_SH, final Boolean includeHistory,
			final Signature signature, final Signature signatureNiu ) throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.getPatientDischargeCareDetail", null ) )
		{
			this.latency();
			try
			{
				final ReturnObject ret = DSQAccessorClient.instance.accessor.getPatientDischargeCareDetail( signature, signatureNiu, idPatient, niu_SH,
						includeHistory );
				return ret;
			}
			catch( final Exception e )
			{
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.getPatientDischargeCareDetail", null );
			}
		}
		return null;
	}

	/**
	 * Overload without signatures: it passes null for both signature arguments and otherwise
	 * behaves like the signed version.
	 */
	public ReturnObject getPatientDischargeCareDetail( final XSession idusercontext, final int idPatient, final NIU_SH niu_SH, final Boolean includeHistory )
			throws Exception
	{
		if( this.isOkToCallFunction( "DSQAccessorClient.getPatientDischargeCareDetail", null ) )
		{
			this.latency();
			try
			{
				final ReturnObject ret = DSQAccessorClient.instance.accessor.getPatientDischargeCareDetail( null, null, idPatient, niu_SH, includeHistory );
				return ret;
			}
			catch( final Exception e )
			{
				throw e;
			}
			finally
			{
				this.functionCallEnded( "DSQAccessorClient.getPatientDischargeCareDetail", null );
			}
		}
		return null;
	}

	/**
	 * Returns this object's own accessor field, whereas the wrappers above reach the accessor
	 * through the static instance.
	 */
	@Override
	protected IDSQAccessor getAccessor()
	{
		return this.accessor;
	}
}

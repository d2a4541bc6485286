/*
 * Wraps the CNESST data accessor so callers get typed results or an exception instead of a raw
 * return object. Each call goes to the accessor, passes the response through a status check that
 * throws on a missing or non-OK status, then casts the payload. Sending form data also decodes the
 * Base64 form content back to UTF-8 text in place before returning it alongside the status.
 */
package ca.ralvivio.ofys.data.dataaccess.client;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.ICnesstAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.util1.Pair;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CnesstAccessorClient {
	private static final Logger logger = Logger.getLogger( CnesstAccessorClient.class.getName() );
	private final ICnesstAccessor accessor;
	
	public CnesstAccessorClient() {
		this(Application.get().getDataAccessors().getCnesstAccessor());
	}

	public CnesstAccessorClient( ICnesstAccessor accessor) {
		this.accessor = accessor;
	}
	
	public ICnesstAccessor getAccessor() {
		return accessor;
	}
	
	/**
	 * The payload's data is decoded in place, so the form in the returned pair carries plain text;
	 * a null or empty data string is left untouched, and if decoding throws, the error is logged
	 * and the data becomes an empty string.
	 */
	public Pair<XEformData, MultiStatus> sendEformData( Integer idEformData ) throws Exception {
		ReturnObject response = accessor.sendEformData(idEformData);
		manageNonOkResponse(response);
		XEformData xData = (XEformData) response.getObj();
		String s = xData.getData();
		if (s != null && s.length() > 0) {
			String u8 = "";
			try {
				u8 = Application.get().getBase64Processor().decodeUTF8( s );
			} catch (UnsupportedEncodingException e) {
				logger.log( Level.SEVERE, "unable to decode EformData", e );
			}
			xData.setData( u8 );
		}
		return  Pair.newPair( (XEformData) response.getObj(), response.getStatus());
	}
	
	public Map<String,String> getDomainValues() throws Exception {
		ReturnObject response = accessor.getDomainValues();
		manageNonOkResponse(response);
		return (Map<String,String>)response.getObj();
	}
	
	/**
	 * The checks run in this order so a null response or missing status yields a plain Exception
	 * before the status is queried, while a status that is not OK to proceed travels in a
	 * StatusException the caller can inspect.
	 */
	private void manageNonOkResponse(ReturnObject r) throws Exception {
		if (r == null) {
			throw new Exception("Null response");
		}
		if (r.getStatus() == null) {
			throw new Exception("No status response");
		}
		if (!r.getStatus().isOkToProceed()) {
			throw new StatusException(r.getStatus());
		}
	}
	
}

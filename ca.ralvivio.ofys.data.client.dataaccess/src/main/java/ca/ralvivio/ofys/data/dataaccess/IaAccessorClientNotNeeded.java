package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.web.controller.IaController;
import ca.ralvivio.ofys.data.middle.dataobjects.XIaTaskToDoType;
import ca.ralvivio.ofys.data.middle.dataobjects.ia.XIaAudio;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.dashboard.models.IaData;

/**
 * Client-side wrapper that packs arguments into IaData and unwraps the accessor's ReturnObject. A
 * missing result comes back as a sentinel value: id -1 or an empty String. Exceptions thrown by
 * the accessor itself are not caught here and reach the caller.
 */
public class IaAccessorClientNotNeeded extends BaseAccessorClient {

	//use this instance
	private static IaAccessorClientNotNeeded instance;

	/**
	 * Use this method to get an instance of this class with the default connection string.
	 * @return an instance of this class
	 * @throws CannotConnectToServerException if an error occurs
	 */
	public static IaAccessorClientNotNeeded getInstance() throws CannotConnectToServerException {
		IConnectionInfo serverConnectionInfo = Application.get().getGlobalInstances().getConnectionInfo();
		return getInstance(serverConnectionInfo);
	}

	/**
	 * Use this method to get an instance of this class with a specific connection string.
	 * @param serverConnectionInfo
	 * @return an instance of this class
	 * @throws CannotConnectToServerException if an error occurs
	 */
	public static IaAccessorClientNotNeeded getInstance(IConnectionInfo serverConnectionInfo) throws CannotConnectToServerException {
		// One shared instance is kept. It is rebuilt only when none exists or the given connection
		// info is not equal to the one it was built with.
		if (instance == null || (!instance.getConnectionInfo().equals(serverConnectionInfo))) {
			instance = new IaAccessorClientNotNeeded(serverConnectionInfo);
		} else {
			// Reusing the cached instance first requires the connection to be accessible.
			// Otherwise the failure is logged and thrown.
			if (!serverConnectionInfo.isAccessible()) {
				CannotConnectToServerException connectionException = new CannotConnectToServerException(serverConnectionInfo);
				logger.throwing(instance.getClass().getName(), "getInstance", connectionException);
				throw connectionException;
			}
		}

		return instance;
	}

	private IIaAccessor accessor;

	@Override
	protected IIaAccessor getAccessor() {
		return accessor;
	}

	/**
	 * The accessor comes from the application's data accessors, not from connectionInfo, which
	 * only goes to the superclass. Any failure to get it is wrapped, with its cause, in
	 * CannotConnectToServerException.
	 */
	private IaAccessorClientNotNeeded(IConnectionInfo connectionInfo) throws CannotConnectToServerException {
		super(connectionInfo);
		try {
			this.accessor = Application.get().getDataAccessors().getIaAccessor();
		} catch (Exception e) {
			CannotConnectToServerException connectionException = new CannotConnectToServerException(connectionInfo, e);
			logger.throwing(getClass().getName(), "cinit", connectionException);
			throw connectionException;
		}
	}





	/**
	 * Returns an XIaAudio with id -1 when no object comes back, so callers must test the id rather
	 * than null.
	 */
	public XIaAudio sendChunk(byte[] audioData, Integer idAudio, Integer chunkNo, Boolean isFinalChunk) {

		XIaAudio x;

		IaData iaData = new IaData();
		iaData.setAudio(audioData);
		iaData.setIdAudio(idAudio);
		iaData.setChunkNo(chunkNo);
		iaData.setIsFinalChunk(isFinalChunk);

		ReturnObject ret = accessor.sendChunk(iaData);
		//if error, returns an XIaAudio with id=-1
		if (ret != null && ret.getObj() != null) {
			// Assumes the accessor answers sendChunk with an XIaAudio; any other type fails here
			// with ClassCastException.
			x = (XIaAudio) ret.getObj();
		} else {//if null
			x = new XIaAudio();
			x.setId(-1);;
		}

		return x;
	}


	public String dictation(byte[] audioData) {

		String text;

		IaData iaData = new IaData();
		iaData.setAudio(audioData);

		ReturnObject ret = accessor.dictation(iaData);
		//if error, returns an empty String
		if (ret != null && ret.getObj() != null) {
			text = (String) ret.getObj();
		} else {//if null
			text = "";
		}

		return text;
	}

	public String improveDictation(byte[] audioData) {

		String text;

		IaData iaData = new IaData();
		iaData.setAudio(audioData);

		ReturnObject ret = accessor.improveDictation(iaData);
		//if error, returns an empty String
		if (ret != null && ret.getObj() != null) {
			text = (String) ret.getObj();
		} else {//if null
			text = "";
		}

		return text;
	}

	/**
	 * @param data
	 * @return
	 * 		  An empty String is returned if there is no result
	 */
	public String improveText(IaController.Text data) {

		return sendTextToIa(data.text, data.lang, XIaTaskToDoType.improveText.getValue(),
												null, null, null);
	}

	/**
	 * @param data
	 * @param type
	 * @return
	 * 		  An empty String is returned if there is no result
	 */
	public String medNoteFromNote(IaController.Text data, XIaTaskToDoType type) {

		return sendTextToIa(data.text, data.lang, type.getValue(),
												null, null, null);
	}

	/**
	 * @param data
	 * @return
	 * 		  An empty String is returned if there is no result
	 */
	public String generatePatientSummary(IaController.Text data) {

		return sendTextToIa(data.text, data.lang, XIaTaskToDoType.encNotePatientSummary.getValue(),
												null, null, null);
	}


	/**
	 * to call AI to construct a resume of encounter for pros.
	 * 
	 * @param idPat
	 * @param idLink
	 * @param l
	 * @return
	 * 		  An empty String is returned if there is no result
	 */
	public String summaryEnc4Prof(Integer idPat, Integer idLink, String l) {
		
		
		IaData iaData = new IaData();
		// The task is selected by idPat, idLink and the task type; the text field only gets the
		// fixed "_".
		iaData.setText("_");//placeholder text
		iaData.setIdPat(idPat);
		iaData.setIdLink(idLink);
		iaData.setLang(l);
		iaData.setTaskToDo(XIaTaskToDoType.resumeEncounter4Prof.getValue());

		return sendTextToIa(iaData);
	}

	/**
	 * to call AI to construct a resume of encounter for patient.
	 * 
	 * @param idPat
	 * @param idLink
	 * @param l
	 * @return
	 * 		  An empty String is returned if there is no result
	 */
	public String summaryEnc4Pat(Integer idPat, Integer idLink, String l) {
		
		
		IaData iaData = new IaData();
		iaData.setText("_");//placeholder text
		iaData.setIdPat(idPat);
		iaData.setIdLink(idLink);
		iaData.setLang(l);
		iaData.setTaskToDo(XIaTaskToDoType.resumeEncounter4Pat.getValue());

		return sendTextToIa(iaData);
	}

	/**
	 * to call AI to construct patient info and encounter info for a form.
	 * 
	 * @param idPat
	 * @param idLink
	 * @param l
	 * @return
	 * 		  An empty String is returned if there is no result
	 */
	public String encInfoClin4Form(Integer idPat, Integer idLink, String l) {
		
		
		IaData iaData = new IaData();
		iaData.setText("_");//placeholder text
		iaData.setIdPat(idPat);
		iaData.setIdLink(idLink);
		iaData.setLang(l);
		iaData.setTaskToDo(XIaTaskToDoType.encInfoClin4Form.getValue());

		return sendTextToIa(iaData);
	}

	/**
	 * calls AI to summarize the file; the id is sent as text and as patient id.
	 * 
	 * @param data
	 * @return
	 * 		  An empty String is returned if there is no result
	 */

	public String resumeFile(IaController.IdData data) {

		// data.id is sent both as text and as patient id. It must be decimal integer text, or
		// Integer.valueOf throws NumberFormatException before any call.
		return sendTextToIa(data.id, data.lang, XIaTaskToDoType.resumeFile.getValue(), Integer.valueOf(data.id), null, null);
	}

	/**
	 * call AI to get the previous encounter summaries
	 * 
	 * @param data
	 * @return
	 * 		  An empty String is returned if there is no result
	 */
	public String getLastEnc3y(IaController.IdData data) {
		
		return sendTextToIa(data.id, data.lang, XIaTaskToDoType.getPreviousResumeEncounters.getValue(),
																	Integer.valueOf(data.id), null, null);
	}

	/**
	 * call AI to summarize the previous encounters
	 * 
	 * @param data
	 * @return
	 * 		  An empty String is returned if there is no result
	 */
	public String lastEnc3y(IaController.IdData data) {
		return sendTextToIa(data.id, data.lang, XIaTaskToDoType.doResumeEncounters.getValue(),
															Integer.valueOf(data.id), null, null);
	}


	/**
	 * call AI to translate text to French
	 * 
	 * @param text
	 * @return
	 * 		  An empty String is returned if there is no result
	 */
	public String toFrench(String text) {

		// lang carries the target language code for the translation.
		return sendTextToIa(text, "fr", XIaTaskToDoType.toFrench.getValue(), null, null, null);
	}
	/**
	 * call AI to translate text to English
	 * 
	 * @param text
	 * @return
	 * 		  An empty String is returned if there is no result
	 */
	public String toEnglish(String text) {

		return sendTextToIa(text, "en", XIaTaskToDoType.toEnglish.getValue(), null, null, null);
	}



	//call Ia Web Service with a prepared IaData, extract the result and return it
	private String sendTextToIa(IaData iaData) {

		String rep;

		ReturnObject ret = accessor.iaWorkText(iaData);
		//if error, returns an empty String
		if (ret != null && ret.getObj() != null) {
			rep = (String) ret.getObj();
		} else {//if null
			rep = "";
		}

		return rep;

	}

	//call Ia Web Service, extract the result and return it
	//return empty String if something goes bad
	private String sendTextToIa(String text, String lang, Integer taskToDo, Integer idPatient, Integer idLink, Integer idLingType) {

		String rep;

		IaData iaData = new IaData();
		iaData.setText(text);
		iaData.setTaskToDo(taskToDo);
		iaData.setIdPat(idPatient);
		iaData.setLang(lang);
		iaData.setIdLink(idLink);
		iaData.setIdLinkType(idLingType);

		ReturnObject ret = accessor.iaWorkText(iaData);
		//if error, returns an empty String
		if (ret != null && ret.getObj() != null) {
			rep = (String) ret.getObj();
		} else {//if null
			rep = "";
		}

		return rep;
	}


}

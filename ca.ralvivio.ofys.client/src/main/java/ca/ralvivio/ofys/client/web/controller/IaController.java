/*
 * Exposes the dashboard's assistant features as web routes, each delegating to one
 * IaSyncAccessorClient held by the controller. getRoutes maps each sub-path to a private handler.
 * A handler reads its inputs from the post body (deserialized into one of the nested payload
 * classes), from query parameters or from an uploaded part. It then makes one accessor call and
 * wraps the result as a JSON action result. Every handler catches any Exception, logs it at SEVERE
 * and returns an error result carrying the exception message, so such failures do not reach the
 * router.
 */
package ca.ralvivio.ofys.client.web.controller;

import ca.ralvivio.ofys.client.web.core.ActionResult;
import ca.ralvivio.ofys.client.web.core.IServerRequest;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunctions;
import ca.ralvivio.ofys.data.middle.dataobjects.XIaTaskToDoType;
import ca.ralvivio.ofys.data.middle.dataobjects.ia.XIaAudio;
import ca.ralvivio.ofys.data.middle.dataobjects.ia.XIaGeneratedNote;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.dashboard.accessor.IaSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.models.IaData;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IaController extends AbstractWebController {
	private static final Logger logger = Logger.getLogger(IaController.class.getName());
	/**
	 * One accessor instance is created with the controller and shared by every handler, so all
	 * routes of this controller go through the same client object.
	 */
	private IaSyncAccessorClient iaAccessor = new IaSyncAccessorClient();
	
	@Override
	public RouterFunction<?> getRoutes() {
		// The leading "/dashboard/ia/ws" string is passed together with every sub-route. Each
		// routeAction lambda forwards the request to the handler of the same name, except that
		// /summaryFile4Prof calls resumeFile on the accessor. Adding a feature means adding both a
		// handler method and an entry here.
		return RouterFunctions.routes(
				"/dashboard/ia/ws",
			    RouterFunctions.routeAction("/sendChunk",                	      req -> sendChunk(req)),
			    RouterFunctions.routeAction("/dictation",                	      req -> dictation(req)),
			    RouterFunctions.routeAction("/improveDictation",                  req -> improveDictation(req)),
			    RouterFunctions.routeAction("/listGeneratedNote",          req -> listGeneratedNote(req)),
			    RouterFunctions.routeAction("/generateNewNote",            req -> generateNewNote(req)),
			    RouterFunctions.routeAction("/interviewDictation",         req -> interviewDictation(req)),
			    RouterFunctions.routeAction("/generatedNoteEval",          req -> generatedNoteEval(req)),
			    RouterFunctions.routeAction("/summaryEnc4Prof",            req -> summaryEnc4Prof(req)),
			    RouterFunctions.routeAction("/summaryEnc4Pat",             req -> summaryEnc4Pat(req)),
			    RouterFunctions.routeAction("/encInfoClin4Form",           req -> encInfoClin4Form(req)),
			    RouterFunctions.routeAction("/generatePatientSummary",     req -> generatePatientSummary(req)),
			    RouterFunctions.routeAction("/improveText",                      req -> improveText(req)),
			    RouterFunctions.routeAction("/medNoteFromNote",            req -> medNoteFromNote(req)),
			    RouterFunctions.routeAction("/noteInfoClin4Form",          req -> noteInfoClin4Form(req)),
			    RouterFunctions.routeAction("/summaryFile4Prof",           req -> summaryFile4Prof(req)),
			    RouterFunctions.routeAction("/getLastEnc3y",               req -> getLastEnc3y(req)),
			    RouterFunctions.routeAction("/lastEnc3y",                  req -> lastEnc3y(req)),
			    RouterFunctions.routeAction("/framingham",                 req -> framingham(req)),

			    RouterFunctions.routeAction("/dxDiffAnalyseCritique",      req -> dxDiffAnalyseCritique(req)),
			    RouterFunctions.routeAction("/askQuestion",                req -> askQuestion(req)),
			    RouterFunctions.routeAction("/summaryOfDoc4Prof",          req -> summaryOfDoc4Prof(req)),

			    RouterFunctions.routeAction("/summaryOfDoc4Pat",           req -> summaryOfDoc4Pat(req)),
			    RouterFunctions.routeAction("/summaryOfLab4Prof",          req -> summaryOfLab4Prof(req)),
			    RouterFunctions.routeAction("/summaryOfLab4Pat",           req -> summaryOfLab4Pat(req)),
			    RouterFunctions.routeAction("/toFrench",                   req -> toFrench(req)),
			    RouterFunctions.routeAction("/toEnglish",                  req -> toEnglish(req)))
		;
	}
	/**
	 * Receives one piece of an audio upload. The raw bytes come from the "audio" part, and the
	 * audio id, chunk number, final-chunk flag and "langue" come from query parameters. All of
	 * these are passed to the accessor unchanged, and the returned XIaAudio is sent back as JSON.
	 */
	private ActionResult sendChunk(IServerRequest req) {
        try {
        	byte[] audioData = req.getPart("audio");
            Integer idAudio = req.getQueryParam("idAudio", Integer.class);
            Integer chunkNo = req.getQueryParam("chunkNo", Integer.class);
            Boolean isFinalChunk = req.getQueryParam("isFinalChunk", Boolean.class);
            String lang = req.getQueryParam("langue", String.class);
            XIaAudio x = iaAccessor.sendChunk(audioData, idAudio, chunkNo, isFinalChunk, lang);
            return ServerResponses.toJsonActionResult(x) ;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error processing audio data", e);
            return ServerResponses.ERROR(e.getMessage());
        }
	}
	private ActionResult dictation(IServerRequest req) {
        try {
        	Text data = req.getPostBody(Text.class);
            XIaGeneratedNote x = iaAccessor.dictation(data);
            return ServerResponses.toJsonActionResult(x) ;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error processing audio data", e);
            return ServerResponses.ERROR(e.getMessage());
        }
	}

	private ActionResult improveDictation(IServerRequest req) {
        try {
        	Text data = req.getPostBody(Text.class);
            XIaGeneratedNote x = iaAccessor.improveDictation(data);
            return ServerResponses.toJsonActionResult(x) ;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error processing audio data", e);
            return ServerResponses.ERROR(e.getMessage());
        }
	}

	/**
	 * The request is not read at all. The list depends only on the accessor, and an empty list is
	 * serialized as it is.
	 */
	private ActionResult listGeneratedNote(IServerRequest req) {
        try {
            List<XIaGeneratedNote> lst = iaAccessor.listGeneratedNote();
            return ServerResponses.toJsonActionResult(lst) ;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error processing audio data", e);
            return ServerResponses.ERROR(e.getMessage());
        }
	}

	private ActionResult generateNewNote(IServerRequest req) {
        try {
        	Text data = req.getPostBody(Text.class);
            XIaGeneratedNote x = iaAccessor.generateNewNote(data);
            return ServerResponses.toJsonActionResult(x) ;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error processing audio data", e);
            return ServerResponses.ERROR(e.getMessage());
        }
	}

	/**
	 * Builds an IaData from mixed sources: noteType, sexPat and idPatient come from query
	 * parameters, while the audio id comes from the body's idAudio. noteType is stored as the task
	 * to do. If the body deserializes to null, the dereference of data.idAudio throws and ends in
	 * the catch block's error result.
	 */
	private ActionResult interviewDictation(IServerRequest req) {
        try {
        	Text data = req.getPostBody(Text.class);
        	Integer noteType = req.getQueryParam("noteType", Integer.class);
        	String sexPat = req.getQueryParam("sexPat", String.class);
        	Integer idPat = req.getQueryParam("idPatient", Integer.class);
        	IaData iad = new IaData();
        	iad.setTaskToDo(noteType);
        	iad.setSexPat(sexPat);
        	iad.setIdPat(idPat);
        	iad.setIdAudio(data.idAudio);
            XIaGeneratedNote x = iaAccessor.interviewDictation(iad);
            return ServerResponses.toJsonActionResult(x) ;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error processing audio data", e);
            return ServerResponses.ERROR(e.getMessage());
        }
	}

	/**
	 * Only the status of the accessor's ReturnObject is returned to the client. Any other content
	 * of that object is dropped here.
	 */
	private ActionResult generatedNoteEval(IServerRequest req) {
        try {
            EvalGeneratedNote data = req.getPostBody(EvalGeneratedNote.class);
            ReturnObject x = iaAccessor.generatedNoteEval(data);
            return ServerResponses.toJsonActionResult(x.getStatus()) ;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error processing audio data", e);
            return ServerResponses.ERROR(e.getMessage());
        }
	}

	private ActionResult generatePatientSummary(IServerRequest req) {
    	try {
    		Text data = req.getPostBody(Text.class);
    		String text = iaAccessor.generatePatientSummary(data);
    		return ServerResponses.toJsonActionResult(text);
    	} catch (Exception e) {
    		logger.log(Level.SEVERE, "Error processing request", e);
    		return ServerResponses.ERROR(e.getMessage());
    	}
  	}

	/**
	 * The task type is derived from the body's noteType through XIaTaskToDoType.from, so the
	 * client picks which kind of note is produced. Compare noteInfoClin4Form, which calls the same
	 * accessor method with a fixed type.
	 */
	private ActionResult medNoteFromNote(IServerRequest req) {
        try {
    		Text data = req.getPostBody(Text.class);
    		XIaTaskToDoType toDo = XIaTaskToDoType.from(data.noteType);
    		String text = iaAccessor.medNoteFromNote(data, toDo);
    		return ServerResponses.toJsonActionResult(text);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error processing audio data", e);
            return ServerResponses.ERROR(e.getMessage());
        }
	}

	/**
	 * Reuses medNoteFromNote with the task fixed to noteInfoClin4Form, so any noteType in the body
	 * is not used to choose the task.
	 */
	private ActionResult noteInfoClin4Form(IServerRequest req) {
        try {
    		Text data = req.getPostBody(Text.class);
    		String text = iaAccessor.medNoteFromNote(data, XIaTaskToDoType.noteInfoClin4Form);
    		return ServerResponses.toJsonActionResult(text);
    	} catch (Exception e) {
    		logger.log(Level.SEVERE, "Error processing request", e);
    		return ServerResponses.ERROR(e.getMessage());
    	}
	}

	/**
	 * Takes an IdData body, whose id is a String rather than an Integer, and calls the accessor's
	 * resumeFile.
	 */
	private ActionResult summaryFile4Prof(IServerRequest req) {
        try {
    		IdData data = req.getPostBody(IdData.class);
    		String text = iaAccessor.resumeFile(data);
    		return ServerResponses.toJsonActionResult(text);
    	} catch (Exception e) {
    		logger.log(Level.SEVERE, "Error processing request", e);
    		return ServerResponses.ERROR(e.getMessage());
    	}
	}

	/**
	 * getLastEnc3y and lastEnc3y take the same IdEnc body but call two different accessor methods.
	 * Their routes are therefore not interchangeable.
	 */
	private ActionResult getLastEnc3y(IServerRequest req) {
        try {
    		IdEnc data = req.getPostBody(IdEnc.class);
    		String text = iaAccessor.getLastEnc3y(data);
    		return ServerResponses.toJsonActionResult(text);
    	} catch (Exception e) {
    		logger.log(Level.SEVERE, "Error processing request", e);
    		return ServerResponses.ERROR(e.getMessage());
    	}
	}

	private ActionResult lastEnc3y(IServerRequest req) {
        try {
    		IdEnc data = req.getPostBody(IdEnc.class);
    		String text = iaAccessor.lastEnc3y(data);
    		return ServerResponses.toJsonActionResult(text);
    	} catch (Exception e) {
    		logger.log(Level.SEVERE, "Error processing request", e);
    		return ServerResponses.ERROR(e.getMessage());
    	}
	}

	private ActionResult framingham(IServerRequest req) {
        try {
    		IdEnc data = req.getPostBody(IdEnc.class);
    		// idLink is overwritten with 0 before the call, so whatever link id the client sent is
    		// never seen by the accessor for this route.
    		data.idLink = 0;
    		String text = iaAccessor.framingham(data);
    		return ServerResponses.toJsonActionResult(text);
    	} catch (Exception e) {
    		logger.log(Level.SEVERE, "Error processing request", e);
    		return ServerResponses.ERROR(e.getMessage());
    	}
	}
	
	private ActionResult dxDiffAnalyseCritique(IServerRequest req) {
        try {
    		IdEnc data = req.getPostBody(IdEnc.class);
    		String text = iaAccessor.dxDiffAnalyseCritique(data);
    		return ServerResponses.toJsonActionResult(text);
    	} catch (Exception e) {
    		logger.log(Level.SEVERE, "Error processing request", e);
    		return ServerResponses.ERROR(e.getMessage());
    	}
	}

	private ActionResult askQuestion(IServerRequest req) {
        try {
    		Text data = req.getPostBody(Text.class);
    		String text = iaAccessor.askQuestion(data);
    		return ServerResponses.toJsonActionResult(text);
    	} catch (Exception e) {
    		logger.log(Level.SEVERE, "Error processing request", e);
    		return ServerResponses.ERROR(e.getMessage());
    	}
	}

	private ActionResult summaryOfDoc4Prof(IServerRequest req) {
        try {
    		IdDoc data = req.getPostBody(IdDoc.class);
    		String text = iaAccessor.summaryOfDoc4Prof(data);
    		return ServerResponses.toJsonActionResult(text);
    	} catch (Exception e) {
    		logger.log(Level.SEVERE, "Error processing request", e);
    		return ServerResponses.ERROR(e.getMessage());
    	}
	}

	private ActionResult summaryOfDoc4Pat(IServerRequest req) {
	    try {
    		IdDoc data = req.getPostBody(IdDoc.class);
    		String text = iaAccessor.summaryOfDoc4Pat(data);
    		return ServerResponses.toJsonActionResult(text);
    	} catch (Exception e) {
    		logger.log(Level.SEVERE, "Error processing request", e);
    		return ServerResponses.ERROR(e.getMessage());
    	}
	}

	
	/**
	 * Reads an IdDoc body, while summaryOfLab4Pat below reads a Text body. The client must send
	 * the shape that matches the route.
	 */
	private ActionResult summaryOfLab4Prof(IServerRequest req) {
         try {
    		IdDoc data = req.getPostBody(IdDoc.class);
    		String text = iaAccessor.summaryOfLab4Prof(data);
    		return ServerResponses.toJsonActionResult(text);
    	} catch (Exception e) {
    		logger.log(Level.SEVERE, "Error processing request", e);
    		return ServerResponses.ERROR(e.getMessage());
    	}
	}

	private ActionResult summaryOfLab4Pat(IServerRequest req) {
         try {
    		Text data = req.getPostBody(Text.class);
    		String text = iaAccessor.summaryOfLab4Pat(data);
    		return ServerResponses.toJsonActionResult(text);
    	} catch (Exception e) {
    		logger.log(Level.SEVERE, "Error processing request", e);
    		return ServerResponses.ERROR(e.getMessage());
    	}
	}
	
	/**
	 * Unlike most handlers, this one and the two below pass the IdEnc fields (patient, link,
	 * language, sex) as separate arguments rather than passing the object.
	 */
	private ActionResult summaryEnc4Pat(IServerRequest req) {
        try {
    		IdEnc data = req.getPostBody(IdEnc.class);
    		String text = iaAccessor.summaryEnc4Pat(data.idPatient, data.idLink, data.lang, data.sexPat);
    		return ServerResponses.toJsonActionResult(text);
    	} catch (Exception e) {
    		logger.log(Level.SEVERE, "Error processing request", e);
    		return ServerResponses.ERROR(e.getMessage());
    	}
  	}

	private ActionResult encInfoClin4Form(IServerRequest req) {
        try {
    		IdEnc data = req.getPostBody(IdEnc.class);
    		String text = iaAccessor.encInfoClin4Form(data.idPatient, data.idLink, data.lang, data.sexPat);
    		return ServerResponses.toJsonActionResult(text);
    	} catch (Exception e) {
    		logger.log(Level.SEVERE, "Error processing request", e);
    		return ServerResponses.ERROR(e.getMessage());
    	}
	}

	private ActionResult summaryEnc4Prof(IServerRequest req) {
        try {
    		IdEnc data = req.getPostBody(IdEnc.class);
    		String text = iaAccessor.summaryEnc4Prof(data.idPatient, data.idLink, data.lang, data.sexPat);
    		return ServerResponses.toJsonActionResult(text);
    	} catch (Exception e) {
    		logger.log(Level.SEVERE, "Error processing request", e);
    		return ServerResponses.ERROR(e.getMessage());
    	}
	}
	/**
	 * Only the body's text field is passed, so the other Text fields are ignored for translation.
	 * toEnglish below follows the same rule.
	 */
	private ActionResult toFrench(IServerRequest req) {
        try {
    		Text data = req.getPostBody(Text.class);
    		String text = iaAccessor.toFrench(data.text);
    		return ServerResponses.toJsonActionResult(text);
    	} catch (Exception e) {
    		logger.log(Level.SEVERE, "Error processing request", e);
    		return ServerResponses.ERROR(e.getMessage());
    	}
	}
	private ActionResult toEnglish(IServerRequest req) {
        try {
    		Text data = req.getPostBody(Text.class);
    		String text = iaAccessor.toEnglish(data.text);
    		return ServerResponses.toJsonActionResult(text);
    	} catch (Exception e) {
    		logger.log(Level.SEVERE, "Error processing request", e);
    		return ServerResponses.ERROR(e.getMessage());
    	}
  	}
	private ActionResult improveText(IServerRequest req) {
    	try {
			Text data = req.getPostBody(Text.class);
			String text = iaAccessor.improveText(data);
			return ServerResponses.toJsonActionResult(text);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error processing request", e);
			return ServerResponses.ERROR(e.getMessage());
		}
  	}
	/**
	 * Shared post-body shape for many routes. Each handler reads only the subset it needs, for
	 * example toFrench uses only text and interviewDictation only idAudio. Boxed Integer fields
	 * can hold null when a value is absent.
	 */
	public static class Text {
		public Integer idAudio;
		public String prompt;
		public String textSoumis;
		public String text;
		public Integer submittedType;
		public Integer noteType;
		public String lang;
		public String sexPat;
		public Integer idPatient;
	}
	/**
	 * Body for resumeFile: a string id plus language and patient sex.
	 */
	public static class IdData {
		public String id;
		public String lang;
		public String sexPat;
	}
	/**
	 * Evaluation body for generatedNoteEval. Field names keep their snake_case form, so the
	 * incoming data must use these exact names.
	 */
	public static class EvalGeneratedNote {
	    public Integer id_log;
	    public Integer overall_quality;
	    public Integer response_eval;
	    public String comment;
	}
	
	/**
	 * Identifies a patient and a linked record, plus language and sex. Several handlers use it,
	 * and framingham resets idLink to 0.
	 */
	public static class IdEnc {
		public Integer idPatient;
		public Integer idLink;
		public String lang;
		public String sexPat;
	}
	
	/**
	 * Has the same fields as IdEnc but is a separate type, used by the document and lab summary
	 * routes.
	 */
	public static class IdDoc {
		public Integer idPatient;
		public Integer idLink;
		public String lang;
		public String sexPat;
	}
}

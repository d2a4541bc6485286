/*
 * Client-side proxy for the server's IA endpoints. Each method copies fields from its argument
 * into a string-keyed HashMap and posts it through a session-bound WebBuilder to getPath() plus an
 * operation suffix. The server's reply comes back decoded as a ReturnObject. Most optional values
 * are added only when non-null, so the server sees them as missing keys rather than null values,
 * while a few keys per call are put unconditionally. The class keeps no state of its own between
 * calls, so the calls can be made in any order.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.client.web.controller.IaController;
import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.IIaAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.dashboard.models.IaData;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class IaAccessor extends BaseAccessor implements IIaAccessor {
	/**
	 * Base path shared by every operation here, rebuilt from the inherited contextRoot on each
	 * call; with contextRoot "app", resumeFile posts to /app/jaxrs/IaAccessor/resumeFile.
	 */
	private static String getPath () {
		return "/" + contextRoot + "/jaxrs/IaAccessor";
	}

	public IaAccessor (RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
		super (restfulClient, connectionInfoProvider, sessionProvider);
	}

	/**
	 * Sends the IaData text under the key prompt and, when set, sexPat. prompt is put even when
	 * getText() returns null, and a null argument throws NullPointerException on that first
	 * getter, before any request is built.
	 */
	@Override
	public ReturnObject resumeEncounter4Prof (IaData text){
		WebBuilder wb = this.buildWebBuilderWithSession (getSecureURI (getPath () + "/resumeEncounter4Prof"), "application/octet-stream", "application/json");
		Map <String, Object> post = new HashMap <> ();
		post.put ("prompt", text.getText ());
		if (text.getSexPat () != null) {
			post.put ("sexPat", text.getSexPat ());
		}
		ReturnObject response = wb.post (ReturnObject.class, post);
		return response;
	}

	/**
	 * Builds the same body as resumeEncounter4Prof and differs only in the endpoint suffix.
	 */
	@Override
	public ReturnObject resumeEncounter4Pat (IaData text){
		WebBuilder wb = this.buildWebBuilderWithSession (getSecureURI (getPath () + "/resumeEncounter4Pat"), "application/octet-stream", "application/json");
		Map <String, Object> post = new HashMap <> ();
		post.put ("prompt", text.getText ());
		if (text.getSexPat () != null) {
			post.put ("sexPat", text.getSexPat ());
		}
		ReturnObject response = wb.post (ReturnObject.class, post);
		return response;
	}

	/**
	 * Same body as the two resumeEncounter calls again, posted to resumeFile.
	 */
	@Override
	public ReturnObject resumeFile (IaData text){
		WebBuilder wb = this.buildWebBuilderWithSession (getSecureURI (getPath () + "/resumeFile"), "application/octet-stream", "application/json");
		Map <String, Object> post = new HashMap <> ();
		post.put ("prompt", text.getText ());
		if (text.getSexPat () != null) {
			post.put ("sexPat", text.getSexPat ());
		}
		ReturnObject response = wb.post (ReturnObject.class, post);
		return response;
	}

	/**
	 * Unlike the other IA calls, this one accepts a null argument. The guard below leaves the map
	 * empty, and an empty body is still posted.
	 */
	@Override
	public ReturnObject dictation (IaData audio){
		WebBuilder wb = this.buildWebBuilderWithSession (getSecureURI (getPath () + "/dictation"), "application/octet-stream", "application/json");
		Map <String, Object> post = new HashMap <> ();
		if (audio != null) {
			if (audio.getIdAudio () != null) {
				post.put ("idAudio", audio.getIdAudio ());
			}
			if (audio.getIdAudio () != null) {
				post.put ("chunkNo", audio.getChunkNo ());
			}
			if (audio.getSexPat () != null) {
				post.put ("sexPat", audio.getSexPat ());
			}
			if (audio.getIdPat () != null) {
				post.put ("idPat", audio.getIdPat ());
			}
			if (audio.getIdProf () != null) {
				post.put ("idProf", audio.getIdProf ());
			}
		}
		ReturnObject response = wb.post (ReturnObject.class, post);
		return response;
	}

	/**
	 * Uploads one piece of recorded audio by Base64-encoding its raw bytes into audioDataB64; for
	 * example the three bytes 1, 2, 3 become the four characters "AQID", so each chunk grows by
	 * about a third in the body. A null byte array makes encodeToString throw NullPointerException
	 * before any request is sent.
	 */
	@Override
	public ReturnObject sendChunk (IaData audio){
		WebBuilder wb = this.buildWebBuilderWithSession (getSecureURI (getPath () + "/sendChunk"), "application/octet-stream", "application/json");
		Map <String, Object> post = new HashMap <> ();
		post.put ("audioDataB64", Base64.getEncoder ().encodeToString (audio.getAudio()));
		if (audio.getIdAudio () != null) {
			post.put ("idAudio", audio.getIdAudio ());
		}
		// chunkNo and isFinalChunk are put on every call, unlike idAudio and lang, which are added
		// only when set.
		post.put ("chunkNo", audio.getChunkNo ());
		post.put ("isFinalChunk", audio.getIsFinalChunk ());
		if (audio.getLang () != null) {
			post.put ("lang", audio.getLang ());
		}
		ReturnObject response = wb.post (ReturnObject.class, post);
		return response;
	}

	/**
	 * idAudio is put unconditionally, even when null; sexPat travels only when set.
	 */
	@Override
	public ReturnObject improveDictation (IaData audio){
		WebBuilder wb = this.buildWebBuilderWithSession (getSecureURI (getPath () + "/improveDictation"), "application/octet-stream", "application/json");
		Map <String, Object> post = new HashMap <> ();
		post.put ("idAudio", audio.getIdAudio ());
		if (audio.getSexPat () != null) {
			post.put ("sexPat", audio.getSexPat ());
		}
		ReturnObject response = wb.post (ReturnObject.class, post);
		return response;
	}

	/**
	 * Reads the public fields of IaController.Text directly, and each of the five is sent only
	 * when non-null, so a Text with every field null posts an empty map.
	 */
	@Override
	public ReturnObject generateNewNote (IaController.Text data){
		WebBuilder wb = this.buildWebBuilderWithSession (getSecureURI (getPath () + "/generateNewNote"), "application/octet-stream", "application/json");
		Map <String, Object> post = new HashMap <> ();
		if (data.submittedType != null) {
			post.put ("submittedType", data.submittedType);
		}
		if (data.prompt != null) {
			post.put ("prompt", data.prompt);
		}
		if (data.text != null) {
			post.put ("text", data.text);
		}
		if (data.textSoumis != null) {
			post.put ("textSoumis", data.textSoumis);
		}
		if (data.noteType != null) {
			post.put ("noteType", data.noteType);
		}
		ReturnObject response = wb.post (ReturnObject.class, post);
		return response;
	}

	/**
	 * Takes no arguments and posts an empty map, so nothing but the endpoint and the builder's
	 * settings set this request apart.
	 */
	@Override
	public ReturnObject listGeneratedNote (){
		WebBuilder wb = this.buildWebBuilderWithSession (getSecureURI (getPath () + "/listGeneratedNote"), "application/octet-stream", "application/json");
		Map <String, Object> post = new HashMap <> ();
		ReturnObject response = wb.post (ReturnObject.class, post);
		return response;
	}

	/**
	 * idAudio is always put, while sexPat, taskToDo, lang and idPat follow only when non-null.
	 */
	@Override
	public ReturnObject interviewDictation (IaData iaData){
		WebBuilder wb = this.buildWebBuilderWithSession (getSecureURI (getPath () + "/interviewDictation"), "application/octet-stream", "application/json");
		Map <String, Object> post = new HashMap <> ();
		post.put ("idAudio", iaData.getIdAudio ());
		if (iaData.getSexPat () != null) {
			post.put ("sexPat", iaData.getSexPat ());
		}
		if (iaData.getTaskToDo () != null) {
			post.put ("taskToDo", iaData.getTaskToDo ());
		}
		if (iaData.getLang () != null) {
			post.put ("lang", iaData.getLang ());
		}
		if (iaData.getIdPat () != null) {
			post.put ("idPat", iaData.getIdPat ());
		}
		ReturnObject response = wb.post (ReturnObject.class, post);
		return response;
	}

	/**
	 * taskToDo is the one key sent unconditionally. The IaData text goes under the key prompt, as
	 * in the resume calls, and six optional identifiers and settings are added only when non-null.
	 */
	@Override
	public ReturnObject iaWorkText (IaData iaData){
		WebBuilder wb = this.buildWebBuilderWithSession (getSecureURI (getPath () + "/iaWorkText"), "application/octet-stream", "application/json");
		Map <String, Object> post = new HashMap <> ();
		post.put ("taskToDo", iaData.getTaskToDo ());
		if (iaData.getText () != null) {
			post.put ("prompt", iaData.getText ());
		}
		if (iaData.getIdPat () != null) {
			post.put ("idPat", iaData.getIdPat ());
		}
		if (iaData.getIdLink () != null) {
			post.put ("idLink", iaData.getIdLink ());
		}
		if (iaData.getIdLinkType () != null) {
			post.put ("idLinkType", iaData.getIdLinkType ());
		}
		if (iaData.getIdProf () != null) {
			post.put ("idProf", iaData.getIdProf ());
		}
		if (iaData.getLang () != null) {
			post.put ("lang", iaData.getLang ());
		}
		if (iaData.getSexPat () != null) {
			post.put ("sexPat", iaData.getSexPat ());
		}
		ReturnObject response = wb.post (ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject getGeneratedNote (Integer id){
		return null;
	}

	/**
	 * Maps the snake_case fields of EvalGeneratedNote to camelCase keys; for example id_log
	 * becomes idLog and overall_quality becomes overallQuality. idLog is always sent, and the
	 * other three only when non-null.
	 */
	@Override
	public ReturnObject generatedNoteEval (IaController.EvalGeneratedNote eval){
		WebBuilder wb = this.buildWebBuilderWithSession (getSecureURI (getPath () + "/generatedNoteEval"), "application/octet-stream", "application/json");
		Map <String, Object> post = new HashMap <> ();
		post.put ("idLog", eval.id_log);
		if (eval.overall_quality != null) {
			post.put ("overallQuality", eval.overall_quality);
		}
		if (eval.response_eval != null) {
			post.put ("responseEval", eval.response_eval);
		}
		if (eval.comment != null) {
			post.put ("comment", eval.comment);
		}
		ReturnObject response = wb.post (ReturnObject.class, post);
		return response;
	}

}

/*
 * Declares calls that mostly take one IaData and each return ReturnObject; note listing and fetch,
 * evaluation and new-note calls take other arguments.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.client.web.controller.IaController;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.dashboard.models.IaData;

public interface IIaAccessor {

	ReturnObject dictation(IaData data);
	
	ReturnObject sendChunk(IaData data);
	
	ReturnObject listGeneratedNote();
	
	ReturnObject getGeneratedNote(Integer id);
	
	ReturnObject improveDictation(IaData data);
	
	ReturnObject interviewDictation(IaData data);
	
	/**
	 * The parameter types are nested in IaController, so this interface depends on the web
	 * controller package.
	 */
	ReturnObject generatedNoteEval(IaController.EvalGeneratedNote data);
	
	ReturnObject resumeFile(IaData data);
	
	ReturnObject resumeEncounter4Prof(IaData data);
	
	ReturnObject resumeEncounter4Pat(IaData data);
	
	ReturnObject iaWorkText(IaData data);
	
	ReturnObject generateNewNote(IaController.Text text);
	
}

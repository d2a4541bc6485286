/*
 * Turns dashboard AI requests into IaData objects and sends them through the AI accessor obtained
 * from the running Application. The requests include chunked audio upload, dictation, note
 * generation, summaries, translations and clinical calculations. Most text tasks go through one of
 * the two private sendTextToIa overloads, which call iaWorkText and return the final note of the
 * resulting XIaGeneratedNote. When the accessor returns null or an empty payload, the audio and
 * dictation methods build an XIaAudio with id -1 or an XIaGeneratedNote from null, so they do not
 * return null. listGeneratedNote, generateNewNote and generatedNoteEval pass results through
 * without that check.
 */
package ca.ralvivio.ofys.ui.dashboard.accessor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.web.controller.IaController;
import ca.ralvivio.ofys.data.dataaccess.IIaAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XIaTaskToDoType;
import ca.ralvivio.ofys.data.middle.dataobjects.ia.XIaAudio;
import ca.ralvivio.ofys.data.middle.dataobjects.ia.XIaGeneratedNote;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.dashboard.models.IaData;

import java.util.List;

public class IaSyncAccessorClient extends AbstractDashboardAccessorClient {
    private IIaAccessor accessor = Application.get().getDataAccessors().getIaAccessor();


    /**
     * Packs one audio chunk with its audio id, sequence number, final-chunk flag and language into
     * an IaData and returns the accessor's XIaAudio for it.
     */
    public XIaAudio sendChunk(byte[] audioData, Integer idAudio, Integer chunkNo, Boolean isFinalChunk, String langue)
    {   IaData iaData = new IaData();
        iaData.setAudio(audioData);
        iaData.setIdAudio(idAudio);
        iaData.setChunkNo(chunkNo);
        iaData.setIsFinalChunk(isFinalChunk);
        iaData.setLang(langue);
        XIaAudio x;
        var ret= accessor.sendChunk(iaData);
        if (ret != null && ret.getObj() != null)
            x = (XIaAudio)ret.getObj();
        else
        {
            // id -1 marks a failed upload
            x = new XIaAudio();
            x.setId(-1);
        }
        return x;
    }

    /**
     * A null data or null idAudio leaves the IaData without an audio id, and the request is still
     * sent.
     */
    public XIaGeneratedNote dictation(IaController.Text data) {
        IaData iaData = new IaData();
        if (data != null && data.idAudio != null)
            iaData.setIdAudio(data.idAudio);
        XIaGeneratedNote x;
        var ret = accessor.dictation(iaData);

        if (ret != null && ret.getObj() != null)
            x = (XIaGeneratedNote)ret.getObj();
        else
            x = new XIaGeneratedNote(null);
        return x;
    }

    /**
     * Reads data.idAudio directly, so data must not be null here, unlike in dictation.
     */
    public XIaGeneratedNote improveDictation(IaController.Text data)
    {

        IaData iaData = new IaData();
        iaData.setIdAudio(data.idAudio);
        XIaGeneratedNote x;
        var ret =    accessor.improveDictation(iaData);
        if (ret != null && ret.getObj() != null)
            x = (XIaGeneratedNote)ret.getObj();
        else
            x = new XIaGeneratedNote(null);
        return x;
    }

    /**
     * Casts the payload with no null check on the response, so a null response raises
     * NullPointerException.
     */
    public List<XIaGeneratedNote> listGeneratedNote()
    {
        var ret =  accessor.listGeneratedNote();
        return (List<XIaGeneratedNote>)ret.getObj();
    }

    /**
     * Passes the controller's Text object itself rather than an IaData, and casts the payload
     * unchecked, as listGeneratedNote does.
     */
    public XIaGeneratedNote generateNewNote(IaController.Text data)
    {
         var ret  = accessor.generateNewNote( data);
         return  (XIaGeneratedNote)ret.getObj();
    }

    /**
     * Takes an IaData built by the caller and sends it unchanged.
     */
    public XIaGeneratedNote interviewDictation(IaData iad)
    {
        XIaGeneratedNote x;
      var ret = accessor.interviewDictation(iad);
        if (ret != null && ret.getObj() != null)
            x = (XIaGeneratedNote)ret.getObj();
        else
            x = new XIaGeneratedNote(null);
        return x;
    }

    public String improveText(IaController.Text data)
    {
        return sendTextToIa(data.text, data.lang,  XIaTaskToDoType.improveText.getValue(), null  , null , data.sexPat);
    }

    public String medNoteFromNote(IaController.Text data, XIaTaskToDoType task)
    {
        return sendTextToIa(data.text, data.lang, task.getValue(),   null, null , data.sexPat );
    }

    public String generatePatientSummary(IaController.Text data)
    {
        return sendTextToIa(data.text, data.lang, XIaTaskToDoType.encNotePatientSummary.getValue(), null, null, data.sexPat);
    }

    /**
     * Identifies the encounter by patient and link ids, sets the text to an underscore instead of
     * null, and picks the summary through the task value; summaryEnc4Pat and encInfoClin4Form
     * differ only in that value.
     */
    public String summaryEnc4Prof(Integer idPat, Integer idLink, String l, String sexPat) {
        IaData iaData = new IaData();
        iaData.setText("_");
        iaData.setIdPat(idPat);
        iaData.setIdLink(idLink);
        iaData.setLang(l);
        iaData.setSexPat(sexPat);
        iaData.setTaskToDo(XIaTaskToDoType.resumeEncounter4Prof.getValue());
        return sendTextToIa(iaData);
    }

    public String summaryEnc4Pat(Integer idPat, Integer idLink, String l, String sexPat) {
        IaData iaData = new IaData();
        iaData.setText("_");
        iaData.setIdPat(idPat);
        iaData.setIdLink(idLink);
        iaData.setLang(l);
        iaData.setSexPat(sexPat);
        iaData.setTaskToDo(XIaTaskToDoType.resumeEncounter4Pat.getValue());
        return sendTextToIa(iaData);
    }

    public String encInfoClin4Form(Integer idPat, Integer idLink, String l, String sexPat) {
        IaData iaData = new IaData();
        iaData.setText("_");
        iaData.setIdPat(idPat);
        iaData.setIdLink(idLink);
        iaData.setLang(l);
        iaData.setSexPat(sexPat);
        iaData.setTaskToDo(XIaTaskToDoType.encInfoClin4Form.getValue());
        return sendTextToIa(iaData);
    }

    public String resumeFile(IaController.IdData data)
    {
        // data.id serves both as the text and, parsed with Integer.valueOf, as the patient id: an
        // id of "42" sends text "42" and idPatient 42, while a non-numeric id throws
        // NumberFormatException before any request is made.
        return sendTextToIa(data.id, data.lang, XIaTaskToDoType.resumeFile.getValue(), Integer.valueOf(data.id),null, data.sexPat);
    }

    public String getLastEnc3y(IaController.IdEnc data)
    {
        // getLastEnc3y, lastEnc3y, framingham and dxDiffAnalyseCritique send no text and differ
        // only in the task value, each passing the patient id, link id, language and sex from
        // data.
        return sendTextToIa(null, data.lang, XIaTaskToDoType.getPreviousResumeEncounters.getValue(),  data.idPatient, data.idLink, data.sexPat);
    }

    public String lastEnc3y(IaController.IdEnc data)
    {
        return sendTextToIa(null, data.lang, XIaTaskToDoType.doResumeEncounters.getValue(),  data.idPatient, data.idLink, data.sexPat);
    }

    public String framingham(IaController.IdEnc data)
    {
        return sendTextToIa(null, data.lang, XIaTaskToDoType.calculateFramingham.getValue(),  data.idPatient, data.idLink, data.sexPat);
    }

    public String dxDiffAnalyseCritique(IaController.IdEnc data)
    {
        return sendTextToIa(null, data.lang, XIaTaskToDoType.dxDiffCritAnalysis.getValue(),  data.idPatient, data.idLink, data.sexPat);
    }

    public String askQuestion(IaController.Text data)
    {
        // Sends the question text with the patient id but no link id or sex.
        return sendTextToIa(data.text, data.lang, XIaTaskToDoType.askQuestion.getValue(),  data.idPatient, null , null);
    }

    public String summaryOfDoc4Prof(IaController.IdDoc data)
    {
        return sendTextToIa(null, data.lang, XIaTaskToDoType.resumeDocument4Prof.getValue(), data.idPatient, data.idLink, data.sexPat);
    }

    public String summaryOfDoc4Pat(IaController.IdDoc data)
    {
        return sendTextToIa(null, data.lang, XIaTaskToDoType.resumeDocument4Pat.getValue(), data.idPatient, data.idLink, data.sexPat);
    }

    public String summaryOfLab4Prof(IaController.IdDoc data)
    {
        return sendTextToIa(null, data.lang, XIaTaskToDoType.resumeLab4Prof.getValue(), data.idPatient, data.idLink, data.sexPat);
    }

    public String summaryOfLab4Pat(IaController.Text data)
    {
        // Uses textSoumis, not text, as the submitted text.
        return sendTextToIa(data.textSoumis, data.lang, XIaTaskToDoType.resumeLab4Pat.getValue(), data.idPatient, null, data.sexPat);
    }


    public String toFrench(String text)
    {
        // Language is fixed to "fr" and no patient context is sent; toEnglish does the same with
        // "en".
        return sendTextToIa(text, "fr" , XIaTaskToDoType.toFrench.getValue(),   null, null , null );
    }



    public String toEnglish(String text)
    {
        return sendTextToIa(text, "en" , XIaTaskToDoType.toEnglish.getValue(),   null, null , null );
    }

    /**
     * Overload for callers that build the IaData themselves. Like the overload below, it returns
     * getFinalNote of the accessor's note. If the response or payload is null, it returns
     * getFinalNote of an XIaGeneratedNote built from null.
     */
    private String sendTextToIa(IaData iaData) {
        XIaGeneratedNote x;
        var ret = accessor.iaWorkText(iaData);
        if (ret != null && ret.getObj() != null)
            x = (XIaGeneratedNote) ret.getObj();
        else
            x = new XIaGeneratedNote(null);
        return x.getFinalNote();
    }

    /**
     * Builds the IaData from the given fields, passing nulls through as they are, then follows the
     * same path as the overload above.
     */
    private String sendTextToIa(String text, String lang, Integer taskToDo, Integer idPatient, Integer idLink, String sexPat) {
        IaData iaData = new IaData();
        iaData.setText(text);
        iaData.setTaskToDo(taskToDo);
        iaData.setIdPat(idPatient);
        iaData.setLang(lang);
        iaData.setSexPat(sexPat);
        iaData.setIdLink(idLink);
        XIaGeneratedNote x;
        var ret =    accessor.iaWorkText(iaData);
        if (ret != null && ret.getObj() != null)
            x = (XIaGeneratedNote)ret.getObj();
        else
            x = new XIaGeneratedNote(null);
        return x.getFinalNote();
    }

    public ReturnObject generatedNoteEval( IaController.EvalGeneratedNote data)
    {
       return accessor.generatedNoteEval(data);
    }

}

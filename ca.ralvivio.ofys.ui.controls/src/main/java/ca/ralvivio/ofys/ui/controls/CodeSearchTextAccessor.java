package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.EncounterAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.ICallback;
import ca.ralvivio.ofys.data.dataaccess.ISearchTextAccessor;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCodeClassification;

/**
 * Pour une recherche d'un Code.
 */
public class CodeSearchTextAccessor implements ISearchTextAccessor
{

    /** Par défaut on aura CIM10 **/
    private XCodeClassification classification = XCodeClassification.CIM10;

    /**
     * Constructeur de la classe. Par défaut va utiliser la classification CIM10.
     */
    public CodeSearchTextAccessor()
    {

    }

    /**
     * Constructeur pour une classification spéciale à utiliser.
     * 
     * @param classification Type de classification.
     */
    public CodeSearchTextAccessor(XCodeClassification classification)
    {
        // classification must not be null because findFromSearchText reads its id.
        this.classification = classification;
    }

    /**
     * @see ca.ralvivio.ofys.data.dataaccess.ISearchTextAccessor#findFromSearchText(int, ca.ralvivio.ofys.data.middle.dataobjects.XSession,
     *      ca.ralvivio.ofys.data.dataaccess.ICallback, int, java.lang.String)
     */
    public void findFromSearchText(int uniqueKey, XSession session, ICallback callback, int specialCase, String strSearch)
    {
        try
        {
            // The key passed is this accessor's hashCode. Results go only through the callback.
            EncounterAccessorClient.getInstance().findCode(hashCode(), session, callback, strSearch, classification.id);
        }
        catch (CannotConnectToServerException e)
        {
            // On connection failure a message is shown and the callback receives nothing.
            MessageUtil.cannotConnectToServerExceptionMsg();
        }
    }

    /**
     * @see ca.ralvivio.ofys.data.dataaccess.ISearchTextAccessor#findFromId(int, ca.ralvivio.ofys.data.middle.dataobjects.XSession, ca.ralvivio.ofys.data.dataaccess.ICallback,
     *      int)
     */
    public void findFromId(int uniqueKey, XSession session, ICallback callback, int id)
    {
    }
}

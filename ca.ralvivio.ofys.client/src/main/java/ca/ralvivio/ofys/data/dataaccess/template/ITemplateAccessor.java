package ca.ralvivio.ofys.data.dataaccess.template;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;

import java.util.List;

/**
 * ITemplateAccessor: Interface that provide basic CRUD methods for the XTemplate class.
 */
public interface ITemplateAccessor {
  /**
   * Lists templates filtered by template id, user id and filter text. All three are object types
   * and may be null; the implementation decides what a null filter means. Apart from use, save and
   * delete, every method returns a List of XTemplate. maxResults is a boxed Integer, so a null
   * value is possible. In listForEform, several eform ids travel together in one String, in the
   * form the implementation expects. save reports its outcome through a ReturnObject, while use
   * and delete return nothing.
   */
  public List<XTemplate> list(Integer templateId, Integer userId, String filterText);

  /**
   * List all the templates available for a particular user
   * 
   * @param userId The user that send the request.
   * @return Template templates available for this user
   */
  public List<XTemplate> getAll(Integer userId);

  /**
   * listLastUsed : List all the templates recently used for a particular user
   * 
   * @param userId     The user that send the request.
   * @param className  The name of the class that represents the type of template.
   * @param maxResults Number of templates maximum to retrieve.
   * @return XTemplate templates available for this user
   */
  public List<XTemplate> listLastUsed(Integer userId, String className, Integer maxResults);

  /**
   * listForEform : List the templates available in the list of EformElements
   * 
   * @param userId   The user that send the request.
   * @param eformIds The Ids of the EformElements.
   * @param formId   The id of the EForm that was used to generate this list.
   * @return List List of templates available for this user
   */
  public List<XTemplate> listForEform(Integer userId, String eformIds, Integer formId);

  /**
   * listMostUsed : List all the templates of the client for a particular user
   * 
   * @param userId     The user that send the request.
   * @param clientName The name of the client performing the request.
   * @param clientId   The id of the client
   * @param maxResults Number of templates maximum to retrieve.
   * @return XTemplate templates available for this user
   */
  public List<XTemplate> listMostUsed(Integer userId, String clientName, Integer clientId, Integer maxResults);

  /**
   * listMostUsedClient : List all the most used templates of the client for a
   * particular user
   * 
   * @param userId     The user that send the request.
   * @param clientName The name of the client performing the request.
   * @param clientId   The id of the client.
   * @param maxResults Number of templates maximum to retrieve.
   * @return List povided templates
   */
  public List<XTemplate> listMostUsedClient(Integer userId, String clientName, Integer clientId, Integer maxResults);

  /**
   * listMostUsedGlobal : List all global templates of the client for a particular
   * user
   * 
   * @param userId     The user that send the request.
   * @param clientName The name of the client performing the request.
   * @param clientId   The id of the client
   * @param maxResults Number of templates maximum to retrieve.
   * @return List provided templates
   */
  public List<XTemplate> listMostUsedGlobal(Integer userId, String clientName, Integer clientId, Integer maxResults);

  /**
   * use : Log completed usage of a template.
   * 
   * @param templateId id of the template to be logged
   */
  public void use(Integer templateId);

  /**
   * save : Save a template.
   * 
   * @param template Template object to be saved.
   * @return ReturnObject object telling the result of the save request
   */
  public ReturnObject save(XTemplate template);

  /**
   * delete : Delete a template.
   * 
   * @param templateId id of the template to be deleted.
   */
  public void delete(Integer templateId);
}

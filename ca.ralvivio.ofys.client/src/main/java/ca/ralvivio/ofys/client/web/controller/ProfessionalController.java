/*
 * Serves the dashboard's professional endpoints under /dashboard/Prof/ws: lookups by id, search,
 * creation, saving with an optional password change, and moving patients from one professional to
 * another. It also serves a combined list of treating professionals and groups whose members all
 * use appointments. Each route reads query parameters or a JSON body and calls a method here that
 * maps client models to data objects and back around the synchronous professional accessor, then
 * returns JSON. Person group update notifications are pushed to the client that caused them.
 */
package ca.ralvivio.ofys.client.web.controller;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.base64.Base64DecodedString;
import ca.ralvivio.ofys.client.modules.person.IPersonPluginController;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunctions;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XWebSearchProvince;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.ui.dashboard.accessor.ProfessionnalSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.models.CBaseProfessionnal;
import ca.ralvivio.ofys.ui.dashboard.models.CPersonGroup;
import ca.ralvivio.ofys.ui.dashboard.models.CProfessional;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.encryption.DesEncrypter;
import ca.ralvivio.util1.encryption.EncryptionException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

public class ProfessionalController extends AbstractWebController{
  
  /**
   * Assigned in the constructor right after the notification handler is registered; every request
   * method goes through it.
   */
  private ProfessionnalSyncAccessorClient profAccessor;  
  private static final Logger logger = Logger.getLogger(ProfessionalController.class.getName());
  
  
  public ProfessionalController() {
    this.getNotificationSystemConsumer().setHandleMethod(this::handleNotification);
    this.profAccessor = new ProfessionnalSyncAccessorClient();
  }
  
  private void handleNotification(final DataObjectUpdatedNotification notification) {
    // Only person group updates are forwarded; null notifications and other object types are
    // ignored.
    if (notification != null && notification.getObject() instanceof XPersonGroup) {
      try {
        final CPersonGroup jMsg = new CPersonGroup((XPersonGroup) notification.getObject());
        ServerResponses.sendJsonToClient(notification.getClientId(), "personGroup.update", jMsg);
      } catch (Exception e) {
        // Failures are logged, not propagated, so the notification consumer keeps running.
        logger.log(Level.SEVERE, "notification=" + StringUtils.safeToString(logger, notification),
            e);
      }
    }
  }
  
  /**
   * Builds a new professional from the few base fields the client sends, with the three flags set
   * to false, and saves it with false as the second argument. On success the saved object replaces
   * the response object as a base client model, so the caller sees the stored values. On failure
   * the response is returned untouched.
   */
  public ReturnObject create(final CBaseProfessionnal cprof) {
    XBaseProfessionnal baseProf = cprof.xbase(new XBaseProfessionnal());       
    XProfessionnal prof = new XProfessionnal();
    prof.setNew();
    prof.initialize();
    prof.setFirstName(baseProf.getFirstName());
    prof.setLastName(baseProf.getLastName());
    prof.setCode(baseProf.getCode());
    prof.setIsProfTx(false);
    prof.setIsSetSeenManual(false);
    prof.setUseAppointment(false);
    prof.setProfessionnalType(baseProf.getProfessionalType());
    prof.setRxvLicence(baseProf.getRxvLicence());
    prof.setSpeciality(baseProf.getSpeciality());
    ReturnObject response = this.profAccessor.save(prof, false);
    if (response.getStatus().isOkToProceed()) {
      XProfessionnal saved = (XProfessionnal) response.getObj();
      response.setObj(new CBaseProfessionnal(new XBaseProfessionnal(saved)));
    }
    return response;
  }
  
  /**
   * Saves a full professional. When a password change is requested, both new passwords arrive
   * Base64 encoded: they are decoded and encrypted, and the user is flagged to change the
   * password, all before the model is converted to a data object. The question flag is passed
   * through to the accessor.
   */
  public ReturnObject save(final CProfessional prof, final Boolean question) {
    if (prof.user != null && prof.user.changePassword) {
      try {
        prof.user.encryptedPassword = DesEncrypter.encryptMe(new Base64DecodedString(prof.user.newPassword).getDecoded());
        prof.user.encryptedPasswordConfirm = DesEncrypter.encryptMe(new Base64DecodedString(prof.user.newPasswordConfirm).getDecoded());
        prof.user.mustChangePassword = true;
      } catch (EncryptionException e) {
        logger.log(Level.SEVERE, "password encryption error", e);
        // An encryption failure stops the save before anything reaches the accessor and returns an
        // error object carrying a French message.
        return ServerResponses.ErrorReturnObject("Erreur de sauvegarde du professionel, format du mot de pass invalide");
      }
    }
    
    final XProfessionnal xprof = prof.x(); 
    final ReturnObject answer = this.profAccessor.save(xprof, question);
    final XProfessionnal res[];
    // The response object may be a single professional or an array; a single one is wrapped in a
    // one-element array, so the loop below handles both shapes.
    if (answer.getObj() instanceof XProfessionnal) {
      res = new XProfessionnal[] {(XProfessionnal) answer.getObj()};
    } else {
      res = (XProfessionnal[]) answer.getObj();
    }
    // A null object gives a null array here, and the answer then keeps its null object; otherwise
    // it is replaced by a list of client models, so one saved professional becomes a one-element
    // list.
    if (res != null) {
      final ArrayList<CProfessional> retour = new ArrayList<>();
      for (final XProfessionnal i : res) {
        retour.add(new CProfessional(i));
      }
      answer.setObj(retour);
    }
    return answer;
  }
  
  /**
   * Every search field is passed to the accessor as received.
   */
  public List<CBaseProfessionnal> findProf(final ProfessionalSearch s) {
    return CBaseProfessionnal.XBaseProffessionalListToC(
        this.profAccessor.findProfessional(s.text, s.type, s.isWebSearch, s.isActive, s.returnOneOrNone, s.webProvince));
  }
  
  public CBaseProfessionnal findBaseProfById(final Integer id) {
    // Wraps the accessor's result directly in a base client model.
    return new CBaseProfessionnal(this.profAccessor.getBaseById(id));
  }
  
  public CProfessional findProfById(final Integer id) {
    return new CProfessional(this.profAccessor.getById(id));
  }
  
  /**
   * Builds the list served by /profs. Treating professionals come first, in their stream's sorted
   * order. One pseudo entry for each qualifying active group is appended after them, in group sort
   * order, so the two kinds never interleave.
   */
  protected List<CBaseProfessionnal> getProfessionals() {
    final IPersonPluginController personPluginController = Application.get().getPersonPluginController();
    final List<CBaseProfessionnal> clist = new ArrayList<>(50);
    final Stream<XBaseProfessionnal> lstProfessional = personPluginController.getTreatingProfessionnals().sorted();
    lstProfessional.forEachOrdered(e -> clist.add(new CBaseProfessionnal(e)));

    // Groups whose members all use appointments are listed as pseudo professionals with a negative id
    final Stream<XPersonGroup> lstGroup = personPluginController.getActivePersonGroups().sorted();
    lstGroup.forEachOrdered(xg -> {
      boolean allUsesAppt = true;
      // A member disqualifies the group if no base professional is found for the person, or if
      // that professional does not use appointments; the first such member ends the check. A group
      // with no persons keeps the flag true and is listed.
      for (final Integer idPerson : xg.getPersons()) {
        final XBaseProfessionnal prof = personPluginController.getBaseProfessionnalByIdPerson(idPerson, false, false);
        if (prof == null || !prof.useAppointment) {
          allUsesAppt = false;
          break;
        }
      }
      if (allUsesAppt) {
        final XBaseProfessionnal x = new XBaseProfessionnal();
        // The group id is negated to build the entry's id, so group 7 appears with id -7.
        x.setId(-xg.getId());
        // A fixed marker string goes in the last name and the group's own name goes in the first
        // name field.
        x.setLastName("\u4E00GRP");
        x.setFirstName(xg.getName());
        x.useAppointment = true;
        x.str = "Groupe de prof.";
        final CBaseProfessionnal c = new CBaseProfessionnal(x);
        clist.add(c);
      }
    });
      
    return clist;
  }
  
  
  /**
   * Fields are bound from the /search POST body; isActive starts at true, so a body that omits it
   * searches active professionals.
   */
  public class ProfessionalSearch{
    public String text;
    public Integer type;
    public boolean isWebSearch;
    public boolean returnOneOrNone;
    public boolean isActive = true;
    public XWebSearchProvince webProvince;
  }
  
    @Override
    public RouterFunction<?> getRoutes() {
      // All routes share one prefix, for example /dashboard/Prof/ws/findProfById?id=12.
      return  RouterFunctions.routes("/dashboard/Prof/ws",
        RouterFunctions.routeAction("/profs", req -> ServerResponses.toJsonActionResult(this.getProfessionals())),
        RouterFunctions.routeAction("/findBaseProfById", req -> {
          Integer id = req.getRequiredQueryParam("id", Integer.class);
          CBaseProfessionnal res = this.findBaseProfById(id);
          return ServerResponses.toJsonActionResult(res);
        }),
        RouterFunctions.routeAction("/findProfById", req -> {
          Integer id = req.getRequiredQueryParam("id", Integer.class);
          CProfessional res = this.findProfById(id);
          return ServerResponses.toJsonActionResult(res);
        }),
        RouterFunctions.routeAction("/getNbPatientToReplaceProv", req -> {
          // from names the professional whose patients are counted here; the next route also takes
          // to and moves them. Both only forward to the accessor.
          Integer from = req.getRequiredQueryParam("from", Integer.class);
          return ServerResponses.toJsonActionResult(this.getNbPatientToReplaceProv(from));
        }),
        RouterFunctions.routeAction("/doPatientToReplaceProv", req -> {
          Integer from = req.getRequiredQueryParam("from", Integer.class);
          Integer to = req.getRequiredQueryParam("to", Integer.class);
          return ServerResponses.toJsonActionResult(this.doPatientToReplaceProv(from, to));
        }),
        RouterFunctions.routeAction("/search", req -> {
          final ProfessionalSearch q = req.getPostBody(ProfessionalSearch.class);
          final List<CBaseProfessionnal> res = this.findProf(q);
          return ServerResponses.toJsonActionResult(res);
        }),
        RouterFunctions.routeAction("/create", req -> { 
          final CBaseProfessionnal prof = req.getPostBody(CBaseProfessionnal.class);
          return ServerResponses.toJsonActionResult(this.create(prof));
        }),
        RouterFunctions.routeAction("/save", req -> { 
          // question is required in the query string, while the professional itself comes from the
          // POST body.
          final Boolean question = req.getRequiredQueryParam("question", Boolean.class);
          final CProfessional prof = req.getPostBody(CProfessional.class);
          return ServerResponses.toJsonActionResult(this.save(prof, question));
        }),
        RouterFunctions.routeAction("/prof/typesinuse", req -> ServerResponses.toJsonActionResult(this.profAccessor.findProfessionnalTypeInUse()))
      );
    }

    private ReturnObject doPatientToReplaceProv(Integer from, Integer to) {
      return this.profAccessor.doPatientToReplaceProv(from, to);
    }

    private ReturnObject getNbPatientToReplaceProv(Integer from) {
      return this.profAccessor.getNbPatientToReplaceProv(from);
    }

}

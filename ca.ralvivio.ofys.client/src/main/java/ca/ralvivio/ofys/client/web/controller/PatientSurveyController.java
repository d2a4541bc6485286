/*
 * Exposes patient survey data to the dashboard web client. Read requests under
 * /dashboard/PatientSurvey/ws are forwarded to a synchronous accessor, and the results are
 * returned as JSON, converted to client models where a list of surveys comes back. Survey update
 * notifications are pushed to the client that caused them. Every route uses the single accessor
 * created with the controller. The two survey list routes share one conversion helper, so a
 * missing list is sent as an empty JSON array rather than null.
 */
package ca.ralvivio.ofys.client.web.controller;

import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunctions;
import ca.ralvivio.ofys.data.middle.dataobjects.communication.XPatientSurvey;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.ui.dashboard.accessor.PatientSurveySyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.models.CPatientSurvey;
import ca.ralvivio.util1.StringUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatientSurveyController extends AbstractWebController {

  private static final Logger logger = Logger.getLogger(PatientSurveyController.class.getName());

  /**
   * One accessor per controller instance, shared by every route; it is created at field
   * initialization, before the constructor registers the notification handler.
   */
  private final PatientSurveySyncAccessorClient patientSurveyAccessor = new PatientSurveySyncAccessorClient();

  public PatientSurveyController() {
    // Registers the push path: every update notification the consumer receives is passed to
    // handleNotification.
    this.getNotificationSystemConsumer().setHandleMethod(this::handleNotification);
  }

  private void handleNotification(final DataObjectUpdatedNotification notification) {
    // Only survey objects are handled; a null notification, or one carrying any other type, is
    // ignored without a trace.
    if (notification != null && notification.getObject() instanceof XPatientSurvey) {
      try {
        final CPatientSurvey msg = new CPatientSurvey((XPatientSurvey) notification.getObject());
        // The event name is what the client listens for, and the converted model goes only to the
        // client id carried by the notification.
        ServerResponses.sendJsonToClient(notification.getClientId(), "patient.survey.update", msg);
      } catch (final Exception e) {
        // Any conversion or send failure is logged with the notification's text and not rethrown,
        // so one bad notification does not stop later ones.
        logger.log(Level.SEVERE, "notification=" + StringUtils.safeToString(logger, notification), e);
      }
    }
  }

  @Override
  public RouterFunction<?> getRoutes() {
    // Routes nest, so the full path of the first action is
    // /dashboard/PatientSurvey/ws/getPatientSurveysByIdPatient.
    return RouterFunctions.routes("/dashboard",
        RouterFunctions.routes("/PatientSurvey/ws",
            RouterFunctions.routeAction("/getPatientSurveysByIdPatient", req -> {
              // The required parameter is converted to Integer, so ?idPatient=42 gives 42.
              final Integer idPatient = req.getRequiredQueryParam("idPatient", Integer.class);
              final List<XPatientSurvey> patientSurveysByIdPatientId = patientSurveyAccessor
                  .getPatientSurveysByIdPatient(idPatient);
              final CPatientSurvey[] xToCPatientSurvey = this.XToCPatientSurvey(patientSurveysByIdPatientId);
              return ServerResponses.toJsonActionResult(xToCPatientSurvey);
            }),
            RouterFunctions.routeAction("/getPatientSurveysByIdPatientIdApt", req -> {
              final Integer idPatient = req.getRequiredQueryParam("idPatient", Integer.class);
              final Integer idApt = req.getRequiredQueryParam("idApt", Integer.class);
              final List<XPatientSurvey> patientSurveysByIdPatientIdApt = patientSurveyAccessor
                  .getPatientSurveysByIdPatientIdApt(idPatient, idApt);
              final CPatientSurvey[] xToCPatientSurvey = this.XToCPatientSurvey(patientSurveysByIdPatientIdApt);
              return ServerResponses.toJsonActionResult(xToCPatientSurvey);
            }),
            RouterFunctions.routeAction("/getListOfPatientSurveysForClient", req -> {
              // The accessor's map is returned as is; a LinkedHashMap keeps insertion order, so
              // the JSON keys come out in the order the accessor added them.
              final LinkedHashMap<String, String> surveysForClient = patientSurveyAccessor
                  .getListOfPatientSurveysForClient();
              return ServerResponses.toJsonActionResult(surveysForClient);
            }),
            RouterFunctions.routeAction("/getResponsePatientSurveys", req -> {
              final Integer idQuest = req.getRequiredQueryParam("idQuest", Integer.class);
              final Integer idResp = req.getRequiredQueryParam("idResp", Integer.class);
              // This nested structure is serialized directly, with no conversion to client models.
              final List<LinkedHashMap<String, List<LinkedHashMap<String, String>>>> responseSurveys = patientSurveyAccessor
                  .getResponsePatientSurveys(idQuest, idResp);
              return ServerResponses.toJsonActionResult(responseSurveys);
            }),
            RouterFunctions.routeAction("/sendSurveyToEmail", req -> {
              final Integer idPatient = req.getRequiredQueryParam("idPatient", Integer.class);
              final Integer idQuest = req.getRequiredQueryParam("idQuest", Integer.class);
              final ReturnObject surveyToEmail = patientSurveyAccessor.sendSurveyToEmail(idPatient, idQuest);
              // A status that is not ok to proceed is shown as a status page titled
              // sendSurveyToEmail instead of the plain success response.
              if (surveyToEmail.getStatus().isOkToProceed()) {
                return ServerResponses.SUCCESS();
              } else {
                return ServerResponses.statusPage("sendSurveyToEmail", surveyToEmail.getStatus());
              }
            })));
  }

  /**
   * Converts each survey one to one, in list order; a null list yields a zero-length array, so a
   * list of 3 gives an array of 3 and null gives an empty JSON array.
   */
  private CPatientSurvey[] XToCPatientSurvey(final List<XPatientSurvey> patients) {
    if (patients == null) {
      return new CPatientSurvey[0];
    } else {
      final CPatientSurvey[] res = new CPatientSurvey[patients.size()];
      for (int i = 0; i < patients.size(); i++) {
        res[i] = new CPatientSurvey(patients.get(i));
      }
      return res;
    }

  }
}

/*
 * Serves template-assistant routes for the dashboard. Searches and listings by template type and
 * text go through TemplateAccessorClient, and the results are converted to CTemplate lists for
 * JSON. Text queries are lowercased and accent-stripped first, and most-used lookups are capped at
 * TEMPLATE_SEARCH_LIMIT with a client-supplied offset. Other routes record a template use,
 * quick-save a template from query parameters, save a full template from the POST body, or ask the
 * application UI plugin to open the template editor.
 */
package ca.ralvivio.ofys.client.web.controller;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.web.core.ActionResult;
import ca.ralvivio.ofys.client.web.core.IServerRequest;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunctions;
import ca.ralvivio.ofys.data.dataaccess.client.TemplateAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.dashboard.models.CTemplate;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TemplateAssistController extends AbstractWebController {
    private final static Logger logger = Logger.getLogger(TemplateAssistController.class.getName());
    private final TemplateAccessorClient templateAccessorClient;
    /**
     * Page size for every most-used query; the client's offset is passed alongside it, so the
     * combined client-and-global route can return up to twice this many entries.
     */
    private static final Integer TEMPLATE_SEARCH_LIMIT = 50;

    public TemplateAssistController() {
        templateAccessorClient = new TemplateAccessorClient();
    }

    @Override
    public RouterFunction<?> getRoutes() {
        return RouterFunctions.routes("/dashboard/template/ws",
                RouterFunctions.routeAction("/getAssistText", this::handleGetAssistText),
                RouterFunctions.routeAction("/quicksave", this::handleQuickSave),
                RouterFunctions.routeAction("/openTemplateEditor", this::handleOpenTemplateEditor),
                RouterFunctions.routeAction("/assistantSelectedCount", this::handleAssistantSelectedCount),
                RouterFunctions.routeAction("/getMostUsedUser", this::handleMostUsedUser),
                RouterFunctions.routeAction("/getMostUsedClient", this::handleMostUsedClient),
                RouterFunctions.routeAction("/getMostUsedGlobal", this::handleMostUsedGlobal),
                RouterFunctions.routeAction("/getMostUsedClientAndGlobal", this::handleMostUsesClientAndGlobal),

                RouterFunctions.routeAction("/getAll", this::handleGetAll),
                RouterFunctions.routeAction("/find", this::handleFind),
                RouterFunctions.routeAction("/save", this::handleSave)
        );
    }

    private ActionResult handleAssistantSelectedCount(IServerRequest req) {
        Integer idTemplate = req.getRequiredQueryParam("idTemplate", Integer.class);
        // Records one use of the template and replies SUCCESS whenever use returns normally; no
        // result from the accessor is inspected.
        templateAccessorClient.use(idTemplate);
        return ServerResponses.SUCCESS();
    }

    private ActionResult handleOpenTemplateEditor(IServerRequest req) {
        Integer type = req.getRequiredQueryParam("type", Integer.class);
        // Delegates to the application UI plugin to open the editor for the given type, then
        // replies SUCCESS.
        Application.get().getApplicationUiPlugin().openTemplateEditor(type);
        return ServerResponses.SUCCESS();
    }

    private ActionResult handleQuickSave(IServerRequest req) {
        String name = req.getQueryParam("name");
        String txt = req.getQueryParam("txt");
        Integer idType = req.getQueryParam("idType", Integer.class);
        // All three parameters must be present; if any is null no save is tried, and the same
        // ERROR reply as a failed save is returned.
        if (name != null && txt != null && idType != null) {
            XTemplate n = new XTemplate();
            n.setId(null);
            n.setName(name);
            n.setText(txt);
            n.setType(idType);
            try {
                templateAccessorClient.save(n);
                return ServerResponses.SUCCESS();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Failed to quick save template", e);
            }
        }

        return ServerResponses.ERROR("Failed to save template");
    }

    private ActionResult handleGetAssistText(IServerRequest req) {
        // Query text is lowercased and accent-stripped before the lookup, the same normalization
        // the most-used handlers apply when txt is present.
        String txt = StringUtils.removeAccents(StringUtils.toLowerCase(req.getQueryParam("txt")));
        Integer idType = req.getQueryParam("idType", Integer.class);
        List<CTemplate> list = CTemplate.templateToC(templateAccessorClient.findOneListGrouping(idType, txt));
        // A null conversion result becomes an empty list, so the client gets [] rather than null;
        // the most-used and getAll handlers do the same.
        if (list == null)
            list = new ArrayList<>();

        return ServerResponses.toJsonActionResult(list);
    }

    /**
     * Merges two queries: client results first, then global results, each capped at
     * TEMPLATE_SEARCH_LIMIT with the same offset, so one call can yield up to 100 entries; no
     * deduplication is done here.
     */
    private ActionResult handleMostUsesClientAndGlobal(IServerRequest req) {
        String txt = req.getQueryParam("txt");
        // txt is optional here; it is normalized only when given, and otherwise null is passed on
        // to the accessor.
        if (txt != null)
            txt = StringUtils.removeAccents(StringUtils.toLowerCase(txt));
        Integer idType = req.getQueryParam("idType", Integer.class);
        Integer offset = req.getQueryParam("offset", Integer.class);

        List<CTemplate> listToReturn = new ArrayList<>();
        List<CTemplate> list = CTemplate.templateToC(templateAccessorClient.findMostUsedClient(idType, txt, TEMPLATE_SEARCH_LIMIT, offset));
        // Optional.ofNullable skips a null list instead of failing on addAll, so one empty source
        // does not block the other.
        Optional.ofNullable(list).ifPresent(listToReturn::addAll);
        list = CTemplate.templateToC(templateAccessorClient.findMostUsedGlobal(idType, txt, TEMPLATE_SEARCH_LIMIT, offset));
        Optional.ofNullable(list).ifPresent(listToReturn::addAll);

        return ServerResponses.toJsonActionResult(listToReturn);
    }

    private ActionResult handleMostUsedUser(IServerRequest req) {
        String txt = req.getQueryParam("txt");
        if (txt != null)
            txt = StringUtils.removeAccents(StringUtils.toLowerCase(txt));
        Integer idType = req.getQueryParam("idType", Integer.class);
        Integer offset = req.getQueryParam("offset", Integer.class);

        // Per-user variant; it shares the limit and offset handling of the client and global
        // variants below.
        List<CTemplate> list = CTemplate.templateToC(templateAccessorClient.findMostUsed(idType, txt, TEMPLATE_SEARCH_LIMIT, offset));
        if (list == null) {
            list = new ArrayList<>();
        }
        return ServerResponses.toJsonActionResult(list);
    }

    private ActionResult handleMostUsedClient(IServerRequest req) {
        String txt = req.getQueryParam("txt");
        if (txt != null)
            txt = StringUtils.removeAccents(StringUtils.toLowerCase(txt));
        Integer idType = req.getQueryParam("idType", Integer.class);
        Integer offset = req.getQueryParam("offset", Integer.class);
        List<CTemplate> list = CTemplate.templateToC(templateAccessorClient.findMostUsedClient(idType, txt, TEMPLATE_SEARCH_LIMIT, offset));
        if (list == null) {
            list = new ArrayList<>();
        }
        return ServerResponses.toJsonActionResult(list);
    }

    private ActionResult handleMostUsedGlobal(IServerRequest req) {
        String txt = req.getQueryParam("txt");
        if (txt != null)
            txt = StringUtils.removeAccents(StringUtils.toLowerCase(txt));
        Integer idType = req.getQueryParam("idType", Integer.class);
        Integer offset = req.getQueryParam("offset", Integer.class);
        List<CTemplate> list = CTemplate.templateToC(templateAccessorClient.findMostUsedGlobal(idType, txt, TEMPLATE_SEARCH_LIMIT, offset));
        if (list == null) {
            list = new ArrayList<>();
        }
        return ServerResponses.toJsonActionResult(list);
    }

    private ActionResult handleGetAll(IServerRequest req) {
        // getAll and find read the type from the parameter named type, not idType as the assist
        // handlers do.
        Integer idType = req.getQueryParam("type", Integer.class);
        List<CTemplate> list = CTemplate.templateToC(templateAccessorClient.getAll(idType));
        if (list == null)
            list = new ArrayList<>();

        return ServerResponses.toJsonActionResult(list);
    }

    private ActionResult handleFind(IServerRequest req) {
        Integer idType = req.getQueryParam("type", Integer.class);
        // No case or accent normalization is applied to txt here, unlike the assist and most-used
        // searches.
        String txt = req.getQueryParam("txt", String.class);

        try {
            // Any exception from the accessor or the conversion is logged and answered with an
            // ERROR reply; a null list is not replaced here and is serialized as is.
            List<CTemplate> list = CTemplate.templateToC(templateAccessorClient.find(idType, txt));
            return ServerResponses.toJsonActionResult(list);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to quick save template", e);
        }

        return ServerResponses.ERROR("Failed to save template");
    }

    private ActionResult handleSave(IServerRequest req) {
        CTemplate template = req.getPostBody(CTemplate.class);

        try {
           // The posted CTemplate is converted with toX and saved, and the XTemplate the accessor
           // returns is wrapped back into a CTemplate for the reply.
           XTemplate x = templateAccessorClient.save(template.toX());
           return ServerResponses.toJsonActionResult(new CTemplate(x));
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to quick save template", e);
        }

        return ServerResponses.ERROR("Failed to save template");
    }
}

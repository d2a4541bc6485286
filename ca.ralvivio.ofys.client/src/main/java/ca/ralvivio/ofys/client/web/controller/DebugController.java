/*
 * Receives batches of client log entries posted to a public dashboard route and writes each one to
 * the java.util.logging logger at the severity the entry names. Each entry becomes one single-line
 * record, prefixed with its repeat count and the batch size when those are large.
 */
package ca.ralvivio.ofys.client.web.controller;

import ca.ralvivio.ofys.client.web.core.ActionResult;
import ca.ralvivio.ofys.client.web.core.IServerRequest;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.client.web.core.routes.DefaultRouteHandler;
import ca.ralvivio.ofys.client.web.core.routes.DefaultRouterFunction;
import ca.ralvivio.ofys.client.web.core.routes.RequestPredicates;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.ui.dashboard.models.CLog;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DebugController extends AbstractWebController {

    private static final Logger logger = Logger.getLogger(DebugController.class.getName());

    public DebugController() {}

    @Override
    public RouterFunction<?> getRoutes() {
        final DefaultRouteHandler<ActionResult> handler = new DefaultRouteHandler<>(this::log, ActionResult.class).setPublic();
        final DefaultRouterFunction<ActionResult> routerFuntion = new DefaultRouterFunction<>(
                RequestPredicates.pathEnd("/dashboard/debug/log"),
                handler
        );
        return routerFuntion;
    }

    private ActionResult log(final IServerRequest req) {
        // The body is one CLog whose logs list holds the entries; a missing body or list still
        // answers success, so the client never sees an error here.
        final CLog log = req.getPostBody(CLog.class);
        if (log == null || log.logs == null) {
            return ServerResponses.SUCCESS();
        }
        String l = "";

        for (CLog data : log.logs) {
            if (data == null) continue;
            l = "";
            // Example: in a batch of 20, an entry with count 3 is logged as "LogCount : 3
            // ::::LogLength : 20 ::::" and then its trace; a batch of 15 or fewer gets no length
            // prefix, and a null trace appends "null".
            if (data.count > 1) l = "LogCount : " + data.count + " ::::";
            if (log.logs.size() > 15) l += "LogLength : " + log.logs.size() + " ::::";
            l += escapeLineBreaks(data.trace);

            logger.log(parseLevel(data.severity), l);
        }

        return ServerResponses.SUCCESS();
    }

    private static String escapeLineBreaks(final String text) {
        if (text == null) return null;
        // Escaping the line breaks keeps a multi-line trace on a single log line.
        return text.replace("\r", "\\r").replace("\n", "\\n");
    }

    private static Level parseLevel(final String severity) {
        if (severity == null) return Level.INFO;
        try {
            // Level.parse accepts names such as "WARNING" as well as integer values; anything else
            // falls back to INFO.
            return Level.parse(severity);
        } catch (IllegalArgumentException e) {
            return Level.INFO;
        }
    }
}

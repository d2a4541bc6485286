/*
 * Handles the dashboard's fax web service: searching and listing sent faxes, counting them by
 * status, viewing and resending their documents, saving and printing, and pushing fax updates to
 * clients. Routes read query parameters or a posted model, call FaxSyncAccessorClient, and convert
 * the resulting XFaxSend objects into CFaxSend models for JSON. Document display goes through
 * getDocument and getCFaxSend, which turn a Base64 document into a PDF viewer web resource keyed
 * by the fax's id and return only its URL. Image helpers stamp a "printed by" line onto a PDF or
 * image.
 */
package ca.ralvivio.ofys.client.web.controller;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.IPrintController;
import ca.ralvivio.ofys.client.web.core.ActionResult;
import ca.ralvivio.ofys.client.web.core.IServerRequest;
import ca.ralvivio.ofys.client.web.core.IWebResource;
import ca.ralvivio.ofys.client.web.core.IWebResourcesDelegate;
import ca.ralvivio.ofys.client.web.core.IWebSocketChannel;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.client.web.core.WebApplication;
import ca.ralvivio.ofys.client.web.core.WebSocketFilterByRequest;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunctions;
import ca.ralvivio.ofys.data.middle.dataobjects.LightweightReport;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XUser;
import ca.ralvivio.ofys.data.middle.dataobjects.communication.XFaxSend;
import ca.ralvivio.ofys.data.middle.dataobjects.communication.XFaxSendContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.communication.XFaxSendNumberContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.communication.XFaxStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.pdf.PdfUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.PrintMode;
import ca.ralvivio.ofys.ui.dashboard.accessor.FaxSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.accessor.PatientSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.models.CFaxSend;
import ca.ralvivio.ofys.ui.dashboard.models.CQueryFaxSend;
import ca.ralvivio.ofys.ui.dashboard.models.IdsProf;
import ca.ralvivio.ofys.ui.dashboard.models.Utils;
import ca.ralvivio.util1.date.LocalDate;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;

public class FaxController extends AbstractWebController {
    
	private static final Logger logger = Logger.getLogger(FaxController.class.getName());
	
	private FaxSyncAccessorClient faxAccessor = new FaxSyncAccessorClient();
	private PatientSyncAccessorClient patientAccessor = new PatientSyncAccessorClient();

    public FaxController() {
        getNotificationSystemConsumer().setHandleMethod(this::handleNotification);
    }

    private void handleNotification(final DataObjectUpdatedNotification notification) throws Exception {
        final IDataObject object = notification.getObject();
        if (object instanceof XFaxSend) {
            final XFaxSend ximage = (XFaxSend)object;
            // The resource key here is the bare id text, so id 7 gives resource "CFaxSend_7"
            // rather than the "id7" form getDocument builds. The "fax.send.update" message carries
            // a viewer URL only if the converted model has a document or a resource under that key
            // already exists.
            final String docId = ximage.getId().toString();
            CFaxSend cimage = new CFaxSend(ximage);
            cimage = getCFaxSend(docId, cimage);
            ServerResponses.sendJsonToClient(notification.getClientId(), "fax.send.update", cimage);
        }
    }
	
	public XBaseProfessionnal getProfById(int idProf) {
		return Application.get().getPersonPluginController().getBaseProfessionnal(idProf);
	}

	public XPatient getPatient(int id) {
		try {
			return patientAccessor.getPatient(id);
		} catch(Exception e) {
			// Any failure of the patient lookup is logged and yields null, so faxQuery then sets a
			// null patient.
			logger.log(Level.WARNING, "Error while retreiving patient", e);
		}
		return null;
	}

	
	public XFaxSendContainer faxStatusQuery(XFaxStatus status) {
		// -2 selects the session's professional and -1 skips the patient filter, so this lists the
		// current professional's faxes in the given status.
		return faxQuery(-2, -1, status);
	}
	
	public XFaxSendContainer faxSearchQuery(String q) {
		// Builds the same query as for every status of the session's professional; the /search
		// route filters the results by the text terms afterwards in getFax.
		return faxQuery(-2, -1, null);
	}

	public XFaxSendContainer faxSearchQuery(final CQueryFaxSend q) {
		return faxQuery(q.idProf, q.idPatient, q.status);
	}
	
	public XFaxSendContainer faxQuery(Integer idProf, Integer idPatient, XFaxStatus status) {
		// The page size comes from the NB_RESULT_BY_PAGE preference, and each query starts at page
		// offset 0 with no date range.
		final XFaxSendContainer query = new XFaxSendContainer(Application.get().getPreferencesPluginController().getNB_RESULT_BY_PAGE());
	
		if (idProf != null) {
			// -1 clears the professional filter and a positive id looks that professional up. 0 or
			// any other negative, such as -2, uses the session's professional, and a null idProf
			// leaves the container's default.
			if (idProf == -1) {
				query.setProfessionnal(null);
			} else if (idProf > 0) {
				query.setProfessionnal(getProfById(idProf));
			} else { //idProf == -2 or default
				query.setProfessionnal(Application.get().getPersonPluginController().getSessionProfessionnal());
			}
		}
		
		// Only a positive patient id adds a patient filter; null, 0 and negatives such as -1 leave
		// it unset.
		if (idPatient != null && idPatient > 0) {
			final XPatient patient = getPatient(idPatient);
			query.setPatient(patient);
		}

		query.setDocumentDateRange(null);
		query.setOffsetPage(0);
		query.setStatus(status);
		
		return query;
	}

	private ReturnObject save(final CFaxSend fax) {
        final ReturnObject answer = faxAccessor.save(fax.x());
        // The accessor's result object is taken to be an XFaxSend; when present, it is replaced by
        // its CFaxSend form.
        final XFaxSend savedX = (XFaxSend)answer.getObj();
        if (savedX != null) {
            final CFaxSend savedCimage = new CFaxSend(savedX);
            answer.setObj(savedCimage);
        }
        return answer;
    }
	
	private List<CFaxSend> getFax(final XFaxSendContainer docsList, final String[] query) {

		List<CFaxSend> res = new ArrayList<CFaxSend>();

		if (docsList == null) {
			return res;
		}

		// A null query keeps every fax. Otherwise a fax is kept when its lowercased fullToString
		// contains any one of the terms, ignoring case.
		final boolean search = (query != null);
		for (final XFaxSend doc : docsList.getFaxes()) {
			boolean match = false;
			if (search) {
				// The empty loop stops at the first matching term: for terms ["smith", "urgent"],
				// a fax whose text contains only "urgent" fails at i=0, matches at i=1, and the
				// loop then exits.
				for (int i = 0; !match && i < query.length; match = ((doc.fullToString().toLowerCase()).contains(query[i].toLowerCase())), i++);
			} else {
				match = true;
			}
			if (match)
				res.add(new CFaxSend(doc));
		}
		return res;
	}
	
    private List<CFaxSend> getFax(final List<XFaxSend> lstIm, final boolean withPatient) {
        final List<CFaxSend> res = new ArrayList<CFaxSend>();

        if (lstIm == null) {
            return res;
        }

        final Map<Integer, String> mapUsers = new HashMap<Integer, String>();
        for (final XFaxSend doc : lstIm) {
            final CFaxSend cFaxSend = new CFaxSend(doc);
            // The user name is looked up in mapUsers first and otherwise fetched from the person
            // plugin by the fax's user id.
            cFaxSend.user = mapUsers.get(doc.getIdUser());
            if (cFaxSend.user == null) cFaxSend.user = Application.get().getPersonPluginController().getUserName(doc.getIdUser());
            res.add(cFaxSend);
        }
        return res;
    }
	
    public CFaxSend getDocument(CFaxSend fax) throws Exception {
		final IWebResourcesDelegate resourcesDelegate = WebApplication.get().getWebResourcesDelegate();
		
		String docId = null;
        // The fax id takes precedence over the row id: faxId 42 gives "faxId42", otherwise id 5
        // gives "id5", and the resource becomes "CFaxSend_" plus that key. With neither set, docId
        // stays null and getCFaxSend throws IllegalArgumentException.
        if (fax.faxId != null) {
            docId = "faxId" + fax.faxId;
        } else if (fax.id != null) {
            docId = "id" + fax.id;
        }
        
        final String resourceName = getCFaxSendResourceName(docId);

		// When a viewer resource for this key already exists locally, the document isn't fetched
		// again. getCFaxSend then finds no document and reuses that resource's URL.
		final boolean hasResourceLocally = resourcesDelegate.hasHtmlPdfViewerResource(resourceName);
		if (!hasResourceLocally) {
		    if (fax.faxId != null) {
		        fax.document = faxAccessor.getFaxDocumentByFaxId(fax.faxId);
		    } else if (fax.id != null) {
		        fax.document = faxAccessor.getFaxDocumentById(fax.id);
			}
		}
		
		fax = getCFaxSend(docId, fax);

		return fax;
	}
	
	public CFaxSend getCFaxSend(final String docId, CFaxSend fax) throws Exception {
        if (docId == null) {
            throw new IllegalArgumentException("docId cant be null");
        }
        final IWebResourcesDelegate webResourcesDelegate = WebApplication.get().getWebResourcesDelegate();
        final String resourceName = getCFaxSendResourceName(docId);

        // A document of three characters or fewer counts as absent. A present one is
        // Base64-decoded and handed to the delegate to get or create the viewer resource, and
        // picture is cleared afterwards so the decoded bytes don't stay on the returned model.
        if (fax.document != null && fax.document.length() > 3) {
            fax.picture = Base64.decodeBase64(fax.document);
            // The user setting must hold a Boolean, since it is cast and unboxed; it supplies the
            // recentViewer flag for the resource delegate.
            final boolean recentViewer = (Boolean)Application.get().getPreferencesPluginController().getUserProp("user_settings_UseNewPDFViewer");
            final IWebResource pdfViewerResource = webResourcesDelegate.getOrCreateHtmlPdfViewerResource(resourceName, fax.picture, true, recentViewer);
            final String url = pdfViewerResource.getUrl();
            fax.viewerUrl = url;
            fax.picture = null;
        } else {
            // Without a usable document, the URL comes from an existing resource if there is one;
            // otherwise viewerUrl stays as it was, which handleFaxView reports as an invalid id.
            final IWebResource pdfViewerResource = webResourcesDelegate.getHtmlPdfViewerResource(resourceName);
            if (pdfViewerResource != null) {
                fax.viewerUrl = pdfViewerResource.getUrl();
                fax.picture = null;
            }
        }

        return fax;
	}

    private String getCFaxSendResourceName(final String docId) {
        return "CFaxSend_" + docId;
    }

	public byte[] addPrintByText(byte[] document, boolean isPdf) {
		try {
			// The stamp is a quoted line: the localized printed-by text, the session user's name,
			// the current time in the preferred date format plus " HH:mm", then the localized
			// confidentiality text.
			String printedBy = "\"" + Messages.getString("PRINTED_BY", new String[0]) + " " + 
					Application.get().getGlobalInstances().getSession().getUser().getPersonNameOrTextOrEmpty() + " " + 
								  (new SimpleDateFormat(FormatDateProvider.getFormatDate().toString() + " HH:mm")).format(new Date()) + " - " + 
								  Messages.getString("CONFIDENTIAL", new String[0]) + "\"";
			if(isPdf) {
				document = PdfUtil.addPrintedByToPdf(document, printedBy);
			} else {
				document = addPrintByToImage(document, printedBy);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return document;
	}
	
	public byte[] addPrintByToImage(byte[] image, String printedBy) {
		try {
			final BufferedImage old = ImageIO.read(new ByteArrayInputStream(image));
			// img is the same object as old, so the text is drawn straight onto the decoded image.
			final BufferedImage img = old;
			
			final Graphics2D g2d = img.createGraphics();
			g2d.drawImage(old, 0, 0, null);
			
			g2d.setFont(new Font("SansSerif", Font.PLAIN, 12));
			final FontMetrics fm = g2d.getFontMetrics();
			// The text is centred horizontally, and its baseline sits one line height above the
			// bottom edge; for example, an 800 pixel wide image and a 200 pixel wide text give x =
			// 400 - 100 = 300.
			int x = img.getWidth()/2 - fm.stringWidth(printedBy)/2;
			int y = img.getHeight() - fm.getHeight();
	
			// The white rectangle is painted first so the black text lands on it; its top is y
			// minus the ascent because y is the baseline.
			drawBackGroundRect(fm, printedBy, g2d, x, y);
			drawString(fm, printedBy, g2d, x, y);
			
			g2d.dispose();
			
			// The result is PNG whatever format was read, and an IOException yields null.
			return getImageBytes(img);
		} catch(IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private void drawBackGroundRect(final FontMetrics fm, final String printedBy, final Graphics2D g2d, int x, int y) {
		final Color bgColor = Color.WHITE;
		g2d.setPaint(bgColor);
		final Rectangle2D rect = fm.getStringBounds(printedBy, g2d);
		g2d.fillRect(x, y - fm.getAscent(), (int)rect.getWidth(), (int)rect.getHeight());
	}
	
	private void drawString(FontMetrics fm, String printedBy, final Graphics2D g2d, int x, int y) {
		final Color textColor = Color.BLACK;
		g2d.setPaint(textColor);
		g2d.drawString(printedBy, x, y);
	}
	
	public byte[] getImageBytes(final BufferedImage img) {
		byte[] imageInByte = null;
		try {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ImageIO.write(img, "png", baos);
			baos.flush();
			imageInByte = baos.toByteArray();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imageInByte;
	}
	
	public XFaxSendNumberContainer getReviewCount() {
		XFaxSendNumberContainer container = new XFaxSendNumberContainer();
		// The flag asks the accessor for counts by status; the container it returns replaces the
		// request object.
		container.doCountByStatus = true;
		container = faxAccessor.getCount(container);
		return container;
	}

    @Override
    public RouterFunction<?> getRoutes() {
        return RouterFunctions.routes(
            "/dashboard",
            RouterFunctions.routes(
                "/fax/ws",
                RouterFunctions.routeAction("/bypat", (final IServerRequest req) -> {
                    final Integer id = req.getQueryParam("id", Integer.class);
                    IWebSocketChannel wsChannel = null;
                    // A failure to find the requester's websocket channel is only logged, and the
                    // patient's faxes are still returned.
                    try {
                        wsChannel = WebApplication.get().getWebSocketDelegate().get(new WebSocketFilterByRequest(req));
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, "Failed to get websocket channel documents by patient", e);
                    }
                    return getFaxByPatient(id, wsChannel);
                }),
                RouterFunctions.routeAction("/byIds", (final IServerRequest req) -> {
                    final IdsProf data = req.getPostBody(IdsProf.class);
                    List<CFaxSend> docs;
                    // With no ids, the accessor isn't called and an empty JSON list is returned.
                    if (data != null && data.ids != null && data.ids.length > 0) {
                        docs = getFax(faxAccessor.byIds(data.ids, Boolean.TRUE), true);
                    } else {
                        docs = Collections.emptyList();
                    }
                    return ServerResponses.toJsonActionResult(docs);
                }),
                RouterFunctions.routeAction("/listOnDate", (final IServerRequest req) -> {
                    final String data = req.getRequiredQueryParam("d", String.class);
                    Integer idUser = req.getRequiredQueryParam("idUser", Integer.class);
                    return ServerResponses.toJsonActionResult(listOnDate(data, idUser));
                }),
                RouterFunctions.routeAction("/search", (final IServerRequest req) -> {
                    // A q parameter is split on single spaces into terms matched in getFax. A
                    // posted CQueryFaxSend instead builds a structured query with no text filter,
                    // and with neither the action returns null.
                    if (req.hasQueryParam("q")) {
                        final String q = req.getQueryParam("q");
                        return ServerResponses.toJsonActionResult(getFax(faxAccessor.faxList(faxSearchQuery(q)), q.split(" ")));
                    } else if (req.hasPostBody()) {
                        final CQueryFaxSend data = req.getPostBody(CQueryFaxSend.class);
                        return ServerResponses.toJsonActionResult(getFax(faxAccessor.faxList(faxSearchQuery(data)), null));
                    }
                    return null;
                }),
                RouterFunctions.routeReturnObject("/save", (final IServerRequest req) -> {
                    final CFaxSend cimage = req.getPostBody(CFaxSend.class);
                    return save(cimage);
                }),
                RouterFunctions.routeReturnObject("/print", (final IServerRequest req) -> {
                    final CFaxSend cimage = req.getPostBody(CFaxSend.class);
                    return print(cimage);
                }),
                RouterFunctions.routeAction("/faxView", this::handleFaxView),
                RouterFunctions.routeAction("/faxResend", this::handleFaxResend)
             )
        );
    }

    private ActionResult listOnDate(final String data, Integer idUser) {
        XFaxSendNumberContainer fsc = new XFaxSendNumberContainer();
        LocalDate localDate = Utils.strToLocalDate(data);
        // An unparsable or missing date falls back to today. A missing user id falls back to the
        // session user's id when both a session and a user exist.
        if (localDate == null) localDate = LocalDate.today();
        if (idUser == null) {
            XSession session = Application.get().getGlobalInstances().getSession();
            if (session != null) {
                XUser user = session.getUser();
                if (user != null) {
                    idUser = user.id;
                }
            }
        }
        // The day is sent as a count of days since 1970, and only the reply's per-status counts
        // reach the client.
        fsc.forLocalDate = localDate.dayFrom1970;
        fsc.doCountByStatus = true;
        fsc.idUser = idUser;
        final XFaxSendNumberContainer count = faxAccessor.getCount(fsc);
        return ServerResponses.toJsonActionResult(count.countByStatus);
    }

    private ActionResult handleFaxView(final IServerRequest req) throws Exception {
        CFaxSend fax = new CFaxSend();

        fax.id = req.getRequiredQueryParam("id", Integer.class);
        // id is required and faxId optional; when faxId is given, getDocument keys and fetches by
        // it instead.
        fax.faxId = req.getQueryParam("faxId", Long.class);

        fax = getDocument(fax);

        if (fax.viewerUrl != null) {
            try {
                return ServerResponses.toJsonActionResult(fax);
            } catch(Exception e) {
                logger.log(Level.SEVERE, "Error getting document " + fax, e);
                return ServerResponses.ERROR("Error getting document");
            }
        } else {
            return ServerResponses.ERROR("Invalid document id");
        }
    }

    private ActionResult handleFaxResend(final IServerRequest req) {
        CFaxSend fax = new CFaxSend();

        // Only id is read from the request, and the document is fetched from the accessor each
        // time instead of reusing a local viewer resource as getDocument does.
        fax.id = req.getRequiredQueryParam("id", Integer.class);
        String docId = null;
        if (fax.faxId != null) {
            docId = "faxId" + fax.faxId;
            fax.document = faxAccessor.getFaxDocumentByFaxId(fax.faxId);
        } else if (fax.id != null) {
            docId = "id" + fax.id;
            fax.document = faxAccessor.getFaxDocumentById(fax.id);
        }
        // A null document or a missing key answers with an error before any viewer resource is
        // made.
        if (docId != null && fax.document != null) {
            try {
                final CFaxSend document = getCFaxSend(docId, fax);
                return ServerResponses.toJsonActionResult(document);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error getting document "+docId, e);
                return ServerResponses.ERROR("Error getting document");
            }
        } else {
            return ServerResponses.ERROR("Invalid document id");
        }
    }

    private ActionResult getFaxByPatient(final Integer id, final IWebSocketChannel wsChannel) {
        final List<XFaxSend> lst = this.faxAccessor.faxListByPatient(id);
        return ServerResponses.toJsonActionResult(getFax(lst, false));
    }

    public ReturnObject print(final CFaxSend image) {
        // The print controller is built from the fax's data object and given one selection, the
        // "fax" report at actual size, before being handed to ServerResponses.print.
        final IPrintController ctrl = Application.get().getPrintControllerFactory().newPrintController(image.x());
        ctrl.getSelection().add(new LightweightReport("fax", "Fax", PrintMode.ACTUAL_SIZE));
        return ServerResponses.print(ctrl);
    }
}

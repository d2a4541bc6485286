/*
 * Builds the responses that web handlers return: JSON ActionResult bodies, redirects, an HTML
 * status page filled from a template, and ReturnObject values carrying a MultiStatus. Web socket
 * pushes wrap a WebSocketResponse (target plus payload) or a Msg in a GsonDelegate. They go either
 * straight to one channel, or through the web application's web socket delegate with a stream
 * filter that chooses the channels. The print methods use the ReturnObject factories, so a
 * printing failure reaches the caller as an error status, not as an exception.
 */
package ca.ralvivio.ofys.client.web.core;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.IPrintController;
import ca.ralvivio.ofys.client.gson.GsonDelegate;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.util1.StringUtils;

import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("rawtypes")
public class ServerResponses {
	private static final Logger logger = Logger.getLogger(ServerResponses.class.getName());
	/**
	 * Severity label and text pushed to a channel by the info and warning senders, which use only
	 * "INFO" and "WARN".
	 */
	public static class Msg {
		public final String severity;
		public final String message;
		public Msg(final String severity, final String message) {
			this.severity = severity;
			this.message = message;
		}
	}
	
	/**
	 * An ActionResult passes through unchanged and an M goes to fromModel as is. Anything else,
	 * null included since instanceof fails on null, is put under the "data" key through
	 * fromModelObj, so a handler may return any value.
	 */
	public static ActionResult toJsonActionResult(Object obj) {
		if(obj instanceof ActionResult) {
			return (ActionResult)obj;
		} else if(obj instanceof M) {
			return fromModel((M)obj);
		} else {
			return fromModelObj(obj);
		}
	}
	
	/**
	 * Every JSON result here is built the same way: the "json" constructor argument, toJson(true)
	 * and an empty skin, with the value of modele.get() as the response.
	 */
	public static ActionResult fromModel(final M modele) {
		ActionResult res = new ActionResult("json");
		res.toJson(true);
	    res.setSkin("");
	    
	    res.setResponse(modele.get());
	    return res;
	}
	
	public static ActionResult fromModelObj(final Object modele) {
		M data = new M();
		data.put("data", modele);
		return fromModel(data);
	}
	
	@SuppressWarnings("unchecked")
	public static ActionResult SUCCESS() {
	    ActionResult res = new ActionResult("json");
	    res.toJson(true);
	    res.setSkin("");
	    
	    res.setResponse(new M().put("success", true).get());
	    return res;
	  }

	  /**
	   * The response carries success false plus the message under the "ms" key, while SUCCESS
	   * carries only success true.
	   */
	  public static ActionResult ERROR(String msg) {
	    ActionResult res = new ActionResult("json");
	    res.toJson(true);
	    res.setSkin("");
	    
	    res.setResponse(new M().put("success", false).put("ms", msg).get());
	    return res;
	  }
	  
	  /**
	   * Unlike the JSON builders, this uses the no-argument ActionResult and sets only the skin
	   * path.
	   */
	  public static ActionResult REDIRECT(String location) {
		  ActionResult res = new ActionResult();
		  res.setSkinPath(location);
		  return res;
	  }
	  
	  /**
	   * Reads the "StatusPageTemplate" resource as UTF-8 and fills its {title}, {severity} and
	   * {message} placeholders. A blank title falls back to "Ofys Pro", and the severity is the
	   * lower-cased enum name, so ERROR gives "error". Newlines in the message become <br> so they
	   * show as breaks in HTML. Any failure, including reading the template, is rethrown wrapped
	   * in a RuntimeException.
	   */
	  public static ActionResult statusPage(String title, IStatus status) {
		  try {
		      String template = Application.get().getResourceDelegate().readAsString("StatusPageTemplate", StandardCharsets.UTF_8);
		      if(StringUtils.isBlank(title))
		    	  title = "Ofys Pro"; 
		      template = template.replace("{title}", title);
		      template = template.replace("{severity}", status.getSeverity().name().toLowerCase());
		      template = template.replace("{message}", StringUtils.defaultString(status.getMessage()).replace("\n", "<br>"));
		      
		      ActionResult res = new ActionResult();
		      res.setSkin(template);
		      return res;
		    } catch (Exception e) {
		      throw new RuntimeException(e);
		    }
	  }
	  
	public static void sendInfoMessageToClient(IWebSocketChannel channel, String msg) {
		Msg message = new Msg("INFO", msg);
		channel.send(new GsonDelegate(message)); 
	}
	
	public static void sendWarningMessageToClient(IWebSocketChannel channel, String msg) {
		Msg message = new Msg("WARN", msg);
		channel.send(new GsonDelegate(message)); 
	}
	
	/**
	 * Sends to every non-null channel whose XClientId equals xClientId; xClientId must not be null
	 * because equals is called on it.
	 */
	public static void sendJsonToClient(final Integer xClientId, final String target, Object obj) {
		WebApplication.get().getWebSocketDelegate().send((s) -> s.filter( c -> c != null && xClientId.equals(c.getXClientId())), new GsonDelegate(new WebSocketResponse(target, obj)));
	}
	
	/**
	 * Like the client-id variant, but matches on XSessionId, again with a non-null id required.
	 */
	public static void sendJsonToSessionId(final Integer xSessionId, final String target, Object obj) {
		WebApplication.get().getWebSocketDelegate().send((s) -> s.filter( c -> c != null && xSessionId.equals(c.getXSessionId())), new GsonDelegate(new WebSocketResponse(target, obj)));
	}
	
	public static <T> void sendJsonToClient(final IWebSocketFilter filter, final String target, T obj) {
		WebApplication.get().getWebSocketDelegate().send(filter, new GsonDelegate(new WebSocketResponse(target, obj)));
	}
	
	public static <T> void sendJsonToClient(final IWebSocketChannel channel, final String target, T obj) {
		channel.send(new GsonDelegate(new WebSocketResponse(target, obj)));
	}

	/**
	 * The result of printSyncToUrl, called with a null browser, becomes the object of an OK
	 * ReturnObject. Any exception is logged at SEVERE and returned as an error ReturnObject.
	 */
	public static ReturnObject print(final IPrintController ctrl) {
		try {
			ReturnObject res = OKReturnObject();
			res.setObj(ctrl.printSyncToUrl(null));
			return res;
		} catch(Exception e) {
			logger.log(Level.SEVERE,"Erreur d'impression", e);
			return ErrorReturnObject("Erreur d'impression");
		}
	}
	
	public static ReturnObject print(final IPrintController ctrl, IServerRequest.Browser browser) {
		try {
			ReturnObject res = OKReturnObject();
			res.setObj(ctrl.printSyncToUrl(browser));
			return res;
		} catch(Exception e) {
			logger.log(Level.SEVERE,"Erreur d'impression", e);
			return ErrorReturnObject("Erreur d'impression");
		}
	}
	
	public static ReturnObject OKReturnObject() {
		ReturnObject ro = new ReturnObject();
		MultiStatus st = new MultiStatus();
		st.setSeverity(IStatus.Severity.OK);
		ro.setStatus(st);
		return ro;
	}
	
	public static ReturnObject OKReturnObject(Object obj) {
		ReturnObject ro = new ReturnObject();
		ro.setObj(obj);
		MultiStatus st = new MultiStatus();
		st.setSeverity(IStatus.Severity.OK);
		ro.setStatus(st);
		return ro;
	}
	
	public static ReturnObject ErrorReturnObject() {
		ReturnObject ro = new ReturnObject();
		ro.setStatus(ErrorMultiStatus(Application.get().getMessageService().getUNEXPECTED_ERROR_MESSAGE()));
		return ro;
	}
	
	public static ReturnObject ErrorReturnObject(String errorMsg) {
		ReturnObject ro = new ReturnObject();
		ro.setStatus(ErrorMultiStatus(errorMsg));
		return ro;
	}
	
	/**
	 * A non-null status is used as given and errorMsg is then ignored; only a null status gets a
	 * new error MultiStatus built from errorMsg.
	 */
	public static ReturnObject ErrorReturnObject(String errorMsg, MultiStatus status) {
		ReturnObject ro = new ReturnObject();
		MultiStatus ms = status == null ? ErrorMultiStatus(errorMsg) : status;
		ro.setStatus(ms);
		return ro;
	}

	public static MultiStatus ErrorMultiStatus(String errorMsg) {
		MultiStatus st = new MultiStatus();
		st.setSeverity(IStatus.Severity.ERROR);
		st.setMessage(errorMsg);
		return st;
	}
	
	public static MultiStatus WarningMultiStatus(String errorMsg) {
		MultiStatus st = new MultiStatus();
		st.setSeverity(IStatus.Severity.WARNING);
		st.setMessage(errorMsg);
		return st;
	}
	
	public static MultiStatus InfoMultiStatus(String errorMsg) {
		MultiStatus st = new MultiStatus();
		st.setSeverity(IStatus.Severity.INFO);
		st.setMessage(errorMsg);
		return st;
	}
	
	/**
	 * Adds the given status as a child of a new MultiStatus whose own severity is set to OK here.
	 */
	public static MultiStatus MultiStatus(IStatus status) {
		MultiStatus st = new MultiStatus();
		st.setSeverity(IStatus.Severity.OK);
		st.add(status);
		return st;
	}
}

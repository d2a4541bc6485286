/*
 * Singleton that maps URL path patterns to ComponentLoaders and turns requests into rendered
 * output. getMatch looks up the loader for a target in a Jetty PathMap and returns a fresh
 * ViewConfig. processQuery then splits the query into a path and params. getComponent asks the
 * loader's Controller for an action result, falling back to not-found or error components.
 * renderComponent renders that result through the shared RythmRenderEngine, while callback builds
 * a JSON reply from a component's response map instead.
 */
package ca.ralvivio.ofys.ui.browser.sonar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jetty.http.PathMap;
import org.osgi.framework.BundleContext;
import org.rythmengine.Rythm;

public class SonarDispatcher {
	
	private static final Logger logger = Logger.getLogger(SonarDispatcher.class.getName());

	// Renderer
	public IRenderEngine renderer = new RythmRenderEngine();
	
	private static SonarDispatcher sonar = null;

	private PathMap<Object> pathMap;
	
	public static final String INSERTPARAM = "insert";
	
	public static final String CALLBACKPARAM = "cb";
	
	public static final String API_DATA_KEY = "data";
	
	
	
	private SonarDispatcher(){};
	
	
	public static SonarDispatcher getInstance(){
		if(sonar == null){
			sonar = new SonarDispatcher();
		}
		return sonar;
	}
	
	public static Controller getController(String target){
		return getInstance().getMatch(target).cloader.getCtrl();
	}

	public ViewConfig getMatch(String target) {
		if (pathMap == null)
			return null;
		
		PathMap.MappedEntry<Object> match = pathMap.getMatch(target);
		if (match == null)
			return null;

		ViewConfig config = new ViewConfig();
		config.cloader = (ComponentLoader) match.getValue();
		return config;
	}
	
	
	/**
	 * Per-request settings: getMatch fills cloader, processQuery fills path and params, and
	 * callers supply partial, callback and query.
	 */
	public class ViewConfig{
		
		public Boolean partial;
		
		public ComponentLoader cloader;
		
		public String callback;
		
		public String query;
		
		public String path;
		
		public Map<String,String> params;
		
		public Boolean async;
	}
	
	public String callback(IComponent elem,ViewConfig config){
		final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		
		String skin = elem.getSkin();
		if(skin != null && !skin.isEmpty()){
			elem.getResponse().put("view",skin);
		}

		// The callback falls back to the cb parameter, or to an empty string; params must already
		// be non-null, for example set by processQuery.
		if(config.callback == null || config.callback.equals("")){
			config.callback = config.params.containsKey(CALLBACKPARAM)?config.params.get(CALLBACKPARAM):"";
		}

		if(config.params.containsKey(INSERTPARAM)){
			final String updateElement = (String) config.params.get(INSERTPARAM);
			elem.getResponse().put("updateElement",updateElement);
		}
		String data ;
		// A response holding only the data key is unwrapped, so {data: [1,2]} serialises as [1,2];
		// a view or updateElement entry added above keeps the whole map.
		if(elem.getResponse().size() == 1 && elem.getResponse().containsKey(API_DATA_KEY)){
			data = gson.toJson(elem.getResponse().get(API_DATA_KEY));
		}else{
			data = gson.toJson(elem.getResponse());
		}
		return data;
	}
	
	
	public void addControllers(Map<String,Controller> mapping,BundleContext context,String viewFolder){
		for(String pattern:mapping.keySet()){	
			ComponentLoader cloader = new ComponentLoader(mapping.get(pattern),context,viewFolder);
			addController(pattern, cloader);
		}
	}
	

	/**
	 * Rejects an already mapped pattern, a loader without a controller, and patterns that are
	 * empty or lack a leading slash. The map is created before these checks, so a failing first
	 * call still leaves an empty map.
	 */
	public void addController(String pattern, ComponentLoader cloader) {
		
		if (pathMap == null) {
			pathMap = new PathMap(true);
		}else if (pathMap.containsKey(pattern)) {
				throw new IllegalArgumentException("The Path " + pattern	+ "is already mapped");
		}

		if (cloader.getCtrl() == null)
			throw new NullPointerException("Controller");

		if (pattern == null || pattern.length() == 0 || !pattern.startsWith("/"))
			throw new IllegalArgumentException("pattern");

		if (pathMap == null)
			pathMap = new PathMap(true);

		pathMap.put(pattern, cloader);

	}
	
	public ViewConfig processQuery(ViewConfig config){
		
		if(config.query == null || config.query.equals("")) return config;

		Map<String,String> tempParams = new HashMap<>();

		if(config.query.contains(("?"))){

			// With limit -1, "list?" still yields an empty second part. "list?id=5&sort" gives
			// path "list" and params {id=5}, because a pair without "=" is dropped.
			String[] temp = config.query.split("\\?", -1);
			config.path = temp[0];
			String[] params = temp[1].split("&");

			for (int i = 0; i < params.length; i++) {
				temp = params[i].split("=");
				if(temp.length>1){
					tempParams.put(temp[0],temp[1]);
				}
			}
			config.params = tempParams;
			return config;

		}else{

			// Without a '?', the trimmed query becomes the path and params is empty but non-null.
			config.path = config.query.trim();
			config.params = new HashMap<>();

			return config;
		}
	}
	
	
	public String renderComponent(IComponent view,ViewConfig config){
		
		String res = "";
		try {
			// The renderer is shared, so its root is re-pointed to this request's component first;
			// a null partial flag throws on unboxing and yields the error page.
			renderer.setRoot(config.cloader);
			res = config.partial?renderer.getViewContent(view):renderer.getViewPartialContent(view);
			
		} catch (Exception e) {
			e.printStackTrace();
			final String errorPage = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>500</title>"
					+ "</head><body><h1>Erreur 500</h1><p>Nous somme desolé, une erreur s'est produit. "
					+ "Essayer de redemarer le logiciel. Si le problème persistent contactez ACME-LOGICIEL.</p></body></html>";
			return errorPage;
		}
		return res;
	}

	public String getView(ViewConfig config) {
		IComponent comp = getComponent(config);
		final String res = renderComponent(comp,config);
		return res;
	}

	@Deprecated
	public String getViewPath(ViewConfig config) {
		return renderer.getView(getComponent(config));
	}
	
	@Deprecated
	public String getPartialPath(ViewConfig config) {
		IComponent component = getComponent(config);
		String res = renderer.getPartialView(component);
		return res;
	}

	public IComponent getComponent(ViewConfig config){
		
		// The query is parsed only while path is unset, so a path set by the caller keeps the
		// caller's params.
		if(config.path == null){
			processQuery(config);
		}

		try {
			IComponent res = config.cloader.getCtrl().getAction(config.path,config.params);
			if (res != null){
				return res;
			}

			// When the controller has a response, a missing action also sends HTTP 400 to it
			// before the not-found component is returned.
			if(config.cloader.getCtrl().response != null){
				config.cloader.getCtrl().response.sendError(400, "Ressource non trouvée "+config.path);
			}
			return NotFound(config.path);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Request error 500 "+ config.cloader.getComponentPath() + ": ",e);
			try{
				if(config.cloader.getCtrl().response != null){
					config.cloader.getCtrl().response.sendError(
							500, 
							"Request error 500 "+ config.path + ": "+e.getMessage());
				}
			}catch(IOException ioe){
				logger.log(Level.SEVERE, "Request error 500 "+ config.cloader.getComponentPath() + ": ",e);
			}
			return ErrorOccured(config.path);
		}
	}
	
	private IComponent NotFound(String uri){
		Map<String,Object> data = new HashMap<>();
		data.put("uri", uri);
		// The page is stored as the skin, so rendering returns it directly without a template.
		IComponent res = new ActionResult("notFound400");
		String rtext = Rythm.render("<h1>Impossible de trouver les ressources demandées.</h1>"+
				"<p>La requête \"@(uri)\" a produit une erreur</p>"+
				"<p>@(msg)</p>", uri);
		res.setSkin(rtext);
		return res;
	}
	
	
	private IComponent ErrorOccured(String uri){
		Map<String,Object> data = new HashMap<>();
		data.put("uri", uri);
		IComponent res = new ActionResult("error500");
		String rtext = Rythm.render("<h1>Erreur lors du traitement de la requête.</h1>"+
				"<p>La requête \"@(uri)\" a produit une erreur</p>"+
				"<p>@(msg)</p>", uri);
		res.setSkin(rtext);
		return res;
	}
	
	/**
	 * After this, the next setRoot rebuilds the renderer's engine from its stored location.
	 */
	public void dispose(){
		renderer.dispose();
	}
	
}

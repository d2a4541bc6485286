/*
 * Renders component views through a lazily built RythmEngine whose template home is the component
 * path. setRoot stores that path and hands the ComponentLoader to the shared
 * SonarTemplateResourceLoader. Because location is still unset when the constructor calls init,
 * the engine is first built by the engine() call inside setRoot. A component's text is its skin
 * when one is present, otherwise its template rendered with its data; getView and getPartialView
 * also save that text to a temp file and return the file's path. dispose clears the engine's temp
 * directory, shuts the engine down and nulls it, so a later engine() call builds a new one.
 */
package ca.ralvivio.ofys.ui.browser.sonar;

import ca.ralvivio.dossier.XClientEnvironment;
import ca.ralvivio.dossier.hibernate.login.GlobalPreference;
import ca.ralvivio.dossier.lib.FileUtil;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.rythmengine.RythmEngine;
import org.rythmengine.extension.IFormatter;

public class RythmRenderEngine implements IRenderEngine{
 

	private static final Logger logger = Logger.getLogger(RythmRenderEngine.class.getName());

	private String location;
	
	private RythmEngine engine;
	
	private SonarTemplateResourceLoader sonarTemplateResourceLoader = new SonarTemplateResourceLoader();
	
	public RythmRenderEngine() {
		super();
		init();
	}
	
	private RythmEngine engine(){
		if (engine == null){
			init();
		}
		return engine;
	}
	
	private void init(){
		
		// With no location, nothing is built and engine() keeps returning null, so setRoot has to
		// run before any rendering.
		if(location == null || location.equals("")) return;
		
		if(engine != null){
			throw new IllegalStateException("Rythm is already initialized");
		}
		
		Map<String,Object> conf = new HashMap<>();
		conf.put("feature.transform.enabled", true);
		conf.put("home.template.dir", location);
		conf.put("resource.loader.impls", sonarTemplateResourceLoader);
		if(GlobalPreference.getClientEnvironnement() == XClientEnvironment.TEST){
			conf.put("rythm.engine.mode", "dev");
		}
		
		engine = new RythmEngine(conf);
		
		
		// Lets templates format Date values with a pattern.
		IFormatter[] formatters = new IFormatter[] { new SimpleRythmDateFormatter() };
		
		engine.registerFormatter(formatters);
		
	}
	
	@Override
	public void start() {
	}
	
	@Override
	public void setRoot(ComponentLoader cloader) {
				
		if (cloader.getComponentPath() == null) return;
		
		sonarTemplateResourceLoader.setCloader(cloader);
		this.location = cloader.getComponentPath();
		try {
			URI home = new URI(cloader.getComponentPath());
			// The first call builds the engine from location; for later component paths, the
			// contains check adds each home URI only once.
			if(!(engine().conf().templateHome().contains(home))){
				engine().conf().templateHome().add(home);
			}
			
		} catch (URISyntaxException e) {
			logger.log(Level.SEVERE, "Invalide home path",e);
		}
		
	}

	@Override
	public String getPartialView(IComponent view){
		return StringToFile(view.getId(),getViewPartialContent(view));
	}

	@Override	
	public String getView(IComponent view){
		// The file name is the view id plus the skin path's extension: id "list" with skin path
		// "views/list.html" gives "list.html".
		return StringToFile(view.getId()+view.getSkinPath().substring(view.getSkinPath().lastIndexOf('.')),getViewContent(view));
	}
	
	@Override
	public String getViewPartialContent(IComponent view){
		try{
			 // A non-empty skin is returned as is and the template is rendered only when the skin
			 // is missing; any exception yields an empty string.
			 if(view.getSkin() == null || view.getSkin().isEmpty()){
				return renderViewToString(view.getSkinPath(),view.getData());
			}
			return view.getSkin();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return "";
	}
	
	@Override
	public String getViewContent(IComponent view){
	    	String res = getViewPartialContent(view);
		return res;
	}

	@Override
	public String renderViewToString(String viewName,Object data){
		if(viewName == null || viewName.isEmpty()) throw new IllegalArgumentException("Invalide view path. Cannot evaluate empty path name.");
		String viewContent = "";
		// getFullName throws when location is unset, outside the try below.
		String templatepath = getFullName(viewName);
		if(templatepath != null && !templatepath.isEmpty()){
			try {
				viewContent = engine().render(getFullName(viewName), data);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
		return viewContent;
	}
	
	@Override
	public String parseString(String template,Object data){
		template = engine().renderString(template, data);
		return template;
	}
	
	private String StringToFile(String fileName,String content){
		File viewFile = FileUtil.saveToTemp(fileName, content);
		return viewFile.getAbsolutePath();
	}

	private String getFullName(String viewName) {
		
		if(location == null || location.equals("")) throw new IllegalArgumentException(new StringBuilder()
				.append("Invalide file location. The home folder for the file ")
						.append(viewName).append(" is not valide.").toString());
		
		if(viewName == null || viewName.equals("")) throw new NullPointerException("Invalide template file reference.");
		
		// Joined with no separator added: location "/views/" and "home.html" give
		// "/views/home.html".
		return new StringBuilder().append(location).append(viewName).toString();
	}
	
	@Override
	public void dispose(){
		if(engine!= null){
			// The temp directory is read before shutdown, because the engine is discarded
			// afterwards.
			final File tmpDir = engine().conf().tmpDir();
			clearTemplates(tmpDir);
			engine().shutdown();
			engine = null;
		}
	}
	
	public boolean deleteFile(final File fileToDelete){
		try{ 
			return fileToDelete.delete();
		}catch(Exception na){
			return false;
		}
	}

	public void deleteFolderFiles(final File folder) {
		try {
			if (folder.isDirectory()) {
				// Dot-named folders are skipped with their contents, and only files are deleted;
				// directories themselves remain.
				if (!folder.getName().startsWith(".")) {
					final File[] children = folder.listFiles();
					if (children != null) {
						for (final File file : folder.listFiles()) {
							deleteFolderFiles(file);
						}
					}
				}
			}else{
				deleteFile(folder);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Could not clear rhythm template files", e);
		}

	}

	@Override
	public void stop() {
		
	}
	
	public void clearTemplates(final File... paths) {
		for (final File file : paths) {
			deleteFolderFiles(file);
		}
	}
	
}

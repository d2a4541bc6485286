/*
 * Serves views as plain files without evaluating them as templates. Content comes from an inline
 * skin string or from a file read as UTF-8 at the root location plus the skin path, through
 * PlainResourceLoader. getView and getPartialView write that content to a temp file and return the
 * file's absolute path. setRoot must run with a non-null component path before any file-based
 * render, or the path lookup throws. parseString ignores data, and the lifecycle methods do
 * nothing. clearTemplates recursively deletes files under the given folders.
 */
package ca.ralvivio.ofys.ui.browser.util;

import ca.ralvivio.ofys.ui.browser.sonar.ComponentLoader;
import ca.ralvivio.ofys.ui.browser.sonar.IComponent;
import ca.ralvivio.ofys.ui.browser.sonar.IRenderEngine;
import ca.ralvivio.ofys.ui.library.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.util.resource.Resource;

public class PlainRenderEngine implements IRenderEngine {

    private static final Logger logger = Logger.getLogger(PlainRenderEngine.class.getName());
    private String location;
    /**
     * Receives the component loader in setRoot and resolves every path that fileToString reads.
     */
    private PlainResourceLoader resourceloader = new PlainResourceLoader();

    @Override
    public void start() {

    }

    @Override
    public String getPartialView(IComponent view) {
        return StringToFile(view.getId(), getViewPartialContent(view));
    }

    @Override
    public void setRoot(ComponentLoader cloader) {
        // A null component path leaves the earlier loader and location in place.
        if (cloader.getComponentPath() == null) {
            return;
        }
        resourceloader.setCloader(cloader);
        location = cloader.getComponentPath();

    }

    @Override
    public String getView(IComponent view) {
        // The temp file name is the view id plus the skin path's extension from its last dot, so
        // id "menu" and skin "views/menu.html" give "menu.html". The skin path must contain a dot.
        return StringToFile(new StringBuilder().append(view.getId()).append(view.getSkinPath().substring(view.getSkinPath().lastIndexOf('.'))).toString(), getViewContent(view));
    }

    @Override
    public String getViewPartialContent(IComponent view) {
        try {
            // A non-empty inline skin wins over the file. Any exception, including one from a
            // missing root, is logged and yields "".
            if (view.getSkin() == null || view.getSkin().isEmpty()) {
                return renderViewToString(view.getSkinPath(), view.getData());
            }
            return view.getSkin();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to render rythm view", e);
        }
        return "";
    }

    @Override
    public String getViewContent(IComponent view) {
        return getViewPartialContent(view);

    }

    @Override
    public String renderViewToString(String viewName, Object data) {

        // An empty view name is rejected before the location is checked.
        if (viewName == null || viewName.isEmpty()) {
            throw new IllegalArgumentException("Invalide view path. Cannot evaluate empty path name.");
        }

        String viewContent = "";

        String templatepath = getFullName(viewName);
        if (templatepath != null && !templatepath.isEmpty()) {
            try {
                // A failed read is logged and leaves the content as "".
                viewContent = fileToString(templatepath);
            } catch (Exception e) {
                logger.log(Level.SEVERE, new StringBuilder().append("Sonar failed to render rhythm view : ").append(templatepath).toString(), e);
            }
        }

        return viewContent;
    }

    @Override
    public String parseString(String template, Object data) {
        // The template is returned as is, and data is never substituted.
        return template;
    }

    @Override
    public void stop() {

    }

    @Override
    public void dispose() {

    }

    public void clearTemplates(File... paths) {

        for (File file : paths) {
            deleteFolderFiles(file);
        }

    }

    public boolean deleteFile(File fileToDelete) {
        try {
            // Also returns false for a file that does not exist or could not be removed.
            return fileToDelete.delete();
        } catch (Exception e) {
            return false;
        }

    }

    public void deleteFolderFiles(File folder) {
        // clear template files written on disk. Skip any '.' prefixed file
        try {
            // Directories whose names start with '.' are skipped together with their contents.
            // Other directories have their files removed but are never deleted themselves.
            if (folder.isDirectory()) {
                if (!folder.getName().startsWith(".")) {
                    File fa[] = folder.listFiles();
                    // listFiles returns null when the directory cannot be read.
                    if (fa != null) {
                        for (File file : folder.listFiles()) {
                            deleteFolderFiles(file);
                        }
                    }
                }
            } else {
                deleteFile(folder);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Could not clear rhythm template files", e);
        }

    }

    private String StringToFile(String fileName, String content) {
        File viewFile = FileUtil.saveToTemp(fileName, content);
        return viewFile.getAbsolutePath();

    }

    private String fileToString(String path) {
        Resource res = null;
        try {
            // A malformed path is logged, and the null resource then leads to "".
            res = resourceloader.getResource(path);
        } catch (MalformedURLException e) {
            logger.log(Level.SEVERE, new StringBuilder().append("Error getting resource with path : ").append(path).toString(), e);
        }

        if (res != null) {

            // try-with-resources closes the stream even when the read fails.
            try (InputStream in = res.getInputStream()) {
                return readFile(in);
            } catch (IOException e) {
                logger.log(Level.SEVERE, new StringBuilder().append("Error getting resource with path : ").append(path).toString(), e);
            }
        }
        return "";

    }

    private String readFile(InputStream f) {
        StringWriter writer = new StringWriter();
        try {
            // If copying fails partway, whatever was already copied is returned.
            IOUtils.copy(f, writer, StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Error reading inputstream", e);
        }

        return writer.toString();

    }

    private String getFullName(String viewName) {

        // Location stays null until setRoot succeeds, so rendering before that throws here.
        if (location == null || location.equals("")) {
            throw new IllegalArgumentException(
                    new StringBuilder().append("Invalide file location. The home folder for the file ").append(viewName).append(" is not valide.").toString());
        }

        if (viewName == null || viewName.equals("")) {

            throw new NullPointerException("Invalide template file reference.");

        }

        // Plain concatenation with no separator: "/comp/" plus "a.html" gives "/comp/a.html", so
        // one side must supply the slash.
        return new StringBuilder().append(location).append(viewName).toString();
    }

}

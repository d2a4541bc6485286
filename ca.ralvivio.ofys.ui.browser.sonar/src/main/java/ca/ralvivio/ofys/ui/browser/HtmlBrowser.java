/*
 * Keeps one HtmlBrowser per numeric key in a static concurrent map. Each HtmlBrowser records files
 * to delete later and a browser height, which stays -1 until it is set. The static helpers look up
 * or create the entry for a key and pass the call on to its instance methods.
 */
package ca.ralvivio.ofys.ui.browser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class HtmlBrowser {
    private static ConcurrentHashMap<Number, HtmlBrowser> mapRenderer = new ConcurrentHashMap<Number, HtmlBrowser>();

    public static void addToCreatedFiles(File f, Number key) {
        HtmlBrowser browser = getOrCreateHtmlBrowser(key);
        browser.addToCreatedFiles(f);
    }

    public static void disposeCreatedFiles(Integer key) {
        HtmlBrowser browser = getOrCreateHtmlBrowser(key);
        browser.disposeCreatedFiles();
    }

    /**
     * putIfAbsent makes creation atomic, but a new object is built on every call and thrown away
     * when the key already exists. Keys follow Number.equals, so Integer 1 and Long 1 are separate
     * entries.
     */
    public static HtmlBrowser getOrCreateHtmlBrowser(final Number key) {
        final HtmlBrowser newValue = new HtmlBrowser();
        final HtmlBrowser existingValue = mapRenderer.putIfAbsent(key, newValue);
        if (existingValue == null) {
            return newValue;
        }
        return existingValue;
    }

    public static void remove(Number key) {
        mapRenderer.remove(key);
    }

    protected List<File> lstCreatedFiles;

    /*
     * Hauteur du browser html
     */
    protected int browserHeight = -1;

    public HtmlBrowser() {
        lstCreatedFiles = new ArrayList<>();
    }

    public void addToCreatedFiles(File f) {
        if (f != null) {
            lstCreatedFiles.add(f);
        }
    }

    public void disposeCreatedFiles() {
        // The list is never cleared, so later calls check the same files again, and the results of
        // delete are ignored.
        for (File f : lstCreatedFiles) {
            if (f.exists()) {
                f.delete();
            }
        }
    }

    public int getBrowserHeight() {
        return browserHeight;
    }

    public void setBrowserHeight(int browserHeight) {
        this.browserHeight = browserHeight;
    }

}

/*
 * Jetty resource handler that serves content registered in memory under path patterns. addResource
 * records a pattern in a PathMap; for String or byte[] data it keeps a soft-referenced copy in a
 * small insertion-ordered cache and can also write it to the plugin's encrypted file store.
 * getResource and hasResource match a request path to a pattern, try the cache and then fall back
 * to the encrypted store. remove drops the pattern at once but deletes it from the encrypted store
 * one second later on a single background thread, and pendingRemovals lets a re-add in that window
 * cancel the delete.
 */
package ca.ralvivio.ofys.ui.browser;

import ca.ralvivio.ofys.ui.browser.resource.BadResource;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.h2cache.BigDataEncryptedFileSystem;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jetty.http.PathMap;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.resource.Resource;

public class InMemoryResourceHandler extends ResourceHandler {
	private static final Logger logger = Logger.getLogger(InMemoryResourceHandler.class.getName());

    /**
     * Deletes only if pendingRemovals still maps the pattern to this very task: a newer remove
     * replaces the entry and addResource with an encrypted put drops it, so a stale task does
     * nothing. It locks pendingRemovals, as addResource does while putting, so the
     * check-and-delete cannot interleave with a re-add.
     */
    private class RemoveTask implements Runnable {
        private String pattern;

        public RemoveTask(String idx) {
            this.pattern = idx;
        }

        @Override
        public void run() {
            // wait 1 sec before removing from the encrypted store
            try {
                TimeUnit.SECONDS.sleep(1);
            } catch (Exception e) {
            }

            BigDataEncryptedFileSystem fs = LibPlugin.getDefault().getEncryptedFS();
            synchronized (pendingRemovals) {
                if (pendingRemovals.remove(pattern, this) && fs.isAlive()) {
                    fs.remove(pattern);
                }
            }

        }
    }

	/**
	 * Created on the first addResource; until then hasResource returns false and getResource
	 * returns null. Values are always null, only the matched key is used.
	 */
	private PathMap<Object> pathMap;


	private int maxCacheSize = 5;
	/**
	 * Patterns in insertion order, oldest at index 0; re-adding a pattern moves it to the end.
	 */
	private final CopyOnWriteArrayList<String> cacheStack;
	/**
	 * Soft references may be cleared by the garbage collector, in which case getFromCache drops
	 * the entry and callers fall back to the encrypted store.
	 */
	private final ConcurrentHashMap<String,SoftReference<Object>> cache;
	private final ConcurrentHashMap<String,RemoveTask> pendingRemovals = new ConcurrentHashMap<String,RemoveTask>();
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	

    public InMemoryResourceHandler()
    {
        super();
        this.cache = new ConcurrentHashMap<String,SoftReference<Object>>();
        this.cacheStack = new CopyOnWriteArrayList<String>();        
    }
	
    
    /**
     * Null data throws NullPointerException and a pattern not starting with "/" throws
     * IllegalArgumentException. For data other than String or byte[], only the pattern is
     * registered and nothing is cached or stored here.
     */
    public void addResource(String pattern, Object data, boolean withH2Put) {
        if (data == null) {
            throw new NullPointerException("html");
        }
        if (pattern == null || pattern.length() == 0 || !pattern.startsWith("/")) {
            throw new IllegalArgumentException("pattern");
        }
        if (pathMap == null) {
            pathMap = new PathMap<Object>(true);
        }
        pathMap.put(pattern, null);
        
        if((data instanceof String) || (data instanceof byte[]) ){
            
        	this.cacheStack.remove(pattern);
        	this.cacheStack.add(pattern);
        	this.cache.put(pattern, new SoftReference<Object>(data));
        	
        	//evict 
        	if(this.cacheStack.size() >= this.maxCacheSize){
        		String pattern0 = this.cacheStack.get(0);
        		this.cache.remove(pattern0);
        		this.cacheStack.remove(0);
        	}
        	
        	
        	if (withH2Put) {
        		// Removing the pending entry under the lock RemoveTask uses cancels any delete
        		// scheduled by an earlier remove before the new data is stored.
        		synchronized (this.pendingRemovals) {
        			this.pendingRemovals.remove(pattern);
        			LibPlugin.getDefault().getEncryptedFS().put(pattern, data);
        		}
        	}
        	
        }
    }
    
    public void remove(String pattern){
    	
    	this.pathMap.remove(pattern);
    	this.cacheStack.remove(pattern);
    	this.cache.remove(pattern);
    	RemoveTask task = new RemoveTask(pattern);
    	this.pendingRemovals.put(pattern, task);
    	this.executor.execute(task);
    }
    
    /**
     * A pattern that matches but whose data is neither cached nor in the encrypted store gives
     * false.
     */
    public boolean hasResource(String path) {
        if (this.pathMap != null) {
            PathMap.MappedEntry<Object> entry = this.pathMap.getMatch(path);
            if (entry != null) {
                String pattern = entry.getKey();
                //check cache
                if(this.getFromCache(pattern) != null){
                	return true;
                }
                BigDataEncryptedFileSystem fs = LibPlugin.getDefault().getEncryptedFS();
                if(fs.exists(pattern)) return true;
            }
        }
        return false;
    }

    /**
     * String data is encoded as UTF-8 bytes; byte[] and InputStream become in-memory resources and
     * File a file resource; any other value, including null from the store, gives a BadResource
     * carrying the pattern. Returns null only when no pattern matches.
     */
    public Resource getResource(String path) throws MalformedURLException
    {
        if (this.pathMap != null) {
            PathMap.MappedEntry<Object> entry = this.pathMap.getMatch(path);
            if (entry != null) {
                String pattern = entry.getKey();
                //check cache
                Object data = this.getFromCache(pattern);
                if ( data == null){
                	data = LibPlugin.getDefault().getEncryptedFS().get(pattern);
                }
                URL url = null;
                if (data instanceof String) {
                    return new InMemoryResource(pattern,  ((String) data).getBytes(StandardCharsets.UTF_8));
                }else if(data instanceof byte[]){
                	return new InMemoryResource(pattern, (byte[])data);
                }
                else if(data instanceof InputStream){
                    return new InMemoryResource(pattern, (InputStream)data);
                }else if(data instanceof File){
                    try {
                        return new FileResource2((File)data);
                    } catch (Exception e) {
                    	logger.log(Level.SEVERE, "Error loading resource with url " + url, e);
                    	return new BadResource(url,e.toString());
                    }
                }
                return new BadResource(url,pattern);
            }
        }
        return null;
    }
    
    /**
     * Removes an entry whose soft reference was cleared, so later lookups go straight to the
     * encrypted store.
     */
    private Object getFromCache(String pattern){
    	if(this.cache.containsKey(pattern)){
    		SoftReference<Object> ref = this.cache.get(pattern);
    		Object data = ref.get();
    		if(data == null){
    			this.cache.remove(pattern);
    		}
    		return data;
    	}
    	return null;
    }
    
    /**
     * shutdown still lets already queued removal tasks run; cacheStack and pathMap are left as
     * they are.
     */
    public void dispose(){
    	cache.clear();
    	executor.shutdown();
    }

}

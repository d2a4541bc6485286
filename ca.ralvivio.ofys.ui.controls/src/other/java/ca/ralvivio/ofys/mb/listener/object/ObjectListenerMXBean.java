/*
 * Reports the state of the shared ObjectListenerManager instance as plain collections: the keys of
 * disabled objects, and the listeners registered under each managed key.
 */
package ca.ralvivio.ofys.mb.listener.object;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.mb.listeners.GenListenerManager;

public class ObjectListenerMXBean {



    /**
     * Copies the disabled keys into a new list rather than returning the live key-set view.
     */
    public Collection<ObjectListenerManager.Key> getDisabledObjects() {


        return new ArrayList<>(ObjectListenerManager.instance.disabledObjects.keySet());


    }

    public Map<ObjectListenerManager.Key,  Object[]> getManagedObjects() {

        HashMap<ObjectListenerManager.Key,Object[]> map = new HashMap<>();

        // Builds one map entry per manager key, holding the array that manager's getListeners
        // returns.
        for (Map.Entry<ObjectListenerManager.Key, GenListenerManager<IObjectListener>>  entry : ObjectListenerManager.instance.managers.entrySet()) {

            map.put(entry.getKey(), entry.getValue().getListeners());

        }


        return  map;


    }








}

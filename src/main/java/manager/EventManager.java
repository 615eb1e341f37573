/*
 * Registry that maps an event tag to its listeners and dispatches each event to its tag's
 * listeners in registration order. One eagerly created instance is shared by all callers through
 * getInstance, and the map is a plain HashMap with no locking.
 */
package manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tools.DLog;
import tools.ExceptionSystem;

public class EventManager {

    public static final String TagID = "Legend";

    private static EventManager ourInstance = new EventManager();

    public static EventManager getInstance() {
        return ourInstance;
    }

    private Map<String, List<BaseListener>> listenersMap;

    private EventManager() {
        listenersMap = new HashMap<String, List<BaseListener>>();
    }

    /**
     * Appends to the tag's list and creates the list on first use. Registering the same listener
     * twice makes it run twice per event.
     */
    public void registerListener(String eventTag, BaseListener listener){
        if(listenersMap.containsKey(eventTag)){
            listenersMap.get(eventTag).add(listener);
        }
        else{
            List<BaseListener> listeners = new ArrayList<BaseListener>();
            listeners.add(listener);
            listenersMap.put(eventTag, listeners);
        }
    }

    public void removeListener(String eventTag, BaseListener listener){
        if(listenersMap.containsKey(eventTag)){
            // List.remove drops only the first matching entry. An emptied list stays in the map,
            // so the tag still counts as registered and later dispatches reach nobody.
            listenersMap.get(eventTag).remove(listener);
        }
    }

    public void removeListener(String eventTag){
        if(listenersMap.containsKey(eventTag)){
            listenersMap.remove(eventTag);
        }
    }

    public void onTouchEvent(BaseEvent baseEvent){
        String eventTag = baseEvent.getTagID();
        DLog.i(TagID, "start touch event:" + eventTag);
        // An unknown tag only logs an error; nothing is thrown to the caller.
        if(!listenersMap.containsKey(eventTag)){
            DLog.e(TagID, "not find " + eventTag + " please register event");
        }
        else{
            notifyListeners(baseEvent);
            DLog.i(TagID, "end touch event:" + eventTag);
        }
    }

    private void notifyListeners(BaseEvent event){
        try{
            String eventTag = event.getTagID();
            // Iterating a copy lets a listener add or remove listeners inside doEvent without a
            // ConcurrentModificationException. Such changes take effect from the next event.
            Iterator<BaseListener> iter = new ArrayList<BaseListener>(listenersMap.get(eventTag)).iterator();
            while(iter.hasNext()){
                BaseListener listener = iter.next();
                listener.doEvent(event);
            }
        }
        catch(Exception e){
            // An exception from one listener ends the loop, so the listeners after it miss this
            // event.
            ExceptionSystem.processException(TagID, e);
        }
    }
}

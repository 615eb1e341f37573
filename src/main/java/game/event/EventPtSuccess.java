/*
 * Event carrying a map of platform info strings, dispatched under the tag EventPtSuccess.
 */
package game.event;

import java.util.HashMap;

import manager.BaseEvent;

public class EventPtSuccess extends BaseEvent {

    public static final String TagID = "EventPtSuccess";

    public HashMap<String, String> platInfoMap;

    @Override
    public String getTagID() {
        return TagID;
    }
}

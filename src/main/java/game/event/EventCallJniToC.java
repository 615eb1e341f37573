/*
 * Event carrying a numeric code and string parameters, dispatched under the tag EventCallJniToC.
 */
package game.event;

import java.util.HashMap;

import manager.BaseEvent;

public class EventCallJniToC extends BaseEvent {

    public static final String TagID = "EventCallJniToC";

    public int Code;
    public HashMap<String, String> CodeParams;

    @Override
    public String getTagID() {
        return TagID;
    }
}

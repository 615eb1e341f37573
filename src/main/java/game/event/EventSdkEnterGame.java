/*
 * Event carrying a serverId string, dispatched under the tag EventSdkEnterGame.
 */
package game.event;

import manager.BaseEvent;

public class EventSdkEnterGame extends BaseEvent {

    public static final String TagID = "EventSdkEnterGame";

    public String serverId;

    @Override
    public String getTagID() {
        return TagID;
    }
}

/*
 * Event with no data; listeners under EventStartGameActivity react to its arrival alone.
 */
package game.event;

import manager.BaseEvent;

public class EventStartGameActivity extends BaseEvent {

    public static final String TagID = "EventStartGameActivity";

    @Override
    public String getTagID() {
        return TagID;
    }
}

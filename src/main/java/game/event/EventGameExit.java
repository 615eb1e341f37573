/*
 * Event with no data; in the tests, dispatching it finishes GameActivity.
 */
package game.event;

import manager.BaseEvent;

public class EventGameExit extends BaseEvent {

    public static final String TagID = "EventGameExit";

    @Override
    public String getTagID() {
        return TagID;
    }
}

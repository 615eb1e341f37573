/*
 * Event with no data; listeners under EventSdkPaySuccess react to its arrival alone.
 */
package game.event;

import manager.BaseEvent;

public class EventSdkPaySuccess extends BaseEvent {

    public static final String TagID = "EventSdkPaySuccess";

    @Override
    public String getTagID() {
        return TagID;
    }
}

/*
 * Event carrying payment request fields as a string map, under the tag EventSdkPayRequest.
 */
package game.event;

import java.util.HashMap;

import manager.BaseEvent;

public class EventSdkPayRequest extends BaseEvent {

    public static final String TagID = "EventSdkPayRequest";

    public HashMap<String, String> info;

    @Override
    public String getTagID() {
        return TagID;
    }
}

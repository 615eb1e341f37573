/*
 * Event carrying one boolean, isSuccessFlag, under the tag EventSdkInitSuccess.
 */
package game.event;

import manager.BaseEvent;

public class EventSdkInitSuccess extends BaseEvent {

    public static final String TagID = "EventSdkInitSuccess";

    public boolean isSuccessFlag;

    @Override
    public String getTagID() {
        return TagID;
    }
}

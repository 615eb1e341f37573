/*
 * Event carrying a user id string and a user name string, under the tag EventSdkLoginSuccess.
 */
package game.event;

import manager.BaseEvent;

public class EventSdkLoginSuccess extends BaseEvent {

    public static final String TagID = "EventSdkLoginSuccess";

    public String strUserID;
    public String strUserName;

    @Override
    public String getTagID() {
        return TagID;
    }
}

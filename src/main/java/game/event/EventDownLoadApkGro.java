/*
 * Event carrying an APK's total size, the bytes downloaded so far and an isBegin flag.
 */
package game.event;

import manager.BaseEvent;

public class EventDownLoadApkGro extends BaseEvent {

    public static final String TagID = "EventDownLoadApkGro";

    public long apkMaxSize;
    public long apkDownLoadSize;
    public boolean isBegin;

    @Override
    public String getTagID() {
        return TagID;
    }
}

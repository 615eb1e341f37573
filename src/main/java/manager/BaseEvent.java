/*
 * Each shown subclass returns its own TagID constant from getTagID.
 */
package manager;

/**
 * 事件基类，EventManager按getTagID()分发给注册在该标志下的监听
 */
public abstract class BaseEvent {

    public abstract String getTagID();
}

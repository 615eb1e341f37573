/*
 * A listener names the tag it handles and gets matching events through doEvent; parentObj holds
 * whatever setParentObj last stored.
 */
package manager;

/**
 * 事件监听基类
 */
public abstract class BaseListener {

    protected Object parentObj;

    public void setParentObj(Object obj) {
        parentObj = obj;
    }

    public abstract String getTagID();

    public abstract void doEvent(BaseEvent baseEvent);
}

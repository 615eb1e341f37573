/*
 * Base for feature modules. The constructor logs and then calls initEvent, the hook where a
 * subclass can attach listeners with registerEvent. Both listeners and fired events go to the
 * shared EventManager instance.
 */
package manager;

import tools.DLog;

/**
 * 功能模块基类，预处理抽象方法，和注册通用接口
 *
 */
public abstract class BaseFunction {

    public static final String TagID = "Legend";

    public BaseFunction(){
        DLog.d(TagID, "BaseFunction cont");
        // Runs inside the base constructor, before the subclass's own constructor body and field
        // initializers.
        initEvent();
    }

    /**
     * 初始化事件
     */
    public abstract void initEvent();

    /**
     * 注册事件
     * @param eventTag
     * @param listener
     */
    public void registerEvent(String eventTag, BaseListener listener){
        listener.setParentObj(this);
        EventManager.getInstance().registerListener(eventTag, listener);
    }

    /**
     * 触发事件
     * @param baseEvent
     */
    public void onTouchEvent(BaseEvent baseEvent){
        EventManager.getInstance().onTouchEvent(baseEvent);
    }
}

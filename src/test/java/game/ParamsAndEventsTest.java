/*
 * Checks how GameParamUtils reads the channel parameters and how EventManager dispatches by tag.
 * Each parameter assertion depends on the Extend config set just before it. The event test
 * registers three listeners under one tag and fires an event after each removal.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quicksdk.Extend;

import java.util.ArrayList;
import java.util.List;

import manager.BaseEvent;
import manager.BaseListener;
import manager.EventManager;

import org.junit.Test;

/** The event bus and the channel parameters. */
public class ParamsAndEventsTest extends AppHarness {

    @Test
    public void spidFromTheChannelResourceThenTheExtrasElseATip() throws Exception {
        // With the default config the SPID is 1001, and a channelType of "1" gives 1002. With
        // channelType "0" and no extras.spid, the result is null and the tip names the missing
        // key.
        assertEquals("1001", GameParamUtils.getSPID());
        Extend.getInstance().setConfig("channelType", "1");
        assertEquals("1002", GameParamUtils.getSPID());
        Extend.getInstance().setConfig("channelType", "0");
        Extend.getInstance().setConfig("extras.spid", null);
        assertNull(GameParamUtils.getSPID());
        assertEquals("Quick打包自定义参数没有配置key=spid_0 的参数，请检查打包时参数", waitForTip());
    }

    @Test
    public void packageAndChangeAccountParameters() {
        assertEquals("game.legend", GameParamUtils.getPackName());
        assertEquals("1.0.0", GameParamUtils.getVersionName());
        assertEquals(1, GameParamUtils.getVersionCode());
        Extend.getInstance().setConfig("extras.isChangeAccount", "false");
        assertEquals("false", GameParamUtils.IsShowChangeAccount());
        // A missing isChangeAccount extra reads as "true", while an explicit "false" is returned
        // as it is.
        Extend.getInstance().setConfig("extras.isChangeAccount", null);
        assertEquals("true", GameParamUtils.IsShowChangeAccount());
    }

    private static class Event extends BaseEvent {
        @Override
        public String getTagID() {
            return "T";
        }
    }

    private static class Listener extends BaseListener {
        final List<String> seen;
        final String name;

        Listener(List<String> seen, String name) {
            this.seen = seen;
            this.name = name;
        }

        @Override
        public String getTagID() {
            return name;
        }

        @Override
        public void doEvent(BaseEvent event) {
            // Throwing before recording lets the test see exactly where dispatch stopped.
            if (name.equals("fail")) {
                throw new IllegalStateException("listener failed");
            }
            seen.add(name);
        }
    }

    @Test
    public void eventBusNotifiesInOrderStopsAtTheFirstExceptionAndRemoves() {
        List<String> seen = new ArrayList<String>();
        Listener failing = new Listener(seen, "fail");
        EventManager bus = EventManager.getInstance();
        bus.registerListener("T", new Listener(seen, "a"));
        bus.registerListener("T", failing);
        bus.registerListener("T", new Listener(seen, "c"));
        // Listeners run in registration order, so "a" records, "fail" throws and "c" is skipped.
        // The exception is logged under Legend instead of leaving onTouchEvent.
        bus.onTouchEvent(new Event());
        assertEquals("[a]", seen.toString());
        org.junit.Assert.assertTrue(logged("Legend", "listener failed"));
        // Removing by instance leaves a and c, so seen grows to [a, a, c]. Removing by tag alone
        // then drops both, and the next event only logs that nothing is registered.
        bus.removeListener("T", failing);
        bus.onTouchEvent(new Event());
        assertEquals("[a, a, c]", seen.toString());
        bus.removeListener("T");
        bus.onTouchEvent(new Event());
        assertEquals("[a, a, c]", seen.toString());
        org.junit.Assert.assertTrue(logged("Legend", "not find T please register event"));
    }
}

/*
 * Drives the game's calls into the channel SDK through JniUtils.callJava and callJavaByParam. It
 * checks each effect: callJni lines sent to the game, log lines under the SDK and analytics tags,
 * tips and dialogs. Most tests start with ready(), so the SDK is initialised before any call.
 * Config changes made through Extend's setConfig apply to the calls that follow them. The argument
 * to waitForJni grows as a running count of callJni lines within a test, and jniLines().get(i)
 * reads an earlier line by position.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import tools.DateTimeUtils;

/** Login, account, role reports, pay and quit through the channel SDK. */
public class SdkFlowTest extends AppHarness {

    /**
     * Waits for SDKUtils.isSdkInit(), because login is refused before init (see
     * loginIsRefusedBeforeInit).
     */
    private static GameActivity ready() throws InterruptedException {
        GameActivity game = launch(GameActivity.class);
        idleUntil(SDKUtils::isSdkInit);
        return game;
    }

    /**
     * A login line is callJni 2 carrying game user 10001 and user name player1. The line itself is
     * the assertion message, so a mismatch prints what arrived.
     */
    private static void assertLogin(String line) {
        assertTrue(line, line.startsWith("callJni 2 {") && line.contains("data_main_gameuser=10001")
                && line.contains("data_username=player1"));
    }

    /**
     * Reads the arguments as key, value, key, value, so callers pass an even count.
     */
    private static HashMap<String, String> map(String... pairs) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void loginIsRefusedBeforeInit() throws Exception {
        // Only sets a parent activity and never waits for init, so login has to be refused before
        // it reaches the SDK.
        sdkinfo.SDKInterfaces.setParentActivity(launch(MainActivity.class));
        JniUtils.callJava("login");
        idleUntil(() -> true);
        assertTrue(logged("Legend", "SDK没有初始化，不能登录"));
        assertFalse(logged("QuickSDK", "login"));
    }

    @Test
    public void loginReachesTheGameAndAnalytics() throws Exception {
        ready();
        JniUtils.callJava("login");
        assertLogin(waitForJni(1));
        // The analytics account joins the user id 10001 with the default SPID 1001, giving
        // 10001_1001.
        assertTrue(logged("TalkingData", "setAccount 10001_1001"));
        assertTrue(logged("TalkingData", "setAccountName 10001_1001 player1"));
        idleUntil(() -> logged("QuickSDK", "callFunction 103"));
    }

    @Test
    public void secondLoginLeavesTheFirstAccount() throws Exception {
        ready();
        JniUtils.callJava("login");
        waitForJni(1);
        // switching account in the channel's own screen is a second login
        Extend.getInstance().setConfig("functions", "107");
        // With functions set to "107", relogin calls SDK function 107. The game gets callJni 7 and
        // then a fresh login, which makes three lines in all.
        JniUtils.callJava("relogin");
        assertLogin(waitForJni(3));
        assertEquals("callJni 7 {}", jniLines().get(1));
        assertTrue(logged("QuickSDK", "callFunction 107"));
    }

    @Test
    public void cancelOrFailureOpensLoginAgain() throws Exception {
        ready();
        // Cancel and failure each reopen login, so each one adds a login line. Failure also tips
        // with its reason, here "denied".
        QuickSDK.getInstance().getLoginNotifier().onCancel();
        assertLogin(waitForJni(1));
        QuickSDK.getInstance().getLoginNotifier().onFailed("denied", "");
        assertLogin(waitForJni(2));
        assertEquals("登陆失败:denied", waitForTip());
    }

    @Test
    public void switchAccountLogoutAndUserCentre() throws Exception {
        ready();
        JniUtils.callJava("login");
        waitForJni(1);
        JniUtils.callJava("relogin");
        assertLogin(waitForJni(3));
        assertEquals("callJni 7 {}", jniLines().get(1));
        // Logout repeats the callJni 7 and login pair that relogin sends, which brings the count
        // to five. With the default functions the user centre only tips; with "102" configured it
        // calls SDK function 102.
        JniUtils.callJava("logout");
        assertLogin(waitForJni(5));
        assertEquals("callJni 7 {}", jniLines().get(3));
        JniUtils.callJava("center");
        assertEquals("该渠道不支持用户中心", waitForTip());

        Extend.getInstance().setConfig("functions", "102");
        JniUtils.callJava("center");
        assertTrue(logged("QuickSDK", "callFunction 102"));
    }

    @Test
    public void roleReportsReachTheSdk() throws Exception {
        ready();
        JniUtils.callJava("login");
        waitForJni(1);
        HashMap<String, String> role = map("roleid", "r1", "gamerolename", "勇者", "level", "12", "server_num", "3",
                "servername", "S03", "viplevel", "2", "yb", "100");
        // Both reports use the same map but log differently. Creation logs vip 0, balance 0 and
        // create true, while entering the game logs vip 2, balance 100 and create false.
        // levelchange uses the rolename and curlevel keys, so vip, balance and server log as null
        // and party as 0.
        JniUtils.callJavaByParam("createrole", role);
        JniUtils.callJavaByParam("role_entergame", role);
        JniUtils.callJavaByParam("levelchange", map("roleid", "r1", "rolename", "勇者", "curlevel", "13"));
        assertTrue(logged("QuickSDK", "setGameRoleInfo role r1 勇者 level 12 vip 0 balance 0 party  server 3 S03 create true"));
        assertTrue(logged("QuickSDK", "setGameRoleInfo role r1 勇者 level 12 vip 2 balance 100 party  server 3 S03 create false"));
        assertTrue(logged("QuickSDK", "setGameRoleInfo role r1 勇者 level 13 vip null balance null party 0 server null"));
        // Entering the game also sets the analytics server to server_num 3 for account 10001_1001.
        assertTrue(logged("TalkingData", "setGameServer 10001_1001 3"));
    }

    @Test
    public void payPicksTheGoodsOfTheAmountAndAnswersUnpaid() throws Exception {
        ready();
        // A money value of 100 selects goods_100. The analytics charge request logs 100RMB, 100.0
        // CNY and 10000.0. Without the paid test flag the order is answered as unpaid, which shows
        // the tip.
        JniUtils.callJavaByParam("pay", map("money", "100", "orderid", "o1"));
        assertTrue(logged("QuickSDK", "pay order o1 goods goods_100 "));
        assertTrue(logged("TalkingData", "onChargeRequest o1 100RMB 100.0 CNY 10000.0 AliPay"));
        assertEquals("支付失败unpaid", waitForTip());
        JniUtils.callJavaByParam("pay", map("money", "30", "orderid", "o2"));
        // Amounts 30 and 9.5 have no goods id of their own and fall to goods_other, and 9.5 also
        // logs item details with price 0.1 and amount 1.0. Once extras.goodsId_other is cleared,
        // 30 falls to goods id 1. None of the unpaid orders sends a line to the game.
        JniUtils.callJavaByParam("pay", map("money", "9.5", "orderid", "o3"));
        Extend.getInstance().setConfig("extras.goodsId_other", null);
        JniUtils.callJavaByParam("pay", map("money", "30", "orderid", "o4"));
        assertTrue(logged("QuickSDK", "pay order o2 goods goods_other "));
        assertTrue(logged("QuickSDK", "pay order o3 goods goods_other 元宝 yb 1个 price 0.1 amount 1.0 "));
        assertTrue(logged("QuickSDK", "pay order o4 goods 1 "));
        idleUntil(() -> true);
        assertTrue(jniLines().isEmpty());
    }

    @Test
    public void paidOrderReachesTheGame() throws Exception {
        ready();
        // The paid test flag makes the order succeed, which sends callJni 9 to the game and an
        // analytics charge success for o5.
        Payment.setPaidByTest(true);
        JniUtils.callJavaByParam("pay", map("money", "50", "orderid", "o5"));
        assertEquals("callJni 9 {}", waitForJni(1));
        assertTrue(logged("TalkingData", "onChargeSuccess o5"));
    }

    @Test
    public void quitAsksFirstUnlessTheChannelDoes() throws Exception {
        GameActivity game = ready();
        // By default exit asks first, and the negative button closes the dialog without telling
        // the game. The positive button sends callJni 6, finishes the activity and kills the
        // process.
        JniUtils.callJava("exit");
        AlertDialog dialog = waitForDialog();
        assertEquals("是否退出游戏", dialogMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> !dialog.isShowing());
        assertTrue(jniLines().isEmpty());

        JniUtils.callJava("exit");
        waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("callJni 6 {}", waitForJni(1));
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // With showExitDialog set to "true", callJni 6 is expected without pressing any dialog
        // button.
        Extend.getInstance().setConfig("showExitDialog", "true");
        JniUtils.callJava("exit");
        assertEquals("callJni 6 {}", waitForJni(2));
    }

    @Test
    public void quitConfirmNeedsASecondPressWithinThreeSeconds() throws Exception {
        ready();
        // The first press only tips. Setting s_lastQuitTime 3500 ms back puts the next press
        // outside the three-second window, so it counts as a new first press. Setting it 2500 ms
        // back falls inside the window and quits with callJni 6.
        SDKUtils.sdkQuitConfirm();
        assertEquals("再按一次退出游戏", waitForTip());
        SDKUtils.s_lastQuitTime = DateTimeUtils.getCurrentTimeMs() - 3500;
        SDKUtils.sdkQuitConfirm();
        assertTrue(jniLines().isEmpty());
        SDKUtils.s_lastQuitTime = DateTimeUtils.getCurrentTimeMs() - 2500;
        SDKUtils.sdkQuitConfirm();
        assertEquals("callJni 6 {}", waitForJni(1));
    }
}

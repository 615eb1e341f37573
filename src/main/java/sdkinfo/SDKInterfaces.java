/*
 * Static bridge between the game and the Quick SDK. It stores the current activity, starts SDK
 * initialization at most once per process, and registers callbacks that turn init, login, logout,
 * payment and exit results into SDKUtils calls. The other methods wrap role reporting, login,
 * account switch, user center, toolbar, logout, quit and payment. Most SDK calls are posted with
 * runOnUiThread on s_ParentActivity, so that field must be set through initActivity or
 * setParentActivity before they run. The lifecycle forwarders pass the same stored activity to the
 * SDK.
 */
package sdkinfo;

import android.app.Activity;
import android.content.Intent;

import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;

import game.SDKUtils;

import java.util.HashMap;

import tools.DLog;
import tools.SystemCommon;
import tools.UrlUtils;

public class SDKInterfaces{

    private static final String TAG = "Legend";

    /**
     * Shared by nearly every method here and by QuitRunnable and ExitClickListener. Replacing it
     * with setParentActivity does not re-run initialization.
     */
    public static Activity s_ParentActivity = null;

    public static boolean islogin = false;
    public static boolean isChecklogin = false;
    public static boolean isCallLogin = false;
    /**
     * Set when sdkInit first starts initialization and never reset in this class, so later sdkInit
     * calls return at this guard whatever the init outcome was.
     */
    public static boolean isStartInitSdk = false;
    // 初始化配置,设置项目横竖屏方向等信息
    public static void initActivity(Activity parentActivity) {
        s_ParentActivity = parentActivity;
        // The activity must be stored first, because sdkInit checks it for null and posts the init
        // call to its UI thread.
        sdkInit();
    }

    /**
     * 设置父Activity
     */
    public static void setParentActivity(Activity activity)
    {
        s_ParentActivity = activity;
    }

    /**
     * SDK初始化
     */
    public static void sdkInit() {
       // With no activity, init is skipped with a tip and isStartInitSdk stays false, so a later
       // call after setParentActivity can still start it.
       if (s_ParentActivity == null) {
          DLog.eTips(TAG, "Activity is null,请联系GM");
        } else {
            if (isStartInitSdk) {
                DLog.i(TAG, "SDK has start init");
                return;
            }

            if (SDKUtils.isSdkInit()) {
                DLog.i(TAG, "SDK has inited");
                return;
            }

            // The flag is set only after both guards pass, just before notifiers are registered
            // and init is posted.
            isStartInitSdk = true;
            DLog.i(TAG, "SDK 准备初始化");
            init_quickSDK();
        }
    }

    public static void init_quickSDK() {
        // Notifiers are registered before init is posted, so the init callback already has a
        // receiver when the SDK reports back.
        initQkNotifiers();
        DLog.i(TAG, "准备调用Quick初始化函数");
        s_ParentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Sdk.getInstance().init(s_ParentActivity, "YOUR_PRODUCT_CODE","YOUR_PRODUCT_KEY");
            }
        });
        // This line is logged right after posting, so it only means the call was queued. The real
        // outcome arrives in the InitNotifier.
        DLog.i(TAG, "调用Quick初始化函数成功");
    }

    private static void initQkNotifiers() {
        // Sets landscape orientation and one notifier per flow. Each callback converts the SDK
        // result into an SDKUtils call.
        QuickSDK.getInstance()
                .setIsLandScape(true)
                .setInitNotifier(new InitNotifier() {
                    @Override
                    public void onSuccess() {
                        DLog.i(TAG, "SDK初始化完成");
                        SDKUtils.sdkInitResult(true);
                    }

                    @Override
                    public void onFailed(String message, String trace) {
                        DLog.i(TAG, "SDK初始化失败");
                        SDKUtils.sdkInitResult(false);
                    }
                }).setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // A success with null userInfo is ignored: no login is reported and the toolbar is
                // not shown.
                if (userInfo != null) {
                    DLog.i(TAG, "登录回调成功");
                    // An existing session is first reported as logged out, so the new login
                    // replaces the old one.
                    if (SDKUtils.isLogin()) {
                        DLog.i(TAG, "之前已经登录过了，返回登录界面");
                        SDKUtils.sdkLogoutResult();
                    }
                    SDKUtils.sdkLoginResult(userInfo.getUserName(),userInfo.getUID());
                    // The floating toolbar is requested after every successful login.
                    showToolBar();
                }
            }

            @Override
            public void onCancel() {
                DLog.i(TAG, "取消登陆");
                // Cancel and failure both call SDKUtils.doSdkLogin again, rather than leaving the
                // player without a login prompt.
                SDKUtils.doSdkLogin();
            }

            @Override
            public void onFailed(String message, String trace) {
                DLog.eTips(TAG, "登陆失败:" + message);
                SDKUtils.doSdkLogin();
            }
        }).setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                DLog.i(TAG, "logout成功");
                // Logout success and failure are handled the same way. Once init has completed,
                // the game is told of the logout and login is requested again; before that, only a
                // log line is written.
                if (SDKUtils.isSdkInit()) {
                    SDKUtils.sdkLogoutResult();
                    SDKUtils.doSdkLogin();
                } else {
                    DLog.i(TAG, "没有初始化成功，调用注销通知");
                }
            }

            @Override
            public void onFailed(String message, String trace) {
                DLog.i(TAG, "退出登陆失败:" + message);
                if (SDKUtils.isSdkInit()) {
                    SDKUtils.sdkLogoutResult();
                    SDKUtils.doSdkLogin();
                } else {
                    DLog.i(TAG, "没有初始化成功，调用注销失败通知");
                }
            }
        }).setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                DLog.i(TAG, "支付成功");
				// Only payment success reaches the game. Cancel and failure are just logged.
				SDKUtils.sdkPayResult();
            }

            @Override
            public void onCancel(String cpOrderID) {
                DLog.i(TAG, "取消支付");
            }

            @Override
            public void onFailed(String cpOrderID, String message, String trace) {
                DLog.eTips(TAG, "支付失败" + message);
            }
        }).setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                DLog.i(TAG, "exit成功");
                // Only exit success is passed on to the game through sdkQuitResult; a failed exit
                // is just logged.
                SDKUtils.sdkQuitResult();
            }

            @Override
            public void onFailed(String message, String trace) {
                DLog.i(TAG, "exit failed: " + message);
            }
        });
    }
    // 对各SDK生命周期进行捕获
    // activity onCreate生命周期
    public static void onCreate() {
        // Each forwarder passes s_ParentActivity rather than a caller-supplied activity, so it
        // must already hold the activity whose lifecycle is being reported.
        Sdk.getInstance().onCreate(s_ParentActivity);
    }

    // activity onStart生命周期
    public static void onStart() {
        Sdk.getInstance().onStart(s_ParentActivity);
    }

    // activity onRestart生命周期
    public static void onRestart() {
        Sdk.getInstance().onRestart(s_ParentActivity);
    }

    // activity onPause生命周期
    public static void onPause() {
        Sdk.getInstance().onPause(s_ParentActivity);
    }

    // activity onResume生命周期
    public static void onResume() {
        Sdk.getInstance().onResume(s_ParentActivity);
    }

    // activity onStop生命周期
    public static void onStop() {
        Sdk.getInstance().onStop(s_ParentActivity);
    }

    // activity onDestroy生命周期
    public static void onDestroy() {
        Sdk.getInstance().onDestroy(s_ParentActivity);
    }

    public static void onNewIntent(Intent intent) {
        // Unlike the other forwarders, this one passes only the intent and does not use
        // s_ParentActivity.
        Sdk.getInstance().onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode,
                                        Intent data) {
        Sdk.getInstance().onActivityResult(s_ParentActivity, requestCode, resultCode,
                data);

    }

    // 创建角色信息提交
    public static void createrole(HashMap<String, String> map) {

        // Without a roleid nothing is reported. Other missing keys pass null into GameRoleInfo,
        // except server_num, which defaults to "1".
        String strRole = map.get("roleid");
        if (strRole != null) {
            final String strRoleName = map.get("gamerolename");

            final String strLevel = map.get("level");

            String strServerID = map.get("server_num");
            if (strServerID == null) {
                strServerID = "1";
            }

            final String strServerName = map.get("servername");
            final GameRoleInfo roleInfo = new GameRoleInfo();
            roleInfo.setServerID(strServerID);
            roleInfo.setServerName(strServerName);
            roleInfo.setGameRoleName(strRoleName);
            roleInfo.setGameRoleID(strRole);
            roleInfo.setGameUserLevel(strLevel);
            // VIP level and balance are fixed at "0" for this report instead of being read from
            // the map.
            roleInfo.setVipLevel("0");
            roleInfo.setGameBalance("0");
            roleInfo.setPartyName("");
            s_ParentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Passes true here and false in roleLevelUp and role_entergame, which tells
                    // the creation report apart from the other two.
                    User.getInstance().setGameRoleInfo(s_ParentActivity, roleInfo,true);
                }
            });
        }
    }

    public static void ActivityAdPage() {}

    // 游戏角色等级提升上报
    public static void roleLevelUp(HashMap<String, String> map) {
        try {
            // Reads different keys from createrole: rolename and curlevel instead of gamerolename
            // and level. server_num has no default here, and VIP level and balance come from
            // viplevel and yb.
            String strRole = map.get("roleid");
            if (strRole != null) {
                String strRoleName = map.get("rolename");

                String strLevel = map.get("curlevel");

                String strServerID = map.get("server_num");

                String strServerName = map.get("servername");

                String strVipLevel =  map.get("viplevel");

                String Yb =  map.get("yb");

                final GameRoleInfo roleInfo = new GameRoleInfo();
                roleInfo.setServerID(strServerID);
                roleInfo.setServerName(strServerName);
                roleInfo.setGameRoleName(strRoleName);
                roleInfo.setGameRoleID(strRole);
                roleInfo.setGameUserLevel(strLevel);
                roleInfo.setVipLevel(strVipLevel);
                roleInfo.setGameBalance(Yb);
                roleInfo.setPartyName("0");


                s_ParentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        User.getInstance().setGameRoleInfo(s_ParentActivity,roleInfo,false);
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    //游戏角色登录游戏以后上报
    public static void role_entergame(HashMap<String, String> map) {
        try {
            // Uses the same name and level keys as createrole, with server_num defaulting to "1",
            // but reads VIP level and balance from viplevel and yb.
            String strRole = map.get("roleid");
            if (strRole != null) {
                String strRoleName = map.get("gamerolename");
                String strLevel = map.get("level");
                String strServerID = map.get("server_num");
                if (strServerID == null) {
                    strServerID = "1";
                }
                String strServerName = map.get("servername");
                String strVipLevel =  map.get("viplevel");

                String Yb =  map.get("yb");

                final GameRoleInfo roleInfo = new GameRoleInfo();
                roleInfo.setServerID(strServerID);
                roleInfo.setServerName(strServerName);
                roleInfo.setGameRoleName(strRoleName);
                roleInfo.setGameRoleID(strRole);
                roleInfo.setGameUserLevel(strLevel);
                roleInfo.setVipLevel(strVipLevel);
                roleInfo.setGameBalance(Yb);
                roleInfo.setPartyName("");

                s_ParentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        User.getInstance().setGameRoleInfo(s_ParentActivity,roleInfo,false);
                    }
                });
            }
        } catch (Exception e) {
        }

    }
    /**
     * 登录
     */
    public static void sdklogin() {
        // Login is refused while SDKUtils.isSdkInit() is false; the call only logs an error and
        // the SDK is not contacted.
        if (!SDKUtils.isSdkInit()) {
            DLog.e(TAG, "SDK没有初始化，不能登录");
            return;
        }

        s_ParentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DLog.i(TAG, "调用Quick登录函数");
                User.getInstance().login(s_ParentActivity);
            }
        });
    }

    /**
     * 登录(event)
     */
    public static void doSdkLogin() {
        sdklogin();
    }

    /**
     * 切换账号
     */
    public static void doSdkrelogin() {
        s_ParentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses extension function 107 when the channel supports it. Otherwise it falls
                    // back to a plain logout, whose result goes to the LogoutNotifier above
                    // (report the logout, then request login again).
                    if (Extend.getInstance().isFunctionSupported(107)){
                        Extend.getInstance().callFunction(s_ParentActivity,107);
                    } else {
                        DLog.i(TAG, "没有切换接口，注销账号");
                        User.getInstance().logout(s_ParentActivity);
                    }
                } catch (Exception ex) {
                    // Failures from the extension call are printed only and not reported to the
                    // game.
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * SDK用户中心
     */
    public static void doSDKcenter() {
        s_ParentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Extension function 102 is used when supported; otherwise the player sees a tip.
                if (Extend.getInstance().isFunctionSupported(102)) {
                    Extend.getInstance().callFunction(s_ParentActivity, 102);
                } else {
                    SystemCommon.showTips("该渠道不支持用户中心");
                }
            }
        });
    }

    /**
     * 显示悬浮框
     */
    public static void showToolBar() {
        s_ParentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Extension function 103 is used when supported; unsupported channels only log.
                if (Extend.getInstance().isFunctionSupported(103)){
                    Extend.getInstance().callFunction(s_ParentActivity,103);
                } else {
                    DLog.i(TAG,"该渠道不支持悬浮框");
                }
            }
        });
    }

    /**
       * 注销登录
       */
    public static void doSdklogout() {
        DLog.i(TAG, "调用注销登录接口");
        s_ParentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The outcome arrives in the LogoutNotifier, which reports the logout and requests
                // login again once init has completed.
                User.getInstance().logout(s_ParentActivity);
            }
        });
    }

    /**
     * SDK退出
     */
    public static void doSdkQuit() {
        // QuitRunnable chooses between the SDK's own exit flow and a local confirmation dialog.
        s_ParentActivity.runOnUiThread(new QuitRunnable());
    }

    /**
     * SDK支付
     * @param info
     */
    public static void doSDKpay(HashMap<String, String> info) {


        String money_str;
        // A missing or non-numeric money value becomes "1". For example, money "abc" becomes "1",
        // gives money_int 1, and since 1 is not a listed amount the key becomes goodsId_other.
        if(info.get("money") == null) {
            money_str = "1";
        } else {
            money_str = info.get("money");
        }

        //判断money是否是有效数字
        if(!UrlUtils.checkNumber(money_str)) {
            money_str = "1";
        }

        int money_int = Integer.parseInt(money_str);



        // Server name defaults to "S01", but server_num has no default in this method.
        String serverName = "S01";
        if(info.get("servername") != null){
            serverName = info.get("servername");
        }

        final String roleId = info.get("roleid");
        final String roleName = info.get("gamerolename");
        final String roleLevel = info.get("level");
        final String orderid = info.get("orderid");
        final String param = info.get("param");
        final String viplevel = info.get("viplevel");
        
        String strServerID = info.get("server_num");

		final GameRoleInfo roleInfo = new GameRoleInfo();
        String Yb =  info.get("yb");
        roleInfo.setServerID(strServerID);
        roleInfo.setServerName(serverName);
        roleInfo.setGameRoleName(roleName);
        roleInfo.setGameRoleID(roleId);
        roleInfo.setGameUserLevel(roleLevel);
        roleInfo.setVipLevel(viplevel);
        roleInfo.setGameBalance(Yb);
        roleInfo.setPartyName("");



        // Only the listed amounts get their own key. For example, money 100 looks up goodsId_100,
        // while money 30 looks up goodsId_other.
        String strKey = "goodsId_" + money_str;

        if (money_int == 10 || money_int == 50 || money_int == 100 || money_int == 500
                || money_int == 1000 || money_int == 2000 || money_int == 5000) {

        } else {
            strKey = "goodsId_other";
        }

        // Goods ids come from the channel's extras config, and an absent or empty entry falls back
        // to "1".
        String strGoodsID = Extend.getInstance().getExtrasConfig(strKey);

        if (strGoodsID == null || strGoodsID.length() <= 0) {
            strGoodsID = "1";
        }

        final OrderInfo orderInfo = new OrderInfo();
        orderInfo.setCpOrderID(orderid);
        orderInfo.setGoodsName("元宝");
        orderInfo.setQuantifier("个");
        orderInfo.setGoodsDesc("yb");
        orderInfo.setCount(1);
        orderInfo.setPrice(0.1);
        // The whole money value goes into the amount as an int; the count stays 1.
        orderInfo.setAmount(money_int);
        orderInfo.setGoodsID(strGoodsID);
        orderInfo.setCallbackUrl("http://callback.example:10075/");
        orderInfo.setExtrasParams(param);



        // Payment is started on the UI thread. Its result arrives in the PayNotifier, where only
        // success reaches SDKUtils.sdkPayResult.
        s_ParentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Payment.getInstance().pay(s_ParentActivity, orderInfo,roleInfo);
            }
        });

	}

}

/*
 * Fetches the game's platform configuration and server list over HTTP and hands the results to
 * native code as events. start reads the server-list URL from string resources, checks the network
 * and calls getPlatformInfo, which sends the spid to the platform URL. parseVersionInfo flattens
 * the reply into platformMap and may replace mServerInfoURL, so getServerInfo only uses that
 * override if a platform reply was parsed first. Results go out through onTouchEvent as
 * EventPtSuccess or EventCallJniToC. returnPt sends platformMap once the SDK is initialised, and a
 * flag lets the SDK-init listener resend it if it was asked for too early.
 */
package game;

import android.app.Activity;
import android.content.DialogInterface;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import game.event.EventCallJniToC;
import game.event.EventPtSuccess;
import game.event.EventSdkInitSuccess;

import java.util.HashMap;

import manager.BaseEvent;
import manager.BaseFunction;
import manager.BaseListener;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.DLog;
import tools.DeviceUtils;
import tools.DynamicCast;
import tools.SystemCommon;
import tools.SystemDialog;
import tools.WebHttp;

/**
 *
 * 游戏平台、服务器列表等公共通信类
 *
 */
public class PlatformInfoUtils extends BaseFunction{
    private static final String TAG = "Legend";
    /**
     * Copied into platformMap under "exitcallback" on each successful parse; nothing in this class
     * assigns it again.
     */
    private String isExitCallBack = "true";
    /**
     * Holds only the android_info object from the last successful parse, not the channel-specific
     * configuration.
     */
    private JSONObject platformJson;//接口服务器平台分析数据
    /**
     * Entries accumulate across parses and are never removed, so a key missing from a later reply
     * keeps its earlier value.
     */
    private HashMap<String,String> platformMap = new HashMap<String,String>();
    /**
     * Starts as the Check_ServerURL resource value in start and may be replaced by
     * parseDetailPlatformInfo when the configured version matches the local one.
     */
    private String mServerInfoURL;
    boolean isGetPtFlag = false;
    private JSONObject serverInfoJson;//服务器
    private HashMap<String,String> serverInfoMap = new HashMap<String,String>();
    boolean isGetServerFlag = false;
    /**
     * Set by returnPt so the SDK-init listener knows native code has already asked for platform
     * info.
     */
    boolean isCallPtFlag = false;

    private static PlatformInfoUtils ourInstance;
    /**
     * Static and shared by the single instance; getInstance(Activity) overwrites it on every call,
     * so the latest activity is used.
     */
    private static Activity s_AppContext = null;
    /**
     * Does not set s_AppContext, so getInstance(Activity) must have run at least once before any
     * method that reads resources or posts to the UI thread.
     */
    public static PlatformInfoUtils getInstance() {
        if(ourInstance == null){
            ourInstance = new PlatformInfoUtils();
        }
        return ourInstance;
    }

    /**
     * Creates the instance only on the first call, but updates the activity on every call.
     */
    public static PlatformInfoUtils getInstance(Activity ac) {
        if(ourInstance == null){
            ourInstance = new PlatformInfoUtils(ac);
            DLog.i(TAG, "PlatformInfoUtils Init End");
        }
        s_AppContext = ac;
        return ourInstance;
    }

    private PlatformInfoUtils() {

    }

    private PlatformInfoUtils(Activity ac) {
        s_AppContext = ac;
    }

    public HashMap<String, String> getPlatformMap() {
        return platformMap;
    }

    public HashMap<String, String> getServerInfoMap() {
        return serverInfoMap;
    }

    /**
     * Requires s_AppContext. When the network is down, the platform request is made only from the
     * retry button of CheckNetInfo's dialog.
     */
    public void start(){
        int nPlatformStringId = s_AppContext.getResources().getIdentifier("Check_ServerURL","string",s_AppContext.getPackageName());
        mServerInfoURL = SystemCommon.getString(nPlatformStringId);
        if(CheckNetInfo()) {
            getPlatformInfo();
        }
    }
    /*检查网络状态*/
    private boolean CheckNetInfo()
    {
        boolean isConnect = true;
        DLog.i(TAG,"检查网络状态");
        isConnect = DeviceUtils.isOpenNetwork();
        if(isConnect==false) {
            // The retry button calls getPlatformInfo without checking the network again; if that
            // request fails, onPtFailure shows the exit dialog.
            SystemDialog.getInstance().showDialog("当前网络不可用，请连接网络后重试", "温馨提示", "重试",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getPlatformInfo();
                        }
                    }, "取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing cancel ends the app instead of waiting for a network.
                            SystemCommon.exit();
                        }
                    });
        }
        return isConnect;
    }
    //返回平台信息给 C++
    public void returnPt(){
        // Set before the check, so a call made before SDK init is remembered and replayed by
        // CallSDKInitListener.
        isCallPtFlag = true;
        //发消息,通知到C++ 平台信息上传
        if((platformMap!=null)&&(platformMap.size()>0)&& SDKUtils.isSdkInit()){
            DLog.i(TAG, "return c++ pt");
            EventCallJniToC event = new EventCallJniToC();
            event.Code = GameParamUtils.PT_CODE;
            // The event holds a reference to the live map, not a copy, so later parses change what
            // the receiver sees.
            event.CodeParams = platformMap;
            onTouchEvent(event);
        }

    }
    /*获取补丁信息*/
    public void getCheckUpdate()
    {
        DLog.i(TAG,"开始检查补丁信息");
        // Uses the same URL and spid as getPlatformInfo, but every failure here is only logged and
        // no dialog appears.
        int nPlatformStringId = s_AppContext.getResources().getIdentifier("Check_PlatformURL","string",s_AppContext.getPackageName());
        final String strPtUrl = SystemCommon.getString(nPlatformStringId);
        final String strSpid = GameParamUtils.getSPID();
        // An empty URL or spid stops before any request is made.
        if((strPtUrl.length()<=0) || (strSpid.length() <=0)){
            DLog.e(TAG,"平台信息地址错误，请联系GM");
            return;
        }
        // The request is started from the UI thread of the stored activity.
        s_AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                params.put("spid",strSpid);
                WebHttp.get(strPtUrl, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(String responseString, Throwable throwable)
                    {
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, final String jsonObject)
                    {
                        try {
                            JSONObject json = new JSONObject(jsonObject);
                            onCheckUpdateSuccess(json);
                        } catch (Exception e) {
                            DLog.e(TAG,"平台数据错误，请联系GM");
                        }
                    }
                });

            }
        });
    }
    /**
     * Sends CHECK_UPDATE with the whole accumulated platformMap; if parsing fails, only the
     * parser's log entry records it.
     */
    private void onCheckUpdateSuccess(JSONObject json){
        DLog.i(TAG,"补丁信息获取成功");
        if(parseVersionInfo(json)){
            EventCallJniToC event = new EventCallJniToC();
            event.Code = GameParamUtils.CHECK_UPDATE;
            event.CodeParams = platformMap;
            onTouchEvent(event);
        }
    }
    /*获取平台信息*/
    public void getPlatformInfo()
    {
        DLog.i(TAG,"开始获取平台信息");
        int nPlatformStringId = s_AppContext.getResources().getIdentifier("Check_PlatformURL","string",s_AppContext.getPackageName());
        final String strPtUrl = SystemCommon.getString(nPlatformStringId);
        final String strSpid = GameParamUtils.getSPID();
        // An empty URL or spid shows an error dialog whose button exits the app.
        if((strPtUrl.length()<=0) || (strSpid.length() <=0)){
            SystemDialog.getInstance().showErrorDialog("平台信息地址错误，请联系GM",mErrorDialogCallBack);
            return;
        }
        s_AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                params.put("spid",strSpid);
                WebHttp.get(strPtUrl, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(String responseString, Throwable throwable)
                    {
                        onPtFailure();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, final String jsonObject)
                    {
                        try {
                            JSONObject json = new JSONObject(jsonObject);
                            onPtSuccess(json);
                        } catch (Exception e) {
                            // Covers malformed JSON and any exception raised while onPtSuccess
                            // runs; both end in the exit dialog.
                            SystemDialog.getInstance().showErrorDialog("平台数据错误，请联系GM",mErrorDialogCallBack);
                        }
                    }
                });

            }
        });
    }
    /**
     * Shared by every error dialog in this class; confirming any of them ends the app.
     */
    SystemDialog.SystemDialogInterface mErrorDialogCallBack = new SystemDialog.SystemDialogInterface() {
        @Override
        public void onClick() {
            SystemCommon.exit();
        }
    };
    /**
     * A reply that fails parseVersionInfo only logs. No event and no dialog follow, so the flow
     * stops here.
     */
    private void onPtSuccess(JSONObject json){
        DLog.i(TAG,"平台信息获取成功");
        if(parseVersionInfo(json)){
            EventPtSuccess event = new EventPtSuccess();
            event.platInfoMap = platformMap;
            onTouchEvent(event);
        }
    }
    private void onPtFailure(){
        DLog.i(TAG,"平台信息获取失败");
        SystemDialog.getInstance().showErrorDialog("获取平台信息失败，请检查网络或联系GM",mErrorDialogCallBack);
    }

    /*获取服务器信息列表*/
    public void getServerInfo()
    {
        DLog.i(TAG,"开始获取服务器列表");

        // Needs a non-empty server URL, either from resources or from the platform override, and a
        // non-empty spid; otherwise the exit dialog is shown.
        final String strSpid = GameParamUtils.getSPID();
        if((mServerInfoURL!=null) && (mServerInfoURL.length() >0) && (strSpid.length() >0)){
            s_AppContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                RequestParams params = new RequestParams();
                params.put("spid", strSpid);
                WebHttp.get(mServerInfoURL, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(String responseString, Throwable throwable) {
                        // Network failure reaches native code as a NETERROR event instead of a
                        // dialog.
                        onServerFailure(GameParamUtils.CHECK_NET_CODE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, final String jsonObject) {
                        try {
                            JSONObject json = new JSONObject(jsonObject);
                            onServerSuccess(json);
                        } catch (Exception e) {
                            // A body that is not valid JSON is reported to native code as an ERROR
                            // event.
                            onServerParseError();
                            DLog.eTips(TAG,"服务器列表解析数据错误，请联系GM");
                        }
                    }
                });

            }
        });
        }else{
            SystemDialog.getInstance().showErrorDialog("服务器地址错误，请联系GM",mErrorDialogCallBack);
        }


    }
    /**
     *
     * json 回调给 c++
     *
     */
    private void onServerSuccess(JSONObject json){
        DLog.i(TAG,"获取服务器信息成功");
        try {
            // Accepts only status 1 with a data field. A status that is not an int throws
            // JSONException, and the catch below reports it the same way.
            if (json.isNull("status") || json.getInt("status") != 1 || json.isNull("data")) {
                onServerParseError();
                DLog.eTips(TAG,"服务器信息解析格式错误，请联系GM");
                return ;//格式错误
            }
                // getString on an object or array value returns its JSON text, so native code
                // receives the raw list, for example "[{...}]", to parse itself.
                String server = json.getString("data");

                HashMap<String,String> serverlist = new HashMap<String, String>();
                // Native code reads the list from this single key.
                serverlist.put("server_list_data",server);
                EventCallJniToC event = new EventCallJniToC();
                event.Code = GameParamUtils.SERVER_CODE;
                event.CodeParams = serverlist;
                DLog.i(TAG,"服务器信息解析成功");
                onTouchEvent(event);

        }catch (JSONException e) {
            onServerParseError();
            DLog.eTips(TAG,"服务器信息解析格式错误，请联系GM");
        }
    }
    /**
     * 服务器列表解析失败，通知 c++
     */
    private void onServerParseError(){
        HashMap<String,String> map = new HashMap<String, String>();
        // Key "6" marks a parse failure, while onServerFailure uses key "5" for a network failure.
        map.put("6","解析json对象失败");
        EventCallJniToC event = new EventCallJniToC();
        event.Code = GameParamUtils.ERROR;
        event.CodeParams = map;
        onTouchEvent(event);
    }
    /**
     *
     * 服务器信息获取失败
     *
     */
    private void onServerFailure(int Code){
        DLog.i(TAG,"获取服务器信息失败");

        HashMap<String,String> map = new HashMap<String, String>();
        map.put("5","连接网络失败");

        EventCallJniToC event = new EventCallJniToC();
        // The Code argument is not read; the event always carries NETERROR.
        event.Code = GameParamUtils.NETERROR;
        event.CodeParams = map;
        onTouchEvent(event);
        DLog.eTips(TAG,"网络连接失败，请检查网络或联系GM");
    }

    /**
     * 服务器平台信息分析
     * @param json  接口服务器返回的json对象
     */
    public boolean parseVersionInfo(JSONObject json)
    {
        // Succeeds only if data.conf.android_info exists. If a later step throws, the map may
        // already be partly updated even though false is returned.
        boolean bRet = false;
        try {
            if (json.isNull("status") || json.getInt("status")!=1 || json.isNull("data") || json.getJSONObject("data").isNull("conf") || json.getJSONObject("data").getJSONObject("conf").isNull("android_info")) {
                DLog.eTips(TAG,"平台信息解析错误,请联系客服");
                return false;//格式错误
            }
            // "tel" is used as the line value when data.line is absent.
            String line = "tel";
            if(!json.getJSONObject("data").isNull("line")) {
                line = json.getJSONObject("data").getString("line");
            }

            // android_info is read as text and parsed again, so it may arrive as a JSON string or
            // as a nested object.
            String android_update = json.getJSONObject("data").getJSONObject("conf").getString("android_info");
            JSONObject cAndroidJsonData = new JSONObject(android_update);
            // Base settings are parsed first, so channel settings parsed afterwards overwrite the
            // same keys. For example, a channel android_cocos2d_version replaces the base one.
            parseDetailPlatformInfo(cAndroidJsonData);


            /*渠道的配置信息，子渠道不一定需要配置渠道信息*/
            String strSpid = GameParamUtils.getSPID();
            // Channel settings under conf.<spid> are optional; a missing entry or missing
            // android_channel_info is skipped.
            if(!json.getJSONObject("data").getJSONObject("conf").isNull(strSpid)
                    && !json.getJSONObject("data").getJSONObject("conf").getJSONObject(strSpid).isNull("android_channel_info")
                    ) {
                String android_channel = json.getJSONObject("data").getJSONObject("conf").getJSONObject(strSpid)
                        .getString("android_channel_info");
                // An empty channel string is skipped instead of failing to parse.
                if (android_channel.length() > 0) {
                    JSONObject cAndroidChannelJsonData = new JSONObject(android_channel);
                    parseDetailPlatformInfo(cAndroidChannelJsonData);
                }
            }

            // The device IMEI is stored under the simSerialNumber key.
            String simSerialNumber   = DeviceUtils.getIMEI();
            String os_version   = DeviceUtils.getOsVersion();
            String nettype = "";
            int nNetWorkState = DeviceUtils.getNetType();
            // Type 1 maps to "wifi" and type 2 to "3G"; any other value leaves netType empty.
            switch(nNetWorkState)
            {
                case 1:
                    nettype = "wifi";
                    break;
                case 2:
                    nettype = "3G";
                    break;
                default:
                    break;
            }
            String strDriverName = DeviceUtils.getModel();
            String strPackName = GameParamUtils.getPackName();
            String strIsShowChangeAccount = GameParamUtils.IsShowChangeAccount();
            platformMap.put("data_main_line",line);
            platformMap.put("simSerialNumber", simSerialNumber);
            platformMap.put("os_version", os_version);
            platformMap.put("netType", nettype);
            // The OS version is sent under two keys, os_version and os_version_new.
            platformMap.put("os_version_new", os_version);
            platformMap.put("driver_name", strDriverName);
            platformMap.put("pack_name", strPackName);
            platformMap.put("driver_type", "Android");
            platformMap.put("exitcallback", isExitCallBack);//退出时是否调用SDK退出接口
            platformMap.put("show_change_account", strIsShowChangeAccount);
            platformJson = cAndroidJsonData;//只存储安卓需要更新的信息
            DLog.i(TAG,"平台信息解析完成");
            // Only reached after every key above has been written.
            bRet = true;
        }
        catch(JSONException e)
        {
            DLog.eTips(TAG,"解析平台信息错误,请联系GM");
        }
        return bRet;
    }

    /**
     *
     * 平台信息详情
     * @param json
     * @throws JSONException
     */
    private void parseDetailPlatformInfo(JSONObject json) throws JSONException {
        // Returns without changes for a null object.
        if(json == null){
            return;
        }
        if(!json.isNull("android_cocos2d_version")) {
            String cocos2d_version = json.getString("android_cocos2d_version");
            platformMap.put("conf_cocos2d_version", cocos2d_version);
        }
        if(!json.isNull("android_cocos2d_update")) {
            String cocos2d_update = json.getString("android_cocos2d_update");
            platformMap.put("conf_cocos2d_update", cocos2d_update);
        }
        if(!json.isNull("android_quiet_update")) {
            String quiet_update = json.getString("android_quiet_update");
            platformMap.put("quiet_update", quiet_update);
        }
        /*游戏版本号，与客户端版本号相同时才使用配置的区服列表地址*/
        String android_spversion = "";
        // Read here so it can be compared with the local version name below.
        if(!json.isNull("android_spversion")) {
            android_spversion = json.getString("android_spversion");
            platformMap.put("android_spversion", android_spversion);
        }
        /*区服列表地址*/
        String spserverlisturl = "";
        if(!json.isNull("android_spserverlisturl")) {
            spserverlisturl = json.getString("android_spserverlisturl");
            platformMap.put("spserverlisturl", spserverlisturl);
        }
        String localVersion = GameParamUtils.getVersionName();
        /*比较 localVersion要跟配置的values值一致，同时要配置了区服列表地址*/
        if((android_spversion.length()>0) && (localVersion.length() >0) && (android_spversion.equals(localVersion)) && (spserverlisturl.length() >0)){
            mServerInfoURL = spserverlisturl;
        }
        /*游戏资源地址*/
        if(!json.isNull("android_chunkres_url")) {
            String chunkres_url = json.getString("android_chunkres_url");
            platformMap.put("chunkres_url", chunkres_url);
        }
        /*另外的一种版本信息处理*/
        String strLocalApkVersion = GameParamUtils.getVersionName();
        // The first entry whose apk_version equals the local version and whose version is
        // non-empty overrides conf_cocos2d_version with "apk|version", for example "1.0.3|27". An
        // entry missing either key throws and aborts the whole parse.
        if(!json.isNull("client_version")) {
            JSONArray cArray = json.getJSONArray("client_version");
            if(cArray !=null ) {
                for (int i = 0; i < cArray.length(); ++i) {
                    String strApkVersion = cArray.getJSONObject(i).getString("apk_version");
                    String strSubVersion = cArray.getJSONObject(i).getString("version");
                    if ((strLocalApkVersion.equals(strApkVersion)) && (strSubVersion.length() > 0)) {
                        //寻找到对应的apk版本,版本号，发送到C++里面去
                        String strVersion = strApkVersion + "|" + strSubVersion;
                        platformMap.put("conf_cocos2d_version", strVersion);
                        break;
                    }
                }
            }
        }
        // Same lookup for resource URLs: the first entry matching the local version with a
        // non-empty url replaces chunkres_url.
        if(!json.isNull("chunkres_url_array")){
            JSONArray cArray = json.getJSONArray("chunkres_url_array");
            if(cArray !=null ) {
                for (int i = 0; i < cArray.length(); ++i) {
                    String strApkVersion = cArray.getJSONObject(i).getString("version");
                    String strChunkResUrl = cArray.getJSONObject(i).getString("url");
                    if ((strLocalApkVersion.equals(strApkVersion)) && (strChunkResUrl.length() > 0)) {
                        //寻找到对应的apk版本,版本号，发送到C++里面去
                        platformMap.put("chunkres_url", strChunkResUrl);
                        break;
                    }
                }
            }
        }
        // APK and library update fields come from the same configuration object, so a channel
        // configuration can override them too.
        parseApkVersionInfo(json);
    }
    /**
     *
     * 判断是否底包更新，库文件更新等
     * @param json
     * @throws JSONException
     */
    public void parseApkVersionInfo(JSONObject json) throws JSONException{
        // Each field is copied only when present, so values from an earlier parse stay in place
        // when a field is missing.
        if(json == null){
            return;
        }
        if(!json.isNull("apkversion_name")) {
            String strApkName = json.getString("apkversion_name");
            platformMap.put("apkversion_name",strApkName);
        }
        if(!json.isNull("apkversion_url")) {
            String strApkURL = json.getString("apkversion_url");
            platformMap.put("apkversion_url",strApkURL);
        }
        if(!json.isNull("lib_apk_version_name")) {
            String strLibApkName = json.getString("lib_apk_version_name");
            platformMap.put("lib_apk_version_name",strLibApkName);
        }
        /*库版本名字*/
        if(!json.isNull("libversion_name")) {
            String strLibName = json.getString("libversion_name");
            platformMap.put("libversion_name",strLibName);
        }
        /*库url*/
        if(!json.isNull("libversion_url")) {
            String strLibURL = json.getString("libversion_url");
            platformMap.put("libversion_url",strLibURL);
        }
    }

    @Override
    public void initEvent() {
        // Subscribes to SDK-init results so a platform-info request made before init can be
        // completed afterwards.
        registerEvent(EventSdkInitSuccess.TagID,
                new CallSDKInitListener());
    }

    class CallSDKInitListener extends BaseListener {
        @Override
        public String getTagID() {
            return "CallSDKInitListener";
        }

        @Override
        public void doEvent(BaseEvent baseEvent) {
            EventSdkInitSuccess event = DynamicCast.DynamicCastClass(baseEvent, EventSdkInitSuccess.class);
            // Ignores events of another type and failed initialisations.
            if (event != null && event.isSuccessFlag) {
                // Resends only if returnPt was called earlier. returnPt checks SDKUtils.isSdkInit
                // again, so the map goes out only when that also reports initialised.
                if(isCallPtFlag){
                    //平台信息及底包升级信息调用
                    returnPt();

                }
            }
        }
    }
}

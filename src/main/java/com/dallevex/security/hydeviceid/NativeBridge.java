/*
 * Serves device facts to callers through integer codes, and also sends a compressed report over
 * HTTP. A static initializer loads the native library and records whether it loaded. getDeviceInfo
 * and getDeviceNumber map each code to a fixed value, a direct Android query, or a helper in the
 * DeviceInfo package. Both read the shared Context in ContextHolder and return null or -1 until it
 * is set, so that holder must be filled before they are called. sendHttpRequest gzips a byte array
 * into a nested JSON envelope, sends it, and returns only the tRsp object from the reply.
 */
package com.dallevex.security.hydeviceid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dallevex.security.GidListener;
import com.dallevex.security.ListenerRegistry;
import com.dallevex.security.unifyid.DeviceInfo.AppIdentity;
import com.dallevex.security.unifyid.DeviceInfo.BatteryMonitor;
import com.dallevex.security.unifyid.DeviceInfo.ContextHolder;
import com.dallevex.security.unifyid.DeviceInfo.HardwareInfo;
import com.dallevex.security.unifyid.DeviceInfo.MobileNetworkClassifier;
import com.dallevex.security.unifyid.DeviceInfo.SystemStats;
import com.dallevex.security.unifyid.DeviceInfo.TelephonyInfo;
import com.dallevex.security.utils.AppContextProvider;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class NativeBridge {
    /**
     * Stays false if loading the library throws. The native methods declared below throw
     * UnsatisfiedLinkError when called without the library.
     */
    public static boolean nativeModuleLoaded = false;

    static {
        // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch. Without
        // that catch it would escape the static initializer and make the whole class fail to
        // initialize.
        boolean loaded = true;
        try {
            System.loadLibrary("hydeviceid");
        } catch (Exception e){
            e.printStackTrace();
            loaded = false;
        }catch (UnsatisfiedLinkError error){
            loaded = false;
        }
        nativeModuleLoaded = loaded;

    }

    /**
     * Passes the code straight to AppContextProvider.isSupported and returns its answer unchanged.
     */
    public static boolean isSupported(int code) {
        return AppContextProvider.isSupported(code);
    }

    public static native String getSDIDNative();

    public static native String getCDIDNative();

    /**
     * Returns null when ContextHolder.context is unset or the code has no case. Several codes
     * return fixed values that do not depend on the device.
     */
    public static String getDeviceInfo(int type) {
        Context ctx = ContextHolder.context;
        if (ctx == null) {
            return null;
        }
        switch (type){
            case 1:
                return AppIdentity.infoForCode1();
            case 2: {
                // This case reads its Context from AppContextProvider rather than ctx, so the null
                // check above does not cover it. It returns null if the app's own package cannot
                // be found.
                Context context = AppContextProvider.getContext();
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = null;
                try {
                    pi = pm.getPackageInfo(context.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    return null;
                }
                return pi.versionName;
            }
            // Codes 9, 11, 20, 13, 501 and 306 return fixed strings whatever the device state.
            case 9: {
                return "02:00:00:00:00:00";
            }
            case 11: {
                return "[]";
            }
            case 20: {
                return "1.14.9-public";
            }
            case 24:
            {
                return HardwareInfo.infoForCode24(ctx);
            }
            case 25:
            {
                // 屏幕对角线尺寸(英寸)
                Display defaultDisplay = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                defaultDisplay.getWidth();
                defaultDisplay.getHeight();
                // The diagonal in inches is sqrt((widthPixels/xdpi)^2 + (heightPixels/ydpi)^2),
                // using float division. For example, 1080 px at 400 xdpi is 2.7 in and 2340 px at
                // 400 ydpi is 5.85 in; 7.29 + 34.2225 = 41.5125, whose root is about 6.443.
                DisplayMetrics metrics = new DisplayMetrics();
                defaultDisplay.getMetrics(metrics);
                double widthInches = Math.pow(metrics.widthPixels / metrics.xdpi, 2.0);
                double heightInches = Math.pow(metrics.heightPixels / metrics.ydpi, 2.0);
                return String.valueOf(Math.sqrt(heightInches + widthInches));
            }
            case 300:
            {
                return TelephonyInfo.infoForCode300(ctx);
            }
            case 13:
            case 501:
            {
                return "";
            }
            case 12: {
                return HardwareInfo.infoForCode12(ctx);
            }
            case 14: {
                return TelephonyInfo.infoForCode14(ctx);
            }
            case 15: {
                return TelephonyInfo.infoForCode15(ctx);
            }
            case 16: {
                return TelephonyInfo.infoForCode16(ctx);
            }
            case 17: {
                return TelephonyInfo.infoForCode17(ctx);
            }
            case 18: {
                return TelephonyInfo.infoForCode18(ctx);
            }
            case 19: {
                // Takes the text field of the TelephonyInfo record; the number field of the same
                // record is served by getDeviceNumber code 20.
                return TelephonyInfo.getRecord(ctx).text;
            }
            case 121:
                return HardwareInfo.infoForCode121(ctx);
            // Builds one string covering every installed package, joining each name with "&&" and
            // its version with ";" through TripleConcat.join and PairConcat.join. A null list
            // gives "unknown", and an empty list gives "".
            case 201: {
                PackageManager packageManager = ctx.getPackageManager();
                List<PackageInfo> packages = packageManager.getInstalledPackages(0);
                if (packages==null){
                    return "unknown";
                }
                String retAppPackageName = "";
                for (int i = 0; i < packages.size(); i++)
                {
                    PackageInfo packageInfo = packages.get(i);
                    String packageName = packageInfo.packageName;
                    String versionName = packageInfo.versionName;
                    String appName = packageInfo.applicationInfo.name;
                    retAppPackageName = TripleConcat.join(retAppPackageName, packageName, "&&");

                    // A null version and an empty version both take the PairConcat branch, so each
                    // package still gets the ";" separator even when it has no version.
                    if (!(versionName == null) && !(versionName.length()==0)){
                        retAppPackageName = TripleConcat.join(retAppPackageName, versionName, ";");
                    } else {
                        retAppPackageName = PairConcat.join(retAppPackageName, ";");
                    }
                }
                return retAppPackageName;
            }
            case 306: {
                return "";
            }
            case 403: {
                // Each battery code calls BatteryMonitor.refresh on every request before reading a
                // field of BatteryMonitor.instance.
                BatteryMonitor.refresh();
                return String.valueOf(BatteryMonitor.instance.batteryStatus);
            }
            case 404: {
                BatteryMonitor.refresh();
                return String.valueOf(BatteryMonitor.instance.batteryLevel);
            }
            case 405: {
                BatteryMonitor.refresh();
                return String.valueOf(BatteryMonitor.instance.timestamp);
            }
            case 406: {
                BatteryMonitor.refresh();
                return String.valueOf(BatteryMonitor.instance.batteryPercent);
            }
            case 500: {
                // Serializes the static ErrorLogger.entries collection to JSON with a default
                // Gson.
                return new Gson().toJson(ErrorLogger.entries);
            }
            case 304: {
                return TelephonyInfo.infoForCode304();
            }
            case 305: {
                // Reads ANDROID_ID through Settings.System and returns whatever string the
                // resolver gives back, null included.
                return Settings.System.getString(ctx.getContentResolver(), Settings.System.ANDROID_ID);
            }
            case 204:
            {
                return AppIdentity.infoForCode204(ctx);
            }
            case 205:
            {
                return AppIdentity.valueForCode205;
            }
            case 206:
            {
                return AppIdentity.valueForCode206;
            }
            case 202: {
                // 获取安装的所有app,区分系统app与第三方app
                PackageManager packageManager = ctx.getPackageManager();


                List<PackageInfo> packages = packageManager.getInstalledPackages(0);
                String sysAppPackageName = "";
                String thirdAppPackageName = "";
                String thirdAppLabels = "";
                for (int i = 0; i < packages.size(); i++)
                {
                    PackageInfo packageInfo = packages.get(i);
                    String packageName = packageInfo.packageName;
                    String versionName = packageInfo.versionName;
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    if ((applicationInfo.flags & applicationInfo.FLAG_SYSTEM) != 0)
                    {
                        sysAppPackageName = TripleConcat.join(sysAppPackageName, packageName, "&&");

                        if (!(versionName == null) && !(versionName.length()==0)){
                            sysAppPackageName = TripleConcat.join(sysAppPackageName, versionName, ";");
                        } else {
                            sysAppPackageName = PairConcat.join(sysAppPackageName, ";");
                        }

                    } else {
                        // 非系统应用
                        String appLabel = "";
                        // If the label lookup throws, the label stays empty but is still joined
                        // with ";". That keeps one label entry per third-party package, in the
                        // same order as thirdAppPackageName.
                        try {
                            appLabel = packageManager.getApplicationLabel(applicationInfo).toString();
                        } catch (Exception e) {
                        }
                        thirdAppPackageName = TripleConcat.join(thirdAppPackageName, packageName, "&&");
                        thirdAppLabels = TripleConcat.join(thirdAppLabels, appLabel, ";");

                        if (!(versionName == null) && !(versionName.length()==0)){
                            thirdAppPackageName = TripleConcat.join(thirdAppPackageName, versionName, ";");
                        } else {
                            thirdAppPackageName = PairConcat.join(thirdAppPackageName, ";");
                        }
                    }
                }
                // A HashMap gives no fixed key order, so the three keys can appear in any order in
                // the JSON.
                Map<String, Object> map2Json = new HashMap<>();
                map2Json.put("systemAppPackageName", sysAppPackageName);
                map2Json.put("thirdAppPackageName", thirdAppPackageName);
                map2Json.put("thirdAppLabels", thirdAppLabels);
                return new GsonBuilder().disableHtmlEscaping().create().toJson(map2Json);
            }
            default: {
                break;
            }
        }
        return null;
    }

    public native static void init();

    /**
     * Returns -1 when ContextHolder.context is unset and -2 for an unknown code. The volume codes
     * 601 to 606 use AppContextProvider's Context instead of ctx.
     */
    public static long getDeviceNumber(int type) {
        Context ctx = ContextHolder.context;
        if (ctx == null) {
            return -1;
        }
        switch (type) {
            case 3: {
                return SystemStats.statForCode3(ctx);
            }
            case 4: {
                return SystemStats.statForCode4();
            }
            case 5: {
                return SystemStats.statForCode5();
            }
            case 6: {
                return SystemStats.statForCode6();
            }
            case 7: {
                // Result codes: 1 means no network; 2 is the fallback for an unmatched operator or
                // any failure; 3 is ethernet; 4 means the WiFi radio is enabled. Codes 5 to 13
                // cover three operator groups, each with classifier states 1 to 3.
                int networkType = 2;
                try {
                    ConnectivityManager cManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = cManager.getActiveNetworkInfo();
                    // Offline means no active network, or one that is not connected and is also
                    // either unavailable or not connecting. For example, a network that is
                    // available and connecting but not yet connected moves on to the checks below.
                    if (info == null || (!info.isConnected() && (!info.isAvailable() || !info.isConnectedOrConnecting()))) {
                        // 无网络状态
                        return 1;
                    }
                } catch (Throwable e) {
                    return 1;
                }
                // 有网络时,开始获取网络
                try {
                    WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                    // This tests only whether the WiFi radio is enabled, not which network is
                    // active. An enabled radio therefore returns 4 even while traffic goes over
                    // mobile data.
                    if (wifiManager != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED){
                        // WIFI
                        return 4;
                    }
                    ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

                    // Any exception in this block, including a null active network at this point,
                    // is caught below and ends in the fallback value 2.
                    if (connMgr.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_ETHERNET){
                        return 3;
                    }

                    TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                    String operator = telephonyManager.getSimOperator();

                    // Operator codes are only compared when the SIM state is READY, and they must
                    // match exactly. A classifier state outside 1 to 3 falls through to return 2.
                    if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                        if (operator.equals("46000")
                                || operator.equals("46002")
                                || operator.equals("46007")
                                || operator.equals("46020")) {
                            // 中国移动
                            int state =  MobileNetworkClassifier.classify(connMgr);
                            if (state == 1) {
                                return 8;
                            } else if (state == 2) {
                                return 9;
                            } else if (state == 3) {
                                return 10;
                            }
                        } else if (operator.equals("46001") || operator.equals("46006")) {
                            // 中国联通
                            int state =  MobileNetworkClassifier.classify(connMgr);
                            if (state == 1) {
                                return 5;
                            } else if (state == 2) {
                                return 6;
                            } else if (state == 3) {
                                return 7;
                            }
                        } else if (operator.equals("46003") || operator.equals("46005")) {
                            // 中国电信
                            int state =  MobileNetworkClassifier.classify(connMgr);
                            if (state == 1) {
                                return 11;
                            } else if (state == 2) {
                                return 12;
                            } else if (state == 3) {
                                return 13;
                            }
                        }
                    }
                } catch (Exception e) {
                }
                return networkType;
            }
            case 20: {
                return TelephonyInfo.getRecord(ctx).number;
            }
            case 21: {
                return SystemStats.statForCode21();
            }
            case 22: {
                // A stored 0 triggers a call to HardwareInfo.infoForCode12, whose string result is
                // discarded, before the field is read. If the field is still 0 afterwards, 0 is
                // returned.
                if (HardwareInfo.valueForCode22 == 0) {
                   HardwareInfo.infoForCode12(ctx);
                }
                return HardwareInfo.valueForCode22;
            }
            case 23: {
                if (HardwareInfo.valueForCode23 == 0){
                    HardwareInfo.infoForCode12(ctx);
                }
                return HardwareInfo.valueForCode23;
            }
            // Codes 203, 130 and 131 always return 0.
            case 203: {
                return 0;
            }
            case 130:
            case 131: {
                return 0;
            }
            case 401: {
                BatteryMonitor.refresh();
                // The voltage extra is in millivolts and the temperature extra in tenths of a
                // degree Celsius. 99999 is returned when the intent lacks the extra.
                return BatteryMonitor.batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 99999);
            }
            case 402: {
                BatteryMonitor.refresh();
                return BatteryMonitor.batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 99999);
            }
            case 601: {
                // Volumes are stream index levels from 0 up to that stream's maximum, not
                // percentages.
                return ((AudioManager)AppContextProvider.getContext().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            }
            case 602: {
                return ((AudioManager)AppContextProvider.getContext().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_SYSTEM);
            }
            case 603: {
                return ((AudioManager)AppContextProvider.getContext().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_RING);
            }
            case 604: {
                return ((AudioManager)AppContextProvider.getContext().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            case 605: {
                return ((AudioManager)AppContextProvider.getContext().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_ALARM);
            }
            case 606: {
                return ((AudioManager)AppContextProvider.getContext().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            }

            default:
                return -2;
        }

    }
    /**
     * Calls each registered listener in turn on the calling thread, reading the registry's
     * listeners field directly. A listener that throws stops delivery to the ones after it.
     */
    public static void notifyListeners(String gidInfo){
        for (GidListener listener : ListenerRegistry.getInstance().listeners){
            listener.onGidInfo(gidInfo);
        }
    }

    /**
     * The caller's bytes are gzipped and then wrapped twice. tReq sits inside sBufferJson, which
     * becomes a JSON string stored under sBuffer in the outer body. iRequestId is the current time
     * in whole seconds.
     */
    public static byte[] sendHttpRequest(int method, String strUrl, boolean needCompress, boolean needEncode, byte[] bytes, String postContentType) {
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("iVersion", 4);
        bodyMap.put("iRequestId", System.currentTimeMillis()/1000);
        bodyMap.put("sServantName", "huyaudbapkureui");
        bodyMap.put("sFuncName", "dfpReportAlias");
        Gson gson = new Gson();
        {
            Map<String, Object> sBufferJson =  new HashMap<>();
            Map<String, Object> tReq =  new HashMap<>();
            tReq.put("appid", AppIdentity.appId);
            tReq.put("terminal", "android");
            List<Object> codeData = new ArrayList<>();
            byte[] codeByte = null;
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                GZIPOutputStream gos = new GZIPOutputStream(bos);
                gos.write(bytes);
                gos.close();
                codeByte = bos.toByteArray();
                // Each compressed byte is boxed into the list, so Gson writes a JSON array of
                // signed numbers from -128 to 127. For example, the gzip header bytes 0x1f 0x8b
                // appear as 31, -117.
                for (int i = 0; i < codeByte.length; i++ ){
                    codeData.add(codeByte[i]);
                }
            } catch (IOException exception){
                return null;
            }
            tReq.put("codeData", codeData);
            sBufferJson.put("tReq", tReq);
            bodyMap.put("sBuffer", gson.toJson(sBufferJson));
        }



        URL url;
        HttpURLConnection urlConnection = null;
        DataOutputStream wr = null;
        InputStream is = null;
        byte[] response = null;
        try {
            // Create connection
            url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            // 设置超时连接
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setRequestProperty("i-ver", "1");

            // 默认使用的二进制请求
            if ("json".equals(postContentType)) {
                urlConnection.setRequestProperty("Content-type", "application/json");
            } else
            {
                urlConnection.setRequestProperty("Content-type", "application/octet-stream");
            }
            // Only method 0 (POST) writes the built envelope. Method 1 (GET) sends no body, and
            // any other value throws, which the catch below turns into a null result.
            if (method == 0) {
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setUseCaches(false);
                urlConnection.connect();
                wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.write(gson.toJson(bodyMap).getBytes());
                wr.flush();
            } else if (method == 1) {
                urlConnection.setUseCaches(false);
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
            } else {
                throw new Exception("unSupport ContentType");
            }
            // Only status 200 reads the body. Any other status, or any Throwable along the way,
            // leaves response null, so the method returns null.
            int status = urlConnection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                // 返回正确内容
                //Get Response
                is = new BufferedInputStream(urlConnection.getInputStream());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buf = new byte[256];
                // Reads in 256-byte chunks and stops at the first read that returns zero or less;
                // -1 marks end of stream.
                while (true) {
                    int len = is.read(buf);
                    if (len > 0) {
                        baos.write(buf, 0, len);
                    } else {
                        break;
                    }
                }
                response = baos.toByteArray();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Closes the input stream, then the output stream, then disconnects, and ignores any
            // exception raised while closing.
            try {
                if (is != null) {
                    is.close();
                }
                if (wr != null) {
                    wr.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
            }
        }

        if (response == null) {
            return null;
        }
        // The reply is decoded with the platform default charset. Its sBuffer value must itself be
        // a JSON string, which is parsed again to reach tRsp; a reply that is not, returns null.
        try {
            HashMap<String, Object> reply = gson.fromJson(new String(response), HashMap.class);
            if (reply!=null && reply.containsKey("sBuffer")) {
                // 转换成json
                HashMap<String, Object> sBuffer = gson.fromJson((String)reply.get("sBuffer"), HashMap.class);
                if (sBuffer!=null && sBuffer.containsKey("tRsp")) {
                    // tRsp is written back out as JSON bytes. Because Gson parses untyped numbers as
                    // doubles, an integer 5 in the reply comes back as 5.0.
                    return gson.toJson(sBuffer.get("tRsp")).getBytes();
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Returns the MD5 as 32 lowercase hex characters, or "" on any failure.
     */
    public static String getFileMd5(String filePath) {
        String value = null;
        try {

            File file = new File(filePath);

            byte[] buffer = new byte[1024];
            int len;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(filePath);
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
            BigInteger bigInt = new BigInteger(1, digest.digest());
            value = String.format("%032x", bigInt);
        } catch (Exception e) {
            value = "";
        }
        return value;
    }
}

package com.selrador.sdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zt.tool.logger.LoggerUtils;
import com.zt.tool.logger.impl.ILoggerListener;
import com.zt.tool.permission.PermissionUtils;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Singleton that collects device and SIM identifiers. Most lookups log failures through error()
 * and return a fallback value instead of throwing.
 */
public class DeviceUtils implements ILoggerListener {
    private static DeviceUtils instance;
    /**
     * Names of TelephonyManager methods looked up by reflection. They must match the platform
     * names exactly; a mismatch only shows up as a logged NoSuchMethodException.
     */
    private static final String SIM_IMEI = "getImei";
    private static final String SIM_DEVICEID = "getDeviceId";
    private static final String SIM_LINE_NUMBER = "getLine1Number";
    private static final String SIM_STATE = "getSimState";

    public static synchronized DeviceUtils getInstance(){
        if(instance == null){
            instance = new DeviceUtils();
        }

        return instance;
    }

    /**
     * 获取设备ID
     * @param ctx 上下文
     * @return String
     */
    @SuppressLint("HardwareIds")
    public String getDeviceID(Context ctx){
        // Returns null when the telephony service is absent. From Android 6 (M) it also returns
        // null while READ_PHONE_STATE is not granted at runtime; earlier releases need no runtime
        // check.
        String tmDevice = null;
        TelephonyManager telManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(ctx.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
                tmDevice = telManager != null ? telManager.getDeviceId() : null;
            }
        }else{
            tmDevice = telManager != null ? telManager.getDeviceId() : null;
        }

        return tmDevice;
    }

    public String getImei(Context ctx){
        // The result always has three fields joined by "_", taken from the first three entries of
        // getPhoneImeiState. Absent entries print as "null" through string concatenation, so two
        // IDs A and B give "A_B_null". Returns "" without READ_PHONE_STATE.
        String imei = "";
        boolean flag = PermissionUtils.getInstance().hasPermissions(ctx, Manifest.permission.READ_PHONE_STATE);
        if (flag) {
            List<String> imeiList = getPhoneImeiState(ctx);
            String[] imeiArr = new String[3];
            // The bound on imeiArr.length drops any identifier past the third.
            for(int i = 0; i < imeiList.size() && i < imeiArr.length; i++){
                imeiArr[i] = imeiList.get(i);
            }
            imei = imeiArr[0] + "_" + imeiArr[1] + "_" + imeiArr[2];
        }

        return imei;
    }

    /**
     * 复杂获取序列号的方式
     * @param ctx 上下文
     * @return List<String>
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    private List<String> getPhoneImeiState(Context ctx){
        // Collects distinct non-empty identifiers in a fixed order: default getDeviceId, getImei
        // for slots 0 and 1, then getDeviceId(int) for 0, 2, 1, 3. getImei keeps only the first
        // three, so this order decides which ones survive.
        List<String> imeiList = new ArrayList<>();
        boolean flag = PermissionUtils.getInstance().hasPermissions(ctx, Manifest.permission.READ_PHONE_STATE);

        if(flag){
            TelephonyManager phoneManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String imeiStr;
            if(phoneManager != null){
                imeiStr = phoneManager.getDeviceId();
                if(!TextUtils.isEmpty(imeiStr)){
                    imeiList.add(phoneManager.getDeviceId());
                }
            }

            // Each reflective block has its own try, so a missing getImei(int) still lets the
            // getDeviceId(int) lookups run. A failure inside a block drops only that block's
            // remaining slots.
            try{
                Class<?> telClass = phoneManager.getClass();
                Method getImeiInt = telClass.getDeclaredMethod(SIM_IMEI, int.class);
                // Objects.toString turns a null result into "", so the empty check also skips
                // slots that have no identifier.
                imeiStr = Objects.toString(getImeiInt.invoke(phoneManager, 0), "");
                if(!"".equals(imeiStr) && !imeiList.contains(imeiStr)){
                    imeiList.add(imeiStr);
                }

                imeiStr = Objects.toString(getImeiInt.invoke(phoneManager, 1), "");
                if(!"".equals(imeiStr) && !imeiList.contains(imeiStr)){
                    imeiList.add(imeiStr);
                }
            }catch(Exception e){
                error(e, "getPhoneImeiState");
            }

            try{
                Class<?> telClass = phoneManager.getClass();
                Method getDeviceIdInt = telClass.getDeclaredMethod(SIM_DEVICEID, int.class);
                String imeiStr1 = Objects.toString(getDeviceIdInt.invoke(phoneManager, 0), "");
                if(!"".equals(imeiStr1) && !imeiList.contains(imeiStr1)){
                    imeiList.add(imeiStr1);
                }

                imeiStr1 = Objects.toString(getDeviceIdInt.invoke(phoneManager, 2), "");
                if(!"".equals(imeiStr1) && !imeiList.contains(imeiStr1)){
                    imeiList.add(imeiStr1);
                }

                imeiStr1 = Objects.toString(getDeviceIdInt.invoke(phoneManager, 1), "");
                if(!"".equals(imeiStr1) && !imeiList.contains(imeiStr1)){
                    imeiList.add(imeiStr1);
                }

                imeiStr1 = Objects.toString(getDeviceIdInt.invoke(phoneManager, 3), "");
                if(!"".equals(imeiStr1) && !imeiList.contains(imeiStr1)){
                    imeiList.add(imeiStr1);
                }
            }catch(Exception e){
                error(e, "getPhoneImeiState");
            }
        }

        return imeiList;
    }

    /**
     * 获取Mac地址
     * @param ctx 上下文
     * @return String
     */
    @SuppressLint("HardwareIds")
    public String getMac(Context ctx){
        // Returns "" when the Wi-Fi service or connection info is unavailable. A reported address
        // of 02:00:00:00:00:00, null or empty triggers the sysfs fallback.
        String macAdr = "";
        String macDefault = "02:00:00:00:00:00";
        WifiInfo wifiInfo = null;
        WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifi != null){
            wifiInfo = wifi.getConnectionInfo();
        }

        if (wifiInfo != null){
            if(wifiInfo.getMacAddress() == null || TextUtils.isEmpty(wifiInfo.getMacAddress()) || wifiInfo.getMacAddress().equals(macDefault)){
                macAdr = this.getMac();
            }else{
                macAdr = wifiInfo.getMacAddress();
            }
        }

        return macAdr;
    }

    /**
     * 获取Mac地址
     * @return String
     */
    private String getMac(){
        // Fallback: the first line of wlan0's address, read through a shell cat and trimmed. If
        // that yields nothing, the full text of eth0's address file is used. An exception returns
        // whatever was read so far, possibly "".
        String macSerial = "";
        String str = "";

        try {
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // Stops at the first line. A null first line means no output, and macSerial stays "".
            while(str != null){
                str = input.readLine();
                if(str != null){
                    macSerial = str.trim();
                    break;
                }
            }
            input.close();
            pp.destroy();

            if("".equals(macSerial)){
                String filePath = "/sys/class/net/eth0/address";
                FileReader fileReader = new FileReader(filePath);
                StringBuilder text = new StringBuilder();
                char[] buff = new char[1024*4];

                int ch;
                for (ch = fileReader.read(buff); ch >= 0; ch = fileReader.read(buff)){
                    text.append(buff, 0, ch);
                }

                macSerial = text.toString();
                fileReader.close();
            }
        } catch (Exception ex) {
            error(ex, "getMac");
        }

        return macSerial;
    }

    //获取手机品牌
    public String getDeviceBrand(){
        return android.os.Build.BRAND;
    }
    //获取手机型号
    public String getDeviceModel(){
        return android.os.Build.MODEL;
    }

    /**
     * 获取设备唯一标识
     * @param ctx 上下文
     * @return String
     */
    @SuppressLint("HardwareIds")
    public String getAndroidId(Context ctx){
        // Lowercased so the same ID always compares equal whatever case is reported; null or ""
        // passes through unchanged.
        String androidID = "";
        try {
            androidID = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            if(!TextUtils.isEmpty(androidID)){
                androidID = androidID.toLowerCase();
            }
        } catch (Exception e) {
            error(e, "getAndroidId");
        }

        return androidID;
    }

    /**
     * 获取手机号
     * @param ctx 上下文
     * @return String
     */
    @SuppressLint({"HardwareIds", "PrivateApi", "MissingPermission"})
    public String readPhoneNumber(Context ctx){
        // Builds a "-"-joined list of distinct numbers from active subscriptions, getLine1Number
        // and per-subscription hidden lookups. Missing numbers are padded with 10000000000, so a
        // dual-SIM device yields at least two fields and a single-SIM device at least one.
        String phone = "";
        try {
            //检测是否是双卡
            boolean isDoubleSIM = false;
            //置空
            List<String> phoneList = new ArrayList<>();
            List<Integer> simIds = new ArrayList<>();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
                SubscriptionManager subManager = SubscriptionManager.from(ctx);
                if(subManager != null){
                    @SuppressLint("MissingPermission") List<SubscriptionInfo> activeSubInfoList = subManager.getActiveSubscriptionInfoList();
                    if(activeSubInfoList == null || activeSubInfoList.size() == 0){
                        // 如果置空
                    }else{
                        // Any count other than one is treated as dual SIM, including three or
                        // more.
                        if(activeSubInfoList.size() != 1){
                            // 双卡
                            isDoubleSIM = true;
                        }else{
                            // 单卡
                            isDoubleSIM = false;
                        }
                        for(SubscriptionInfo subscriptionInfo : activeSubInfoList){
                            if(!TextUtils.isEmpty(subscriptionInfo.getNumber())){
                                phoneList.add(subscriptionInfo.getNumber());
                            }
                            // Subscription ids are kept even when getNumber() is empty, so the
                            // per-subscription lookup below still tries them.
                            simIds.add(subscriptionInfo.getSubscriptionId());
                        }
                    }
                }
            }else{
                // Android 5.1以下获取数据卡的个数和卡的Id
                Uri uri = Uri.parse("content://telephony/siminfo");
                ContentResolver contentResolver = ctx.getApplicationContext().getContentResolver();
                if(contentResolver != null){
                    // On older releases this reads the system siminfo table. "0=0" matches every
                    // row, and sim_id is used as the subscription id.
                    Cursor cursor = contentResolver.query(uri, new String[] {"_id","sim_id","icc_id","display_name","number"},"0=0",new String[] {},null);
                    if(cursor != null){
                        int count = 0;
                        while (cursor.moveToNext()){
                            count++;
                            String number = cursor.getString(cursor.getColumnIndex("number"));
                            int subId = cursor.getInt(cursor.getColumnIndex("sim_id"));
                            if(!TextUtils.isEmpty(number)){
                                phoneList.add(number);
                            }
                            simIds.add(subId);
                        }
                        cursor.close();
                        // More than one row means dual SIM, the same rule as the subscription
                        // path.
                        if(count > 1){
                            isDoubleSIM = true;
                        }else{
                            isDoubleSIM = false;
                        }
                    }
                }
            }

            TelephonyManager phoneManager = (TelephonyManager) ctx.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if(phoneManager != null){
                @SuppressLint("MissingPermission") String phoneSim = phoneManager.getLine1Number();
                // Skips null, empty and already-listed numbers.
                if(!phoneList.contains(phoneSim) && phoneSim != null && !TextUtils.isEmpty(phoneSim)){
                    phoneList.add(phoneSim);
                }
            }

            //通过卡的Id获取数据卡
            for (int simId : simIds){
                String phoneField = "";
                // 隐藏方法被系统拦截时只跳过这张卡,已取得的号码保留
                try {
                    Class<?> telephonyClass = Class.forName("android.telephony.TelephonyManager");
                    // The hidden getLine1Number takes an int id after Lollipop and a long id on
                    // Lollipop itself. Below Lollipop no lookup is made, and phoneField stays "".
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
                        Method getTelNumberMethod = telephonyClass.getMethod(SIM_LINE_NUMBER, int.class);
                        phoneField = (String) getTelNumberMethod.invoke(phoneManager, simId);
                    }else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP){
                        Method getTelNumberMethod = telephonyClass.getMethod(SIM_LINE_NUMBER, long.class);
                        phoneField = (String) getTelNumberMethod.invoke(phoneManager, (long)simId);
                    }
                } catch (Exception e) {
                    error(e, "readPhoneNumber");
                }
                if(!phoneList.contains(phoneField) && phoneField != null && !TextUtils.isEmpty(phoneField)){
                    phoneList.add(phoneField);
                }
            }
            // Numbers starting with "+" keep their last 11 characters: "+8613812345678" (14 chars)
            // becomes substring(3, 14) = "13812345678". Math.max(1, ...) still drops the "+" when
            // fewer digits follow, so "+12345" becomes "12345".
            for (String phoneStr : phoneList){
                if(phoneStr.startsWith("+")){
                    int phoneLen = phoneStr.length();
                    phoneStr = phoneStr.substring(Math.max(1, phoneLen - 11), phoneLen);
                }

                if("".equals(phone)){
                    phone = phoneStr;
                }else{
                    phone = phone + "-" + phoneStr;
                }
            }

            // Padding examples. Dual SIM: "" becomes "10000000000-10000000000" and "13812345678"
            // becomes "13812345678-10000000000". Single SIM: "" becomes "10000000000". An
            // exception returns phone as built so far, without padding.
            if(isDoubleSIM){
                if(phone.contains("-")){
                    String[] phoneArr = phone.split("-");
                    if(phoneArr.length < 2){
                        phone += "-10000000000";
                    }
                }else{
                    if("".equals(phone)){
                        phone = "10000000000-10000000000";
                    }else{
                        phone += "-10000000000";
                    }
                }
            }else{
                if("".equals(phone)){
                    phone = "10000000000";
                }

            }


        }catch (Exception e){
            error(e, "readPhoneNumber");
        }

        return phone;
    }


    @SuppressLint({"HardwareIds", "PrivateApi", "MissingPermission"})
    @Deprecated
    public String getPhoneNum(Context ctx) {
        // Older variant: numbers are joined with "...", numbers starting with "+" are cut as in
        // readPhoneNumber, and nothing is padded.
        String phoneStr = "";
        List<String> phones = new ArrayList<>();

        try {
            TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

            if(telephonyManager != null){
                if (telephonyManager.getLine1Number() != null) {
                    phoneStr = telephonyManager.getLine1Number();
                    if (phoneStr.startsWith("+")) {
                        int phoneLen = phoneStr.length();
                        phoneStr = phoneStr.substring(Math.max(1, phoneLen - 11), phoneLen);
                    }
                    phones.add(phoneStr);
                }

                // A slot is read only when its SIM state is neither absent nor unknown. The slot
                // index is mapped to a subscription id before the number lookup.
                if(getSimStateBySlotIdx(ctx,0)){
                    phoneStr = Objects.toString(getSimByMethod(ctx, SIM_LINE_NUMBER, getSubIdBySlotId(ctx,  0)), "");
                    if(!"".equals(phoneStr)){
                        if(phoneStr.startsWith("+")){
                            int phoneLen = phoneStr.length();
                            phoneStr = phoneStr.substring(Math.max(1, phoneLen - 11), phoneLen);
                        }

                        if(phones.size() > 0){
                            if(!phones.contains(phoneStr)){
                                phones.add(phoneStr);
                            }
                        }else{
                            phones.add(phoneStr);
                        }
                    }
                }

                if(getSimStateBySlotIdx(ctx,1)){
                    phoneStr = Objects.toString(getSimByMethod(ctx, SIM_LINE_NUMBER, getSubIdBySlotId(ctx, 1)), "");
                    if(!"".equals(phoneStr)){
                        if(phoneStr.startsWith("+")){
                            int phoneLen = phoneStr.length();
                            phoneStr = phoneStr.substring(Math.max(1, phoneLen - 11), phoneLen);
                        }

                        if(phones.size() > 0){
                            if(!phones.contains(phoneStr)){
                                phones.add(phoneStr);
                            }
                        }else{
                            phones.add(phoneStr);
                        }
                    }
                }
            }

        } catch (Exception e) {
            error(e, "getPhoneNum");
        }

        // Cleared so that the loop rebuilds the result from the list instead of appending to the
        // last number read.
        phoneStr = "";
        if(phones.size() > 0){
            for(String phone : phones){
                if("".equals(phoneStr)){
                    phoneStr += phone;
                }else{
                    phoneStr += "..." + phone;
                }
            }
        }

        return phoneStr;
    }

    @SuppressLint({"WrongConstant", "NewApi"})
    @Deprecated
    private int getSubIdBySlotId(Context ctx, int slotId){
        // Maps a slot index to the first element of the int array returned by the hidden
        // SubscriptionManager.getSubId(int). Returns -1 when the method is missing, throws, or
        // returns null; an empty array also throws inside the try and gives -1.
        SubscriptionManager subscriptionManager = (SubscriptionManager) ctx.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

        try {
            Class<?> telephonyClass = Class.forName(subscriptionManager.getClass().getName());
            Class<?>[] parameter = new Class[1];
            parameter[0] = int.class;
            Method getSimState = telephonyClass.getMethod("getSubId", parameter);

            Object[] obParameter = new Object[1];
            obParameter[0] = slotId;
            Object object = getSimState.invoke(subscriptionManager,obParameter);
            if(object != null){
                log("getSubIdBySlotId", "slotId:" + slotId + ";" + ((int[])object)[0]);
                return ((int[])object)[0];
            }else{
                return -1;
            }
        } catch (Exception e) {
            error(e, "getSubIdBySlotId");
        }

        return -1;
    }

    @Deprecated
    private boolean getSimStateBySlotIdx(Context ctx, int slotIdx){
        // A slot counts as ready unless getSimState(int) reports ABSENT or UNKNOWN, and a failed
        // lookup counts as not ready. The result is parsed through toString, so it must be an
        // integer string.
        boolean isReady = false;
        Object sim = getSimByMethod(ctx, SIM_STATE, slotIdx);
        if(sim != null){
            int simState = Integer.parseInt(sim.toString());
            if (simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN) {
                isReady = true;
            }
        }

        return isReady;
    }

    @Deprecated
    private Object getSimByMethod(Context ctx, String method, int subId){
        // Calls a TelephonyManager method by name with one int argument. Returns null when the
        // result is null or reflection fails.
        TelephonyManager telephony = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            Class<?> telephonyClass = Class.forName(telephony.getClass().getName());
            Class<?>[] parameter = new Class[1];
            parameter[0] = int.class;
            Method getSimState = telephonyClass.getMethod(method, parameter);
            Object[] obParameter = new Object[1];
            obParameter[0] = subId;
            Object ob_phone = getSimState.invoke(telephony,obParameter);

            if(ob_phone != null){
                return ob_phone;
            }
        } catch (Exception e) {
            error(e, "getSimByMethod");
        }

        return null;
    }

    /**
     * 获取当前应用的versionCode
     * @param act 上下文
     * @return Integer
     */
    public Integer getGameVersionCode(Activity act){
        // Stays -1 if the package lookup throws; versionCode is the legacy int field.
        Integer versionCode = -1;
        PackageManager pm = act.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(act.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            error(e, "getGameVersionCode");
        }

        return versionCode;
    }

    @Override
    public void log(String method, Object msg){
        // Sets the tag to this class's simple name before every call.
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).log(method, msg);
    }

    @Override
    public void warn(String method, String msg){
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).warn(method, msg);
    }

    @Override
    public void error(Throwable error, String method){
        LoggerUtils.getInstance().setTag(getClass().getSimpleName()).error(error, method);
    }
}

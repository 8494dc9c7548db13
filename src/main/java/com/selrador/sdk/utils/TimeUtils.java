/*
 * Converts between "yyyy-MM-dd HH:mm:ss" text, Date objects and millisecond timestamps. It also
 * renders the gap between two timestamps as a whole count of days, hours or minutes. Each call
 * builds its own SimpleDateFormat in the device's default time zone, so no formatter is shared
 * between threads. The parsing methods log failures and fall back to null or "0" instead of
 * throwing.
 */
package com.selrador.sdk.utils;

import android.annotation.SuppressLint;

import com.zt.tool.logger.LoggerUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    @SuppressLint("SimpleDateFormat")
    public static Date stringToDate(String strTime) {
        Date strtodate = null;
        try {
            ParsePosition pos = new ParsePosition(0);
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            strtodate = formatter.parse(strTime, pos);

        } catch (Exception e) {
            error(e,"stringToDate");
        }
        return strtodate;
    }

    /**
     * 把时间转换成时间戳(毫秒)
     */
    @SuppressLint("SimpleDateFormat")
    public static String dateToStamp(String time) {

        long timeStamp=0;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = simpleDateFormat.parse(time);
            timeStamp=date.getTime();
        }catch (Exception e) {
            error(e,"dateToStamp");
        }
        return String.valueOf(timeStamp);
    }
    /**
     * 时间戳转日期字符串
     */
    @SuppressLint("SimpleDateFormat")
    public static String stampToDate(long timeStamp) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(timeStamp);
        String time = simpleDateFormat.format(date);
        return time;
    }

    @SuppressLint("SimpleDateFormat")
    public static String stampToDate(long timeStamp, String formatString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatString);
        Date date = new Date(timeStamp);
        String time = simpleDateFormat.format(date);
        return time;
    }

    /**
     * 获取两个时间差
     * @param nowTime  当前时间
     * @param endTime  结束时间
     */
    public static String getRestTime(long nowTime,long endTime) {
        log("getRestTime","nowTime:"+nowTime
                +"\nendTime:"+endTime);

        String result="";
        long distance=endTime-nowTime;

        try {
            log("getRestTime","distance:"+distance);
            long SECOND = 1000;
            long MINUTE = SECOND * 60;
            long HOURS = MINUTE * 60;
            long DAY = HOURS * 24;
            log("getRestTime","DAY:"+DAY
                    +"\nHOURS:"+HOURS
                    +"\nMINUTE:"+MINUTE
            );
            if (distance <=0){
                result="0\u5206\u949f";
            }else {
                BigDecimal mDistance = new BigDecimal(distance);
                BigDecimal mDAY = new BigDecimal(DAY);
                // Two significant digits with HALF_UP rounding, so 1.96 days becomes 2.0 and shows
                // as 2 days; 47 hours also becomes 2.0 days. From 100 days on, as many digits as
                // the whole days have, so 123 days stay 123.
                BigDecimal divide = mDistance.divide(mDAY, new MathContext(Math.max(2, String.valueOf(distance / DAY).length())));
                log("getRestTime","day--divide:" +divide
                );
                double restTime = divide.doubleValue();
                log("getRestTime","day--restTime:" +restTime
                );
                if (restTime<1){
                    BigDecimal mHOURS = new BigDecimal(HOURS);
                    // Hours keep two significant digits. For example, 23.5 hours is 0.979 days,
                    // which rounds to 0.98 and falls through; here 23.5 rounds HALF_UP to 24. As
                    // another example, 59.5 minutes is 0.9917 hours, which rounds to 0.99 and
                    // falls through to minutes, where it rounds to 60.
                    divide = mDistance.divide(mHOURS, new MathContext(2));
                    restTime = divide.doubleValue();
                    log("getRestTime","hour--restTime:" +restTime
                    );
                    if (restTime<1){
                        BigDecimal mMINUTE = new BigDecimal(MINUTE);
                        divide = mDistance.divide(mMINUTE, new MathContext(2));
                        restTime = divide.doubleValue();
                        log("getRestTime","minutes--restTime:" +restTime
                        );
                        // Anything under a minute truncates to 0; for example, 30 seconds is 0.5
                        // minutes.
                        result =(int)restTime + "\u5206\u949f";
                    }else {
                        int hour = (int) restTime;
                        result =hour + "\u5c0f\u65f6";
                    }

                }else {
                    // The cast truncates, so 1.5 days shows as 1.
                    int day = (int) restTime;
                    result =day + "\u5929";
                }

            }
        } catch (Exception e) {
            error(e,"getRestTime");
        }
        log("getRestTime","result:" +result
        );
        return result ;
    }
    public static void log(String method, Object object) {
        LoggerUtils.getInstance().setTag(TimeUtils.class.getSimpleName()).log(method, object);
    }

    public static void warn(String method, String warningMsg) {
        LoggerUtils.getInstance().setTag(TimeUtils.class.getSimpleName()).warn(method, warningMsg);
    }

    public static void error(Throwable throwable, String method) {
        LoggerUtils.getInstance().setTag(TimeUtils.class.getSimpleName()).error(throwable,method);
    }
}

/*
 * Converts between Calendar objects and strings with a SimpleDateFormat pattern, creating a new
 * formatter on every call.
 */
package com.welvidex.guiyiyun.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日历相关帮助类
 * 
 */
public class CalendarUtil {

    /**
     * 时间格式为yyyy-MM-dd
     */
    public final static String SHORT_DATE = "yyyy-MM-dd";

    /**
     * 让给定的时间对象按给定的格式输出字符串
     * 
     * @param day
     * @param pattern
     * @return 给定时间的字符串:与pattern定义的格式有关,例如:"20080101"
     */
    public static String format(Calendar day, String pattern) {
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        // Uses the default locale and time zone, as does parse.
        return df.format(day.getTime());
    }

    /**
     * 把给定的字符串转化为日期Calendar对象
     * 
     * @param strDate
     *            带解析的字符串
     * @param pattern
     *            格式,与代解析的字符串一致
     * @return 如果给定的解析字符串格式有误将返回null,否则返回日期对象Calendar
     */
    public static Calendar parse(String strDate, String pattern){
        Calendar d = null;
        try {
            d = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat(pattern);
            // Parsing "2008-01-01" with SHORT_DATE yields midnight on that day in the default time
            // zone; trailing text after a matching prefix is ignored by DateFormat.parse.
            d.setTime(df.parse(strDate));
        } catch (ParseException ex) {
            ex.printStackTrace();
            // Failed parses return null, so callers must check the result.
            d = null;
        }
        return d;
    }
}

/*
 * Formats a price with the ￥ sign, digit grouping and two decimals, so 1234.5 becomes ￥1,234.50
 * under a comma-grouping locale.
 */
package com.welvidex.guiyiyun.common;

public class FormatUtil {
    public static String priceFormat(Double price){
        return String.format("￥%,.2f",price);
    }
}

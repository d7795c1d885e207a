/*
 * Formats prices for display with a yuan sign and exactly two decimals, 12.5 giving "￥12.50".
 */
package com.welvidex.guiyiyun.util;

import java.text.DecimalFormat;

/**
 * 显示用的格式化。
 */
public class Image {

    /**
     * 价格，保留两位小数，如 "￥12.50"
     */
    public static String formatPrice(double price) {
        return "￥" + new DecimalFormat("0.00").format(price);
    }
}

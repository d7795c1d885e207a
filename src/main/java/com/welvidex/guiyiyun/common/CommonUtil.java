package com.welvidex.guiyiyun.common;

/**
 * 公共工具（AboutActivity 持有一个实例，未调用其成员）
 */
public class CommonUtil {
}

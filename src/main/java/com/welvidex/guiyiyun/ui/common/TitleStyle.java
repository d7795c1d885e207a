package com.welvidex.guiyiyun.ui.common;

/**
 * TitleView 的样式：标题两侧显示哪些按钮。
 */
public enum TitleStyle {
    /** 只有标题 */
    TITLE_WITHOUT_BUTTON,
    /** 左侧带返回图标的标题 */
    TITLE_LIFT_IMAGEBUTTON,
    /** 标题，右侧图片按钮 */
    TITLE_RIGHT_IMAGEBUTTON,
    /** 左侧带返回图标的标题，右侧图片按钮 */
    TITLE_DOUBLE_IMAGEBUTTON,
    /** 只有右侧图片按钮 */
    TITLE_LEFT_TXT_RIGHT_BUTTON,
    /** 左侧带返回图标的标题，右侧文字按钮 */
    TITLE_LEFT_TXT_RIGHT_TXT,
    /** 标题，右侧文字按钮 */
    TITLE_LEFT_TXT_NOBACK_RIGHT_TXT
}

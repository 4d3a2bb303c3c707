package com.galnovex.approval.widget;

/**
 * 待办事项 标题栏
 */
public class TitleBarWork {
}

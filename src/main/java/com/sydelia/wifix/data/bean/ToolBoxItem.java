package com.sydelia.wifix.data.bean;

/**
 * One cell of the toolbox grid. type: 1 server ad, 3 local ad, 5 native ad; payload is the
 * AdData or NativeRes behind it.
 */
public class ToolBoxItem {
    public int type;
    public int sortOrder;
    public Object payload;
    public String event;
    public String title;
}

/*
 * A ListView that adds no behaviour: its three constructors only pass their arguments on to
 * ListView, which lets layouts inflate it from XML.
 */
package com.cyvato.novelreader.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The store's ListView; it scrolls itself inside the pull-to-refresh layout.
 */
public class MyListView extends ListView {

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

/* Stand-in for the BottomBar library (com.roughike.bottombar, not served by any registry):
 * a row of tabs read from the XML file that app:bb_tabXmlResource names
 * (<tabs><tab id="@+id/..." title="..."/>...</tabs>). Tapping a tab selects it and calls the
 * OnTabSelectListener with its id; setOnTabSelectListener calls it at once for the tab that is
 * selected (the first one at the start). Only the members the app calls. */
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout {

    private static final int BAR_COLOR = Color.parseColor("#1B5E20");
    private static final int TAB_COLOR = Color.parseColor("#C8E6C9");
    private static final int SELECTED_TAB_COLOR = Color.parseColor("#FFB300");

    private final List<TextView> tabs = new ArrayList<>();
    private int selectedIndex;
    private OnTabSelectListener listener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(BAR_COLOR);
        TypedArray a = context.obtainStyledAttributes(attrs, com.drarador.R.styleable.BottomBar);
        int xmlRes = a.getResourceId(com.drarador.R.styleable.BottomBar_bb_tabXmlResource, 0);
        a.recycle();
        if (xmlRes != 0) {
            readTabs(xmlRes);
        }
        showSelection();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
        if (listener != null && !tabs.isEmpty()) {
            listener.onTabSelected(tabs.get(selectedIndex).getId());
        }
    }

    private void readTabs(int xmlRes) {
        try (XmlResourceParser parser = getResources().getXml(xmlRes)) {
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                // Only id and title are read from each tab here; the library also reads a tab's
                // icon attribute and shows the icon, which this stub leaves out.
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    int id = parser.getAttributeResourceValue(null, "id", NO_ID);
                    int titleRes = parser.getAttributeResourceValue(null, "title", 0);
                    String title = titleRes != 0 ? getResources().getString(titleRes)
                            : parser.getAttributeValue(null, "title");
                    addTab(id, title);
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("BottomBar: cannot read the tab XML", e);
        }
    }

    private void addTab(int id, String title) {
        final TextView tab = new TextView(getContext());
        tab.setId(id);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(12);
        tab.setMaxLines(1);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        tab.setPadding(0, pad, 0, pad);
        tab.setClickable(true);
        final int index = tabs.size();
        tab.setOnClickListener(v -> select(index));
        tabs.add(tab);
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    private void select(int index) {
        if (index == selectedIndex) {
            return;
        }
        selectedIndex = index;
        showSelection();
        if (listener != null) {
            listener.onTabSelected(tabs.get(index).getId());
        }
    }

    private void showSelection() {
        for (int i = 0; i < tabs.size(); i++) {
            TextView tab = tabs.get(i);
            boolean selected = i == selectedIndex;
            tab.setSelected(selected);
            tab.setTextColor(selected ? SELECTED_TAB_COLOR : TAB_COLOR);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}

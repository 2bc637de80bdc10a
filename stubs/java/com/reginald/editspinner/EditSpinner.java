/* Stand-in for the EditSpinner library (com.reginald.editspinner, not served by any registry):
 * an edit field that offers its adapter's items in a drop-down list. Tapping the arrow at its
 * right end (or anywhere on it once setEditable(false) was called) opens the list; picking an
 * item puts that item's text in the field. Only the members the app calls. */
package com.reginald.editspinner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

public class EditSpinner extends EditText {

    private ListAdapter adapter;
    private ListPopupWindow popup;
    private boolean editable = true;
    private KeyListener editKeyListener;

    public EditSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        editKeyListener = getKeyListener();
        Drawable arrow = getContext().getDrawable(android.R.drawable.arrow_down_float);
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, arrow, null);
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        if (popup != null) {
            popup.setAdapter(adapter);
        }
    }

    /** false: the text can only be picked from the list, not typed. */
    public void setEditable(boolean editable) {
        this.editable = editable;
        setKeyListener(editable ? editKeyListener : null);
        setFocusable(editable);
        setFocusableInTouchMode(editable);
        setCursorVisible(editable);
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Not editable: a tap is a click, and performClick opens the list.
        if (editable && event.getAction() == MotionEvent.ACTION_UP && isEnabled() && onArrow(event)) {
            cancelLongPress();
            showList();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (!editable && isEnabled()) {
            showList();
            return true;
        }
        return handled;
    }

    private boolean onArrow(MotionEvent event) {
        Drawable arrow = getCompoundDrawablesRelative()[2];
        if (arrow == null) {
            return false;
        }
        int arrowWidth = arrow.getBounds().width() + getCompoundDrawablePadding() + getPaddingEnd();
        return event.getX() >= getWidth() - arrowWidth;
    }

    private void showList() {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        if (popup == null) {
            popup = new ListPopupWindow(getContext());
            popup.setAnchorView(this);
            popup.setModal(true);
            popup.setAdapter(adapter);
            popup.setOnItemClickListener((parent, view, position, id) -> {
                Object item = adapter.getItem(position);
                setText(item == null ? "" : item.toString());
                if (editable) {
                    setSelection(length());
                }
                popup.dismiss();
            });
        }
        popup.show();
    }
}

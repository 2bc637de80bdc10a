/* Stand-in for the DiscreteSlider library (com.etiennelawlor.discreteslider, not served by any
 * registry): a slider with a fixed number of positions (app:tickMarkCount, start position
 * app:position), drawn as a seek bar with a round tick mark at each position. Only the members
 * the app calls. */
package com.etiennelawlor.discreteslider.library.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DiscreteSlider extends SeekBar {

    public interface OnDiscreteSliderChangeListener {
        void onPositionChanged(int position);
    }

    private OnDiscreteSliderChangeListener listener;

    public DiscreteSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, com.drarador.R.styleable.DiscreteSlider);
        int tickMarkCount = a.getInt(com.drarador.R.styleable.DiscreteSlider_tickMarkCount, 5);
        int position = a.getInt(com.drarador.R.styleable.DiscreteSlider_position, 0);
        a.recycle();
        // Positions 0 .. tickMarkCount-1.
        setMax(Math.max(1, tickMarkCount - 1));
        setProgress(position);
        setTickMarkRadius(4 * (int) Math.ceil(context.getResources().getDisplayMetrics().density));
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onPositionChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public int getPosition() {
        return getProgress();
    }

    public void setPosition(int position) {
        setProgress(position);
    }

    /** Radius in pixels of the dot drawn at each position. */
    public void setTickMarkRadius(int radius) {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.parseColor("#757575"));
        dot.setSize(2 * radius, 2 * radius);
        setTickMark(dot);
    }

    public void setOnDiscreteSliderChangeListener(OnDiscreteSliderChangeListener listener) {
        this.listener = listener;
    }
}

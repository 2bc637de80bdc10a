/* Stand-in for the KProgressHUD library (com.kaopiz:kprogresshud, not served by any registry):
 * a progress dialog with a label, either a spinning wheel or a ring that fills from 0 to the
 * maximum. Only the members the app calls. */
package com.kaopiz.kprogresshud;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

public class KProgressHUD {

    public enum Style {
        /** a wheel that turns for as long as the dialog shows */
        SPIN_INDETERMINATE,
        /** a ring that fills with setProgress up to setMaxProgress */
        ANNULAR_DETERMINATE
    }

    private final Context context;
    private Style style = Style.SPIN_INDETERMINATE;
    private String label;
    private boolean cancellable = true;
    private int animationSpeed = 1;
    private float dimAmount = 0f;
    private int maxProgress = 100;
    private int progress;

    private Dialog dialog;
    private SpinView spinView;
    private RingView ringView;
    private TextView labelView;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        this.style = style;
        updateViews();
        return this;
    }

    public KProgressHUD setLabel(String label) {
        this.label = label;
        updateViews();
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        if (dialog != null) {
            dialog.setCancelable(cancellable);
        }
        return this;
    }

    /** Turns of the wheel: one turn takes 2 s divided by this number. */
    public KProgressHUD setAnimationSpeed(int speed) {
        this.animationSpeed = Math.max(1, speed);
        if (spinView != null) {
            spinView.restart();
        }
        return this;
    }

    /** How much the screen behind the dialog is darkened, 0 (not) to 1 (black). */
    public KProgressHUD setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        if (dialog != null) {
            applyDim(dialog.getWindow());
        }
        return this;
    }

    public KProgressHUD setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        updateViews();
        return this;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        updateViews();
    }

    public KProgressHUD show() {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return this;
            }
        }
        if (dialog == null) {
            dialog = buildDialog();
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private Dialog buildDialog() {
        float density = context.getResources().getDisplayMetrics().density;
        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = (int) (20 * density);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth((int) (110 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#E6303030"));
        background.setCornerRadius(10 * density);
        box.setBackground(background);

        int size = (int) (48 * density);
        spinView = new SpinView(context);
        box.addView(spinView, new LinearLayout.LayoutParams(size, size));
        ringView = new RingView(context);
        box.addView(ringView, new LinearLayout.LayoutParams(size, size));

        labelView = new TextView(context);
        labelView.setTextColor(Color.WHITE);
        labelView.setTextSize(15);
        labelView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.topMargin = (int) (12 * density);
        box.addView(labelView, labelParams);

        d.setContentView(box);
        d.setCancelable(cancellable);
        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
            applyDim(window);
        }
        updateViews();
        return d;
    }

    private void applyDim(Window window) {
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(dimAmount);
    }

    private void updateViews() {
        if (labelView == null) {
            return;
        }
        boolean spin = style == Style.SPIN_INDETERMINATE;
        spinView.setVisibility(spin ? View.VISIBLE : View.GONE);
        ringView.setVisibility(spin ? View.GONE : View.VISIBLE);
        ringView.invalidate();
        if (label == null || label.isEmpty()) {
            labelView.setVisibility(View.GONE);
        } else {
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(label);
        }
    }

    /** A three-quarter arc that turns. */
    private class SpinView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();
        private ValueAnimator animator;
        private float angle;

        SpinView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(Color.WHITE);
        }

        void restart() {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            if (isAttachedToWindow()) {
                start();
            }
        }

        private void start() {
            animator = ValueAnimator.ofFloat(0f, 360f);
            animator.setDuration(2000L / animationSpeed);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(a -> {
                angle = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            restart();
        }

        @Override
        protected void onDetachedFromWindow() {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            super.onDetachedFromWindow();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float stroke = getWidth() / 10f;
            paint.setStrokeWidth(stroke);
            oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
            canvas.drawArc(oval, angle, 270f, false, paint);
        }
    }

    /** A grey ring with a white arc for progress / maxProgress. */
    private class RingView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();

        RingView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float stroke = getWidth() / 10f;
            paint.setStrokeWidth(stroke);
            oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
            paint.setColor(Color.GRAY);
            canvas.drawArc(oval, 0f, 360f, false, paint);
            float fraction = maxProgress > 0
                    ? Math.max(0f, Math.min(1f, progress / (float) maxProgress)) : 0f;
            paint.setColor(Color.WHITE);
            canvas.drawArc(oval, -90f, 360f * fraction, false, paint);
        }
    }
}

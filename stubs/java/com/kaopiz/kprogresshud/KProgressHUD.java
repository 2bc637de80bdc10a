/* Stand-in for the KProgressHUD library (com.kaopiz:kprogresshud, not served by any registry):
 * a progress dialog with a label, either a spinning wheel or a bar that fills from 0 to the
 * maximum. Only the members the app calls. */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {

    public enum Style {
        /** a wheel that turns for as long as the dialog shows */
        SPIN_INDETERMINATE,
        /** a bar that fills with setProgress up to setMaxProgress */
        ANNULAR_DETERMINATE
    }

    private final Context context;
    private Style style = Style.SPIN_INDETERMINATE;
    private String label;
    private boolean cancellable = true;
    private float dimAmount = 0f;
    private int maxProgress = 100;
    private int progress;

    private Dialog dialog;
    private ProgressBar spinner;
    private ProgressBar bar;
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

    /** The platform's wheel turns at its own speed. */
    public KProgressHUD setAnimationSpeed(int speed) {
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
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, pad);
        spinner = new ProgressBar(context);
        box.addView(spinner);
        // A flat horizontal bar stands in here for ANNULAR_DETERMINATE, where the library draws a
        // ring that fills as progress rises.
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        box.addView(bar);
        labelView = new TextView(context);
        box.addView(labelView);
        d.setContentView(box);
        d.setCancelable(cancellable);
        applyDim(d.getWindow());
        updateViews();
        return d;
    }

    private void applyDim(Window window) {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(dimAmount);
        }
    }

    private void updateViews() {
        if (labelView == null) {
            return;
        }
        boolean spin = style == Style.SPIN_INDETERMINATE;
        spinner.setVisibility(spin ? View.VISIBLE : View.GONE);
        bar.setVisibility(spin ? View.GONE : View.VISIBLE);
        bar.setMax(maxProgress);
        bar.setProgress(progress);
        labelView.setVisibility(label == null || label.isEmpty() ? View.GONE : View.VISIBLE);
        labelView.setText(label);
    }
}

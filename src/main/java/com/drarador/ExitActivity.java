/*
 * A caller runs exit with any Context; the flags wipe the app's task and start ExitActivity alone
 * in a new one, and its onCreate then removes that task.
 */
package com.drarador;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Leaves the app: exit(Context) starts this activity in a fresh task that replaces the app's
 * task, and it removes that task at once, so no screen of the app is left open or in recents.
 */
public class ExitActivity extends Activity {

    public static void exit(Context context) {
        Intent intent = new Intent(context, ExitActivity.class);
        // CLEAR_TASK takes effect only together with NEW_TASK, and NEW_TASK also lets a
        // non-activity Context start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAndRemoveTask();
    }
}

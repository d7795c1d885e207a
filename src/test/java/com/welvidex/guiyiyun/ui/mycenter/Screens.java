package com.welvidex.guiyiyun.ui.mycenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvidex.guiyiyun.GopharApplication;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.IndexActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Small view helpers for the account, order and album screen tests.
 */
public final class Screens {
    private Screens() {
    }

    /** The view under root whose text is exactly the given text. */
    public static View findByText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view of the screen that shows the given text. */
    public static void clickText(Activity activity, String text) {
        View view = findByText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view with text " + text, view);
        view.performClick();
    }

    public static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Presses the positive button of the latest dialog (an AlertDialog or the app's CustomDialog). */
    public static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            dialog.findViewById(R.id.positiveButton).performClick();
        }
    }

    /**
     * Starts the app (IndexActivity, then the application's initialization, which MainActivity
     * runs before any of these screens opens) and then the screen of the intent.
     */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        Robolectric.buildActivity(IndexActivity.class).create();
        GopharApplication app = (GopharApplication) RuntimeEnvironment.getApplication();
        if (!app.isInitialized()) {
            assertTrue(app.initialize());
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }
}

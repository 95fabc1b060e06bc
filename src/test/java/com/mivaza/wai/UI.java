package com.mivaza.wai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Test helper: drives the app's own screens the way a person would. */
public class UI {
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Picks the item with this text in the choice dialog that is showing. */
    public static void choose(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.wx_dialog_choose_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no choice " + text);
    }

    /** Runs the screen the caller started for a result and hands its result back. */
    public static <T extends Activity> T runForResult(Activity caller, Class<T> cls) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        T screen = start(cls, started.intent);
        screen.setResult(Activity.RESULT_CANCELED);
        return screen;
    }

    /** Hands a finished screen's result back to its caller. */
    public static void deliver(Activity caller, Activity screen, int requestCode) {
        ShadowActivity s = shadowOf(screen);
        shadowOf(caller).receiveResult(new Intent().setComponent(screen.getComponentName()), s.getResultCode(), s.getResultIntent());
    }

    /** Types a value into WxEditActivity started by the caller and saves it; returns the editor. */
    public static WxEditActivity edit(Activity caller, String value) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        WxEditActivity editor = start(WxEditActivity.class, started.intent);
        ((EditText) editor.findViewById(R.id.wx_single_edit)).setText(value);
        editor.findViewById(R.id.wx_header_save_btn).performClick();
        if (editor.isFinishing()) {
            shadowOf(caller).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        }
        return editor;
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }
}

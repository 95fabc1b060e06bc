package com.mivaza.wai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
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

    /** Hands a finished screen's result back to the caller that started it with this intent. */
    public static void deliver(Activity caller, Intent started, Activity screen) {
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Leaves the screen and comes back to it, as after another screen closes. */
    public static void resume(ActivityController<?> controller) {
        controller.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Types a value into WxEditActivity started by the caller and saves it; returns the editor. */
    public static WxEditActivity edit(Activity caller, String value) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        WxEditActivity editor = start(WxEditActivity.class, started.intent);
        ((EditText) editor.findViewById(R.id.wx_single_edit)).setText(value);
        editor.findViewById(R.id.wx_header_save_btn).performClick();
        if (editor.isFinishing()) deliver(caller, started.intent, editor);
        return editor;
    }

    /** Opens a chat's attachment panel and taps the cell with this label. */
    public static void attach(Activity chat, String label) {
        click(chat, chat instanceof AliChatActivity ? R.id.ali_footer_plus : R.id.wx_footer_plus);
        android.widget.GridView grid = (android.widget.GridView) ((android.view.ViewGroup) chat.findViewById(R.id.attach_pager)).getChildAt(0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (label.equals(cell.getTag(R.id.attach_tag_txt))) {
                grid.performItemClick(cell, i, i);
                return;
            }
        }
        throw new AssertionError("no attachment " + label);
    }

    /** Taps a home tab and returns that tab's page. */
    public static View page(android.support.v4.app.FragmentActivity home, int index) {
        ((android.view.ViewGroup) home.findViewById(R.id.wx_index_indicator)).getChildAt(index).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.wx_index_pager + ":" + index).getView();
    }

    /** Lays the screen out at 480x800, as the start draws it; returns its root view. */
    public static View layOut(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return root;
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static String text(View v, int id) {
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Whether the app's loading dialog is up. */
    public static boolean loading() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof com.mivaza.wai.view.MyProgressDialog && d.isShowing());
    }

    public static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }
}

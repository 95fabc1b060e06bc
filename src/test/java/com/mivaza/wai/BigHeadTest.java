/*
 * Tests BigHeardActivity and the floating CropService. They cover opening the frame screen from
 * home and saving a frame with a caption to external storage. They also cover picking or shooting
 * a photo through a popup that chains into the system crop, and dragging and tapping the floating
 * button. The @Before mounts external storage so the save and crop paths can be written. frameOf
 * compares frames by the resource id their background was created from.
 */
package com.mivaza.wai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;

import com.mivaza.wai.view.BigHeardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BigHeadTest {
    @Before
    public void sdCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private int frameOf(BigHeardActivity a) {
        return shadowOf(a.findViewById(R.id.bh_pic_icon).getBackground()).getCreatedFromResId();
    }

    @Test
    public void homeButtonOpensFrames() throws Exception {
        Wait.server();
        IndexActivity index = UI.start(IndexActivity.class, null);
        UI.click(index, R.id.index_btn3);
        assertEquals(BigHeardActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Grid item 1 selects bhicon_2, and the caption preview follows the edit box. Saving writes
     * exactly one non-empty .jpg into the album folder, and a new screen restores both frame and
     * caption, so both are persisted.
     */
    @Test
    public void frameTextAndSave() {
        BigHeardActivity a = UI.start(BigHeardActivity.class, null);
        GridView grid = (GridView) ((ViewGroup) a.findViewById(R.id.edit_attach_pager)).getChildAt(0);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals(R.drawable.bhicon_2, frameOf(a));
        ((EditText) a.findViewById(R.id.bh_user_edit)).setText("周末快乐");
        assertEquals("周末快乐", UI.text(a, R.id.bh_user_text_cut));
        UI.click(a, R.id.bh_tab_save);
        assertEquals("成功保存到相册", UI.toast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "再歪一点").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        BigHeardActivity again = UI.start(BigHeardActivity.class, null);
        assertEquals(R.drawable.bhicon_2, frameOf(again));
        assertEquals("周末快乐", UI.text(again, R.id.bh_user_text));
    }

    /**
     * A picked content URI must become the data of the next request. The camera result is
     * delivered to a recreated instance, which must still start a crop whose input equals the
     * camera output URI. A 50x50 JPEG is written at the crop output before the crop result reaches
     * yet another instance, which must store that URI under bighead_pic.
     */
    @Test
    public void photoPopupAndReturnedCrop() throws Exception {
        ActivityController<BigHeardActivity> screen = Robolectric.buildActivity(BigHeardActivity.class).setup();
        BigHeardActivity a = screen.get();
        UI.click(a, R.id.bh_pic_user);
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, shadowOf(a).getNextStartedActivityForResult().intent.getData());
        UI.click(a, R.id.bh_pic_user);
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        a = screen.recreate().get();
        shadowOf(a).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        try (FileOutputStream f = new FileOutputStream(out.getPath())) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        a = screen.recreate().get();
        shadowOf(a).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent());
        assertEquals(out.toString(), MyApplication.getPreferences(a).getString("bighead_pic", ""));
    }

    @Test
    public void floatingButtonDragsAndTaps() {
        CropService service = Robolectric.buildService(CropService.class).create().get();
        WindowManager wm = (WindowManager) service.getApplication().getSystemService(Context.WINDOW_SERVICE);
        View root = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(0);
        View button = root.findViewById(R.id.crop_btn);
        assertTrue(UI.shown(button));
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 300, 400, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, 400, 0));
        // The stored x is the final touch x minus half the button width minus 25. For a 50-wide
        // button that is 300 - 25 - 25 = 250, and the window layout x must match.
        int half = button.getMeasuredWidth() / 2;
        assertEquals(300 - half - 25, MyApplication.getPreferences(service).getInt("service_crop_x", 0));
        assertEquals(((WindowManager.LayoutParams) root.getLayoutParams()).x, 300 - half - 25);
        // Before any screen is laid out, a tap gives the not-capturable toast. After
        // BigHeardActivity is laid out, a tap saves one non-empty screenshot under screen_shot.
        button.performClick();
        assertEquals("*_* 此页不可截", UI.toast());
        UI.layOut(UI.start(BigHeardActivity.class, null));
        button.performClick();
        assertEquals("已保存截屏到相册", UI.toast());
        File[] shots = new File(FileInfo.getFileDir("screen_shot")).listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].length() > 0);
    }
}

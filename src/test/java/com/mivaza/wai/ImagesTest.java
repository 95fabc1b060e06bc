/*
 * Tests photo flows that pass through WxImagesActivity: avatar cropping in ClipImageActivity or
 * the system cropper, pictures sent in chat, chat backgrounds, the moments avatar across a
 * recreate, and ClipImageActivity without data. The @Before writes one 400x300 red JPEG under
 * DCIM/Camera. pickPhoto walks the album and delivers its result to the caller. cropInApp then
 * chooses the in-app crop and passes ClipImageActivity's result on.
 */
package com.mivaza.wai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivaza.wai.adapter.WxMsgAdapter;
import com.mivaza.wai.bean.User;
import com.mivaza.wai.dao.UserDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest {
    private File photo;

    @Before
    public void cameraRollHasAPhoto() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        photo = new File(dir, "red.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The album the caller opened: its folder, then its photo; the result goes back to the caller. */
    private void pickPhoto(Activity caller) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(WxImagesActivity.class.getName(), started.intent.getComponent().getClassName());
        WxImagesActivity album = UI.start(WxImagesActivity.class, started.intent);
        GridView groups = album.findViewById(R.id.image_group_grid);
        // One group is expected because setup created a single photo folder; other image folders
        // on storage would change the count.
        assertEquals(1, groups.getAdapter().getCount());
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        GridView photos = album.findViewById(R.id.image_child_grid);
        assertTrue(UI.shown(photos));
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        assertTrue(album.isFinishing());
        UI.deliver(caller, started.intent, album);
    }

    /** 选图 → APP截图 → ClipImageActivity → save, handed back to the caller. */
    private void cropInApp(Activity caller) {
        cropInApp(caller, () -> caller);
    }

    /** As above, the result handed to the screen that receiver gives once the crop is saved. */
    private void cropInApp(Activity caller, Supplier<Activity> receiver) {
        pickPhoto(caller);
        UI.choose("APP截图(部分机型不兼容)");
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        ClipImageActivity clip = UI.start(ClipImageActivity.class, started.intent);
        UI.click(clip, R.id.wx_header_save_btn);
        assertTrue(clip.isFinishing());
        // receiver.get() runs only after the crop is saved, so a recreating supplier hands the
        // result to a new instance, the case the moments test relies on.
        shadowOf(receiver.get()).callOnActivityResult(started.requestCode, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
    }

    /**
     * The saved avatar must be square and red at its centre, with red above 200 and green below 60
     * to allow for JPEG error, which shows that it came from the photo. The preview only needs to
     * become a BitmapDrawable eventually.
     */
    @Test
    public void avatarIsCroppedShownAndStored() throws Exception {
        UserDB db = new UserDB(RuntimeEnvironment.getApplication());
        User me = db.getMe();
        WxEditMeActivity edit = UI.start(WxEditMeActivity.class, new Intent().putExtra("id", me.id));
        UI.click(edit, R.id.wx_me_set_avatar);
        cropInApp(edit);
        String pic = db.getMe().picPath;
        assertNotNull(pic);
        Bitmap saved = BitmapFactory.decodeFile(android.net.Uri.parse(pic).getPath());
        assertEquals(saved.getWidth(), saved.getHeight());
        int centre = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        assertTrue(Color.red(centre) > 200 && Color.green(centre) < 60);
        ImageView avatar = edit.findViewById(R.id.wx_me_avatar_edit);
        Wait.until(() -> avatar.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }

    /**
     * Choosing the system crop must send the crop action with the picked file as its data.
     */
    @Test
    public void systemCropGoesToTheSystemCropper() {
        WxEditMeActivity edit = UI.start(WxEditMeActivity.class, new Intent().putExtra("id", new UserDB(RuntimeEnvironment.getApplication()).getMe().id));
        UI.click(edit, R.id.wx_me_set_avatar);
        pickPhoto(edit);
        UI.choose("系统截图");
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertTrue(crop.getData().getPath().endsWith("DCIM/Camera/red.jpg"));
    }

    private WxChatActivity openChat() {
        UI.start(WxIndexActivity.class, null);
        User friend = new User("小红", "xh");
        new UserDB(RuntimeEnvironment.getApplication()).saveUser(friend);
        return UI.start(WxChatActivity.class, new Intent().putExtra("uid", friend.id));
    }

    /**
     * A sent picture shows in sendImage and hides the text view. setAsyncBackground with another
     * path clears the image at once. After rebinding row 0 and composing with that path, the view
     * must hold the exact bitmap instance it had first, since assertSame checks identity rather
     * than pixels.
     */
    @Test
    public void sentPictureShowsInsideTheBubble() throws Exception {
        WxChatActivity chat = openChat();
        UI.attach(chat, "发送图片");
        pickPhoto(chat);
        ListView list = chat.findViewById(R.id.wx_msg_list);
        Wait.until(() -> ((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.sendImage)).getDrawable() != null);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(UI.shown(row.findViewById(R.id.sendImage)));
        assertFalse(UI.shown(row.findViewById(R.id.wx_msg_txt)));
        ImageView pic = row.findViewById(R.id.sendImage);
        Drawable own = pic.getDrawable();
        WxMsgAdapter adapter = (WxMsgAdapter) list.getAdapter();
        String other = new File(photo.getParent(), "other.jpg").getPath();
        adapter.setAsyncBackground(pic, R.drawable.wx_buble_right, other);
        assertNull(pic.getDrawable());
        list.getAdapter().getView(0, row, list);
        adapter.composeBubble(pic, R.drawable.wx_buble_right, other);
        assertSame(((BitmapDrawable) own).getBitmap(), ((BitmapDrawable) pic.getDrawable()).getBitmap());
    }

    /**
     * WxChatActivity stores the background path under chat_bg_self and sets wxChatVoiceColor to
     * ffffff. AliChatActivity keys the path per friend by appending the friend id.
     */
    @Test
    public void ownChatBackgroundsAreKept() {
        WxChatActivity chat = openChat();
        UI.attach(chat, "聊天背景");
        UI.choose("从相册选择");
        pickPhoto(chat);
        assertEquals(photo.getPath(), MyApplication.getPreferences(chat).getString("chat_bg_self", ""));
        assertEquals("ffffff", WxChatActivity.wxChatVoiceColor);

        User friend = new User("阿里", "al");
        new UserDB(chat).saveUser(friend);
        AliChatActivity ali = UI.start(AliChatActivity.class, new Intent().putExtra("uid", friend.id));
        UI.attach(ali, "聊天背景");
        UI.choose("从相册选择");
        pickPhoto(ali);
        assertEquals(photo.getPath(), MyApplication.getPreferences(ali).getString("chat_bg_self" + friend.id, ""));
    }

    /**
     * The screen is recreated between starting the crop and receiving its result. The pyq avatar
     * must therefore survive the instance change and point to a non-empty file.
     */
    @Test
    public void momentsAvatarFromAlbumEvenAfterARestart() {
        ActivityController<WxSetFriendActivity> screen = Robolectric.buildActivity(WxSetFriendActivity.class).setup();
        UI.click(screen.get(), R.id.wx_pyq_set_avatar);
        cropInApp(screen.get(), () -> screen.recreate().get());
        WxSetFriendActivity set = screen.get();
        String avatar = MyApplication.getPreferences(set).getString(WxSetFriendActivity.PREF_PYQ_AVATAR, "");
        assertTrue(new File(android.net.Uri.parse(avatar).getPath()).length() > 0);
    }

    /**
     * An empty intent gives the invalid-path toast and leaves the screen open.
     */
    @Test
    public void clipWithoutDataSaysInvalidPath() {
        ClipImageActivity clip = UI.start(ClipImageActivity.class, new Intent());
        assertEquals("无效路径", UI.toast());
        assertFalse(clip.isFinishing());
    }
}

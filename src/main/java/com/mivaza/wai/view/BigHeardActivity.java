/*
 * Lets the user compose a picture from a photo, a frame icon drawn as background, and a caption,
 * each shown twice: once in bh_layout_pic and once in bh_layout_pic_cut, the area that gets
 * exported. Choices persist in preferences under PREF_PRE keys and are read back in setupview and
 * again in onPostCreate. A tap on the photo opens a popup whose buttons start the camera or
 * gallery, and onActivityResult sends either result to startPhotoZoom, whose square crop is stored
 * and shown. The bottom pager from initJazzyPager lists icons, and the save tab stores the caption
 * and renders the export area to a JPEG.
 */
package com.mivaza.wai.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaza.wai.ImageInfo;
import com.mivaza.wai.MyApplication;
import com.mivaza.wai.R;
import com.mivaza.wai.adapter.AttachAdapter;
import com.mivaza.wai.adapter.BHIconAdapter;
import com.mivaza.wai.adapter.MyPagerAdapter;
import com.mivaza.wai.github.pager.CirclePageIndicator;
import com.mivaza.wai.github.pager.JazzyViewPager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 大头贴用的界面
 */
public class BigHeardActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private RelativeLayout bh_layout_pic_cut;//裁切的大头贴区域
    private RelativeLayout bh_layout_pic;//显示大头贴的区域
    private LinearLayout bh_main_xml;//主布局XML
    private ImageView bh_tab_back;//后退
    private ImageView bh_tab_save;//保存
    private ImageView bh_pic_icon_cut;//用于显示背景图裁切后的图片
    private ImageView bh_pic_icon;//用于显示背景图
    private ImageView bh_pic_user;//用于存放image图片
    private ImageView bh_pic_user_cut;//用于存放用户图片
    private TextView bh_user_text;//用于显示用户文字
    private TextView bh_user_text_cut;//用于显示裁切区域的用户文字
    private EditText bh_user_edit;//输入框
    private JazzyViewPager attachJazzyPager;//pager
    private Animation alphaAnim;//动画
    private Animation bh_edit_in;//动画
    private Animation bh_edit_out;//动画
    private CirclePageIndicator attachIndicator;
    /**
     * PREF_PRE joined with PIC, TXT or ICON gives the preference keys. PREF_PRE + ICON is
     * "bighead_icon", the key read in setupview and onPostCreate.
     */
    public static final String PIC = "pic";
    public static final String TXT = "txt";
    public static final String ICON = "icon";
    public static final String PREF_PRE = "bighead_";
    private Uri cropUri;//用户截取图片进行显示

    private SharedPreferences sp;
    /**
     * Preference store from MyApplication; setupview reads it, so onCreate must assign it before
     * calling setupview.
     */
    private SharedPreferences pref;

    /**
     * Camera output file, set in itemsOnClick before the capture starts; it is saved in
     * onSaveInstanceState so onActivityResult can still find the photo after the activity is
     * recreated.
     */
    private File tempFile;
    private int screenWidth;
    private int screenHeight;
    /**
     * File for the most recent crop output; startPhotoZoom assigns it together with cropUri, which
     * points at the same file.
     */
    private File file;
    private ImageInfo imageinfo;
    /**
     * Request codes returned to onActivityResult: capture and gallery both lead into the crop, and
     * only the crop result updates the photo.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    private static final int REQ_READER = 6;
    //  自定义弹出
    private SelectoPicPopupWindow menuWindow;// 自定义弹出框实例

    /**
     * Order matters here: pref must exist before setupview reads it, and setupview must bind
     * attachJazzyPager and attachIndicator before initJazzyPager uses them. tempFile and cropUri
     * are restored so a result that arrives after the activity was recreated still finds its file.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bigheard);
        pref = MyApplication.getPreferences(this);
        setupview();
        if (savedInstanceState != null) {
            tempFile = (File) savedInstanceState.getSerializable("temp_file");
            cropUri = savedInstanceState.getParcelable("crop_uri");
        }
//      底部pager
        initJazzyPager(attachJazzyPager, attachIndicator, "bhicon");
    }

    /**
     * Runs after onCreate and applies the saved choices a second time. Its icon default, bhicon_1,
     * differs from the datou_icon_1 used in setupview; since this runs later, bhicon_1 is what
     * shows when no icon has been saved.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
//读取保存的设置
        bh_pic_icon.setBackgroundResource(pref.getInt(PREF_PRE + ICON, R.drawable.bhicon_1));
        bh_pic_icon_cut.setBackgroundResource(pref.getInt(PREF_PRE + ICON, R.drawable.bhicon_1));
        // "0" marks that no photo has been cropped yet; onActivityResult stores the crop URI
        // string under this key.
        String url = pref.getString(PREF_PRE + PIC, "0");
        if (url.equals("0")) {
            bh_pic_user.setImageResource(R.drawable.logo_icon);
            bh_pic_user_cut.setImageResource(R.drawable.logo_icon);
        } else {
            bh_pic_user.setImageURI(Uri.parse(url));
            bh_pic_user_cut.setImageURI(Uri.parse(url));
        }
        // The caption stays "hello" until the save tab stores one.
        bh_user_text.setText(pref.getString(PREF_PRE + TXT, "hello"));
        bh_user_text_cut.setText(pref.getString(PREF_PRE + TXT, "hello"));
    }

    /**
     * Writes the same two keys that onCreate reads back, keeping a pending camera or crop result
     * usable across recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("temp_file", tempFile);
        outState.putParcelable("crop_uri", cropUri);
    }

    /**
     * Only RESULT_OK is handled, so a cancelled camera, gallery or crop leaves the current picture
     * as it was. Capture and gallery both lead to a 500 by 500 crop, and only the crop result is
     * saved and shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {//返回成功
            switch (requestCode) {
                case PHOTO_REQUEST_TAKEPHOTO://当选择拍照时
                    // tempFile is assigned in itemsOnClick just before the camera starts, and kept
                    // across a restart. The photo is read back from that file, not from data.
                    startPhotoZoom(Uri.fromFile(tempFile), 500);
                    break;

                case PHOTO_REQUEST_GALLERY://当选择从本地获取图片时
                    if (data != null) {
                        // The gallery returns the picked image's URI in data.
                        startPhotoZoom(data.getData(), 500);
                    }
                    break;
                case PHOTO_REQUEST_CUT:
                    if (data != null) {
                        // The crop tool writes to cropUri because return-data is false, so data
                        // only signals success. cropUri is the file chosen in the last
                        // startPhotoZoom call, kept across a restart.
                        MyApplication.setPreferences(this, PREF_PRE + PIC, cropUri.toString());
                        bh_pic_user.setImageURI(cropUri);
                        bh_pic_user_cut.setImageURI(cropUri);
                    }
                    break;
            }
            // super is reached only for successful results.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 剪切图片
     */
    private void startPhotoZoom(Uri uri, int size) {
        // Starts the system crop activity on uri with a square size by size output, so 500 gives a
        // 500x500 JPEG. Without mounted external storage it only shows a toast and no crop starts.
        // The output file gets a new timestamp name, and cropUri is set before the launch because
        // the PHOTO_REQUEST_CUT branch reads it.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(BigHeardActivity.this, "没有找到SDCard!", Toast.LENGTH_LONG)
                    .show();

        } else {
            File dir = new File(Environment.getExternalStorageDirectory(),
                    "waiyidian/Cache/");
            if (!dir.exists()) {
                // mkdirs also creates the missing parent folder.
                dir.mkdirs();
            }
            // 根据当前时间生成图片的名称
            String filename = System.currentTimeMillis() + ".jpg";
            file = new File(dir, filename);//根据名称拟定了一个file文件
            // Must be assigned before startActivityForResult, since the result handler uses it.
            cropUri = Uri.fromFile(file);
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", true);
            // aspectX and aspectY of 1 keep the crop frame square, matching outputX equal to
            // outputY.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", size);// 输出图片大小
            intent.putExtra("outputY", size);
            // With return-data false the bitmap is not put in the result intent; the crop tool
            // writes it to the EXTRA_OUTPUT file instead.
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri); // 裁剪结果输出到指定文件
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, PHOTO_REQUEST_CUT);
        }
    }

    /**
     * Binds every view, wires the click and text listeners, and applies the saved icon, photo and
     * caption. It reads pref, so it must run after pref is set.
     */
    private void setupview() {
//        得到一个jazzypager
        attachJazzyPager = (JazzyViewPager) findViewById(R.id.edit_attach_pager);
        attachIndicator = (CirclePageIndicator) findViewById(R.id.edit_attach_indicator);
        bh_layout_pic_cut = (RelativeLayout) findViewById(R.id.bh_layout_pic_cut);
        bh_layout_pic = (RelativeLayout) findViewById(R.id.bh_layout_pic);
        bh_main_xml = (LinearLayout) findViewById(R.id.bh_main_xml);
        bh_tab_back = (ImageView) findViewById(R.id.bh_tab_back);
        bh_tab_back.setOnClickListener(this);
        bh_tab_save = (ImageView) findViewById(R.id.bh_tab_save);
        bh_tab_save.setOnClickListener(this);
        bh_pic_user = (ImageView) findViewById(R.id.bh_pic_user);
        bh_pic_icon = (ImageView) findViewById(R.id.bh_pic_icon);
        // Used only until onPostCreate, which sets the icon again with a different default.
        bh_pic_icon.setBackgroundResource(pref.getInt(PREF_PRE + ICON, R.drawable.datou_icon_1));
        bh_pic_icon_cut = (ImageView) findViewById(R.id.bh_pic_icon_cut);
        bh_pic_icon_cut.setBackgroundResource(pref.getInt(PREF_PRE + ICON, R.drawable.datou_icon_1));
        bh_pic_user_cut = (ImageView) findViewById(R.id.bh_pic_user_cut);
        // Only the export copy of the photo is set here; bh_pic_user is first filled in
        // onPostCreate.
        bh_pic_user_cut.setImageURI(Uri.parse(pref.getString(PREF_PRE + PIC, "")));
        bh_pic_user.setOnClickListener(this);
        alphaAnim = AnimationUtils.loadAnimation(this, R.anim.anim_aplh);
        bh_edit_in = AnimationUtils.loadAnimation(this, R.anim.bh_edit_in);
        bh_edit_out = AnimationUtils.loadAnimation(this, R.anim.bh_edit_out);
        imageinfo = new ImageInfo(this, bh_pic_user);
        bh_user_text = (TextView) findViewById(R.id.bh_user_text);
        bh_user_text.setText(pref.getString(PREF_PRE + TXT, "hello"));
        bh_user_text_cut = (TextView) findViewById(R.id.bh_user_text_cut);
        bh_user_text_cut.setText(pref.getString(PREF_PRE + TXT, "hello"));
        bh_user_edit = (EditText) findViewById(R.id.bh_user_edit);
        // Every edit is mirrored into both captions; the text reaches preferences only when the
        // save tab is clicked.
        bh_user_edit.addTextChangedListener(new TextWatcherListener());
    }
    /**
     * 监听
     */
    private class TextWatcherListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Copies the whole current text rather than the changed range, so both captions always
            // equal the field.
            bh_user_text.setText(bh_user_edit.getText());
            bh_user_text_cut.setText(bh_user_edit.getText());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * 底部滑动pager
     */
    private void initJazzyPager(final JazzyViewPager jazzyPager, final CirclePageIndicator indicator, String pagerName) {
        // Builds the bottom pager: the string resource "bg_" + pagerName + "s" holds
        // comma-separated entries, and entry number i, counted from 1, is paired with drawable
        // pagerName + "_" + i. Entries are split into pages of rates cells shown cols wide, 12
        // cells in 4 columns, or 200 in 7 for "emoji". For example 30 entries give pages of 12, 12
        // and 6.
        int posid;
        Resources res = getResources();
        int arrResId = res.getIdentifier("bg_" + pagerName + "s", "string", getPackageName());
        String[] resArr = getResources().getString(arrResId).split(",");
        // The page size then drops to the entry count when there are fewer entries, so 5 entries
        // make one page of 5.
        int rates = 12, cols = 4;
        if (pagerName.equals("emoji")) {
            rates = 200;
            cols = 7;
        }
// 判断图片数量够不够
        rates = rates > resArr.length ? resArr.length : rates;
//        底部图片的id
        int[] idArr = new int[rates];
//        底部图片对应的字符串描述
        String[] descArr = new String[rates];
//        list 集合 每个元素是一个gv
        List<View> listGrid = new ArrayList<View>();

        int i = 0;
        for (String txt : resArr) {
//            i%rates 而不是单纯的i
            posid = i % rates;
            // posid was taken before this increment, so entry 13 (i = 12) lands at position 0 of
            // page two, and the drawable names that follow are 1-based: the first entry uses
            // "bhicon_1".
            i++;
//              底部图片id数组中保存了底部资源图片的id
            idArr[posid] = res.getIdentifier(pagerName + "_" + i, "drawable", getPackageName());
            descArr[posid] = txt;

            // A page closes when its last cell is filled or the entries run out, which yields the
            // short final page.
            if (posid + 1 == rates || i == resArr.length) {
                BaseAdapter adapter;
                // "bhicon" pages get ids only; other pagers also get the description text.
                if (pagerName.equals("bhicon"))
//                   适配的数据是id
                    adapter = new BHIconAdapter(this, idArr);
                else {
//                   这里的数据是带有描述信息的数组
                    adapter = new AttachAdapter(this, idArr, descArr);
                }
                listGrid.add(getPagerGridView(cols, adapter));

                // The next page's arrays are sized to the remaining entries capped at rates: after
                // entry 24 of 30 that is 6. After the last entry len is 0 and the empty arrays are
                // never filled.
                int len = resArr.length - i;
                len = len > rates ? rates : len;
                idArr = new int[len];
                descArr = new String[len];
            }
        }
//          创建pager的适配器
        MyPagerAdapter pagerAdapter = new MyPagerAdapter(listGrid, jazzyPager);

//        设置适配器
        jazzyPager.setAdapter(pagerAdapter);

        // Opens on the first page and binds the indicator to the pager after its adapter is set.
        jazzyPager.setCurrentItem(0);
        indicator.setViewPager(jazzyPager);
    }

    /**
     * Creates one transparent grid page filling the pager, with 30 pixels between rows, whose item
     * clicks all go to onItemClick here.
     */
    private GridView getPagerGridView(int cols, BaseAdapter adapter) {
        GridView gv = new GridView(this);
        gv.setNumColumns(cols);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv.setBackgroundColor(Color.TRANSPARENT);
        gv.setCacheColorHint(Color.TRANSPARENT);
        gv.setVerticalSpacing(30);
//            这里是按照父View的大小的
        gv.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gv.setGravity(Gravity.CENTER);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this);
        return gv;
    }


    /**
     * The clicked cell carries its drawable resource id as the tag icon_tag_txt. The icon is saved
     * at once, unlike the caption, and applied to both the shown and the export frame.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        int bhicon = (Integer) v.getTag(R.id.icon_tag_txt);
        MyApplication.setPreferences(this, PREF_PRE + ICON, bhicon);
        v.startAnimation(alphaAnim);
        bh_pic_icon.setBackgroundResource(bhicon);
        bh_pic_icon_cut.setBackgroundResource(bhicon);
    }

    /**
     * Plays the fade on whichever view was tapped before acting on it.
     */
    @Override
    public void onClick(View v) {
        v.startAnimation(alphaAnim);
        switch (v.getId()) {
//            返回
            case R.id.bh_tab_back:
                finish();
                break;
//            选择头像
            case R.id.bh_pic_user:
                // A new popup is made on each tap, with itemsOnClick handling its buttons.
                menuWindow = new SelectoPicPopupWindow(BigHeardActivity.this, itemsOnClick);
                // 显示窗口
                menuWindow.showAtLocation((View) findViewById(R.id.bh_main_xml), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置

                break;
//            保存图片
            case R.id.bh_tab_save:
                // Photo and icon were saved when chosen; the caption is saved only here, just
                // before the export.
                MyApplication.setPreferences(this, PREF_PRE + TXT, bh_user_text.getText().toString());
                // Only the export area is rendered, not the area shown on screen.
                savepic(bh_layout_pic_cut);
                break;
            default:
                break;
        }
    }

    /**
     * 保存为图片
     */
    private void savepic(View v){
        // Renders v into a bitmap: the drawing cache is enabled, the view is measured with
        // UNSPECIFIED specs so it takes its wanted size, and laid out at the origin with that
        // size. The cache is copied with createBitmap, and any exception while copying or saving
        // shows the failure toast.
        v.setDrawingCacheEnabled(true);
        // 测量View大小
        v.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));

        // 发送位置和尺寸到View及其所有的子View
        v.invalidate();
        // layout must follow measure, since it uses the measured width and height.
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        try {
            Bitmap bitmap =  Bitmap.createBitmap(v.getDrawingCache());
            saveImageToGallery(this, bitmap);
        } catch (Exception e) {
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes bmp as a quality 100 JPEG with a timestamp name to a folder at the external storage
     * root, registers the path with MediaStore, then broadcasts a media scan for the file. Write
     * failures are reported by toast only, so the two later steps still run.
     */
    public void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath(), "再歪一点");
        if (!appDir.exists()) {
            // mkdir creates only this one folder, directly under the storage root.
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        // try-with-resources closes the stream whether or not the compress succeeds.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            Toast.makeText(this, "成功保存到相册", Toast.LENGTH_SHORT).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "未找到路径", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        // 其次把文件插入到系统图库
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file)));
    }

    /**
     * Handles the popup buttons; the popup is closed before either picker starts.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            menuWindow.dismiss();// 关闭popupWindow
            switch (v.getId()) {
                case R.id.btn_take_photo:// 拍照获取
                    // 拍照结果输出到DCIM目录下以当前时间命名的文件
                    tempFile = new File(Environment
                            .getExternalStorageDirectory(), "/DCIM/"
                            + System.currentTimeMillis() + ".jpg");
                    Intent intentFromCapture = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(tempFile));
                    // tempFile is already set, and the PHOTO_REQUEST_TAKEPHOTO branch reads the
                    // photo back from it.
                    startActivityForResult(intentFromCapture,
                            PHOTO_REQUEST_TAKEPHOTO);
                    break;
                case R.id.btn_pick_photo:// 从相册中选择
                    // The pick is limited to external images; the chosen URI comes back in the
                    // result data.
                    Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
                    intentFromGallery.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*"); // 设置文件类型
                    startActivityForResult(intentFromGallery,
                            PHOTO_REQUEST_GALLERY);
                    break;
                default:
                    break;
            }
        }
    };
}

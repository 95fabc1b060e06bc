/*
 * Runs the flow for picking a picture, cropping it and showing it in an ImageView. takePhoto
 * reserves a timestamped JPEG path in the avatar folder and opens the in-app picker. The host
 * activity must forward its results to onImgResult, which offers a choice of cropper and, once the
 * crop returns, loads the cropped file into the view. The reserved path lives in fields and also
 * in preferences, so a rebuilt instance can recover it when a result arrives. The context must be
 * an Activity, because results are requested through it.
 */
package com.mivaza.wai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.mivaza.wai.view.WxChooseDialog;

import java.io.File;

/**
 * 微信头像选择
 */
public class ImageInfo {
    // 拍照
    public static final int REQ_IMG_CAPTURE = 101;
    // 裁剪
    public static final int REQ_IMG_CROP = 102;
    // 选择本地图片
    public static final int REQ_IMG_PICK = 103;

    // img的路径字符串
    public static final String IMG_PATH = "img_path";
    // 处理后图片的路径
    public static final String RES_KEY_PATH = "res_path";
    // 处理后图片的uri
    public static final String RES_KEY_URI = "res_uri";

    // 默认头像尺寸
    public static final int defAvatarSize = 100;

    private Context context;
    private Activity activity;
    private ImageView imageView;

    // 图片本地url
    private Uri imgUri;
    // 图片path
    private String imgPath;
    // 输出图片大小
    private int outputX;
    private int outputY;
    // 剪切宽高比
    private int aspectX;
    private int aspectY;

    /**
     * Defaults to a 100 by 100 output at a 1:1 crop ratio.
     */
    public ImageInfo(Context context, ImageView imageView) {
        this(context, imageView, defAvatarSize, defAvatarSize, 1, 1);
    }

    public ImageInfo(Context context, ImageView imageView, int outputX, int outputY, int aspectX, int aspectY) {
        this.context = context;
        // A context that is not an Activity throws ClassCastException here.
        this.activity = (Activity)context;
        this.imageView = imageView;
        // 宽
        this.outputX = outputX;
        // 高
        this.outputY = outputY;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }

    /**
     * 虽为照相，但是实现的是选择及初加工照片
     */
    public void getPhoto() {
        // takePhoto ignores its flag, so this opens the same picker.
        takePhoto(0);
    }

    public void takePhoto(int flag) {
        String path = FileInfo.getFileDir("avatar");
        if (path == null) {
            Toast.makeText(context, "未检测到内存卡", Toast.LENGTH_SHORT).show();
        } else {
            // Naming the file by the current time in milliseconds gives each call a new target
            // file.
            File file = new File(path, System.currentTimeMillis() + ".jpg");
            imgPath = file.getPath();
            imgUri = Uri.fromFile(file);
            // 界面被系统重建后，结果到达时从这里取回路径
            MyApplication.setPreferences(context, IMG_PATH, imgPath);

            // 图片选择界面为自己实现
            Intent intentChoice = new Intent(context, WxImagesActivity.class);
            // The picker receives the target Uri as its output extra, and its result comes back
            // under REQ_IMG_PICK.
            intentChoice.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            activity.startActivityForResult(intentChoice, REQ_IMG_PICK);
        }
    }

    /**
     * 观察活动结果
     * @param requestCode
     */
    public void onImgResult(int requestCode, final Intent data) {
        // Only for the three codes 101 to 103, and only when the fields are empty, the path and
        // Uri are restored from preferences; a missing preference yields an empty path.
        if (imgPath == null && requestCode >= REQ_IMG_CAPTURE && requestCode <= REQ_IMG_PICK) {
            imgPath = MyApplication.getPreferences(context).getString(IMG_PATH, "");
            imgUri = Uri.fromFile(new File(imgPath));
        }
        switch (requestCode) {
            case REQ_IMG_PICK: // 调用相册
            case REQ_IMG_CAPTURE: // 调用相机
                // Pick and capture results lead to the same cropper choice: index 0 starts the
                // system crop action, any other index the in-app clip screen.
                String[] dialogList = {"系统截图", "APP截图(部分机型不兼容)"};
                new WxChooseDialog(context, dialogList, new WxChooseDialog.OnCallback() {
                    public void onItemClick(int index, String txt) {
                        Uri uri = imgUri;
                        // When the result carries a processed path, that file is cropped instead
                        // of imgUri; data must not be null for these codes.
                        if (data.hasExtra(RES_KEY_PATH)) {
                            String path = FileInfo.FILE_SCHEMA + data.getStringExtra(RES_KEY_PATH);
                            uri = Uri.parse(path);
                        }
                        doCropImage(uri, index);
                    }
                });
                break;
            case REQ_IMG_CROP: // 处理结果
                setImageBitmap();
                break;
            default:
                break;
        }
    }
    
    public Uri getImgUri() {
        return imgUri;
    }

    /**
     * 调用相机裁剪
     */
    private void doCropImage(Uri uri, int type) {
        Intent intent;
        if (type == 0) {
            intent = new Intent("com.android.camera.action.CROP");
        } else {
            intent = new Intent(context, ClipImageActivity.class);
            intent.putExtra(IMG_PATH, imgPath);
        }
        // Both croppers get the same extras: ratio, output size, scaling, and imgUri as output, so
        // the crop writes into the reserved file that setImageBitmap later reads.
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        // aspectX , aspectY :宽高的比例
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        // outputX,outputY : 裁剪图片宽高
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        // With return-data false the cropper is asked to write its result to the output Uri
        // instead of putting it in the Intent.
        intent.putExtra("return-data", false);

        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        activity.startActivityForResult(intent, REQ_IMG_CROP);
    }

    /**
     * 设置图片
     */
    private void setImageBitmap() {
        if (TextUtils.isEmpty(FileInfo.FILE_SCHEMA + imgPath)) {
            imageView.setImageResource(R.drawable.avatar_default_68h);
        } else {
            // Glide decodes the file downscaled to 80 by 80; a load failure shows the default
            // avatar instead.
            Glide.with(imageView.getContext()).load(FileInfo.FILE_SCHEMA + imgPath).
                    asBitmap().override(80, 80).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    imageView.setImageBitmap(resource);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    imageView.setImageResource(R.drawable.avatar_default_68h);
                }
            });
        }

        // tag只取文件名称.jpg
        int index = imgUri.toString().lastIndexOf("/") + 1;
        // The tag is everything after the last slash, e.g. ".../avatar/123.jpg" gives "123.jpg";
        // imgUri must already be set by takePhoto or by the restore in onImgResult.
        imageView.setTag(imgUri.toString().substring(index));
    }

}

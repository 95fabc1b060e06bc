/*
 * Holds a user row mapped by UserDB to the user table, with helpers to show the avatar and check
 * the name.
 */
package com.mivaza.wai.bean;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.mivaza.wai.R;

public class User {
    public int id = 0;
    /**
     * UserDB treats flag 0 as the local user and leaves users with flag -1 out of the friends
     * list.
     */
    public int flag = 1;
    public String picPath;
    public String uname;
    public String wxAccount;

    public User() {
    }

    public User(String uname, String wxAccount) {
        this.uname = uname;
        this.wxAccount = wxAccount;
    }

    /**
     * A null or empty picPath shows the default avatar at once. Otherwise Glide decodes the image
     * as an 80 by 80 bitmap and sets it when ready, or falls back to the default avatar if loading
     * fails.
     */
    public void setImageSrc(final ImageView imageView) {
        if (TextUtils.isEmpty(picPath)) {
            imageView.setImageResource(R.drawable.avatar_default_68h);
        } else {
            Glide.with(imageView.getContext()).load(picPath)
                    .asBitmap().override(80, 80).into(new SimpleTarget<Bitmap>() {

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
    }

    /**
     * Returns the message to show when the name is null or empty. A null result means the user
     * passes the check.
     */
    public String getWarning() {
        if (TextUtils.isEmpty(uname)) {
            return "请输入昵称";
        }
        return null;
    }

}

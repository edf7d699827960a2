package com.talletia.floatassist;

import android.graphics.drawable.Drawable;

/**
 * One entry of the controller panel or of its edit grids: an app or shortcut of a user, with its
 * title and, once loaded, its icon.
 */
public class ControllerData {
    private String mPkgName;
    private int mUserId;
    private String mTitle;
    private Drawable mImage;

    public String getPkgName() {
        return mPkgName;
    }

    public void setPkgName(String pkgName) {
        mPkgName = pkgName;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public Drawable getImage() {
        return mImage;
    }

    public void setImage(Drawable image) {
        mImage = image;
    }
}

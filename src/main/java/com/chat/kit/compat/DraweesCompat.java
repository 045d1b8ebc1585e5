/*
 * Helpers for Fresco SimpleDraweeView images: one clears the shown drawable, and one shows a
 * resource image through a URI that UriCompat builds.
 */
package com.chat.kit.compat;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cytetor.core.util.UriCompat;

public class DraweesCompat {

    public static void resetImageView(SimpleDraweeView _view){
        _view.setImageDrawable(null);
    }

    /**
     * 加载资源图标
     * @param _view
     * @param _res
     */
    public static void loadResDrawees(SimpleDraweeView _view, int _res){
        // The resource id is turned into a URI because the view loads its image by URI.
        Uri _newUri = UriCompat.buildTeacherAvatarDefault(_view.getContext(),_res);
        _view.setImageURI(_newUri);
    }

    public static void loadIContactDrawees(SimpleDraweeView mSimpleDraweeView,String account) {
    }

    public static void loadBuddyAvatar(SimpleDraweeView _view,String _url){
    }

}

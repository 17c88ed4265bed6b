package common.app.downloader.ui.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.kstake.downloader.R;

import com.obleria.downloader.bean.DownloadRecord;
import media.core.util.DownloadParams;

import java.io.File;

/**
 * Picks the pictures shown for a saved post.
 */
public class PostImages {

    /**
     * The preview of a post: its first saved file when that file is on disk (an image, or a
     * video whose frame Glide extracts), else its cover address, else its first media address.
     * Web pages and texts (type 3, 4) show their cover only.
     */
    public static String getImageUrl(DownloadRecord bean) {
        if (bean == null) {
            return "";
        }
        String first = "";
        if (!TextUtils.isEmpty(bean.getResource())) {
            // The resource may hold several paths joined by "BreakChar", and only the first is
            // used.
            first = bean.getResource().split("BreakChar")[0];
        }
        if (bean.getType() == DownloadParams.TYPE_IMAGE || bean.getType() == DownloadParams.TYPE_VIDEO) {
            // A saved file that has since been deleted falls back to the cover.
            if (!TextUtils.isEmpty(first) && new File(first).isFile()) {
                return first;
            }
        }
        if (!TextUtils.isEmpty(bean.getCover())) {
            return bean.getCover();
        }
        if (bean.getType() == DownloadParams.TYPE_IMAGE || bean.getType() == DownloadParams.TYPE_VIDEO) {
            // This may be a path that is no longer on disk; Glide then shows the error image.
            return first;
        }
        return "";
    }

    /**
     * Loads an avatar: an address, or a mipmap id held as text (the demo accounts).
     */
    public static void loadAvatar(ImageView view, String avatar) {
        if (TextUtils.isEmpty(avatar)) {
            Glide.with(view).clear(view);
            view.setImageResource(R.mipmap.ic_logo_gray);
        } else if (TextUtils.isDigitsOnly(avatar)) {
            Glide.with(view).clear(view);
            view.setImageResource(Integer.parseInt(avatar));
        } else {
            Glide.with(view).load(avatar).placeholder(R.mipmap.ic_logo_gray)
                    .error(R.mipmap.ic_logo_gray).into(view);
        }
    }
}

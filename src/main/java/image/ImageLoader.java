package image;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lordavia.commonapi.entiy.User2;

import java.io.File;

/**
 * Loads pictures with Glide.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /**
     * The user's avatar, round: the local copy (head_portrait) when there is one, else the server's
     * image URL (e_image). With neither, the view keeps what it shows.
     */
    public static void loadAvatar(User2 user, Context context, ImageView view) {
        Object source = null;
        if (!TextUtils.isEmpty(user.getHead_portrait()) && new File(user.getHead_portrait()).isFile()) {
            source = new File(user.getHead_portrait());
        } else if (!TextUtils.isEmpty(user.getE_image())) {
            source = user.getE_image();
        }
        if (source != null) {
            Glide.with(context).load(source).apply(RequestOptions.circleCropTransform()).into(view);
        }
    }
}

/*
 * Contract for a paged list of favorite wallpapers: the presenter exposes its image request and
 * loads numbered pages, and the view shows, clears and reports on its images and shows errors.
 */
package code.ui.main_section_wallpaper.favorite;

import android.support.v4.app.Fragment;

import code.data.RequestImages;
import code.data.adapters.wallpaper.ItemPictureInfo;
import code.ui.base.BaseContract;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

public final class WallpaperFavoriteItemContract {


    public interface View extends BaseContract.View {
        Fragment getFragment();
        void showImages(ArrayList<ItemPictureInfo> images, int id);
        void clear();
        long getItemId();
        boolean isEmpty();
        /**
         * The error takes a Kotlin Unit callback together with the message and returns a boolean.
         */
        boolean showError(String message, Function0<kotlin.Unit> f);
    }

    public interface Presenter extends BaseContract.Presenter<View> {

        RequestImages getRequestImages();
        void loadPage(int number);
    }
}

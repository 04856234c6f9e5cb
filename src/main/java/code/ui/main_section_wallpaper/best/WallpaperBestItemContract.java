/*
 * Contract for a paged list of best wallpapers: the presenter refreshes, loads numbered pages and
 * exposes its image request, and the view shows images, hides progress and asks the user to
 * confirm.
 */
package code.ui.main_section_wallpaper.best;

import android.support.v4.app.Fragment;

import code.data.RequestImages;
import code.data.adapters.wallpaper.ItemPictureInfo;
import code.ui.base.BaseContract;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

public final class WallpaperBestItemContract {

    public interface View extends BaseContract.View {
        Fragment getFragment();
        void showImages(ArrayList<ItemPictureInfo> images, int id);
        void hideProgress();
        /**
         * f is a no-argument Kotlin function returning Unit, which Java code runs with f.invoke().
         */
        void showConfirmation(String message, Function0<kotlin.Unit> f);
        long getItemId();
        boolean isEmpty();
    }

    public interface Presenter extends BaseContract.Presenter<View> {
        void refresh();
        void loadPage(int number);
        RequestImages getRequestImages();
    }
}

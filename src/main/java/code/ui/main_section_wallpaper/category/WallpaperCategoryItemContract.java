/*
 * Contract for a wallpaper category list: the presenter is attached to a fragment activity, and
 * the view shows category items, shows a message given as an int and asks for confirmation.
 */
package code.ui.main_section_wallpaper.category;

import android.support.v4.app.FragmentActivity;

import code.data.adapters.wallpaper.ItemPictureInfo;
import code.ui.base.BaseContract;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class WallpaperCategoryItemContract {

    public interface View extends BaseContract.View {
        FragmentActivity getActivity();
        void showCategories(List<ItemPictureInfo> list);
        void showMessage(int message);
        /**
         * This confirmation returns a boolean, while the best-wallpapers view returns nothing.
         */
        boolean showConfirmation(String message, Function0<kotlin.Unit> f);
    }

    public interface Presenter extends BaseContract.Presenter<View> {
        void attach(FragmentActivity context);
    }
}

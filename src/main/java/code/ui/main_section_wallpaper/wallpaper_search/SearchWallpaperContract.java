/*
 * Declares the search-wallpaper contract: the view shows a wallpaper list or an error, gives its
 * host activity and accepts a callback, and the presenter adds nothing to the base one.
 */
package code.ui.main_section_wallpaper.wallpaper_search;

import android.support.v4.app.FragmentActivity;

import code.data.adapters.wallpaper.ItemPictureInfo;
import code.ui.base.BaseContract;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SearchWallpaperContract {
    
    public interface View extends BaseContract.View {
        void showWallpapers(ArrayList<ItemPictureInfo> list, int size);

        void showError2();

        FragmentActivity getHostActivity();

        /**
         * A Java lambda passed here must end with return Unit.INSTANCE to satisfy Function0<Unit>.
         */
        void showCallback(Function0<Unit> function0);
    }

    public interface Presenter extends BaseContract.Presenter<View> {
    }
}

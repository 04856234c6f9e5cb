/*
 * Defines the wallpaper section view, which exposes a tutorial view owner and its hosting
 * activity, and a presenter that handles search, the two tutorials, page selection and back
 * presses.
 */
package code.ui.main_section_wallpaper._self;

import android.support.v4.app.FragmentActivity;

import code.ui.base.BaseContract;
import code.ui.tutorial.wallpaperMain.TutorialWallpaperMainContract;

public final class SectionWallpaperContract {

    public interface View extends BaseContract.View {
        TutorialWallpaperMainContract.ViewOwner getViewOwner();
        FragmentActivity getFragmentActivity();
    }

    public interface Presenter extends BaseContract.Presenter<View> {
        void openSearch();
        void showTutorial();
        void showMyTabTutorial();
        void selectPage(int page);
        void onBackPressed();
    }
}

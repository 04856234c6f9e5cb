/*
 * Defines the main wallpaper tutorial as four steps, one per tab, each taking an owner that
 * supplies the home, category, search and my tabs and the content view.
 */
package code.ui.tutorial.wallpaperMain;

import android.support.design.widget.TabLayout;
import android.view.View;

import code.ui.tutorial.TutorialViewsOwner;

import kotlin.Pair;

public final class TutorialWallpaperMainContract {

    public interface ViewOwner extends TutorialViewsOwner {
        /**
         * Each pair holds the tab first and its view second, read with kotlin.Pair's getFirst()
         * and getSecond().
         */
        Pair<TabLayout.Tab, View> getHomeTabPair();

        Pair<TabLayout.Tab, View> getCategoryTabPair();

        Pair<TabLayout.Tab, View> getSearchTabPair();

        Pair<TabLayout.Tab, View> getMyTabPair();

        View getContentView();
    }

    /**
     * The interface does not fix the order in which the four steps are called.
     */
    public interface TutorialImpl {
        void showHomeStep(ViewOwner viewOwner);

        void showCategoryStep(ViewOwner viewOwner);

        void showSearchStep(ViewOwner viewOwner);

        void showMyStep(ViewOwner viewOwner);
    }

}

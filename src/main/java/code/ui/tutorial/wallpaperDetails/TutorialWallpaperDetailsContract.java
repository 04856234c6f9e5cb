/*
 * Defines the wallpaper-details tutorial: an owner supplies the preview and the set, favorite,
 * download and share button views plus the base hooks, and the tutorial shows itself from that
 * owner.
 */
package code.ui.tutorial.wallpaperDetails;

import android.view.View;

import code.ui.tutorial.TutorialViewsOwner;

public final class TutorialWallpaperDetailsContract {

    public interface ViewOwner extends TutorialViewsOwner {
        View getWallpaperPreviewView();

        View getSetButtonView();

        View getFavoriteButtonView();

        View getDownloadButtonView();

        View getShareButtonView();
    }

    public interface TutorialImpl {
        void showTutorial(ViewOwner viewOwner);
    }
}

/*
 * Defines the wallpaper-install tutorial that the image-installer presenter holds: an owner
 * supplies preview, install, cancel and info views plus the base hooks.
 */
package code.ui.tutorial.wallpaperInstall;

import android.view.View;

import code.ui.tutorial.TutorialViewsOwner;

public final class TutorialWallpaperInstallContract {

    public interface ViewOwner extends TutorialViewsOwner {
        View getPreviewView();

        View getInstallButtonView();

        View getCancelButtonView();

        View getInfoView();
    }

    public interface TutorialImpl {
        void showTutorial(ViewOwner viewOwner);
    }
}

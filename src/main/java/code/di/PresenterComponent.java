/*
 * Declares forty void overloads, all named inject, each taking one receiver, activity, fragment or
 * dialog object of a distinct type, grouped by app section. Callers pass in an object they have
 * already built and get nothing back, so any effect of an implementation lands on that object.
 * Which overload runs is fixed at compile time from the argument's declared type, not its runtime
 * class.
 */
package code.di;

import code.jobs.receivers.AccelerationRamNotificationReceiver;
import code.jobs.receivers.AutoDismissNotificationReceiver;
import code.jobs.receivers.BaseReceiver;
import code.jobs.receivers.DeleteApkFileNotificationReceiver;
import code.jobs.receivers.NotificationDismissNotificationReceiver;
import code.jobs.receivers.RetentionNotificationReceiver;
import code.ui.container_activity.ContainerActivity;
import code.ui.main.MainActivity;
import code.ui.main_section_cleaner._self.SectionCleanerFragment;
import code.ui.main_section_cleaner.acceleration.CleanerAccelerationFragment;
import code.ui.main_section_cleaner.acceleration_detail.AccelerationDetailActivity;
import code.ui.main_section_cleaner.cooler.CleanerCoolerFragment;
import code.ui.main_section_cleaner.cooler_detail.CoolerDetailActivity;
import code.ui.main_section_cleaner.memory.CleanerMemoryFragment;
import code.ui.main_section_cleaner.memory_detail.CleanerMemoryDetailActivity;
import code.ui.main_section_manager._self.SectionManagerFragment;
import code.ui.main_section_manager.filesTransferOnPC.FilesPCActivity;
import code.ui.main_section_manager.item.MultimediaFragment;
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity;
import code.ui.main_section_manager.workWithFile.copy.CopyDialogFragment;
import code.ui.main_section_manager.workWithFile.copy_from.CopyFromDialogFragment;
import code.ui.main_section_manager.workWithFile.delete.DeleteDialogFragment;
import code.ui.main_section_manager.workWithFile.details.DetailsFragment;
import code.ui.main_section_manager.workWithFile.move.MoveDialogFragment;
import code.ui.main_section_manager.workWithFile.rename.RenameDialogFragment;
import code.ui.main_section_setting._self.SectionSettingFragment;
import code.ui.main_section_setting.general.GeneralFragment;
import code.ui.main_section_setting.notifications.NotificationsFragment;
import code.ui.main_section_wallpaper._self.SectionWallpaperFragment;
import code.ui.main_section_wallpaper.best.WallpaperBestItemFragment;
import code.ui.main_section_wallpaper.category.WallpaperCategoryItemFragment;
import code.ui.main_section_wallpaper.category_detail.DetailCategoryActivity;
import code.ui.main_section_wallpaper.favorite.WallpaperFavoriteItemFragment;
import code.ui.main_section_wallpaper.history.WallpaperHistoryItemFragment;
import code.ui.main_section_wallpaper.new_wallpapers.WallpaperNewItemFragment;
import code.ui.main_section_wallpaper.random.WallpaperRandomItemFragment;
import code.ui.main_section_wallpaper.wallpaper_detail.DetailImageActivity;
import code.ui.main_section_wallpaper.wallpaper_installer.ImageInstallerActivity;
import code.ui.main_section_wallpaper.wallpaper_search.SearchWallpaperActivity;
import code.ui.splash.SplashActivity;

/**
 * A new screen or receiver type needs its own overload here. Without one, a call with that type
 * compiles against whichever declared overload accepts a supertype, or fails to compile if none
 * does.
 */
public interface PresenterComponent {
    //Receivers
    void inject(AccelerationRamNotificationReceiver target);
    void inject(AutoDismissNotificationReceiver target);
    /**
     * An object held in a variable typed BaseReceiver reaches this overload even when its runtime
     * class has its own overload in this interface, because Java picks among overloads by declared
     * type. Passing the object through its concrete type selects the specific overload.
     */
    void inject(BaseReceiver target);
    void inject(DeleteApkFileNotificationReceiver target);
    void inject(NotificationDismissNotificationReceiver target);
    void inject(RetentionNotificationReceiver target);

    //Activities
    void inject(ContainerActivity target);
    /**
     * Each activity type gets its own overload, so one call covers exactly the declared type of
     * its argument and nothing about its subclasses or siblings.
     */
    void inject(MainActivity target);

    //Cleaner section
    void inject(SectionCleanerFragment target);
    void inject(CleanerAccelerationFragment target);
    void inject(AccelerationDetailActivity target);
    void inject(CleanerCoolerFragment target);
    void inject(CoolerDetailActivity target);
    void inject(CleanerMemoryFragment target);
    void inject(CleanerMemoryDetailActivity target);

    //File Manager section
    void inject(SectionManagerFragment target);
    void inject(FilesPCActivity target);
    void inject(MultimediaFragment target);
    void inject(FileWorkActivity target);
    /**
     * The file-operation dialogs each have a separate overload. None is reachable through a common
     * parent type, because no overload for such a parent is declared.
     */
    void inject(CopyDialogFragment target);
    void inject(CopyFromDialogFragment target);
    void inject(DeleteDialogFragment target);
    void inject(DetailsFragment target);
    void inject(MoveDialogFragment target);
    void inject(RenameDialogFragment target);

    //Setting Section
    void inject(SectionSettingFragment target);
    void inject(GeneralFragment target);
    void inject(NotificationsFragment target);

    //Wallpaper section
    void inject(SectionWallpaperFragment target);
    void inject(WallpaperBestItemFragment target);
    void inject(WallpaperCategoryItemFragment target);
    /**
     * The group mixes fragment and activity types. Overload choice depends only on the argument
     * type, so the order of the declarations within a group has no effect on which method a call
     * binds to.
     */
    void inject(DetailCategoryActivity target);
    void inject(WallpaperFavoriteItemFragment target);
    void inject(WallpaperHistoryItemFragment target);
    void inject(WallpaperNewItemFragment target);
    void inject(WallpaperRandomItemFragment target);
    void inject(DetailImageActivity target);
    void inject(ImageInstallerActivity target);
    void inject(SearchWallpaperActivity target);

    //Splash Section
    void inject(SplashActivity target);
}

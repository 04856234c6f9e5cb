/*
 * Dagger module that maps each screen, dialog and tutorial contract interface to its concrete
 * class, so views depend on types such as SectionCleanerContract.Presenter rather than on
 * implementations. It is created for a host through one of three constructors, each passing the
 * activity, fragment or receiver to BasePresenterModule. Every binding returns the impl argument
 * as it is, so Dagger must be able to construct that impl itself. Any scope comes from the impl
 * class, not from this module.
 */
package code.di

import android.support.v7.app.AppCompatActivity

import code.di.base.BasePresenterModule
import code.jobs.receivers.BaseReceiver
import code.ui.base.PresenterActivity
import code.ui.base.PresenterFragment
import code.ui.main.MainContract
import code.ui.main.MainPresenter
import code.ui.main_section_cleaner._self.SectionCleanerContract
import code.ui.main_section_cleaner._self.SectionCleanerPresenter
import code.ui.main_section_cleaner.acceleration.CleanerAccelerationContract
import code.ui.main_section_cleaner.acceleration.CleanerAccelerationPresenter
import code.ui.main_section_cleaner.cooler.CleanerCoolerContract
import code.ui.main_section_cleaner.cooler.CleanerCoolerPresenter
import code.ui.main_section_cleaner.memory.CleanerMemoryContract
import code.ui.main_section_cleaner.memory.CleanerMemoryPresenter
import code.ui.main_section_manager._self.SectionManagerContract
import code.ui.main_section_manager._self.SectionManagerPresenter
import code.ui.main_section_manager.filesTransferOnPC.FilesPCContract
import code.ui.main_section_manager.filesTransferOnPC.FilesPCPresenter
import code.ui.main_section_manager.item.MultimediaContract
import code.ui.main_section_manager.item.MultimediaPresenter
import code.ui.main_section_manager.workWithFile._self.FileWorkContract
import code.ui.main_section_manager.workWithFile._self.FileWorkPresenter
import code.ui.main_section_manager.workWithFile.copy.CopyDialogContract
import code.ui.main_section_manager.workWithFile.copy.CopyDialogPresenter
import code.ui.main_section_manager.workWithFile.copy_from.CopyFromDialogContract
import code.ui.main_section_manager.workWithFile.copy_from.CopyFromDialogPresenter
import code.ui.main_section_manager.workWithFile.delete.DeleteDialogContract
import code.ui.main_section_manager.workWithFile.delete.DeleteDialogPresenter
import code.ui.main_section_manager.workWithFile.details.DetailsContract
import code.ui.main_section_manager.workWithFile.details.DetailsPresenter
import code.ui.main_section_manager.workWithFile.move.MoveDialogContract
import code.ui.main_section_manager.workWithFile.move.MoveDialogPresenter
import code.ui.main_section_manager.workWithFile.rename.RenameDialogContract
import code.ui.main_section_manager.workWithFile.rename.RenameDialogPresenter
import code.ui.main_section_setting._self.SectionSettingContract
import code.ui.main_section_setting._self.SectionSettingPresenter
import code.ui.main_section_setting.general.GeneralContract
import code.ui.main_section_setting.general.GeneralPresenter
import code.ui.main_section_setting.notifications.NotificationsContract
import code.ui.main_section_setting.notifications.NotificationsPresenter
import code.ui.main_section_wallpaper._self.SectionWallpaperContract
import code.ui.main_section_wallpaper._self.SectionWallpaperPresenter
import code.ui.main_section_wallpaper.best.WallpaperBestItemContract
import code.ui.main_section_wallpaper.best.WallpaperBestItemPresenter
import code.ui.main_section_wallpaper.category.WallpaperCategoryItemContract
import code.ui.main_section_wallpaper.category.WallpaperCategoryItemPresenter
import code.ui.main_section_wallpaper.favorite.WallpaperFavoriteItemContract
import code.ui.main_section_wallpaper.favorite.WallpaperFavoriteItemPresenter
import code.ui.main_section_wallpaper.history.WallpaperHistoryItemContract
import code.ui.main_section_wallpaper.history.WallpaperHistoryItemPresenter
import code.ui.main_section_wallpaper.new_wallpapers.WallpaperNewItemContract
import code.ui.main_section_wallpaper.new_wallpapers.WallpaperNewItemPresenter
import code.ui.main_section_wallpaper.random.WallpaperRandomItemContract
import code.ui.main_section_wallpaper.random.WallpaperRandomItemPresenter
import code.ui.main_section_wallpaper.stream.WallpaperStreamItemContract
import code.ui.main_section_wallpaper.stream.WallpaperStreamItemPresenter
import code.ui.splash.SplashContract
import code.ui.splash.SplashPresenter
import code.ui.tutorial.cleaner.CleanerTutorialImpl
import code.ui.tutorial.cleaner.TutorialCleanerContract
import code.ui.tutorial.drawerMenu.DrawerMenuTutorialImpl
import code.ui.tutorial.drawerMenu.TutorialDrawerMenuContract
import code.ui.tutorial.wallpaperDetails.TutorialWallpaperDetailsContract
import code.ui.tutorial.wallpaperDetails.WallpaperDetailsTutorialImpl
import code.ui.tutorial.wallpaperInstall.TutorialWallpaperInstallContract
import code.ui.tutorial.wallpaperInstall.WallpaperInstallTutorialImpl
import code.ui.tutorial.wallpaperMain.TutorialWallpaperMainContract
import code.ui.tutorial.wallpaperMain.WallpaperMainTutorialImpl

import com.google.firebase.iid.FirebaseInstanceIdService

import dagger.Module
import dagger.Provides

@Module
@Suppress("unused")
class PresenterModule : BasePresenterModule<PresenterActivity,
        PresenterFragment,
        FirebaseInstanceIdService,
        BaseReceiver> {

    /**
     * For an activity-hosted graph the activity goes to the base module; the same presenter
     * bindings below apply whichever constructor is used.
     */
    constructor(activity: PresenterActivity) : super(activity)

    /**
     * Fragment hosts use this overload, so one module class serves both activity and fragment
     * components.
     */
    constructor(fragment: PresenterFragment) : super(fragment)

    /**
     * A receiver host gets the same bindings, so presenters injected there resolve to the same
     * impl classes.
     */
    constructor(receiver: BaseReceiver) : super(receiver)

    /**
     * Splash screen presenter; like every binding here, it hands back the injected impl unchanged,
     * with no wrapping.
     */
    @Provides
    fun provideSplashPresenter(impl: SplashPresenter): SplashContract.Presenter = impl

    /**
     * To change the main screen's presenter class, edit only this method's parameter type; views
     * keep injecting MainContract.Presenter.
     */
    @Provides
    fun provideMainPresenter(impl: MainPresenter): MainContract.Presenter = impl

    /**
     * File work screen; its rename, delete, move, copy, copy-from and details dialogs get their
     * own bindings further down.
     */
    @Provides
    fun provideFileWorkPresenter(impl: FileWorkPresenter): FileWorkContract.Presenter = impl

    /**
     * Presenter for the files-transfer-on-PC screen in the manager section.
     */
    @Provides
    fun provideFilesPCPresenter(impl: FilesPCPresenter): FilesPCContract.Presenter = impl

    /**
     * The four section presenters (cleaner, wallpaper, setting, manager) follow; each has its own
     * binding, so one section can be changed without touching the others.
     */
    @Provides
    fun provideSectionCleanerPresenter(impl: SectionCleanerPresenter): SectionCleanerContract.Presenter = impl

    /**
     * Wallpaper section host; the individual wallpaper tabs are bound later to their own
     * contracts.
     */
    @Provides
    fun provideSectionWallpaperPresenter(impl: SectionWallpaperPresenter): SectionWallpaperContract.Presenter = impl

    /**
     * Settings section host; its general and notifications screens are bound separately below.
     */
    @Provides
    fun provideSectionSettingPresenter(impl: SectionSettingPresenter): SectionSettingContract.Presenter = impl

    /**
     * Manager section host; the multimedia item and file screens have their own bindings.
     */
    @Provides
    fun provideSectionManagerPresenter(impl: SectionManagerPresenter): SectionManagerContract.Presenter = impl

    /**
     * Cleaner tools: acceleration, memory and cooler each have a contract in their own package
     * under main_section_cleaner.
     */
    @Provides
    fun provideCleanerAccelerationPresenter(impl: CleanerAccelerationPresenter): CleanerAccelerationContract.Presenter = impl

    /**
     * Memory tool of the cleaner section.
     */
    @Provides
    fun provideCleanerMemoryPresenter(impl: CleanerMemoryPresenter): CleanerMemoryContract.Presenter = impl

    /**
     * Cooler tool of the cleaner section.
     */
    @Provides
    fun provideCleanerCoolerPresenter(impl: CleanerCoolerPresenter): CleanerCoolerContract.Presenter = impl

    /**
     * Multimedia item presenter from the manager section's item package.
     */
    @Provides
    fun provideMultimediaPresenter(impl: MultimediaPresenter): MultimediaContract.Presenter = impl

    /**
     * File operation dialogs start here: a dialog that injects RenameDialogContract.Presenter
     * receives a RenameDialogPresenter built by Dagger.
     */
    @Provides
    fun provideRenameDialogPresenter(impl: RenameDialogPresenter): RenameDialogContract.Presenter = impl

    /**
     * Delete confirmation dialog for the file work screen.
     */
    @Provides
    fun provideDeleteDialogPresenter(impl: DeleteDialogPresenter): DeleteDialogContract.Presenter = impl

    /**
     * Move dialog; kept apart from the copy dialogs so each can hold its own flow.
     */
    @Provides
    fun provideMoveDialogPresenter(impl: MoveDialogPresenter): MoveDialogContract.Presenter = impl

    /**
     * Copy dialog; the copy-from variant is bound further down under its own contract.
     */
    @Provides
    fun provideCopyDialogPresenter(impl: CopyDialogPresenter): CopyDialogContract.Presenter = impl

    /**
     * Details view for a selected file.
     */
    @Provides
    fun provideDetailsPresenter(impl: DetailsPresenter): DetailsContract.Presenter = impl

    /**
     * General settings screen inside the settings section.
     */
    @Provides
    fun provideGeneralPresenter(impl: GeneralPresenter): GeneralContract.Presenter = impl

    /**
     * Notification settings screen inside the settings section.
     */
    @Provides
    fun provideNotificationsPresenter(impl: NotificationsPresenter): NotificationsContract.Presenter = impl

    /**
     * Copy-from dialog, bound under a contract separate from CopyDialogContract, so the two never
     * share a presenter instance through this module.
     */
    @Provides
    fun provideCopyFromDialogPresenter(impl: CopyFromDialogPresenter): CopyFromDialogContract.Presenter = impl

    /**
     * Wallpaper tab presenters follow, one per tab, each bound to the contract in its own package.
     */
    @Provides
    fun provideWallpaperCategoryItemPresenter(impl: WallpaperCategoryItemPresenter): WallpaperCategoryItemContract.Presenter = impl

    /**
     * History tab; its data comes through whatever the presenter injects.
     */
    @Provides
    fun provideWallpaperHistoryItemPresenter(impl: WallpaperHistoryItemPresenter): WallpaperHistoryItemContract.Presenter = impl

    /**
     * Best wallpapers tab.
     */
    @Provides
    fun provideWallpaperBestItemPresenter(impl: WallpaperBestItemPresenter): WallpaperBestItemContract.Presenter = impl

    /**
     * New wallpapers tab.
     */
    @Provides
    fun provideWallpaperNewItemPresenter(impl: WallpaperNewItemPresenter): WallpaperNewItemContract.Presenter = impl

    /**
     * Random wallpapers tab.
     */
    @Provides
    fun provideWallpaperRandomItemPresenter(impl: WallpaperRandomItemPresenter): WallpaperRandomItemContract.Presenter = impl

    /**
     * Favorite wallpapers tab.
     */
    @Provides
    fun provideWallpaperFavoriteItemPresenter(impl: WallpaperFavoriteItemPresenter): WallpaperFavoriteItemContract.Presenter = impl

    /**
     * Stream wallpapers tab, the last of the wallpaper bindings.
     */
    @Provides
    fun provideWallpaperStreamItemPresenter(impl: WallpaperStreamItemPresenter): WallpaperStreamItemContract.Presenter = impl

    /**
     * Tutorial bindings follow; unlike the bindings above they expose a TutorialImpl interface
     * rather than a Presenter, so hosts inject the tutorial logic directly.
     */
    @Provides
    fun provideCleanerTutorial(impl: CleanerTutorialImpl): TutorialCleanerContract.TutorialImpl = impl

    /**
     * Drawer menu tutorial.
     */
    @Provides
    fun provideDrawerMenuTutorial(impl: DrawerMenuTutorialImpl): TutorialDrawerMenuContract.TutorialImpl = impl

    /**
     * Tutorial for the main wallpaper screen.
     */
    @Provides
    fun provideWallpaperMainTutorial(impl: WallpaperMainTutorialImpl): TutorialWallpaperMainContract.TutorialImpl = impl

    /**
     * Tutorial for the wallpaper details screen.
     */
    @Provides
    fun provideWallpaperDetailsTutorial(impl: WallpaperDetailsTutorialImpl): TutorialWallpaperDetailsContract.TutorialImpl = impl

    /**
     * Tutorial for installing a wallpaper, the final binding of the module.
     */
    @Provides
    fun provideWallpaperInstallTutorial(impl: WallpaperInstallTutorialImpl): TutorialWallpaperInstallContract.TutorialImpl = impl
}

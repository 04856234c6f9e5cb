/*
 * Wires the app's object graph in three layers: a root component built from an AppModule, a
 * presenter component made from a PresenterModule that fills the presenter field of activities and
 * fragments, and a worker component made from WorkerParameters that supplies worker constructors.
 * The root initialize step builds its providers in dependency order, so each provider exists
 * before another factory captures it. Providers wrapped in DoubleCheck compute their value once
 * and then cache it for the life of the component that owns them. Both nested components are inner
 * classes that read the root's provider fields directly, so they share its single Api, database,
 * main thread and executor.
 */
package code.di;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import code.data.database.AppDatabase;
import code.data.database.category.ImageCategoryDao;
import code.data.database.category.ImageCategoryRepository;
import code.data.database.category.ImageCategoryRepository_Factory;
import code.data.database.category.ImageCategoryViewModel;
import code.data.database.category.ImageCategoryViewModel_Factory;
import code.data.database.historyWallpaper.HistoryDao;
import code.data.database.historyWallpaper.HistoryRepository;
import code.data.database.historyWallpaper.HistoryRepository_Factory;
import code.data.database.historyWallpaper.ImageViewModel;
import code.data.database.historyWallpaper.ImageViewModel_Factory;
import code.di.base.BaseAppModule_ProvideContextFactory;
import code.di.base.BaseAppModule_ProvideExecutorFactory;
import code.di.base.BaseAppModule_ProvideMainThreadFactory;
import code.di.base.BaseAppModule_ProvideSerializerFactory;
import code.jobs.other.cloud.Cloud;
import code.jobs.other.cloud.CloudHelperImpl_Factory;
import code.jobs.other.cloud.dropBox.DropBoxImpl_Factory;
import code.jobs.other.cloud.oneDrive.OneDriveImpl_Factory;
import code.jobs.receivers.AccelerationRamNotificationReceiver;
import code.jobs.receivers.AutoDismissNotificationReceiver;
import code.jobs.receivers.BaseReceiver;
import code.jobs.receivers.DeleteApkFileNotificationReceiver;
import code.jobs.receivers.NotificationDismissNotificationReceiver;
import code.jobs.receivers.RetentionNotificationReceiver;
import code.jobs.services.workers.ClearAppTrashWorker;
import code.jobs.services.workers.ClearAppTrashWorker_Factory;
import code.jobs.services.workers.DeleteApkFileWorker;
import code.jobs.services.workers.DeleteApkFileWorker_Factory;
import code.jobs.services.workers.ManagerBackgroundJobsWorker;
import code.jobs.services.workers.ManagerBackgroundJobsWorker_Factory;
import code.jobs.services.workers.OnInstallAppNotificationWorker;
import code.jobs.services.workers.OnInstallAppNotificationWorker_Factory;
import code.jobs.services.workers.OnUninstallAppNotificationWorker;
import code.jobs.services.workers.OnUninstallAppNotificationWorker_Factory;
import code.jobs.services.workers.RetentionNotificationWorker;
import code.jobs.services.workers.RetentionNotificationWorker_Factory;
import code.jobs.task.base.MainThread;
import code.jobs.task.base.ThreadExecutor_Factory;
import code.jobs.task.cleaner.CalculateTemperatureCpuTask;
import code.jobs.task.cleaner.CalculateTemperatureCpuTask_Factory;
import code.jobs.task.cleaner.ClearCacheTask;
import code.jobs.task.cleaner.ClearCacheTask_Factory;
import code.jobs.task.cleaner.FindTrashTask_Factory;
import code.jobs.task.cleaner.GetRunningProcessesTask_Factory;
import code.jobs.task.cleaner.KillRunningProcessesTask;
import code.jobs.task.manager.CopyMoveTask_Factory;
import code.jobs.task.manager.GetAlbumsTask_Factory;
import code.jobs.task.manager.GetAppsIconTask;
import code.jobs.task.manager.GetAppsTask_Factory;
import code.jobs.task.manager.GetFilesTask_Factory;
import code.jobs.task.manager.GetImagesTask_Factory;
import code.jobs.task.manager.GetLastPlayedFilesTask_Factory;
import code.jobs.task.manager.GetMusicTask_Factory;
import code.jobs.task.manager.GetVideoTask_Factory;
import code.jobs.task.manager.dropbox.DropBoxCopyTask_Factory;
import code.jobs.task.manager.dropbox.DropBoxCreateFolderTask_Factory;
import code.jobs.task.manager.dropbox.DropBoxDeleteTask_Factory;
import code.jobs.task.manager.dropbox.DropBoxDownloadFileTask_Factory;
import code.jobs.task.manager.dropbox.DropBoxGetSharingLink_Factory;
import code.jobs.task.manager.dropbox.DropBoxGetThumbnailTask_Factory;
import code.jobs.task.manager.dropbox.DropBoxLoadFilesTask_Factory;
import code.jobs.task.manager.dropbox.DropBoxMoveTask_Factory;
import code.jobs.task.manager.dropbox.DropBoxUploadTask_Factory;
import code.network.api.Api;
import code.network.api.ApiClient;
import code.network.api.RestClient_Factory;
import code.network.serialization.GsonSerializer_Factory;
import code.network.serialization.Serializer;
import code.ui.container_activity.ContainerActivity;
import code.ui.container_activity.ContainerActivity_MembersInjector;
import code.ui.container_activity.ContainerPresenter;
import code.ui.main.MainActivity;
import code.ui.main.MainActivity_MembersInjector;
import code.ui.main.MainContract;
import code.ui.main.MainPresenter_Factory;
import code.ui.main_section_cleaner._self.SectionCleanerContract;
import code.ui.main_section_cleaner._self.SectionCleanerFragment;
import code.ui.main_section_cleaner._self.SectionCleanerFragment_MembersInjector;
import code.ui.main_section_cleaner._self.SectionCleanerPresenter_Factory;
import code.ui.main_section_cleaner.acceleration.CleanerAccelerationContract;
import code.ui.main_section_cleaner.acceleration.CleanerAccelerationFragment;
import code.ui.main_section_cleaner.acceleration.CleanerAccelerationFragment_MembersInjector;
import code.ui.main_section_cleaner.acceleration.CleanerAccelerationPresenter_Factory;
import code.ui.main_section_cleaner.acceleration_detail.AccelerationDetailActivity;
import code.ui.main_section_cleaner.acceleration_detail.AccelerationDetailActivity_MembersInjector;
import code.ui.main_section_cleaner.acceleration_detail.AccelerationDetailPresenter;
import code.ui.main_section_cleaner.cooler.CleanerCoolerContract;
import code.ui.main_section_cleaner.cooler.CleanerCoolerFragment;
import code.ui.main_section_cleaner.cooler.CleanerCoolerFragment_MembersInjector;
import code.ui.main_section_cleaner.cooler.CleanerCoolerPresenter_Factory;
import code.ui.main_section_cleaner.cooler_detail.CoolerDetailActivity;
import code.ui.main_section_cleaner.cooler_detail.CoolerDetailActivity_MembersInjector;
import code.ui.main_section_cleaner.cooler_detail.CoolerDetailPresenter;
import code.ui.main_section_cleaner.memory.CleanerMemoryContract;
import code.ui.main_section_cleaner.memory.CleanerMemoryFragment;
import code.ui.main_section_cleaner.memory.CleanerMemoryFragment_MembersInjector;
import code.ui.main_section_cleaner.memory.CleanerMemoryPresenter_Factory;
import code.ui.main_section_cleaner.memory_detail.CleanerMemoryDetailActivity;
import code.ui.main_section_cleaner.memory_detail.CleanerMemoryDetailActivity_MembersInjector;
import code.ui.main_section_cleaner.memory_detail.CleanerMemoryDetailPresenter;
import code.ui.main_section_manager._self.SectionManagerContract;
import code.ui.main_section_manager._self.SectionManagerFragment;
import code.ui.main_section_manager._self.SectionManagerFragment_MembersInjector;
import code.ui.main_section_manager._self.SectionManagerPresenter_Factory;
import code.ui.main_section_manager.filesTransferOnPC.FilesPCActivity;
import code.ui.main_section_manager.filesTransferOnPC.FilesPCActivity_MembersInjector;
import code.ui.main_section_manager.filesTransferOnPC.FilesPCContract;
import code.ui.main_section_manager.filesTransferOnPC.FilesPCPresenter_Factory;
import code.ui.main_section_manager.item.MultimediaContract;
import code.ui.main_section_manager.item.MultimediaFragment;
import code.ui.main_section_manager.item.MultimediaFragment_MembersInjector;
import code.ui.main_section_manager.item.MultimediaPresenter_Factory;
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity;
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity_MembersInjector;
import code.ui.main_section_manager.workWithFile._self.FileWorkContract;
import code.ui.main_section_manager.workWithFile._self.FileWorkPresenter_Factory;
import code.ui.main_section_manager.workWithFile.copy.CopyDialogContract;
import code.ui.main_section_manager.workWithFile.copy.CopyDialogFragment;
import code.ui.main_section_manager.workWithFile.copy.CopyDialogFragment_MembersInjector;
import code.ui.main_section_manager.workWithFile.copy.CopyDialogPresenter_Factory;
import code.ui.main_section_manager.workWithFile.copy_from.CopyFromDialogContract;
import code.ui.main_section_manager.workWithFile.copy_from.CopyFromDialogFragment;
import code.ui.main_section_manager.workWithFile.copy_from.CopyFromDialogFragment_MembersInjector;
import code.ui.main_section_manager.workWithFile.copy_from.CopyFromDialogPresenter_Factory;
import code.ui.main_section_manager.workWithFile.delete.DeleteDialogContract;
import code.ui.main_section_manager.workWithFile.delete.DeleteDialogFragment;
import code.ui.main_section_manager.workWithFile.delete.DeleteDialogFragment_MembersInjector;
import code.ui.main_section_manager.workWithFile.delete.DeleteDialogPresenter_Factory;
import code.ui.main_section_manager.workWithFile.details.DetailsContract;
import code.ui.main_section_manager.workWithFile.details.DetailsFragment;
import code.ui.main_section_manager.workWithFile.details.DetailsFragment_MembersInjector;
import code.ui.main_section_manager.workWithFile.details.DetailsPresenter_Factory;
import code.ui.main_section_manager.workWithFile.move.MoveDialogContract;
import code.ui.main_section_manager.workWithFile.move.MoveDialogFragment;
import code.ui.main_section_manager.workWithFile.move.MoveDialogFragment_MembersInjector;
import code.ui.main_section_manager.workWithFile.move.MoveDialogPresenter_Factory;
import code.ui.main_section_manager.workWithFile.rename.RenameDialogContract;
import code.ui.main_section_manager.workWithFile.rename.RenameDialogFragment;
import code.ui.main_section_manager.workWithFile.rename.RenameDialogFragment_MembersInjector;
import code.ui.main_section_manager.workWithFile.rename.RenameDialogPresenter_Factory;
import code.ui.main_section_setting._self.SectionSettingContract;
import code.ui.main_section_setting._self.SectionSettingFragment;
import code.ui.main_section_setting._self.SectionSettingFragment_MembersInjector;
import code.ui.main_section_setting._self.SectionSettingPresenter_Factory;
import code.ui.main_section_setting.general.GeneralContract;
import code.ui.main_section_setting.general.GeneralFragment;
import code.ui.main_section_setting.general.GeneralFragment_MembersInjector;
import code.ui.main_section_setting.general.GeneralPresenter_Factory;
import code.ui.main_section_setting.notifications.NotificationsContract;
import code.ui.main_section_setting.notifications.NotificationsFragment;
import code.ui.main_section_setting.notifications.NotificationsFragment_MembersInjector;
import code.ui.main_section_setting.notifications.NotificationsPresenter_Factory;
import code.ui.main_section_wallpaper._self.SectionWallpaperContract;
import code.ui.main_section_wallpaper._self.SectionWallpaperFragment;
import code.ui.main_section_wallpaper._self.SectionWallpaperFragment_MembersInjector;
import code.ui.main_section_wallpaper._self.SectionWallpaperPresenter_Factory;
import code.ui.main_section_wallpaper.best.WallpaperBestItemContract;
import code.ui.main_section_wallpaper.best.WallpaperBestItemFragment;
import code.ui.main_section_wallpaper.best.WallpaperBestItemFragment_MembersInjector;
import code.ui.main_section_wallpaper.best.WallpaperBestItemPresenter_Factory;
import code.ui.main_section_wallpaper.category.WallpaperCategoryItemContract;
import code.ui.main_section_wallpaper.category.WallpaperCategoryItemFragment;
import code.ui.main_section_wallpaper.category.WallpaperCategoryItemFragment_MembersInjector;
import code.ui.main_section_wallpaper.category.WallpaperCategoryItemPresenter_Factory;
import code.ui.main_section_wallpaper.category_detail.DetailCategoryActivity;
import code.ui.main_section_wallpaper.category_detail.DetailCategoryActivity_MembersInjector;
import code.ui.main_section_wallpaper.category_detail.DetailCategoryPresenter;
import code.ui.main_section_wallpaper.favorite.WallpaperFavoriteItemContract;
import code.ui.main_section_wallpaper.favorite.WallpaperFavoriteItemFragment;
import code.ui.main_section_wallpaper.favorite.WallpaperFavoriteItemFragment_MembersInjector;
import code.ui.main_section_wallpaper.favorite.WallpaperFavoriteItemPresenter_Factory;
import code.ui.main_section_wallpaper.history.WallpaperHistoryItemContract;
import code.ui.main_section_wallpaper.history.WallpaperHistoryItemFragment;
import code.ui.main_section_wallpaper.history.WallpaperHistoryItemFragment_MembersInjector;
import code.ui.main_section_wallpaper.history.WallpaperHistoryItemPresenter_Factory;
import code.ui.main_section_wallpaper.new_wallpapers.WallpaperNewItemContract;
import code.ui.main_section_wallpaper.new_wallpapers.WallpaperNewItemFragment;
import code.ui.main_section_wallpaper.new_wallpapers.WallpaperNewItemFragment_MembersInjector;
import code.ui.main_section_wallpaper.new_wallpapers.WallpaperNewItemPresenter_Factory;
import code.ui.main_section_wallpaper.random.WallpaperRandomItemContract;
import code.ui.main_section_wallpaper.random.WallpaperRandomItemFragment;
import code.ui.main_section_wallpaper.random.WallpaperRandomItemFragment_MembersInjector;
import code.ui.main_section_wallpaper.random.WallpaperRandomItemPresenter_Factory;
import code.ui.main_section_wallpaper.stream.WallpaperStreamItemContract;
import code.ui.main_section_wallpaper.stream.WallpaperStreamItemPresenter_Factory;
import code.ui.main_section_wallpaper.wallpaper_detail.DetailImageActivity;
import code.ui.main_section_wallpaper.wallpaper_detail.DetailImageActivity_MembersInjector;
import code.ui.main_section_wallpaper.wallpaper_detail.DetailImagePresenter;
import code.ui.main_section_wallpaper.wallpaper_detail.DetailImagePresenter_Factory;
import code.ui.main_section_wallpaper.wallpaper_detail.DetailImagePresenter_MembersInjector;
import code.ui.main_section_wallpaper.wallpaper_installer.ImageInstallerActivity;
import code.ui.main_section_wallpaper.wallpaper_installer.ImageInstallerActivity_MembersInjector;
import code.ui.main_section_wallpaper.wallpaper_installer.ImageInstallerPresenter;
import code.ui.main_section_wallpaper.wallpaper_installer.ImageInstallerPresenter_Factory;
import code.ui.main_section_wallpaper.wallpaper_installer.ImageInstallerPresenter_MembersInjector;
import code.ui.main_section_wallpaper.wallpaper_search.SearchWallpaperActivity;
import code.ui.main_section_wallpaper.wallpaper_search.SearchWallpaperActivity_MembersInjector;
import code.ui.main_section_wallpaper.wallpaper_search.SearchWallpaperPresenter;
import code.ui.main_section_wallpaper.wallpaper_search.SearchWallpaperPresenter_Factory;
import code.ui.main_section_wallpaper.wallpaper_search.SearchWallpaperPresenter_MembersInjector;
import code.ui.splash.SplashActivity;
import code.ui.splash.SplashActivity_MembersInjector;
import code.ui.splash.SplashContract;
import code.ui.splash.SplashPresenter_Factory;
import code.ui.tutorial.cleaner.CleanerTutorialImpl_Factory;
import code.ui.tutorial.cleaner.TutorialCleanerContract;
import code.ui.tutorial.drawerMenu.DrawerMenuTutorialImpl_Factory;
import code.ui.tutorial.drawerMenu.TutorialDrawerMenuContract;
import code.ui.tutorial.wallpaperDetails.TutorialWallpaperDetailsContract;
import code.ui.tutorial.wallpaperDetails.WallpaperDetailsTutorialImpl_Factory;
import code.ui.tutorial.wallpaperInstall.TutorialWallpaperInstallContract;
import code.ui.tutorial.wallpaperInstall.WallpaperInstallTutorialImpl_Factory;
import code.ui.tutorial.wallpaperMain.TutorialWallpaperMainContract;
import code.ui.tutorial.wallpaperMain.WallpaperMainTutorialImpl_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Map;
import java.util.concurrent.Executor;

import javax.inject.Provider;

/**
 * The raw Provider casts used when filling the view-model and worker maps, and the raw
 * appViewModelFactoryProvider field, would otherwise raise unchecked and raw-type warnings.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class DaggerAppComponent implements AppComponent {
  // Application Context from the module, cached once; it feeds the database, the OneDrive and
  // DropBox implementations and every worker factory in the worker component, so all of them see
  // the same Context object.
  private Provider<Context> provideContextProvider;

  // Cached once for the whole root component, so every task built here and in both nested
  // components receives the same main-thread handle for delivering results.
  private Provider<MainThread> provideMainThreadProvider;

  // Cached once and passed to every task factory, so all background tasks across presenters and
  // workers share this single Executor.
  private Provider<Executor> provideExecutorProvider;

  private Provider<Serializer> provideSerializerProvider;

  // Cached ApiClient built from a RestClient by the module; apiProvider reads it, so it has to be
  // assigned before apiProvider is created.
  private Provider<ApiClient> apiClientProvider;

  // Single Api shared by the category repository, the image view model, the splash, FilesPC and
  // wallpaper presenters and the retention worker.
  private Provider<Api> apiProvider;

  // One AppDatabase per root component; both DAO providers read from it, so they always talk to
  // the same database object.
  private Provider<AppDatabase> provideDbProvider;

  // Cached DAO taken from the shared database by the module; the category repository is its only
  // consumer here.
  private Provider<ImageCategoryDao> provideImageCategoryDaoProvider;

  // Cached repository combining the network Api with the category DAO; every
  // ImageCategoryViewModel built through the map below receives this same repository.
  private Provider<ImageCategoryRepository> imageCategoryRepositoryProvider;

  // Held by its concrete factory type rather than wrapped in DoubleCheck, so no caching is added
  // for category view models at this level.
  private ImageCategoryViewModel_Factory imageCategoryViewModelProvider;

  // Cached DAO from the same database as the category DAO; only the history repository reads it.
  private Provider<HistoryDao> provideHistoryDaoProvider;

  // Cached repository over the history DAO, shared by every ImageViewModel built from
  // imageViewModelProvider.
  private Provider<HistoryRepository> historyRepositoryProvider;

  // Unwrapped factory combining the Api and the history repository; like the category view-model
  // factory it adds no caching here.
  private ImageViewModel_Factory imageViewModelProvider;

  // Maps each ViewModel class to the provider that builds it; the map stores providers rather than
  // instances, so a view model is only created when its provider is asked for one.
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>>
      mapOfClassOfAndProviderOfViewModelProvider;

  // Raw Provider, so its result has no static type; the injection methods below cast get() to
  // ViewModelProvider.Factory before handing it on.
  private Provider appViewModelFactoryProvider;

  // Builds the OneDrive implementation from the shared Context; it reaches callers only through
  // the cached provideOneDriveProvider.
  private OneDriveImpl_Factory oneDriveImplProvider;

  // Cached Cloud for OneDrive, so the cloud helper and any other consumer get the one instance.
  private Provider<Cloud> provideOneDriveProvider;

  // Each of the nine DropBox task factories below takes only the shared main thread and executor;
  // none of them is cached, and all nine feed dropBoxImplProvider.
  private DropBoxLoadFilesTask_Factory dropBoxLoadFilesTaskProvider;

  private DropBoxDeleteTask_Factory dropBoxDeleteTaskProvider;

  private DropBoxMoveTask_Factory dropBoxMoveTaskProvider;

  private DropBoxCopyTask_Factory dropBoxCopyTaskProvider;

  private DropBoxGetSharingLink_Factory dropBoxGetSharingLinkProvider;

  private DropBoxDownloadFileTask_Factory dropBoxDownloadFileTaskProvider;

  private DropBoxUploadTask_Factory dropBoxUploadTaskProvider;

  private DropBoxCreateFolderTask_Factory dropBoxCreateFolderTaskProvider;

  private DropBoxGetThumbnailTask_Factory dropBoxGetThumbnailTaskProvider;

  // Factory for the DropBox implementation, taking the Context plus all nine task factories;
  // reached only through the cached provideDropBoxProvider.
  private DropBoxImpl_Factory dropBoxImplProvider;

  // Cached Cloud for DropBox; the multimedia presenter reads it directly as well as through the
  // cloud helper, and both paths lead to the same instance.
  private Provider<Cloud> provideDropBoxProvider;

  // Combines the two cached Cloud providers; its own results are not cached.
  private CloudHelperImpl_Factory cloudHelperImplProvider;

  // Not wrapped in DoubleCheck, so this field adds no caching; the rename, delete, move, copy,
  // copy-from, section-manager and multimedia presenters all depend on it.
  private AppModule_CloudHelperFactory provideCloudHelperProvider;

  // Hands out a builder for the worker component; the worker factory calls through it each time it
  // needs a worker component.
  private Provider<WorkerSubcomponent.Builder> builderProvider;

  // Cached AppWorkerFactory, so getAppWorkerFactory returns the same object on every call for this
  // root component.
  private Provider<AppWorkerFactory> appWorkerFactoryProvider;

  // Reachable only through Builder.build, which has already confirmed that the AppModule is
  // present, so initialize can read builder.appModule freely.
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  // Entry point for building the graph: call setModule, then build.
  public static Builder builder() {
    return new Builder();
  }

  // Assignment order matters here: each create call receives a field's current value, so a
  // provider must be assigned before any factory that takes it; an assignment moved below its
  // consumer would pass null and fail only when that consumer is later used.
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Serializer supplied by the module with a Gson-based factory as input, cached once per root
    // component.
    this.provideSerializerProvider =
        DoubleCheck.provider(
            BaseAppModule_ProvideSerializerFactory.create(
                builder.appModule, GsonSerializer_Factory.create()));

    // Returns a new builder on every get(); a cached builder would keep whatever WorkerParameters
    // were set on it last, whereas fresh builders keep each worker component's parameters
    // separate.
    this.builderProvider =
        new Provider<WorkerSubcomponent.Builder>() {
          @Override
          public WorkerSubcomponent.Builder get() {
            return new WorkerSubcomponentBuilder();
          }
        };

    // Created after builderProvider for the reason given on initialize; the factory keeps the
    // provider and asks it for a new builder when needed.
    this.appWorkerFactoryProvider =
        DoubleCheck.provider(AppWorkerFactory_Factory.create(builderProvider));

    // The module turns a RestClient into the ApiClient, and the result is cached.
    this.apiClientProvider =
        DoubleCheck.provider(
            AppModule_ApiClientFactory.create(builder.appModule, RestClient_Factory.create()));

    // Api derived from the ApiClient; apiClientProvider was assigned just above, so this factory
    // captures a live provider.
    this.apiProvider =
        DoubleCheck.provider(AppModule_ApiFactory.create(builder.appModule, apiClientProvider));

    // Main-thread handle from the module, cached; every task factory created below and in the
    // nested components takes it.
    this.provideMainThreadProvider =
        DoubleCheck.provider(BaseAppModule_ProvideMainThreadFactory.create(builder.appModule));

    // The module receives a ThreadExecutor factory and returns the Executor, cached so all tasks
    // use one executor.
    this.provideExecutorProvider =
        DoubleCheck.provider(
            BaseAppModule_ProvideExecutorFactory.create(
                builder.appModule, ThreadExecutor_Factory.create()));

    // Context must be in place before the database, OneDrive and DropBox factories that read it
    // are created.
    this.provideContextProvider =
        DoubleCheck.provider(BaseAppModule_ProvideContextFactory.create(builder.appModule));

    // Database built from the Context and cached; both DAO providers below depend on this field.
    this.provideDbProvider =
        DoubleCheck.provider(
            AppModule_ProvideDbFactory.create(builder.appModule, provideContextProvider));

    // The module extracts the category DAO from the cached database.
    this.provideImageCategoryDaoProvider =
        DoubleCheck.provider(
            AppModule_ProvideImageCategoryDaoFactory.create(builder.appModule, provideDbProvider));

    // Repository built from the Api and the category DAO, both assigned above; cached for the
    // whole root component.
    this.imageCategoryRepositoryProvider =
        DoubleCheck.provider(
            ImageCategoryRepository_Factory.create(apiProvider, provideImageCategoryDaoProvider));

    // Unwrapped view-model factory over the shared category repository; registered in the
    // view-model map below.
    this.imageCategoryViewModelProvider =
        ImageCategoryViewModel_Factory.create(imageCategoryRepositoryProvider);

    // The module extracts the history DAO from the same cached database.
    this.provideHistoryDaoProvider =
        DoubleCheck.provider(
            AppModule_ProvideHistoryDaoFactory.create(builder.appModule, provideDbProvider));

    // Repository over the history DAO, cached once.
    this.historyRepositoryProvider =
        DoubleCheck.provider(HistoryRepository_Factory.create(provideHistoryDaoProvider));

    // Unwrapped view-model factory taking the Api and the history repository; the second entry in
    // the view-model map.
    this.imageViewModelProvider =
        ImageViewModel_Factory.create(apiProvider, historyRepositoryProvider);

    // The argument 2 matches the two entries put into the map; the casts widen each concrete
    // factory to a raw Provider so it fits the map's value type.
    this.mapOfClassOfAndProviderOfViewModelProvider =
        MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(2)
            .put(ImageCategoryViewModel.class, (Provider) imageCategoryViewModelProvider)
            .put(ImageViewModel.class, (Provider) imageViewModelProvider)
            .build();

    // Cached factory holding the view-model map; the presenters receive it to build the two
    // registered view-model classes.
    this.appViewModelFactoryProvider =
        DoubleCheck.provider(
            AppViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider));

    // OneDrive implementation factory from the shared Context, passed on to the module method
    // below.
    this.oneDriveImplProvider = OneDriveImpl_Factory.create(provideContextProvider);

    // The module exposes the OneDrive implementation as a Cloud, cached once.
    this.provideOneDriveProvider =
        DoubleCheck.provider(
            AppModule_OneDriveFactory.create(builder.appModule, oneDriveImplProvider));

    // DropBox task factories take the same shared main thread and executor; each is registered
    // individually for the DropBox implementation below.
    this.dropBoxLoadFilesTaskProvider =
        DropBoxLoadFilesTask_Factory.create(provideMainThreadProvider, provideExecutorProvider);

    this.dropBoxDeleteTaskProvider =
        DropBoxDeleteTask_Factory.create(provideMainThreadProvider, provideExecutorProvider);

    this.dropBoxMoveTaskProvider =
        DropBoxMoveTask_Factory.create(provideMainThreadProvider, provideExecutorProvider);

    this.dropBoxCopyTaskProvider =
        DropBoxCopyTask_Factory.create(provideMainThreadProvider, provideExecutorProvider);

    this.dropBoxGetSharingLinkProvider =
        DropBoxGetSharingLink_Factory.create(provideMainThreadProvider, provideExecutorProvider);

    this.dropBoxDownloadFileTaskProvider =
        DropBoxDownloadFileTask_Factory.create(provideMainThreadProvider, provideExecutorProvider);

    this.dropBoxUploadTaskProvider =
        DropBoxUploadTask_Factory.create(provideMainThreadProvider, provideExecutorProvider);

    this.dropBoxCreateFolderTaskProvider =
        DropBoxCreateFolderTask_Factory.create(provideMainThreadProvider, provideExecutorProvider);

    this.dropBoxGetThumbnailTaskProvider =
        DropBoxGetThumbnailTask_Factory.create(provideMainThreadProvider, provideExecutorProvider);

    // Argument order must match the DropBox factory's create signature: Context first, then load,
    // delete, move, copy, sharing link, download, upload, create folder and thumbnail tasks.
    this.dropBoxImplProvider =
        DropBoxImpl_Factory.create(
            provideContextProvider,
            dropBoxLoadFilesTaskProvider,
            dropBoxDeleteTaskProvider,
            dropBoxMoveTaskProvider,
            dropBoxCopyTaskProvider,
            dropBoxGetSharingLinkProvider,
            dropBoxDownloadFileTaskProvider,
            dropBoxUploadTaskProvider,
            dropBoxCreateFolderTaskProvider,
            dropBoxGetThumbnailTaskProvider);

    // The module exposes the DropBox implementation as a Cloud and the result is cached.
    this.provideDropBoxProvider =
        DoubleCheck.provider(AppModule_DropBoxFactory.create(builder.appModule, dropBoxImplProvider));

    // Cloud helper built over both cached Cloud providers, so it always works with the same
    // OneDrive and DropBox objects.
    this.cloudHelperImplProvider =
        CloudHelperImpl_Factory.create(provideOneDriveProvider, provideDropBoxProvider);

    // Last provider assigned, because it needs cloudHelperImplProvider; the presenter component
    // reads this field later.
    this.provideCloudHelperProvider =
        AppModule_CloudHelperFactory.create(builder.appModule, cloudHelperImplProvider);
  }

  // DoubleCheck makes every call return the same AppWorkerFactory for this root component.
  @Override
  public AppWorkerFactory getAppWorkerFactory() {
    return appWorkerFactoryProvider.get();
  }

  // Builds a new presenter component on every call; presenter providers wrapped in DoubleCheck
  // cache per component, so two calls give two independent sets of cached presenters while still
  // sharing the root's singletons.
  @Override
  public PresenterComponent presenterComponent(PresenterModule module) {
    return new PresenterComponentImpl(module);
  }

  // Collects the single required module before the root component can be built.
  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    /**
     * Refuses to build without a module so that initialize never reads a null module.
     */
    public AppComponent build() {
      if (appModule == null) {
        // Raised when build is called before setModule.
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    /**
     * A null module is rejected immediately with a NullPointerException; calling it again replaces
     * the earlier module.
     */
    public Builder setModule(AppModule module) {
      this.appModule = Preconditions.checkNotNull(module);
      return this;
    }
  }

  // Inner class, so it reads the root's providers such as apiProvider and the shared executor
  // directly; its own cached presenters live only as long as this instance.
  private final class PresenterComponentImpl implements PresenterComponent {
    /**
     * Required module whose methods turn each concrete presenter into its contract type; checked
     * for null in the constructor.
     */
    private final PresenterModule presenterModule;

    /**
     * Each feature below follows one pattern: a concrete presenter factory field, then a cached
     * provideXxxProvider that passes it through the module; the cached provider is what the
     * injection methods read.
     */
    private Provider<TutorialDrawerMenuContract.TutorialImpl> provideDrawerTutorialProvider;

    private MainPresenter_Factory mainPresenterProvider;

    private Provider<MainContract.Presenter> provideMainProvider;

    private SplashPresenter_Factory splashPresenterProvider;

    private Provider<SplashContract.Presenter> provideSplashProvider;

    private CopyMoveTask_Factory copyMoveTaskProvider;

    private FileWorkPresenter_Factory fileWorkPresenterProvider;

    private Provider<FileWorkContract.Presenter> provideCopyProvider;

    private FilesPCPresenter_Factory filesPCPresenterProvider;

    private Provider<FilesPCContract.Presenter> provideFilesPCProvider;

    private Provider<TutorialWallpaperDetailsContract.TutorialImpl>
        provideWallpaperDetailsTutorialProvider;

    private Provider<TutorialWallpaperInstallContract.TutorialImpl>
        provideWallpaperInstallTutorialProvider;

    private Provider<TutorialCleanerContract.TutorialImpl> provideCleanerTutorialProvider;

    private SectionCleanerPresenter_Factory sectionCleanerPresenterProvider;

    private Provider<SectionCleanerContract.Presenter> provideSectionCleanerProvider;

    private Provider<TutorialWallpaperMainContract.TutorialImpl> provideWallpaperMainTutorialProvider;

    private SectionWallpaperPresenter_Factory sectionWallpaperPresenterProvider;

    private Provider<SectionWallpaperContract.Presenter> provideSectionWallpaperProvider;

    private Provider<SectionSettingContract.Presenter> provideSectionSettingProvider;

    private SectionManagerPresenter_Factory sectionManagerPresenterProvider;

    private Provider<SectionManagerContract.Presenter> provideSectionManagerProvider;

    private GetRunningProcessesTask_Factory getRunningProcessesTaskProvider;

    private CleanerAccelerationPresenter_Factory cleanerAccelerationPresenterProvider;

    private Provider<CleanerAccelerationContract.Presenter> provideCleanerAccelerationProvider;

    private FindTrashTask_Factory findTrashTaskProvider;

    private CleanerMemoryPresenter_Factory cleanerMemoryPresenterProvider;

    private Provider<CleanerMemoryContract.Presenter> provideCleanerMemoryProvider;

    private CalculateTemperatureCpuTask_Factory calculateTemperatureCpuTaskProvider;

    private CleanerCoolerPresenter_Factory cleanerCoolerPresenterProvider;

    private Provider<CleanerCoolerContract.Presenter> provideCleanerCoolerProvider;

    private GetAlbumsTask_Factory getAlbumsTaskProvider;

    private GetVideoTask_Factory getVideoTaskProvider;

    private GetMusicTask_Factory getMusicTaskProvider;

    private GetFilesTask_Factory getFilesTaskProvider;

    private GetImagesTask_Factory getImagesTaskProvider;

    private GetLastPlayedFilesTask_Factory getLastPlayedFilesTaskProvider;

    private GetAppsTask_Factory getAppsTaskProvider;

    private ClearCacheTask_Factory clearCacheTaskProvider;

    private MultimediaPresenter_Factory multimediaPresenterProvider;

    private Provider<MultimediaContract.Presenter> provideManagerMultimediaProvider;

    private RenameDialogPresenter_Factory renameDialogPresenterProvider;

    private Provider<RenameDialogContract.Presenter> provideRenameDialogProvider;

    private DeleteDialogPresenter_Factory deleteDialogPresenterProvider;

    private Provider<DeleteDialogContract.Presenter> provideDeleteDialogProvider;

    private MoveDialogPresenter_Factory moveDialogPresenterProvider;

    private Provider<MoveDialogContract.Presenter> provideMoveDialogProvider;

    private CopyDialogPresenter_Factory copyDialogPresenterProvider;

    private Provider<CopyDialogContract.Presenter> provideCopyDialogProvider;

    private Provider<DetailsContract.Presenter> provideDetailsDialogProvider;

    private Provider<GeneralContract.Presenter> provideSettingGeneralProvider;

    private Provider<NotificationsContract.Presenter> provideSettingNotificationProvider;

    private CopyFromDialogPresenter_Factory copyFromDialogPresenterProvider;

    private Provider<CopyFromDialogContract.Presenter> provideCopyFromDialogProvider;

    private WallpaperCategoryItemPresenter_Factory wallpaperCategoryItemPresenterProvider;

    private Provider<WallpaperCategoryItemContract.Presenter> provideWallpaperCategoryProvider;

    private WallpaperHistoryItemPresenter_Factory wallpaperHistoryItemPresenterProvider;

    private Provider<WallpaperHistoryItemContract.Presenter> provideWallpaperHistoryProvider;

    private WallpaperBestItemPresenter_Factory wallpaperBestItemPresenterProvider;

    private Provider<WallpaperBestItemContract.Presenter> provideWallpaperBestProvider;

    private WallpaperNewItemPresenter_Factory wallpaperNewItemPresenterProvider;

    private Provider<WallpaperNewItemContract.Presenter> provideWallpaperNewWallpaperProvider;

    private WallpaperRandomItemPresenter_Factory wallpaperRandomItemPresenterProvider;

    private Provider<WallpaperRandomItemContract.Presenter> provideWallpaperRandomProvider;

    private WallpaperFavoriteItemPresenter_Factory wallpaperFavoriteItemPresenterProvider;

    private Provider<WallpaperFavoriteItemContract.Presenter> provideWallpaperFavoriteProvider;

    private WallpaperStreamItemPresenter_Factory wallpaperStreamItemPresenterProvider;

    private Provider<WallpaperStreamItemContract.Presenter> provideWallpaperSteamProvider;

    /**
     * Checks the module before initialize, because every provider built there passes the module to
     * its factory.
     */
    private PresenterComponentImpl(PresenterModule module) {
      presenterModule = Preconditions.checkNotNull(module);
      initialize();
    }

    /**
     * Builds a new task on every call, using the root's shared main thread and executor.
     */
    private KillRunningProcessesTask getKillRunningProcessesTask() {
      return new KillRunningProcessesTask(
          provideMainThreadProvider.get(), provideExecutorProvider.get());
    }

    /**
     * New icon task per call, with the same shared main thread and executor.
     */
    private GetAppsIconTask getGetAppsIconTask() {
      return new GetAppsIconTask(provideMainThreadProvider.get(), provideExecutorProvider.get());
    }

    /**
     * A new presenter with new tasks for each injection, so unlike the section presenters it is
     * not cached or shared between activities.
     */
    private AccelerationDetailPresenter getAccelerationDetailPresenter() {
      return new AccelerationDetailPresenter(getKillRunningProcessesTask(), getGetAppsIconTask());
    }

    /**
     * Builds a ClearCacheTask directly, separate from the clearCacheTaskProvider factory, so it is
     * never the object the multimedia presenter receives.
     */
    private ClearCacheTask getClearCacheTask() {
      return new ClearCacheTask(provideMainThreadProvider.get(), provideExecutorProvider.get());
    }

    /**
     * New presenter per call, combining a fresh ClearCacheTask and a fresh icon task.
     */
    private CleanerMemoryDetailPresenter getCleanerMemoryDetailPresenter() {
      return new CleanerMemoryDetailPresenter(getClearCacheTask(), getGetAppsIconTask());
    }

    /**
     * Direct construction, independent of calculateTemperatureCpuTaskProvider used by the cooler
     * section presenter.
     */
    private CalculateTemperatureCpuTask getCalculateTemperatureCpuTask() {
      return new CalculateTemperatureCpuTask(
          provideMainThreadProvider.get(), provideExecutorProvider.get());
    }

    /**
     * New cooler detail presenter per call, each with its own temperature task.
     */
    private CoolerDetailPresenter getCoolerDetailPresenter() {
      return new CoolerDetailPresenter(getCalculateTemperatureCpuTask());
    }

    /**
     * The presenter is first built with the current Api instance and then has its remaining fields
     * filled; that injection step must follow construction because it sets fields on the new
     * object.
     */
    private DetailImagePresenter getDetailImagePresenter() {
      return injectDetailImagePresenter(
          DetailImagePresenter_Factory.create(apiProvider.get()));
    }

    /**
     * Built with no arguments, then injected with the install tutorial; a new presenter per call.
     */
    private ImageInstallerPresenter getImageInstallerPresenter() {
      return injectImageInstallerPresenter(
          ImageInstallerPresenter_Factory.newInstance());
    }

    /**
     * Built with no arguments, then injected with the view-model factory; a new presenter per
     * call.
     */
    private SearchWallpaperPresenter getSearchWallpaperPresenter() {
      return injectSearchWallpaperPresenter(
          SearchWallpaperPresenter_Factory.newInstance());
    }

    /**
     * Order follows dependencies: each tutorial or task factory is assigned before the presenter
     * factory that takes it, and each presenter factory before its cached module provider.
     */
    @SuppressWarnings("unchecked")
    private void initialize() {
      // The module wraps the drawer-menu tutorial implementation and the result is cached, so the
      // main presenter sees one tutorial per presenter component.
      this.provideDrawerTutorialProvider =
          DoubleCheck.provider(
              PresenterModule_DrawerTutorialFactory.create(
                  presenterModule, DrawerMenuTutorialImpl_Factory.create()));

      // Main presenter factory taking the cached drawer tutorial provider assigned just above.
      this.mainPresenterProvider = MainPresenter_Factory.create(provideDrawerTutorialProvider);

      // The module returns the main presenter as its contract type, cached per presenter
      // component.
      this.provideMainProvider =
          DoubleCheck.provider(
              PresenterModule_MainFactory.create(presenterModule, mainPresenterProvider));

      // Splash presenter needs only the root's shared Api.
      this.splashPresenterProvider = SplashPresenter_Factory.create(apiProvider);

      this.provideSplashProvider =
          DoubleCheck.provider(
              PresenterModule_SplashFactory.create(presenterModule, splashPresenterProvider));

      // Copy/move task built on the shared main thread and executor; only the file-work presenter
      // uses it.
      this.copyMoveTaskProvider =
          CopyMoveTask_Factory.create(provideMainThreadProvider, provideExecutorProvider);

      this.fileWorkPresenterProvider = FileWorkPresenter_Factory.create(copyMoveTaskProvider);

      // Despite the name, this caches the file-work presenter that FileWorkActivity receives.
      this.provideCopyProvider =
          DoubleCheck.provider(
              PresenterModule_CopyFactory.create(presenterModule, fileWorkPresenterProvider));

      // FilesPC presenter takes only the shared Api.
      this.filesPCPresenterProvider = FilesPCPresenter_Factory.create(apiProvider);

      this.provideFilesPCProvider =
          DoubleCheck.provider(
              PresenterModule_FilesPCFactory.create(presenterModule, filesPCPresenterProvider));

      // Cached tutorial read by injectDetailImagePresenter rather than by a presenter factory.
      this.provideWallpaperDetailsTutorialProvider =
          DoubleCheck.provider(
              PresenterModule_WallpaperDetailsTutorialFactory.create(
                  presenterModule, WallpaperDetailsTutorialImpl_Factory.create()));

      // Cached tutorial read by injectImageInstallerPresenter.
      this.provideWallpaperInstallTutorialProvider =
          DoubleCheck.provider(
              PresenterModule_WallpaperInstallTutorialFactory.create(
                  presenterModule, WallpaperInstallTutorialImpl_Factory.create()));

      // Cached cleaner tutorial, assigned here because the section-cleaner presenter factory on
      // the next assignment takes it.
      this.provideCleanerTutorialProvider =
          DoubleCheck.provider(
              PresenterModule_CleanerTutorialFactory.create(
                  presenterModule, CleanerTutorialImpl_Factory.create()));

      this.sectionCleanerPresenterProvider =
          SectionCleanerPresenter_Factory.create(provideCleanerTutorialProvider);

      this.provideSectionCleanerProvider =
          DoubleCheck.provider(
              PresenterModule_SectionCleanerFactory.create(
                  presenterModule, sectionCleanerPresenterProvider));

      // Cached wallpaper-main tutorial for the section-wallpaper presenter.
      this.provideWallpaperMainTutorialProvider =
          DoubleCheck.provider(
              PresenterModule_WallpaperMainTutorialFactory.create(
                  presenterModule, WallpaperMainTutorialImpl_Factory.create()));

      // The section-wallpaper presenter takes both the wallpaper-main tutorial and the root's
      // cached view-model factory.
      this.sectionWallpaperPresenterProvider =
          SectionWallpaperPresenter_Factory.create(
              provideWallpaperMainTutorialProvider, appViewModelFactoryProvider);

      this.provideSectionWallpaperProvider =
          DoubleCheck.provider(
              PresenterModule_SectionWallpaperFactory.create(
                  presenterModule, sectionWallpaperPresenterProvider));

      // Setting section presenter has no dependencies; it is still cached per presenter component.
      this.provideSectionSettingProvider =
          DoubleCheck.provider(
              PresenterModule_SectionSettingFactory.create(
                  presenterModule, SectionSettingPresenter_Factory.create()));

      // Section-manager presenter built over the root's cloud helper provider.
      this.sectionManagerPresenterProvider =
          SectionManagerPresenter_Factory.create(provideCloudHelperProvider);

      this.provideSectionManagerProvider =
          DoubleCheck.provider(
              PresenterModule_SectionManagerFactory.create(
                  presenterModule, sectionManagerPresenterProvider));

      // Running-processes task factory for the acceleration section; the worker component creates
      // its own separate one.
      this.getRunningProcessesTaskProvider =
          GetRunningProcessesTask_Factory.create(provideMainThreadProvider, provideExecutorProvider);

      this.cleanerAccelerationPresenterProvider =
          CleanerAccelerationPresenter_Factory.create(getRunningProcessesTaskProvider);

      this.provideCleanerAccelerationProvider =
          DoubleCheck.provider(
              PresenterModule_CleanerAccelerationFactory.create(
                  presenterModule, cleanerAccelerationPresenterProvider));

      // Trash-finding task built on the shared main thread and executor, used only by the memory
      // section presenter.
      this.findTrashTaskProvider =
          FindTrashTask_Factory.create(provideMainThreadProvider, provideExecutorProvider);

      this.cleanerMemoryPresenterProvider = CleanerMemoryPresenter_Factory.create(findTrashTaskProvider);

      this.provideCleanerMemoryProvider =
          DoubleCheck.provider(
              PresenterModule_CleanerMemoryFactory.create(
                  presenterModule, cleanerMemoryPresenterProvider));

      // Temperature task factory for the cooler section presenter; the cooler detail presenter
      // builds its own task instead.
      this.calculateTemperatureCpuTaskProvider =
          CalculateTemperatureCpuTask_Factory.create(
              provideMainThreadProvider, provideExecutorProvider);

      this.cleanerCoolerPresenterProvider =
          CleanerCoolerPresenter_Factory.create(calculateTemperatureCpuTaskProvider);

      this.provideCleanerCoolerProvider =
          DoubleCheck.provider(
              PresenterModule_CleanerCoolerFactory.create(
                  presenterModule, cleanerCoolerPresenterProvider));

      // The seven task factories from here to the app list all share the same main thread and
      // executor and all feed the multimedia presenter.
      this.getAlbumsTaskProvider =
          GetAlbumsTask_Factory.create(provideMainThreadProvider, provideExecutorProvider);

      this.getVideoTaskProvider =
          GetVideoTask_Factory.create(provideMainThreadProvider, provideExecutorProvider);

      this.getMusicTaskProvider =
          GetMusicTask_Factory.create(provideMainThreadProvider, provideExecutorProvider);

      this.getFilesTaskProvider =
          GetFilesTask_Factory.create(provideMainThreadProvider, provideExecutorProvider);

      this.getImagesTaskProvider =
          GetImagesTask_Factory.create(provideMainThreadProvider, provideExecutorProvider);

      this.getLastPlayedFilesTaskProvider =
          GetLastPlayedFilesTask_Factory.create(provideMainThreadProvider, provideExecutorProvider);

      this.getAppsTaskProvider =
          GetAppsTask_Factory.create(provideMainThreadProvider, provideExecutorProvider);

      // Cache-clearing task factory, also passed to the multimedia presenter.
      this.clearCacheTaskProvider =
          ClearCacheTask_Factory.create(provideMainThreadProvider, provideExecutorProvider);

      // Argument order must match the presenter factory's create signature: albums, video, music,
      // files, images, last-played, apps, DropBox, cloud helper, then the cache task.
      this.multimediaPresenterProvider =
          MultimediaPresenter_Factory.create(
              getAlbumsTaskProvider,
              getVideoTaskProvider,
              getMusicTaskProvider,
              getFilesTaskProvider,
              getImagesTaskProvider,
              getLastPlayedFilesTaskProvider,
              getAppsTaskProvider,
              provideDropBoxProvider,
              provideCloudHelperProvider,
              clearCacheTaskProvider);

      // The module returns the multimedia presenter as its contract type, cached per presenter
      // component.
      this.provideManagerMultimediaProvider =
          DoubleCheck.provider(
              PresenterModule_ManagerMultimediaFactory.create(
                  presenterModule, multimediaPresenterProvider));

      // The rename, delete, move, copy and copy-from dialog presenters each take only the root's
      // cloud helper provider.
      this.renameDialogPresenterProvider =
          RenameDialogPresenter_Factory.create(provideCloudHelperProvider);

      this.provideRenameDialogProvider =
          DoubleCheck.provider(
              PresenterModule_RenameDialogFactory.create(
                  presenterModule, renameDialogPresenterProvider));

      this.deleteDialogPresenterProvider =
          DeleteDialogPresenter_Factory.create(provideCloudHelperProvider);

      this.provideDeleteDialogProvider =
          DoubleCheck.provider(
              PresenterModule_DeleteDialogFactory.create(
                  presenterModule, deleteDialogPresenterProvider));

      this.moveDialogPresenterProvider =
          MoveDialogPresenter_Factory.create(provideCloudHelperProvider);

      this.provideMoveDialogProvider =
          DoubleCheck.provider(
              PresenterModule_MoveDialogFactory.create(presenterModule, moveDialogPresenterProvider));

      this.copyDialogPresenterProvider =
          CopyDialogPresenter_Factory.create(provideCloudHelperProvider);

      this.provideCopyDialogProvider =
          DoubleCheck.provider(
              PresenterModule_CopyDialogFactory.create(presenterModule, copyDialogPresenterProvider));

      // Details, general and notifications presenters take no dependencies; each is still cached
      // through its module provider.
      this.provideDetailsDialogProvider =
          DoubleCheck.provider(
              PresenterModule_DetailsDialogFactory.create(
                  presenterModule, DetailsPresenter_Factory.create()));

      this.provideSettingGeneralProvider =
          DoubleCheck.provider(
              PresenterModule_SettingGeneralFactory.create(
                  presenterModule, GeneralPresenter_Factory.create()));

      this.provideSettingNotificationProvider =
          DoubleCheck.provider(
              PresenterModule_SettingNotificationFactory.create(
                  presenterModule, NotificationsPresenter_Factory.create()));

      this.copyFromDialogPresenterProvider =
          CopyFromDialogPresenter_Factory.create(provideCloudHelperProvider);

      this.provideCopyFromDialogProvider =
          DoubleCheck.provider(
              PresenterModule_CopyFromDialogFactory.create(
                  presenterModule, copyFromDialogPresenterProvider));

      // Each wallpaper item presenter from here to the stream presenter takes the shared Api and
      // the root's cached view-model factory.
      this.wallpaperCategoryItemPresenterProvider =
          WallpaperCategoryItemPresenter_Factory.create(apiProvider, appViewModelFactoryProvider);

      this.provideWallpaperCategoryProvider =
          DoubleCheck.provider(
              PresenterModule_WallpaperCategoryFactory.create(
                  presenterModule, wallpaperCategoryItemPresenterProvider));

      this.wallpaperHistoryItemPresenterProvider =
          WallpaperHistoryItemPresenter_Factory.create(apiProvider, appViewModelFactoryProvider);

      this.provideWallpaperHistoryProvider =
          DoubleCheck.provider(
              PresenterModule_WallpaperHistoryFactory.create(
                  presenterModule, wallpaperHistoryItemPresenterProvider));

      this.wallpaperBestItemPresenterProvider =
          WallpaperBestItemPresenter_Factory.create(apiProvider, appViewModelFactoryProvider);

      this.provideWallpaperBestProvider =
          DoubleCheck.provider(
              PresenterModule_WallpaperBestFactory.create(
                  presenterModule, wallpaperBestItemPresenterProvider));

      this.wallpaperNewItemPresenterProvider =
          WallpaperNewItemPresenter_Factory.create(apiProvider, appViewModelFactoryProvider);

      this.provideWallpaperNewWallpaperProvider =
          DoubleCheck.provider(
              PresenterModule_WallpaperNewWallpaperFactory.create(
                  presenterModule, wallpaperNewItemPresenterProvider));

      this.wallpaperRandomItemPresenterProvider =
          WallpaperRandomItemPresenter_Factory.create(apiProvider, appViewModelFactoryProvider);

      this.provideWallpaperRandomProvider =
          DoubleCheck.provider(
              PresenterModule_WallpaperRandomFactory.create(
                  presenterModule, wallpaperRandomItemPresenterProvider));

      this.wallpaperFavoriteItemPresenterProvider =
          WallpaperFavoriteItemPresenter_Factory.create(apiProvider, appViewModelFactoryProvider);

      this.provideWallpaperFavoriteProvider =
          DoubleCheck.provider(
              PresenterModule_WallpaperFavoriteFactory.create(
                  presenterModule, wallpaperFavoriteItemPresenterProvider));

      this.wallpaperStreamItemPresenterProvider =
          WallpaperStreamItemPresenter_Factory.create(apiProvider, appViewModelFactoryProvider);

      // The field is named Steam though it caches the stream item presenter.
      this.provideWallpaperSteamProvider =
          DoubleCheck.provider(
              PresenterModule_WallpaperSteamFactory.create(
                  presenterModule, wallpaperStreamItemPresenterProvider));
    }

    /**
     * Each public inject overload only forwards to the private method that sets the target's
     * presenter field.
     */
    @Override
    public void inject(MainActivity activity) {
      injectMainActivity(activity);
    }

    @Override
    public void inject(SplashActivity activity) {
      injectSplashActivity(activity);
    }

    @Override
    public void inject(AccelerationDetailActivity activity) {
      injectAccelerationDetailActivity(activity);
    }

    @Override
    public void inject(CleanerMemoryDetailActivity activity) {
      injectCleanerMemoryDetailActivity(activity);
    }

    @Override
    public void inject(CoolerDetailActivity activity) {
      injectCoolerDetailActivity(activity);
    }

    @Override
    public void inject(FileWorkActivity activity) {
      injectFileWorkActivity(activity);
    }

    @Override
    public void inject(FilesPCActivity activity) {
      injectFilesPCActivity(activity);
    }

    @Override
    public void inject(ContainerActivity activity) {
      injectContainerActivity(activity);
    }

    @Override
    public void inject(DetailImageActivity activity) {
      injectDetailImageActivity(activity);
    }

    @Override
    public void inject(DetailCategoryActivity activity) {
      injectDetailCategoryActivity(activity);
    }

    @Override
    public void inject(ImageInstallerActivity activity) {
      injectImageInstallerActivity(activity);
    }

    @Override
    public void inject(SearchWallpaperActivity activity) {
      injectSearchWallpaperActivity(activity);
    }

    @Override
    public void inject(SectionCleanerFragment fragment) {
      injectSectionCleanerFragment(fragment);
    }

    @Override
    public void inject(SectionWallpaperFragment fragment) {
      injectSectionWallpaperFragment(fragment);
    }

    @Override
    public void inject(SectionSettingFragment fragment) {
      injectSectionSettingFragment(fragment);
    }

    @Override
    public void inject(SectionManagerFragment fragment) {
      injectSectionManagerFragment(fragment);
    }

    @Override
    public void inject(CleanerAccelerationFragment fragment) {
      injectCleanerAccelerationFragment(fragment);
    }

    @Override
    public void inject(CleanerMemoryFragment fragment) {
      injectCleanerMemoryFragment(fragment);
    }

    @Override
    public void inject(CleanerCoolerFragment fragment) {
      injectCleanerCoolerFragment(fragment);
    }

    @Override
    public void inject(MultimediaFragment fragment) {
      injectMultimediaFragment(fragment);
    }

    @Override
    public void inject(RenameDialogFragment fragment) {
      injectRenameDialogFragment(fragment);
    }

    @Override
    public void inject(DeleteDialogFragment fragment) {
      injectDeleteDialogFragment(fragment);
    }

    @Override
    public void inject(MoveDialogFragment fragment) {
      injectMoveDialogFragment(fragment);
    }

    @Override
    public void inject(CopyDialogFragment fragment) {
      injectCopyDialogFragment(fragment);
    }

    @Override
    public void inject(DetailsFragment fragment) {
      injectDetailsFragment(fragment);
    }

    @Override
    public void inject(GeneralFragment fragment) {
      injectGeneralFragment(fragment);
    }

    @Override
    public void inject(NotificationsFragment fragment) {
      injectNotificationsFragment(fragment);
    }

    @Override
    public void inject(CopyFromDialogFragment fragment) {
      injectCopyFromDialogFragment(fragment);
    }

    @Override
    public void inject(WallpaperCategoryItemFragment fragment) {
      injectWallpaperCategoryItemFragment(fragment);
    }

    @Override
    public void inject(WallpaperHistoryItemFragment fragment) {
      injectWallpaperHistoryItemFragment(fragment);
    }

    @Override
    public void inject(WallpaperBestItemFragment fragment) {
      injectWallpaperBestItemFragment(fragment);
    }

    @Override
    public void inject(WallpaperNewItemFragment fragment) {
      injectWallpaperNewItemFragment(fragment);
    }

    @Override
    public void inject(WallpaperRandomItemFragment fragment) {
      injectWallpaperRandomItemFragment(fragment);
    }

    @Override
    public void inject(WallpaperFavoriteItemFragment fragment) {
      injectWallpaperFavoriteItemFragment(fragment);
    }

    /**
     * Sets the presenter field to the cached main presenter, so repeated injections within one
     * presenter component share it.
     */
    private MainActivity injectMainActivity(MainActivity instance) {
      MainActivity_MembersInjector.injectPresenter(instance, provideMainProvider.get());
      return instance;
    }

    /**
     * Splash activities get the cached splash presenter.
     */
    private SplashActivity injectSplashActivity(SplashActivity instance) {
      SplashActivity_MembersInjector.injectPresenter(instance, provideSplashProvider.get());
      return instance;
    }

    /**
     * Gets a new detail presenter on every injection.
     */
    private AccelerationDetailActivity injectAccelerationDetailActivity(
        AccelerationDetailActivity instance) {
      AccelerationDetailActivity_MembersInjector.injectPresenter(
          instance, getAccelerationDetailPresenter());
      return instance;
    }

    /**
     * Gets a new memory detail presenter on every injection.
     */
    private CleanerMemoryDetailActivity injectCleanerMemoryDetailActivity(
        CleanerMemoryDetailActivity instance) {
      CleanerMemoryDetailActivity_MembersInjector.injectPresenter(
          instance, getCleanerMemoryDetailPresenter());
      return instance;
    }

    /**
     * Gets a new cooler detail presenter on every injection.
     */
    private CoolerDetailActivity injectCoolerDetailActivity(CoolerDetailActivity instance) {
      CoolerDetailActivity_MembersInjector.injectPresenter(instance, getCoolerDetailPresenter());
      return instance;
    }

    /**
     * Gets the cached file-work presenter through provideCopyProvider.
     */
    private FileWorkActivity injectFileWorkActivity(FileWorkActivity instance) {
      FileWorkActivity_MembersInjector.injectPresenter(instance, provideCopyProvider.get());
      return instance;
    }

    /**
     * Gets the cached FilesPC presenter.
     */
    private FilesPCActivity injectFilesPCActivity(FilesPCActivity instance) {
      FilesPCActivity_MembersInjector.injectPresenter(instance, provideFilesPCProvider.get());
      return instance;
    }

    /**
     * Constructs the container presenter directly with no dependencies, so each injection gets a
     * new one.
     */
    private ContainerActivity injectContainerActivity(ContainerActivity instance) {
      ContainerActivity_MembersInjector.injectPresenter(instance, new ContainerPresenter());
      return instance;
    }

    /**
     * The cast is needed because appViewModelFactoryProvider is a raw Provider; the tutorial comes
     * from the cached details-tutorial provider.
     */
    private DetailImagePresenter injectDetailImagePresenter(DetailImagePresenter instance) {
      DetailImagePresenter_MembersInjector.injectViewModelFactory(
          instance, (ViewModelProvider.Factory) appViewModelFactoryProvider.get());
      DetailImagePresenter_MembersInjector.injectTutorial(
          instance, provideWallpaperDetailsTutorialProvider.get());
      return instance;
    }

    /**
     * The presenter is built and field-injected before it is handed to the activity.
     */
    private DetailImageActivity injectDetailImageActivity(DetailImageActivity instance) {
      DetailImageActivity_MembersInjector.injectPresenter(instance, getDetailImagePresenter());
      return instance;
    }

    /**
     * Constructs the category detail presenter directly, giving each injection a new one.
     */
    private DetailCategoryActivity injectDetailCategoryActivity(DetailCategoryActivity instance) {
      DetailCategoryActivity_MembersInjector.injectPresenter(instance, new DetailCategoryPresenter());
      return instance;
    }

    /**
     * Sets only the install tutorial on the new presenter.
     */
    private ImageInstallerPresenter injectImageInstallerPresenter(
        ImageInstallerPresenter instance) {
      ImageInstallerPresenter_MembersInjector.injectTutorial(
          instance, provideWallpaperInstallTutorialProvider.get());
      return instance;
    }

    /**
     * Presenter is built and field-injected before the activity receives it.
     */
    private ImageInstallerActivity injectImageInstallerActivity(ImageInstallerActivity instance) {
      ImageInstallerActivity_MembersInjector.injectPresenter(instance, getImageInstallerPresenter());
      return instance;
    }

    /**
     * Sets only the view-model factory, cast from the raw provider result.
     */
    private SearchWallpaperPresenter injectSearchWallpaperPresenter(
        SearchWallpaperPresenter instance) {
      SearchWallpaperPresenter_MembersInjector.injectViewModelFactory(
          instance, (ViewModelProvider.Factory) appViewModelFactoryProvider.get());
      return instance;
    }

    /**
     * Each injection gets a new, already-injected search presenter.
     */
    private SearchWallpaperActivity injectSearchWallpaperActivity(
        SearchWallpaperActivity instance) {
      SearchWallpaperActivity_MembersInjector.injectPresenter(
          instance, getSearchWallpaperPresenter());
      return instance;
    }

    /**
     * The section, cleaner, manager, dialog, setting and wallpaper fragments below each receive
     * their cached presenter from this presenter component.
     */
    private SectionCleanerFragment injectSectionCleanerFragment(SectionCleanerFragment instance) {
      SectionCleanerFragment_MembersInjector.injectPresenter(
          instance, provideSectionCleanerProvider.get());
      return instance;
    }

    private SectionWallpaperFragment injectSectionWallpaperFragment(
        SectionWallpaperFragment instance) {
      SectionWallpaperFragment_MembersInjector.injectPresenter(
          instance, provideSectionWallpaperProvider.get());
      return instance;
    }

    private SectionSettingFragment injectSectionSettingFragment(SectionSettingFragment instance) {
      SectionSettingFragment_MembersInjector.injectPresenter(
          instance, provideSectionSettingProvider.get());
      return instance;
    }

    private SectionManagerFragment injectSectionManagerFragment(SectionManagerFragment instance) {
      SectionManagerFragment_MembersInjector.injectPresenter(
          instance, provideSectionManagerProvider.get());
      return instance;
    }

    private CleanerAccelerationFragment injectCleanerAccelerationFragment(
        CleanerAccelerationFragment instance) {
      CleanerAccelerationFragment_MembersInjector.injectPresenter(
          instance, provideCleanerAccelerationProvider.get());
      return instance;
    }

    private CleanerMemoryFragment injectCleanerMemoryFragment(CleanerMemoryFragment instance) {
      CleanerMemoryFragment_MembersInjector.injectPresenter(
          instance, provideCleanerMemoryProvider.get());
      return instance;
    }

    private CleanerCoolerFragment injectCleanerCoolerFragment(CleanerCoolerFragment instance) {
      CleanerCoolerFragment_MembersInjector.injectPresenter(
          instance, provideCleanerCoolerProvider.get());
      return instance;
    }

    /**
     * Receives the cached multimedia presenter, so fragments injected by the same presenter
     * component share it.
     */
    private MultimediaFragment injectMultimediaFragment(MultimediaFragment instance) {
      MultimediaFragment_MembersInjector.injectPresenter(
          instance, provideManagerMultimediaProvider.get());
      return instance;
    }

    private RenameDialogFragment injectRenameDialogFragment(RenameDialogFragment instance) {
      RenameDialogFragment_MembersInjector.injectPresenter(
          instance, provideRenameDialogProvider.get());
      return instance;
    }

    private DeleteDialogFragment injectDeleteDialogFragment(DeleteDialogFragment instance) {
      DeleteDialogFragment_MembersInjector.injectPresenter(
          instance, provideDeleteDialogProvider.get());
      return instance;
    }

    private MoveDialogFragment injectMoveDialogFragment(MoveDialogFragment instance) {
      MoveDialogFragment_MembersInjector.injectPresenter(
          instance, provideMoveDialogProvider.get());
      return instance;
    }

    private CopyDialogFragment injectCopyDialogFragment(CopyDialogFragment instance) {
      CopyDialogFragment_MembersInjector.injectPresenter(
          instance, provideCopyDialogProvider.get());
      return instance;
    }

    private DetailsFragment injectDetailsFragment(DetailsFragment instance) {
      DetailsFragment_MembersInjector.injectPresenter(instance, provideDetailsDialogProvider.get());
      return instance;
    }

    private GeneralFragment injectGeneralFragment(GeneralFragment instance) {
      GeneralFragment_MembersInjector.injectPresenter(instance, provideSettingGeneralProvider.get());
      return instance;
    }

    private NotificationsFragment injectNotificationsFragment(NotificationsFragment instance) {
      NotificationsFragment_MembersInjector.injectPresenter(
          instance, provideSettingNotificationProvider.get());
      return instance;
    }

    private CopyFromDialogFragment injectCopyFromDialogFragment(CopyFromDialogFragment instance) {
      CopyFromDialogFragment_MembersInjector.injectPresenter(
          instance, provideCopyFromDialogProvider.get());
      return instance;
    }

    private WallpaperCategoryItemFragment injectWallpaperCategoryItemFragment(
        WallpaperCategoryItemFragment instance) {
      WallpaperCategoryItemFragment_MembersInjector.injectPresenter(
          instance, provideWallpaperCategoryProvider.get());
      return instance;
    }

    private WallpaperHistoryItemFragment injectWallpaperHistoryItemFragment(
        WallpaperHistoryItemFragment instance) {
      WallpaperHistoryItemFragment_MembersInjector.injectPresenter(
          instance, provideWallpaperHistoryProvider.get());
      return instance;
    }

    private WallpaperBestItemFragment injectWallpaperBestItemFragment(
        WallpaperBestItemFragment instance) {
      WallpaperBestItemFragment_MembersInjector.injectPresenter(
          instance, provideWallpaperBestProvider.get());
      return instance;
    }

    private WallpaperNewItemFragment injectWallpaperNewItemFragment(
        WallpaperNewItemFragment instance) {
      WallpaperNewItemFragment_MembersInjector.injectPresenter(
          instance, provideWallpaperNewWallpaperProvider.get());
      return instance;
    }

    private WallpaperRandomItemFragment injectWallpaperRandomItemFragment(
        WallpaperRandomItemFragment instance) {
      WallpaperRandomItemFragment_MembersInjector.injectPresenter(
          instance, provideWallpaperRandomProvider.get());
      return instance;
    }

    private WallpaperFavoriteItemFragment injectWallpaperFavoriteItemFragment(
        WallpaperFavoriteItemFragment instance) {
      WallpaperFavoriteItemFragment_MembersInjector.injectPresenter(
          instance, provideWallpaperFavoriteProvider.get());
      return instance;
    }

    /**
     * The receiver inject methods here have empty bodies: calling them sets nothing on the
     * receiver.
     */
    @Override
    public void inject(AccelerationRamNotificationReceiver receiver) {}

    @Override
    public void inject(AutoDismissNotificationReceiver receiver) {}

    @Override
    public void inject(BaseReceiver receiver) {}

    @Override
    public void inject(DeleteApkFileNotificationReceiver receiver) {}

    @Override
    public void inject(NotificationDismissNotificationReceiver receiver) {}

    @Override
    public void inject(RetentionNotificationReceiver receiver) {}
  }

  // Inner class, so the worker factories read the root's Context, Api, main thread and executor;
  // only the WorkerParameters are specific to this component.
  private final class WorkerSubcomponentImpl implements WorkerSubcomponent {
    /**
     * Wraps the one WorkerParameters object given to the builder, so every worker factory in this
     * component receives the same parameters.
     */
    private Provider<WorkerParameters> workerParametersProvider;

    private RetentionNotificationWorker_Factory retentionNotificationWorkerProvider;

    private GetRunningProcessesTask_Factory getRunningProcessesTaskProvider;

    private ManagerBackgroundJobsWorker_Factory managerBackgroundJobsWorkerProvider;

    private DeleteApkFileWorker_Factory deleteApkFileWorkerProvider;

    private OnUninstallAppNotificationWorker_Factory onUninstallAppNotificationWorkerProvider;

    private OnInstallAppNotificationWorker_Factory onInstallAppNotificationWorkerProvider;

    private ClearCacheTask_Factory clearCacheTaskProvider;

    private ClearAppTrashWorker_Factory clearAppTrashWorkerProvider;

    /**
     * Only reached from WorkerSubcomponentBuilder.build, which has already checked the parameters
     * for null.
     */
    private WorkerSubcomponentImpl(WorkerSubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Worker parameters are wrapped first, since every worker factory below takes them.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final WorkerSubcomponentBuilder builder) {
      this.workerParametersProvider = InstanceFactory.create(builder.workerParameters);

      // Retention worker takes Context, parameters and the shared Api.
      this.retentionNotificationWorkerProvider =
          RetentionNotificationWorker_Factory.create(
              provideContextProvider, workerParametersProvider, apiProvider);

      // Separate from the presenter component's factory of the same type, but built on the same
      // shared main thread and executor.
      this.getRunningProcessesTaskProvider =
          GetRunningProcessesTask_Factory.create(provideMainThreadProvider, provideExecutorProvider);

      // Background-jobs worker takes Context, parameters and the running-processes task.
      this.managerBackgroundJobsWorkerProvider =
          ManagerBackgroundJobsWorker_Factory.create(
              provideContextProvider, workerParametersProvider, getRunningProcessesTaskProvider);

      // APK-deletion, uninstall and install workers need only Context and the parameters.
      this.deleteApkFileWorkerProvider =
          DeleteApkFileWorker_Factory.create(provideContextProvider, workerParametersProvider);

      this.onUninstallAppNotificationWorkerProvider =
          OnUninstallAppNotificationWorker_Factory.create(
              provideContextProvider, workerParametersProvider);

      this.onInstallAppNotificationWorkerProvider =
          OnInstallAppNotificationWorker_Factory.create(
              provideContextProvider, workerParametersProvider);

      // Separate cache task factory for the trash worker, again over the shared main thread and
      // executor.
      this.clearCacheTaskProvider =
          ClearCacheTask_Factory.create(provideMainThreadProvider, provideExecutorProvider);

      // Trash worker takes Context, parameters and the cache task factory.
      this.clearAppTrashWorkerProvider =
          ClearAppTrashWorker_Factory.create(
              provideContextProvider, workerParametersProvider, clearCacheTaskProvider);
    }

    /**
     * Builds a new map on each call; 6 is the capacity and equals the six entries put below, each
     * worker class mapped to its factory through a raw cast.
     */
    @Override
    public Map<Class<? extends Worker>, Provider<Worker>> getWorkerFactoryMap() {
      return MapBuilder.<Class<? extends Worker>, Provider<Worker>>newMapBuilder(6)
          .put(
              RetentionNotificationWorker.class,
              (Provider) retentionNotificationWorkerProvider)
          .put(ManagerBackgroundJobsWorker.class, (Provider) managerBackgroundJobsWorkerProvider)
          .put(DeleteApkFileWorker.class, (Provider) deleteApkFileWorkerProvider)
          .put(
              OnUninstallAppNotificationWorker.class,
              (Provider) onUninstallAppNotificationWorkerProvider)
          .put(
              OnInstallAppNotificationWorker.class,
              (Provider) onInstallAppNotificationWorkerProvider)
          .put(ClearAppTrashWorker.class, (Provider) clearAppTrashWorkerProvider)
          .build();
    }
  }

  // Holds the parameters for one worker component; builderProvider hands out a new one each time.
  private final class WorkerSubcomponentBuilder implements WorkerSubcomponent.Builder {
    private WorkerParameters workerParameters;

    @Override
    public WorkerSubcomponent.Builder setWorkerParameters(WorkerParameters parameters) {
      // A null argument fails here with a NullPointerException instead of later inside a worker
      // factory.
      this.workerParameters = Preconditions.checkNotNull(parameters);
      return this;
    }

    @Override
    public WorkerSubcomponent build() {
      // Guards against building before parameters are set, which would otherwise pass null to
      // InstanceFactory.
      if (workerParameters == null) {
        throw new IllegalStateException(
            WorkerParameters.class.getCanonicalName() + " must be set");
      }
      return new WorkerSubcomponentImpl(this);
    }
  }
}

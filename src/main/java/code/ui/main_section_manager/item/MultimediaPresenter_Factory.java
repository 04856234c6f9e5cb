/*
 * Assembles a MultimediaPresenter from ten providers that cover album, video, music, file, image,
 * recently played and app loading tasks, cloud access and cache clearing. The constructor and
 * create only store the providers and resolve nothing. Each get() call asks every provider once
 * and passes the results by position into a new presenter.
 */
package code.ui.main_section_manager.item;

import code.jobs.other.cloud.Cloud;
import code.jobs.other.cloud.CloudHelper;
import code.jobs.task.cleaner.ClearCacheTask;
import code.jobs.task.manager.GetAlbumsTask;
import code.jobs.task.manager.GetAppsTask;
import code.jobs.task.manager.GetFilesTask;
import code.jobs.task.manager.GetImagesTask;
import code.jobs.task.manager.GetLastPlayedFilesTask;
import code.jobs.task.manager.GetMusicTask;
import code.jobs.task.manager.GetVideoTask;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MultimediaPresenter_Factory implements Factory<MultimediaPresenter> {
  /**
   * The providers themselves are held rather than their values, so each get() may receive fresh or
   * shared task instances, depending on the provider.
   */
  private final Provider<GetAlbumsTask> getAlbumsTaskProvider;

  private final Provider<GetVideoTask> videoTaskProvider;

  private final Provider<GetMusicTask> musicTaskProvider;

  private final Provider<GetFilesTask> filesTaskProvider;

  private final Provider<GetImagesTask> imagesTaskProvider;

  private final Provider<GetLastPlayedFilesTask> lastPlayedFilesTaskProvider;

  private final Provider<GetAppsTask> appsTaskProvider;

  private final Provider<Cloud> cloudProvider;

  private final Provider<CloudHelper> cloudHelperProvider;

  private final Provider<ClearCacheTask> clearCacheTaskProvider;

  /**
   * All ten provider types differ, so passing them in the wrong order fails to compile rather than
   * mixing up tasks.
   */
  public MultimediaPresenter_Factory(Provider<GetAlbumsTask> getAlbumsTaskProvider,
      Provider<GetVideoTask> videoTaskProvider, Provider<GetMusicTask> musicTaskProvider,
      Provider<GetFilesTask> filesTaskProvider, Provider<GetImagesTask> imagesTaskProvider,
      Provider<GetLastPlayedFilesTask> lastPlayedFilesTaskProvider,
      Provider<GetAppsTask> appsTaskProvider, Provider<Cloud> cloudProvider,
      Provider<CloudHelper> cloudHelperProvider, Provider<ClearCacheTask> clearCacheTaskProvider) {
    this.getAlbumsTaskProvider = getAlbumsTaskProvider;
    this.videoTaskProvider = videoTaskProvider;
    this.musicTaskProvider = musicTaskProvider;
    this.filesTaskProvider = filesTaskProvider;
    this.imagesTaskProvider = imagesTaskProvider;
    this.lastPlayedFilesTaskProvider = lastPlayedFilesTaskProvider;
    this.appsTaskProvider = appsTaskProvider;
    this.cloudProvider = cloudProvider;
    this.cloudHelperProvider = cloudHelperProvider;
    this.clearCacheTaskProvider = clearCacheTaskProvider;
  }

  @Override
  public MultimediaPresenter get() {
    // Argument order must follow MultimediaPresenter's constructor. Providers are queried left to
    // right, so one that throws stops the build before later ones are asked.
    return new MultimediaPresenter(
        getAlbumsTaskProvider.get(),
        videoTaskProvider.get(),
        musicTaskProvider.get(),
        filesTaskProvider.get(),
        imagesTaskProvider.get(),
        lastPlayedFilesTaskProvider.get(),
        appsTaskProvider.get(),
        cloudProvider.get(),
        cloudHelperProvider.get(),
        clearCacheTaskProvider.get());
  }

  /**
   * Static form of the constructor with the same parameter order; it resolves nothing until get()
   * is called.
   */
  public static MultimediaPresenter_Factory create(Provider<GetAlbumsTask> getAlbumsTaskProvider,
      Provider<GetVideoTask> videoTaskProvider, Provider<GetMusicTask> musicTaskProvider,
      Provider<GetFilesTask> filesTaskProvider, Provider<GetImagesTask> imagesTaskProvider,
      Provider<GetLastPlayedFilesTask> lastPlayedFilesTaskProvider,
      Provider<GetAppsTask> appsTaskProvider, Provider<Cloud> cloudProvider,
      Provider<CloudHelper> cloudHelperProvider, Provider<ClearCacheTask> clearCacheTaskProvider) {
    return new MultimediaPresenter_Factory(
        getAlbumsTaskProvider,
        videoTaskProvider,
        musicTaskProvider,
        filesTaskProvider,
        imagesTaskProvider,
        lastPlayedFilesTaskProvider,
        appsTaskProvider,
        cloudProvider,
        cloudHelperProvider,
        clearCacheTaskProvider);
  }
}

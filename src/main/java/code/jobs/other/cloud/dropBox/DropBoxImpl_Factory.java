/*
 * Dagger factory for DropBoxImpl. It holds a provider for the context and one for each Dropbox
 * task, covering listing, deleting, moving, copying, sharing links, downloading, uploading, folder
 * creation and thumbnails. Every get() resolves all ten providers in turn and passes the results
 * to a new DropBoxImpl, so the backend's dependencies are fixed at construction and none are
 * looked up lazily afterward.
 */
package code.jobs.other.cloud.dropBox;

import android.content.Context;

import code.jobs.task.manager.dropbox.DropBoxCopyTask;
import code.jobs.task.manager.dropbox.DropBoxCreateFolderTask;
import code.jobs.task.manager.dropbox.DropBoxDeleteTask;
import code.jobs.task.manager.dropbox.DropBoxDownloadFileTask;
import code.jobs.task.manager.dropbox.DropBoxGetSharingLink;
import code.jobs.task.manager.dropbox.DropBoxGetThumbnailTask;
import code.jobs.task.manager.dropbox.DropBoxLoadFilesTask;
import code.jobs.task.manager.dropbox.DropBoxMoveTask;
import code.jobs.task.manager.dropbox.DropBoxUploadTask;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DropBoxImpl_Factory implements Factory<DropBoxImpl> {
  /**
   * Supplies the Android context passed as the first DropBoxImpl argument.
   */
  private final Provider<Context> context;

  private final Provider<DropBoxLoadFilesTask> loadFilesTaskProvider;

  private final Provider<DropBoxDeleteTask> deleteTaskProvider;

  private final Provider<DropBoxMoveTask> moveTaskProvider;

  private final Provider<DropBoxCopyTask> copyTaskProvider;

  private final Provider<DropBoxGetSharingLink> sharingLinkTaskProvider;

  private final Provider<DropBoxDownloadFileTask> downloadTaskProvider;

  private final Provider<DropBoxUploadTask> uploadTaskProvider;

  private final Provider<DropBoxCreateFolderTask> createFolderTaskProvider;

  private final Provider<DropBoxGetThumbnailTask> thumbnailTaskProvider;

  /**
   * Parameters are stored one to one; their order matches create() and the DropBoxImpl constructor
   * call in get(), and most are distinct task types, so a mismatch would usually fail to compile.
   */
  public DropBoxImpl_Factory(
      Provider<Context> context,
      Provider<DropBoxLoadFilesTask> loadFilesTaskProvider,
      Provider<DropBoxDeleteTask> deleteTaskProvider,
      Provider<DropBoxMoveTask> moveTaskProvider,
      Provider<DropBoxCopyTask> copyTaskProvider,
      Provider<DropBoxGetSharingLink> sharingLinkTaskProvider,
      Provider<DropBoxDownloadFileTask> downloadTaskProvider,
      Provider<DropBoxUploadTask> uploadTaskProvider,
      Provider<DropBoxCreateFolderTask> createFolderTaskProvider,
      Provider<DropBoxGetThumbnailTask> thumbnailTaskProvider) {
    this.context = context;
    this.loadFilesTaskProvider = loadFilesTaskProvider;
    this.deleteTaskProvider = deleteTaskProvider;
    this.moveTaskProvider = moveTaskProvider;
    this.copyTaskProvider = copyTaskProvider;
    this.sharingLinkTaskProvider = sharingLinkTaskProvider;
    this.downloadTaskProvider = downloadTaskProvider;
    this.uploadTaskProvider = uploadTaskProvider;
    this.createFolderTaskProvider = createFolderTaskProvider;
    this.thumbnailTaskProvider = thumbnailTaskProvider;
  }

  @Override
  public DropBoxImpl get() {
    // Each provider is called once per get(), in field order; whether that returns new or shared
    // task objects depends on the providers' own scopes.
    return new DropBoxImpl(
        context.get(),
        loadFilesTaskProvider.get(),
        deleteTaskProvider.get(),
        moveTaskProvider.get(),
        copyTaskProvider.get(),
        sharingLinkTaskProvider.get(),
        downloadTaskProvider.get(),
        uploadTaskProvider.get(),
        createFolderTaskProvider.get(),
        thumbnailTaskProvider.get());
  }

  /**
   * Static entry point used by generated components; it only wraps the providers and resolves none
   * of them yet.
   */
  public static DropBoxImpl_Factory create(
      Provider<Context> context,
      Provider<DropBoxLoadFilesTask> loadFilesTaskProvider,
      Provider<DropBoxDeleteTask> deleteTaskProvider,
      Provider<DropBoxMoveTask> moveTaskProvider,
      Provider<DropBoxCopyTask> copyTaskProvider,
      Provider<DropBoxGetSharingLink> sharingLinkTaskProvider,
      Provider<DropBoxDownloadFileTask> downloadTaskProvider,
      Provider<DropBoxUploadTask> uploadTaskProvider,
      Provider<DropBoxCreateFolderTask> createFolderTaskProvider,
      Provider<DropBoxGetThumbnailTask> thumbnailTaskProvider) {
    return new DropBoxImpl_Factory(
        context,
        loadFilesTaskProvider,
        deleteTaskProvider,
        moveTaskProvider,
        copyTaskProvider,
        sharingLinkTaskProvider,
        downloadTaskProvider,
        uploadTaskProvider,
        createFolderTaskProvider,
        thumbnailTaskProvider);
  }
}

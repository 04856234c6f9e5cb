/*
 * Callback receiving a loaded file list or the path of a finished action.
 */
package code.jobs.other.cloud;

import code.data.FileItem;

import java.util.List;

public interface CloudCallBack {

    void onFilesLoaded(List<FileItem> files);

    void onCompleted(String path);
}

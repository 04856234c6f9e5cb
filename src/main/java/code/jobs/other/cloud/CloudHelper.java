/*
 * Facade over cloud backends: getCloud picks a Cloud for a path, and the remaining methods run
 * file actions through a CloudActionHelper or CloudCallBack. Every action except getSharingLink
 * returns a boolean; its meaning is left to the implementation.
 */
package code.jobs.other.cloud;

import code.data.FileItem;

import java.util.List;

public interface CloudHelper {

    Cloud getCloud(String path);

    boolean openFile(FileItem fileItem, CloudView cloudView);

    void getSharingLink(FileItem fileItem, CloudCallBack cloudCallBack);

    boolean createFolder(String path, String folderName, CloudActionHelper cloudActionHelper);

    boolean deleteFiles(List<FileItem> fileItems, CloudActionHelper cloudActionHelper);

    boolean copyFiles(List<FileItem> files, CloudActionHelper cloudActionHelper);

    boolean moveFiles(List<FileItem> files, String newPath, String oldPath, CloudActionHelper cloudActionHelper);

    boolean uploadFiles(List<FileItem> files, String path, String fileType, CloudActionHelper cloudActionHelper);

    boolean renameFile(FileItem fileItem, String name, CloudActionHelper cloudActionHelper);
}

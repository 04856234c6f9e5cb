/*
 * Contract for a cloud storage backend: it lists a folder into a CloudView and runs file
 * operations, reporting through CloudCallBack or CloudActionHelper. DefaultImpls gives static
 * entry points that emulate optional trailing parameters, where each set bit of mask marks one
 * argument to replace by null before forwarding to the interface method.
 */
package code.jobs.other.cloud;

import code.data.FileItem;

import java.util.List;

public interface Cloud {

    void listFiles(FileItem fileItem, CloudView cloudView);

    void attachView(CloudView cloudView);

    void download(List<FileItem> fileItemList, String toFileType,
                  CloudCallBack cloudCallBack, CloudActionHelper actionHelper);

    void uploadFiles(List<FileItem> files, String toPath, CloudCallBack cloudCallBack);

    void deleteFiles(List<FileItem> fileItems, CloudCallBack cloudCallBack);

    void createFolder(String path, String folderName, CloudActionHelper cloudActionHelper);

    void sendFiles(List<FileItem> fileItems, CloudActionHelper cloudActionHelper);

    void moveFiles(List<FileItem> fileItems, String path, CloudActionHelper cloudActionHelper);

    void copyFiles(List<FileItem> fileItems, String path, CloudActionHelper cloudActionHelper);

    void renameFile(FileItem fileItem, String name, CloudActionHelper cloudActionHelper);

    /**
     * Bit n of mask stands for parameter n counted from zero, so bit 1 is the first forwarded
     * argument, bit 2 the second, bit 8 the fourth; a non-null marker always throws.
     */
    final class DefaultImpls {

        public static void filesList(Cloud cloud, FileItem fileItem, CloudView cloudView,
                                     int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: filesList");
            } else {
                // cloudView is the second parameter, so mask 2 (or any mask with that bit, e.g. 3)
                // passes null instead of the given view.
                if ((mask & 2) != 0) {
                    cloudView = (CloudView) null;
                }
                cloud.listFiles(fileItem, cloudView);
            }
        }

        public static void download(Cloud cloud, List fileItemList, String toFileType,
                                    CloudCallBack cloudCallBack, CloudActionHelper actionHelper,
                                    int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: download");
            } else {
                // actionHelper is the fourth parameter: mask 8 turns it into null, while mask 4
                // leaves it and the callback unchanged.
                if ((mask & 8) != 0) {
                    actionHelper = (CloudActionHelper) null;
                }
                cloud.download(fileItemList, toFileType, cloudCallBack, actionHelper);
            }
        }
    }
}

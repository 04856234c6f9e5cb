/*
 * Declares the copy dialog contract. The presenter copies one named file or a list of FileItem
 * entries to a path, and each call also takes a separate display path. The view shows messages,
 * toggles loading and returns its host FileWorkActivity.
 */
package code.ui.main_section_manager.workWithFile.copy;

import code.data.FileItem;
import code.ui.base.BaseContract;
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity;

import java.util.ArrayList;

public final class CopyDialogContract {

    public interface Presenter extends BaseContract.Presenter<View> {

        void copyFile(String name, String path, String pathShow);

        void copyFiles(ArrayList<FileItem> items, String path, String pathShow);
    }

    public interface View extends BaseContract.View  {

        void showMessage(String message);

        void setLoading2(boolean visible);

        FileWorkActivity getFileWorkActivity();
    }
}

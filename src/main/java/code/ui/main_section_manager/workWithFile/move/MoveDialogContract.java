/*
 * Declares the move dialog's contract. The presenter moves either one named file or a list of
 * FileItem entries from oldPathIn to pathIn. The view exposes its FileWorkActivity, a target path
 * setter and a loading toggle.
 */
package code.ui.main_section_manager.workWithFile.move;

import code.data.FileItem;
import code.ui.base.BaseContract;
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity;

import java.util.ArrayList;

final public class MoveDialogContract {

    public interface Presenter extends BaseContract.Presenter<MoveDialogContract.View> {

        void moveFile(String fileName, String oldPathIn, String pathIn);
        void moveFiles(ArrayList<FileItem> files, String oldPathIn, String pathIn);
    }

    public interface View extends BaseContract.View {
        FileWorkActivity getFileWorkActivity();
        void setTargetPath(String path);
        void setLoading5(boolean flag);
    }
}

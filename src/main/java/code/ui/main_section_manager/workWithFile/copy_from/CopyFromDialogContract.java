/*
 * Declares the copy-from dialog's contract. The presenter copies a list of FileItem entries into a
 * target FileItem, and the view supplies its FileWorkActivity and a loading toggle.
 */
package code.ui.main_section_manager.workWithFile.copy_from;

import code.data.FileItem;
import code.ui.base.BaseContract;
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity;

import java.util.ArrayList;

final public class CopyFromDialogContract {
    public interface Presenter extends BaseContract.Presenter<CopyFromDialogContract.View> {
        void copyFiles(ArrayList<FileItem> files, FileItem pasteInFileItem);
    }

    public interface View extends BaseContract.View {
        FileWorkActivity getFileWorkActivity();
        void setLoading4(boolean flag);
    }
}

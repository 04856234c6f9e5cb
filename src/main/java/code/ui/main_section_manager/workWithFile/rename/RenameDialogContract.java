/*
 * Declares the rename dialog's contract. The presenter renames one FileItem to a given name, and
 * the view exposes its host activity and a loading toggle.
 */
package code.ui.main_section_manager.workWithFile.rename;

import android.support.v4.app.FragmentActivity;

import code.data.FileItem;
import code.ui.base.BaseContract;

final public class RenameDialogContract {

    public interface Presenter extends BaseContract.Presenter<RenameDialogContract.View> {
        void renameFile(FileItem fileItem, String name);
    }

    public interface View extends BaseContract.View {
        FragmentActivity getHostActivity();
        void setLoading(boolean flag);
    }


}

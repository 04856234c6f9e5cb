/*
 * Declares the delete dialog's contract. The presenter deletes a list of FileItem entries, and the
 * view exposes its host FragmentActivity and a loading flag toggle.
 */
package code.ui.main_section_manager.workWithFile.delete;

import android.support.v4.app.FragmentActivity;

import code.data.FileItem;
import code.ui.base.BaseContract;

import java.util.ArrayList;

final public class DeleteDialogContract {

    public interface Presenter extends BaseContract.Presenter<DeleteDialogContract.View> {
        void deleteFiles(ArrayList<FileItem> files);
    }

    public interface View extends BaseContract.View {
        FragmentActivity getActivity();
        void setLoading(boolean flag);
    }

}

/*
 * Declares the manager section contract. The presenter shares a list of files and creates a
 * directory from a base path, a new path and a title. The view shows messages and returns its
 * hosting FragmentActivity.
 */
package code.ui.main_section_manager._self;

import android.support.v4.app.FragmentActivity;

import code.data.FileItem;
import code.ui.base.BaseContract;

import java.util.ArrayList;

public final class SectionManagerContract {

    public interface Presenter extends BaseContract.Presenter<SectionManagerContract.View> {

        void shareFiles2(ArrayList<FileItem> files);

        void createDirectory(String pathBase, String pathNew, String title);
    }

    public interface View extends BaseContract.View {

        void showMessage(String message);

        FragmentActivity getActivity();
    }
}

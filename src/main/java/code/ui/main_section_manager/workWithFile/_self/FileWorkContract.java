/*
 * Declares the contract for the file operation screen. The presenter resolves a File, runs an
 * action of a given FileActionType over a list of items toward a destination path, and checks for
 * conflicts. checkConflicts takes a resolution code and a String-to-Integer map of earlier
 * resolutions. Its cancel callback receives a map of the same shape. The view returns its
 * FileWorkActivity and shows or hides a loading dialog.
 */
package code.ui.main_section_manager.workWithFile._self;

import code.data.FileActionType;
import code.ui.base.BaseContract;

import com.simplemobiletools.commons.models.FileDirItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class FileWorkContract {

    public interface Presenter extends BaseContract.Presenter<View> {

        File resolveFile(File file);

        void performAction(ArrayList<FileDirItem> fileList, String destinationPath, FileActionType actionType);

        void checkConflicts(ArrayList<FileDirItem> fileDirItems,
                       String destinationPath,
                       int conflictResolution,
                       LinkedHashMap<String, Integer> oldConflictResolution,
                       Function1<? super LinkedHashMap<String, Integer>, Unit> cancel);
    }

    public interface View extends BaseContract.View {

        FileWorkActivity getActivity();

        void showLoadingDialog(boolean needToShow, Function0<Unit> onCancelled);

        // Java form of the Kotlin default argument that DefaultImpls bridges (see below).
        default void showLoadingDialog(boolean needToShow) { showLoadingDialog(needToShow, null); }

        final class DefaultImpls {
            // Fills in the default onCancelled callback for callers that omit it.
            public static void showLoadingDialog(View view, boolean needToShow, Function0<Unit> onCancelled, int mask, Object superCall) {
                // A non-null superCall throws before the view is called, so the dialog is left as
                // it was.
                if (superCall != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showLoadingDialog");
                }
                // Only bit 2 of mask is read: when set the callback becomes null, when clear
                // onCancelled passes through as given.
                view.showLoadingDialog(needToShow, (mask & 2) != 0 ? null : onCancelled);
            }
        }
    }
}

/*
 * Display side that a cloud backend drives: it shows messages, a loading state, a list of flexible
 * adapter items and single-item updates, and exposes its FragmentActivity. DefaultImpls forwards
 * onUpdateList to updateList, treating the argument as optional.
 */
package code.jobs.other.cloud;

import android.support.v4.app.FragmentActivity;

import code.data.adapters.file.FileItemInfo;

import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

public interface CloudView {

    void showMessage(String message);

    FragmentActivity getActivity();

    void showLoading();

    void showItems(List<IFlexible<?>> items);

    void updateList(FileItemInfo fileItemInfo);

    final class DefaultImpls {
        public static void onUpdateList(CloudView cloudView, FileItemInfo fileItemInfo, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onUpdateList");
            } else {
                // fileItemInfo is the only parameter, so mask 1 sends null to updateList; a
                // non-null marker throws before this.
                if ((mask & 1) != 0) {
                    fileItemInfo = (FileItemInfo) null;
                }
                cloudView.updateList(fileItemInfo);
            }
        }
    }
}

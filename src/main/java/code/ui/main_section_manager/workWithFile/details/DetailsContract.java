/*
 * Declares the details screen's contract. Each presenter method looks up one fact about a
 * FileItem: the details text, with or without an explicit Context, its size, or its path. The
 * result goes back through a Kotlin Function1 callback instead of a return value, so it need not
 * be ready when the call returns. The view adds nothing to the base view.
 */
package code.ui.main_section_manager.workWithFile.details;

import android.content.Context;

import code.data.FileItem;
import code.ui.base.BaseContract;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

final public class DetailsContract {
    public interface Presenter extends BaseContract.Presenter<DetailsContract.View> {
        void loadDetailsWithContext(FileItem fileItem, Context context, Function1<? super String, Unit> callback);
        void loadDetails(FileItem fileItem, Function1<? super String, Unit> callback);
        void loadSize(FileItem fileItem, Function1<? super Long, Unit> callback);
        void loadPath(FileItem fileItem, Function1<? super String, Unit> callback);
    }

    public interface View extends BaseContract.View {
    }
}

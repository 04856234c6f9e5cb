/*
 * Empty View and Presenter roles; BaseContract.Presenter ties the presenter to this View type.
 */
package code.ui.main_section_wallpaper.category_detail;

import code.ui.base.BaseContract;

public final class DetailCategoryContract {

    public interface View extends BaseContract.View {
    }

    public interface Presenter extends BaseContract.Presenter<View> {
    }
}

package code.ui.main_section_wallpaper.category_detail;

import code.ui.base.BaseContract;

/**
 * Extends the raw BaseContract.Presenter, so its view type parameter goes unchecked.
 */
public interface DetailCategoryContract$Presenter extends BaseContract.Presenter {
}

package code.ui.main_section_wallpaper.category_detail;

import code.ui.base.BaseContract;

/**
 * Adds nothing beyond the base view contract.
 */
public interface DetailCategoryContract$View extends BaseContract.View {
}

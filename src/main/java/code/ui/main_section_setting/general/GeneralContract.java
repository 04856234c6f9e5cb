/*
 * Declares the general settings contract. The presenter adds no methods, and the view shows a list
 * of FlexibleAdapter items and marks the selected position.
 */
package code.ui.main_section_setting.general;

import code.ui.base.BaseContract;

import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

final public class GeneralContract {
    public interface Presenter extends BaseContract.Presenter<GeneralContract.View> {
    }

    public interface View extends BaseContract.View {
        void showItems(List<? extends IFlexible<?>> list);
        void setSelectedPosition(int position);
    }
}

package code.data.adapters.manager.menu.top;

import android.support.v7.widget.RecyclerView;

import code.data.adapters.base.AdapterItem;
import code.data.adapters.base.ModelViewHolder;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

import vom.cleanfm.R;

/**
 * Menu row whose model is an int and whose view is always marked active.
 */
public final class MenuManagerTopInfo extends AdapterItem<Integer, ManagerTopMenuView> {
    public MenuManagerTopInfo(final int model) {
        super(model);
    }

    @Override
    public void bindModel(final FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>> adapter, final ModelViewHolder<ManagerTopMenuView> holder, final int position, final List<Object> payloads) {
        // The base binding runs first. The active flag is set only when a holder is given, so a
        // null holder is skipped.
        super.bindModel(adapter, holder, position, payloads);
        if (holder != null) {
            holder.setActive(true);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.view_manager_top_menu_2;
    }
}

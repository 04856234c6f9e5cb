package code.data.adapters.manager.menu.top;

import android.support.v7.widget.RecyclerView;
import android.view.View;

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
    public void bindModel(final FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>> adapter, final ModelViewHolder<ManagerTopMenuView> holder, final int position, final List<?> payloads) {
        // The base binding runs first. The active flag is set only when a holder is given, so a
        // null holder is skipped.
        super.bindModel(adapter, holder, position, payloads);
        if (holder != null) {
            holder.itemView.setActivated(true);
        }
    }

    /*
     * AdapterItem's Kotlin bindViewHolder/createViewHolder carry generic signatures that differ from
     * the library's raw ones, so javac would not count them as implementing IFlexible in a Java
     * subclass; declared again here with the raw signatures, handing on to them.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void bindViewHolder(final FlexibleAdapter adapter, final RecyclerView.ViewHolder holder, final int position, final List payloads) {
        super.bindViewHolder((FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>) adapter, holder, position, (List<?>) payloads);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public RecyclerView.ViewHolder createViewHolder(final View view, final FlexibleAdapter adapter) {
        return super.createViewHolder(view, (FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>) adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.view_manager_top_menu_2;
    }
}

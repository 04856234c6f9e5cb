/*
 * Wraps an ItemHistory as an adapter item that is drawn with the history row layout,
 * view_history_item.
 */
package code.data.adapters.wallpaper

import code.data.adapters.base.AdapterItem

import vom.cleanfm.R

class ItemHistoryInfo(model: ItemHistory) : AdapterItem<ItemHistory, ItemHistoryView>(model) {

    /*__________________________DERIVED__________________________*/
    override val layoutId: Int
        get() = R.layout.view_history_item
}

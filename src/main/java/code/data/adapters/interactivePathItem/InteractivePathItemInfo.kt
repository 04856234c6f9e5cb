/*
 * Wraps an InteractivePathItem as an adapter entry, which is shown through InteractivePathItemView
 * inside the wrapper layout.
 */
package code.data.adapters.interactivePathItem

import code.data.adapters.base.AdapterItem

import vom.cleanfm.R

class InteractivePathItemInfo(model: InteractivePathItem): AdapterItem<InteractivePathItem, InteractivePathItemView>(model) {
    override fun getLayoutToInflate(): Int = R.layout.view_interactive_path_item_wrapper
}

/*
 * Adapter item that pairs an Image with ItemPictureBottomView, inflated from
 * view_bottom_sheet_info_image_item.
 */
package code.data.adapters.wallpaper.bottomInfo

import code.data.Image
import code.data.adapters.base.AdapterItem
import vom.cleanfm.R

class ItemPictureBottomInfo(model: Image) : AdapterItem<Image, ItemPictureBottomView>(model) {

    override val layoutId get() = R.layout.view_bottom_sheet_info_image_item
}

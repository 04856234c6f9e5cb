/*
 * Adapter item for a picture or category tile that can be filtered by text against the image's
 * tags.
 */
package code.data.adapters.wallpaper

import code.data.adapters.base.AdapterItem

import eu.davidea.flexibleadapter.items.IFilterable

import java.io.Serializable

import vom.cleanfm.R

class ItemPictureInfo(model: ItemPicture) : AdapterItem<ItemPicture,ItemPictureView>(model), IFilterable<String>, Serializable {

    /*__________________________DERIVED__________________________*/
    override val layoutId: Int
        get() = R.layout.view_picture_item

    override fun filter(constraint: String): Boolean {
        // Tags are joined with ", ", and both sides are lowercased with the default locale before
        // a substring check. For example, tags [Sea, Sky] give "sea, sky", which matches "A, S". A
        // missing model, image or tag list never matches.
        return model?.image?.tags?.joinToString()?.toLowerCase()?.contains(constraint.toLowerCase()) ?: false
    }
}

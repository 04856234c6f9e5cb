/*
 * Builds one file row for a FlexibleAdapter list from a FileItemWrapper and supports text search
 * over file names. The layout is chosen from the wrapper's selectedSide. During binding, the row
 * first highlights matches of the adapter's current filter string in the name. It then restyles
 * the row depending on whether the adapter uses a SmoothScrollLinearLayoutManager. The adapter
 * calls filter() with the same string to decide which rows stay visible.
 */
package code.data.adapters.file

import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import code.data.adapters.base.AdapterItem
import code.data.adapters.base.ModelViewHolder
import code.utils.Res
import code.utils.tools.Tools
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.utils.FlexibleUtils
import java.io.Serializable
import vom.cleanfm.R

class FileItemInfo(model: FileItemWrapper) : AdapterItem<FileItemWrapper, FileItemView>(model),
        IFilterable<String>, Serializable {

    override fun getLayoutRes(): Int
        {
            // A selectedSide of 0 picks view_file_item; null or any other value, such as 1, picks
            // the left check box layout.
            val integer: Int? = model?.selectedSide
            return if(integer != null && integer == 0){
                R.layout.view_file_item
            }else {
                R.layout.view_file_item_left_check_box
            }
        }

    override fun bindModel(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
            holder: ModelViewHolder<FileItemView>?, position: Int, payloads: List<Any>?) {
        super.bindModel(adapter, holder, position, payloads)

        // Highlighting runs only while the adapter holds a filter; the words passed in are the
        // string that filter() matches against.
        if(adapter!=null && adapter.hasFilter()) {
            // Getting the user entered search words
            val words = adapter.getFilter(String::class.java)
            // Getting the underlining held view
            val view = holder?.view
            // Highlights the parts of the file name that match the given words
            val tv1: TextView? = view?.findViewById<TextView>(R.id.nameFile)
            FlexibleUtils.highlightWords(tv1!!, model?.file?.name, words,
                            Res.getResources().getColor(R.color.colorAccent)
            )

        }
        // Any failure in the restyling below is logged through Tools.logCrash instead of being
        // thrown, so binding still completes.
        try {

            // With a SmoothScrollLinearLayoutManager, rows are laid out horizontally, the row and
            // icon get navigation-sized dimensions, and the name is left-aligned and black. Any
            // other layout manager keeps the layout's own sizes and only sets white text.
            if(adapter?.getFlexibleLayoutManager() is SmoothScrollLinearLayoutManager){
                val view = holder?.view
                if (view != null) {
                    view.setOrientation(LinearLayout.HORIZONTAL)
                    setLayoutHeight(view.findViewById<RelativeLayout>(R.id.rlIconFile),
                            Res.getResources().getDimension(R.dimen.height_item_list_navigation).toInt())
                    setIconSize(view.findViewById<AppCompatImageView>(R.id.iconFile),
                            Res.getResources().getDimension(R.dimen.size_item_icon_list_navigation).toInt())
                    val tvNameFile: AppCompatTextView = view.findViewById(R.id.nameFile)!!
                    tvNameFile.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                    tvNameFile.setVisibility(View.VISIBLE)
                    tvNameFile.setTextColor(ContextCompat.getColor(view.context, android.R.color.black))
                }
            }else{
                val view  = holder?.view
                if (view != null) {
                    val tvNameFile = view.findViewById<AppCompatTextView>(R.id.nameFile)!!
                    tvNameFile.setTextColor(ContextCompat.getColor(view.context, android.R.color.white))
                }
            }
        }catch (e: Throwable) {
            Tools.logCrash("FileItemInfo", "!!ERROR bindViewHolder()", e)
        }

    }

    override fun filter(constraint: String): Boolean {
        // Matching is a case-insensitive substring test, so "DOC" matches "report.docx". A null
        // model, file or name returns false, which removes the row.
        return model?.file?.name?.toLowerCase()?.contains(constraint.toLowerCase()) ?: false
    }

    private fun setLayoutHeight(layout: RelativeLayout?, height: Int) {
        // The height is only set when the layout's params are LinearLayout.LayoutParams, that is,
        // when its parent is a LinearLayout.
        val params = if(layout?.getLayoutParams() is LinearLayout.LayoutParams){
            layout?.getLayoutParams() as LinearLayout.LayoutParams
        }else{
            null
        }

        params?.height = height
                layout?.setLayoutParams(params)


    }

    private fun setIconSize(view: AppCompatImageView?, height: Int) {
        // The same value is used for width and height, which makes the icon square, and it applies
        // only under a RelativeLayout parent.
        val params = if(view?.getLayoutParams() is RelativeLayout.LayoutParams){
            view?.getLayoutParams() as RelativeLayout.LayoutParams
        }else{
            null
        }

        params?.height = height
        params?.width = height
        view?.setLayoutParams(params)
        view?.invalidate()
    }
}

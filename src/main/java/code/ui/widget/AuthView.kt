/*
 * A custom layout that inflates R.layout.tool_auth and reads a loading type from its AuthView
 * styleable attributes. Child lookups go through a lazily created map cache keyed by view id.
 */
package code.ui.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View

import java.util.HashMap

import vom.cleanfm.R

@Suppress("RedundantVisibilityModifier")
class AuthView(
    context: Context,
    attrs: AttributeSet?
) : BaseConstraintLayout(context, attrs) {

    override fun getLayoutToInflate(): Int = R.layout.tool_auth
    override fun getStyleable(): IntArray
        = code.R.styleable.AuthView

    var loadingType = 0
    var isLoadingType = true

    init {
        initProperties(attrs)
    }

    override fun readAttributes(array: TypedArray) {
        // Index 0 of the typed array, defaulting to 0. isLoadingType is true only for 0, so an
        // attribute value of 1 gives false.
        loadingType = array.getInteger(0, 0)
        isLoadingType = loadingType == 0
    }

    override fun initViews() {
    }

    fun setType(isIndeterminate: Boolean) {
        // Only the flag changes here; loadingType keeps the value read from XML. The initViews
        // call does nothing in this class.
        isLoadingType = isIndeterminate
        initViews()
    }

    private var viewCache: HashMap<Int, View?>? = null

    override fun findChildView(id: Int): View? {
        // getOrPut treats a null value as absent, so an id that finds no view is searched for
        // again on every call.
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        return cache.getOrPut(
            id,
            {
                findViewById(id)
            })
    }
}

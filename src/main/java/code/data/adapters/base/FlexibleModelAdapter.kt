/*
 * A FlexibleAdapter that can carry one IModelView.Listener, which AdapterItem.createHolder copies
 * onto each holder it makes. The two-argument constructor leaves the listener null.
 */
package code.data.adapters.base

import code.utils.interfaces.IModelView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

/**
 * Flexible adapter
 */
class FlexibleModelAdapter<T : IFlexible<*>> : FlexibleAdapter<T> {

    private var listener: IModelView.Listener? = null

    constructor(items: List<T>?, listeners: Any?) : super(items, listeners)

    constructor(items: List<T>?, listeners: Any?, listener: IModelView.Listener) : super(items, listeners) {
        this.listener = listener
    }

    fun getListener() = listener
}

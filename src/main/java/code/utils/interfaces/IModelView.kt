package code.utils.interfaces

/**
 * A view that shows one model and reports user actions on it to a [Listener].
 */
interface IModelView<T> {

    var model: T?

    var listener: Listener?

    /**
     * One callback: the action type and the model it concerns. The other names are the ones the
     * views call it by; they all hand on to [onModelChanged].
     */
    interface Listener {
        fun onModelChanged(type: Int, model: Any)

        fun onAction(type: Int, model: Any) = onModelChanged(type, model)

        fun onEvent(type: Int, model: Any) = onModelChanged(type, model)

        fun onChange(type: Int, model: Any) = onModelChanged(type, model)

        fun onModelAction(type: Int, model: Any) = onModelChanged(type, model)

        fun onItemChanged(type: Int, model: Any) = onModelChanged(type, model)
    }
}

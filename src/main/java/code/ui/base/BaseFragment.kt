/*
 * Base fragment that inflates the subclass's layout, then calls setupViews and initData with the
 * inflated root. It dismisses a stored snackbar when the fragment stops being visible to the user
 * and re-shows it when one is pending, and offers child-fragment helpers.
 */
package code.ui.base

import android.content.Context
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseFragment : Fragment() {

// host code

    protected abstract fun getLayoutId(): Int

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews runs before initData, so data loading can assume the views are already wired.
        setupViews(view)
        initData(view, savedInstanceState)
    }

    protected open fun setupViews(root: View) {}

    protected open fun initData(root: View, savedInstanceState: Bundle?) {}

    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }

// ui stuff

    protected fun beginFragmentTransaction(): FragmentTransaction? {
        // Any throwable yields null, so callers must handle a missing transaction.
        return try {
            childFragmentManager.beginTransaction()
        } catch (ignored: Throwable) {
            null
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser) {
            // A pending snackbar is dismissed first and then shown again once visible; the pending
            // flag is cleared either way.
            if (snackbarPending && snackbar != null) {
                hideSnackbar()
                snackbar?.show()
            }
            snackbarPending = false
        } else {
            hideSnackbar()
        }
    }

    protected open fun hideSnackbar() {
        snackbar?.apply {
            if (this.isShown()) {
                this.dismiss()
            }
        }
    }

    private var snackbarPending = false
    private var snackbar: Snackbar? = null

    open fun getFragmentName(): String {
        return ""
    }

    // Fragment manage functions...

    protected abstract fun getLogTag(): String

    /**
     * Transactions go to the receiver's childFragmentManager, nesting the fragment inside it; tag
     * defaults to null, and commit() returns a negative number because nothing is added to the
     * back stack.
     */
    protected fun Fragment.addFragment(fragment: BaseFragment, id: Int, tag: String? = null): Int {
        val fm = this.childFragmentManager
        val fragmentTransaction = fm.beginTransaction()
        fragmentTransaction.add(id, fragment, tag)
        return fragmentTransaction.commit()
    }

    protected fun Fragment.replaceFragment(fragment: BaseFragment, id: Int, tag: String? = null): Int {
        val fm = this.childFragmentManager
        val fragmentTransaction = fm.beginTransaction()
        fragmentTransaction.replace(id, fragment, tag)
        return fragmentTransaction.commit()
    }
}

/*
 * Base activity that logs each lifecycle callback under the subclass's tag, runs a fixed setup
 * sequence in onCreate, and saves and restores Icepick-annotated fields. It also tracks one
 * loading dialog, counts alternating volume key presses, and offers helpers that add or replace
 * fragments through the support fragment manager. Subclasses supply layoutId and getLogTag and may
 * override setupViews and initData.
 */
package code.ui.base

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.View

import code.ui.dialogs.LoadingDialog
import code.ui.dialogs.SupportLoadingDialog
import code.utils.interfaces.IAnalytics
import code.utils.tools.Tools

import icepick.Icepick

abstract class BaseActivity : AppCompatActivity(), SupportLoadingDialog, IAnalytics {

    // fields

    private var fullScreen: Boolean = false

    private var savedState: Bundle? = null
    /**
     * Subclasses override this to opt into a full-screen layout; the default reads a field
     * initialized to false.
     */
    protected open val isFullScreen: Boolean
        get() {
            return fullScreen
        }

    // hw key press counter

    private var keyPressCount: Int = 0

    private var lastKeyCode: Int = 0

// host code :)

    override fun onCreate(savedInstanceState: Bundle?) {

        Tools.log(getLogTag(), "onCreate(${Tools.getToString(savedInstanceState)})")

        super.onCreate(savedInstanceState)

        // FULLSCREEN!!!
        if (isFullScreen) {
            // These flags let content lay out behind the status bar while keeping insets stable;
            // the bars themselves stay visible.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        // set layout
        setContentView(layoutId)
        // Restore runs after setContentView, so setupViews and initData both see restored field
        // values, and initData still receives the raw bundle, null on a first launch.
        Icepick.restoreInstanceState(this, savedInstanceState)

        // setup views
        setupViews()

        // get data
        initData(savedInstanceState)

        // remembed saved state
        savedState = savedInstanceState

        //send event
        try {
            // Any failure while sending the analytics event is swallowed so it cannot abort
            // activity creation.
            sendEvent()
        } catch (ignored: Throwable) {
        }
    }

    protected abstract val layoutId: Int

    protected open fun setupViews() {}

    protected open fun initData(savedInstanceState: Bundle?) {}

    protected abstract fun getLogTag(): String

    override fun onRestart() {
        Tools.log(getLogTag(), "onRestart()")
        super.onRestart()
    }

    override fun onStart() {
        Tools.log(getLogTag(), "onStart()")
        super.onStart()
    }

    override fun onResume() {
        Tools.log(getLogTag(), "onResume()")
        super.onResume()
    }

    override fun onPause() {
        Tools.log(getLogTag(), "onPause()")
        super.onPause()
    }

    override fun onStop() {
        Tools.log(getLogTag(), "onStop()")
        super.onStop()
    }

    override fun onDestroy() {
        Tools.log(getLogTag(), "onDestroy()")

        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved after super so Icepick writes its entries into the same bundle that onCreate later
        // restores from.
        Icepick.saveInstanceState(this, outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    // hw key press sequence counting

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        // count alternating volume key presses

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            //reset the sequence after 2 seconds
            if (keyPressCount == 0) {
                // Scheduled only when the count is zero, at the start of a sequence, so a whole
                // sequence shares one reset; the block handed to Tools.runDelayed with 2000 clears
                // both counters.
                Tools.runDelayed(2000) {
                    keyPressCount = 0
                    lastKeyCode = 0
                }
            }
            //increase keys press count
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && (lastKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN || lastKeyCode == 0)) {
                // A press counts only when it starts a sequence or differs from the previous key:
                // UP, DOWN, UP gives 3, while UP, UP, DOWN gives 2.
                keyPressCount++
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && (lastKeyCode == KeyEvent.KEYCODE_VOLUME_UP || lastKeyCode == 0)) {
                keyPressCount++
            }
            //remember last key
            lastKeyCode = keyCode
        }

        // The key is still passed to super, so default key handling runs as usual.
        return super.onKeyDown(keyCode, event)
    }

// ui stuff

    protected val loadingDialog2: LoadingDialog?
        get() {
            // Returns the same reference as getLoadingDialog, under another name for subclasses.
            return loadingDialog
        }

    protected fun setLoadingDialog(loadingDialog: LoadingDialog?) {
        this.loadingDialog = loadingDialog
    }

    override fun getLoadingDialog(): LoadingDialog? {
        return loadingDialog
    }

    /**
     * Each call starts a new transaction that the caller must commit.
     */
    override fun getFragmentTransaction(): FragmentTransaction {
        return supportFragmentManager.beginTransaction()
    }

    // Fragment manage functions...

    private var loadingDialog: LoadingDialog? = null

    fun showLoading(msg: String? = null, callback: (() -> Unit)? = null) {
        // Replaces the stored reference, so after two calls without hideLoading only the newer
        // dialog is passed to dismissDialog.
        loadingDialog = LoadingDialog.show(this, msg, callback)
    }

    fun hideLoading() {
        LoadingDialog.dismissDialog(loadingDialog)
    }

    /**
     * Uses the receiver's supportFragmentManager, so it can target another activity; commit()
     * returns a negative number here because the transaction is not added to the back stack.
     */
    protected fun AppCompatActivity.addFragment(fragment: BaseFragment, id: Int, tag: String?): Int {
        val fm = supportFragmentManager
        val fragmentTransaction = fm.beginTransaction()
        fragmentTransaction.add(id, fragment, tag)
        return fragmentTransaction.commit()
    }

    /**
     * Like addFragment, but replaces whatever fragments are in container id.
     */
    protected fun AppCompatActivity.replaceFragment(fragment: BaseFragment, id: Int, tag: String?): Int {
        val fm = supportFragmentManager
        val fragmentTransaction = fm.beginTransaction()
        fragmentTransaction.replace(id, fragment, tag)
        return fragmentTransaction.commit()
    }
}

/*
 * Serves a list of BaseFragment pages to a ViewPager, in the order addFragment adds them; each
 * page title comes from its fragment's getFragmentName().
 */
package code.data.adapters.base

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import code.ui.base.BaseFragment

class CommonFragmentPagerAdapter(manager: FragmentManager)
    : FragmentPagerAdapter(manager) {

    private val fragmentManager: FragmentManager
    private val fragments = arrayListOf<BaseFragment>()

    private val simpleName = CommonFragmentPagerAdapter::class.java.simpleName

    override fun getItem(position: Int): Fragment? {
        return try {
            // An out-of-range position is caught and yields null.
            fragments[position]
        } catch (e: Throwable) {
            null
        }
    }

    override fun getItemPosition(`object`: Any): Int {
        // Returns the fragment's index; a fragment not in the list gives -1, the value
        // PagerAdapter defines as POSITION_UNCHANGED.
        val index = fragments.indexOf(`object`)
        return index
    }

    override fun getCount()= fragments.size
    override fun getPageTitle(position: Int) = fragments[position].getFragmentName()

    fun addFragment(fragment: BaseFragment) {
        fragments.add(fragment)
    }
    fun getFragments() = fragments

    init {
        this.fragmentManager = manager
    }
}

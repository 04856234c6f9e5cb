/*
 * Declares the settings section contract. Its presenter adds nothing to the base, and its view
 * only exposes the host FragmentActivity.
 */
package code.ui.main_section_setting._self;

import android.support.v4.app.FragmentActivity;

import code.ui.base.BaseContract;

final public class SectionSettingContract {
    public interface Presenter extends BaseContract.Presenter<SectionSettingContract.View> {
    }

    public interface View extends BaseContract.View {
        FragmentActivity getHostActivity();
    }
}

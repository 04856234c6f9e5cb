/*
 * Declares two accessors an implementer must supply: a LoadingDialog and a support-library
 * FragmentTransaction.
 */
package code.ui.dialogs;

import android.support.v4.app.FragmentTransaction;

public interface SupportLoadingDialog {

	LoadingDialog getLoadingDialog();

	FragmentTransaction getFragmentTransaction();
}

/*
 * Groups the main screen's View and Presenter interfaces. The View exposes its host both as an
 * AppCompatActivity and as a FragmentActivity, along with a tutorial view owner. The Presenter
 * adds only load() to the base contract.
 */
package code.ui.main;

import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;

import code.ui.base.BaseContract;
import code.ui.tutorial.drawerMenu.TutorialDrawerMenuContract;

public final class MainContract {

	public interface View extends BaseContract.View {

		AppCompatActivity getAppCompatActivity();

		TutorialDrawerMenuContract.ViewOwner getTutorialViewOwner();

		FragmentActivity getFragmentActivity();

		void showMainMenu();
	}

	public interface Presenter extends BaseContract.Presenter<View> {

		void load();
	}
}

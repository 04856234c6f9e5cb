/*
 * Pairs a view and a presenter for a refreshable list fetched page by page. The presenter exposes
 * its RequestImages, loads a given page or refreshes. The view receives ItemPictureInfo pages,
 * supplies a category id and a loading flag, and displays messages carrying a Kotlin callback.
 */
package code.ui.main_section_wallpaper.random;

import android.support.v4.app.Fragment;

import code.data.RequestImages;
import code.data.adapters.wallpaper.ItemPictureInfo;
import code.ui.base.BaseContract;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class WallpaperRandomItemContract {

 public interface View extends BaseContract.View {

  void showItems(ArrayList<ItemPictureInfo> list, int page);

  Fragment getFragment();

  void refreshItems();

  void showMessage(String s, Function0<Unit> f);

  long getCategoryId();

  boolean isLoading();

 }

 public interface Presenter extends BaseContract.Presenter<View> {

  RequestImages getRequest();

  void loadPage(int page);

  void refresh();

 }
}

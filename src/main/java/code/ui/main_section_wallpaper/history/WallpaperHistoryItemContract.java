/*
 * Pairs a view and a presenter for a paged history list. The presenter loads numbered pages,
 * exposes its RequestImages and opens an Image. The view shows each page of ItemHistoryInfo or an
 * empty state, and asks for a permission with a no-argument Kotlin callback.
 */
package code.ui.main_section_wallpaper.history;

import android.support.v4.app.Fragment;

import code.data.Image;
import code.data.RequestImages;
import code.data.adapters.wallpaper.ItemHistoryInfo;
import code.ui.base.BaseContract;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class WallpaperHistoryItemContract {

 public interface View extends BaseContract.View {

  void showItems(List<ItemHistoryInfo> list, int page);

  void showEmptyState();

  Fragment getFragment();

  boolean requestPermission(String permission, Function0<Unit> f);

 }

 public interface Presenter extends BaseContract.Presenter<View> {

  RequestImages getRequest();

  void openImage(Image image);

  void loadPage(int page);

 }
}

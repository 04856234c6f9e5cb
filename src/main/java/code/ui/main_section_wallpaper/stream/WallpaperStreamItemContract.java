/*
 * Pairs a view and a presenter for a stream list. The view shows pages of ItemPictureInfo or an
 * empty state, and requests a permission with a Kotlin callback. The presenter adds nothing beyond
 * BaseContract.Presenter.
 */
package code.ui.main_section_wallpaper.stream;

import android.support.v4.app.Fragment;

import code.data.adapters.wallpaper.ItemPictureInfo;
import code.ui.base.BaseContract;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class WallpaperStreamItemContract {

 public interface View extends BaseContract.View {

  void showItems(ArrayList<ItemPictureInfo> list, int page);

  Fragment getFragment();

  void showEmptyState();

  boolean requestPermission(String permission, Function0<Unit> f);

 }

 public interface Presenter extends BaseContract.Presenter<View> {

 }
}

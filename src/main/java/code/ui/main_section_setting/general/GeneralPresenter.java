/*
 * Builds the list of start sections for general settings and marks the one saved in Preferences.
 * On each view attach, buildItems adds a header item, then one wrapped ItemSection per section. It
 * checks the item whose type matches the saved type and reports that item's position before
 * calling showItems. The flash memory entry appears only when an external SD card exists, which
 * shifts every later position by one.
 */
package code.ui.main_section_setting.general;

import code.data.adapters.itemsection.ItemSection;
import code.data.adapters.itemsection.ItemSectionInfo;
import code.data.adapters.itemtop.ItemTop;
import code.data.adapters.itemtop.ItemTopInfo;
import code.ui.base.BasePresenter;
import code.utils.Preferences;
import code.utils.Res;
import code.utils.tools.StorageTools;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import vom.cleanfm.R;

public final class GeneralPresenter extends BasePresenter<GeneralContract.View>
    implements GeneralContract.Presenter {
    private final String tag = GeneralPresenter.class.getSimpleName();

    @Override
    protected String getLogTag() {
        return this.tag;
    }

    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onViewAttached() {
        // Rebuilding on every attach picks up changes to the saved section or to SD card presence.
        buildItems();
    }

    @Override
    public void stop() {
        // clear() disposes held subscriptions but keeps the container usable for a later attach.
        this.disposables.clear();
        super.stop();
    }

    public void buildItems() {
        // The list is raw because it mixes the ItemTopInfo header with ItemSectionInfo entries.
        List cloudItems = (List) new ArrayList();
        cloudItems.add(new ItemTopInfo(new ItemTop(Integer.valueOf(R.drawable.ic_menu_terms_of_us), Res.Companion.getString(R.string.label_item_description_basic_setting), -1)));
        List<ItemSection> manggerItems = new ArrayList<>();
        manggerItems.add(new ItemSection(Res.Companion.getString(R.string.text_acceleration_phone), 1, false));
        manggerItems.add(new ItemSection(Res.Companion.getString(R.string.text_manager), 3, false));
        // The eight leading spaces indent these labels beneath the manager entry.
        manggerItems.add(new ItemSection("        " + Res.Companion.getString(R.string.text_internal_memory), 10, false));

        // Example: with a card, music (type 12) sits at position 5; without one, it sits at 4.
        if (StorageTools.Companion.hasExternalSDCard()) {
            manggerItems.add(new ItemSection("        " + Res.Companion.getString(R.string.text_flash_memory), 11, false));
        }
        manggerItems.add(new ItemSection("        " + Res.Companion.getString(R.string.text_main_section_music), 12, false));
        manggerItems.add(new ItemSection("        " + Res.Companion.getString(R.string.text_main_section_video), 13, false));
        manggerItems.add(new ItemSection("        " + Res.Companion.getString(R.string.text_main_section_apps), 14, false));
        manggerItems.add(new ItemSection("        " + Res.Companion.getString(R.string.text_main_section_images), 15, false));
        manggerItems.add(new ItemSection("        " + Res.Companion.getString(R.string.text_main_section_cloud), 16, false));
        manggerItems.add(new ItemSection("        " + Res.Companion.getString(R.string.text_main_section_file_pc), 17, false));
        manggerItems.add(new ItemSection("        " + Res.Companion.getString(R.string.text_main_saved_wallpapers), 18, false));
        manggerItems.add(new ItemSection(Res.Companion.getString(R.string.text_wallpapers), 2, false));

        int index = 0;

        for (ItemSection item : manggerItems) {
            int index2 = index + 1;
            // Only a counter that has wrapped past Integer.MAX_VALUE to a negative value reaches
            // throwIndexOverflow.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            // the top item occupies position 0, so sections start at index + 1
            if (item.getType() == Preferences.Companion.getSectionType()) {
                // All section types here are distinct, so at most one item is checked. If none
                // matches, setSelectedPosition is never called.
                item.setChecked(true);
                // This runs before showItems, so the view learns the selection before it receives
                // the list.
                this.getView().setSelectedPosition(index2);
            }
            cloudItems.add(new ItemSectionInfo(item));
            index = index2;
        }
        ((GeneralContract.View) this.getView()).showItems(cloudItems);
    }
}

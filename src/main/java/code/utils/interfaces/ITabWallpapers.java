/*
 * Tab view that also exposes an IWallPaperItem.From value; its applyDefaults only delegates to the
 * ITabView defaults.
 */
package code.utils.interfaces;

import code.data.adapters.wallpaper.IWallPaperItem;

public interface ITabWallpapers extends ITabView {
    IWallPaperItem.From getWallPaperFrom();

    @SuppressWarnings("all")
    final class DefaultImpls {
        public static void applyDefaults(ITabWallpapers instance) {
            ITabView.DefaultImpls.applyDefaults(instance);
        }
    }
}

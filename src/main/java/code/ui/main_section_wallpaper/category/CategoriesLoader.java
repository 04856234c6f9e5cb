/*
 * Single callback that asks an implementer to load the category with the given item id.
 */
package code.ui.main_section_wallpaper.category;

public interface CategoriesLoader {
    void loadCategory(int itemId);
}

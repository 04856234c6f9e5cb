/*
 * Reports a chosen menu entry, either by string tag or by position.
 */
package code.utils.interfaces;

public interface ISelectedMenu {
    void onMenuSelected(String tag);
    void onMenuPositionSelected(int position);
}

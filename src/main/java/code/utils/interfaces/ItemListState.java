/*
 * Three list states, EMPTY, ALL_READY and LOADING, with no attached data or behaviour.
 */
package code.utils.interfaces;

public enum ItemListState {
    EMPTY, ALL_READY, LOADING
}

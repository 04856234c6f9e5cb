/*
 * Callback that receives a URL plus a no-argument Kotlin function returning Unit.
 */
package code.data.adapters.wallpaper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface OnActionListener {
    void onAction(String url, Function0<Unit> onFinish);
}

/*
 * Base receiver that injects its dependencies on each broadcast. onReceive builds a new
 * PresenterComponent around this receiver, injects this class's fields, then lets the subclass
 * inject its own through injectComponent.
 */
package code.jobs.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import code.SuperCleanerApp;
import code.di.PresenterComponent;
import code.di.PresenterModule;

public abstract class BaseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PresenterComponent component =
                SuperCleanerApp.Companion.getAppComponent()
                        .plus(new PresenterModule(this));
        component.inject(this);
        // Runs after the base injection, so a subclass can rely on base fields being set;
        // subclasses overriding onReceive must call super before using any injected field.
        injectComponent(component);
    }

    public abstract void injectComponent(PresenterComponent component);
}

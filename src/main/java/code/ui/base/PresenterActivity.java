/*
 * Base activity that wires dependency injection and relays lifecycle events to a presenter.
 * onCreate builds a PresenterComponent for this activity, passes it to injectDependencies and only
 * then calls initViews, so subclasses can use injected fields while setting up views. Each later
 * callback calls the superclass first, then createPresenter, and forwards the event when the
 * result is non-null. findCachedViewById memoizes view lookups in a map made on first use.
 */
package code.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import code.SuperCleanerApp;
import code.di.PresenterComponent;
import code.di.PresenterModule;

import java.util.HashMap;

public abstract class PresenterActivity extends BaseActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before initViews, since view setup may rely on injected fields;
        // the component is derived from the app-wide component with a module built around this
        // activity.
        injectDependencies(SuperCleanerApp.Companion.getAppComponent().createPresenterComponent(new PresenterModule(this)));
        initViews();
    }

    public abstract void injectDependencies(PresenterComponent component);

    protected abstract BaseContract.Presenter<?> createPresenter();

    protected abstract void initViews();

    @Override
    protected void onStart() {
        super.onStart();
        // createPresenter is called again in every callback, so it must return the same instance
        // each time for start, resume and the rest to reach one presenter; a null return skips
        // forwarding.
        BaseContract.Presenter<?> presenter = createPresenter();
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseContract.Presenter<?> presenter = createPresenter();
        if (presenter != null) {
            presenter.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseContract.Presenter<?> presenter = createPresenter();
        if (presenter != null) {
            presenter.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        BaseContract.Presenter<?> presenter = createPresenter();
        if (presenter != null) {
            presenter.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseContract.Presenter<?> presenter = createPresenter();
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseContract.Presenter<?> presenter = createPresenter();
        if (presenter != null) {
            presenter.onActivityResult2(requestCode, resultCode, data);
        }
    }
    
    private HashMap _$_findViewCache;
    
    /**
     * Checks the cache first; on a miss it calls findViewById and stores the result under the
     * boxed id. A null result is stored too but reads back as a miss, so a missing view is
     * searched for again on every call.
     */
    public View findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View)this._$_findViewCache.get(id);
        if (view == null) {
            View v = this.findViewById(id);
            this._$_findViewCache.put(id, v);
            return v;
        } else {
            return view;
        }
    }
    
}

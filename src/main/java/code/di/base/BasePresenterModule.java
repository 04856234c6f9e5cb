/*
 * Generic base for presenter modules bound to one host: an activity, a fragment or a broadcast
 * receiver. Each constructor sets exactly one of the three fields, so the other two stay null.
 */
package code.di.base;

import android.content.BroadcastReceiver;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceIdService;

public abstract class BasePresenterModule<
        A extends AppCompatActivity,
        F extends Fragment,
        C extends FirebaseInstanceIdService,
        B extends BroadcastReceiver> {

    private A activity;
    private F fragment;
    private B receiver;

    /**
     * Only activity is set here; fragment and receiver remain null.
     */
    public BasePresenterModule(A activity){
        this.activity = activity;
    }

    public BasePresenterModule(F fragment){
        this.fragment = fragment;
    }

    public BasePresenterModule(B receiver){
        this.receiver = receiver;
    }
}

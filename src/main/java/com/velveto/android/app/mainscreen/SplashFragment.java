/*
 * Shows the splash layout and, two seconds after its view is created, calls the host activity's
 * onLoadSplash through a Handler message. The host must implement SplashFragmentInteraction, which
 * onAttach enforces by casting. Destroying the view cancels the pending message.
 */
package com.velveto.android.app.mainscreen;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velveto.android.app.R;

import java.lang.ref.WeakReference;

public class SplashFragment extends Fragment {

    private SplashFragmentInteraction interaction;
    /**
     * Uses the looper of the thread that constructs the fragment.
     */
    private final SplashHandler handler = new SplashHandler(this);
    private static final int START_APP = 0;


    /**
     * Static, with a weak reference, so a queued message does not keep the fragment reachable; a
     * message that arrives after collection is dropped.
     */
    private static class SplashHandler extends Handler {

        private final WeakReference<SplashFragment> mFragment;

        SplashHandler(SplashFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashFragment fragment = mFragment.get();
            if (fragment != null) {
                // Only START_APP is handled; any other what value is ignored.
                switch (msg.what) {
                    case START_APP: {
                        fragment.interaction.onLoadSplash();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initInteraction(context);
    }

    /**
     * A host that does not implement the interface fails here, at attach time, with a
     * ClassCastException carrying this message.
     */
    private void initInteraction(Context context) {
        try {
            this.interaction = (SplashFragmentInteraction) context;
        } catch (Exception e) {
            throw new ClassCastException(" context must implement SplashFragmentInteraction");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);
        // Each onCreateView schedules its own message, so a recreated view calls onLoadSplash
        // again; onDestroyView drops the one still pending for the old view.
        handler.postDelayed(() -> handler.sendEmptyMessage(START_APP),2000);
        return view;
    }

    @Override
    public void onDestroyView() {
        // A null token removes every pending callback and message, both the delayed runnable and a
        // START_APP already sent.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Adds the splash over the activity's root content view; commit schedules the transaction
     * rather than running it at once.
     */
    public static void startFragment(FragmentManager fm) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(android.R.id.content, SplashFragment.newInstance()).commit();
    }

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }


    public interface SplashFragmentInteraction {
        void onLoadSplash();
    }

}

/*
 * Inflates fragment_intro each time the fragment builds its view and binds the fragment's fields
 * to that view with ButterKnife. The Unbinder from onCreateView is released in onDestroyView, so
 * these two calls must come in that order.
 */
package cny.sency.com.senayancity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;

/**
 * The overlay shown over the camera preview of the scanner screens.
 */
public class IntroFragment extends Fragment {

    LottieAnimationView mLottie;
    private Unbinder unbinder;

    /**
     * The context is not used; each call returns a new fragment with no arguments.
     */
    public static IntroFragment newInstance(Context context) {
        return new IntroFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unbinding before super clears the bound view references, since the fragment can outlive
        // its view.
        unbinder.unbind();
        super.onDestroyView();
    }
}

/*
 * Binds IntroFragment's mLottie field to the Lottie view in the given root view and clears it
 * again on unbind.
 */
package cny.sency.com.senayancity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;


public class IntroFragment_ViewBinding implements Unbinder {
    private IntroFragment target;

    public IntroFragment_ViewBinding(IntroFragment target, View source) {
        this.target = target;
        target.mLottie = Utils.findRequiredViewAsType(source, R.id.intro_lottie_animation_view, "field 'mLottie'", LottieAnimationView.class);
    }

    public void unbind() {
        IntroFragment target = this.target;
        // target is nulled on the first unbind, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mLottie = null;
    }
}

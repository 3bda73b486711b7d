/*
 * Binds SpinActivity's views and its spin click handler, and releases them again. The constructor
 * finds each required view under the root, casts it and stores it in the activity's fields. Clicks
 * on spinBtn go to SpinActivity.spin. unbind clears those fields and the listener, and may only be
 * called once.
 */
package cny.sency.com.senayancity.Activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cny.sency.com.senayancity.R;

public class SpinActivity_ViewBinding implements Unbinder {
    private SpinActivity target;

    /**
     * Kept so unbind can remove the click listener it set.
     */
    private View spinBtnView;

    public SpinActivity_ViewBinding(SpinActivity target) {
        // Uses the window's decor view as the root, so the ids are looked up across the whole
        // window.
        this(target, target.getWindow().getDecorView());
    }

    public SpinActivity_ViewBinding(final SpinActivity target, View source) {
        this.target = target;

        View view;
        // A missing view throws, and the quoted text names the field and method that needed it.
        view = Utils.findRequiredView(source, R.id.spinBtn, "field 'spinBtn' and method 'spin'");
        target.spinBtn = Utils.castView(view, R.id.spinBtn, "field 'spinBtn'", Button.class);
        spinBtnView = view;
        // The debouncing listener drops clicks that come in quick succession, so spin runs once
        // per tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.spin(p0);
            }
        });
        target.resultTv = Utils.findRequiredViewAsType(source, R.id.resultTv, "field 'resultTv'", TextView.class);
        target.wheel = Utils.findRequiredViewAsType(source, R.id.wheel, "field 'wheel'", ImageView.class);
        target.arraynum = Utils.findRequiredViewAsType(source, R.id.arrayno, "field 'arraynum'", EditText.class);
        target.flapper = Utils.findRequiredViewAsType(source, R.id.triangle, "field 'flapper'", ImageView.class);
    }

    @Override
    public void unbind() {
        SpinActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.spinBtn = null;
        target.resultTv = null;
        target.wheel = null;
        target.arraynum = null;
        target.flapper = null;

        spinBtnView.setOnClickListener(null);
        spinBtnView = null;
    }
}

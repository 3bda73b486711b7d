/*
 * Looks up the six views About needs by resource id, assigns them to its package-visible fields,
 * and clears them again in unbind.
 */
package cny.sency.com.senayancity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class About_ViewBinding implements Unbinder {
    private About target;

    public About_ViewBinding(About target) {
        // Without an explicit root, it searches the activity's window decor view, which holds the
        // content set by setContentView, so that call must run first.
        this(target, target.getWindow().getDecorView());
    }

    public About_ViewBinding(About target, View source) {
        this.target = target;

        // Each lookup fails if the id is missing or the view has another type, and the quoted
        // field name goes into that error text.
        target.laybout = Utils.findRequiredViewAsType(source, R.id.laybout, "field 'laybout'", LinearLayout.class);
        target.konten = Utils.findRequiredViewAsType(source, R.id.content_about, "field 'konten'", TextView.class);
        target.gambar = Utils.findRequiredViewAsType(source, R.id.img_about, "field 'gambar'", ImageView.class);
        target.laycwu = Utils.findRequiredViewAsType(source, R.id.lay_cwu, "field 'laycwu'", LinearLayout.class);
        target.address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'address'", TextView.class);
        target.submit = Utils.findRequiredViewAsType(source, R.id.sumbitAll, "field 'submit'", Button.class);
    }

    @Override
    public void unbind() {
        About target = this.target;
        // A second unbind call throws, because the first call clears the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.laybout = null;
        target.konten = null;
        target.gambar = null;
        target.laycwu = null;
        target.address = null;
        target.submit = null;
    }
}

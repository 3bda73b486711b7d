/*
 * Binds DetailProfile's view fields to views found by id, and clears those fields again on unbind.
 */
package cny.sency.com.senayancity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DetailProfile_ViewBinding implements Unbinder {
  private DetailProfile target;

  @UiThread
  public DetailProfile_ViewBinding(DetailProfile target) {
    // Uses the window's decor view as the root, so ids are looked up across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DetailProfile_ViewBinding(DetailProfile target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type. The quoted field
    // name appears in that error.
    target.uname = Utils.findRequiredViewAsType(source, R.id.tv_pusername, "field 'uname'", TextView.class);
    target.mobile = Utils.findRequiredViewAsType(source, R.id.tv_pphone, "field 'mobile'", TextView.class);
    target.mails = Utils.findRequiredViewAsType(source, R.id.tv_pemail, "field 'mails'", TextView.class);
    target.spassword = Utils.findRequiredViewAsType(source, R.id.tv_password, "field 'spassword'", TextView.class);
    target.sredeempoint = Utils.findRequiredViewAsType(source, R.id.titlePoint, "field 'sredeempoint'", TextView.class);
    target.version = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'version'", TextView.class);
    target.profimg = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profimg'", ImageView.class);
    target.imgpop = Utils.findRequiredViewAsType(source, R.id.digitalcard, "field 'imgpop'", TextView.class);
    target.evhis = Utils.findRequiredViewAsType(source, R.id.evoucherhis, "field 'evhis'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailProfile target = this.target;
    // unbind may run only once: target is nulled before the fields are cleared, so a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.uname = null;
    target.mobile = null;
    target.mails = null;
    target.spassword = null;
    target.sredeempoint = null;
    target.version = null;
    target.profimg = null;
    target.imgpop = null;
    target.evhis = null;
  }
}

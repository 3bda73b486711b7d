/*
 * Fills the Parking activity's button and image fields from its layout, and clears them again
 * through the Unbinder contract. Each lookup is required, so a missing id or a view of the wrong
 * type throws while the binding is being built rather than later.
 */
package cny.sency.com.senayancity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Parking_ViewBinding implements Unbinder {
  private Parking target;

  public Parking_ViewBinding(Parking target) {
    // This form searches the activity's whole window, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public Parking_ViewBinding(Parking target, View source) {
    this.target = target;

    target.takepic = Utils.findRequiredViewAsType(source, R.id.takepict, "field 'takepic'", Button.class);
    target.takenote = Utils.findRequiredViewAsType(source, R.id.writenote, "field 'takenote'", Button.class);
    target.imgparking = Utils.findRequiredViewAsType(source, R.id.img_park, "field 'imgparking'", ImageView.class);
    target.qr = Utils.findRequiredViewAsType(source, R.id.btnqr, "field 'qr'", Button.class);
    target.avpark = Utils.findRequiredViewAsType(source, R.id.avparking, "field 'avpark'", Button.class);
  }

  @Override
  public void unbind() {
    Parking target = this.target;
    // A second unbind finds target null and throws, so each binding can be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.takepic = null;
    target.takenote = null;
    target.imgparking = null;
    target.qr = null;
    target.avpark = null;
  }
}

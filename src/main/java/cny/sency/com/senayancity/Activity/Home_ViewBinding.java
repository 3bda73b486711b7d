/*
 * Connects a Home screen's fields to views in its layout, and later clears them. The constructor
 * looks up each view by id and casts it to the field's type, and unbind sets every one of those
 * fields back to null. The one-argument constructor searches the activity's whole window decor
 * view, so it must run after the layout has been set. Unbind can succeed once per instance; after
 * that the bindings are gone.
 */
package cny.sency.com.senayancity.Activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cny.sency.com.senayancity.R;

public class Home_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can clear its fields; unbind nulls it first, so a second unbind throws.
   */
  private Home target;

  public Home_ViewBinding(Home target) {
    // Uses the window's decor view as the search root, which holds every view the activity has set
    // as its content.
    this(target, target.getWindow().getDecorView());
  }

  public Home_ViewBinding(Home target, View source) {
    this.target = target;

    // Each lookup is required. Butter Knife throws an IllegalStateException naming the quoted
    // field when the id is absent from source or the view is not of the given class, so a layout
    // without one of these ids fails here rather than leaving a null field.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    target.tvPoint = Utils.findRequiredViewAsType(source, R.id.tv_point, "field 'tvPoint'", TextView.class);
    target.textPoints = Utils.findRequiredViewAsType(source, R.id.textpoint, "field 'textPoints'", TextView.class);
    target.tvExpdate = Utils.findRequiredViewAsType(source, R.id.tv_expdate, "field 'tvExpdate'", TextView.class);
    target.imgxxibtn = Utils.findRequiredViewAsType(source, R.id.xxibtn, "field 'imgxxibtn'", ImageView.class);
    target.imgparkingbtn = Utils.findRequiredViewAsType(source, R.id.parkingbtn, "field 'imgparkingbtn'", ImageView.class);
    target.imggamesbtn = Utils.findRequiredViewAsType(source, R.id.gamesbtn, "field 'imggamesbtn'", ImageView.class);
    target.calendarbtn = Utils.findRequiredViewAsType(source, R.id.calendarbtn, "field 'calendarbtn'", ImageView.class);
    target.deliveribtn = Utils.findRequiredViewAsType(source, R.id.deliverybtn, "field 'deliveribtn'", ImageView.class);
    target.magazinebtn = Utils.findRequiredViewAsType(source, R.id.magazinebtn, "field 'magazinebtn'", ImageView.class);
    target.imgsuprise = Utils.findRequiredViewAsType(source, R.id.suprise, "field 'imgsuprise'", ImageView.class);
    target.imgprofHome = Utils.findRequiredViewAsType(source, R.id.profile_image_home, "field 'imgprofHome'", ImageView.class);
    target.recBanner = Utils.findRequiredViewAsType(source, R.id.recyclerViewHoriBN, "field 'recBanner'", RecyclerView.class);
    target.toolbarH = Utils.findRequiredViewAsType(source, R.id.toolbarHome, "field 'toolbarH'", Toolbar.class);
    target.imgsnap = Utils.findRequiredViewAsType(source, R.id.snap_id, "field 'imgsnap'", ImageView.class);
    target.chat = Utils.findRequiredViewAsType(source, R.id.chat, "field 'chat'", ImageView.class);
    target.imgqrcode = Utils.findRequiredViewAsType(source, R.id.qrcode_id, "field 'imgqrcode'", ImageView.class);
    target.privilege = Utils.findRequiredViewAsType(source, R.id.privilegetext, "field 'privilege'", TextView.class);
    target.whats = Utils.findRequiredViewAsType(source, R.id.whatsnewtext, "field 'whats'", TextView.class);
    target.eventtext = Utils.findRequiredViewAsType(source, R.id.eventpromotext, "field 'eventtext'", TextView.class);
    target.redeemtext = Utils.findRequiredViewAsType(source, R.id.redeemtext, "field 'redeemtext'", TextView.class);
  }

  @Override
  public void unbind() {
    Home target = this.target;
    // Guards against a second call; by then target is null and no fields remain to clear.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so this binding stops holding the screen; the local copy is used
    // below.
    this.target = null;

    target.tvName = null;
    target.tvStatus = null;
    target.tvPoint = null;
    target.textPoints = null;
    target.tvExpdate = null;
    target.imgxxibtn = null;
    target.imgparkingbtn = null;
    target.imggamesbtn = null;
    target.calendarbtn = null;
    target.deliveribtn = null;
    target.magazinebtn = null;
    target.imgsuprise = null;
    target.imgprofHome = null;
    target.recBanner = null;
    target.toolbarH = null;
    target.imgsnap = null;
    target.chat = null;
    target.imgqrcode = null;
    target.privilege = null;
    target.whats = null;
    target.eventtext = null;
    target.redeemtext = null;
  }
}

/*
 * Binds each @BindView field of a TNC activity to its view by ID, and clears the fields again. The
 * one-argument constructor searches the activity's decor view. findRequiredViewAsType throws,
 * naming the field, when an ID is absent or has another type, so the layout must hold all nine
 * views. unbind nulls every field and forgets the target, so a second call throws
 * IllegalStateException.
 */
package cny.sency.com.senayancity;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TNC_ViewBinding implements Unbinder {
  private TNC target;

  public TNC_ViewBinding(TNC target) {
    this(target, target.getWindow().getDecorView());
  }

  public TNC_ViewBinding(TNC target, View source) {
    this.target = target;

    target.web = Utils.findRequiredViewAsType(source, R.id.webViewtnc, "field 'web'", WebView.class);
    target.rg = Utils.findRequiredViewAsType(source, R.id.rg_tnc, "field 'rg'", RadioGroup.class);
    target.bhs = Utils.findRequiredViewAsType(source, R.id.rbind_tnc, "field 'bhs'", RadioButton.class);
    target.eng = Utils.findRequiredViewAsType(source, R.id.rbeng_tnc, "field 'eng'", RadioButton.class);
    target.lay = Utils.findRequiredViewAsType(source, R.id.lay_lang, "field 'lay'", RelativeLayout.class);
    target.jdlPage = Utils.findRequiredViewAsType(source, R.id.jdl_web, "field 'jdlPage'", TextView.class);
    target.bback = Utils.findRequiredViewAsType(source, R.id.backprof, "field 'bback'", Button.class);
    target.previous = Utils.findRequiredViewAsType(source, R.id.previous, "field 'previous'", Button.class);
    target.forward = Utils.findRequiredViewAsType(source, R.id.forward, "field 'forward'", Button.class);
  }

  @Override
  public void unbind() {
    TNC target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind fail at once.
    this.target = null;

    target.web = null;
    target.rg = null;
    target.bhs = null;
    target.eng = null;
    target.lay = null;
    target.jdlPage = null;
    target.bback = null;
    target.previous = null;
    target.forward = null;
  }
}

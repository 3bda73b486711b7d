/*
 * Assigns the privacy policy screen's WebView, radio group and two radio buttons from the layout,
 * and nulls them on unbind. Each view is required, so a missing id or wrong type throws during
 * binding.
 */
package cny.sency.com.senayancity;

import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Privacypolicy_ViewBinding implements Unbinder {
  private Privacypolicy target;

  public Privacypolicy_ViewBinding(Privacypolicy target) {
    this(target, target.getWindow().getDecorView());
  }

  public Privacypolicy_ViewBinding(Privacypolicy target, View source) {
    this.target = target;

    target.web = Utils.findRequiredViewAsType(source, R.id.webViewpp, "field 'web'", WebView.class);
    target.rg = Utils.findRequiredViewAsType(source, R.id.rg_pp, "field 'rg'", RadioGroup.class);
    target.bhs = Utils.findRequiredViewAsType(source, R.id.rbind_pp, "field 'bhs'", RadioButton.class);
    target.eng = Utils.findRequiredViewAsType(source, R.id.rbeng_pp, "field 'eng'", RadioButton.class);
  }

  @Override
  public void unbind() {
    Privacypolicy target = this.target;
    // Nulling target first makes any later unbind throw instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.web = null;
    target.rg = null;
    target.bhs = null;
    target.eng = null;
  }
}

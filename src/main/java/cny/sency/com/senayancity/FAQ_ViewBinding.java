/*
 * Puts four views of an FAQ screen (a WebView, a RadioGroup and two RadioButtons) into an FAQ
 * instance's fields by resource id, and sets those fields back to null on unbind. The one-argument
 * constructor looks them up in the activity's window decor view.
 */
package cny.sency.com.senayancity;

import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FAQ_ViewBinding implements Unbinder {
  private FAQ target;

  public FAQ_ViewBinding(FAQ target) {
    this(target, target.getWindow().getDecorView());
  }

  public FAQ_ViewBinding(FAQ target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has a different type; the
    // quoted text names the field in that error.
    target.web = Utils.findRequiredViewAsType(source, R.id.webViewfaq, "field 'web'", WebView.class);
    target.rg = Utils.findRequiredViewAsType(source, R.id.rg_faq, "field 'rg'", RadioGroup.class);
    target.bhs = Utils.findRequiredViewAsType(source, R.id.rbind_faq, "field 'bhs'", RadioButton.class);
    target.eng = Utils.findRequiredViewAsType(source, R.id.rbeng_faq, "field 'eng'", RadioButton.class);
  }

  @Override
  public void unbind() {
    FAQ target = this.target;
    // unbind works once per binding, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.web = null;
    target.rg = null;
    target.bhs = null;
    target.eng = null;
  }
}

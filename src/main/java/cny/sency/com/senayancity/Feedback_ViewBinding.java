/*
 * Puts the feedback EditText and the send TextView into a Feedback activity's fields by resource
 * id, and sets them back to null on unbind. The one-argument constructor searches the window's
 * decor view.
 */
package cny.sency.com.senayancity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Feedback_ViewBinding implements Unbinder {
  private Feedback target;

  public Feedback_ViewBinding(Feedback target) {
    this(target, target.getWindow().getDecorView());
  }

  public Feedback_ViewBinding(Feedback target, View source) {
    this.target = target;

    target.formfb = Utils.findRequiredViewAsType(source, R.id.textfeedback, "field 'formfb'", EditText.class);
    target.sendfb = Utils.findRequiredViewAsType(source, R.id.btn_sendFB, "field 'sendfb'", TextView.class);
  }

  @Override
  public void unbind() {
    Feedback target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second unbind call fails the null check and
    // throws.
    this.target = null;

    target.formfb = null;
    target.sendfb = null;
  }
}

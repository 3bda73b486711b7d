/*
 * Binds the @BindView fields of CreateAccount. It finds each id in a root view and casts it to the
 * declared type, and unbind sets those fields back to null.
 */
package cny.sency.com.senayancity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CreateAccount_ViewBinding implements Unbinder {
  private CreateAccount target;

  @UiThread
  public CreateAccount_ViewBinding(CreateAccount target) {
    // Uses the window's decor view as the root that the ids are searched in.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateAccount_ViewBinding(CreateAccount target, View source) {
    this.target = target;

    // ButterKnife throws here if the id is missing or the view has the wrong type, naming the
    // field in its message.
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.mobile_ed, "field 'etMobile'", EditText.class);
    target.etfname = Utils.findRequiredViewAsType(source, R.id.fname_ed, "field 'etfname'", EditText.class);
    target.etlname = Utils.findRequiredViewAsType(source, R.id.lname_ed, "field 'etlname'", EditText.class);
    target.etemail = Utils.findRequiredViewAsType(source, R.id.email_ed, "field 'etemail'", EditText.class);
    target.etpassword = Utils.findRequiredViewAsType(source, R.id.password_ed, "field 'etpassword'", EditText.class);
    target.tnc = Utils.findRequiredViewAsType(source, R.id.tv_tnc, "field 'tnc'", TextView.class);
  }

  @Override
  public void unbind() {
    CreateAccount target = this.target;
    // The target is cleared first, so calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etMobile = null;
    target.etfname = null;
    target.etlname = null;
    target.etemail = null;
    target.etpassword = null;
    target.tnc = null;
  }
}

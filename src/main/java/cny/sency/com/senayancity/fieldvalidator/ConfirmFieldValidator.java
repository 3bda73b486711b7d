package cny.sency.com.senayancity.fieldvalidator;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Accepts the confirmation only when it is the same text as the password.
 */
public class ConfirmFieldValidator extends BaseValidator
{
    private String mPassword = "";

    public ConfirmFieldValidator(@NonNull TextInputLayout errorContainer)
    {
        super(errorContainer);
        mErrorMessage = "Password does not match";
        mEmptyMessage = "Password does not match";
    }

    public boolean confirm(String confirm, String password)
    {
        mPassword = password;
        return validate(confirm);
    }

    @Override
    protected boolean isValid(CharSequence text)
    {
        return text.toString().equals(mPassword);
    }
}

/*
 * Accepts input that reaches a minimum length, and builds its error message from a plural resource
 * for that length.
 */
package cny.sency.com.senayancity.fieldvalidator;

import android.content.res.Resources;

import androidx.annotation.NonNull;

import cny.sency.com.senayancity.R;

import com.google.android.material.textfield.TextInputLayout;

public class PasswordFieldValidator extends BaseValidator
{
    private final int mMinLength;

    public PasswordFieldValidator(@NonNull TextInputLayout errorContainer, int minLength)
    {
        super(errorContainer);
        mMinLength = minLength;
        Resources res = mErrorContainer.getResources();

        // minLength picks the plural form and also fills the format argument, so 1 and 8 can give
        // different wording.
        mErrorMessage = res.getQuantityString(R.plurals.error_week_password,minLength,minLength);
    }

    @Override
    protected boolean isValid(CharSequence text) {
        // With minLength 8, seven characters fail and eight pass; the content itself is not
        // examined.
        return text.length() >= mMinLength;
    }
}

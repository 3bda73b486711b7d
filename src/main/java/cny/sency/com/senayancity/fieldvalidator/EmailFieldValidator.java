/*
 * Validates email input against Android's built-in email pattern, and sets its own invalid and
 * missing messages in fields it inherits from BaseValidator.
 */
package cny.sency.com.senayancity.fieldvalidator;

import android.util.Patterns;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;

public class EmailFieldValidator extends BaseValidator
{
    public EmailFieldValidator(TextInputLayout errorContainer)
    {
        super(errorContainer);
        mErrorMessage = "Invalid Email Address";
        mEmptyMessage = "Missing Email Address";
    }

    @Override
    protected boolean isValid(@NonNull CharSequence text)
    {
        // matches() needs the whole text to fit the pattern, so an address with extra words around
        // it fails.
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}

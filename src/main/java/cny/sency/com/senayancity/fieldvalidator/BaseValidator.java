package cny.sency.com.senayancity.fieldvalidator;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Checks one field's text and shows the outcome on its TextInputLayout: the empty message when
 * there is no text, the error message when the subclass refuses it, no error otherwise.
 */
public abstract class BaseValidator
{
    protected TextInputLayout mErrorContainer;
    protected String mErrorMessage;
    protected String mEmptyMessage;

    public BaseValidator(@NonNull TextInputLayout errorContainer)
    {
        mErrorContainer = errorContainer;
    }

    protected abstract boolean isValid(CharSequence text);

    public boolean validate(CharSequence text)
    {
        if (text == null || text.length() == 0) {
            mErrorContainer.setError(mEmptyMessage != null ? mEmptyMessage : mErrorMessage);
            return false;
        }
        if (!isValid(text)) {
            mErrorContainer.setError(mErrorMessage);
            return false;
        }
        mErrorContainer.setError(null);
        mErrorContainer.setErrorEnabled(false);
        return true;
    }
}

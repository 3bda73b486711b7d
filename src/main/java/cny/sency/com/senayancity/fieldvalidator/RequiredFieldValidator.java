/*
 * Treats any non-empty input as valid, and sets the message used when the field is empty.
 */
package cny.sency.com.senayancity.fieldvalidator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

public class RequiredFieldValidator extends BaseValidator
{

    public RequiredFieldValidator(@NonNull TextInputLayout errorContainer)
    {
        super(errorContainer);
        mEmptyMessage = "This Field is required";
    }

    @Override
    protected boolean isValid(@Nullable CharSequence text) {

        // Null counts as empty, so neither null nor "" passes; a single space passes because its
        // length is 1.
        return text != null && text.length() > 0;
    }
}

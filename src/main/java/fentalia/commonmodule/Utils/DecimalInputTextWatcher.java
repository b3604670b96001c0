/*
 * TextWatcher that, after every edit, rebuilds the text from its integer part and its decimal
 * part, each trimmed to its limit, and writes the result back only when something was cut.
 */
package fentalia.commonmodule.Utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a score typed into an EditText to at most integerDigits digits before the point and decimalDigits after it.
 */
public class DecimalInputTextWatcher implements TextWatcher {

    private final EditText editText;
    private final int integerDigits;
    private final int decimalDigits;

    public DecimalInputTextWatcher(EditText editText, int integerDigits, int decimalDigits) {
        this.editText = editText;
        this.integerDigits = integerDigits;
        this.decimalDigits = decimalDigits;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // Only the first point splits the text; any later point stays inside the fraction part.
        int point = text.indexOf('.');
        String whole = point < 0 ? text : text.substring(0, point);
        // Keeps the leading digits, e.g. with a limit of 3, 1234.5 becomes 123.5.
        String kept = whole.length() > integerDigits ? whole.substring(0, integerDigits) : whole;
        if (point >= 0) {
            String fraction = text.substring(point + 1);
            // With 1 decimal digit, 12.345 becomes 12.3; a trailing point, as in 12., is kept so
            // the user can keep typing.
            kept += "." + (fraction.length() > decimalDigits ? fraction.substring(0, decimalDigits) : fraction);
        }
        // Unchanged text is left alone, which also ends the cycle once the text fits.
        if (!kept.equals(text)) {
            // Detached while writing so the replacement does not call this method again in the
            // middle of the edit.
            editText.removeTextChangedListener(this);
            s.replace(0, s.length(), kept);
            editText.addTextChangedListener(this);
        }
    }
}

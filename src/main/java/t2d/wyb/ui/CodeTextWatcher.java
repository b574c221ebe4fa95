package t2d.wyb.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats a typed verification code as 000-000: up to six digits, a dash after the third.
 */
public class CodeTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String digits = s.toString().replaceAll("[^0-9]", "");
        if (digits.length() > 6) {
            digits = digits.substring(0, 6);
        }
        String formatted = digits.length() > 3 ? digits.substring(0, 3) + "-" + digits.substring(3) : digits;
        // Replacing the text calls this again; it then finds nothing to change.
        if (!formatted.equals(s.toString())) {
            s.replace(0, s.length(), formatted);
        }
    }
}

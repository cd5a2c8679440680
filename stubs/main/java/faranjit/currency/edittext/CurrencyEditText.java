// Stand-in for faranjit's currency-edittext faranjit.currency.edittext.CurrencyEditText (not served by any
// registry here): a plain decimal-number field whose typed text can be read as a double.
package faranjit.currency.edittext;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.text.ParseException;

public class CurrencyEditText extends AppCompatEditText {

    public CurrencyEditText(Context context) {
        this(context, null);
    }

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    /** The typed number, ignoring grouping commas and any currency sign; ParseException when there is none. */
    public double getCurrencyDouble() throws ParseException {
        String text = String.valueOf(getText()).replaceAll("[^0-9.\\-]", "");
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new ParseException(String.valueOf(getText()), 0);
        }
    }
}

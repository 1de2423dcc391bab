/*
 * Spinner adapter over a string array, using the platform's standard spinner row and drop-down row
 * layouts.
 */
package in.talbelor.catalogue.utility;

import android.content.Context;
import android.widget.ArrayAdapter;

public class SpinAdapter extends ArrayAdapter<String> {

    public SpinAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}

/*
 * Keeps the Context it is given at construction.
 */
package in.talbelor.catalogue.api;

import android.content.Context;

public class Apicall {
    Context context;

    public Apicall(Context context) {
        this.context = context;
    }
}

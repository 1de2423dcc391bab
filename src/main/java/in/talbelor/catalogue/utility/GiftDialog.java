/*
 * A dialog with no title bar that shows one gift. The name goes into a text view, and Picasso
 * loads the image from the base URL joined to the given path, showing a placeholder until the
 * image arrives.
 */
package in.talbelor.catalogue.utility;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.constant.Url;

/**
 * Shows a gift's name and its image, a path under Url.BASE_URL.
 */
public class GiftDialog extends Dialog {
    Activity activity;
    String giftName, giftImage;

    public GiftDialog(Activity activity, String giftName, String giftImage) {
        super(activity);
        this.activity = activity;
        this.giftName = giftName;
        this.giftImage = giftImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature can't be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_gift);
        ((TextView) findViewById(R.id.tx_gift_name)).setText(giftName);
        // The path is appended exactly as given, with no separator added.
        Picasso.with(activity).load(Url.BASE_URL + giftImage).placeholder(R.drawable.ph_image)
                .into((ImageView) findViewById(R.id.im_gift));
    }
}

package in.talbelor.catalogue.activity;

import in.talbelor.catalogue.constant.Url;

/**
 * The refund policy page, shown as PrivacyPolicyActivity shows its page.
 */
public class RefoundPolicyActivity extends PrivacyPolicyActivity {
    {
        url = Url.REFOUND_PRIVACY;
    }
}

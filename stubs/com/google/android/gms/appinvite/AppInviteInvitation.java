/*
 * Stand-in for Google's App Invites (which needs a Google sign-in service): IntentBuilder makes a
 * plain text share Intent carrying the title, message and link; getInvitationIds reads back the
 * ids a result Intent carries under EXTRA_INVITATION_IDS, the stand-in's own extra.
 */
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public class AppInviteInvitation {

    public static final String EXTRA_INVITATION_IDS = "com.google.android.gms.appinvite.RESULT_INVITATION_IDS";

    /** The ids carried by the result, or none. */
    public static String[] getInvitationIds(int resultCode, Intent result) {
        String[] ids = result == null ? null : result.getStringArrayExtra(EXTRA_INVITATION_IDS);
        return ids == null ? new String[0] : ids;
    }

    public static final class IntentBuilder {

        private final CharSequence title;
        private CharSequence message = "";
        private Uri deepLink;

        public IntentBuilder(CharSequence title) {
            this.title = title;
        }

        public IntentBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            this.deepLink = deepLink;
            return this;
        }

        /** A share carries text only, so the image is not sent. */
        public IntentBuilder setCustomImage(Uri imageUri) {
            return this;
        }

        /** A share has no install button, so the text is not sent. */
        public IntentBuilder setCallToActionText(CharSequence callToActionText) {
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TITLE, title);
            intent.putExtra(Intent.EXTRA_TEXT, deepLink == null ? message.toString() : message + "\n" + deepLink);
            return intent;
        }
    }
}

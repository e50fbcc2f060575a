// Stand-in for the feedback mail helper of the ad and promotion library com.chanel.lib (not
// published): the same mail intent as EmailHelper, with the hint as the message text.
package com.chanel.lib;

import android.content.Context;

public class MailHelper {

    public static void sendFeedback(Context context, String email, String subject, String hint) {
        EmailHelper.sendEmail(context, email, subject, hint);
    }
}

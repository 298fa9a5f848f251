package com.sydato.android.util;

import com.sydato.android.rest.model.Guide;
import com.sydato.android.rest.model.User;

/**
 * App-wide state: the signed-in user, set by sign-in, and the guide this app shows.
 */
public class GlobalsUtil {

    public static User CURRENT_USER;
    public static Guide GUIDE;
}

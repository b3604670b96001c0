// Stands in for Baidu Mobile Stat's StatService (com.baidu.mobstat): the app reports events to Baidu's
// analytics service, which is not part of this build; the stand-in records nothing.
package com.baidu.mobstat;

import android.content.Context;

import java.util.Map;

public final class StatService {

    public static void onEvent(Context context, String eventId, String label, int acc, Map<String, String> attributes) {
    }
}

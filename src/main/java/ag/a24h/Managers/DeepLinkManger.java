package ag.a24h.Managers;

import ag.a24h.api.models.system.Destination;
import ag.common.tools.WinTools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

/**
 * Reads the deep links that the app builds itself: content://&lt;package&gt;/&lt;type&gt;/&lt;id&gt;.
 */
public class DeepLinkManger {

    public static boolean exist(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null || !"content".equals(uri.getScheme())
                || !WinTools.getContext().getPackageName().equals(uri.getAuthority()))
            return false;
        List<String> segments = uri.getPathSegments();
        // The path must have exactly two segments with an all-digit id: …/movie/42 passes, while
        // …/movie/4a2 and …/movie/42/x fail.
        return segments.size() == 2 && segments.get(1).matches("\\d+");
    }

    /**
     * The current activity's deep link, or null when there is none.
     */
    public static Destination get() {
        Activity activity = WinTools.CurrentActivity();
        if (activity == null || !exist(activity.getIntent()))
            return null;
        List<String> segments = activity.getIntent().getData().getPathSegments();
        // Segment 0 is the type and segment 1 the id, and the current time in milliseconds is the
        // third argument. A digit string beyond the long range still throws NumberFormatException
        // here.
        return new Destination(Long.parseLong(segments.get(1)), segments.get(0), System.currentTimeMillis());
    }
}

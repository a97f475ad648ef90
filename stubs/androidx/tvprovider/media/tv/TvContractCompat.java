/*
 * Stand-in for androidx.tvprovider (not served here): the TV provider's constants and URIs that
 * a24hFireBaseMassagingService uses, taken from android.media.tv.TvContract.
 */
package androidx.tvprovider.media.tv;

import android.media.tv.TvContract;
import android.net.Uri;

public final class TvContractCompat {
    private TvContractCompat() {
    }

    public static Uri buildPreviewProgramUri(long previewProgramId) {
        return TvContract.buildPreviewProgramUri(previewProgramId);
    }

    /**
     * Holds only four of the library's constants, read from the platform TvContract, whereas the
     * library declares its own values.
     */
    public static final class PreviewPrograms {
        public static final Uri CONTENT_URI = TvContract.PreviewPrograms.CONTENT_URI;
        public static final int TYPE_TV_SERIES = TvContract.PreviewPrograms.TYPE_TV_SERIES;
        public static final int ASPECT_RATIO_16_9 = TvContract.PreviewPrograms.ASPECT_RATIO_16_9;
        public static final int ASPECT_RATIO_2_3 = TvContract.PreviewPrograms.ASPECT_RATIO_2_3;
    }

    public static final class WatchNextPrograms {
        public static final Uri CONTENT_URI = TvContract.WatchNextPrograms.CONTENT_URI;
        public static final int TYPE_CLIP = TvContract.WatchNextPrograms.TYPE_CLIP;
        public static final int ASPECT_RATIO_2_3 = TvContract.WatchNextPrograms.ASPECT_RATIO_2_3;
    }
}

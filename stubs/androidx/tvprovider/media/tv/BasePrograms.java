/*
 * Stand-in for androidx.tvprovider (not served here): only what a24hFireBaseMassagingService
 * calls. The builders fill the ContentValues of the TV provider's columns (android.media.tv.TvContract).
 */
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.content.Intent;
import android.media.tv.TvContract.PreviewPrograms;
import android.net.Uri;
import android.provider.BaseColumns;

public abstract class BasePrograms {
    private final ContentValues values;

    BasePrograms(ContentValues values) {
        this.values = values;
    }

    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<T extends Builder<T>> {
        final ContentValues values = new ContentValues();

        public T setId(long id) {
            values.put(BaseColumns._ID, id);
            return (T) this;
        }

        public T setType(int type) {
            values.put(PreviewPrograms.COLUMN_TYPE, type);
            return (T) this;
        }

        public T setTitle(String title) {
            values.put(PreviewPrograms.COLUMN_TITLE, title);
            return (T) this;
        }

        public T setDescription(String description) {
            values.put(PreviewPrograms.COLUMN_SHORT_DESCRIPTION, description);
            return (T) this;
        }

        public T setLongDescription(String description) {
            values.put(PreviewPrograms.COLUMN_LONG_DESCRIPTION, description);
            return (T) this;
        }

        public T setContentId(String contentId) {
            values.put(PreviewPrograms.COLUMN_CONTENT_ID, contentId);
            return (T) this;
        }

        public T setInternalProviderId(String id) {
            values.put(PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, id);
            return (T) this;
        }

        public T setPosterArtUri(Uri uri) {
            values.put(PreviewPrograms.COLUMN_POSTER_ART_URI, uri == null ? null : uri.toString());
            return (T) this;
        }

        public T setPosterArtAspectRatio(int ratio) {
            values.put(PreviewPrograms.COLUMN_POSTER_ART_ASPECT_RATIO, ratio);
            return (T) this;
        }

        public T setPreviewVideoUri(Uri uri) {
            values.put(PreviewPrograms.COLUMN_PREVIEW_VIDEO_URI, uri == null ? null : uri.toString());
            return (T) this;
        }

        public T setTransient(boolean isTransient) {
            values.put(PreviewPrograms.COLUMN_TRANSIENT, isTransient ? 1 : 0);
            return (T) this;
        }

        public T setIntent(Intent intent) {
            values.put(PreviewPrograms.COLUMN_INTENT_URI, intent.toUri(Intent.URI_INTENT_SCHEME));
            return (T) this;
        }
    }
}

/*
 * Stand-in for androidx.tvprovider (not served here): a program of a channel on the TV's home
 * screen, as ContentValues for the TV provider.
 */
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.media.tv.TvContract.PreviewPrograms;

public class PreviewProgram extends BasePrograms {
    PreviewProgram(ContentValues values) {
        super(values);
    }

    public static class Builder extends BasePrograms.Builder<Builder> {
        public Builder setChannelId(long channelId) {
            values.put(PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
            return this;
        }

        public Builder setWeight(int weight) {
            values.put(PreviewPrograms.COLUMN_WEIGHT, weight);
            return this;
        }

        public PreviewProgram build() {
            return new PreviewProgram(values);
        }
    }
}

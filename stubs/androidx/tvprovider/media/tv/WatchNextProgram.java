/*
 * Stand-in for androidx.tvprovider (not served here): a program of the TV's "watch next" row, as
 * ContentValues for the TV provider.
 */
package androidx.tvprovider.media.tv;

import android.content.ContentValues;

public class WatchNextProgram extends BasePrograms {
    WatchNextProgram(ContentValues values) {
        super(values);
    }

    public static class Builder extends BasePrograms.Builder<Builder> {
        public WatchNextProgram build() {
            return new WatchNextProgram(values);
        }
    }
}

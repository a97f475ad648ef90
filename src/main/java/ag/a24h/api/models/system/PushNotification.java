/*
 * Decides whether a Gson-loaded push notification passes its rules for the caller. access walks
 * every Restriction first, comparing the installed app's version name or build code with a
 * configured value, then every Condition, matching provider id, host name, user state or package
 * ids against listed values. The first failing rule stops the walk and its key is kept in
 * skipCondition, readable through getSkipCondition. Restrictions need a current activity from
 * WinTools to read package info.
 */
package ag.a24h.api.models.system;

import ag.common.data.DataObject;
import ag.common.tools.WinTools;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PushNotification extends DataObject {
    private static final String TAG = "PushNotification";

    @SerializedName("conditions")
    public Condition[] conditions;
    @SerializedName("restrictions")
    public Restriction[] restrictions;
    @SerializedName("action")
    public String action;
    @SerializedName("body")
    public String body;
    @SerializedName("destination")
    public Destination destination;
    @SerializedName("icon")
    public String icon;
    @SerializedName("icon_type")
    public int iconType;
    @SerializedName("id")
    public long id;
    @SerializedName("preview")
    public String preview;
    @SerializedName("title")
    public String title;
    @SerializedName("video_preview")
    public String videoPreview;
    @SerializedName("time_start")
    public Date timeStart;
    @SerializedName("time_to_live")
    public Date timeToLive;
    @SerializedName("not_public")
    public Boolean notPublic=false;

    /**
     * Starts empty and is written only when a rule fails; a later passing call leaves the previous
     * key in place.
     */
    private String skipCondition = "";

    public String getSkipCondition() {
        return this.skipCondition;
    }

    /**
     * Null restriction or condition arrays are skipped, so a notification with neither passes;
     * because restrictions run first, a failing restriction is reported even when a condition
     * would also fail.
     */
    public boolean access(int profileId, String hostName, String userState, int[] packages) {
        if (restrictions != null)
            for (Restriction cond : restrictions) {
                if (!cond.access()) {
                    skipCondition = cond.key;
                    return false;
                }
            }

        if (conditions == null) return true;
        for (Condition cond : conditions) {
            if (!cond.access(profileId, hostName, userState, packages)) {
                skipCondition = cond.key;
                return false;
            }
        }
        return true;
    }

    public static class Condition extends DataObject {
        @SerializedName("included")
        public boolean included;
        @SerializedName("key")
        public String key;
        @SerializedName("values")
        public String[] values;

        /**
         * Null or empty values pass whatever included says; otherwise included sets the polarity,
         * true passing on a match and false passing on no match. Example: key "provider_id",
         * values {"5"}, included false and profileId 5 give a match, so this returns false. Keys
         * not listed return included.
         */
        private boolean access(int profileId, String hostName, String userState, int[] packages) {
            if (values == null || values.length == 0) return true;

            switch (key) {
                case "profile_type":
                    return (checkValue(String.valueOf(hostName))) ? included : !included;
                case "provider_id":
                    return (checkValue(String.valueOf(profileId))) ? included : !included;
                case "user_state":
                    Log.i(TAG, "notification_condition_skip_ |userState:" + userState);
                    return (checkValue(userState)) ? included : !included;
                case "packet_id":
                    // Returns included as soon as any package id is listed; with no match,
                    // including an empty packages array, returns !included.
                    for (int id : packages)
                        if (checkValue(String.valueOf(id))) return included;
                    return !included;
            }
            return included;
        }

        /**
         * Exact, case-sensitive match of value against each configured entry; a null value matches
         * nothing.
         */
        private boolean checkValue(String value) {
            for (String val : values)
                if (val.equals(value)) return true;
            return false;
        }
    }

    public static class Restriction extends DataObject {
        @SerializedName("key")
        public String key;
        @SerializedName("type_of_comparison")
        public String typeOfComparison;
        @SerializedName("values")
        public String value;

        /**
         * Reads this app's own package info; app_version compares versionName as dotted text and
         * app_build compares versionCode as a number. No current activity or an unknown key lets
         * the restriction pass, while a missing package name surfaces as a RuntimeException.
         */
        private boolean access() {
            Activity act = WinTools.CurrentActivity();
            if(act != null) {
                PackageInfo pInfo = null;
                try {
                    pInfo = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    throw new RuntimeException(e);
                }
                if (pInfo != null)
                    switch (key) {
                        case "app_version": return checkValue(pInfo.versionName);
                        case "app_build": return checkValue(pInfo.versionCode);
                    }
            }
            return true;
        }

        /**
         * Versions compare part by part as numbers, so "10" is above "9". "low" passes when the
         * configured value is at or above the actual one; "hi" passes when it is below.
         */
        private boolean checkValue(String value) {
            // An unknown comparison type fails the restriction. Example: configured "2.10",
            // installed "2.9": compareVersion gives 1 after 2 equals 2 and 10 beats 9, so "low"
            // passes and "hi" fails.
            switch(typeOfComparison){
                case "eq":
                    Log.i(TAG, String.format("eq %s = %s = %s", this.value, value, (this.value.equals(value)?"true":"false")));
                    return value.equals(this.value);
                case "low":
                    Log.i(TAG, String.format("low %s >= %s = %d", this.value, value, compareVersion(this.value, value)));
                    return compareVersion(this.value, value) >= 0;
                case "hi":
                    Log.i(TAG, String.format("hi %s < %s = %d", this.value, value, compareVersion(this.value, value)));
                    return compareVersion(this.value, value) < 0;
            }
            return false;
        }

        /**
         * Compares dotted versions number by number, a missing part counting as 0; text that is not
         * numbers compares as text.
         */
        private static int compareVersion(String a, String b) {
            String[] x = a.split("\\."), y = b.split("\\.");
            try {
                for (int i = 0; i < Math.max(x.length, y.length); i++) {
                    // The shorter version is padded with zeros, so "1.2" and "1.2.0" compare
                    // equal.
                    int c = Long.compare(i < x.length ? Long.parseLong(x[i]) : 0, i < y.length ? Long.parseLong(y[i]) : 0);
                    if (c != 0) return c;
                }
                return 0;
            } catch (NumberFormatException e) {
                // Any non-numeric part falls back to plain string order for the whole text, e.g.
                // "1.2b" against "1.10" is positive because '2' sorts after '1'.
                return a.compareTo(b);
            }
        }

        /**
         * Unlike the string overload, an unparsable configured value or an unknown comparison type
         * lets the restriction pass. Example: configured "120", build 118: "low" passes since 120
         * >= 118 and "hi" fails.
         */
        private boolean checkValue(int value) {
            try {
                long val = Long.parseLong(this.value);
                switch(typeOfComparison){
                    case "eq":
                        Log.i(TAG, String.format("eq %d = %d = %d", val, value, value == val?1:0));
                        return value == val;
                    case "low":
                        Log.i(TAG, String.format("low %d >= %d = %d", val, value, val >= value?1:0));
                        return val >= value;
                    case "hi":
                        Log.i(TAG, String.format("low %d < %d = %d", val, value, value < val?1:0));
                        return val < value;
                }

            } catch (NumberFormatException e) {
                Log.i(TAG, "NumberFormatException", e);
            }
            return true;
        }
    }
}

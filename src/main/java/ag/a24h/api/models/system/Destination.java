/*
 * Gson-mapped destination record (description, slug, timestamp, title, type, src) built on
 * DataLongObject; reload is a no-op, and the three-argument constructor fills only id, type and
 * timestamp, passing the numeric id to setId as its decimal text.
 */
package ag.a24h.api.models.system;

import ag.common.data.DataLongObject;

import com.google.gson.annotations.SerializedName;

public class Destination extends DataLongObject {
    private static final String TAG = "Destination";

    @SerializedName("description")
    public String description;
    @SerializedName("slug")
    public String slug;
    @SerializedName("timestamp")
    public long timestamp;
    @SerializedName("title")
    public String title;
    @SerializedName("type")
    public String type;
    @SerializedName("src")
    public String src;

    private boolean isSearch;
    private String searchRequest;

    public Destination() {
    }

    @Override
    protected void reload() {

    }

    public Destination(long id, String type, long timestamp) {
        setId(String.valueOf(id));
        this.type = type;
        this.timestamp = timestamp;
    }

    /**
     * Flag and query are set together in one call, so neither can be updated without the other.
     */
    public void setIsSearch(boolean isSearch, String search) {
        this.isSearch = isSearch;
        this.searchRequest = search;
    }
}

package ag.common.data;

import com.google.gson.annotations.SerializedName;

/**
 * A model with a numeric id, kept as its decimal string.
 */
public abstract class DataLongObject extends DataObject {
    @SerializedName("id")
    private String id;

    /**
     * Throws NumberFormatException unless the text is a decimal long.
     */
    public void setId(String id) {
        Long.parseLong(id);
        this.id = id;
    }

    public long getId() {
        return Long.parseLong(id);
    }

    public String getStringId() {
        return id;
    }

    protected abstract void reload();
}

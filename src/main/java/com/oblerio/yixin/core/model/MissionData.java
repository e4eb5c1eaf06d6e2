/*
 * Maps one recorded event row with ORMLite: an event id, a count, a duration, and location, extra
 * data and timestamp strings.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

@DatabaseTable
public class MissionData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Generated on insert and never exposed. The key does not depend on eventId, so inserting
     * twice with the same eventId is not rejected on the key.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String eventId;

    @DatabaseField
    private int count;

    @DatabaseField
    private String extData;

    @DatabaseField
    private String location;

    /**
     * A long, unlike count, so larger values fit. Both are primitives and default to 0 when unset.
     */
    @DatabaseField
    private long duration;

    /**
     * A String timestamp, so ordering rows by this column follows text order, not numeric order.
     */
    @DatabaseField
    private String timestamp;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}

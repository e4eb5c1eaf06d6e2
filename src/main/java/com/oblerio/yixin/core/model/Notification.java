/*
 * Maps one notification row with ORMLite: an id string, a path, the notification text and an int
 * type.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

@DatabaseTable
public class Notification implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database sets this key on insert, and no accessor exposes it. It is separate from
     * notificationId.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String notificationPath;

    /**
     * A String column distinct from the generated key; nothing here makes it unique.
     */
    @DatabaseField
    private String notificationId;

    @DatabaseField
    private String notification;

    /**
     * Primitive int, so a row saved without a type stores 0.
     */
    @DatabaseField
    private int notificationType;

    public String getNotificationPath() {
        return notificationPath;
    }

    public void setNotificationPath(String notificationPath) {
        this.notificationPath = notificationPath;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public int getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }
}

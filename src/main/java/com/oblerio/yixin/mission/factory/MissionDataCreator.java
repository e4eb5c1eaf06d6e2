/*
 * Builds a MissionData by reflection and stamps it with today's date, swallowing any exception.
 */
package com.oblerio.yixin.mission.factory;

import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.MissionData;

public class MissionDataCreator {
    public static MissionData createMissionData() {
        MissionData data = null;
        try {
            data = (MissionData) Class.forName(MissionData.class.getName()).newInstance();
            data.setTimestamp(DateUtils.getToday());
        } catch (Exception ignored) {
        }
        // Null if creating the object threw; an object without its timestamp if only the stamping
        // threw.
        return data;
    }
}

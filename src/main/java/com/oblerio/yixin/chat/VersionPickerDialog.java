/*
 * Picker dialog that selects a type plus a start and end version and keeps the end at or above the
 * start. After each change handled by the superclass, the two version strings are compared. If
 * they are out of order, the picker the user did not touch is moved to the option equal to the one
 * just chosen. The dialog title is then rebuilt from the type, start and end.
 */
package com.oblerio.yixin.chat;

import android.content.Context;
import android.widget.NumberPicker;

import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.contact.SelectHealthLogDialog;

public class VersionPickerDialog extends SelectHealthLogDialog {

    public VersionPickerDialog(Context context, String[] typeOptions, String[] startOptions, String[] endOptions, OnHealthLogSelectedListener listener) {
        super(context, typeOptions, startOptions, endOptions, false, true, listener);
    }

    @Override
    protected void onPickerChanged(NumberPicker picker, int index) {
        super.onPickerChanged(picker, index);
        try {
            // When the pair is already ordered, only the title is refreshed and neither picker
            // moves.
            if (isVersionAtLeast(selectedEnd, selectedStart)) {
                setTitle(ChatMessageUtils.formatChatText(
                    selectedType, selectedStart, selectedEnd));
                return;
            }
            // Changing the start drags the end picker to the option equal to the new start;
            // otherwise the start picker follows the new end.
            if (picker == startPicker) {
                int i;
                for (i = 0; i < endOptions.length; i++) {
                    if (endOptions[i].equals(selectedStart)) {
                        break;
                    }
                }
                // If no option matches, the picker keeps its position, but the selection is still
                // re-read from it.
                if (i < endOptions.length) {
                    endPicker.setValue(i);
                }
                selectedEnd = endOptions[endPicker.getValue()];
            } else {
                int i;
                for (i = 0; i < startOptions.length; i++) {
                    if (startOptions[i].equals(selectedEnd)) {
                        break;
                    }
                }
                if (i < startOptions.length) {
                    startPicker.setValue(i);
                }
                // The selection is re-read from the picker so the stored value always matches the
                // visible wheel.
                selectedStart = startOptions[startPicker.getValue()];
            }

            setTitle(ChatMessageUtils.formatChatText(
                    selectedType, selectedStart, selectedEnd));

        } catch (Exception e) {
            // ignore
        }


    }

    /**
     * Compares dot-separated numeric parts from left to right when both versions have the same
     * number of parts; "1.10" against "1.9" is true because 10 > 9. If the part counts differ,
     * only the first parts are compared, so "2.0" against "1.5.3" is true. Any parse failure also
     * returns true.
     */
    private boolean isVersionAtLeast(String high, String low ) {
        try {
            String[] vhigh = high.split("\\.");
            String[] vlow = low.split("\\.");

            if (vhigh.length == vlow.length) {
                for (int i = 0; i < vhigh.length;i ++) {
                    int h = Integer.parseInt(vhigh[i]);
                    int l = Integer.parseInt(vlow[i]);
                    if (h != l) {
                        return h > l;
                    }
                }
                // Equal versions count as ordered.
                return true;
            } else {
                return  Integer.parseInt(vhigh[0]) >= Integer.parseInt(vlow[0]);
            }
        } catch (Exception e) {
            //ignore
        }
        return true;
    }


}

/*
 * A PopupWindow whose only content is a TextView, filled from the ProgramData kept in program.
 * show stores the program, binds it through refresh and centres the popup in the anchor's window.
 * refresh can run again later to rebind the same program.
 */
package com.symerex.client.connect.core.epg;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.symerex.client.rest.data.ProgramData;

import java.text.DateFormat;
import java.util.Date;

/** The TV guide's details of a program: its title, air time and kind, over the guide. */
public class EpgDetailsPopup extends PopupWindow {
    public final TextView text;
    public ProgramData program;

    public EpgDetailsPopup(Context context) {
        super(new TextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        text = (TextView) getContentView();
        text.setBackgroundColor(Color.DKGRAY);
        text.setTextColor(Color.WHITE);
    }

    /** Shows the program's details over the anchor (the guide). */
    public void show(View anchor, ProgramData program) {
        this.program = program;
        refresh();
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /** Binds the program's details again (e.g. after the overlay changed). */
    public void refresh() {
        if (program == null) {
            return;
        }
        // Times use the device locale's short time format.
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
        // start_time and end_time are taken as seconds and multiplied by 1000 for Date, so 3600
        // becomes 3,600,000 ms. The subcategory line is added only when it is set.
        text.setText(program.name + "\n" + format.format(new Date(program.start_time * 1000)) + " - "
                + format.format(new Date(program.end_time * 1000))
                + (program.subcategory != null ? "\n" + program.subcategory : ""));
    }
}

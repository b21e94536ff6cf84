/*
 * Wraps the programs; the list has no initializer and stays null unless filled.
 */
package com.symerex.client.rest.data;

import java.util.List;

/** The backend's schedule: the programs of the channels in a time range. */
public class ScheduleResponse {
    public List<ProgramData> programs;
}

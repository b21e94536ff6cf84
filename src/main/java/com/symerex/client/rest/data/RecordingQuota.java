/*
 * Example: a plan of 10 hours with 12 used gives time_used 12 and time_available -2.
 */
package com.symerex.client.rest.data;

/** The account's recording quota as the backend reports it: the plan type and hours available and used. */
public class RecordingQuota {
    public String quota_type;
    /** Hours still free (negative when the recordings exceed the plan). */
    public long time_available;
    public long time_used;
}

/*
 * Builds the program database once per provider and shares that one instance through a final
 * field.
 */
package app.content.util;

import android.content.Context;

import app.channel.model.ProgramDatabase;

/** The app's local databases: the guide's program store. */
public class DatabaseProvider {
    public final ProgramDatabase programDatabase;

    public DatabaseProvider(Context context) {
        programDatabase = new ProgramDatabase(context);
    }
}

package app.location2;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/** Writes SystemIdInfo rows, replacing the row of the same work spec and generation. */
public final class b_2 extends EntityInsertionAdapter<g> {
    public b_2(RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "INSERT OR REPLACE INTO `SystemIdInfo` (`work_spec_id`,`generation`,`system_id`) VALUES (?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, g entity) {
        if (entity.workSpecId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, entity.workSpecId);
        }
        statement.bindLong(2, entity.generation);
        statement.bindLong(3, entity.systemId);
    }

    /** Inserts the row. */
    public void s(g entity) {
        insert(entity);
    }
}

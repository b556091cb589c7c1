// Stand-in for org.litepal.crud.ClusterQuery (LitePal 1.x): the query DataSupport.where(...)
// returns; find(Class) runs it on the class's table with the arguments bound as parameters.
package org.litepal.crud;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ClusterQuery {

    private final String[] mConditions;

    ClusterQuery(String[] conditions) {
        mConditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        LitePalStore store = LitePalStore.get();
        LitePalStore.Table t = store.table(modelClass);
        String clause = mConditions != null && mConditions.length > 0 ? mConditions[0] : null;
        List<T> result = new ArrayList<T>();
        Cursor c = store.db().query(LitePalStore.q(t.name), null, clause, DataSupport.args(mConditions),
                null, null, "id");
        try {
            while (c.moveToNext()) {
                result.add(LitePalStore.read(t, modelClass, c));
            }
        } finally {
            c.close();
        }
        return result;
    }
}

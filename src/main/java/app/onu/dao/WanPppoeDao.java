/*
 * Gives database access to the nested Wan.PPPoE rows with Integer ids: createDao asks the helper
 * inherited from BaseDao for the ORMLite Dao of that class.
 */
package app.onu.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.sql.SQLException;

import app.onu.db.BaseDao;

public final class WanPppoeDao extends BaseDao<Wan.PPPoE, Integer> {
    public WanPppoeDao(Context context) {
        super(context);
    }

    @Override
    public Dao<Wan.PPPoE, Integer> createDao() throws SQLException {
        return helper.getDao(Wan.PPPoE.class);
    }
}

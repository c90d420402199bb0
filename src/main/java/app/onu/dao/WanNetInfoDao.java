/*
 * Gives database access to the nested Wan.NetInfo rows with Integer ids: createDao asks the helper
 * inherited from BaseDao for the ORMLite Dao of that class.
 */
package app.onu.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.sql.SQLException;

import app.onu.db.BaseDao;

public final class WanNetInfoDao extends BaseDao<Wan.NetInfo, Integer> {
    public WanNetInfoDao(Context context) {
        super(context);
    }

    @Override
    public Dao<Wan.NetInfo, Integer> createDao() throws SQLException {
        return helper.getDao(Wan.NetInfo.class);
    }
}

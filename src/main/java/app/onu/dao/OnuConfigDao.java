/*
 * Gives database access to LoidAuthInfo rows with Integer ids: createDao asks the helper inherited
 * from BaseDao for the ORMLite Dao of that class.
 */
package app.onu.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

import java.sql.SQLException;

import app.onu.db.BaseDao;

public final class OnuConfigDao extends BaseDao<LoidAuthInfo, Integer> {
    public OnuConfigDao(Context context) {
        super(context);
    }

    @Override
    public Dao<LoidAuthInfo, Integer> createDao() throws SQLException {
        return helper.getDao(LoidAuthInfo.class);
    }
}

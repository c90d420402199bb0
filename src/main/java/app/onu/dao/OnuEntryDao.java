/*
 * Gives database access to AreaCodeInfo rows with Integer ids: createDao asks the helper inherited
 * from BaseDao for the ORMLite Dao of that class.
 */
package app.onu.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;

import java.sql.SQLException;

import app.onu.db.BaseDao;

public final class OnuEntryDao extends BaseDao<AreaCodeInfo, Integer> {
    public OnuEntryDao(Context context) {
        super(context);
    }

    @Override
    public Dao<AreaCodeInfo, Integer> createDao() throws SQLException {
        return helper.getDao(AreaCodeInfo.class);
    }
}

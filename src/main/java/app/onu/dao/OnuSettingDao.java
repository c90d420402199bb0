/*
 * Gives database access to ItmsAuthInfo rows with Integer ids: createDao asks the helper inherited
 * from BaseDao for the ORMLite Dao of that class.
 */
package app.onu.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;

import java.sql.SQLException;

import app.onu.db.BaseDao;

public final class OnuSettingDao extends BaseDao<ItmsAuthInfo, Integer> {
    public OnuSettingDao(Context context) {
        super(context);
    }

    @Override
    public Dao<ItmsAuthInfo, Integer> createDao() throws SQLException {
        return helper.getDao(ItmsAuthInfo.class);
    }
}

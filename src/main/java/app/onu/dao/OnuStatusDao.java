/*
 * Gives database access to ItmsConfig rows with Integer ids: createDao asks the helper inherited
 * from BaseDao for the ORMLite Dao of that class.
 */
package app.onu.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.ralvivan.support.openapi.onu.bean.ItmsConfig;

import java.sql.SQLException;

import app.onu.db.BaseDao;

public final class OnuStatusDao extends BaseDao<ItmsConfig, Integer> {
    public OnuStatusDao(Context context) {
        super(context);
    }

    @Override
    public Dao<ItmsConfig, Integer> createDao() throws SQLException {
        return helper.getDao(ItmsConfig.class);
    }
}

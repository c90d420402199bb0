/*
 * Gives database access to Wan rows with Integer ids: createDao asks the helper inherited from
 * BaseDao for the ORMLite Dao of the imported Wan class.
 */
package app.onu.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.sql.SQLException;

import app.onu.db.BaseDao;

public final class WanDao extends BaseDao<com.ralvivan.support.openapi.onu.bean.Wan, Integer> {
    public WanDao(Context context) {
        super(context);
    }

    @Override
    public Dao<com.ralvivan.support.openapi.onu.bean.Wan, Integer> createDao() throws SQLException {
	return helper.getDao(Wan.class);
    }
}

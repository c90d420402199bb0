/*
 * Gives database access to DeviceInfo rows with Integer ids: createDao asks the helper inherited
 * from BaseDao for the ORMLite Dao of that class.
 */
package app.onu.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;

import java.sql.SQLException;

import app.onu.db.BaseDao;

public final class OnuRecordDao extends BaseDao<DeviceInfo, Integer> {
    public OnuRecordDao(Context context) {
        super(context);
    }

    @Override
    public Dao<DeviceInfo, Integer> createDao() throws SQLException {
        return helper.getDao(DeviceInfo.class);
    }
}

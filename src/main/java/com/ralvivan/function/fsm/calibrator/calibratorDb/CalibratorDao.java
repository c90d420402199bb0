/*
 * Wraps the ORMLite Dao for CalibratorBean, taken from the CalibratorDbHelper singleton. It offers
 * lookups by id, by centre frequency and for all rows, plus create, update and delete. Every
 * method catches SQLException, prints it and returns null or nothing, so callers see a failure
 * only as a null result or an unchanged table.
 */
package com.ralvivan.function.fsm.calibrator.calibratorDb;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class CalibratorDao {

    private Context context;
    private Dao<CalibratorBean, Integer> dao;

    /**
     * If getDao throws, the trace is printed and dao stays null for the life of this object.
     */
    public CalibratorDao(Context context) {
        this.context = context;
        try {
            dao = CalibratorDbHelper.getInstance(context).getDao(CalibratorBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when no row has this id and when the query fails.
     */
    public CalibratorBean findById(int id) {
        CalibratorBean bean = null;
        try {
            bean = dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return bean;
    }

    public List<CalibratorBean> findAll() {
        List<CalibratorBean> tableList = null;
        try {
            tableList = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tableList;
    }

    /**
     * Matches the CenterFre column by exact equality, so the argument must equal the stored double
     * exactly. Returns an empty list when nothing matches and null on error.
     */
    public List<CalibratorBean> findByCenterFre(double centerFre) {
        try {
            return dao.queryBuilder().where().eq(CalibratorBean.CENTER_FRE, centerFre).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes the row whose id matches the bean's id field; the other fields are not compared.
     */
    public void remove(CalibratorBean bean) {
        try {
            dao.delete(bean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void add(CalibratorBean bean) {
        try {
            dao.create(bean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites every column of the row that matches the bean's id.
     */
    public void update(CalibratorBean bean) {
        try {
            dao.update(bean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Generic data access over ORMLite: a subclass supplies the Dao for one entity type through
 * createDao, and every query, insert, update and delete here goes through getDao. Lookups share
 * one pattern: a QueryBuilder gets a where clause of equality, range or not-null tests chained
 * with and(), is prepared, and runs through query2. The find and delete helpers then pick the
 * first or last row of that result, or delete the matches. The constructor obtains the shared
 * OnuDatabaseHelper so its connection source is ready for transactional batch inserts.
 */
package app.onu.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.security.InvalidParameterException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public abstract class BaseDao<T, ID> {
	protected Context context;
	protected OnuDatabaseHelper helper;

	public BaseDao(Context context) {
		this.context = context;
		// Obtained eagerly because createAll reads the helper field directly rather than through
		// getHelper.
		getHelper();
	}

	public abstract Dao<T, ID> createDao() throws SQLException;

	/**
	 * Nothing is cached here, so each call returns whatever createDao builds.
	 */
	public Dao<T, ID> getDao() throws SQLException {
		return createDao();
	}

	public List<T> findAll() throws SQLException {
		return queryAll();
	}

	public List<T> findBy(String field, Object value) throws SQLException {
		return queryByField(field, value);
	}

	public int delete(T bean) throws SQLException {
		return delete2(bean);
	}

	/** Inserts a new row or updates the row with the bean's id. */
	public T save(T bean) throws SQLException {
		getDao().createOrUpdate(bean);
		return bean;
	}

	/** The first row whose fields hold the values (callers save the row first). */
	public T findOrCreate(String[] fields, String[] values) throws SQLException {
		// Returns null when no row matches; nothing is inserted here.
		return findFirstByFields(fields, values);
	}

	public OnuDatabaseHelper getHelper() {
		if (this.helper == null) {
			this.helper = OpenHelperManager.getHelper(this.context,
					OnuDatabaseHelper.class);
		}
		return this.helper;
	}

	public List<T> queryAll() throws SQLException {
		// Rows come back in whatever order the database returns them.
		return getDao().queryForAll();
	}

	public int deleteQuery(PreparedDelete<T> preparedDelete)
			throws SQLException {
		return getDao().delete(preparedDelete);
	}

	public int delete2(T bean) throws SQLException {
		return getDao().delete(bean);
	}

	public int deleteByField(String field, String value)
			throws SQLException {
		// Only the first matching row is deleted; returns 0 when nothing matches.
		T bean = findFirst(field, value);
		if (bean != null)
			return delete2(bean);
		return 0;
	}

	public int deleteAll(List<T> list) throws SQLException {
		if (list == null)
			return 0;
		// A null list deletes nothing and returns 0; otherwise the Dao deletes each listed row by
		// its id.
		return getDao().delete(list);
	}

	public int deleteByFields(String[] fields,
							  String[] values) throws SQLException {
		// Unlike deleteByField, every row matching all field/value pairs is deleted in one Dao
		// call.
		List<T> rows = queryByFields(fields, values);
		if ((rows != null) && (!rows.isEmpty()))
			return deleteAll(rows);
		return 0;
	}

	public void createAll(final Collection<T> beans)
			throws SQLException {
		// All creates run in one transaction, so if any create throws, none of the beans stay
		// inserted.
		TransactionManager.callInTransaction(this.helper.getConnectionSource(), new Callable<Void>() {
            @Override
            public Void call() throws SQLException {
                for (T t : beans) {
                    getDao().create(t);
                }
                return null;
            }
        });
	}

	public int create2(T bean) throws SQLException {
		return getDao().create(bean);
	}

	public T findFirst(String field, Object value)
			throws SQLException {
		List<T> rows = queryByField(field, value);
		if ((rows == null) || (rows.isEmpty()))
			return null;
		return rows.get(0);
	}

	public T findFirstByFields(String[] fields,
							   String[] values) throws SQLException {
		List<T> rows = queryByFields(fields,
				values);
		if ((rows == null) || (rows.isEmpty()))
			return null;
		return rows.get(0);
	}

	public T findLast(String field,
					  String value) throws SQLException {
		// Last means the last row in the order the database returned them, since no ordering is
		// requested.
		List<T> rows = queryByField(field, value);
		if ((rows == null) || (rows.isEmpty()))
			return null;
		return rows.get(rows.size() - 1);
	}

	public T findLastByFields(String[] fields,
							  String[] values) throws SQLException {
		List<T> rows = queryByFields(fields,
				values);
		if ((rows == null) || (rows.isEmpty()))
			return null;
		return rows.get(rows.size() - 1);
	}

	public List<T> query2(PreparedQuery<T> preparedQuery)
			throws SQLException {
		return getDao().query(preparedQuery);
	}

	/**
	 * Counts every row in the table, not only rows matching a filter.
	 */
	public long count() throws SQLException {
		return getDao().countOf();
	}

	public List<T> queryByField(String field, Object value)
			throws SQLException {
		QueryBuilder<T, ID> queryBuilder = getDao().queryBuilder();
		queryBuilder.where().eq(field, value);
		return query2(queryBuilder.prepare());
	}

	public List<T> queryByFieldOrdered(String field, Object value,
			String orderField, boolean ascending) throws SQLException {
		QueryBuilder<T, ID> queryBuilder = getDao().queryBuilder();
		// Rows whose order column is null are left out of the result.
		queryBuilder.where().eq(field, value).and().isNotNull(orderField);
		queryBuilder.orderBy(orderField, ascending);
		return query2(queryBuilder.prepare());
	}

	public List<T> queryByFields(String[] fields,
			Object[] values) throws SQLException {
		// Each field pairs with the value at the same index; a length mismatch fails before any
		// query is built.
		if (fields.length != values.length)
			throw new InvalidParameterException("params size is not equal");
		QueryBuilder<T, ID> queryBuilder = getDao().queryBuilder();
		Where<T, ID> where = queryBuilder.where();
		for (int i = 0; i < fields.length; i++) {
			// The first test stands alone and later ones are joined with and(); e.g. fields {a, b}
			// and values {1, 2} give a = 1 AND b = 2.
			if (i == 0) {
                where.eq(fields[i], values[i]);
            } else {
                where.and().eq(fields[i], values[i]);
            }
		}
		return query2(queryBuilder.prepare());
	}

	public List<T> queryByFieldsOrdered(String[] fields,
			Object[] values, String orderField, boolean ascending)
			throws SQLException {
		if (fields.length != values.length)
			throw new InvalidParameterException("params size is not equal");
		QueryBuilder<T, ID> queryBuilder = getDao().queryBuilder();
		Where<T, ID> where = queryBuilder.where();
		for (int i = 0; i < fields.length; i++) {
			if (i == 0)
				where.eq(fields[i], values[i]);
			else {
				where.and().eq(fields[i], values[i]);
			}
		}
		queryBuilder.orderBy(orderField, ascending);
		// The not-null test on the order column is appended last; with no fields it becomes the
		// only condition, otherwise it is joined with and().
		if (fields.length == 0)
			where.isNotNull(orderField);
		else
			where.and().isNotNull(orderField);
		return query2(queryBuilder.prepare());
	}

	public List<T> queryByMap(Map<String, Object> fieldValues)
			throws SQLException {
		QueryBuilder<T, ID> queryBuilder = getDao().queryBuilder();
		// An empty map adds no where clause, so every row is returned; pairs are combined in the
		// map's key iteration order.
		if (!fieldValues.isEmpty()) {
			Where<T, ID> where = queryBuilder.where();
			Set<String> keys = fieldValues.keySet();
			ArrayList fields = new ArrayList();
			fields.addAll(keys);
			for (int i = 0; i < fields.size(); i++) {
				if (i == 0)
					where.eq((String) fields.get(i), fieldValues.get(fields.get(i)));
				else {
					where.and().eq((String) fields.get(i), fieldValues.get(fields.get(i)));
				}
			}
		}
		return query2(queryBuilder.prepare());
	}

	public List<T> queryByRanges(Map<String, Object> equalTo,
			Map<String, Object> greaterThan, Map<String, Object> lessThan)
			throws SQLException {
		QueryBuilder<T,ID> queryBuilder = getDao().queryBuilder();
		Where<T, ID> where = queryBuilder.where();
		// All three maps must be non-null. The and() join is skipped only for the very first
		// condition overall; e.g. equalTo {type: 1}, greaterThan {time: 100} and lessThan {time:
		// 200} give type = 1 AND time > 100 AND time < 200, with both bounds exclusive.
		if (!equalTo.isEmpty()) {
			Set<String> keys = equalTo.keySet();
			ArrayList fields = new ArrayList();
			fields.addAll(keys);
			for (int i = 0; i < fields.size(); i++) {
				if (i == 0) {
                    where.eq((String) fields.get(i), equalTo.get(fields.get(i)));
                } else {
                    where.and().eq((String) fields.get(i), equalTo.get(fields.get(i)));
                }
			}
		}
		if (!greaterThan.isEmpty()) {
			Set keys = greaterThan.keySet();
			ArrayList fields = new ArrayList();
			fields.addAll(keys);
			for (int i = 0; i < fields.size(); i++) {
				if (equalTo.isEmpty() && i == 0)
					where.gt((String) fields.get(i), greaterThan.get(fields
							.get(i)));
				else
					where.and().gt((String) fields.get(i), greaterThan.get(fields
							.get(i)));
			}
		}
		if (!lessThan.isEmpty()) {
			Set keys = lessThan.keySet();
			ArrayList fields = new ArrayList();
			fields.addAll(keys);
			for (int i = 0; i < fields.size(); i++)
				if (equalTo.isEmpty() && greaterThan.isEmpty() && i == 0)
					where.lt((String) fields.get(i), lessThan.get(fields
							.get(i)));
				else
					where.and().lt((String) fields.get(i), lessThan.get(fields
							.get(i)));
		}
		return query2(queryBuilder.prepare());
	}

	public List<T> queryOrdered(String orderField, boolean ascending)
			throws SQLException {
		QueryBuilder<T, ID> queryBuilder = getDao().queryBuilder();
		queryBuilder.orderBy(orderField, ascending);
		return queryBuilder.query();
	}

	public List<T> queryOrderedGrouped(String field, boolean ascending)
			throws SQLException {
		QueryBuilder<T, ID> queryBuilder = getDao().queryBuilder();
		queryBuilder.orderBy(field, ascending);
		// Grouping on the same column as the ordering returns one row per distinct value of that
		// column.
		queryBuilder.groupBy(field);
		return queryBuilder.query();
	}

	public int update2(T bean) throws SQLException {
		return getDao().update(bean);
	}

	public boolean tableExists() throws SQLException {
		return getDao().isTableExists();
	}

}

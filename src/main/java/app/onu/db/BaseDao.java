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
		getHelper();
	}

	public abstract Dao<T, ID> createDao() throws SQLException;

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
		return getDao().queryForAll();
	}

	public int deleteQuery(PreparedDelete<T> paramPreparedDelete)
			throws SQLException {
		return getDao().delete(paramPreparedDelete);
	}

	public int delete2(T bean) throws SQLException {
		return getDao().delete(bean);
	}

	public int deleteByField(String paramString1, String paramString2)
			throws SQLException {
		T localObject = findFirst(paramString1, paramString2);
		if (localObject != null)
			return delete2(localObject);
		return 0;
	}

	public int deleteAll(List<T> list) throws SQLException {
		if (list == null)
			return 0;
		return getDao().delete(list);
	}

	public int deleteByFields(String[] paramArrayOfString1,
							  String[] paramArrayOfString2) throws SQLException {
		List<T> array = queryByFields(paramArrayOfString1, paramArrayOfString2);
		if ((array != null) && (!array.isEmpty()))
			return deleteAll(array);
		return 0;
	}

	public void createAll(final Collection<T> paramCollection)
			throws SQLException {
		TransactionManager.callInTransaction(this.helper.getConnectionSource(), new Callable<Void>() {
            @Override
            public Void call() throws SQLException {
                for (T t : paramCollection) {
                    getDao().create(t);
                }
                return null;
            }
        });
	}

	public int create2(T bean) throws SQLException {
		return getDao().create(bean);
	}

	public T findFirst(String paramString, Object paramObject)
			throws SQLException {
		List<T> localList = queryByField(paramString, paramObject);
		if ((localList == null) || (localList.isEmpty()))
			return null;
		return localList.get(0);
	}

	public T findFirstByFields(String[] paramArrayOfString1,
							   String[] paramArrayOfString2) throws SQLException {
		List<T> localList = queryByFields(paramArrayOfString1,
				paramArrayOfString2);
		if ((localList == null) || (localList.isEmpty()))
			return null;
		return localList.get(0);
	}

	public T findLast(String paramString1,
					  String paramString2) throws SQLException {
		List<T> localList = queryByField(paramString1, paramString2);
		if ((localList == null) || (localList.isEmpty()))
			return null;
		return localList.get(localList.size() - 1);
	}

	public T findLastByFields(String[] paramArrayOfString1,
							  String[] paramArrayOfString2) throws SQLException {
		List<T> localList = queryByFields(paramArrayOfString1,
				paramArrayOfString2);
		if ((localList == null) || (localList.isEmpty()))
			return null;
		return localList.get(localList.size() - 1);
	}

	public List<T> query2(PreparedQuery<T> paramPreparedQuery)
			throws SQLException {
		return getDao().query(paramPreparedQuery);
	}

	public long count() throws SQLException {
		return getDao().countOf();
	}

	public List<T> queryByField(String paramString, Object paramObject)
			throws SQLException {
		QueryBuilder<T, ID> queryBuilder = getDao().queryBuilder();
		queryBuilder.where().eq(paramString, paramObject);
		return query2(queryBuilder.prepare());
	}

	public List<T> queryByFieldOrdered(String paramString1, Object paramObject,
			String paramString2, boolean paramBoolean) throws SQLException {
		QueryBuilder<T, ID> localQueryBuilder = getDao().queryBuilder();
		localQueryBuilder.where().eq(paramString1, paramObject).and().isNotNull(paramString2);
		localQueryBuilder.orderBy(paramString2, paramBoolean);
		return query2(localQueryBuilder.prepare());
	}

	public List<T> queryByFields(String[] paramArrayOfString,
			Object[] paramArrayOfObject) throws SQLException {
		if (paramArrayOfString.length != paramArrayOfObject.length)
			throw new InvalidParameterException("params size is not equal");
		QueryBuilder<T, ID> queryBuilder = getDao().queryBuilder();
		Where<T, ID> where = queryBuilder.where();
		for (int i = 0; i < paramArrayOfString.length; i++) {
			if (i == 0) {
                where.eq(paramArrayOfString[i], paramArrayOfObject[i]);
            } else {
                where.and().eq(paramArrayOfString[i], paramArrayOfObject[i]);
            }
		}
		return query2(queryBuilder.prepare());
	}

	public List<T> queryByFieldsOrdered(String[] paramArrayOfString,
			Object[] paramArrayOfObject, String paramString, boolean paramBoolean)
			throws SQLException {
		if (paramArrayOfString.length != paramArrayOfObject.length)
			throw new InvalidParameterException("params size is not equal");
		QueryBuilder<T, ID> localQueryBuilder = getDao().queryBuilder();
		Where<T, ID> localWhere = localQueryBuilder.where();
		for (int i = 0; i < paramArrayOfString.length; i++) {
			if (i == 0)
				localWhere.eq(paramArrayOfString[i], paramArrayOfObject[i]);
			else {
				localWhere.and().eq(paramArrayOfString[i], paramArrayOfObject[i]);
			}
		}
		localQueryBuilder.orderBy(paramString, paramBoolean);
		if (paramArrayOfString.length == 0)
			localWhere.isNotNull(paramString);
		else
			localWhere.and().isNotNull(paramString);
		return query2(localQueryBuilder.prepare());
	}

	public List<T> queryByMap(Map<String, Object> hashMap)
			throws SQLException {
		QueryBuilder<T, ID> localQueryBuilder = getDao().queryBuilder();
		if (!hashMap.isEmpty()) {
			Where<T, ID> localWhere = localQueryBuilder.where();
			Set<String> localSet = hashMap.keySet();
			ArrayList localArrayList = new ArrayList();
			localArrayList.addAll(localSet);
			for (int i = 0; i < localArrayList.size(); i++) {
				if (i == 0)
					localWhere.eq((String) localArrayList.get(i), hashMap.get(localArrayList.get(i)));
				else {
					localWhere.and().eq((String) localArrayList.get(i), hashMap.get(localArrayList.get(i)));
				}
			}
		}
		return query2(localQueryBuilder.prepare());
	}

	public List<T> queryByRanges(Map<String, Object> paramMap1,
			Map<String, Object> paramMap2, Map<String, Object> paramMap3)
			throws SQLException {
		QueryBuilder<T,ID> queryBuilder = getDao().queryBuilder();
		Where<T, ID> where = queryBuilder.where();
		if (!paramMap1.isEmpty()) {
			Set<String> set = paramMap1.keySet();
			ArrayList list = new ArrayList();
			list.addAll(set);
			for (int i = 0; i < list.size(); i++) {
				if (i == 0) {
                    where.eq((String) list.get(i), paramMap1.get(list.get(i)));
                } else {
                    where.and().eq((String) list.get(i), paramMap1.get(list.get(i)));
                }
			}
		}
		if (!paramMap2.isEmpty()) {
			Set set = paramMap2.keySet();
			ArrayList list = new ArrayList();
			list.addAll(set);
			for (int i = 0; i < list.size(); i++) {
				if (paramMap1.isEmpty() && i == 0)
					where.gt((String) list.get(i), paramMap2.get(list
							.get(i)));
				else
					where.and().gt((String) list.get(i), paramMap2.get(list
							.get(i)));
			}
		}
		if (!paramMap3.isEmpty()) {
			Set set = paramMap3.keySet();
			ArrayList list = new ArrayList();
			list.addAll(set);
			for (int i = 0; i < list.size(); i++)
				if (paramMap1.isEmpty() && paramMap2.isEmpty() && i == 0)
					where.lt((String) list.get(i), paramMap3.get(list
							.get(i)));
				else
					where.and().lt((String) list.get(i), paramMap3.get(list
							.get(i)));
		}
		return query2(queryBuilder.prepare());
	}

	public List<T> queryOrdered(String paramString, boolean paramBoolean)
			throws SQLException {
		QueryBuilder<T, ID> localQueryBuilder = getDao().queryBuilder();
		localQueryBuilder.orderBy(paramString, paramBoolean);
		return localQueryBuilder.query();
	}

	public List<T> queryOrderedGrouped(String paramString, boolean paramBoolean)
			throws SQLException {
		QueryBuilder<T, ID> localQueryBuilder = getDao().queryBuilder();
		localQueryBuilder.orderBy(paramString, paramBoolean);
		localQueryBuilder.groupBy(paramString);
		return localQueryBuilder.query();
	}

	public int update2(T bean) throws SQLException {
		return getDao().update(bean);
	}

	public boolean tableExists() throws SQLException {
		return getDao().isTableExists();
	}

}

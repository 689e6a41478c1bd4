package com.zalneno.magicbox.magicdb;

import android.database.Cursor;

import java.util.Collection;
import java.util.List;

/**
 * Contract for table managers. AbstractSqliteManager supplies null or no-op defaults, so callers
 * must expect null from find, save and update unless the concrete manager overrides them.
 */
interface MagicDbInterface<T> {

	/**
	 * 根据Id作为查询条件查询
	 * 
	 * @return 返回T类型对象
	 */

	public T findByID(String id);

	/**
	 * 查询所有的
	 * 
	 * @return 返回T类型的List
	 */
	public List<T> findAll();

	/**
	 * 保存t对象到数据库中
	 * 
	 * @param t
	 * @return 返回插入数据完毕的类型T对象
	 */
	public T save(T t);

	/**
	 * 保存t对象到数据库中
	 * 
	 * @param t
	 *            需要存入数据库的对象
	 * 
	 * @return 返回插入数据完毕的类型T对象 的集合
	 */
	public List<T> save(List<T> t);

	/**
	 * 更新对象
	 * 
	 * @param t
	 *            需要更新的对象
	 * @return 更新后的T对象
	 */
	public T update(T t);

	/**
	 * @param t
	 *            t 需要更新的集合 被更新参数List
	 */
	public void update(Collection<T> t);

	/**
	 * 根据ID删除
	 * 
	 * @param id
	 *            要删除的对象的id
	 */
	public void delete(String id);

	/**
	 * 删除对象
	 * 
	 * @param entity
	 *            代删除的实体
	 */
	public void delete(T entity);

	/**
	 * 删除集合中的对象
	 */
	public void delete(Collection<T> t);
	
	
	/**
	 * 获得游标
	 * @return Cursor 游标
	 * */
	public Cursor getAllData();

	/**
	 * 根据游标获得集合
	 * 
	 * @param cursor
	 * @return List<T> 返回T类型集合
	 */
	public List<T> Cursor2List(Cursor cursor);

	/**
	 * 根据mCursor转成一个实体类
	 * @param mCursor
	 * @return 实体类
	 */
	public T Cursor2Entity(Cursor mCursor);
	
	/**
	 * 清空表格
	 */
	public void clearTable();

}

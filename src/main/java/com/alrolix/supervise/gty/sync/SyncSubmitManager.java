/*
 * Keeps a database queue of pending uploads, where each row names either an ORM entity class with
 * its primary key or a file path under the marker "file". Callers add entities or files through
 * the append methods, which insert or refresh one queue row per class/key or path pair.
 * submitSyncData then writes one JSON file per entity table into a temporary directory on a
 * background task, and afterwards posts those files together with the queued files in one request.
 * On a successful reply, it removes the queue rows the server lists whose modification time is not
 * later than the submit start. The singleton shares an optional context and handler, which should
 * be set before submitting.
 */
package com.alrolix.supervise.gty.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alrolix.supervise.gty.SystemConfig;
import com.alrolix.supervise.gty.login.LoginUser;
import com.alrolix.supervise.gty.net.ServiceType;
import com.alrolix.supervise.gty.net.UploadParams;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.HttpException;
import com.fenrito.android.platform.UniversalAsyncTask;
import com.fenrito.android.platform.db.DbHelper;
import com.fenrito.android.platform.db.SQLiteDao;
import com.fenrito.android.platform.http.HttpTask;
import com.fenrito.android.platform.http.JsonResponseProcessor;
import com.fenrito.android.platform.util.BeanUtil;
import com.fenrito.android.platform.util.FileUtils;
import com.fenrito.android.platform.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同步数据上传管理类
 * 列出需要提交的表信息，并按照表分别写成文件以待同步
 */
public class SyncSubmitManager {
	/**
	 * Lazily created singleton; mLock guards its creation in getInstance.
	 */
	private static SyncSubmitManager INSTANCE;
	/**
	 * Optional; when set, the upload task is built with it and a progress message, and a failed
	 * request shows a toast.
	 */
	private Context context;
	/**
	 * Optional; gets what=0 after a reply, with arg1 0 when the server reports success and 1 on a
	 * reported or HTTP failure.
	 */
	private Handler handler;
	private static Object mLock = new Object();
	/**
	 * Stored in tab_name in place of a class name to mark file rows; queries select or exclude
	 * rows by it.
	 */
	private static final String CONTENT_TYPE_FILE = "file";
	/**
	 * Suffix of the per-table data files, so table T_X is written as T_X.tabd.
	 */
	public static final String TABLE_DATA_FILE_SUFFIX = ".tabd";
	public static final String RELATIVE_DIR = "/datasync/tempSubmitData";
	
	/**
	 * Ensures the queue table exists; a failure is only printed, and later queue operations then
	 * fail inside their own catch blocks.
	 */
	private SyncSubmitManager() {
		try{
			DbHelper.getDbUtils().createTableIfNotExist(SyncSubmitItem.class);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Checks once without the lock and again inside it, so only the first caller constructs the
	 * instance.
	 */
	public static SyncSubmitManager getInstance() {
		if (INSTANCE == null) {
			synchronized (mLock) {
				if (INSTANCE == null) {
					INSTANCE = new SyncSubmitManager();
				}
			}
		}
		return INSTANCE;
	}
	
	/**
	 * 添加需要提交的数据项到同步提交队列中（必须为ORM实体类）
	 * 
	 * @param entitys 需要同步提交的实体类
	 */
	public <E> void appendSubmitItem(List<E> entitys) {
		// A null list is ignored, and the result of each single append is discarded.
		if(entitys!=null){
			for(E e: entitys){
				this.appendSubmitItem(e);
			}
		}
	}
	
	/**
	 * 添加需要提交的数据项到同步提交队列中（必须为ORM实体类） 
	 * 
	 * @param entity 需要同步提交的实体类
	 */
	public <E> boolean appendSubmitItem(E entity) {
		SyncSubmitItem item = new SyncSubmitItem();
		// The ORM table metadata supplies the id column, whose value becomes the queue key text.
		Table table = Table.get(DbHelper.getDbUtils(), entity.getClass());
		item.setTable(entity.getClass().getName());
		// The key is turned into text so it can be matched against the id column in the join in
		// createTempSubmitFile; a null key becomes "null".
		item.setPkValue(table.id.getColumnValue(entity) + "");
		LoginUser lu = SystemConfig.getInstance().getLoginedUser();
		item.setCjr(lu.getPhoneNum());
		item.setXgr(lu.getPhoneNum());
		item.setCjsj(new Date());
		item.setXgsj(new Date());
		// Setting this to false also marks an already queued entity as pending again when it is
		// appended a second time.
		item.setSubmited(false);
		
		return this.addSyncItemToQueue(item);
	}
	
	/**
	 * 添加需要等待提交的文件到同步提交队列中（附带上传的文件相关信息）
	 * 
	 * @param files 需要提交的文件对象
	 */
	public void appendSubmitFile(List<File> files) {
		if(files!=null){
			for(File f: files){
				this.appendSubmitFile(f);
			}
		}
	}

	/**
	 * 添加需要等待提交的文件到同步提交队列中（附带上传的文件相关信息）
	 * 
	 * @param file 需要提交的文件对象
	 */
	public boolean appendSubmitFile(File file) {
		SyncSubmitItem item = new SyncSubmitItem();
		item.setTable(CONTENT_TYPE_FILE);
		// The absolute path is the key, so appending the same file twice refreshes one row instead
		// of adding another.
		item.setPkValue(file.getAbsolutePath());
		LoginUser lu = SystemConfig.getInstance().getLoginedUser();
		item.setCjr(lu.getPhoneNum());
		item.setXgr(lu.getPhoneNum());
		item.setCjsj(new Date());
		item.setXgsj(new Date());
		item.setSubmited(false);
		
		return this.addSyncItemToQueue(item);
	}
	
	/**
	 * 将项目添加到同步提交队列中
	 * 
	 * @param item 需要提交的同步项目
	 * @return 添加项目操作状态
	 */
	private boolean addSyncItemToQueue(SyncSubmitItem item){
		// True after either an insert or an update; false only when the database call throws.
		boolean isSuccess = false;
		try{
			SyncSubmitItem findItem = this.findExistingItem(item);
			if(findItem==null){
				DbHelper.getDbUtils().save(item);
			}else{
				// Reusing the found id makes the update overwrite that row; only the listed
				// columns change, so cjr and cjsj keep their first values while xgsj is refreshed
				// for the submitTime check.
				item.setId(findItem.getId());
				DbHelper.getDbUtils().update(item, "tab_name", "pk_value", "submited", "xgr", "xgsj");
			}
			isSuccess = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return isSuccess;
	}
	
	/**
	 * 将需要同步提交的数据写入文件并提交到服务器
	 * 
	 */
	public void submitSyncData() {
		SystemConfig sc = SystemConfig.getInstance();
		if (sc.getLoginedUser() == null) {
			return;
		}
		// Queue rows changed after this moment may be missing from the files, so the reply leaves them queued.
		final Date submitTime = new Date();
		// File writing runs off the main thread; onPostExecute runs only after it, so the upload
		// always sees the finished files.
		UniversalAsyncTask asyncTask = new UniversalAsyncTask(sc.getContext()) {
			@Override
			protected Object doInBackground(Object... params) {
				// 将提交数据项按表分别生成文件
				createTempSubmitFile();
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// 提交同步文件到服务器
				submitSyncDataFile(submitTime);
			}
		};
		
		// The argument is not read by doInBackground.
		asyncTask.execute("");
	}
	
	private File getSubmitDataTempDir(){
		return new File(SystemConfig.getInstance().getFileRootPath() + RELATIVE_DIR);
	}
	
	/**
	 * 将需要同步提交的数据按表分别生成对应的文件
	 * 
	 */
	private void createTempSubmitFile() {
		// 检查提交临时文件是否存在
		File dir = this.getSubmitDataTempDir();
		// Earlier leftovers are removed so stale table files are not uploaded again; only direct
		// children are deleted.
		if(dir.exists()){
			File[] childFiles = dir.listFiles();
			if(childFiles!=null){
				for(File cf: childFiles){
					cf.delete();
				}
			}
		}else{
			dir.mkdirs();
		}
		
		try {
			// 查找至少有一条数据需要上传的表
			String sql = "SELECT TAB_NAME FROM T_SUBMIT_ITEMS WHERE SUBMITED <> 1  AND TAB_NAME <> '"
					+ CONTENT_TYPE_FILE + "' GROUP BY TAB_NAME";
			DbUtils utils = DbHelper.getDbUtils();
			SQLiteDao dao = new SQLiteDao(utils);
			JSONArray tables = dao.getListValue(sql);
			if (tables != null) {
				// 将需要提交的数据按表（JSON）分别写入文件
				for (int i = 0; i < tables.length(); i++) {
					JSONObject item = tables.optJSONObject(i);
					String tableClsStr = item.optString("TAB_NAME");
					// TAB_NAME holds a class name, which is loaded to get its ORM table name and
					// id column.
					Class<?> tableCls = BeanUtil.loadClass(tableClsStr);
					Table table = Table.get(utils, tableCls);
					String tn = table.tableName;
					String idCol = table.id.getColumnName();
					// 查找表对应的同步数据集合
					String dataSql = "SELECT MT.* FROM " + tn + " MT INNER JOIN T_SUBMIT_ITEMS ST ON MT."
							+ idCol	+ " = ST.pk_value AND ST.tab_name = ? AND ST.submited <> 1";
					JSONArray submitDataItems = dao.getListValue(dataSql, tableClsStr);
					if (submitDataItems != null) {
						// The file name carries the table name, which is also what the server's
						// "tables" reply uses and findTableClassMap maps back to a class.
						String submitFileName = tn + TABLE_DATA_FILE_SUFFIX;
						FileUtils.createFileByContent(dir.getAbsolutePath(), submitFileName, submitDataItems.toString());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 提交同步文件到服务器
	 */
	private void submitSyncDataFile(final Date submitTime){
		// 检查子目录下同步文件个数
		File dir = this.getSubmitDataTempDir();
		// If the directory is missing, nothing is sent, not even queued files.
		if(dir.exists()){
			boolean hasSyncData = false;
			File[] submitFiles = dir.listFiles();
			UploadParams params = new UploadParams(ServiceType.SUBMIT_TABLE_FILE);
			if(submitFiles!=null){
				hasSyncData = (submitFiles.length > 0);
				// 添加待上传的同步文件
				for(File sf: submitFiles){
					String fn = StringUtils.parseFileName(sf.getAbsolutePath());
					params.addBodyParameter(fn, sf);
				}
			}
			// 查找同步队列中待提交的文件
			List<File> syncFiles = findSyncFiles();
			if(syncFiles!=null){
				// findSyncFiles keeps only existing files, so queue rows for vanished files do not
				// count here.
				hasSyncData = (hasSyncData || (syncFiles.size() > 0));
				String appRootPath = SystemConfig.getInstance().getFileRootPath();
				for(File f: syncFiles){
					if(f.exists()){
						// The app root is stripped to form the part name, e.g. root /sdcard/app
						// and file /sdcard/app/photos/a.jpg give /photos/a.jpg.
						String uploadFileName = f.getAbsolutePath().replace(appRootPath, "");
						params.addBodyParameter(uploadFileName, f);
					}
				}
			}
			
			// Without any table file or queued file, no request is made and the handler gets no
			// message.
			if(hasSyncData){
				HttpTask submitTask = null;
				if(context!=null){
					submitTask = new HttpTask(context, "正在同步数据");
				}else{
					submitTask = new HttpTask();
				}
				JsonResponseProcessor processor = new JsonResponseProcessor(){
					@Override
					public void onSuccess(JSONObject responseContent) {
						// 删除临时生成的同步文件
						deleteTempSubmitFile();
						if(responseContent!=null){
							boolean isSuccess = responseContent.optBoolean("isSuccess");
							
							try{
								if(handler!=null){
									Message msg = new Message();
									msg.what = 0;
									msg.arg1 = isSuccess? 0: 1;
									handler.sendMessage(msg);
								}
								
								// On a reported failure the queue is left untouched, so every row
								// is retried next time.
								if (!isSuccess) {
									return;
								}
								
								String submitTables = responseContent.optString("tables");
								DbUtils utils = DbHelper.getDbUtils();
								
								// 删除同步队列中已经上传成功的表实体记录
								Map<String, String> tableClsMap = findTableClassMap();
								if(!TextUtils.isEmpty(submitTables) && tableClsMap!=null){
									// "tables" holds table names separated by ';'. They are mapped
									// back to class names so that the queue rows of that class
									// from before this submit can be removed.
									String[] tables = submitTables.split(";");
									for(String t: tables){
										// Table names not found among pending queue rows are
										// skipped.
										String clsName = tableClsMap.get(t);
										if(!TextUtils.isEmpty(clsName)){
											WhereBuilder wb = WhereBuilder.b("tab_name", "=", clsName).and("xgsj", "<=", submitTime);
											utils.delete(SyncSubmitItem.class, wb);
										}		
									}
								}
								// 删除同步队列中已经上传成功的文件记录
								String successedFiles = responseContent.optString("files");
								if(!TextUtils.isEmpty(successedFiles)){
									// "files" is comma separated; each entry is matched by suffix,
									// so "/photos/a.jpg" matches /sdcard/app/photos/a.jpg, and the
									// row is then deleted by its exact absolute path.
									String[] paths = successedFiles.split(",");
									for(String p: paths){
										for(File f: syncFiles){
											if(f.getAbsolutePath().endsWith(p)){
												WhereBuilder wb = WhereBuilder.b("pk_value", "=", f.getAbsolutePath()).and("xgsj", "<=", submitTime);
												utils.delete(SyncSubmitItem.class, wb);
											}
										}
									}
								}
								
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException e) {
						if(context!=null){
							Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
						}
						if(handler!=null){
							Message msg = new Message();
							msg.what = 0;
							msg.arg1 = 1;
							handler.sendMessage(msg);
						}
					}
				};
				submitTask.executePost(params, context!=null, processor);
			}
		}
	}
	
	/**
	 * Maps ORM table name to class name for classes that still have pending rows; returns null if
	 * the query yields nothing.
	 */
	private Map<String, String> findTableClassMap(){
		String tableName = TableUtils.getTableName(SyncSubmitItem.class);
		String sql = "SELECT TAB_NAME FROM " + tableName
				+ " WHERE SUBMITED <> 1  AND TAB_NAME <> '"
				+ CONTENT_TYPE_FILE + "' GROUP BY TAB_NAME";
		SQLiteDao dao = new SQLiteDao(DbHelper.getDbUtils());
		JSONArray tables = dao.getListValue(sql);
		Map<String, String> tableClassMap = null;
		if(tables!=null){
			tableClassMap = new HashMap<String, String>();
			for(int i=0; i<tables.length(); i++){
				JSONObject item = tables.optJSONObject(i);
				String clsName = item.optString("TAB_NAME");
				Class<?> cls = BeanUtil.loadClass(clsName);
				Table table = Table.get(DbHelper.getDbUtils(), cls);
				tableClassMap.put(table.tableName, clsName);
			}
		}
		
		return tableClassMap;
	}
	
	/**
	 * Returns null when the query fails or finds nothing; missing files are dropped here, but
	 * their queue rows stay.
	 */
	private List<File> findSyncFiles(){
		Selector s = Selector.from(SyncSubmitItem.class);
		s.where("tab_name", "=", CONTENT_TYPE_FILE);
		s.and("submited", "=", false);
		List<File> syncFiles = null;
		try{
			List<SyncSubmitItem> items = DbHelper.getDbUtils().findAll(s);
			if(items!=null){
				syncFiles = new ArrayList<File>();
				for(SyncSubmitItem si: items){
					String path = si.getPkValue();
					File f = new File(path);
					if(f.exists()){
						syncFiles.add(f);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return syncFiles;
	}
	
	/**
	 * listFiles gives null for a missing directory, which the check below covers.
	 */
	private void deleteTempSubmitFile(){
		File dir = this.getSubmitDataTempDir();
		File[] childFiles = dir.listFiles();
		if(childFiles!=null){
			for(File cf: childFiles){
				cf.delete();
			}
		}
	}

	/**
	 * Read when the upload task is built and when a failure arrives.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Read when the server reply or a failure arrives, not when it is set.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * Matches on tab_name and pk_value regardless of submited, which keeps one row per entity or
	 * file; an error is treated as no match, so the caller saves a new row.
	 */
	private SyncSubmitItem findExistingItem(SyncSubmitItem item){
		SyncSubmitItem findItem = null;
		try{
			Selector s = Selector.from(SyncSubmitItem.class)
					.where("tab_name", "=", item.getTable())
					.and("pk_value", "=", item.getPkValue());
			findItem = DbHelper.getDbUtils().findFirst(s);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return findItem;
	}
}

/*
 * Looks up the currently active special action and its participants in the local database, using
 * static methods. getAction picks the first action marked valid. isActioning also requires an
 * active pool entry for the logged-in user that is tied to a valid action. getSpecialActor finds
 * the user's pool entry for that action, and getActors lists everyone assigned to the action in
 * the user's region. Every method catches all exceptions, prints them and returns its default:
 * false or null.
 */
package com.alrolix.supervise.gty;

import com.alrolix.supervise.gty.bean.ActorPool;
import com.alrolix.supervise.gty.bean.SpecialAction;
import com.alrolix.supervise.gty.bean.ZfryXx;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.fenrito.android.platform.db.DbHelper;
import com.fenrito.android.platform.db.SQLiteDao;
import com.fenrito.android.platform.util.BeanUtil;

import java.util.List;

import org.json.JSONArray;

public class SpecialActionManager {
	
	/**
	 * 是否正在执行专项行动
	 * @return true 正在执行
	 */
	public static boolean isActioning(){
		// Stays false when the user has no active pool entry, when no valid action matches that
		// entry's number, or when a lookup throws.
		boolean isActioning = false;
		ActorPool actor = null;
		try {
			DbUtils dbUtils = DbHelper.getDbUtils();
			Selector actorSelector = Selector.from(ActorPool.class);
			actorSelector.where("YHID","=",SystemConfig.getInstance().getLoginedUser().getUserId()).and("SFYX","=","1");
			actor = dbUtils.findFirst(actorSelector);
			if(actor != null){
				Selector actionSelector = Selector.from(SpecialAction.class).where("SFYX","=","1").and("ZXJCBH","=",actor.getZxjcbh());
				SpecialAction action = dbUtils.findFirst(actionSelector);
				if(action != null){
					isActioning = true;
				} else {
					isActioning = false;
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isActioning;
	}
	
	/**
	 * 获取行动人员对象
	 * @return ActorPool
	 */
	public static ActorPool getSpecialActor(){
		ActorPool actor = null;
		try {
			SpecialAction action = getAction();
			if(action != null){
			Selector s = Selector.from(ActorPool.class).where("YHID","=",SystemConfig.getInstance().getLoginedUser().getUserId())
					.and("ZXJCBH","=",action.getSerialNum());
			actor = DbHelper.getDbUtils().findFirst(s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return actor;
	}
	
	/**
	 * 获取行动对象
	 */
	public static SpecialAction getAction(){
		SpecialAction result = null;
		try {
			// findFirst returns a single row, so with several valid actions the one returned
			// depends on the database's row order.
			Selector s = Selector.from(SpecialAction.class).where("SFYX","=","1");
			result = DbHelper.getDbUtils().findFirst(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取行动人员清单
	 * @return List<ZfryXx>
	 */
	public static List<ZfryXx> getActors(){
		List<ZfryXx> result = null;
		try {
			SpecialAction action = getAction();
			if(action != null) {
				String regionCode = getSpecialActor().getRegionCode();
				// Joins assignments to persons and their organisations for this action and the
				// user's region. Ordering by organisation id keeps each organisation's persons
				// together.
				String sql = "SELECT  GXB.YHID, JG.BMMC ZZJGMC, RY.XM FROM T_ZXJCRYGXB GXB "
						+ " LEFT JOIN T_ZFRYXX RY ON GXB.YHID=RY.YHID "
						+ "LEFT JOIN T_ZZJGB JG ON RY.SSJGID=JG.SSJGID "
						+ "WHERE GXB.ZXJCBH='" + action.getSerialNum()
						+ "' AND GXB.JCDQDM='" + regionCode + "' ORDER BY RY.SSJGID ASC";
				SQLiteDao dao = new SQLiteDao(DbHelper.getDbUtils());
				JSONArray array = dao.getListValue(sql);
				// An empty result stays null rather than becoming an empty list; rows are
				// converted through their JSON text into ZfryXx beans.
				if(array != null && array.length() > 0) {
					result = BeanUtil.convertArrayStr2Entitys(array.toString(), new TypeToken<List<ZfryXx>>(){}.getType());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}

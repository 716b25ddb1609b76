/*
 * Turns boolean flags into Chinese label words, with one helper for each kind of flag: forbid,
 * resource limit, need and yes/no.
 */
package com.zenvoto.gtip.module.base.util;

public class FlagUtils {
	
	public static String getForbidInfor(boolean forbid) {
		return forbid ? "禁用" : "启用";
	}
	
	public static String getLimitInfor(boolean resourceLimited) {
		return resourceLimited?"受限":"不受限";
	}
	
	public static String getNeedInfor(boolean need) {
		return need?"需要":"不需要";
	}
	
	public static String getJudgeInfor(boolean yes) {
		return yes?"是":"否";
	}
}

/*
 * Builds the full request URLs for a REST backend from one base address plus a fixed path per
 * endpoint. The base comes from `getBaseUrl`, which prefers a runtime override set by
 * `setServerUrl`. Without that override it looks up the area key `mArea` in one of four per-stage
 * tables. All state is static and is read again on each call, so a later `setArea` or
 * `setServerUrl` changes what every getter returns from then on. `setServerUrl` also writes the
 * area id into the shared `NuskinHttp.headers` map, so the request header and the base URL are set
 * from the same `Area`.
 */
package com.briroza.nuskin.constant;

import android.text.TextUtils;
import android.util.SparseArray;

import com.briroza.common.utils.Utils;
import com.briroza.nuskin.model.Area;
import com.briroza.nuskin.util.http.NuskinHttp;

public final class Url {
	/**
	 * Key into the base-URL tables, starting at 1; `setArea` stores any int without a range check,
	 * and a key other than 1, 2 or 3 makes `SparseArray.get` return null for every table.
	 */
	private static int mArea = 1;
	/**
	 * Runtime override for the base address; when it is non-empty it takes priority over every
	 * table, and an empty string means the tables are used instead.
	 */
	private static String SERVER_URL = "";
	
	/**
	 * Each stage table maps area keys 1, 2 and 3 to a base ending in "/rest" with no trailing
	 * slash, so the endpoint paths below, which all start with "/", join with exactly one
	 * separator.
	 */
	private static SparseArray<String> DEVELOP_BASE_URLS = new SparseArray<String>();
	static {
		DEVELOP_BASE_URLS.put(1, "http://172.18.10.166:8080/rest");
		DEVELOP_BASE_URLS.put(2, "http://172.18.10.166:8080/rest");
		DEVELOP_BASE_URLS.put(3, "http://172.18.10.166:8080/rest");
	}

	private static SparseArray<String> QA_BASE_URLS = new SparseArray<String>();
	static {
		QA_BASE_URLS.put(1, "http://qa-cn.service.example/rest");
		QA_BASE_URLS.put(2, "http://qa-hk.service.example/rest");
		QA_BASE_URLS.put(3, "http://qa-tw.service.example/rest");
	}

	private static SparseArray<String> UAT_BASE_URLS = new SparseArray<String>();
	static {
		UAT_BASE_URLS.put(1, "https://uat-cn.service.example/rest");
		UAT_BASE_URLS.put(2, "https://uat-hk.service.example/rest");
		UAT_BASE_URLS.put(3, "https://uat-tw.service.example/rest");
	}

	/**
	 * This is the table `getBaseUrl` actually reads, because its switch selector is the literal 3.
	 */
	private static SparseArray<String> OFFICIAL_BASE_URLS = new SparseArray<String>();
	static {
		OFFICIAL_BASE_URLS.put(1, "https://api-cn.service.example/rest");
		OFFICIAL_BASE_URLS.put(2, "https://api-hk.service.example/rest");
		OFFICIAL_BASE_URLS.put(3, "https://api-tw.service.example/rest");
	}
	
	/**
	 * Has a visible effect only while `SERVER_URL` is empty, since `getBaseUrl` returns the
	 * override before it ever reads `mArea`.
	 */
	public static void setArea(int area) {
		mArea = area;
	}
	
	/**
	 * Installs the base address and area header from a server-supplied `Area`, or clears the
	 * override when passed null.
	 */
	public static void setServerUrl(Area area) {
		// Clearing resets only the URL; any "area" header put into `NuskinHttp.headers` by an
		// earlier call stays in the map.
		if (area == null) {
			SERVER_URL = "";
		} else {
			// Requests built after this call carry the area id as the "area" header, kept in step
			// with the base URL taken from the same object.
			NuskinHttp.headers.put("area", area.id);
			// If `area.url` is null or empty, `getBaseUrl` treats the override as absent and falls
			// back to the table entry for `mArea`, while the header still carries `area.id`.
			SERVER_URL = area.url;
		}
	}

	/**
	 * Worked through on every call rather than cached; for example, with `SERVER_URL` empty and
	 * `mArea` = 2, this returns the key-2 entry of `OFFICIAL_BASE_URLS`.
	 */
	public static String getBaseUrl() {
		// `TextUtils.isEmpty` is true for both null and "", so either one falls through to the
		// table lookup.
		if (!TextUtils.isEmpty(SERVER_URL)) {
			return SERVER_URL;
		} else {
			// version type: 0 develop, 1 QA, 2 UAT, 3 official
			switch (3) {
			case 0:
				return DEVELOP_BASE_URLS.get(mArea);
			case 1:
				return QA_BASE_URLS.get(mArea);
			case 2:
				return UAT_BASE_URLS.get(mArea);
			case 3:
				return OFFICIAL_BASE_URLS.get(mArea);
			default:
				throw new IllegalArgumentException("version type error !");
			}
		}
	}
	
	/**
	 * Every getter from here on has this shape. The result is the current base followed by a fixed
	 * path, so the base ending in "/rest" plus "/public/account/dologin" yields
	 * ".../rest/public/account/dologin".
	 */
	public static String getLoginUrl() {
		return Utils.plusString(getBaseUrl(), "/public/account/dologin");
	}
	
	public static String getLogoutUrl() {
		return Utils.plusString(getBaseUrl(), "/public/account/dologout");
	}

	public static String getRegistUrl() {
		return Utils.plusString(getBaseUrl(), "/public/account/regist");
	}
	
	public static String getAgreementUrl() {
		return Utils.plusString(getBaseUrl(), "/public/account/agreement");
	}
	
	public static String getForgetPasswordUrl() {
		return Utils.plusString(getBaseUrl(), "/public/account/forget");
	}
	
	public static String getModifyPasswordUrl() {
		return Utils.plusString(getBaseUrl(), "/private/account/uppass");
	}

	public static String getSendVerifyCode() {
		return Utils.plusString(getBaseUrl(), "/public/account/sendCode");
	}

	public static String getUpdateUserinfo() {
		return Utils.plusString(getBaseUrl(), "/private/user/up");
	}
	
	/**
	 * While `SERVER_URL` is still empty, this resolves against the table entry for `mArea`, so the
	 * area list can be requested before any `Area` has been passed to `setServerUrl`.
	 */
	public static String getSelectAreas() {
		return Utils.plusString(getBaseUrl(), "/public/account/areas");
	}
	
	public static String getHome() {
		return Utils.plusString(getBaseUrl(), "/private/index");
	}
	
	public static String getIndicatorInfo() {
		return Utils.plusString(getBaseUrl(), "/private/indicatorH5");
	}
	
	public static String getSaveRecord() {
		return Utils.plusString(getBaseUrl(), "/private/records/save");
	}
	
	public static String getWeekRecord() {
		return Utils.plusString(getBaseUrl(), "/private/records/week");
	}
	
	public static String getMonthRecord() {
		return Utils.plusString(getBaseUrl(), "/private/records/month");
	}
	
	public static String getQuarterRecord() {
		return Utils.plusString(getBaseUrl(), "/private/records/quarter");
	}
	
	public static String getCustomRecord() {
		return Utils.plusString(getBaseUrl(), "/private/records/userdefined");
	}
	
	public static String getHistoryData() {
		return Utils.plusString(getBaseUrl(), "/private/records/newestindicatorrecords");
	}
	
	public static String getGetFollower() {
		return Utils.plusString(getBaseUrl(), "/private/user/getFollower");
	}

	public static String getAdvice() {
		return Utils.plusString(getBaseUrl(), "/private/user/advice");
	}

	/**
	 * Uses the same switchable base as the other endpoints, so the version check goes to whichever
	 * server is currently selected.
	 */
	public static String getUpdateVersion() {
		return Utils.plusString(getBaseUrl(), "/public/version/getVersionInfo");
	}

	public static String getFoodCookType() {
		return Utils.plusString(getBaseUrl(), "/private/getFoodCookType");
	}

	/**
	 * Despite their verb names, `updateFood` and `uploadFood` only return URLs and send nothing;
	 * the two paths differ in their first word.
	 */
	public static String updateFood() {
		return Utils.plusString(getBaseUrl(), "/private/updateFood");
	}

	public static String uploadFood() {
		return Utils.plusString(getBaseUrl(), "/private/uploadFood");
	}

	public static String getFoodRecord() {
		return Utils.plusString(getBaseUrl(), "/private/getFoodRecord");
	}

	public static String getFriendFoodRecord() {
		return Utils.plusString(getBaseUrl(), "/private/getFriendFoodRecord");
	}

	public static String getApplyFriendList() {
		return Utils.plusString(getBaseUrl(), "/private/getApplyFriendList");
	}

	public static String getAllMyFriends() {
		return Utils.plusString(getBaseUrl(), "/private/getAllMyFriends");
	}

    /**
     * The two user searches map to different server paths: keyword search to the in-system lookup,
     * phone search to the address-book lookup.
     */
    public static String searchUserByKeyWord() {
        return Utils.plusString(getBaseUrl(), "/private/searchUserInSystem");
    }

    public static String searchUserByPhone() {
        return Utils.plusString(getBaseUrl(), "/private/searchUserInAddressBook");
    }

	public static String addFriend() {
		return Utils.plusString(getBaseUrl(), "/private/addFriend");
	}

    /**
     * Unlike the other friend endpoints, which sit directly under "/private", deletion uses the
     * nested "/private/friend/del" path.
     */
    public static String deleteFriend() {
        return Utils.plusString(getBaseUrl(), "/private/friend/del");
    }

	public static String acceptOrRejectFriend() {
		return Utils.plusString(getBaseUrl(), "/private/acceptOrRejectFriend");
	}

	public static String getPrivacyToFriend() {
		return Utils.plusString(getBaseUrl(), "/private/getPrivacyToFriend");
	}

	public static String savePrivacyToFriend() {
		return Utils.plusString(getBaseUrl(), "/private/savePrivacyToFriend");
	}

	public static String updateUnReadFriendApply() {
		return Utils.plusString(getBaseUrl(), "/private/updateUnReadFriendApply");
	}

	public static String uploadInvestigation () {
		return Utils.plusString(getBaseUrl(), "/private/uploadInvestigation");
	}

	public static String updateInvestigation() {
		return Utils.plusString(getBaseUrl(), "/private/updateInvestigation");
	}

	public static String getInvestigationResult() {
		return Utils.plusString(getBaseUrl(), "/private/getInvestigationResult");
	}

	public static String getSuggestion() {
		return Utils.plusString(getBaseUrl(), "/private/getSuggestion");
	}

	public static String getHasNewMessage () {
		return Utils.plusString(getBaseUrl(), "/private/message/index");
	}

	public static String getMessageList () {
		return Utils.plusString(getBaseUrl(), "/private/message/list");
	}

	public static String changeReadStatus() {
		return Utils.plusString(getBaseUrl(), "/private/message/read");
	}

	public static String getInvestigationResultById() {
		return Utils.plusString(getBaseUrl(), "/private/getInvestigationResultById");
	}

	public static String getNoActiveResultById() {
		return Utils.plusString(getBaseUrl(), "/private/message/noactive");
	}

	/**
	 * The group endpoints share the "/private/group" prefix; the detail lookup uses the
	 * "getGroupInfoById" path segment.
	 */
	public static String getGroupList() {
		return Utils.plusString(getBaseUrl(), "/private/group/list");
	}

	public static String addOrUpdateGroup() {
		return Utils.plusString(getBaseUrl(), "/private/group/addorupdate");
	}

	public static String getGroupDetail() {
		return Utils.plusString(getBaseUrl(), "/private/group/getGroupInfoById");
	}

	public static String deleteGroup() {
		return Utils.plusString(getBaseUrl(), "/private/group/delete");
	}

	/**
	 * The journal endpoints share the "/private/journal" prefix. Exceptions are the unread-count
	 * pair and the waiting-reads list below, which sit directly under "/private".
	 */
	public static String postDailyRecrod() {
		return Utils.plusString(getBaseUrl(), "/private/journal/publish");
	}

	public static String listDailyRecrod() {
		return Utils.plusString(getBaseUrl(), "/private/journal/list");
	}

	public static String favDailyRecord() {
		return Utils.plusString(getBaseUrl(), "/private/journal/praise");
	}

	public static String cancelFavDailyRecord() {
		return Utils.plusString(getBaseUrl(), "/private/journal/cancelPraise");
	}

	public static String getDailyRecordDetail() {
		return Utils.plusString(getBaseUrl(), "/private/journal/detail");
	}

	public static String deleteDailyRecord() {
		return Utils.plusString(getBaseUrl(), "/private/journal/delete");
	}

	public static String commentDailyRecord() {
		return Utils.plusString(getBaseUrl(), "/private/journal/comment/add");
	}

	/**
	 * Count and status-update use separate paths, so reading the count does not by itself change
	 * the server-side unread state.
	 */
	public static String getUnReadDailyRecordMessageCount() {
		return Utils.plusString(getBaseUrl(), "/private/countwaitingreads");
	}

	public static String updateUnReadDailyRecordMessageCount() {
		return Utils.plusString(getBaseUrl(), "/private/updatewaitingreadsstatus");
	}

	public static String getUnReadDailyRecordMessagList() {
		return Utils.plusString(getBaseUrl(), "/private/getwaitingreadslist");
	}

	public static String getDailyRecordComments() {
		return Utils.plusString(getBaseUrl(), "/private/journal/comment/list");
	}

	public static String deleteComment() {
		return Utils.plusString(getBaseUrl(), "/private/journal/deletecomment");
	}

	public static String getFriendInfo() {
		return Utils.plusString(getBaseUrl(), "/private/getFriendHome");
	}

	public static String getFriendDailyRecords() {
		return Utils.plusString(getBaseUrl(), "/private/getFriendJournalRecords");
	}

	public static String getFriendFatRatio() {
		return Utils.plusString(getBaseUrl(), "/private/getFriendIndicatorRecords");
	}

	public static String getMineDailyRecords() {
		return Utils.plusString(getBaseUrl(), "/private/getMyJournalVoList");
	}

	public static String favAdvisory() {
		return Utils.plusString(getBaseUrl(), "/private/praisenewsbyid");
	}

	public static String cancelFavAdvisory() {
		return Utils.plusString(getBaseUrl(), "/private/cancelpraisenewsbyid");
	}

	public static String getAdvisoryCate() {
		return Utils.plusString(getBaseUrl(), "/private/getnewtype");
	}

	public static String getAdvisoryDetail() {
		return Utils.plusString(getBaseUrl(), "/public/getnewdetailbyid");
	}

	public static String getAdvisoryList() {
		return Utils.plusString(getBaseUrl(), "/private/getnewlist");
	}

	/**
	 * The final path segment is fixed here, so callers of these two getters pass no type argument;
	 * the general list is requested through `getAdvisoryList` instead.
	 */
	public static String getEatingAdvisoryInfo() {
		return Utils.plusString(getBaseUrl(), "/private/getonenewtype/1");
	}

	public static String getSportAdvisoryInfo() {
		return Utils.plusString(getBaseUrl(), "/private/getonenewtype/2");
	}

	public static String getAdvisoryPVUV() {
		return Utils.plusString(getBaseUrl(), "/public/pvuvnewsbyid");
	}


	/**
	 * Share pages and the logo image are built on the API base as well, so they move with any
	 * server override or area change just like the REST endpoints.
	 */
	public static String shareHomepage() {
		return Utils.plusString(getBaseUrl(), "/h5/postMessage/frontPage.html");
	}

	public static String shareNews() {
		return Utils.plusString(getBaseUrl(), "/h5/postMessage/newsDetails.html");
	}

	public static String sharePost() {
		return Utils.plusString(getBaseUrl(), "/h5/postMessage/postDetails.html");
	}

	public static String sharePicURL() {
		return Utils.plusString(getBaseUrl(), "/wj/nuskin_logo2.png");
	}

	/**
	 * The single and batch step uploads differ only by a trailing "s" in the path, which makes
	 * them easy to swap by mistake.
	 */
	public static String uploadSportRecord() {
		return Utils.plusString(getBaseUrl(), "/private/uploadStep");
	}

	public static String uploadMultiSportRecord() {
		return Utils.plusString(getBaseUrl(), "/private/uploadSteps");
	}

	public static String getSportWeekRecord() {
		return Utils.plusString(getBaseUrl(), "/private/handstep/week");
	}

	public static String getSportMonthRecord() {
		return Utils.plusString(getBaseUrl(), "/private/handstep/month");
	}

	public static String getSportSeasonRecord() {
		return Utils.plusString(getBaseUrl(), "/private/handstep/quarter");
	}

	public static String getSportCustomRecord() {
		return Utils.plusString(getBaseUrl(), "/private/handstep/userdefined");
	}

	/**
	 * The friend variants insert a "/friend" segment into the matching "/private/handstep" paths
	 * for week, month, quarter and user-defined ranges.
	 */
	public static String getFriendSportWeekRecord() {
		return Utils.plusString(getBaseUrl(), "/private/handstep/friend/week");
	}

	public static String getFriendSportMonthRecord() {
		return Utils.plusString(getBaseUrl(), "/private/handstep/friend/month");
	}

	public static String getFriendSportSeasonRecord() {
		return Utils.plusString(getBaseUrl(), "/private/handstep/friend/quarter");
	}

	public static String getFriendSportCustomRecord() {
		return Utils.plusString(getBaseUrl(), "/private/handstep/friend/userdefined");
	}

	/**
	 * The three rankings share the "/private/user/top" prefix and differ only in the last word:
	 * point, step number or fat reduce.
	 */
	public static String getJiFenRanking() {
		return Utils.plusString(getBaseUrl(), "/private/user/toppoint");
	}

	public static String getSportRanking() {
		return Utils.plusString(getBaseUrl(), "/private/user/topstepnum");
	}

	public static String getFatRanking() {
		return Utils.plusString(getBaseUrl(), "/private/user/topfatreduce");
	}

	public static String getJiFenRule() {
		return Utils.plusString(getBaseUrl(), "/private/getpointruledesc");
	}

	/**
	 * Coupons and help content are under "/public", unlike most endpoints in this class, which are
	 * under "/private".
	 */
	public static String getCoupon() {
		return Utils.plusString(getBaseUrl(), "/public/getCoupon");
	}

	public static String getHelps() {
		return Utils.plusString(getBaseUrl(), "/public/getHelps");
	}

    public static String changePhone() {
        return Utils.plusString(getBaseUrl(), "/private/account/upphone");
    }

	public static String uploadSport() {
		return Utils.plusString(getBaseUrl(), "/private/sport/upload");
	}

	public static String getSportInfo() {
		return Utils.plusString(getBaseUrl(), "/private/sport/index");
	}

	public static String getSportData() {
		return Utils.plusString(getBaseUrl(), "/private/sport/list");
	}

	/**
	 * The gift-store endpoints share the "/private/good" prefix, covering listing, store areas and
	 * stores, ordering, cancellation, history and pickup.
	 */
	public static String getGiftList() {
		return Utils.plusString(getBaseUrl(), "/private/good/list");
	}

    public static String getStoreArea() {
        return Utils.plusString(getBaseUrl(), "/private/good/area");
    }

	public static String getStoreList() {
		return Utils.plusString(getBaseUrl(), "/private/good/store");
	}

	public static String exchangeGift() {
		return Utils.plusString(getBaseUrl(), "/private/good/buy");
	}

	public static String cancelExchange() {
		return Utils.plusString(getBaseUrl(), "/private/good/cancelGoodsOrder");
	}

	public static String exchangeGiftHistory() {
		return Utils.plusString(getBaseUrl(), "/private/good/record/list");
	}

	public static String receiveGift() {
		return Utils.plusString(getBaseUrl(), "/private/good/pick");
	}

	public static String getReportCate() {
		return Utils.plusString(getBaseUrl(), "/private/report/type");
	}

	public static String report() {
		return Utils.plusString(getBaseUrl(), "/private/journal/report");
	}

    /**
     * Calendar data comes from the "records/monthdata" path, a sibling of the week, month and
     * quarter record endpoints near the top of the class.
     */
    public static String calendarList() {
        return Utils.plusString(getBaseUrl(), "/private/records/monthdata");
    }

    public static String getNotifyInfo() {
        return Utils.plusString(getBaseUrl(), "/private/showRemind");
    }

    /**
     * This pairs with `getNotifyInfo`: one path reads the reminder settings ("showRemind") and the
     * other saves them ("saveRemind").
     */
    public static String setNotifyInfo() {
        return Utils.plusString(getBaseUrl(), "/private/saveRemind");
    }
}

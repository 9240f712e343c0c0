/*
 * Holds one day's food history: a date string and a HistoryInfo with servings, cooking notes,
 * photos, times and sign-in flags for each meal. Fields ending in 1, 2 and 3 belong to breakfast,
 * lunch and dinner, as the three signed getters show. The getters prepare values for views:
 * sign-in flags become View visibility constants and empty record times become DEFAULT_TIME.
 */
package com.briroza.nuskin.model;

import android.text.TextUtils;
import android.view.View;

/**
 * 一天的历史记录
 */
public class FoodRecordHistory {
	/**
	 * Returned by the record time getters when the stored time is null or empty.
	 */
	public static final String DEFAULT_TIME = "";
	
	private String date;
	private HistoryInfo food;
	

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public HistoryInfo getFood() {
		return food;
	}

	public void setFood(HistoryInfo food) {
		this.food = food;
	}


	/**
	 * 历史食物情况
	 */
	public class HistoryInfo {
		/**
		 * HistoryInfo is an inner, non-static class, so each instance is tied to an enclosing
		 * FoodRecordHistory. Its servings arrive as text, unlike the int counts in FoodRecord, so
		 * no halving or "3+" formatting applies.
		 */
		public String corn1;
		public String corn2;
		public String corn3;
		public String fruit1;
		public String fruit2;
		public String fruit3;
		public String nonMeat1;
    	public String nonMeat2;
    	public String nonMeat3;
		public String meat1;
		public String meat2;
		public String meat3;
		public int isSigned1;//1，表示已签到
		public int isSigned2;
		public int isSigned3;
		public String cornCook1;
		public String cornCook2;
		public String cornCook3;
		public String fruitCook1;
		public String fruitCook2;
		public String fruitCook3;
		public String nonMeatCook1;
		public String nonMeatCook2;
		public String nonMeatCook3;
		public String meatCook1;
		public String meatCook2;
		public String meatCook3;
		public String imgUrl1;
		public String imgUrl2;
		public String imgUrl3;
		public String recordTime1;
		public String recordTime2;
		public String recordTime3;


		/**
		 * Flag 1, FoodRecord.Configure.SING, shows the mark; any other value hides it with
		 * INVISIBLE, which keeps its layout space rather than collapsing it as GONE would.
		 */
		public int getBreakfastSigned() {
			return isSigned1 == FoodRecord.Configure.SING
					? View.VISIBLE : View.INVISIBLE;
		}

		public int getLunchSigned() {
			return isSigned2 == FoodRecord.Configure.SING
					? View.VISIBLE : View.INVISIBLE;
		}

		public int getDinnerSigned() {
			return isSigned3 == FoodRecord.Configure.SING
					? View.VISIBLE : View.INVISIBLE;
		}

		/**
		 * The plain getters return the stored text as is, including null.
		 */
		public String getCorn1() {
			return corn1;
		}


		public String getCorn2() {
			return corn2;
		}

		public String getCorn3() {
			return corn3;
		}

		public String getFruit1() {
			return fruit1;
		}

		public String getFruit2() {
			return fruit2;
		}

		public String getFruit3() {
			return fruit3;
		}

		public String getNonMeat1() {
			return nonMeat1;
		}

		public String getNonMeat2() {
			return nonMeat2;
		}

		public String getNonMeat3() {
			return nonMeat3;
		}

		public String getMeat1() {
			return meat1;
		}

		public String getMeat2() {
			return meat2;
		}

		public String getMeat3() {
			return meat3;
		}


		public String getCornCook1() {
			return cornCook1;
		}

		public String getCornCook2() {
			return cornCook2;
		}

		public String getCornCook3() {
			return cornCook3;
		}

		public String getFruitCook1() {
			return fruitCook1;
		}

		public String getFruitCook2() {
			return fruitCook2;
		}

		public String getFruitCook3() {
			return fruitCook3;
		}

		public String getNonMeatCook1() {
			return nonMeatCook1;
		}

		public String getNonMeatCook2() {
			return nonMeatCook2;
		}

		public String getNonMeatCook3() {
			return nonMeatCook3;
		}

		public String getMeatCook1() {
			return meatCook1;
		}

		public String getMeatCook2() {
			return meatCook2;
		}

		public String getMeatCook3() {
			return meatCook3;
		}

		public String getImgUrl1() {
			return imgUrl1;
		}

		public String getImgUrl2() {
			return imgUrl2;
		}

		public String getImgUrl3() {
			return imgUrl3;
		}

		public String getRecordTime1() {
			// Never returns null, because a null or empty time becomes DEFAULT_TIME; the lunch and
			// dinner getters below follow the same rule.
			return TextUtils.isEmpty(recordTime1) ? DEFAULT_TIME : recordTime1;
		}

		public String getRecordTime2() {
			return TextUtils.isEmpty(recordTime2) ? DEFAULT_TIME : recordTime2;
		}

		public String getRecordTime3() {
			return TextUtils.isEmpty(recordTime3) ? DEFAULT_TIME : recordTime3;
		}
	}


}

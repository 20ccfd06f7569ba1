package com.dradato.tzfe.cmon.firebase;

import android.content.Context;
import android.util.Log;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.dradato.tzfe.cmon.vo.FireBaseVO;

public class FirebaseAbstract {
	protected FirebaseDatabase database;
	protected DatabaseReference rootDatabase;
	protected FireBaseVO fireBaseVO;
	private final String TAG = this.getClass().getName();

	/**
	 * 생성자
	 * @param context
	 */
	protected FirebaseAbstract(Context context) {
		this.initialize();
	}

	/**
	 * firebase 초기화
	 */
	public void initialize() {
		this.database = FirebaseDatabase.getInstance();
		this.rootDatabase = this.database.getReference();
	}

	/**
	 * 공통사용 하나의 값을 가져오는 메소드. 구현 안함
	 * @param columnName (컬럼명)
	 * @param column (값)
	 * @return FireBaseVO
	 */
	public FireBaseVO getRecord(String columnName, String column) {
		Log.d(TAG, "column : " + columnName + "/" + column);
		return this.fireBaseVO;
	}
}

/*
 * Keeps clear records under "record/<size>" in Firebase: it lists them by rank and adds new
 * entries with the next rank. getRecordList reads every entry of one size, ordered by the rank
 * child, and passes a List<Clear> to success. setRecord first checks whether that size already
 * holds an entry with the same uuid, and calls registerClearRecord only when none exists.
 * registerClearRecord reads the entry with the highest rank and pushes the new record with that
 * rank plus one, or with rank 1 when the size is empty. Every step is a single-value read that
 * completes after the caller has returned.
 */
package com.dradato.tzfe.cmon.firebase;

import android.content.Context;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dradato.tzfe.cmon.vo.Clear;

import java.util.ArrayList;
import java.util.List;

public class Record {
	private final String TAG = this.getClass().getName();
	private FirebaseDatabase database;
    private DatabaseReference rootDatabase;
    private DatabaseReference recordInfo;
    private Context context;

    public Record(Context context) {
        this.context = context;
        this.database = FirebaseDatabase.getInstance();
        this.rootDatabase = this.database.getReference();
        this.recordInfo = this.rootDatabase.child("record");
    }

	/**
	 * 기록 정보 리스트 가져오기
	 * @param gameSize (게임 크기)
	 * @param callback
	 */
    public void getRecordList(final String gameSize, final FirebaseCallback callback) {
        this.recordInfo
                .child(gameSize)
                .orderByChild("rank")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // getChildren keeps the query order, so the list runs from lowest to
                        // highest rank; an empty or missing size node gives an empty list, not a
                        // failure.
                        List<Clear> clearList = new ArrayList<>();
                        for (DataSnapshot ds: dataSnapshot.getChildren()) {
                            Clear clear = ds.getValue(Clear.class);
                            clearList.add(clear);
                            Log.i(TAG, clear.getSize() +"/"+ clear.getRank() +"/"+ clear.getClearUserId()+"/"+ clear.getNation() +"/"+ clear.getClearTime());
                        }
                        callback.success(clearList);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        callback.fail(databaseError.toException().getMessage());
                    }
                });
    }

	/**
	 * 기록 저장
	 * @param registerClearInfo (등록할 정보)
	 */
    public void setRecord(final Clear registerClearInfo) {
        // The record's size string picks the child node, and the query matches entries whose uuid
        // child equals the record's uuid.
        this.recordInfo
                .child(registerClearInfo.getSize())
                .orderByChild("uuid")
                .equalTo(registerClearInfo.getUuid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getChildrenCount() == 0) { //UUID값을 기준으로 검색된 데이터가 없는 경우
                        	registerClearRecord(registerClearInfo);
						} else {
                            // An existing entry is only logged and nothing is written, so each
                            // uuid keeps its first record per size.
                            for (DataSnapshot ds: dataSnapshot.getChildren()) {
                                Clear clear = ds.getValue(Clear.class);
                                Log.i(TAG, clear.getSize() +"/"+ clear.getRank() +"/"+ clear.getClearUserId()+"/"+ clear.getNation() +"/"+ clear.getClearTime());
							}
						}
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    	// Cancellation is only logged: no record is stored and the caller is not
                    	// told.
                    	Log.d(TAG, "자기 uid로 검색해서 있는 없는 경우");
                    }
                });
	}

	/**
	 * 새로운 기록 저장하기
	 * @param registerClearInfo (등록할 정보)
	 */
	public void registerClearRecord(final Clear registerClearInfo) {
		// limitToLast(1) after ordering by rank returns only the entry with the largest rank.
		recordInfo
				.child(registerClearInfo.getSize())
				.orderByChild("rank")
				.limitToLast(1)
				.addListenerForSingleValueEvent(new ValueEventListener() {
					@Override
					public void onDataChange(DataSnapshot dataSnapshot) {
						// A null value means this size has no entries yet, so the first record
						// gets rank 1.
						if (dataSnapshot.getValue() == null) {
							registerClearInfo.setRank(1L);
							recordInfo.child(registerClearInfo.getSize()).push().setValue(registerClearInfo);
						} else {
							for (DataSnapshot ds: dataSnapshot.getChildren()) {
								Clear clear = ds.getValue(Clear.class);
								Log.i(TAG, clear.getSize() +"/"+ clear.getRank() +"/"+ clear.getClearUserId()+"/"+ clear.getNation() +"/"+ clear.getClearTime());
								// The new rank depends only on the current maximum: if the last
								// entry has rank 4, the new record gets 5, so ranks follow the
								// order of registration. push() creates a unique key, so the new
								// entry never overwrites an existing one.
								long rank = clear.getRank() + 1L;
								registerClearInfo.setRank(rank);
								recordInfo.child(registerClearInfo.getSize()).push().setValue(registerClearInfo);

							}
						}
					}

					@Override
					public void onCancelled(DatabaseError databaseError) {
						// A failed read stores nothing, so the record is dropped.
						Log.d(TAG, "lastClearRecord onCancelled:"+ databaseError.toException());
					}
				});
	}
}

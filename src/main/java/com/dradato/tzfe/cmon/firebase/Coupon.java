/*
 * Reads and updates coupon entries under the "coupon" node of the Firebase Realtime Database and
 * reports each outcome later through a FirebaseCallback. getCouponInfo looks a coupon up by its
 * exact key and hands a CouponVO to success, or a message to fail. updateUseYn writes "Y" into
 * that coupon's useYn child and reports "SUCCESS" or "FAIL" once the write settles. Both methods
 * return at once, and results arrive only when the listeners fire.
 */
package com.dradato.tzfe.cmon.firebase;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dradato.tzfe.cmon.vo.CouponVO;

public class Coupon {
	private final String TAG = this.getClass().getName();
	private FirebaseDatabase database;
	private DatabaseReference rootDatabase;
	private Context context;
	private DatabaseReference couponInfo;
	/**
	 * Last coupon parsed by getCouponInfo on this instance; a later lookup that finds nothing
	 * leaves it unchanged but does not pass it on.
	 */
	private CouponVO couponVO = null;

    public Coupon(Context context) {
        this.context = context;
        this.database = FirebaseDatabase.getInstance();
        this.rootDatabase = this.database.getReference();
        this.couponInfo = this.rootDatabase.child("coupon");
    }

	/**
	 * 쿠폰 정보 조회
	 * @param couponNo (쿠폰 시리얼 번호)
	 * @param callback
	 */
    public void getCouponInfo(final String couponNo, final FirebaseCallback callback) {
        Log.d(TAG, "getCouponInfo couponNo : " + couponNo);
        this.couponInfo
                .orderByKey()
                .equalTo(couponNo)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
						Log.d(TAG, "getCouponInfo : " + dataSnapshot.getKey() + "/" + dataSnapshot.getValue() + "/" + dataSnapshot.getChildrenCount());
						// An equalTo query on the key returns a parent snapshot whose children are
						// the matches, so zero children means no coupon has this number.
						if (dataSnapshot.getChildrenCount() == 0 || dataSnapshot.getValue() == null) {
							Log.i(TAG, "해당 쿠폰에 대한 정보는 없다.");
							callback.fail("해당 쿠폰에 대한 정보는 없다.");
						} else {
							// Keys are unique, so at most one child matches, and the loop leaves
							// couponVO holding that one.
							for (DataSnapshot d : dataSnapshot.getChildren()) {
								couponVO = d.getValue(CouponVO.class);
							}
							callback.success(couponVO);
						}
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        callback.fail(databaseError.toException().getMessage());
                    }
                });
    }

	/**
	 * 쿠폰 사용처리
	 * @param couponNo (쿠폰 시리얼 번호)
	 */
    public void updateUseYn(final String couponNo, final FirebaseCallback callback) {
        Log.d(TAG, "couponNo : " + couponNo);
        // No existence check is made: setValue creates coupon/<couponNo>/useYn even for an unknown
        // number.
        this.couponInfo.child(couponNo)
                .child("useYn")
                .setValue("Y")
                .addOnSuccessListener(new OnSuccessListener<Object>() {
					@Override
					public void onSuccess(Object o) {
						callback.success("SUCCESS");
					}
				})
                .addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						callback.fail("FAIL");
					}
				});
    }
}

/*
 * Reads and writes user entries under the "users" node in Firebase. Lookups by userId, by node key
 * (uuid) or by highest idx fill the shared user field and pass it to a FirebaseCallback.
 * createUser with a callback pushes a new entry only when no entry has the same userId, and
 * updateUser overwrites every entry whose uuid child matches. setUserId, setUuid and the
 * deprecated createUser write straight to users/<uuid>, so the User passed in must already carry
 * its uuid. All reads are single-value listeners whose results arrive after the method returns.
 */
package com.dradato.tzfe.cmon.firebase;

import android.content.Context;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dradato.tzfe.cmon.vo.User;

public class UserAuth {
	private final String TAG = this.getClass().getName();
	private FirebaseDatabase database;
	private DatabaseReference rootDatabase;
	private DatabaseReference userInfo;
	private Context context;
	/**
	 * Shared by all lookups on this instance; it holds whatever the most recent listener produced.
	 */
	private User user = null;

    public UserAuth(Context context) {
        this.context = context;
        this.database = FirebaseDatabase.getInstance();
        this.rootDatabase = this.database.getReference();
        this.userInfo = this.rootDatabase.child("users");
    }

	/**
	 * 사용자 정보를 조회하는 메소드
	 * @param userId 사용자의 ID
	 */
    public void getUserInfo(final String userId, final FirebaseCallback callback) {
        Log.d(TAG, "getUserInfo userId : " + userId);
        this.userInfo
                .orderByChild("userId")
                .equalTo(userId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
						Log.d(TAG, "getUserInfo : " + dataSnapshot.getKey() + "/" + dataSnapshot.getValue() + "/" + dataSnapshot.getChildrenCount());
						// No children means no user has this userId. The field is reset to null so
						// that success receives null rather than a user from an earlier call.
						if (dataSnapshot.getChildrenCount() == 0 || dataSnapshot.getValue() == null) {
							user = null;
							Log.i(TAG, "해당 아이디에 대한 정보는 없다.");
						} else {
							// If several entries share the userId, the last child in query order
							// is the one passed on.
							for (DataSnapshot d : dataSnapshot.getChildren()) {
								user = d.getValue(User.class);
								// The node key is copied into uuid because it is not read from the
								// stored value here.
								user.setUuid(d.getKey());
								Log.i(TAG, user.getUuid() + "/" + user.getUserId() + "/" + user.getEmail() + "/" + user.getNation());
							}
						}
						callback.success(user);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        callback.fail(databaseError.toException().getMessage());
                    }
                });
    }

	/**
	 * 마지막 레코드 idx값 읽어오기
	 */
	public void getLastIdx(final FirebaseCallback callback) {
		this.userInfo
				.orderByChild("idx") // 1. idx값 기준으로 정렬을
				.limitToLast(1) // 2. 가장 큰거 하나를 뽑아서
				.addListenerForSingleValueEvent(new ValueEventListener() {
					@Override
					public void onDataChange(DataSnapshot dataSnapshot) {
						Log.d(TAG, "마지막 레코드가 있는 경우:"+ dataSnapshot.getKey()+ "/"+dataSnapshot.getValue());
						if (dataSnapshot.getValue() == null) { // 마지막 레코드가 없을 경우 0번으로 세팅하고....
							// With no users at all, success gets a User whose idx is 0 instead of
							// null.
							user = new User();
							user.setIdx(0L);
						} else {
							for (DataSnapshot d : dataSnapshot.getChildren()) {
								user = d.getValue(User.class);
								Log.i(TAG, user.getUuid() + "/" + user.getUserId() + "/" + user.getEmail() + "/" + user.getNation());
							}
						}
						callback.success(user); // CALLBACK (idx값 리턴)
					}

					@Override
					public void onCancelled(DatabaseError databaseError) {
						callback.fail(databaseError.toException().getMessage());
					}
				});
	}

	/**
	 * uuid를 기준으로 사용자 정보를 조회하는 함수
	 * @param uuid
	 * @param callback
	 */
	public void getUserByUuid(final String uuid, final FirebaseCallback callback) {
		// Matching on the key itself finds the node stored at users/<uuid>.
		this.userInfo
				.orderByKey()
				.equalTo(uuid)
				.addListenerForSingleValueEvent(new ValueEventListener() {
					@Override
					public void onDataChange(DataSnapshot dataSnapshot) {
						// 쿼리 결과는 상위 노드이므로 uuid 키의 하위 노드를 읽는다
						user = dataSnapshot.child(uuid).getValue(User.class);
						if (user == null) { // 해당 uuid에 대한 정보가 없는 경우
							callback.success(null);
							return;
						}
						// The uuid comes from the lookup key, so the returned User carries it even
						// when the stored value lacks it.
						user.setUuid(uuid);
						// The callback runs before the log line, so the caller's handler sees the
						// user first.
						callback.success(user);
						Log.i(TAG, user.getUuid() +"/"+ user.getUserId() +"/"+ user.getEmail()+"/"+ user.getNation());
					}

					@Override
					public void onCancelled(DatabaseError databaseError) {
						callback.fail(databaseError.toException().getMessage());
					}
				});
	}

	/**
	 * 사용자 아이디를 변경하는 메소드
	 * @param user (사용자 정보)
	 */
	public void setUserId(final User user) {
		Log.d(TAG, "uuid   : " + user.getUuid());
		Log.d(TAG, "userId : " + user.getUserId());

		// Writes only the userId child, with no existence check: an unknown uuid creates a node
		// that holds only userId.
		this.userInfo.child(user.getUuid())
				.child("userId")
				.setValue(user.getUserId());
	}

	/**
	 * uuid 값을 사용자 정보에 등록하는 메소드
	 * @param user
	 */
	public void setUuid(final User user) {
		Log.d(TAG, "uuid   : " + user.getUuid());
		Log.d(TAG, "userId : " + user.getUserId());

		// Storing the key again as a uuid child is what lets updateUser's orderByChild("uuid")
		// query find this entry.
		this.userInfo.child(user.getUuid())
				.child("uuid")
				.setValue(user.getUuid());
	}

	/**
	 * 사용자 등록
	 * @param user
	 */
	@Deprecated
	public void createUser(final User user) {
        // Replaces the whole node at users/<uuid> with the given user, and no result is reported.
        this.userInfo
                .child(user.getUuid())
                .setValue(user);
    }

	/**
	 * 사용자 등록 메소드
	 * @param user (사용자 정보)
	 */
	public void createUser(final User user, final FirebaseCallback callback) {
	 	Log.d(TAG, "createUser userId : " + user.getUserId());
        this.userInfo
                .orderByChild("userId")
                .equalTo(user.getUserId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Log.d(TAG, "createUser : " + dataSnapshot.getKey() + "/" + dataSnapshot.getValue() + "/" + dataSnapshot.getChildrenCount());
						// An entry is added only when no existing entry has the same userId.
						// push() gives it a generated key, not the user's uuid.
						if (dataSnapshot.getChildrenCount() == 0) {
							userInfo.push().setValue(user);
							// Success is reported as soon as the write is issued, without waiting
							// for the server to confirm it.
							callback.success("ok");
						} else {
							callback.fail("exists");
						}
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        callback.fail(databaseError.toException().getMessage());
                    }
                });
    }

	/**
	 * 사용자 정보를 업데이트
	 * @param user (사용자 정보)
	 */
	public void updateUser(final User user, final FirebaseCallback callback) {
		Log.d(TAG, "updateUser userId : " + user.getUserId());
		this.userInfo
				.orderByChild("uuid")
				.equalTo(user.getUuid())
				.addListenerForSingleValueEvent(new ValueEventListener() {
					@Override
					public void onDataChange(DataSnapshot dataSnapshot) {
						Log.d(TAG, "updateUser : " + dataSnapshot.getKey() + "/" + dataSnapshot.getValue() + "/" + dataSnapshot.getChildrenCount());
						// No entry has a uuid child equal to the user's uuid, so nothing is
						// written.
						if (dataSnapshot.getChildrenCount() == 0) {
							callback.fail("fail");
						} else {
							// 검색된 사용자 노드만 덮어쓴다
							for (DataSnapshot d : dataSnapshot.getChildren()) {
								// setValue replaces the whole node, so any child the given user
								// lacks is removed.
								userInfo.child(d.getKey()).setValue(user);
							}
							// The same User object that was written is passed back to the caller.
							callback.success(user);
						}
					}

					@Override
					public void onCancelled(DatabaseError databaseError) {
						callback.fail(databaseError.toException().getMessage());
					}
				});
	}

	/**
	 * 기록 등록 (최초)
	 */
	public void setRecord(final User user) {
		// This local variable hides the field but points to the same "users" path.
		DatabaseReference userInfo = this.rootDatabase.child("users");
		userInfo.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				// Reads and logs every user under the node before deciding whether to write.
				for (DataSnapshot ds: dataSnapshot.getChildren()) {
					User value = ds.getValue(User.class);
					Log.i(TAG, value.getUuid() +"/"+ value.getUserId() +"/"+ value.getEmail()+"/"+ value.getNation());
				}
				// exists() is false only when the users node is completely empty; only then is the
				// user written at users/<uuid>, and otherwise nothing is stored.
				if (!dataSnapshot.exists()) { // 최초 로그인인 경우
				    userInfo.child(user.getUuid()).setValue(user);
                } else {
					User value = dataSnapshot.getValue(User.class);
					Log.i(TAG, value.getUuid() +"/"+ value.getUserId() +"/"+ value.getEmail()+"/"+ value.getNation());
                }
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				// On cancellation nothing is written, and only a warning is logged.
				Log.w(TAG, "onCancelled", databaseError.toException());
			}
		});
	}
}

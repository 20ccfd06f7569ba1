/*
 * Reads and writes game clear records in the Firebase Realtime Database under the "world" node,
 * grouped by board size and then by record kind: minTurn, firstClear and maxValue, plus records
 * kept directly under world/<size>. Each read is a one-shot listener that converts every child to
 * World and hands the result to a FirebaseCallback. It calls success with the data, or fail with
 * the error message when the read is cancelled. Writes go through setRecord, which starts three
 * independent read-then-write checks for one World: keep the first clear, keep the lowest turn
 * count and keep the highest score. All calls return at once, and results arrive later on the
 * listener callbacks.
 */
package com.dradato.tzfe.cmon.firebase;

import android.content.Context;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dradato.tzfe.cmon.vo.World;

import java.util.ArrayList;
import java.util.List;

public class WorldRecord {
    private final String TAG = this.getClass().getName();

    private Context context;
    private FirebaseDatabase database;
    private DatabaseReference rootDatabase;
    /**
     * Reference to the "world" node; every query and write in this class starts from it.
     */
    private DatabaseReference worldInfo;

    public WorldRecord(Context context) {
        this.context = context;
        database = FirebaseDatabase.getInstance();
        rootDatabase = database.getReference();
        worldInfo = rootDatabase.child("world");
    }

    /**
     * 전체 클리어 정보
     * @param size
     * @param callback
     */
    public void getRecordList(String size, final FirebaseCallback callback) {
        Log.d(TAG, "getRecordList : " + size);
        // Reads world/<size> once, with children sorted by their level field; the snapshot keeps
        // that order, so the list passed to success is in level order. A missing or empty node
        // yields an empty list, not a call to fail.
        worldInfo.child(size).orderByChild("level").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(TAG,
                        "addListenerForSingleValueEvent onDataChange:" + dataSnapshot.getKey() + "/" + dataSnapshot.getValue());
                List<World> items = new ArrayList<>();

                for(DataSnapshot child : dataSnapshot.getChildren()){
                    World worldRecord  = child.getValue(World.class);
                    items.add(worldRecord);
                    Log.i(TAG, worldRecord.getSize() + "/" + worldRecord.getLevel() + "/" + worldRecord.getClearUserId()
                            + "/" + worldRecord.getNation() + "/" + worldRecord.getClearTime());
                }
                // success is called once per read, after all children have been collected.
                callback.success(items);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "addListenerForSingleValueEvent onCancelled:" + databaseError.toException());
                // When a read is cancelled, for example when it is denied by database rules, the
                // callback's fail gets the error.
                callback.fail(databaseError.toException().getMessage());
            }
        });
    }

    /**
     * 최소턴 리스트
     * "minTurn" 하위 자식들 호출
     * @param size
     * @param callback
     */
    public void getMinTurnList(String size, final FirebaseCallback callback){
        Log.d(TAG, "getMinTurnList : " + size);
        // Same kind of read as getRecordList, but under world/minTurn/<size>, the node that
        // setMinTurn maintains; getChildrenCount in the log shows how many entries it holds.
        worldInfo.child("minTurn").child(size).orderByChild("level").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(TAG,
                        "addListenerForSingleValueEvent onDataChange:" + dataSnapshot.getKey()
                                + "/" + dataSnapshot.getValue()
                                + "/" + dataSnapshot.getChildrenCount());
                List<World> items = new ArrayList<>();

                for(DataSnapshot child : dataSnapshot.getChildren()){
                    Log.d(TAG, child.getKey());
                    World worldRecord  = child.getValue(World.class);
                    items.add(worldRecord);
                    // clearTurn is logged because it is the field this node is ranked on.
                    Log.i(TAG, worldRecord.getSize() + "/" + worldRecord.getLevel()
                            + "/" + worldRecord.getClearUserId() + "/" + worldRecord.getNation()
                            + "/" + worldRecord.getClearTurn());
                }
                callback.success(items);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "addListenerForSingleValueEvent onCancelled:" + databaseError.toException());
                callback.fail(databaseError.toException().getMessage());
            }
        });
    }

    /**
     * 최초기록
     * @param size
     * @param callback
     */
    public void getFirstClearList(String size, final FirebaseCallback callback){
        Log.d(TAG, "getFirstClearList : " + size);
        // Reads world/firstClear/<size>, which only setFirstClear fills, so each entry is the
        // first record saved for its level.
        worldInfo.child("firstClear").child(size).orderByChild("level").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(TAG,
                        "addListenerForSingleValueEvent onDataChange:" + dataSnapshot.getKey() + "/" + dataSnapshot.getValue());
                List<World> items = new ArrayList<>();

                for(DataSnapshot child : dataSnapshot.getChildren()){
                    World worldRecord  = child.getValue(World.class);
                    items.add(worldRecord);
                    Log.i(TAG, worldRecord.getSize() + "/" + worldRecord.getLevel()
                            + "/" + worldRecord.getClearUserId() + "/" + worldRecord.getNation()
                            + "/" + worldRecord.getClearTime());
                }
                callback.success(items);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "addListenerForSingleValueEvent onCancelled:" + databaseError.toException());
                callback.fail(databaseError.toException().getMessage());
            }
        });
    }

    /**
     * 최고기록
     * @param size
     * @param callback
     */
    public void getMaxValueList(String size, final FirebaseCallback callback){
        Log.d(TAG, "getMaxValueList : " + size);
        // Reads world/maxValue/<size>, kept by setMaxValue, so clearScore here is the highest
        // score saved for each level.
        worldInfo.child("maxValue").child(size).orderByChild("level").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(TAG,
                        "addListenerForSingleValueEvent onDataChange:" + dataSnapshot.getKey() + "/" + dataSnapshot.getValue());
                List<World> items = new ArrayList<>();

                for(DataSnapshot child : dataSnapshot.getChildren()){
                    World worldRecord  = child.getValue(World.class);
                    items.add(worldRecord);
                    Log.i(TAG, worldRecord.getSize() + "/" + worldRecord.getLevel()
                            + "/" + worldRecord.getClearUserId() + "/" + worldRecord.getNation()
                            + "/" + worldRecord.getClearScore());
                }
                callback.success(items);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "addListenerForSingleValueEvent onCancelled:" + databaseError.toException());
                callback.fail(databaseError.toException().getMessage());
            }
        });
    }

    public void getRecord(String size, String level, final FirebaseCallback callback) {
        Log.d(TAG, "getRorcord : " + size + "/" + level);
        // Looks up records under world/<size> whose level equals the given value. success is
        // called once per matching child, each time with a single World rather than a list. It is
        // never called when nothing matches, and fail is not called in that case either.
        worldInfo.child(size).orderByChild("level").equalTo(level).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(TAG,
                        "addListenerForSingleValueEvent onDataChange:" + dataSnapshot.getKey() + "/" + dataSnapshot.getValue());
                for(DataSnapshot child : dataSnapshot.getChildren()){
                    World worldRecord  = child.getValue(World.class);
                    callback.success(worldRecord);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "addListenerForSingleValueEvent onCancelled:" + databaseError.toException());
                callback.fail(databaseError.toException().getMessage());
            }
        });
    }

    public void setRecord(final World world) {
        Log.d(TAG, "setRecord");

        // Starts the three record checks for one finished game. They run independently and
        // asynchronously, so their writes may land in any order, and no result or error is
        // reported back to the caller.
        setFirstClear(world);
        setMinTurn(world);
        setMaxValue(world);
    }

    public void setMinTurn(final World world) {
        // Keeps, per size and level, the record with the fewest turns; the level query returns
        // every stored entry with that level.
        final DatabaseReference minTurn = worldInfo.child("minTurn").child(world.getSize());
        minTurn.orderByChild("level").equalTo(world.getLevel()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(TAG,
                        "setMinTurn onDataChange:" + dataSnapshot.getKey() + "/" + dataSnapshot.getValue());
                // getValue is null only when no child matches the level, which is the only case
                // that stores the whole World under a new push key; otherwise matching entries are
                // updated in place.
                if (dataSnapshot.getValue() == null) {
                    Log.d(TAG, "데이터 없다");
                    minTurn.push().setValue(world);
                } else {
                    Log.d(TAG, "데이터 있다");
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        World storedRecord = child.getValue(World.class);
                        Log.i(TAG, storedRecord.getSize() + "/" + storedRecord.getLevel()
                                + "/" + storedRecord.getClearUserId() + "/" + storedRecord.getNation()
                                + "/" + storedRecord.getClearTime() + "/" + storedRecord.getClearTurn());

                        // Turns are stored as strings and compared as integers, so a non-numeric
                        // value makes parseInt throw. Example: stored "120" and new "95" gives 95
                        // < 120, so the entry is replaced. A tie of "95" and "95" keeps the older
                        // record.
                        if (Integer.parseInt(world.getClearTurn()) < Integer.parseInt(storedRecord.getClearTurn())) {
                            // Five fields are written by separate setValue calls on the existing
                            // key, so size and level stay as stored and no new key is pushed.
                            minTurn.child(child.getKey()).child("clearTurn").setValue(world.getClearTurn());
                            minTurn.child(child.getKey()).child("clearScore").setValue(world.getClearScore());
                            minTurn.child(child.getKey()).child("clearTime").setValue(world.getClearTime());
                            minTurn.child(child.getKey()).child("clearUserId").setValue(world.getClearUserId());
                            minTurn.child(child.getKey()).child("nation").setValue(world.getNation());
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read is only logged, and the new record is not written.
                Log.d(TAG, "setRecord onCancelled:" + databaseError.toException());
            }
        });
    }

    public void setFirstClear(final World world){
        final DatabaseReference firstClear = worldInfo.child("firstClear").child(world.getSize());
        // Stores the World only if no entry for its level exists yet under
        // world/firstClear/<size>; later clears of the same level never overwrite it.
        firstClear.orderByChild("level").equalTo(world.getLevel()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(TAG,
                        "setFirstClear onDataChange:" + dataSnapshot.getKey() + "/" + dataSnapshot.getValue());
                if (dataSnapshot.getValue() == null) {
                    Log.d(TAG, "데이터 없다");
                    firstClear.push().setValue(world);
                } else {
                    Log.d(TAG, "데이터 있다");
                    // Existing entries are only logged here, and nothing is written.
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        World storedRecord = child.getValue(World.class);
                        Log.i(TAG, storedRecord.getSize() + "/" + storedRecord.getLevel()
                                + "/" + storedRecord.getClearUserId() + "/" + storedRecord.getNation()
                                + "/" + storedRecord.getClearTime());
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "setRecord onCancelled:" + databaseError.toException());
            }
        });
    }

    public void setMaxValue(final World world){
        final DatabaseReference maxValue = worldInfo.child("maxValue").child(world.getSize());
        // Keeps, per size and level, the record with the highest clearScore, creating it on the
        // first clear just as setMinTurn does.
        maxValue.orderByChild("level").equalTo(world.getLevel()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(TAG,
                        "setMaxValue onDataChange:" + dataSnapshot.getKey() + "/" + dataSnapshot.getValue());
                if (dataSnapshot.getValue() == null) {
                    Log.d(TAG, "데이터 없다");
                    maxValue.push().setValue(world);
                } else {
                    Log.d(TAG, "데이터 있다");
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        World storedRecord = child.getValue(World.class);
                        Log.i(TAG, storedRecord.getSize() + "/" + storedRecord.getLevel()
                                + "/" + storedRecord.getClearUserId() + "/" + storedRecord.getNation()
                                + "/" + storedRecord.getClearTime()  + "/" + storedRecord.getClearScore());

                        // Scores are strings parsed as integers. Example: stored "1024" and new
                        // "2048" gives 2048 > 1024, so the five fields are overwritten. An equal
                        // score keeps the stored record.
                        if (Integer.parseInt(world.getClearScore()) > Integer.parseInt(storedRecord.getClearScore())) {
                            maxValue.child(child.getKey()).child("clearTurn").setValue(world.getClearTurn());
                            maxValue.child(child.getKey()).child("clearScore").setValue(world.getClearScore());
                            maxValue.child(child.getKey()).child("clearTime").setValue(world.getClearTime());
                            maxValue.child(child.getKey()).child("clearUserId").setValue(world.getClearUserId());
                            maxValue.child(child.getKey()).child("nation").setValue(world.getNation());
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "setRecord onCancelled:" + databaseError.toException());
            }
        });
    }
}

/*
 * Hands out numbers without repeats until every pooled number has been drawn, keeping the
 * remaining pool as a JSON array under key "totalnum" in the "randomnum" preferences. Every draw
 * reloads that array, removes one random entry and writes the rest back, so the stored list, not
 * the in-memory Vector, carries state between calls. The constructor seeds the pool with
 * 2..poolSize; once drained, it is refilled with 1..poolSize.
 */
package com.vivo.livewallpaper.behavior;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;
import java.util.Vector;

import org.json.JSONArray;

import vivo.util.VLog;

/**
 * Draws random numbers from a pool persisted in shared preferences, without
 * repeating a number until the pool is empty; the pool is then refilled.
 */
public final class RandomNumPicker {
    private int poolSize = 4;
    public Context context;
    public static RandomNumPicker instance = null;
    public Vector<Integer> numberPool = null;

    /**
     * Seeding here overwrites any pool already stored in preferences, so each new picker restarts
     * the cycle; for example, poolSize 4 stores [2,3,4].
     */
    public RandomNumPicker(int poolSizeParam) {

        VLog.d("RandowGetNum", "RandomGetNum CONSTRUCT");

        context = WallpaperApplication.getAppContext();
        poolSize = poolSizeParam;
        fillPoolFrom2();
    }

    /**
     * Refill used once a draw finds the stored pool empty; for poolSize 4 the pool becomes
     * [1,2,3,4].
     */
    private void fillPoolFrom1() {
        VLog.d("RandowGetNum", "INIT");

        if (numberPool == null) {
            numberPool = new Vector<Integer>(poolSize);
        } else {
            numberPool.clear();
        }

        for (int i = 1; i < poolSize + 1; i++)
            numberPool.add(i);

        savePool();
    }

    /**
     * Seed used by the constructor; it starts at 2, so for poolSize 4 the pool is [2,3,4] and 1
     * first appears after the first refill.
     */
    private void fillPoolFrom2() {
        VLog.d("RandowGetNum", "INIT");
        if (numberPool == null) {
            numberPool = new Vector<Integer>(poolSize - 1);
        } else {
            numberPool.clear();
        }

        for (int i = 2; i < poolSize + 1; i++)
            numberPool.add(i);

        savePool();
    }

    private void savePool() {
        persistPool();
    }

    private void persistPool() {
        VLog.d("RandowGetNum", "randNumPrefInitTest");
        // Without an application context nothing is stored and the preferences stay unchanged.
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(
                "randomnum", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = prefs.edit();

        JSONArray list = new JSONArray();
        for (Integer i : numberPool) {
            list.put(i.intValue());
        }
        mEditor.putString("totalnum", list.toString());
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        mEditor.commit();
    }

    /**
     * Generates the next random number.
     */
    public int nextRandomNum() {
        int randNum = 1;
        Random random = new Random();
        SharedPreferences mPreferences = context.getSharedPreferences(
                "randomnum", Context.MODE_PRIVATE);

        // The in-memory pool is discarded and rebuilt from preferences on every call.
        if (numberPool == null) {
            numberPool = new Vector<Integer>(4);
        } else {
            numberPool.clear();
        }

        try {
            String str_json = mPreferences.getString("totalnum", "[]");
            JSONArray jsonArr = new JSONArray(str_json);
            for (int i = 0; i < jsonArr.length(); i++) {
                // A parse or cast failure is caught, leaving only the entries loaded before it.
                numberPool.add((Integer) jsonArr.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty stored pool, which includes the "[]" default, means every number was drawn, so
        // a full 1..poolSize pool starts a new round.
        if (numberPool.size() == 0) {
            fillPoolFrom1();
        }

        // Example: with pool [2,3,4] and index 1 the draw returns 3, leaving [2,4] to be saved.
        int index = random.nextInt(numberPool.size());
        randNum = numberPool.get(index);
        numberPool.remove(index);

        VLog.d("RandowGetNum", "randNum = " + randNum);

        persistPool();

        return randNum;
    }
}

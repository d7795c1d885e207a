/*
 * Holds a person's lifestyle habits as eight int codes and counts, read from and written to JSON
 * under matching keys. deserialize defaults each missing key to 0, so a habit that was not
 * reported reads as 0. serialize writes all eight back every time, since ints are never null.
 */
package com.welvidex.data.model;

import com.welvidex.appclient.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生活习惯：吸烟年数、每天支数，饮酒种类、每次两数，工作类型，每周运动次数、强度、时长（分钟）。
 */
public class HabitInfo implements JsonSerializable {
    private int smokeYears;
    private int smokeCount;
    private int drinkType;
    private int drinkAmount;
    private int workType;
    private int exerciseCount;
    private int exerciseLevel;
    private int exerciseTime;

    @Override
    public void deserialize(JSONObject json) {
        this.smokeYears = json.optInt("smokeYears");
        this.smokeCount = json.optInt("smokeCount");
        // drinkType, workType and exerciseLevel are stored as bare int codes; their meaning is not
        // resolved here, and no range is enforced.
        this.drinkType = json.optInt("drinkType");
        this.drinkAmount = json.optInt("drinkAmount");
        this.workType = json.optInt("workType");
        this.exerciseCount = json.optInt("exerciseCount");
        this.exerciseLevel = json.optInt("exerciseLevel");
        // exerciseTime is in minutes per the class note and, like the other counts, passes through
        // unscaled: 30 read from JSON is serialized as 30.
        this.exerciseTime = json.optInt("exerciseTime");
    }

    @Override
    public void serialize(JSONObject json) {
        try {
            json.put("smokeYears", this.smokeYears);
            json.put("smokeCount", this.smokeCount);
            json.put("drinkType", this.drinkType);
            json.put("drinkAmount", this.drinkAmount);
            json.put("workType", this.workType);
            json.put("exerciseCount", this.exerciseCount);
            json.put("exerciseLevel", this.exerciseLevel);
            json.put("exerciseTime", this.exerciseTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getSmokeYears() {
        return smokeYears;
    }

    public int getSmokeCount() {
        return smokeCount;
    }

    public int getDrinkType() {
        return drinkType;
    }

    public int getDrinkAmount() {
        return drinkAmount;
    }

    public int getWorkType() {
        return workType;
    }

    public int getExerciseCount() {
        return exerciseCount;
    }

    public int getExerciseLevel() {
        return exerciseLevel;
    }

    public int getExerciseTime() {
        return exerciseTime;
    }
}

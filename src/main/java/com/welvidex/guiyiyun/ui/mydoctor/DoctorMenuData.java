package com.welvidex.guiyiyun.ui.mydoctor;

import com.welvidex.appclient.JsonSerializable;
import com.welvidex.data.model.OrderDetail;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The private-doctor home's data from the server: the doctors the user has signed (contracts in force), shown in the
 * home's pager.
 */
public class DoctorMenuData implements JsonSerializable {
    private final List<OrderDetail> doctors = new ArrayList<OrderDetail>();

    @Override
    public void deserialize(JSONObject json) {
        doctors.clear();
        JSONArray array = json.optJSONArray("doctors");
        for (int i = 0; array != null && i < array.length(); i++) {
            OrderDetail doctor = new OrderDetail();
            doctor.deserialize(array.optJSONObject(i));
            doctors.add(doctor);
        }
    }

    @Override
    public void serialize(JSONObject json) {
        throw new UnsupportedOperationException();
    }

    public List<OrderDetail> getDoctors() {
        return doctors;
    }
}

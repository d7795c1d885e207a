/*
 * Builds one pager page per signed doctor from an OrderDetail list. instantiateItem inflates a
 * page, fills it, adds it to the container and returns the page itself as its key, which is why
 * isViewFromObject compares by identity and destroyItem removes that same view. The avatar loads
 * through the activity's image loader with the default doctor picture as fallback, and the plan
 * line reads, for example, "A 剩余30天" for a package named A with 30 days left.
 */
package com.welvidex.guiyiyun.ui.mydoctor;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.welvidex.data.model.OrderDetail;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

import java.util.List;

/**
 * The pages of the private-doctor home's pager, one a signed doctor: photo, name, title and department, hospital, and
 * the package with the days left.
 */
class SignedDoctorPagerAdapter extends PagerAdapter {
    private final BaseActivity activity;
    /**
     * Held by reference, not copied: the pager sees changes to this list only after
     * notifyDataSetChanged is called.
     */
    private final List<OrderDetail> doctors;

    SignedDoctorPagerAdapter(BaseActivity activity, List<OrderDetail> doctors) {
        this.activity = activity;
        this.doctors = doctors;
    }

    @Override
    public int getCount() {
        return doctors.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        OrderDetail doctor = doctors.get(position);
        View page = activity.getLayoutInflater().inflate(R.layout.private_doctor_pager_item, container, false);
        NetworkImageView avatar = (NetworkImageView) page.findViewById(R.id.imgPharmacist);
        avatar.setDefaultImageResId(R.drawable.img_doctor_default);
        avatar.setErrorImageResId(R.drawable.img_doctor_default);
        avatar.setImageUrl(activity.getAppClient().getImageHttpAbsoluteUrl(doctor.getAvatarUrl(), 0),
                activity.getImageLoader());
        ((TextView) page.findViewById(R.id.txtDoctorName)).setText(doctor.getDoctorName());
        ((TextView) page.findViewById(R.id.txtTitle)).setText(doctor.getJobTitle() + " " + doctor.getDepartment());
        ((TextView) page.findViewById(R.id.txt_hospital)).setText(doctor.getHospital());
        ((TextView) page.findViewById(R.id.txtPlanName)).setText(doctor.getPlan().getName() + " 剩余"
                + doctor.getRemainDays() + "天");
        // The page is added to the container here; the view returned below is the key the pager
        // later passes to destroyItem.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

/*
 * Feeds a ViewPager with one page per image path, each page being a slider_layout whose ImageView
 * loads Url.BASE_URL plus the path. instantiateItem creates the page view, adds it and returns it
 * as the page key. isViewFromObject matches views against that key by identity, and destroyItem
 * removes the same view.
 */
package in.talbelor.catalogue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.constant.Url;

import java.util.ArrayList;

public class SliderPageAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<String> list;

    public SliderPageAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Works by identity because instantiateItem returns the page view itself as the key
        // object.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The inflater is fetched from the context on every call and stored in the field.
        // Inflating with a null root leaves the page without parent layout params until the pager
        // adds it.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.slider_layout, null);
        ImageView imageView = view.findViewById(R.id.imageView);
        Picasso.with(context).load(Url.BASE_URL + list.get(position)).placeholder(R.drawable.ph_image).into(imageView);

        ViewPager viewPager = (ViewPager) container;
        // Index 0 puts the page first among the pager's children; ViewPager lays pages out by
        // their item position, not by child order.
        viewPager.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The casts expect the container to be a ViewPager and the object to be the view returned
        // by instantiateItem.
        ViewPager viewPager = (ViewPager) container;
        View view = (View) object;
        viewPager.removeView(view);
    }
}

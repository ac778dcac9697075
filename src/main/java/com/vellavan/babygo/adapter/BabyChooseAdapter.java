/*
 * Binds a list of baby entries to rows showing a picture, name with sex, age and a radio button
 * tagged with the baby's id. Each entry is a map read by the keys baby_sex, baby_name, baby_age,
 * baby_image_url, defaultImg, baby_id and select. When MainActivity.babytype is "-3", the radio
 * state follows the static fm_left.selectId rather than the entry's select value, and the matching
 * row's position is written back to fm_left.selectIndex.
 */
package com.vellavan.babygo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.vellavan.babygo.Fragment.fm_left;
import com.vellavan.babygo.R;
import com.vellavan.babygo.activity.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class BabyChooseAdapter extends BaseAdapter {

    //listItem为我们的数据
    public ArrayList<HashMap<String, Object>> listItem;
    //layoutInflater为我们的一个Inflater
    private LayoutInflater layoutInflater;
    private View.OnClickListener onClickListener;
    private Context context;
    //宝宝选择列表的Adapter
    public BabyChooseAdapter(Context context, ArrayList<HashMap<String, Object>> data,
                             View.OnClickListener onClickListener) {
        super();
        layoutInflater = LayoutInflater.from(context);
        this.onClickListener = onClickListener;
        this.context = context;
        listItem = data;
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows instead of failing.
        return listItem == null ? 0 : listItem.size();
    }

    @Override
    public Object getItem(int position) {
        return listItem != null ? listItem.get(position) : null;
    }

    /**
     * The old list is emptied before the new one is stored, so any other holder of that same list
     * object sees it empty; notifyDataSetChanged is not called here.
     */
    public void setData(ArrayList<HashMap<String, Object>> arr){
        if (listItem != null) listItem.clear();
        listItem = null;
        listItem = arr;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.mybabycloose_listitem, null);
        }
        // The row's tag is its position and is reset on every bind, so a reused row reports its
        // current position.
        convertView.setTag(position);

        String sex = listItem.get(position).get("baby_sex").toString();
        String mybabyname = listItem.get(position).get("baby_name").toString();
        String mybabyage = listItem.get(position).get("baby_age").toString();
        String image = listItem.get(position).get("baby_image_url").toString();
        // defaultImg must be stored as an integer string; it is used as the drawable id AQuery
        // shows when the picture is loading or fails.
        int defaultImg = Integer.parseInt(listItem.get(position).get("defaultImg").toString());
        AQuery aq = new AQuery(context);
        // An alpha of 120 out of 255 leaves the row background about 47% opaque.
        convertView.findViewById(R.id.item_baby).getBackground().setAlpha(120);
        // AQuery loads the picture with memory and file caching on and a target width of 200,
        // falling back to defaultImg.
        aq.id(convertView.findViewById(R.id.headimg)).image(image, true, true, 200, defaultImg);
        aq.id(convertView.findViewById(R.id.mybabyname)).text(mybabyname + "  " + sex);
        aq.id(convertView.findViewById(R.id.mybabyage)).text(mybabyage);

        RadioButton radio = ((RadioButton)convertView.findViewById(R.id.radio));
        radio.setTag(listItem.get(position).get("baby_id").toString());
        // The select value must be a Boolean; the "-3" block below may override it.
        radio.setChecked((Boolean) listItem.get(position).get("select"));

        if(MainActivity.babytype.equals("-3")){
            // Example: selectId "7" checks only the row whose baby_id is "7" and stores that row's
            // position in selectIndex; every other row is unchecked.
            if(fm_left.selectId.equals(listItem.get(position).get("baby_id").toString())){
                radio.setChecked(true);
                fm_left.selectId = listItem.get(position).get("baby_id").toString();
                fm_left.selectIndex = position;
                ((RelativeLayout)convertView.findViewById(R.id.rel)).setBackgroundResource(R.color.trans);
            }else{
                radio.setChecked(false);
                ((RelativeLayout)convertView.findViewById(R.id.rel)).setBackgroundResource(R.color.trans);
            }
        }


        return convertView;
    }

}

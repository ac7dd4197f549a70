/*
 * Renders InfoList rows into the bookmarks_list layout for both the bookmark and favourite-site
 * screens, reusing views the ListView passes back. Checkbox state is written into each InfoList
 * through one shared listener, which finds its row through the checkbox tag. getBox() collects the
 * checked rows for the activities' menu actions. Rows named "系统网站" get an invisible checkbox,
 * which the favourites screen uses to tell built-in sites from the user's own.
 */
package com.calvolin.chineseineurope.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvolin.chineseineurope.R;

import java.util.ArrayList;

public class LazyAdapterBookMark extends BaseAdapter {

    Context ctx;
    LayoutInflater lInflater;
    ArrayList<InfoList> objects;
    public ImageLoader imageLoader;

    public LazyAdapterBookMark(Context context, ArrayList<InfoList>results){
        ctx = context;
        objects = results;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader=new ImageLoader(context);
    }

    // кол-во элементов
    @Override
    public int getCount() {
        return objects.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        return position;
    }

    // пункт списка
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.bookmarks_list, parent,false);}

        InfoList p = getInfoList(position);


        ((TextView)view.findViewById(R.id.labela)).setText(p.description);
        ((TextView)view.findViewById(R.id.labelb)).setText(p.info);
        ((TextView)view.findViewById(R.id.labelc)).setText(p.name);
        ((ImageView)view.findViewById(R.id.list_image)).setImageResource(Integer.parseInt(p.image));

        CheckBox cbSelect = (CheckBox) view.findViewById(R.id.list_check);

        cbSelect.setOnCheckedChangeListener(myCheckChangList);
        // The tag must be set before setChecked, because setChecked fires the listener, which
        // reads the tag. A reused view still tagged with its old position would otherwise write
        // this row's state into that old row.
        cbSelect.setTag(position);
        cbSelect.setChecked(p.ckbox);
        //系统网站没有选择框
        if(p.name.equals("系统网站")){
            cbSelect.setVisibility(View.INVISIBLE);
        }else{
            cbSelect.setVisibility(View.VISIBLE);
        }
        return view;
    }


    InfoList getInfoList(int position) {
        return ((InfoList) getItem(position));
    }

    // отмеченные элементы
    ArrayList<InfoList> getBox() {
        ArrayList<InfoList> box = new ArrayList<InfoList>();
        for (InfoList p : objects) {
            if (p.ckbox)
                box.add(p);
        }
        return box;
    }

    CompoundButton.OnCheckedChangeListener myCheckChangList = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // The tag holds the row position set in getView, so the new state goes to the matching
            // InfoList.
            getInfoList((Integer) buttonView.getTag()).ckbox = isChecked;
                }
    };
}

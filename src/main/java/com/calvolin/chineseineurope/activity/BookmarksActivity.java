/*
 * Lists saved bookmarks from the BookMark table, newest share time first, and lets the user open,
 * delete or share them. onCreate reads every row into InfoList objects that LazyAdapterBookMark
 * renders. Checkbox state lives on those same objects, so the menu handlers read the selection
 * through adapter.getBox(). Tapping a row hands its fields to MainActivity as intent extras and
 * closes this screen. Deleting writes to MainActivity.database and then restarts this activity
 * with its own intent, so onCreate reloads the list.
 */
package com.calvolin.chineseineurope.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvolin.chineseineurope.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BookmarksActivity extends AppCompatActivity {

    LazyAdapterBookMark adapter;
    ArrayList<HashMap<String, String>> ItemList;
    ListView list;
    String send_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Cursor sql;
        ArrayList<InfoList> InfoLists = new ArrayList<InfoList>();

        int data_count=0;

        // Column order matters: the InfoList constructor takes (orderno, name, url, description,
        // info), so Name lands in name, ShareTitle in description and ShareDateTime in info. The
        // trailing empty column is never read.
        sql = MainActivity.database.rawQuery("select BookMark.OrderNO,BookMark.Name,BookMark.Url,BookMark.ShareTitle,BookMark.ShareDateTime,'' from BookMark order by BookMark.ShareDateTime desc",null);

        if(sql.moveToFirst()) {
            do {
                data_count++;
                String orderno=sql.getString(0);String name=sql.getString(1);String url=sql.getString(2);String description=sql.getString(3);
                String info=sql.getString(4);
                // Icon name: orderno "12" gives "img12" and "95" gives "imgme". A null orderno
                // gives "imgnull", because string concatenation turns null into that text.
                String imgname=sql.getString(0) == null || !sql.getString(0).equals("95") ? "img" + sql.getString(0): "imgme";
                // getIdentifier resolves the name to a mipmap resource id. It is stored as text
                // because InfoList keeps every field as a string, and the adapter parses it back
                // with Integer.parseInt.
                String img = String.valueOf(getResources().getIdentifier(imgname, "mipmap", getPackageName()));
                InfoLists.add(new InfoList(orderno,name,url,description,info,img,false));

            } while (sql.moveToNext());
        }
        sql.close();

        // The toast reports how many rows were loaded, using the counter kept during the loop.
        Toast.makeText(getApplicationContext(), "有 "+Integer.toString(data_count)+" 条收藏", Toast.LENGTH_SHORT).show();
        list=(ListView) findViewById(R.id.list_bookmark);
        adapter = new LazyAdapterBookMark(this, InfoLists);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?>  parent, View itemClicked,
                                    int position, long id) {
                // The adapter puts description in labela, info in labelb and name in labelc. So
                // the extras Name, Description and LastDateTime carry the share title, the share
                // time and the bookmark name.
                TextView textViewName =(TextView)itemClicked.findViewById(R.id.labela);
                String title=textViewName.getText().toString();

                TextView textViewDescription=(TextView)itemClicked.findViewById(R.id.labelb);
                String description=textViewDescription.getText().toString();

                TextView textViewTime=(TextView)itemClicked.findViewById(R.id.labelc);
                String url_time=textViewTime.getText().toString();

                Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                myIntent.putExtra("Name", title);
                myIntent.putExtra("Description", description);
                myIntent.putExtra("LastDateTime", url_time);
                // Url and OrderNO come from the backing list by position, which matches the tapped
                // row because the adapter indexes items by list position.
                myIntent.putExtra("Url", InfoLists.get(position).url);
                myIntent.putExtra("OrderNO", InfoLists.get(position).orderno);
                myIntent.putExtra("Index", position);
                startActivity(myIntent);
                // finish() removes this screen from the back stack, so going back from
                // MainActivity does not return here.
                finish();

            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.bookmarks_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.menu_bookmark_del) {

            // getBox() returns only checked rows, so an empty result means nothing is selected and
            // no dialog is shown.
            if(adapter.getBox().size()<1){
                Toast.makeText(getApplicationContext(), "至少选择一条", Toast.LENGTH_SHORT).show();
                return true;
            }

            new AlertDialog.Builder(this)
                    .setTitle("删除收藏确认")
                    .setMessage("真要删除吗?")
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            for (InfoList p : adapter.getBox()) {
                                // Each checked bookmark deletes every row whose trimmed Url equals
                                // its trimmed url, so duplicate rows with the same address are
                                // removed together.
                                if(p.ckbox){
                                    String dstdbA=" Delete from BookMark where trim(Url)=?";
                                    MainActivity.database.execSQL(dstdbA, new Object[]{p.url.trim()});
                                }
                            }
                            // Reload the list once after all deletions
                            BookmarksActivity.this.finish();
                            // Restarting with getIntent() re-runs onCreate and re-queries the
                            // table. The adapter holds a list copied from the cursor, not a live
                            // query, so without this it would keep showing deleted rows.
                            startActivity(getIntent());
                    }})
                    .setNegativeButton("取消", null)
                    .show();
            return true;
        }

        if (id == R.id.menu_bookmark_share) {

            if(adapter.getBox().size()<1){
                Toast.makeText(getApplicationContext(), "至少选择一条", Toast.LENGTH_SHORT).show();
                return true;
            }

                // Share text layout: the subject and a blank line, then one numbered line per
                // checked bookmark, then a footer with the subject and Comm.storeaddress. Example
                // with two checked rows: "1.<title>   <url>" then "2.<title>   <url>". The two
                // appends leave three spaces between title and url.
                StringBuilder sb = new StringBuilder();
                int i=1;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, Comm.send_subject);
                sb.append(Comm.send_subject);
                sb.append("\n");
                sb.append("\n");

            for (InfoList p : adapter.getBox()) {
                if (p.ckbox) {
                    sb.append(String.valueOf(i) + "." + p.description + "  ");
                    sb.append(" " + p.url);
                    // i counts only the lines appended, so numbering runs 1, 2, 3 with no gaps.
                    i++;
                    sb.append("\n");
                }
            }

            sb.append("\n");
            sb.append("\n");
            sb.append("发送："+Comm.send_subject+ Comm.storeaddress);

            send_text = sb.toString();

            intent.putExtra(Intent.EXTRA_TEXT, send_text);
            // createChooser always shows the app picker with the given title rather than using a
            // remembered default.
            startActivity(Intent.createChooser(intent, "分享到"));

            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}

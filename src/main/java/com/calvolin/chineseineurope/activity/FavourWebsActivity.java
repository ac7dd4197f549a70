/*
 * Manages the user's favourite websites alongside the built-in site list. onCreate merges both
 * tables into one list for LazyAdapterBookMark. Tapping a row opens an edit dialog for a user site
 * or an add dialog for a built-in one, and the menu offers bulk delete and adding a new site.
 * Every change writes to MainActivity.database and then restarts this activity with its own
 * intent, so onCreate re-queries. Leaving through back or the Up button rebuilds the favourites
 * submenu in MainActivity's menu from FavourWebList before finishing.
 */
package com.calvolin.chineseineurope.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvolin.chineseineurope.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FavourWebsActivity extends AppCompatActivity {

    LazyAdapterBookMark adapter;
    ArrayList<HashMap<String, String>> ItemList;
    ListView list;
    /**
     * The cursor is kept as a field and reused by onCreate and onBackPressed.
     */
    Cursor sql;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourwebs);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ArrayList<InfoList> InfoLists = new ArrayList<>();

        // Both branches of the union yield eight columns in the same order, and only the first
        // five feed InfoList. Built-in rows get name "系统网站", which makes the adapter hide their
        // checkbox. They also get visittimes -1, so they sort after any favourite with a
        // non-negative count; ties fall back to GroupID and OrderMenu, which are 0 for every
        // favourite. NOT IN drops built-in sites already copied into the favourites under the same
        // OrderNo.
        sql = MainActivity.database.rawQuery("select orderno,'',Url,name,'喜欢的网站',visittimes,0 as groupid, 0 as ordermenu  from favourweblist union all select OrderNO,'系统网站','不能修改',Description,GroupName,-1 as visittimes,groupid,ordermenu  from NavInstallWebList where OrderNo not in(select OrderNo from favourweblist ) order by visittimes desc, GroupID,OrderMenu", null);
        if (sql.moveToFirst()) {
            do {
                // orderno must be non-null here, since equals is called on it directly.
                String imgname = sql.getString(0).equals("95") ? "imgme" : "img" + sql.getString(0);
                String img = String.valueOf(getResources().getIdentifier(imgname, "mipmap", getPackageName()));
                InfoLists.add(new InfoList(sql.getString(0), sql.getString(1), sql.getString(2), sql.getString(3), sql.getString(4), img, false));

            } while (sql.moveToNext());
        }
        sql.close();

        list=(ListView) findViewById(R.id.list_favourweb);
        adapter = new LazyAdapterBookMark(this, InfoLists);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?>  parent, View itemClicked,
                                    final int position, long id) {
                // Visible checkbox: a user's own site, which can be edited
                if (itemClicked.findViewById(R.id.list_check).getVisibility() == View.VISIBLE) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(FavourWebsActivity.this, R.style.MyAlertDialogStyle);
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setTitle("修改喜欢的网站");

                    Context ctx = getApplicationContext();
                    LinearLayout layout = new LinearLayout(ctx);
                    layout.setOrientation(LinearLayout.VERTICAL);

                    final TextView textView1 = new TextView(ctx);
                    textView1.setTextSize(15);
                    textView1.setTextColor(getResources().getColor(R.color.colorPrimary));
                    textView1.setText("网站名称：");
                    layout.addView(textView1);

                    final EditText webname = new EditText(ctx);
                    webname.setTextColor(getResources().getColor(R.color.colorPrimary));
                    // The name field is prefilled from description, because for favourite rows the
                    // query puts the stored Name in that column.
                    webname.setText(InfoLists.get(position).description);
                    layout.addView(webname);

                    TextView textView2 = new TextView(ctx);
                    textView2.setText(" ");
                    layout.addView(textView2);

                    TextView textView3 = new TextView(ctx);
                    textView3.setTextColor(getResources().getColor(R.color.colorPrimary));
                    textView3.setText("网站地址：");
                    layout.addView(textView3);

                    final EditText webaddress = new EditText(ctx);
                    webaddress.setTextColor(getResources().getColor(R.color.colorPrimary));
                    // The original address is kept apart so the row can still be found by its old
                    // Url after the user edits the text.
                    final String webaddress_b = InfoLists.get(position).url;
                    webaddress.setText(InfoLists.get(position).url);
                    layout.addView(webaddress);

                    builder.setView(layout);

                    // The empty listener only makes the builder create the button. The real
                    // handler is attached after show(), so a failed check can keep the dialog
                    // open; a listener given to the builder always dismisses it.
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });

                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    // getButton returns the button only after show() has built the dialog's views,
                    // so this must come after dialog.show().
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    String strA = webname.getText().toString();
                                    String strB = webaddress.getText().toString();
                                    if (strA.trim().equals("") || strB.trim().length() < 10) {
                                        Toast.makeText(getApplicationContext(), "网站名称或网址设置不对"+strA+strB, Toast.LENGTH_SHORT).show();
                                    } else {

                                        // Editing is delete-then-insert. Every row with the old
                                        // address is removed and one new row is written with
                                        // orderno '95' and the fixed trailing values 1, 0 and '',
                                        // so an edited site always takes the "imgme" icon.
                                        String delsql="delete from "+ "FavourWebList"+ " where " +"Url=?";
                                        MainActivity.database.execSQL(delsql, new Object[]{webaddress_b});
                                        String insertsql="insert into "+ "FavourWebList"+ " values('95',?,?,1,0,'')";
                                        MainActivity.database.execSQL(insertsql, new Object[]{strA, strB});
                                        dialog.dismiss();
                                        // finish() plus startActivity(getIntent()) reloads the
                                        // merged list through onCreate.
                                        FavourWebsActivity.this.finish();
                                        startActivity(getIntent());
                                    }
                                }
                            });
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                }
                // Invisible checkbox: a system site, which can be added to the favourites
                if(itemClicked.findViewById(R.id.list_check).getVisibility()==View.INVISIBLE) {
                    // A built-in site gets a read-only dialog showing just its name; confirming
                    // copies the row into the favourites.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(FavourWebsActivity.this, R.style.MyAlertDialogStyle);
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setTitle("添加到喜欢的网站");
                    // Row values are copied into final locals up front, because the anonymous
                    // listeners below can only capture effectively final variables. A built-in
                    // row shows a placeholder as its url, so the address comes from WebList.
                    Cursor web = MainActivity.database.rawQuery("select Url from WebList where OrderNO=?", new String[]{InfoLists.get(position).orderno});
                    final String selectUrl = web.moveToFirst() ? web.getString(0) : InfoLists.get(position).url;
                    web.close();
                    final String selectName=InfoLists.get(position).description;
                    final String selectOrderNo=InfoLists.get(position).orderno;

                    Context ctx = getApplicationContext();
                    LinearLayout layout = new LinearLayout(ctx);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    TextView textViewName = new TextView(ctx);
                    textViewName.setTextSize(25);
                    textViewName.setTextColor(getResources().getColor(R.color.colorPrimary));
                    textViewName.setText(selectName);
                    layout.addView(textViewName);

                    builder.setView(layout);

                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {dialog.cancel();}
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Deleting by OrderNo first keeps a built-in site from being
                                    // added twice. The insert then reuses its OrderNo, so the icon
                                    // and submenu id match the built-in entry.
                                    String delsql="delete from "+ "FavourWebList"+ " where " +"OrderNo=?";
                                    MainActivity.database.execSQL(delsql, new Object[]{selectOrderNo});
                                    String insertsql="insert into "+ "FavourWebList"+ " values(?,?,?,1,0,'')";
                                    MainActivity.database.execSQL(insertsql, new Object[]{selectOrderNo, selectName, selectUrl});
                                    dialog.dismiss();
                                    FavourWebsActivity.this.finish();
                                    startActivity(getIntent());
                                }
                            });
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.favourwebs_list, menu);
        return true;
    }

    /**
     * Runs both for the back key and for the Up button, which calls it from onOptionsItemSelected.
     * It ends with finish() instead of the default back handling.
     */
    @Override
    public void onBackPressed() {
        // Rebuild the favourite sites submenu of the main activity before leaving
        sql = MainActivity.database.rawQuery("SELECT OrderNO,Name from FavourWebList order by visitTimes desc", null);
        if (sql.moveToFirst()) {
            // Item 1 of MainActivity.navMenu holds the favourites submenu, and it is made visible
            // only when at least one favourite row exists.
            SubMenu subMenu = MainActivity.navMenu.getItem(1).getSubMenu();
            MainActivity.navMenu.getItem(1).setVisible(true);
            do {
                String theOrderno = sql.getString(0);
                String theName = sql.getString(1);
                String imgname = sql.getString(0).equals("95")? "imgme" : "img"+sql.getString(0);
                int img=getResources().getIdentifier(imgname, "mipmap", getPackageName());
                // The numeric orderno becomes the menu item id, so MainActivity can tell sites
                // apart by id. A non-numeric orderno throws NumberFormatException here, and every
                // site inserted with '95' shares id 95.
                int theOrdernoINT= Integer.parseInt(theOrderno);
                subMenu.add(0, theOrdernoINT, 0, theName).setIcon(img).setCheckable(true);

            } while (sql.moveToNext());
        }
        sql.close();
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.menu_bookmark_del) {

            // An empty selection shows a toast and skips the confirmation dialog.
            if(adapter.getBox().size()<1){
                Toast.makeText(getApplicationContext(), "至少选择一条", Toast.LENGTH_SHORT).show();
                return true;
            }

            new AlertDialog.Builder(this)
                    .setTitle("删除喜欢的网站")
                    .setMessage("确认删除?")
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Only favourites can be checked, because built-in rows hide their
                            // checkbox. Matching is by trimmed Name, taken from description since
                            // favourite rows carry their Name there, and every favourite with that
                            // name is removed.
                            for (InfoList p : adapter.getBox()) {
                                if(p.ckbox){
                                    String theName=p.description;

                                    String dstdbA=" Delete from favourweblist where trim(Name)=?";
                                    MainActivity.database.execSQL(dstdbA, new Object[]{theName.trim()});

                                }
                            }

                            // Restarting the activity re-runs onCreate, so removed sites vanish
                            // and built-in ones reappear in the merged list.
                            FavourWebsActivity.this.finish();
                            startActivity(getIntent());

                        }})
                    .setNegativeButton("取消", null)
                    .show();
            return true;
        }

        if (id == R.id.menu_bookmark_add) {
            // Same dialog pattern as the edit path: the positive button is rewired after show(),
            // so invalid input leaves the dialog open.
            final AlertDialog.Builder builder = new AlertDialog.Builder(FavourWebsActivity.this, R.style.MyAlertDialogStyle);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle("新增喜欢的网站");

            Context ctx = getApplicationContext();
            LinearLayout layout = new LinearLayout(ctx);
            layout.setOrientation(LinearLayout.VERTICAL);

            final TextView textView1 = new TextView(ctx);
            textView1.setTextSize(15);
            textView1.setTextColor(getResources().getColor(R.color.colorPrimary));
            textView1.setText("网站名称：");
            layout.addView(textView1);

            final EditText webname = new EditText(ctx);
            webname.setTextColor(getResources().getColor(R.color.colorPrimary));
            webname.setHint("");
            layout.addView(webname);

            TextView textView2 = new TextView(ctx);
            textView2.setText(" ");
            layout.addView(textView2);

            TextView textView3 = new TextView(ctx);
            textView3.setTextColor(getResources().getColor(R.color.colorPrimary));
            textView3.setText("网站地址：");
            layout.addView(textView3);

            final EditText webaddress = new EditText(ctx);
            webaddress.setTextColor(getResources().getColor(R.color.colorPrimary));
            // The prefilled scheme counts toward the 10-character minimum, so at least three more
            // characters are needed.
            webaddress.setText("http://");
            layout.addView(webaddress);

            builder.setView(layout);

            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            final AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String strA = webname.getText().toString();
                            String strB = webaddress.getText().toString();
                            if (strA.trim().equals("") || strB.trim().length() < 10) {
                                Toast.makeText(getApplicationContext(), "网站名称或网址设置不对", Toast.LENGTH_SHORT).show();
                            } else {
                                // New sites always get orderno '95', so they share the "imgme"
                                // icon and menu id 95.
                                String insertsql="insert into "+ "FavourWebList"+ " values('95',?,?,1,0,'')";
                                MainActivity.database.execSQL(insertsql, new Object[]{strA, strB});
                                dialog.dismiss();
                                FavourWebsActivity.this.finish();
                                startActivity(getIntent());
                            }
                        }
                    });
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

        }

        return super.onOptionsItemSelected(item);
    }

}

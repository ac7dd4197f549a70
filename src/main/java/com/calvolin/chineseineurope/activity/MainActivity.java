/*
 * Runs a drawer-based browser over a list of websites kept in a local SQLite database, with
 * bookmarking, sharing and a sentence-by-sentence text-to-speech reader. onCreate opens the
 * database and fills the drawer with favourite sites (ordered by visit count) and grouped sites
 * from NavInstallWebList. It then counts the launch in SystemConfig and works out the start Url
 * from intent extras, a database lookup or the last saved page, and posts a HomeFragment for the
 * content frame. Drawer clicks and back navigation reuse get_name_homepage and loadHomeFragment,
 * which share the Name, OrderNO, homeaddress and Url fields. On pause, and before the exit paths
 * end the process, the current address and OrderNO are saved to SystemConfig rows '02' and '03' so
 * the next start can reopen that page. The reader fetches paragraph text off the main thread,
 * splits it into sentences, then speaks one at a time, each completion callback queueing the next
 * while wordi and StopFlag steer play, pause and skipping.
 */
package com.calvolin.chineseineurope.activity;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calvolin.chineseineurope.R;
import com.calvolin.chineseineurope.fragment.HomeFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainActivity extends AppCompatActivity implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {
   private DrawerLayout drawer;
    ProgressDialog mProgress;
    /**
     * Address found by get_name_homepage; it stays empty until a lookup hits. onKeyDown will not
     * step back in the WebView from a page equal to it, so it acts as the home stop point.
     */
    String homeaddress="";
    String Send_Text="";
    /**
     * Page address saved on pause and on exit; like homeaddress, it is a page from which onKeyDown
     * does not go back.
     */
    String  lastwebaddress ="";
    /**
     * Time of the back press that last showed the exit toast; a second press within 2000 ms of it
     * ends the app.
     */
    private long exitTime = 0;
    Cursor sql;
    /**
     * Static, so the one connection opened in onCreate is used by every query here; exit_click
     * closes it just before ending the process.
     */
    public static SQLiteDatabase database;
    /**
     * Static, so it outlives a recreated activity within the same process, and the first-open
     * block in onCreate runs once per process.
     */
    static boolean active;
    /**
     * Install_date and Visit_times come from SystemConfig row '05' and are folded into every pause
     * and resume analytics screen name.
     */
    public static String Install_date="";
    public static String Visit_times="1";
    public static String Name="";
    MenuItem menuitem;
    String NewUrl="";
    String ShareTitle="";
    String OrderNO="";
    public String Url;
    String currentDateTimeString ="";
    /**
     * Tail of the pause and resume screen names; onResume puts it back to the starred value after
     * each send.
     */
    String track_show="*****";
    private Toolbar toolbar;
    public Tracker mTracker;
    /**
     * Only the value 0 makes onCreateOptionsMenu inflate the main menu.
     */
    public static int navItemIndex = 0;
    public static Menu navMenu;
    public boolean drawer_closed = false;
    private static final String TAG_HOME = "home";
    public static String CURRENT_TAG = TAG_HOME;


    private Handler mHandler;
    private View navHeader;
    private NavigationView navigationView;
    InterstitialAd mInterstitialAd;



    private TextToSpeech tts;
    private static final String TAG = "TextToSpeechDemo";
    /**
     * True while reading is paused or closed; onUtteranceCompleted then stops queueing the next
     * sentence and play may resume.
     */
    private boolean StopFlag=false;

    private int uttCount = 0;
    private HashMap<String, String> params = new HashMap<String, String>();
    /**
     * Carries an utterance ID on every speak call; the old speak(String, int, HashMap) form
     * reports completion to onUtteranceCompleted only for utterances that have an ID.
     */
    private HashMap<String, String> myHashAlarm;
    private LinearLayout playbutton;
    private TextView readduration;

    private String speak_speed;
    private String speak_pitch;
    private String speak_lauguage;
    public  String speak_url;
    public  String speak_text;
    /**
     * Index of the next sentence to speak: each speak is followed by wordi++, so while a sentence
     * plays wordi points one past it.
     */
    private Integer wordi=0;
    /**
     * Sentence-ending characters for the tokenizer in onPostExecute, replaced there according to
     * the chosen reading language.
     */
    private String segments="。！!";
    /**
     * Sentences of the current page; speak_page_click gives it a fresh empty list and
     * onPostExecute fills it.
     */
    private ArrayList<String> words;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // initializing navigation menu
        mHandler = new Handler();
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navHeader = navigationView.getHeaderView(0);
        navigationView.setItemIconTintList(null);
        // Opens DataCenter2.db through the helper; all later queries in this class, including the
        // menu building just below, depend on this line.
        ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(this, "DataCenter2.db");
        // 获取可读写的数据库对象
        database = dbOpenHelper.openDataBase();
        // load nav menu header data
        loadNavHeader();
        // This default is replaced by the intent's Url extra further down, even when that extra is
        // absent and the result is null.
        Url="http://www.portal.example";
        navMenu = navigationView.getMenu();


        // Dynamic launcher shortcuts exist from API 25 (N_MR1) on; the single shortcut opens a
        // market search through ACTION_VIEW.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1){
            ShortcutInfo shortcut;
            shortcut = new ShortcutInfo.Builder(this, "id1")
                    .setShortLabel("安装")
                    .setLongLabel("安装")
                    .setIcon(Icon.createWithResource(this,R.mipmap.play))
                    .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample Studio")))
                    .build();
                    ShortcutManager mShortcutManager = getSystemService(ShortcutManager.class);
                    mShortcutManager.setDynamicShortcuts(Arrays.asList(shortcut));
        }
        //按访问次数获得收藏网站
        sql = database.rawQuery("SELECT OrderNO,Name from FavourWebList order by visitTimes desc",null);
        SubMenu Favour=null;
        String Favour_Name;
        String orderno="";
        // The favourites submenu is the second drawer item and is made visible only when at least
        // one favourite row exists.
        if (sql.moveToFirst()){
            Favour=navMenu.getItem(1).getSubMenu();
            navMenu.getItem(1).setVisible(true);
            do {
                orderno=sql.getString(0);
                Favour_Name=sql.getString(1);
                String imgname="";
                // OrderNO 95 marks a favourite with its own icon name; any other OrderNO n maps to
                // mipmap "img" + n, e.g. 12 gives img12, and getIdentifier returns 0 when no such
                // resource exists.
                if (orderno.equals("95")){
                    imgname="imgme";
                }
                else {
                    imgname = "img"+orderno;
                }
                int resImage = getResources().getIdentifier(imgname, "mipmap", getPackageName());
                // Each favourite's OrderNO becomes its menu item ID, which is how a click maps
                // back to the row; OrderNO must parse as an integer or parseInt throws.
                Favour.add(0,Integer.parseInt(orderno), 0, Favour_Name).setIcon(resImage).setCheckable(true);
            } while (sql.moveToNext());
        }
        sql.close();
        //自动搜索并建立menu
        sql = database.rawQuery("SELECT OrderNO,Description,groupID,OrderMenu,GroupName from NavInstallWebList order by GroupID,OrderMenu",null);
        String Description,groupID,Groupname,Menunum,Orderno;
        groupID="";
        Groupname="";
        SubMenu navSubMenu=null;
        if (sql.moveToFirst()){
            do {
                Orderno=sql.getString(0);
                Description=sql.getString(1);
                Groupname=sql.getString(4);
                Menunum=sql.getString(3);
                // Rows are sorted by GroupID, so a new submenu is added each time the trimmed
                // GroupID changes; groups A, A, B give two submenus holding two items and one
                // item. Because groupID starts empty, the first row with a non-blank GroupID opens
                // the first submenu.
                if (!groupID.equals(sql.getString(2).trim())) {
                    navSubMenu = navMenu.addSubMenu(Groupname);
                    groupID=sql.getString(2).trim();
                }
                String imname="img"+Orderno;
                int resImage = getResources().getIdentifier(imname, "mipmap", getPackageName());
                // OrderNO is the item ID, as with favourites, and OrderMenu sets the item's
                // position inside its submenu.
                navSubMenu.add(0,Integer.parseInt(Orderno),Integer.parseInt(Menunum),Description).setIcon(resImage).setCheckable(true);
            } while (sql.moveToNext());
        }
        sql.close();
        setUpNavigationView();
        //导入google analytics
        mTracker = getDefaultTracker();

        //第一次打开时的处理
       if (!active){
           drawer.openDrawer(GravityCompat.START);
           active =true;
           // Row '05' keeps the install date in description and the visit count in value; when it
           // is missing it is created with today's date and a count of 1.
           sql=database.rawQuery(" select description,value from SystemConfig where id='05'",null);
           if (sql.moveToFirst()){
               Install_date=(sql.getString(0));
               Visit_times=sql.getString(1);
           }else{
               Install_date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
               Visit_times="1";
               database.execSQL(" insert into  SystemConfig values('05','"+Install_date +"','1')");
               }
           sql.close();
           // The increment follows the read, so Visit_times holds the count from before this
           // launch: a stored 7 gives Visit_times "7" and leaves 8 in the table.
           database.execSQL(" update SystemConfig set value=value+1 where id='05'");
       }
        //获取传送过来的值
        Intent i = getIntent();
        // Each extra is null when the starting intent does not carry it.
        Url = i.getStringExtra("Url");
        OrderNO = i.getStringExtra("OrderNO");
        Name = i.getStringExtra("Name");
        // This looks up the name and home address from OrderNO and Name when no Url extra was
        // passed. A found address becomes Url; without one, Url stays null and the branch below
        // restores the last page.
        if (Url==null||Url==""){get_name_homepage(OrderNO, Name);}
        if (!homeaddress.equals("")){Url=homeaddress;}
        // A null Url or the word RETURN restores the last page from row '02' (the last row's value
        // if several match), and that page also becomes homeaddress so back navigation stops
        // there.
        if (Url==null||Url.trim().equals("RETURN")){
            sql=database.rawQuery(" select value from SystemConfig where id='02' ",null);
            if (sql.moveToFirst()) {
                do {
                    Url=sql.getString(0);
                } while (sql.moveToNext());
            }
            sql.close();
            homeaddress=Url;
            if (Name ==null){Name="";}
            // A restored, non-empty address gets a fixed label when no Name came in; with no
            // stored address at all, a bundled asset image is shown.
            if (Name.equals("")&&!Url.equals("")){Name="最近访问的网站";}
            if (Url.equals("")) {
                Url = "file:///android_asset/first.png";
            }
        }
        // The fragment is only posted here; its transaction runs on a later message-loop turn,
        // after onCreate returns.
        loadHomeFragment();
        //设置标题
        setTitle(Name);
        // Engine start-up is asynchronous; onInit reports the result later, and the completion
        // listener is attached only then.
        tts = new TextToSpeech(this, this);
        myHashAlarm = new HashMap<>();
        myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "end of wakeup message ID");
    }

    public void setActionBarTitle(String title) {
        setTitle(title);
    }
    @Override
    public void onInit(int status) {
        // Only a successful start registers the completion listener; without it, the first
        // sentence is spoken but no later ones are queued.
        if (status == TextToSpeech.SUCCESS)
        { tts.setOnUtteranceCompletedListener(this);}
        else{Log.e(TAG, "Could not initialize TextToSpeech.");}
    }
    @Override
    public void onUtteranceCompleted(String uttId) {
        Log.i(TAG, uttId);
        // This callback can arrive off the main thread, so the view lookups, the widget and the
        // TTS work are all posted to the UI thread below.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View fv =(( HomeFragment)getSupportFragmentManager().findFragmentById(R.id.frame)).getView();
                playbutton=(LinearLayout) fv.findViewById(R.id.playbutton);
                readduration =(TextView)  fv.findViewById(R.id.ReadDuration);
                // The bounds check ends the chain after the last sentence, e.g. with 3 sentences a
                // completion at wordi 3 queues nothing, and StopFlag ends it early.
                if (wordi >= 0&&wordi<words.size()&&!StopFlag) {
                    readduration.setText(words.get(wordi));
                    tts.speak(words.get(wordi), TextToSpeech.QUEUE_ADD, myHashAlarm);
                    wordi++;
                }
            }
        });
    }

    @Override
    protected	void	onPause() {
        super.onPause();
        // The WebView is looked up inside the fragment in the content frame each time rather than
        // kept in a field.
        WebView  webview2 =(WebView)(( HomeFragment)getSupportFragmentManager().findFragmentById(R.id.frame)).getView().findViewById(R.id.mywebview);
        lastwebaddress =webview2.getUrl().toString();
        database.execSQL("update SystemConfig set Value=? where ID='02'", new Object[]{lastwebaddress});
        // String.valueOf turns a null OrderNO into the text "null" in row '03'.
        database.execSQL("update SystemConfig set Value=? where ID='03'", new Object[]{String.valueOf(OrderNO)});
        // Fields are joined with '|' into one screen name, ending in a pause marker; onResume
        // sends the same layout with a resume marker.
        mTracker.setScreenName("欧洲中文网"+"|"+ Install_date + "|" + Visit_times + "|" + Name+"|" + track_show+ "|"+"暂停");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    @Override
    public	void	onResume() {
        super.onResume();
        // Send a screen view when the Activity is displayed to the user.
        mTracker.setScreenName("欧洲中文网"+"|"+ Install_date + "|" + Visit_times + "|" + Name +"|" + track_show+ "|"+"恢复");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        track_show="*****";
    }
    /**
     * Synchronized lazy creation: the first call builds the tracker and later calls return that
     * same instance.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("UA-XXXXXXXX-X");
        }
        return mTracker;
    }

    public	void	get_name_homepage(String order,String name){

        // A null order leaves Name and homeaddress untouched, so callers keep their previous
        // values.
        if(order==null){return;}
        Cursor cursor;
        // Order 95 denotes a favourite, found by both OrderNO and Name in favourweblist; any other
        // order is looked up in WebList by OrderNO alone.
        if (order.equals("95")){
            cursor = database.rawQuery(" select Name,Url from favourweblist where OrderNO=? and Name=?",new String[]{order, String.valueOf(name)});
            if (cursor.moveToFirst()) {
                Name=cursor.getString(0);
                homeaddress=cursor.getString(1);
            }
        }else {
            cursor = database.rawQuery(" select Name,Url from WebList where OrderNO=? ",new String[]{order});
            if (cursor.moveToFirst()) {
                // The stored name replaces Name only when Name is the empty string; a null Name
                // stays null.
                if(Name!=null&&Name.equals("")){Name=cursor.getString(0);}
                homeaddress=cursor.getString(1);
            }
        }
        cursor.close();
        // The visit count rises for any favourite row matching order and name, whichever table
        // supplied the address, and this count orders the favourites submenu on the next start.
        database.execSQL(" update favourweblist set visittimes=visittimes+1 where OrderNO=? and Name=?", new Object[]{order, String.valueOf(name)});
    }

    /***
     * Shows the notification dot on the first navigation menu item
     */
    private void loadNavHeader() {
        navigationView.getMenu().getItem(0).setActionView(R.layout.menu_dot);
    }
    /***
     * Replaces the content frame with a new HomeFragment
     */
    private void loadHomeFragment() {
        // the fragment is loaded with cross fade effect
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                // update the main content by replacing fragments
                HomeFragment f= new HomeFragment();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out);
                fragmentTransaction.replace(R.id.frame, f ,CURRENT_TAG);
                fragmentTransaction.commitAllowingStateLoss();
            }
        };

        // Posting defers the fragment swap to the handler's queue, and commitAllowingStateLoss
        // lets it go through even if state has already been saved; the drawer close and menu
        // refresh below happen before the swap.
        mHandler.post(mPendingRunnable);

        //Closing drawer on item click
        drawer.closeDrawers();

        // refresh toolbar menu
        invalidateOptionsMenu();
    }

    private void inter_open_web(MenuItem menuItem) {
        int id = menuItem.getItemId();

        // The menu item ID doubles as OrderNO because every site item was added with its parsed
        // OrderNO as ID.
        OrderNO =Integer.toString(id);
        Name =menuItem.getTitle().toString();

        // Unlike the navigation listener, this settings branch does not return, so the lookup
        // below also runs with the settings item's ID as OrderNO.
        if (id == R.id. SetFavourWebs) {
            //Analytics
            mTracker.setScreenName("欧洲中文网 喜欢的网站设置");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            startActivity(new Intent(MainActivity.this, FavourWebsActivity.class));
            drawer.closeDrawers();
            //删除原来收藏的地址
            sql = database.rawQuery("SELECT OrderNO,Name from FavourWebList order by visitTimes desc",null);
            if (sql.moveToFirst()){
                SubMenu Favour =navMenu.getItem(1).getSubMenu();
                do {
                    // Removes each current favourite item by its OrderNO ID, emptying the submenu
                    // while the favourites screen is open.
                    Favour.removeItem(Integer.parseInt(sql.getString(0)));
                } while (sql.moveToNext());
            }
        }

        get_name_homepage(OrderNO, Name);
        //设置标题
        setTitle(Name);
        Url = homeaddress;
        loadHomeFragment();
        drawer.closeDrawer(GravityCompat.START);
    }

    /***
     * Sets up the navigation view and the onclick listeners
     */
    private void setUpNavigationView() {
        //Setting Navigation View Item Selected Listener to handle the item click of the navigation menu
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                //Check to see which item was being clicked and perform appropriate action
                int id = menuItem.getItemId();
                // The settings item opens the favourites editor; any other item is a site whose ID
                // is its OrderNO.
                if (id == R.id. SetFavourWebs) {
                    //Analytics
                    mTracker.setScreenName("欧洲中文网 喜欢的网站设置");
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                    startActivity(new Intent(MainActivity.this, FavourWebsActivity.class));
                    drawer.closeDrawers();
                    //删除原来收藏的地址
                    sql = database.rawQuery("SELECT OrderNO,Name from FavourWebList order by visitTimes desc",null);
                    if (sql.moveToFirst()){
                        SubMenu Favour =navMenu.getItem(1).getSubMenu();
                        do {
                            // Each listed favourite is removed from the drawer by its ID.
                            Favour.removeItem(Integer.parseInt(sql.getString(0)));
                        } while (sql.moveToNext());
                    }
                    sql.close();

                }else{

                    menuitem = menuItem ;
                    OrderNO =Integer.toString(id);
                    Name =menuItem.getTitle().toString();
                    get_name_homepage(OrderNO,Name);
                    //设置标题
                    setTitle(Name);
                    // When the lookup finds nothing, homeaddress still holds the previous address,
                    // so that page loads again under the new title.
                    Url =homeaddress;
                    loadHomeFragment();
                    drawer.closeDrawer(GravityCompat.START);
                }
                // Returning true lets the navigation view show the clicked item as selected.
                return true;
            }
        });


        // Initializing drawer toggle which is hamburger icon on the left of action bar
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer,  toolbar, R.string.openDrawer, R.string.closeDrawer)
        {
            @Override
            public void onDrawerClosed(View drawerView) {
                drawer_closed=true;
                super.onDrawerClosed(drawerView);
            }
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        //Setting the actionbarToggle to drawer layout
        drawer.setDrawerListener(actionBarDrawerToggle);
        //calling sync state is necessay or else your hamburger icon wont show up
        actionBarDrawerToggle.syncState();
    }

    @Override
    public	void	onBackPressed() {
             if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawers();
             }
        super.onBackPressed();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the drawer is open, any key only closes it and the event is consumed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return true;
        }
        WebView  webview2 =(WebView)(( HomeFragment)getSupportFragmentManager().findFragmentById(R.id.frame)).getView().findViewById(R.id.mywebview);
        if(keyCode == KeyEvent. KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            // Goes back in the page history unless the current page is the home address or the
            // last saved page, which act as stop points.
            if(webview2.canGoBack() && !homeaddress.equals(webview2.getUrl().toString())&&!webview2.getUrl().equals(lastwebaddress)){ //看是否有上一个页面
                webview2.goBack();// 跳转到上一个页面

            }else{
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                // Double-press exit applies only when this activity is the sole activity of the
                // top task; otherwise finish returns to the previous screen.
                List<ActivityManager.RunningTaskInfo> runningTaskInfoList = am.getRunningTasks(10);
                if(runningTaskInfoList.get(0).numActivities==1
                        &&runningTaskInfoList.get(0).topActivity.getClassName().equals(this.getClass().getName())){
                    // With presses at 0 ms and 1500 ms the second one exits; at 0 ms and 2500 ms
                    // the second just shows the toast again and resets the timer.
                    if((System.currentTimeMillis()-exitTime) > 2000)
                    {
                        Toast.makeText(getApplicationContext(), "按下一次退出", Toast.LENGTH_SHORT).show();
                        exitTime = System.currentTimeMillis();
                    }
                    else
                    {
                        //保存设置
                        lastwebaddress =webview2.getUrl().toString();
                        database.execSQL("update SystemConfig set Value=? where ID='02'", new Object[]{lastwebaddress});
                        database.execSQL("update SystemConfig set Value=? where ID='03'", new Object[]{String.valueOf(OrderNO)});
                        // System.exit ends the process, so static state such as active starts
                        // fresh on the next launch.
                        finishAffinity();
                        System.exit(0);
                    }
                    return true;
                }
                finish();
            }
            // Every back key-down is consumed here, so the default back handling never sees it.
            return true;
        }else{
            return super.onKeyDown(keyCode,event);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        //判断是否显示右上角菜单
        if (navItemIndex == 0) {

            // Returning true shows the options menu even when nothing was inflated.
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here.
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }
    /**
     * Opens the about screen, closes the drawer and records a screen view.
     */
    public void about_click(MenuItem item){
        Intent about2 = new Intent(MainActivity.this, AboutUsActivity.class);
        startActivity(about2);
        drawer.closeDrawers();
        mTracker.setScreenName("欧洲中文网 说明");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Opens the settings screen, closes the drawer and records a screen view.
     */
    public void setup_click(MenuItem item){
        Intent setup = new Intent(MainActivity.this, SetupActivity.class);
        startActivity(setup);
        drawer.closeDrawers();
        mTracker.setScreenName("欧洲中文网 设置");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }
    public void download_pro(MenuItem item){
        // Opens a store search for the publisher in whichever app handles this link.
        Uri uri = Uri.parse("http://play.google.com/store/search?q=pub:Sample Studio");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Toggles a bookmark for the current page: an existing row for the trimmed address is deleted,
     * otherwise a new row is added.
     */
    public void save_page_click(MenuItem item){
        WebView  webview2 =(WebView)(( HomeFragment)getSupportFragmentManager().findFragmentById(R.id.frame)).getView().findViewById(R.id.mywebview);
        NewUrl =webview2.getUrl();
        // Single quotes are stripped from the page title before it is stored.
        ShareTitle=webview2.getTitle().replace("'","");
        // Timestamp in year-month-day hours:minutes:seconds form, stored with the bookmark.
        SimpleDateFormat link = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    // 获取当前时间
        //长时间格式化输出，年月日时分秒
        currentDateTimeString = link.format(new Date());
        Cursor bookmark = database.rawQuery(" select 1 from BookMark where url=?",new String[]{NewUrl.trim()});
        //先判断是否已经收藏过，如果是，删除
        if(bookmark.moveToFirst()) {
            database.execSQL(" Delete from BookMark where trim(Url)=?", new Object[]{NewUrl.trim()});
            Toast.makeText(getApplicationContext(), "本收藏已删除", Toast.LENGTH_SHORT).show();
            mTracker.setScreenName("欧洲中文网 本收藏已删除");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        else{
            // String.valueOf turns a null Name into the text "null" in the stored row.
            database.execSQL("insert into BookMark(OrderNO,Name,ShareTitle,Url,ShareDateTime) values(?,?,?,?,?)", new Object[]{OrderNO, String.valueOf(Name), ShareTitle, NewUrl.trim(), currentDateTimeString});
            Toast.makeText(getApplicationContext(), "已收藏", Toast.LENGTH_SHORT).show();
            mTracker.setScreenName("欧洲中文网 已收藏 "+ NewUrl.trim());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        }
        bookmark.close();
    }

    public void bookmarks_click(MenuItem item){
        // Opens the bookmark list, closes the drawer and records a screen view.
        Intent bookmarks = new Intent(MainActivity.this, BookmarksActivity.class);
        startActivity(bookmarks);
        //关闭左拉抽屉
        drawer.closeDrawers();
        mTracker.setScreenName("欧洲中文网 打开收藏夹 ");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

}

    public void exit_click(MenuItem  item){

        WebView  webview2 =(WebView)(( HomeFragment)getSupportFragmentManager().findFragmentById(R.id.frame)).getView().findViewById(R.id.mywebview);

        lastwebaddress =webview2.getUrl().toString();
        //保存设置
        database.execSQL("update SystemConfig set Value=? where ID='02'", new Object[]{lastwebaddress});
        database.execSQL("update SystemConfig set Value=? where ID='03'", new Object[]{String.valueOf(OrderNO)});
        database.close();//退出，关闭数据库
        finishAffinity();
        System.exit(0);
    }
    public void open_web(MenuItem item) {
        WebView  webview2 =(WebView)(( HomeFragment)getSupportFragmentManager().findFragmentById(R.id.frame)).getView().findViewById(R.id.mywebview);
        // Hands the current page address to whichever external app handles ACTION_VIEW for it.
        Uri uri = Uri.parse(webview2.getUrl().toString());
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(intent);
        mTracker.setScreenName("欧洲中文网 浏览器打开");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void refresh_page(MenuItem item) {
        WebView webview2 = (WebView) (((HomeFragment) getSupportFragmentManager().findFragmentById(R.id.frame)).getView().findViewById(R.id.mywebview));
        // Reloads by loading the current address again.
        webview2.loadUrl(webview2.getUrl().toString());
        mTracker.setScreenName("欧洲中文网 刷新");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void share_page(MenuItem item){
        WebView  webview2 =(WebView)(( HomeFragment)getSupportFragmentManager().findFragmentById(R.id.frame)).getView().findViewById(R.id.mywebview);
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain"); // 纯文本
        intent.putExtra(Intent.EXTRA_SUBJECT, Comm.send_subject);
        String mtitle= webview2.getTitle()+"  ";
        // Message text: subject line, page title and address, then a sent-by line built from the
        // Comm subject and store address.
        Send_Text= Comm.send_subject+"\n"+mtitle+webview2.getUrl().toString()+"\n\n"+"发送："+Comm.send_subject+Comm.storeaddress;
        intent.putExtra(Intent.EXTRA_TEXT, Send_Text);
        Intent chooser = Intent.createChooser(intent, "分享到");
        startActivity(chooser);
        mTracker.setScreenName("欧洲中文网 分享到");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }


    //朗读菜单
    public void speak_page_click(MenuItem item){
        // Stops any earlier reading, then resets the sentence list and index before the fetch
        // starts.
        if (tts!= null) {
            tts.stop();
        }
        View fv =(( HomeFragment)getSupportFragmentManager().findFragmentById(R.id.frame)).getView();
        playbutton=(LinearLayout) fv.findViewById(R.id.playbutton);
        readduration =(TextView)  fv.findViewById(R.id.ReadDuration);
        WebView  webview2 =(WebView) fv.findViewById(R.id.mywebview);
        speak_url =webview2.getUrl().toString();
        words =new ArrayList<String>();
        wordi=0;
        // execute returns at once; words stays empty until onPostExecute runs, while the reader
        // controls are shown right away.
        new LongOperation().execute("");
        StopFlag=false;
        playbutton.setVisibility(View.VISIBLE);
        readduration.setVisibility(View.VISIBLE);

         mTracker.setScreenName("欧洲中文网打开朗读功能");
         mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    public void play(View view) {
        // Resumes only after a pause and with a valid index; it speaks the sentence at wordi and
        // advances, and the completion callback takes over from there.
        if(StopFlag&&wordi>=0&&wordi<words.size()){
            StopFlag=false;
            tts.speak(words.get(wordi),TextToSpeech.QUEUE_ADD,myHashAlarm);
            wordi++;
       }
    }
    public void pause(View view) {
        // The last spoken sentence is at wordi-1 because wordi is advanced after each speak.
        // Stepping back here points wordi at the sentence that was playing; a second pause
        // leaves it there.
        if (!StopFlag) {wordi=wordi-1;}
        StopFlag =true;
        if (tts != null) {
            tts.stop();
        }
    }
    public void forward(View view) {
        // First steps wordi back to the sentence that was playing, then moves one ahead; with 5
        // sentences and sentence 2 playing (wordi 3) it shows sentence 3 without speaking it until
        // play.
        if (!StopFlag) {
            wordi=wordi-1;
        }
        StopFlag =true;
        if (tts != null) {
                tts.stop();
            }
        wordi=wordi+1;
        // At the last sentence the step is undone: with 5 sentences, wordi 5 shows the toast and
        // returns to 4.
        if (wordi>=words.size()){
            Toast.makeText(getBaseContext(),"已经是最后一句！",Toast.LENGTH_SHORT).show();
            wordi=wordi-1;
        }else {
            readduration.setText(words.get(wordi));
        }
    }

    public void backforward(View view) {
        // Same step-back as forward, then one more; from sentence 0 wordi reaches -1, shows the
        // toast and is clamped to 0.
        if (!StopFlag) {wordi=wordi-1;}
        StopFlag =true;
        if (tts != null) {
            tts.stop();
        }
        wordi=wordi-1;
        if (wordi<0){
            Toast.makeText(getBaseContext(),"已经是第一句！",Toast.LENGTH_SHORT).show();
            wordi=0;
        }else {
            readduration.setText(words.get(wordi));
        }
    }
    public void read_begin(View view) {
        // Stops reading and rewinds to the first sentence; play then starts from the beginning.
        StopFlag =true;
        if (tts != null) {
            tts.stop();
        }
        wordi=0;
        // Before the page is fetched, or when it has no text, there is no first sentence to show.
        if (!words.isEmpty()) {readduration.setText(words.get(wordi));}
    }
    public void read_close(View view) {
        StopFlag =true;
        super.onPause();
        if (tts != null) {
            tts.stop();
        }
        // Hides the reader controls; the sentence list and index are kept.
        playbutton.setVisibility(View.GONE);
        readduration.setVisibility(View.GONE);
    }
    /**
     * Fetches the page at speak_url on a background thread and joins the text of every p element
     * with no separator between paragraphs.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String str="";
            try{
                Document doc = Jsoup.connect(speak_url) .get();
                Elements links = doc.select("p");
                for (Element el : links) {
                    //获取每个p块的text
                    str=str+ el.text();
                }
            }catch (Exception ex){
                ex.printStackTrace();

            }
            speak_text=str;
            return str;
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onPostExecute(String result) {
                   // Runs on the UI thread, so it can read the database, set up the engine and
                   // update the views.
                   wordi=0;
                    speak_text=result;
                    // Reads rate from row '06', pitch from '07' and language from '08', each with
                    // a default when its row is missing.
                    sql=database.rawQuery(" select value from SystemConfig where id='06'",null);
                    if (sql.moveToFirst()) {
                        speak_speed = sql.getString(0);
                        }else {
                        speak_speed="10";
                        }
                    sql.close();
                    sql=database.rawQuery(" select value from SystemConfig where id='07'",null);
                    if (sql.moveToFirst()) {
                        speak_pitch = sql.getString(0);
                    }else {
                        speak_pitch="10";
                    }
                    sql.close();
                    sql=database.rawQuery(" select value from SystemConfig where id='08'",null);
                    if (sql.moveToFirst()) {
                        speak_lauguage = sql.getString(0).trim();
                    }else {
                        speak_lauguage ="普通话";
                    }
                    sql.close();

                    // Stored values are tenths: 10 gives the normal 1.0, 15 gives 1.5; a
                    // non-numeric value makes Float.valueOf throw.
                    tts.setSpeechRate(Float.valueOf(speak_speed)/10.0f);
                    tts.setPitch(Float.valueOf(speak_pitch)/10.0f);
                    // Each language label picks a locale and its sentence endings: the two Chinese
                    // labels use zh and yue-HK with Chinese and ASCII stops, the English ones use
                    // en-US and en-GB with the period. An unmatched label keeps the previous
                    // locale and segments.
                    if (speak_lauguage.equals("普通话")){
                        tts.setLanguage(new Locale("zh"));
                        segments="。！!";
                    }
                    if (speak_lauguage.equals("粵語")){
                        tts.setLanguage(new Locale("yue", "HK"));
                        segments="。！!";}
                    if (speak_lauguage.equals("English US")){
                        tts.setLanguage(new Locale("en", "us"));
                        segments=".。";}
                    if (speak_lauguage.equals("English UK")){
                        tts.setLanguage(new Locale("en", "GB"));
                        segments=".。";}


                    // 按句末标点切分成句子
                    String s = "";
                    // With returnDelims true, each ending mark comes back as its own token and is
                    // appended to the sentence it closes: 你好。再见！ gives tokens 你好, 。, 再见, ！ and the
                    // sentences 你好。 and 再见！.
                    StringTokenizer st = new StringTokenizer(speak_text,segments,true);
                    while(st.hasMoreTokens()) {
                        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(uttCount++));
                        String token = st.nextToken();
                        if (segments.toLowerCase().contains(token.toLowerCase())) {
                            s = s + token;
                            words.add(s);
                            s="";
                        }else{
                            s=s+token;
                        }
                    }

                    // Trailing text without a final mark still becomes the last sentence.
                    if(s!="") { words.add(s);}
                    //执行朗读
                    if(wordi<words.size()) {
                        tts.speak(words.get(wordi), TextToSpeech.QUEUE_ADD, myHashAlarm);
                        readduration.setText(words.get(wordi));
                        wordi++;
                    }

        }
    @Override
        protected void onProgressUpdate(Void... values) {
        }

    }
}
